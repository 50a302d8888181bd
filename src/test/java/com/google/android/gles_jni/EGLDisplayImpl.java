// Host stand-in for the device's native EGL display handle (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLDisplay;

public class EGLDisplayImpl extends EGLDisplay {
    final long handle;

    public EGLDisplayImpl(long handle) {
        this.handle = handle;
    }
}
