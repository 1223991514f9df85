// Stand-in for OMS3's @Execute annotation.
package oms3.annotations;

public @interface Execute {
}
