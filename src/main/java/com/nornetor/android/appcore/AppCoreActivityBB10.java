/*
 * Adds nothing; concrete subclasses in this package must still supply createNativeDriver and
 * getCpuCount.
 */
package com.nornetor.android.appcore;

public abstract class AppCoreActivityBB10 extends AppCoreActivity {
}
