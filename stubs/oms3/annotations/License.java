// Stand-in for OMS3's @License annotation.
package oms3.annotations;

public @interface License {
    String value();
}
