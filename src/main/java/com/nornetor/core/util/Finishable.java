/*
 * Contract with a single finish call, which DisposeUtil.finishRange makes on each non-null entry
 * of a range.
 */
package com.nornetor.core.util;

public interface Finishable {

    void finish();
}
