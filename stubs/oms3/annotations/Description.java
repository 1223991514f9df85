// Stand-in for OMS3's @Description annotation.
package oms3.annotations;

public @interface Description {
    String value();
}
