// Stand-in for OMS3's @Keywords annotation.
package oms3.annotations;

public @interface Keywords {
    String value();
}
