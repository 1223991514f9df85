// Stand-in for OMS3's @Name annotation.
package oms3.annotations;

public @interface Name {
    String value();
}
