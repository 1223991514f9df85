// Stand-in for OMS3's @Author annotation.
package oms3.annotations;

public @interface Author {
    String name();

    String contact();
}
