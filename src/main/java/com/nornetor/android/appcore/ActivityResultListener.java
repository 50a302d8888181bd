/*
 * Lets a purchase manager or a screen claim an activity result; returning true stops further
 * dispatch.
 */
package com.nornetor.android.appcore;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
