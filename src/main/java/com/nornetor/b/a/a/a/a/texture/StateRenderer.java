package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.c.buffer.BufferUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.gl.render.EglHost;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;
import com.nornetor.render.node.Surface2;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base for the OpenGL ES 2.0 renderers: GL calls go through the GlInterface the platform supplies,
 * the scene is drawn by a BatchRenderer with generated shaders.
 */
public abstract class StateRenderer extends EglHost
{
    // Data types per attribute kind, as for the fixed pipeline.
    private static final int[][] typeTable = new int[][] {
            { 4, 0, 1, 66, 128, 129 },
            { 4, 0, 1, 66 },
            { 4, 0, 1, 66 },
            { 4, 128, 66 },
            { 129, 128 },
            { 4, 0, 1, 66 },
            { 0 },
            { 4, 0, 1, 66 } };

    private static final int[] MODES = { 0, 1, 3, 4, 5 };

    private final GlInterface gl;
    private final ShaderCache shaderCache;

    protected StateRenderer(GameEngine engine, int[] configAttribs, int[] contextAttribs)
    {
        super(engine, engine.getDisplayDriver().getFactory(), new ShaderStateFactory(engine.getResourceBank()),
              typeTable, configAttribs, contextAttribs);
        this.gl = createGlesApi();
        this.shaderCache = new ShaderCache(this);
    }

    /**
     * The GL ES 2.0 binding of the platform.
     */
    protected abstract GlInterface createGlesApi();

    /**
     * Creates the view the GL context draws into.
     */
    protected abstract Controller createRenderer(Host listener, InputManager input, int flags);

    public final GlInterface getGl()
    {
        return gl;
    }

    public final ShaderCache getShaderCache()
    {
        return shaderCache;
    }

    @Override
    protected void initProperties(PropertyMap properties)
    {
        super.initProperties(properties);
        properties.putBoolean("tex2DModulateX2", false);
    }

    @Override
    protected Controller createLayer(Host listener, InputManager input, int flags)
    {
        return createRenderer(listener, input, flags);
    }

    @Override
    public final int mapDataType(int type)
    {
        return GlEnums.toGlType(type);
    }

    @Override
    public final int mapMode(int mode)
    {
        return MODES[mode];
    }

    /**
     * Type 0 names are textures, type 1 buffer objects.
     */
    @Override
    public void genNames(int type, int[] names, int offset, int size)
    {
        switch (type) {
        case 0:
            gl.genTextures(size, names, offset);
            break;
        case 1:
            gl.genBuffers(size, names, offset);
            break;
        default:
            super.genNames(type, names, offset, size);
        }
    }

    @Override
    public void deleteNames(int type, int[] names, int offset, int size)
    {
        switch (type) {
        case 0:
            gl.deleteTextures(size, names, offset);
            break;
        case 1:
            gl.deleteBuffers(size, names, offset);
            break;
        default:
            super.deleteNames(type, names, offset, size);
        }
    }

    @Override
    protected int uploadImage(ImageData image, int wrapS, int wrapT, int mipFilter, int minFilter, int magFilter, boolean sRgba)
    {
        final int deviceId = primaryCache.acquireId();
        gl.bindTexture(3553, deviceId); // GL_TEXTURE_2D
        final int mipMode = Surface2.isNonZero(mipFilter) ? 0 : mipFilter;
        gl.texParameteri(3553, 10241, GlEnums.glFilter(mipMode, minFilter)); // GL_TEXTURE_MIN_FILTER
        gl.texParameteri(3553, 10240, GlEnums.glMagFilter(magFilter)); // GL_TEXTURE_MAG_FILTER
        gl.texParameteri(3553, 10242, GlEnums.glWrap(wrapS)); // GL_TEXTURE_WRAP_S
        gl.texParameteri(3553, 10243, GlEnums.glWrap(wrapT)); // GL_TEXTURE_WRAP_T
        loadTexture(image, sRgba);
        return deviceId;
    }

    @Override
    protected void updateImage(ImageData image, boolean sRgba)
    {
        int type = image.getType();
        byte[] bytes;
        // Type 1 images are converted to type 2 bytes (RGBA), so format and data agree.
        if (type == 1) {
            type = 2;
            bytes = image.toBytes(2, sRgba);
        } else {
            bytes = image.getPixelBytes();
        }
        final ByteBuffer buffer = BufferUtil.allocate(bytes.length, null);
        buffer.put(bytes);
        ((Buffer) buffer).rewind();
        final int format = GlEnums.glInternalFormat(type);
        gl.texImage2D(3553, 0, format, image.getWidth(), image.getHeight(), 0, format, 5121, buffer); // GL_UNSIGNED_BYTE
        BufferUtil.track(buffer);
    }

    /**
     * Uploads the image to the bound texture; a platform uploads its own images first and falls
     * back to this.
     */
    protected void loadTexture(ImageData image, boolean dynamic)
    {
        updateImage(image, dynamic);
    }

    @Override
    public int queryIntAttribute(int resource)
    {
        final int[] value = new int[1];
        gl.getIntegerv(resource, value, 0);
        return value[0];
    }

    @Override
    public void reportErrorDetail(String method, String statement, String parameters)
    {
        // getError returns one pending error flag and clears it.
        gl.getError();
    }
}
