/*
 * Declares the GL ES 2.0 entry points the shader pipeline uses as abstract methods, so rendering
 * code stays independent of the platform binding that implements them. Arguments follow the GL ES
 * 2.0 C calls, with a Java array plus a start offset standing in for each output pointer. The
 * gl-prefixed final methods forward unchanged to their abstract counterparts, so code written with
 * GL names reaches the same implementation; only the shader, program, culling and enable calls
 * have such forms.
 */
package com.nornetor.b.a.a.a.a.texture;

import java.nio.Buffer;

/**
 * The GL ES 2.0 calls the shader pipeline makes, one method each; a platform class implements them
 * (Gles20Api on Android). The gl-prefixed forms are the same calls under the GL names.
 */
public abstract class GlInterface
{
	public abstract void activeTexture(int texture);
	public abstract void attachShader(int program, int shader);
	public abstract void bindBuffer(int target, int buffer);
	public abstract void bindFramebuffer(int target, int framebuffer);
	public abstract void bindRenderbuffer(int target, int renderbuffer);
	public abstract void bindTexture(int target, int texture);
	public abstract void blendFunc(int sfactor, int dfactor);
	public abstract void bufferData(int target, int size, Buffer data, int usage, int length);
	public abstract void bufferSubData(int target, int offset, int size, Buffer data, int length);
	public abstract void clear(int mask);
	public abstract void clearColor(float red, float green, float blue, float alpha);
	public abstract void colorMask(boolean red, boolean green, boolean blue, boolean alpha);
	public abstract void compileShader(int shader);
	public abstract int createProgram();
	public abstract int createShader(int type);
	public abstract void cullFace(int mode);
	/**
	 * Frees n names read from buffers starting at offset; the gen methods below write n new names
	 * into their array in the same way.
	 */
	public abstract void deleteBuffers(int n, int[] buffers, int offset);
	public abstract void deleteProgram(int program);
	public abstract void deleteShader(int shader);
	public abstract void deleteTextures(int n, int[] textures, int offset);
	public abstract void depthMask(boolean flag);
	public abstract void disable(int cap);
	public abstract void disableVertexAttribArray(int index);
	public abstract void drawArrays(int mode, int first, int count);
	/**
	 * The offset form reads indices from the buffer bound to GL_ELEMENT_ARRAY_BUFFER, while the
	 * Buffer form reads them from client memory.
	 */
	public abstract void drawElements(int mode, int count, int type, int offset);
	public abstract void drawElementsBuffer(int mode, int count, int type, Buffer indices);
	public abstract void enable(int cap);
	public abstract void enableVertexAttribArray(int index);
	public abstract void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer);
	public abstract void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level);
	public abstract void frontFace(int mode);
	public abstract void genBuffers(int n, int[] buffers, int offset);
	public abstract void generateMipmap(int target);
	public abstract void genFramebuffers(int n, int[] framebuffers, int offset);
	public abstract void genRenderbuffers(int n, int[] renderbuffers, int offset);
	public abstract void genTextures(int n, int[] textures, int offset);
	/**
	 * Returns -1 when the name is not an active attribute of the linked program;
	 * getUniformLocation does the same for uniforms.
	 */
	public abstract int getAttribLocation(int program, String name);
	/**
	 * Each call returns and clears one pending flag, so draining every error takes repeated calls
	 * until 0 (GL_NO_ERROR) comes back.
	 */
	public abstract int getError();
	/**
	 * Writes the result into params from offset on, so a single-valued query needs only one free
	 * slot, as in StateRenderer.queryIntAttribute.
	 */
	public abstract void getIntegerv(int pname, int[] params, int offset);
	public abstract void getProgramiv(int program, int pname, int[] params, int offset);
	public abstract String getProgramInfoLog(int program);
	/**
	 * Compile success is read here with GL_COMPILE_STATUS, and getShaderInfoLog then gives the
	 * compiler's messages.
	 */
	public abstract void getShaderiv(int shader, int pname, int[] params, int offset);
	public abstract String getShaderInfoLog(int shader);
	public abstract int getUniformLocation(int program, String name);
	public abstract void linkProgram(int program);
	public abstract void polygonOffset(float factor, float units);
	public abstract void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);
	public abstract void renderbufferStorage(int target, int internalformat, int width, int height);
	public abstract void scissor(int x, int y, int width, int height);
	public abstract void shaderSource(int shader, String string);
	/**
	 * GL ES 2.0 requires internalformat to equal format, and pixels may be null to allocate
	 * storage without uploading.
	 */
	public abstract void texImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels);
	public abstract void texParameterf(int target, int pname, float param);
	public abstract void texParameteri(int target, int pname, int param);
	public abstract void uniform1f(int location, float x);
	public abstract void uniform1fv(int location, float[] v);
	public abstract void uniform1i(int location, int x);
	public abstract void uniform3fv(int location, float[] v);
	public abstract void uniform4fv(int location, float[] v);
	/**
	 * There is no transpose flag because GL ES 2.0 accepts only false there, so m must already be
	 * column-major.
	 */
	public abstract void uniformMatrix4fv(int location, float[] m);
	public abstract void useProgram(int program);
	/**
	 * The offset form reads from the buffer bound to GL_ARRAY_BUFFER, while the Buffer form reads
	 * from client memory.
	 */
	public abstract void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset);
	public abstract void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer);
	public abstract void viewport(int x, int y, int width, int height);

	/**
	 * Being final, these forwarders cannot be overridden, so the GL-named and plain forms can
	 * never diverge.
	 */
	public final void glAttachShader(int program, int shader)
	{
		attachShader(program, shader);
	}
	public final void glCompileShader(int shader)
	{
		compileShader(shader);
	}
	/**
	 * Returns 0 when creation fails, and createShader does the same.
	 */
	public final int glCreateProgram()
	{
		return createProgram();
	}
	public final int glCreateShader(int type)
	{
		return createShader(type);
	}
	public final void glCullFace(int mode)
	{
		cullFace(mode);
	}
	public final void glDeleteProgram(int program)
	{
		deleteProgram(program);
	}
	/**
	 * GL only marks a shader that is still attached to a program, freeing it once it is detached.
	 */
	public final void glDeleteShader(int shader)
	{
		deleteShader(shader);
	}
	public final void glDisable(int cap)
	{
		disable(cap);
	}
	public final void glEnable(int cap)
	{
		enable(cap);
	}
	public final void glFrontFace(int mode)
	{
		frontFace(mode);
	}
	public final int glGetAttribLocation(int program, String name)
	{
		return getAttribLocation(program, name);
	}
	public final String glGetProgramInfoLog(int program)
	{
		return getProgramInfoLog(program);
	}
	public final void glGetProgramiv(int program, int pname, int[] params, int offset)
	{
		getProgramiv(program, pname, params, offset);
	}
	public final String glGetShaderInfoLog(int shader)
	{
		return getShaderInfoLog(shader);
	}
	public final void glGetShaderiv(int shader, int pname, int[] params, int offset)
	{
		getShaderiv(shader, pname, params, offset);
	}
	public final int glGetUniformLocation(int program, String name)
	{
		return getUniformLocation(program, name);
	}
	public final void glLinkProgram(int program)
	{
		linkProgram(program);
	}
	public final void glShaderSource(int shader, String source)
	{
		shaderSource(shader, source);
	}
	public final void glUseProgram(int program)
	{
		useProgram(program);
	}
}
