/*
 * Surface drawer that adds flag 64 on creation and builds a com.a.a.a_2 object on the surface's
 * holder, passing it a com.a.a.b made from true, 1 and 0, then keeps it in a field.
 */
package com.nornetor.android.e.c.a.a.real3d;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.render.gl.SurfaceDrawer;
import com.nornetor.gl.render.EglHost;

@SuppressWarnings("WeakerAccess")
public class Real3DRenderer extends SurfaceDrawer {
    //  fields
    private com.a.a.a_2 real3DRenderer;
    
    //  construction
    protected Real3DRenderer(EglHost eglHost, RenderSurface surface) {
        super(eglHost, surface);
        addFlags(64);
        
        real3DRenderer = new com.a.a.a_2(surface.getSurfaceHolder());
        real3DRenderer.a(new com.a.a.b(true, 1, 0));
    }
}
