/*
 * A GlRenderer2 for the engine that asks EGL for a 16-bit depth buffer and passes the display
 * driver's factory and a ContextRendererBase to its base. Settings, Controller creation and bitmap
 * texture upload go through RenderUtil, and any texture that RenderUtil declines goes to the base
 * loader.
 */
package com.nornetor.android.render.gl.context;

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

public class EglContextRenderer extends GlRenderer2
{
	/**
	 * EGL_NONE ends the attribute list; EGL may pick any config with at least 16 depth bits.
	 */
	private static final int[] configAttribs3 = { EGL_DEPTH_SIZE, 16, EGL_NONE };
	private final AppCoreActivity host;
	
	// ************************************************************************
	// Constructor
	// ************************************************************************

	public EglContextRenderer(GameEngine game, AppCoreActivity host)
	{
		super(game, game.getDisplayDriver().getFactory(), new ContextRendererBase(game.getResourceBank()), 
		      configAttribs3);
		this.host = host;
	}

	// ************************************************************************
	// Overrides
	// ************************************************************************

	@Override
	protected void configureSettings(PropertyMap settings)
	{
		super.configureSettings(settings);
		// Runs after the base, so the stereo and context-start entries written here are the last
		// ones put.
		RenderUtil.configure(settings);
	}

	@Override
	protected Controller createRenderer(Host listener, InputManager input,
			int flags)
	{
		return RenderUtil.createRenderer(this, listener, input, flags, host);
	}

	@Override
	protected void loadTexture(ImageData data, boolean dynamic)
	{
		if (!RenderUtil.loadTexture(data, dynamic, GL10.GL_TEXTURE_2D))
			super.loadTexture(data, dynamic);
	}

}
