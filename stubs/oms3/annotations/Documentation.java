// Stand-in for OMS3's @Documentation annotation.
package oms3.annotations;

public @interface Documentation {
    String value();
}
