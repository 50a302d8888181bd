/*
 * A GlRenderer2 built from only the engine and a 16-bit depth request, with no display factory or
 * state factory passed in. It routes settings, Controller creation and bitmap texture upload
 * through RenderUtil, and leaves every other texture to the base loader.
 */
package com.nornetor.android.render.gl.egl;

import static javax.microedition.khronos.egl.EGL10.EGL_DEPTH_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_NONE;

import com.nornetor.android.appcore.AppCoreActivity;
import com.nornetor.android.render.gl.RenderUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.gl.fixed.GlRenderer2;

import javax.microedition.khronos.opengles.GL10;

public class EglWindowRenderer extends GlRenderer2 {
	/**
	 * The attribute list ends at EGL_NONE, and any config must have at least 16 depth bits.
	 */
	private static final int[] configAttribs2 = { EGL_DEPTH_SIZE, 16, EGL_NONE };
	private final AppCoreActivity host;

	// ************************************************************************
	// Constructor
	// ************************************************************************

	public EglWindowRenderer(GameEngine game, AppCoreActivity host) {
		super(game, configAttribs2);
		this.host = host;
	}

	// ************************************************************************
	// Overrides
	// ************************************************************************

	@Override
	protected void configureSettings(PropertyMap settings) {
		super.configureSettings(settings);
		RenderUtil.configure(settings);
	}

	@Override
	protected Controller createRenderer(Host listener, InputManager input,
			int flags) {
		return RenderUtil.createRenderer(this, listener, input, flags, host);
	}

	@Override
	protected void loadTexture(ImageData data, boolean dynamic) {
		// A false result means the data is not a BitmapImage or is a hidden static image, and the
		// base class then loads it instead.
		if (!RenderUtil.loadTexture(data, dynamic, GL10.GL_TEXTURE_2D))
			super.loadTexture(data, dynamic);
	}

}
