/*
 * A StateRenderer for OpenGL ES 2.0 that requests an 8-bit RGBA, 16-bit depth config able to
 * render ES 2.0 and a client version 2 context, and supplies a Gles20Api as its GL binding. As in
 * the other renderers, settings, Controller creation and bitmap texture upload go through
 * RenderUtil, and other textures are left to the base loader.
 */
package com.nornetor.android.render.gl.gles20;

import static javax.microedition.khronos.egl.EGL10.EGL_ALPHA_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_BLUE_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_DEPTH_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_GREEN_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_NONE;
import static javax.microedition.khronos.egl.EGL10.EGL_RED_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_RENDERABLE_TYPE;

import com.nornetor.android.appcore.AppCoreActivity;
import com.nornetor.android.render.gl.RenderUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.b.a.a.a.a.texture.GlInterface;
import com.nornetor.b.a.a.a.a.texture.StateRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Gles20ConfigRenderer extends StateRenderer
{
	/**
	 * EGL10 declares no constants for the ES 2.0 renderable bit or the context client version, so
	 * their standard EGL values are written out here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4; 
	/**
	 * EGL_RENDERABLE_TYPE with the ES 2.0 bit limits the choice to configs that can back an ES 2.0
	 * context.
	 */
	private static final int[] configAttribs4 = { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
	                                              EGL_DEPTH_SIZE, 16, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_NONE };
	private static final int EGL_CONTEXT_CLIENT_VERSION = 12440; 

	/**
	 * Without a client version of 2, EGL creates an ES 1.x context by default and the GLES20 calls
	 * would not work.
	 */
	private static final int[] contextAttribs3 = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE };
	private final AppCoreActivity host;
	
	// ************************************************************************
	// Constructor
	// ************************************************************************

	public Gles20ConfigRenderer(GameEngine game, AppCoreActivity host)
	{
		super(game, configAttribs4, contextAttribs3);
		this.host = host;
	}

	// ************************************************************************
	// Overrides
	// ************************************************************************

	@Override
	protected GlInterface createGlesApi()
	{
		// Each GL call made through the returned object targets the ES 2.0 context created from
		// contextAttribs3.
		return new Gles20Api();
	}
	
	@Override
	protected void configureSettings(PropertyMap settings)
	{
		super.configureSettings(settings);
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
