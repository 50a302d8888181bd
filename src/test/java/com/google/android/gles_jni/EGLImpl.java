// Host stand-in for the device's native EGL (android-all's EGLImpl only calls native code, which
// this host lacks). It hands out one display, config, context and surface and every call
// succeeds; the context's GL draws nothing and answers zero. On the test class path it is found
// before android-all's class of the same name.
package com.google.android.gles_jni;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLImpl implements EGL10 {
    /**
     * The one display handle; every display query returns this same object.
     */
    static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    static final EGLConfig CONFIG = new EGLConfig() { };
    static final EGLSurface SURFACE = new EGLSurfaceImpl(1);
    /**
     * The context's GL: a proxy implementing GL10 and GL11 whose every call draws nothing and
     * returns what zero gives for the method's return type, so the engine's GL calls run on the
     * host.
     */
    static final GL GLES = (GL) Proxy.newProxyInstance(EGLImpl.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> zero(method));
    static final EGLContext CONTEXT = new EGLContextImpl(1);

    /**
     * Picks a return value by declared type: boolean gives true, int gives 0, String gives the
     * empty string, anything else (including void) gives null. For example, glGetError returns 0,
     * which is GL_NO_ERROR.
     */
    static Object zero(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return true;
        if (type == int.class)
            return 0;
        if (type == String.class)
            return "";
        return null;
    }

    /**
     * Reports exactly one config: the first slot gets CONFIG and the count becomes 1, so a chooser
     * always finds a match. A null or empty array is left alone, and the call always succeeds.
     */
    private static boolean fill(EGLConfig[] configs, int[] count) {
        if (configs != null && configs.length > 0)
            configs[0] = CONFIG;
        if (count != null && count.length > 0)
            count[0] = 1;
        return true;
    }

    /**
     * The requested attributes and size are ignored; whatever is asked for, CONFIG is the answer.
     */
    @Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) { return fill(configs, count); }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    /**
     * Every create call returns the shared singletons, and destroy calls keep no state, so
     * creating again after a destroy gives the same objects.
     */
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    /**
     * Answers 16 for the depth size and 8 for every other attribute, so a chooser asking for 8-bit
     * colour with a 16-bit depth accepts CONFIG. The value array must have at least one slot.
     */
    @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        value[0] = attribute == EGL_DEPTH_SIZE ? 16 : 8;
        return true;
    }
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { return fill(configs, count); }
    /**
     * The current context is always CONTEXT, whether or not eglMakeCurrent was called, so
     * StartDriver.currentGL always reaches GLES.
     */
    @Override public EGLContext eglGetCurrentContext() { return CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    /**
     * Error checks after each EGL call always see success.
     */
    @Override public int eglGetError() { return EGL_SUCCESS; }
    /**
     * Reports version 1.4 when the array has room for both numbers.
     */
    @Override public boolean eglInitialize(EGLDisplay d, int[] version) {
        if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
        return true;
    }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
