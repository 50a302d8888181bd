package com.nornetor.android.e.c.a.a.surface;

import android.os.Build;

import com.nornetor.android.util.ClassUtils;
import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.render.gl.SurfaceDrawer;
import com.nornetor.gl.render.EglHost;
import com.nornetor.scene.node.Host;

@SuppressWarnings("WeakerAccess")
public abstract class HtcSurfaceFactory {
    //  true on an EVO 3D ("shooter") device whose framework has the HTC
    //  display setting class.
    public static boolean isHtcDevice() {
        // Either name match is enough, but the class check must also pass; both Build fields are
        // null-checked before indexOf.
        String model = Build.MODEL;
        String device = Build.DEVICE;
        if ( ((model!=null)&&(model.indexOf("EVO 3D")>=0))||
             ((device!=null)&&(device.indexOf("shooter")>=0)) )
            return ClassUtils.isClassPresent("com.htc.view.DisplaySetting");
        return false;
    }
    
    //  creates the renderer for a given stereo display model.
    public static SurfaceDrawer createRenderer(EglHost eglHost, Host host, RenderSurface surface, int surfaceIndex) {
        // Makes no support check and returns a new renderer on every call.
        return new HtcSurfaceRenderer(eglHost, surface);
    }
}
