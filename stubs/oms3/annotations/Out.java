// Stand-in for OMS3's @Out annotation.
package oms3.annotations;

public @interface Out {
}
