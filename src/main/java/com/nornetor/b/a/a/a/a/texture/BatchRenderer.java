/*
 * Keeps fixed-pipeline state in fields and arrays and, at each draw, turns it into a cached shader
 * program and the uniform values that program reads. Each draw runs in order: flushState rebuilds
 * the dirty model-view, projection product and texture matrices; prepareDraw builds the program
 * key from colours, bound units, fog, material and lights, links and uses the program as needed
 * and binds the vertex arrays; then the GL draw call runs. The apply and bind methods compare
 * against cached state to skip repeated GL calls, and resetState and invalidateCaches clear that
 * cache.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.gl.render.IndexNode;
import com.nornetor.gl.render.RenderState;
import com.nornetor.gl.render.VertexArrayNode;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.IndexBuffer;
import com.nornetor.render.node.LightSlot;
import com.nornetor.render.node.RenderParams;
import com.nornetor.render.node.Spotlight;
import com.nornetor.render.node.Surface2;
import com.nornetor.render.state.ColorAttributes;
import com.nornetor.render.state.MaterialBase;
import com.nornetor.render.state.PointAttributes;
import com.nornetor.render.state.StencilAttributes;
import com.nornetor.scene.node.ColorUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * OpenGL ES 2.0 render target: the fixed pipeline state (matrices, lights, material, fog, alpha
 * test, texture units) is kept here and handed to generated shader programs as uniforms. Each draw
 * picks the program for the current state from the shader cache.
 */
public class BatchRenderer extends RenderState
{
    /**
     * drawElements and drawIndexed index this table with the caller's mode directly, so only modes
     * 0 to 4 are accepted.
     */
    private static final int[] MODES = { 0, 1, 3, 4, 5 }; // points, lines, line strip, triangles, triangle strip

    final GlInterface gl;
    private final ShaderCache shaders;
    /**
     * The program last made current with use; it is null after resetState or invalidateCaches, so
     * the next prepareDraw calls use again.
     */
    private ShaderProgram program;
    /**
     * Attribute arrays 0 to enabledAttribs - 1 are enabled now; setEnabledAttribs compares against
     * this so only changed indices get GL calls.
     */
    private int enabledAttribs;

    // matrices, column-major
    private final float[] projection = new float[16];
    /**
     * The view matrix times the depthRange matrix, then offset and scaled by the texture field; it
     * is rebuilt in flushState only when dirty.
     */
    private final float[] modelView = new float[16];
    private final float[] mvp = new float[16];
    /**
     * Temporary storage that holds the view matrix in flushState and the unpacked clear colour in
     * clear.
     */
    private final float[] scratch = new float[16];
    /**
     * multiply writes here first and copies out after, so its output may be one of its inputs.
     */
    private final float[] product = new float[16];
    /**
     * One column-major matrix per texture unit, filled in flushState from the unit's texture
     * transform.
     */
    private final float[][] texMatrices;

    // state the uniforms read
    final float[] lights = new float[8 * 16];
    /**
     * The length of the leading run of active light slots; it enters the program key only when a
     * material and normals are present.
     */
    private int lightCount;
    /**
     * Filled by the current material's write with materialAlpha; MaterialBinding uploads it as
     * five vec4 values.
     */
    private final float[] material = new float[20];
    private ShaderMaterialState currentMaterial;
    private float materialAlpha = 1.0F;
    /**
     * Non-null while fog is on; prepareDraw then adds bit 0x100 to both program key masks.
     */
    private ShaderFogState currentFogState;
    int fogMode;
    final float[] fogData = new float[3];
    final float[] fogColor = new float[4];
    private boolean alphaTest;
    private float alphaThreshold;
    /**
     * The combine mode of each unit as unitMode maps it; the whole array is part of the program
     * key.
     */
    private final int[] unitModes;
    /**
     * Bit 64 << i is set while unit i has a surface bound; with units 0 and 1 bound it is 64 | 128
     * = 192.
     */
    private int boundUnits;

    // vertex arrays of the next draw
    private VertexArrayNode positions, normals, colors;
    /**
     * Texture coordinate arrays of the next draw, in the order they appear among the draw's
     * attributes, one per unit.
     */
    private final VertexArrayNode[] texCoords;

    public BatchRenderer(StateRenderer host)
    {
        super(host);
        // gl and the shader cache come from the host; the per-unit arrays are sized by
        // textureUnitCount as it stands once super(host) has returned.
        this.gl = host.getGl();
        this.shaders = host.getShaderCache();
        this.texMatrices = new float[textureUnitCount][16];
        this.unitModes = new int[textureUnitCount];
        this.texCoords = new VertexArrayNode[textureUnitCount];
    }

    // ---------------------------------------------------------------
    // uniform bindings
    // ---------------------------------------------------------------

    public class ModelViewMatrixBinding extends UniformBinding
    {
        public ModelViewMatrixBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniformMatrix4fv(location, modelView); }
    }

    public class ModelViewProjectionBinding extends UniformBinding
    {
        public ModelViewProjectionBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniformMatrix4fv(location, mvp); }
    }

    public class DrawColorBinding extends UniformBinding
    {
        public DrawColorBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniform4fv(location, tmpVector); }
    }

    public class TexMatrixBinding extends UniformBinding
    {
        private final int unit;
        public TexMatrixBinding(int loc, int unit) { super(loc); this.unit = unit; }
        @Override
        public void update() { gl.uniformMatrix4fv(location, texMatrices[unit]); }
    }

    public class TexSamplerBinding extends UniformBinding
    {
        private final int unit;
        public TexSamplerBinding(int loc, int unit) { super(loc); this.unit = unit; }
        @Override
        public void enable() { gl.uniform1i(location, unit); }
        @Override
        public void update() { gl.uniform1i(location, unit); }
    }

    public class LightsBinding extends UniformBinding
    {
        public LightsBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniform4fv(location, lights); }
    }

    public class MaterialBinding extends UniformBinding
    {
        public MaterialBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniform4fv(location, material); }
    }

    public class AlphaThresholdBinding extends UniformBinding
    {
        public AlphaThresholdBinding(int loc) { super(loc); }
        @Override
        public void update() { gl.uniform1f(location, alphaThreshold); }
    }

    public class FogBinding extends UniformBinding
    {
        private final int dataLocation;
        private final int colorLocation;
        public FogBinding(int modeLoc, int dataLoc, int colorLoc)
        {
            super(modeLoc);
            this.dataLocation = dataLoc;
            this.colorLocation = colorLoc;
        }
        @Override
        public void update()
        {
            gl.uniform1i(location, fogMode);
            // A location of -1 means the program lacks that uniform, so in that case only the mode
            // is sent.
            if( dataLocation != -1 ) gl.uniform1fv(dataLocation, fogData);
            if( colorLocation != -1 ) gl.uniform4fv(colorLocation, fogColor);
        }
    }

    /**
     * Attribute arrays 0 to count - 1 are enabled, the others disabled.
     */
    public void setEnabledAttribs(int count)
    {
        // Only the difference between the old and new count is touched, and at most one loop runs:
        // going from 3 to 1 disables arrays 1 and 2, and going from 1 to 3 enables them.
        for( int i = count; i < enabledAttribs; i++ )
        {
            gl.disableVertexAttribArray(i);
        }
        for( int i = enabledAttribs; i < count; i++ )
        {
            gl.enableVertexAttribArray(i);
        }
        enabledAttribs = count;
    }

    // ---------------------------------------------------------------
    // state from the appearance
    // ---------------------------------------------------------------

    void setAlphaTest(boolean enabled, float threshold)
    {
        // Stored only; the next prepareDraw reads alphaTest for the program key, and
        // AlphaThresholdBinding reads the threshold.
        alphaTest = enabled;
        alphaThreshold = threshold;
    }

    void applyDepthState(ColorAttributes look)
    {
        // Compared by identity, so the same object twice is applied once; the look is cast to
        // ShaderDepthState before apply.
        if( look != currentDepthState )
        {
            ((ShaderDepthState) look).apply(this);
            currentDepthState = look;
        }
    }

    void applyFogState(PointAttributes look)
    {
        if( look != currentFog )
        {
            currentFogState = (ShaderFogState) look;
            // Null turns fog off: currentFogState is null, nothing is written, and prepareDraw
            // leaves out the fog bit.
            if( look != null )
            {
                currentFogState.write(this);
            }
            currentFog = look;
        }
    }

    void applyMaterial(MaterialBase look, float alpha)
    {
        // A change of alpha alone still rewrites the material array; a null material leaves the
        // array as it was but keeps lights and colour material out of the next program key.
        if( look != currentMaterial || alpha != materialAlpha )
        {
            currentMaterial = (ShaderMaterialState) look;
            materialAlpha = alpha;
            if( currentMaterial != null )
            {
                currentMaterial.write(material, alpha);
            }
        }
    }

    void applyCullState(StencilAttributes look)
    {
        if( look != currentShader )
        {
            // currentShader caches the cull state here; null restores the default cull state.
            if( look == null )
            {
                CullState.applyDefault(gl);
            }
            else
            {
                ((CullState) look).apply(gl);
            }
            currentShader = look;
        }
    }

    /**
     * Binds the texture of each unit's surface; units without a surface are off.
     */
    public void bindTextures(Surface2[] units)
    {
        for( int i = 0; i < textureUnitCount; i++ )
        {
            final RenderParams rp = vertexAttributes[i];
            // A null array, or an index past its end, counts as no surface for that unit.
            final Surface2 look = (units == null || i >= units.length) ? null : units[i];
            if( rp.primitive == look )
            {
                continue;
            }
            if( look == null )
            {
                // Unbinding clears the unit's bit in boundUnits, so prepareDraw stops using its
                // coordinates.
                boundUnits &= ~(64 << i);
                rp.textureRef = null;
                rp.dirty = true;
            }
            else
            {
                final RotatableTransform texture = (RotatableTransform) look.getTexture();
                // The texture matrix is marked for rebuilding only when the transform object
                // differs.
                if( rp.textureRef != texture )
                {
                    rp.textureRef = texture;
                    rp.dirty = true;
                }
                final com.nornetor.render.node.RenderState texState = look.getRenderState();
                if( texState != rp.state )
                {
                    // States without flag 32 are passed to host.markUsed before their texture is
                    // bound.
                    if( !texState.hasFlag(32) )
                    {
                        host.markUsed(texState);
                    }
                    // flags holds the unit last made active here, so activeTexture runs only when
                    // the unit differs from it.
                    if( i != flags )
                    {
                        gl.activeTexture(33984 + i); // GL_TEXTURE0 + i
                        flags = i;
                    }
                    gl.bindTexture(3553, ((IndexNode) texState).index); // GL_TEXTURE_2D
                    rp.state = texState;
                }
                unitModes[i] = unitMode(look.getDepth());
                boundUnits |= 64 << i;
            }
            rp.primitive = look;
        }
    }

    /**
     * Surface combine 0 add, 2 decal, 4 replace and the others modulate, as the fragment shader
     * numbers them.
     */
    private static int unitMode(int combine)
    {
        switch( combine )
        {
        case 0: return 3;
        case 2: return 2;
        case 4: return 0;
        default: return 1;
        }
    }

    // ---------------------------------------------------------------
    // lights
    // ---------------------------------------------------------------

    @Override
    protected void applyLight(LightSlot slot, RotatableTransform transform)
    {
        ((ShaderLightState) slot.light).write(lights, slot.index * 16, transform);
    }

    /**
     * The lit shaders take the leading run of active lights.
     */
    @Override
    protected void updateLights(int flags)
    {
        // A slot is active only below enabledLightCount and with a light that passes both flag
        // checks; counting stops at the first inactive slot, so the sequence active, active,
        // inactive, active gives lightCount 2.
        lightCount = 0;
        boolean leading = true;
        for( int i = 0; i < lightSlots.length; i++ )
        {
            final LightSlot slot = lightSlots[i];
            final Spotlight light = slot.light;
            slot.active = i < enabledLightCount && light != null && light.matchesFlags(6, flags) && light.hasAnyFlag(1024);
            if( leading && slot.active )
            {
                lightCount++;
            }
            else
            {
                leading = false;
            }
        }
    }

    // ---------------------------------------------------------------
    // frame and state
    // ---------------------------------------------------------------

    @Override
    protected void resetState()
    {
        // After the GL defaults are set, every cache field is cleared or matches them, so later
        // compare-and-skip checks start from a known state.
        super.resetState();
        gl.glDisable(3089); // GL_SCISSOR_TEST
        // blendEnabled records whether the scissor test is on, as setScissor uses it.
        blendEnabled = false;
        clearColor = -16777216;
        setActiveUnit(-1);
        currentMaterial = null;
        currentDepthState = null;
        ShaderDepthState.applyDefault(this);
        currentFog = null;
        currentFogState = null;
        currentShader = null;
        CullState.applyDefault(gl);
        program = null;
        setEnabledAttribs(0);
        resetTextureUnits();
        boundUnits = 0;
    }

    @Override
    protected void invalidateCaches(int mask)
    {
        // Unlike resetState, the cached fields are only forgotten and not set to defaults, so
        // every next apply call and prepareDraw do their full work.
        super.invalidateCaches(mask);
        currentDepthState = null;
        currentFog = null;
        currentFogState = null;
        currentShader = null;
        currentMaterial = null;
        program = null;
        resetTextureUnits();
        boundUnits = 0;
    }

    @Override
    protected void setViewport(int x, int y, int width, int height)
    {
        super.setViewport(x, y, width, height);
        gl.viewport(x, y, width, height);
    }

    @Override
    public void clear(int color, int buffers)
    {
        // Bit 1 clears colour with the unpacked colour and bit 2 clears depth: buffers 3 gives
        // mask 16384 | 256 = 16640, and 0 still calls clear with mask 0.
        int mask = 0;
        if( (buffers & 1) != 0 )
        {
            ColorUtil.unpackColor(color, 2, scratch, 0);
            gl.clearColor(scratch[0], scratch[1], scratch[2], scratch[3]);
            mask = 16384; // GL_COLOR_BUFFER_BIT
        }
        if( (buffers & 2) != 0 )
        {
            mask |= 256; // GL_DEPTH_BUFFER_BIT
        }
        gl.clear(mask);
    }

    @Override
    public void setScissor(float x, float y, float width, float height)
    {
        super.setScissor(x, y, width, height);
        // A rectangle of the full clip size turns the scissor test off; any other size turns it
        // on, with y flipped for GL's bottom-left origin: clip height 480, y 100 and height 50
        // give 480 - 150 = 330.
        if( width == clipBounds.width && height == clipBounds.height )
        {
            if( blendEnabled )
            {
                gl.glDisable(3089);
                blendEnabled = false;
            }
        }
        else
        {
            if( !blendEnabled )
            {
                gl.glEnable(3089);
                blendEnabled = true;
            }
            gl.scissor((int) x, (int) (clipBounds.height - (y + height)), (int) width, (int) height);
        }
    }

    @Override
    protected void prepare()
    {
        resetState();
    }

    @Override
    protected void finish()
    {
        setEnabledAttribs(0);
    }

    // ---------------------------------------------------------------
    // buffers
    // ---------------------------------------------------------------

    @Override
    protected void setSlot(int slot, int index)
    {
        // Slot 0 is the array buffer and any other slot is the element buffer; the recorded id
        // tells bindAttributes whether to pass offsets or client memory.
        gl.bindBuffer(slot == 0 ? 34962 : 34963, index); // GL_ARRAY_BUFFER : GL_ELEMENT_ARRAY_BUFFER
        bufferBindings[slot] = index;
    }

    @Override
    protected void uploadBuffer(int slot, ByteBuffer buffer, int size, int usage)
    {
        gl.bufferData(slot == 0 ? 34962 : 34963, size, ((Buffer) buffer).rewind(), usage, size);
    }

    @Override
    protected void uploadBufferStrided(int slot, ByteBuffer buffer, int offset, int size, int usage)
    {
        ((Buffer) buffer).position(offset);
        gl.bufferSubData(slot == 0 ? 34962 : 34963, offset, size, buffer, size);
        ((Buffer) buffer).rewind();
    }

    // ---------------------------------------------------------------
    // drawing
    // ---------------------------------------------------------------

    /**
     * Takes the arrays of the next draw by their kind: 1 position, 2 normal, 3 colour, 5 texture
     * coordinates in unit order.
     */
    @Override
    protected void drawPrimitives(VertexArrayNode[] attributes, UniformScaleTransform transform, UniformScaleTransform[] transforms)
    {
        // Only records the arrays, which the draw calls use later; clearing first keeps a draw
        // without normals, colours or coordinates from reusing the previous draw's.
        positions = normals = colors = null;
        for( int i = 0; i < texCoords.length; i++ )
        {
            texCoords[i] = null;
        }
        int unit = 0;
        for( int i = 0; i < attributes.length; i++ )
        {
            final VertexArrayNode node = attributes[i];
            switch( node.getMode() )
            {
            // slotCount becomes the position array's vertex count, which drawArrays uses when no
            // lengths are given; unknown kinds and coordinates past the last unit are dropped.
            case 1: positions = node; slotCount = node.getVertices(); break;
            case 2: normals = node; break;
            case 3: colors = node; break;
            case 5: if( unit < texCoords.length ) texCoords[unit++] = node; break;
            }
        }
        setTextureTransforms(transform, transforms);
    }

    @Override
    protected void drawPrimitivesIndexed(VertexArrayNode[] attributes, UniformScaleTransform transform, UniformScaleTransform[] transforms, int selector)
    {
        drawPrimitives(attributes, transform, transforms);
    }

    @Override
    protected void flushState()
    {
        applyPendingState();
        if( lightingDirty )
        {
            writeMatrix(lightingModel, projection);
            lightingDirty = false;
            dirty = true;
        }
        if( dirty )
        {
            // modelView = view × depthRange, then shifted and scaled by the texture field, and mvp
            // = projection × modelView.
            writeMatrix(viewTransform, scratch);
            writeMatrix(depthRange, modelView);
            multiply(scratch, modelView, modelView);
            applyScale(modelView, texture);
            multiply(projection, modelView, mvp);
            dirty = false;
        }
        for( int i = 0; i < textureUnitCount; i++ )
        {
            final RenderParams rp = vertexAttributes[i];
            if( rp.primitive != null && rp.dirty )
            {
                writeMatrix(rp.textureRef, texMatrices[i]);
                applyScale(texMatrices[i], rp.sampler);
                rp.dirty = false;
            }
        }
        needsReset = false;
    }

    /**
     * Selects, links and uses the program of the current state and binds the vertex arrays to its
     * attributes.
     */
    private void prepareDraw()
    {
        // Program key example: colours, unit 0 bound with coordinates, and fog give basic 4 | 64 |
        // 256 = 324 and texFlags 64 | 256 = 320; only units 0 and 1 are ever considered.
        int basic = 0;
        int texFlags = 0;
        int count = 0;
        if( colors != null ) basic |= 4;
        for( int i = 0; i < textureUnitCount && i < 2; i++ )
        {
            if( (boundUnits & (64 << i)) != 0 && texCoords[i] != null )
            {
                basic |= 64 << i;
                texFlags |= 64 << i;
            }
        }
        if( currentFogState != null )
        {
            basic |= 0x100;
            texFlags |= 0x100;
        }
        if( currentMaterial != null && normals != null )
        {
            count = lightCount;
            if( currentMaterial.isColorMaterial() ) basic |= 0x200;
        }
        final ShaderProgram next = shaders.getProgram(basic, texFlags, count, unitModes, alphaTest ? 1 : 0);
        // Linked once, on the first draw that needs it; use is then called only when the program
        // changes, while refresh runs on every draw.
        if( !next.isCreated() )
        {
            next.link(this);
        }
        if( next != program )
        {
            next.use(this);
            program = next;
        }
        program.refresh();
        bindAttributes(program);
    }

    private void bindAttributes(ShaderProgram p)
    {
        // Attribute kinds 1 to 3 take the position, normal and colour arrays, and any other kind
        // takes the next texture coordinate array; a missing array leaves its attribute unset.
        int unit = 0;
        for( int i = 0; i < p.attribLocations.length; i++ )
        {
            final VertexArrayNode node;
            switch( p.attribKinds[i] )
            {
            case 1: node = positions; break;
            case 2: node = normals; break;
            case 3: node = colors; break;
            default: node = unit < texCoords.length ? texCoords[unit++] : null; break;
            }
            if( node == null )
            {
                continue;
            }
            final int type = node.bufferId;
            // bufferId is passed as the GL component type; only colour arrays of unsigned byte or
            // byte type are normalized.
            final boolean normalized = node.getMode() == 3 && (type == 5121 || type == 5120);
            // With an array buffer bound, byteOffset is an offset into it; otherwise the data is
            // read from client memory starting at byteOffset.
            if( bufferBindings[0] != 0 )
            {
                gl.vertexAttribPointer(p.attribLocations[i], node.getComponents(), type, normalized, node.stride, node.byteOffset);
            }
            else
            {
                final Buffer data = ((Buffer) node.data).position(node.byteOffset);
                gl.vertexAttribPointerBuffer(p.attribLocations[i], node.getComponents(), type, normalized, node.stride, data);
            }
        }
    }

    @Override
    public void drawElements(int mode, AttribArray indices, short[] lengths)
    {
        // Matrices are brought up to date before the program is chosen and refreshed.
        flushState();
        prepareDraw();
        // Indices here come from client memory, so a bound element buffer is unbound first.
        if( bufferBindings[1] != 0 )
        {
            setSlot(1, 0);
        }
        final int glMode = MODES[mode];
        if( indices == null )
        {
            if( lengths == null )
            {
                gl.drawArrays(glMode, 0, slotCount);
            }
            else
            {
                int offset = 0;
                for( int i = 0; i < lengths.length; i++ )
                {
                    gl.drawArrays(glMode, offset, lengths[i]);
                    offset += lengths[i];
                }
            }
        }
        else
        {
            final VertexArrayNode node = (VertexArrayNode) indices;
            final Buffer data = ((Buffer) node.data).rewind();
            final int type = node.bufferId;
            if( lengths == null )
            {
                gl.drawElementsBuffer(glMode, indices.getVertices(), type, data);
            }
            else
            {
                // The position advances by lengths[i] times the index size, which is 1 for
                // unsigned byte and 2 otherwise: lengths {6, 6} of shorts start the second run at
                // 12.
                final int size = type == 5121 ? 1 : 2;
                int offset = 0;
                for( int i = 0; i < lengths.length; i++ )
                {
                    data.position(offset);
                    gl.drawElementsBuffer(glMode, lengths[i], type, data);
                    offset += lengths[i] * size;
                }
            }
        }
    }

    @Override
    public void drawIndexed(int mode, IndexBuffer indices, short[] lengths)
    {
        if( indices == null )
        {
            drawElements(mode, (AttribArray) null, lengths);
            return;
        }
        flushState();
        prepareDraw();
        if( bufferBindings[1] != 0 )
        {
            setSlot(1, 0);
        }
        // The indices are copied into a new short array on every call and drawn as unsigned
        // shorts; here the position counts shorts, so it advances by lengths[i].
        final short[] data = new short[indices.getCount()];
        indices.getShorts(data, 0, data.length);
        final ShortBuffer value = ShortBuffer.wrap(data);
        final int glMode = MODES[mode];
        if( lengths == null )
        {
            gl.drawElementsBuffer(glMode, data.length, 5123, value); // GL_UNSIGNED_SHORT
        }
        else
        {
            int offset = 0;
            for( int i = 0; i < lengths.length; i++ )
            {
                value.position(offset);
                gl.drawElementsBuffer(glMode, lengths[i], 5123, value);
                offset += lengths[i];
            }
        }
    }

    /**
     * Draws count indices of the bound element buffer.
     */
    @Override
    public void drawElements(int mode, int count, int bufferId, short[] indexArray)
    {
        flushState();
        prepareDraw();
        // bufferId is passed as the index type, and drawing starts at offset 0 of whichever
        // element buffer is bound.
        gl.drawElements(MODES[mode], count, bufferId, 0);
    }

    // ---------------------------------------------------------------
    // matrix helpers
    // ---------------------------------------------------------------

    private static void writeMatrix(Transform t, float[] dst)
    {
        // A missing transform, or one whose dirty mask is 0, gives the identity: i % 5 == 0 holds
        // for 0, 5, 10 and 15, the diagonal.
        if( t == null || t.getDirtyMask() == 0 )
        {
            for( int i = 0; i < 16; i++ )
            {
                dst[i] = (i % 5 == 0) ? 1.0F : 0.0F;
            }
        }
        else
        {
            t.writeMatrix(dst, 1);
        }
    }

    /**
     * m = m * translate(offset) * scale(scale).
     */
    private static void applyScale(float[] m, UniformScaleTransform s)
    {
        if( s == null )
        {
            return;
        }
        // The translation column gains the first three columns times the offset, and then only
        // those three columns are scaled: identity with offset (2, 0, 0) and scale 3 gives m[12] =
        // 2, a diagonal of 3, 3, 3 and m[15] = 1.
        for( int r = 0; r < 4; r++ )
        {
            m[12 + r] += m[r] * s.offsetX + m[4 + r] * s.offsetY + m[8 + r] * s.offsetZ;
        }
        for( int i = 0; i < 12; i++ )
        {
            m[i] *= s.scale;
        }
    }

    /**
     * dst = a * b, column-major; dst may be b.
     */
    private void multiply(float[] a, float[] b, float[] dst)
    {
        final float[] r = product;
        for( int c = 0; c < 4; c++ )
        {
            for( int row = 0; row < 4; row++ )
            {
                float sum = 0.0F;
                for( int k = 0; k < 4; k++ )
                {
                    sum += a[k * 4 + row] * b[c * 4 + k];
                }
                r[c * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, dst, 0, 16);
    }
}
