/*
 * Shared helpers for the renderer classes: they report stereo hardware in the settings, build the
 * Controller that wraps a GlRenderView, upload bitmap textures and read the device's OpenGL ES
 * version.
 */
package com.nornetor.android.render.gl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLUtils;

import com.nornetor.android.appcore.AppCoreActivity;
import com.nornetor.android.display.canvas.BitmapImage;
import com.nornetor.android.e.c.a.a.real3d.Real3DFactory;
import com.nornetor.android.e.c.a.a.surface.HtcSurfaceFactory;
import com.nornetor.android.input.InputHandler;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.gl.render.EglHost;

public abstract class RenderUtil {
	public static void configure(PropertyMap settings) {
		boolean supported = Real3DFactory.isReal3DSupported();
		// Stereo hardware is reported when either factory's device check passes.
		if (!supported && HtcSurfaceFactory.isHtcDevice())
			supported = true;
		settings.putBoolean("stereo3DHardware", supported);

		settings.putBoolean("createContextOnStart", false);
	}

	public static Controller createRenderer(EglHost renderer, Host listener,
			InputManager input, int flags, AppCoreActivity activity) {
		// The input manager must be an InputHandler; any other type fails this cast.
		GlRenderView base = new GlRenderView(activity, renderer, listener,
				(InputHandler) input);
		SurfaceDrawer parent = null;
		// Stereo 3D requested
		if ((flags & 4) != 0) {
			// The first factory is checked before the second; if neither applies, or stereo is not
			// requested, the plain SurfaceDrawer below is used.
			if (Real3DFactory.isReal3DSupported())
				parent = Real3DFactory
						.createRenderer(renderer, listener, base, flags);
			else if (HtcSurfaceFactory.isHtcDevice())
				parent = HtcSurfaceFactory.createRenderer(renderer, listener,
						base, flags);
		}
		if (parent == null)
			parent = new SurfaceDrawer(renderer, base);
		return parent;
	}

	public static boolean loadTexture(ImageData data, boolean dynamic,
			int target) {
		if (data instanceof BitmapImage) {
			// A static image is uploaded only while visible, at mip level 0 with no border;
			// otherwise false tells the caller to use its own loading path.
			if (dynamic || data.isVisible()) {
				GLUtils.texImage2D(target, 0, ((BitmapImage) data).getBitmap(),
						0);
				return true;
			}
		}
		return false;
	}

	public static int getGlEsVersion(Activity activity) {
		// 65537 is 0x10001, version 1.1 in the reqGlEsVersion layout, with the major version in
		// the high 16 bits and the minor in the low 16.
		final int oes1 = 65537;
		int oesVersion;

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		oesVersion = info.reqGlEsVersion;
		// A reported 0 or an SDK below Gingerbread falls back to 1.1; a device reporting 0x20000
		// on a later SDK gets 131072 back unchanged.
		if (oesVersion == 0)
			oesVersion = oes1;

		try {
			int build = android.os.Build.VERSION.SDK_INT;
			if (build < android.os.Build.VERSION_CODES.GINGERBREAD)
				oesVersion = oes1;
		} catch (Exception err) {
			oesVersion = oes1;
		}

		return oesVersion;
	}

}
