// Stand-in for OMS3's @Label annotation.
package oms3.annotations;

public @interface Label {
    String value();
}
