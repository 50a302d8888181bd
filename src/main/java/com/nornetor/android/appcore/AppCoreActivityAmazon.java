/*
 * Adds nothing; inherits the Android renderer choice, CPU count and store info.
 */
package com.nornetor.android.appcore;

public abstract class AppCoreActivityAmazon extends AppCoreActivityAndroid {
}
