// Host stand-in for the device's native EGL surface handle (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLSurface;

public class EGLSurfaceImpl extends EGLSurface {
    final long handle;

    public EGLSurfaceImpl() {
        this(0);
    }

    public EGLSurfaceImpl(long handle) {
        this.handle = handle;
    }
}
