/*
 * Base renderer for the OpenGL ES 1.x fixed pipeline, built on EglHost. Before each render it
 * fetches the current GL10 from the context and stores it both here and in the GlRenderer, so
 * every later GL call in this class uses that frame's context. Texture uploads bind a fresh id,
 * set its sampling parameters through GlConstants, then send the pixel bytes. Off-screen panels
 * read their painted pixels back into their image. Subclasses supply the view through
 * createRenderer.
 */
package com.nornetor.gl.fixed;

import com.nornetor.c.buffer.BufferUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.input.event.InputManager;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.Panel;
import com.nornetor.engine.GameEngine;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Surface2;
import com.nornetor.gl.render.EglHost;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for the OpenGL ES 1.x fixed pipeline renderers.
 */
public abstract class GlRenderer2 extends EglHost {

    // Data type table handed to EglHost
    private static final int[][] typeTable = new int[][] {
            { 4, 0, 1, 66, 128, 129 },
            { 4, 0, 1, 66 },
            { 4, 0, 1, 66 },
            { 4, 128, 66 },
            { 129, 128 },
            { 4, 0, 1, 66 },
            { 0 },
            { 4, 0, 1, 66 } };

    // The current OpenGL context
    protected GL10 gl;

    /**
     * Passes the factories and the data type table to the EglHost
     * constructor.
     */
    protected GlRenderer2(GameEngine engine, ImageFactory imageFactory,
            RenderContext renderContext, int[] includeFlags) {
        // Every value in the data type table is one of the codes GlConstants.toGlDataType maps, so
        // each listed type converts to a real GL type.
        super(engine, imageFactory, renderContext, typeTable, includeFlags, null);
    }

    public GlRenderer2(GameEngine engine, int[] includeFlags) {
        // The image factory comes from the engine's display driver, and the render context is a
        // StateFactory over the engine's resource bank.
        this(engine, engine.getDisplayDriver().getFactory(),
                new StateFactory(engine.getResourceBank()), includeFlags);
    }

    @Override
    protected void initProperties(PropertyMap properties) {
        super.initProperties(properties);
        // Registered after the superclass defaults, so this boolean starts false.
        properties.putBoolean("tex2DModulateX2", false);
    }

    @Override
    protected void beforeRender() {
        GlRenderer renderer = (GlRenderer) getRenderer();
        // The context is fetched again on each render, so a context recreated between frames is
        // picked up. It is stored before super.beforeRender runs.
        gl = (GL10) getContext().getGL();
        renderer.setGL(gl);
        super.beforeRender();
    }

    @Override
    protected void afterRender() {
        super.afterRender();
    }

    /**
     * An off-screen surface of the given size: what the panel paints is read back into the image
     * it is bound to (ActorEntity.createImage), rows top down.
     */
    @Override
    public Panel newSurface(int width, int height, int flags) {
        return new Panel(this, width, height) {
            @Override
            public void onPaint(Canvas2 g) {
                super.onPaint(g);
                // Four bytes per pixel because the read uses GL_RGBA with unsigned bytes.
                int row = getWidth() * 4;
                ByteBuffer pixels = ByteBuffer.allocateDirect(row * getHeight());
                gl.glReadPixels(0, 0, getWidth(), getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
                byte[] image = getLayout().getPixelBytes();
                // glReadPixels returns rows bottom-up, so image row y is copied from buffer row
                // height-1-y. For example, with height 2 and width 1, y=0 copies bytes 4..7 of the
                // buffer into image bytes 0..3.
                for (int y = 0; y < getHeight(); y++) {
                    pixels.position((getHeight() - 1 - y) * row);
                    pixels.get(image, y * row, row);
                }
            }
        };
    }

    @Override
    public final int mapDataType(int type) {
        return GlConstants.toGlDataType(type);
    }

    @Override
    public final int mapMode(int mode) {
        return GlConstants.lookupMode(mode);
    }

    @Override
    public void reportErrorDetail(String event, String parm, String parm2) {
        // glGetError also clears the reported error flag, so each call consumes one error.
        final int error = gl.glGetError();
        if (error == GL10.GL_NO_ERROR)
            return;
        switch (error) {
        }
    }

    @Override
    public void genNames(int type, int[] names, int offset, int size) {
        // Type 0 names are texture objects made by GL directly. Other name types go to EglHost.
        switch (type) {
        case 0:
            gl.glGenTextures(size, names, offset);
            break;
        default:
            super.genNames(type, names, offset, size);
        }
    }

    @Override
    public void deleteNames(int type, int[] names, int offset, int size) {
        switch (type) {
        case 0:
            gl.glDeleteTextures(size, names, offset);
            break;
        default:
            super.deleteNames(type, names, offset, size);
        }
    }

    @Override
    protected int uploadImage(ImageData image, int wrapS, int wrapT,
            int mipFilter, int minFilter, int magFilter, boolean sRgba) {
        // The texture is bound before any glTexParameterf or glTexImage2D call because those calls
        // act on the currently bound texture. Reordering them would configure whichever texture
        // was bound before.
        final int deviceId = primaryCache.acquireId();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, deviceId);
        final int mipMode = Surface2.isNonZero(mipFilter) ? 0 : mipFilter;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GlConstants.toGlFilter(mipMode, minFilter));
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GlConstants.toGlMagFilter(magFilter));
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GlConstants.toGlWrap(wrapS));
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GlConstants.toGlWrap(wrapT));
        loadTexture(image, sRgba);
        return deviceId;
    }

    @Override
    protected void updateImage(ImageData image, boolean sRgba) {
        // Type 1 images are converted to type 2 bytes and uploaded as that type, so toGlFormat(2)
        // gives GL_RGBA. Other types upload their stored bytes unchanged, for example type 0 as
        // GL_RGB.
        int type = image.getType();
        byte[] bytes;
        if (type == 1) {
            type = 2;
            bytes = image.toBytes(2, sRgba);
        } else
            bytes = image.getPixelBytes();
        ByteBuffer buffer = BufferUtil.allocate(bytes.length, null);
        buffer.put(bytes);
        ((Buffer) buffer).rewind();
        final int glType = GlConstants.toGlFormat(type);
        // The same format is passed as both internal format and pixel format, because OpenGL ES
        // 1.x requires the two to match. Level 0 and border 0 are used.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glType, image.getWidth(), image
                .getHeight(), 0, glType, GL10.GL_UNSIGNED_BYTE, buffer);
        BufferUtil.track(buffer);
    }

    /**
     * Uploads the image to the bound texture; a platform uploads its own images first and falls
     * back to this.
     */
    protected void loadTexture(ImageData image, boolean dynamic) {
        updateImage(image, dynamic);
    }

    @Override
    protected Controller createLayer(Host listener, InputManager input, int flags) {
        return createRenderer(listener, input, flags);
    }

    /**
     * Creates the view the GL context draws into.
     */
    protected abstract Controller createRenderer(Host listener, InputManager input, int flags);

    /**
     * Reads one integer GL state value.
     */
    @Override
    public int queryIntAttribute(int resource) {
        // glGetIntegerv writes into an array, so a one-element array receives the single value.
        final int[] value = new int[1];
        gl.glGetIntegerv(resource, value, 0);
        return value[0];
    }
}
