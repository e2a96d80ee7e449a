/*
 * Lets a view hand out its nine-patch data as an int array.
 */
package com.obdefen.support.configurable.contracts;

public interface NinePatchProvider {
    int[] getNinePatchData();
}
