package com.nornetor.android.e.c.a.a.real3d;

import com.nornetor.android.util.ClassUtils;
import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.render.gl.SurfaceDrawer;
import com.nornetor.gl.render.EglHost;
import com.nornetor.scene.node.Host;

@SuppressWarnings("WeakerAccess")
public abstract class Real3DFactory {
    //  checks if Real3D is supported.
    public static boolean isReal3DSupported() {
        // Detection rests only on the class being present; no model or device check is made.
        return ClassUtils.isClassPresent("com.lge.real3d.Real3D");
    }
    
    //  creates the renderer for a given stereo display model.
    public static SurfaceDrawer createRenderer(EglHost eglHost, Host host, RenderSurface surface, int surfaceIndex) {
        // Returns a new renderer on every call; host and surfaceIndex are not used.
        return new Real3DRenderer(eglHost, surface);
    }
}
