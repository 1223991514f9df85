// Stand-in for OMS3's @Status annotation.
package oms3.annotations;

public @interface Status {
    int value();
}
