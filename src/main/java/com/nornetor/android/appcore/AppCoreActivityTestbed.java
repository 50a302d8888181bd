/*
 * Adds nothing; behaves as the plain Android activity for its subclasses.
 */
package com.nornetor.android.appcore;

public abstract class AppCoreActivityTestbed extends AppCoreActivityAndroid {
}
