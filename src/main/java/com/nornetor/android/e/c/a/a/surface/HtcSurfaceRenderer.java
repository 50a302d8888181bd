/*
 * Surface drawer that calls an external static method with the surface and 1 when the surface
 * changes size, and with 0 when it is destroyed. It calls through only when the wanted value
 * differs from the last one, and the call's result decides flag 64.
 */
package com.nornetor.android.e.c.a.a.surface;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.render.gl.SurfaceDrawer;
import com.nornetor.gl.render.EglHost;

@SuppressWarnings("WeakerAccess")
public class HtcSurfaceRenderer extends SurfaceDrawer {
    //  fields
    private boolean surfaceEnabled;
    private SurfaceHolder holder;
    
    //  construction
    protected HtcSurfaceRenderer(EglHost eglHost, RenderSurface surface) {
        super(eglHost, surface);
        holder = surface.getSurfaceHolder();
    }
    
    //  callbacks
    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        applySurfaceFlag(true);
    }
    
    @Override
    public void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        applySurfaceFlag(false);
    }
    
    //  internals
    private void applySurfaceFlag(boolean enabled) {
        // surfaceEnabled is updated before the call, so a failed attempt is not repeated until the
        // wanted value flips.
        if (enabled!=surfaceEnabled) {
            surfaceEnabled = enabled;
            Surface surface = holder.getSurface();
            boolean result = false;
            try {
                // Missing classes, missing native code and any other exception all leave result
                // false, which clears flag 64.
                result = com.htc.a.a_2.a(surface, enabled ? 1 : 0); }
            catch (NoClassDefFoundError e) { }
            catch (UnsatisfiedLinkError e) { }
            catch (Exception e) { e.toString(); }
            //  flag 64 stays set only while the stereo mode is active.
            if ((result)&&(enabled)) addFlags(64); else clearFlags(64);
        }
    }
}
