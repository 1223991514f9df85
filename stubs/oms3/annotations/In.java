// Stand-in for OMS3's @In annotation.
package oms3.annotations;

public @interface In {
}
