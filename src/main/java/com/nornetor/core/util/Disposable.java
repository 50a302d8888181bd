/*
 * Contract for releasing resources; DisposeUtil calls it on each Disposable it finds in arrays,
 * lists and tables.
 */
package com.nornetor.core.util;

public interface Disposable {

    void dispose();
}
