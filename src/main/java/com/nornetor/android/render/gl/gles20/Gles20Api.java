/*
 * Implements GlInterface by forwarding each call to the static android.opengl.GLES20 binding, so
 * the engine's ES 2.0 code issues GL calls through an object instead of static methods. Every call
 * acts on the EGL context that is current on the calling thread, so these methods must run on the
 * render thread that owns it. Most methods pass their arguments straight through; the buffer data
 * methods drop their extra length argument, and the array uniform setters derive the element count
 * from the array length.
 */
package com.nornetor.android.render.gl.gles20;

import android.opengl.GLES20;

import com.nornetor.b.a.a.a.a.texture.GlInterface;

import java.nio.Buffer;

public class Gles20Api extends GlInterface
{
	@Override
	public final void activeTexture(int texture)
	{
		GLES20.glActiveTexture(texture);
	}
	@Override
	public final void attachShader(int program, int shader)
	{
		GLES20.glAttachShader(program, shader);
	}
	@Override
	public final void bindBuffer(int target, int buffer)
	{
		GLES20.glBindBuffer(target, buffer);
	}
	@Override
	public final void bindFramebuffer(int target, int framebuffer)
	{
		GLES20.glBindFramebuffer(target, framebuffer);
	}
	@Override
	public final void bindRenderbuffer(int target, int renderbuffer)
	{
		GLES20.glBindRenderbuffer(target, renderbuffer);
	}
	@Override
	public final void bindTexture(int target, int texture)
	{
		GLES20.glBindTexture(target, texture);
	}
	@Override
	public final void blendFunc(int sfactor, int dfactor)
	{
		GLES20.glBlendFunc(sfactor, dfactor);
	}
	/**
	 * length is not used; size alone sets how many bytes GL reads from data into the bound buffer.
	 */
	@Override
	public final void bufferData (int target, int size, Buffer data, int usage, int length)
	{
		GLES20.glBufferData(target, size, data, usage);
	}
	/**
	 * As with bufferData, length is unused and size bytes are written at offset in the bound
	 * buffer.
	 */
	@Override
	public final void bufferSubData(int target, int offset, int size, Buffer data, int length)
	{
		GLES20.glBufferSubData(target, offset, size, data);
	}
	@Override
	public final void clear(int mask)
	{
		GLES20.glClear(mask);
	}
	@Override
	public final void clearColor(float red, float green, float blue, float alpha)
	{
		GLES20.glClearColor(red, green, blue, alpha);
	}
	@Override
	public final void colorMask(boolean red, boolean green, boolean blue, boolean alpha)
	{
		GLES20.glColorMask(red, green, blue, alpha);
	}
	@Override
	public final void compileShader(int shader)
	{
		GLES20.glCompileShader(shader);
	}
	/**
	 * Returns 0 when GL cannot create the program; a valid program name is never 0.
	 */
	@Override
	public int createProgram()
	{
		return GLES20.glCreateProgram();
	}
	/**
	 * type is a shader stage such as GL_VERTEX_SHADER or GL_FRAGMENT_SHADER; 0 comes back on
	 * failure.
	 */
	@Override
	public int createShader(int type)
	{
		return GLES20.glCreateShader(type);		
	}
	@Override
	public final void cullFace(int mode)
	{
		GLES20.glCullFace(mode);
	}
	/**
	 * Reads n names from buffers, starting at offset, so the array must hold at least offset plus
	 * n entries.
	 */
	@Override
	public final void deleteBuffers(int n, int[] buffers, int offset)
	{
		GLES20.glDeleteBuffers(n, buffers, offset);
	}
	@Override
	public final void deleteProgram(int program)
	{
		GLES20.glDeleteProgram(program);		
	}
	@Override
	public final void deleteShader(int shader)
	{
		GLES20.glDeleteShader(shader);		
	}
	@Override
	public final void deleteTextures (int n, int[] textures, int offset)
	{
		GLES20.glDeleteTextures(n, textures, offset);
	}
	@Override
	public final void depthMask(boolean flag)
	{
		GLES20.glDepthMask(flag);
	}
	@Override
	public final void disable(int cap)
	{
		GLES20.glDisable(cap);
	}
	@Override
	public final void disableVertexAttribArray(int index)
	{
		GLES20.glDisableVertexAttribArray(index);
	}
	@Override
	public final void drawArrays(int mode, int first, int count)
	{
		GLES20.glDrawArrays(mode, first, count);
	}
	/**
	 * This overload takes a byte offset into the element array buffer bound at draw time, while
	 * drawElementsBuffer passes the indices from client memory.
	 */
	@Override
	public final void drawElements(int mode, int count, int type, int offset)
	{
		GLES20.glDrawElements(mode, count, type, offset);
	}
	@Override
	public final void drawElementsBuffer(int mode, int count, int type, Buffer indices)
	{
		GLES20.glDrawElements(mode, count, type, indices);
	}
	@Override
	public final void enable(int cap)
	{
		GLES20.glEnable(cap);
	}
	@Override
	public final void enableVertexAttribArray(int index)
	{
		GLES20.glEnableVertexAttribArray(index);
	}
	@Override
	public final void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer)
	{
		GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
	}
	@Override
	public final void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level)
	{
		GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
	}
	@Override
	public final void frontFace(int mode)
	{
		GLES20.glFrontFace(mode);
	}
	/**
	 * Writes n new names into buffers from offset on; the same array-length rule holds for the
	 * other gen and delete calls.
	 */
	@Override
	public final void genBuffers(int n, int[] buffers, int offset)
	{
		GLES20.glGenBuffers(n, buffers, offset);
	}
	@Override
	public final void generateMipmap(int target)
	{
		GLES20.glGenerateMipmap(target);
	}
	@Override
	public final void genFramebuffers(int n, int[] framebuffers, int offset)
	{
		GLES20.glGenFramebuffers(n, framebuffers, offset);
	}
	@Override
	public final void genRenderbuffers(int n, int[] renderbuffers, int offset)
	{
		GLES20.glGenRenderbuffers(n, renderbuffers, offset);
	}
	@Override
	public final void genTextures(int n, int[] textures, int offset)
	{
		GLES20.glGenTextures(n, textures, offset);
	}
	/**
	 * Returns -1 when name is not an active attribute of the linked program; getUniformLocation
	 * below does the same for uniforms.
	 */
	@Override
	public int getAttribLocation(int program, String name)
	{
		return GLES20.glGetAttribLocation(program, name);
	}
	@Override
	public final void getIntegerv(int pname, int[] params, int offset)
	{
		GLES20.glGetIntegerv(pname, params, offset);
	}
	/**
	 * Returns and clears one recorded error flag, giving GL_NO_ERROR once none remain.
	 */
	@Override
	public int getError()
	{
		return GLES20.glGetError();		
	}
	@Override
	public final void getProgramiv(int program, int pname, int[] params, int offset)
	{
		GLES20.glGetProgramiv(program, pname, params, offset);
	}
	/**
	 * This log and the one from getShaderInfoLog describe the most recent link or compile of that
	 * object.
	 */
	@Override
	public String getProgramInfoLog(int program)
	{
		return GLES20.glGetProgramInfoLog(program);		
	}
	@Override
	public final void getShaderiv(int shader, int pname, int[] params, int offset)
	{
		GLES20.glGetShaderiv(shader, pname, params, offset);		
	}
	@Override
	public String getShaderInfoLog(int shader)
	{
		return GLES20.glGetShaderInfoLog(shader);		
	}
	@Override
	public int getUniformLocation(int program, String name)
	{
		return GLES20.glGetUniformLocation(program, name);		
	}
	@Override
	public final void linkProgram(int program)
	{
		GLES20.glLinkProgram(program);		
	}
	@Override
	public final void polygonOffset(float factor, float units)
	{
		GLES20.glPolygonOffset(factor, units);
	}
	@Override
	public final void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
	{
		GLES20.glReadPixels(x, y, width, height, format, type, pixels);
	}
	@Override
	public final void renderbufferStorage(int target, int internalformat, int width, int height)
	{
		GLES20.glRenderbufferStorage(target, internalformat, width, height);
	}
	@Override
	public final void scissor(int x, int y, int width, int height)
	{
		GLES20.glScissor(x, y, width, height);
	}
	@Override
	public final void shaderSource(int shader, String string)
	{
		GLES20.glShaderSource(shader, string);		
	}
	@Override
	public final void texImage2D(int target, int level, int internalformat, int width, int height, int border,
			            int format, int type, Buffer pixels)
	{
		GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}
	@Override
	public final void texParameterf(int target, int pname, float param)
	{
		GLES20.glTexParameterf(target, pname, param);
	}
	@Override
	public final void texParameteri(int target, int pname, int param)
	{
		GLES20.glTexParameterf(target, pname, param);
	}
	@Override
	public final void uniform1f(int location, float x)
	{
		GLES20.glUniform1f(location, x);
	}
	/**
	 * The whole array is sent from index 0, one float per element.
	 */
	@Override
	public final void uniform1fv(int location, float[] v)
	{
		GLES20.glUniform1fv(location, v.length, v, 0);
	}
	@Override
	public final void uniform1i(int location, int x)
	{
		GLES20.glUniform1i(location, x);
	}
	/**
	 * The count is v.length / 3 vec3 values: 6 floats give 2, and with 7 floats the remainder is
	 * dropped and 2 are still sent.
	 */
	@Override
	public final void uniform3fv(int location, float[] v)
	{
		GLES20.glUniform3fv(location, v.length / 3, v, 0);
	}
	/**
	 * Sends v.length / 4 vec4 values, so 8 floats set 2 vectors.
	 */
	@Override
	public final void uniform4fv(int location, float[] v)
	{
		GLES20.glUniform4fv(location, v.length / 4, v, 0);
	}
	/**
	 * Sends m.length / 16 matrices, each read in column-major order because transpose is false; 32
	 * floats set 2 matrices.
	 */
	@Override
	public final void uniformMatrix4fv(int location, float[] m)
	{
		GLES20.glUniformMatrix4fv(location, m.length / 16, false, m, 0);
	}
	@Override
	public final void useProgram(int program)
	{
		GLES20.glUseProgram(program);		
	}
	/**
	 * The offset form reads from the buffer bound to GL_ARRAY_BUFFER; vertexAttribPointerBuffer
	 * below reads from client memory instead.
	 */
	@Override
	public final void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset)
	{
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}
	@Override
	public final void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer)
	{
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}
	@Override
	public final void viewport(int x, int y, int width, int height)
	{
		GLES20.glViewport(x, y, width, height);
	}

}
