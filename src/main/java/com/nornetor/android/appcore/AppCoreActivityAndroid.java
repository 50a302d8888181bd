/*
 * Supplies the Android-specific parts of the activity: an OpenGL ES renderer chosen from the
 * device's GLES version, a CPU count read from sysfs, and store info with code 1.
 */
package com.nornetor.android.appcore;

import com.nornetor.android.render.gl.RenderUtil;
import com.nornetor.android.render.gl.egl.EglWindowRenderer;
import com.nornetor.android.render.gl.context.EglContextRenderer;
import com.nornetor.android.render.gl.gles20.Gles20ConfigRenderer;
import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.GameEngine;
import com.nornetor.render.node.RenderDevice;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public abstract class AppCoreActivityAndroid extends AppCoreActivity {
	@Override
	protected RenderDevice createNativeDriver(GameEngine engine) {
		engine.getDisplayDriver();
		RenderDevice nativeDriver;
		// versions are encoded as major << 16 | minor
		int glVersion = RenderUtil.getGlEsVersion(this);
		// With that encoding, 1.0 is 65536 and 2.0 is 131072. So exactly 1.0 gets the EGL window
		// renderer, any other version below 2.0 gets the context renderer, and 2.0 or higher gets
		// the GLES 2.0 renderer.
		if (glVersion == 65536) {
			nativeDriver = new EglWindowRenderer(engine, this);
		} else
		if (glVersion < 131072) {
			nativeDriver = new EglContextRenderer(engine, this);
		} else {
			nativeDriver = new Gles20ConfigRenderer(engine, this);
		}
		return nativeDriver;
	}
	
	@Override
	int getCpuCount() {
		final class CpuFileFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				return Pattern.matches("cpu[0-9]", pathname.getName());
			}
		}

		// Counts only entries named cpu0 to cpu9; if the listing fails, the result stays 1.
		int cpus = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFileFilter());
			cpus = files.length;
		}
		catch(Exception e) { 
		}
		return cpus; 	
	}

	@Override
	public AppStoreInfo getAppStoreInfo() {
		return new AppStoreInfo(1);
	}
}
