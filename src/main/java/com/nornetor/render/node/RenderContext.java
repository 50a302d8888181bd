/*
 * Builds the render-side node graph: createNode maps integer type codes to concrete node classes,
 * and the create* helpers build attribute arrays, index primitives and finished meshes from raw
 * arrays or generated geometry. setController must run first, because it stores the RenderDevice
 * and loads four shared effects, and format selection and effect creation both read settings
 * through that device. Mesh helpers share one path: raw arrays go through createBuffer (which asks
 * the device for a supported format), indices go through createElementNode, and buildShape bundles
 * them into a MeshBinding. The cylinder and sphere generators feed that same buildShape path.
 * Image creation is handed to the controller's base factory.
 */
package com.nornetor.render.node;
import com.nornetor.c.n.d.effects.StateNode;


import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.MeshRaycaster;
import com.nornetor.core.geometry.shading.Material;
import com.nornetor.c.q.matrix.ComposedTransform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneController;
import com.nornetor.render.state.Appearance;
import com.nornetor.c.n.d.effects.LightNode;
import com.nornetor.c.n.d.effects.ModifierNode;
import com.nornetor.render.node.Spotlight;
import com.nornetor.c.n.d.entity.BufferedNode;
import com.nornetor.c.n.d.entity.EffectNode;
import com.nornetor.c.n.d.entity.FillNode;
import com.nornetor.c.n.d.entity.MaskedNode;
import com.nornetor.c.n.d.entity.QuadNode;
import com.nornetor.c.n.d.entity.QuadRenderNode;
import com.nornetor.c.n.d.entity.ShapeNode;
import com.nornetor.c.n.d.entity.StrokeNode;
import com.nornetor.c.n.d.entity.VertexBuffer;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.packing.ArrayUtils;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.SceneNode;

/**
 * A context which renders surface tree.
 * 
 */
public abstract class RenderContext extends ImageFactory {
	/**
	 * Set in setController by casting the controller, so the controller must be a RenderDevice.
	 */
	RenderDevice device;
	/**
	 * Created lazily on the first setController call; startLoad forwards every effect to it, so it
	 * must exist before any effect is loaded.
	 */
	private NodeVisitor rootNode;
	/**
	 * Shared effects built once in setController with flags 8, 0, 9 and 1 and handed out by
	 * selectEffect.
	 */
	private SlotNode plainEffect, wireEffect, pointEffect, fillEffect;
	/**
	 * Eight unit-cube corners, three floats each; a corner's index is 4x + 2y + z, so corner 5 is
	 * (1, 0, 1).
	 */
	private static final float[] UNIT_CUBE_VERTICES = new float[] {
		0, 0, 0,  0, 0, 1,
		0, 1, 0,  0, 1, 1,
		1, 0, 0,  1, 0, 1,
		1, 1, 0,  1, 1, 1
	};
	/**
	 * Twelve cube edges as pairs of corner indices into UNIT_CUBE_VERTICES, two shorts per edge.
	 */
	private static final short[] CUBE_EDGE_INDICES = new short[] {
		0, 1,  1, 3,  3, 2,  2, 0,  // x = 0 face
		4, 5,  5, 7,  7, 6,  6, 4,  // x = 1 face
		0, 4,  1, 5,  2, 6,  3, 7   // Connecting edges
	};
	
	public RenderContext(final ResourceBank factory) {
		super(factory);
	}
	
	@Override
	protected void setController(final SceneController scene) {
		super.setController(scene);
		// Stored before the effects are made, because createEffect reads the premultiply setting
		// through getDevice.
		this.device = (RenderDevice) scene;
		// Runs only the first time, so a later controller change reuses the existing root and
		// effects.
		if (rootNode == null) {
			rootNode = (NodeVisitor) newNode(421);
			plainEffect = createEffect(8);
			plainEffect.setPriority(16);
			startLoad(plainEffect);
			wireEffect = createEffect(0);
			wireEffect.setPriority(16);
			startLoad(wireEffect);
			pointEffect = createEffect(9);
			pointEffect.setPriority(16);
			startLoad(pointEffect);
			fillEffect = createEffect(1);
			fillEffect.setPriority(16);
			startLoad(fillEffect);
		}
	}
	
	public final RenderDevice getDevice() {
		return device;
	}
	
	public final ImageFactory getBaseContext() {
		return getController().getFactory();
	}

	@Override
	protected Object createNode(int type, final int classSel, final Object value) {
		final Object node;
		switch (type) {
		case 13:
			node = new SortedGroup(this);
			break;
		case 105:
			node = new Renderable(this);
			break;
		case 111:
		{
			final int flags = readFlags(value, 0, 1); 
			// Flag bit 2 picks the filled variant; otherwise a StrokeNode is built with the same
			// flags.
			node = (flags & 2) != 0 ? 
				new FillNode(this, type, classSel, flags) : 
				new StrokeNode(this, type, classSel, flags);
			break;
		}
		case 112:
			// The text kind (SceneBuilder: appFlagsText, a TextSprite); 116 is the line.
			node = new MaskedNode(this, type, classSel, readFlags(value, 0, 1));
			break;
		case 113:
			node = new ShapeNode(this, type, classSel, readFlags(value, 0, 1));
			break;
		case 114:
			node = new BufferedNode(this, type, classSel, readFlags(value, 0, 1));
			break;
		case 116:
			node = new QuadRenderNode(this, type, classSel, readFlags(value, 0, 1));
			break;
		case 117:
			node = new EffectNode(this, readFlags(value, 0, 1));
			break;
		case 400:
			node = new SkinnedMesh(this, 0);
			break;
		case 401:
			node = new SkinPart(this);
			break;
		case 402:
			// classSel 1 gives the stereo camera; createStateNode passes 1 when the device reports
			// stereo.
			node = classSel == 1 ? new StereoCamera(this) : new PerspectiveCamera(this);
			break;
		case 403:
			node = new StateNode(this);
			break;
		case 404:
			node = new Surface2(this);
			break;
		case 406:
			node = new VertexBuffer2(this, readFlags(value, 0, 0));
			break;
		case 407:
			node = new IndexedPrimitive(this);
			break;
		case 413:
			node = new ModifierNode(this);
			break;
		case 414:
			node = new SkeletonMesh(this);
			break;
		case 417:
			node = new LayerNode(this);
			break;
		case 420:
			node = new Spotlight(this);
			break;
		case 430:
			node = new LightNode(this);
			break;
		default:
			// Any code not listed here is left to the base factory.
			node = super.createNode(type, classSel, value);
			break;
		}
		return node; 
	}

	public void startLoad(final SlotNode node) {
		// Requires setController to have run; before that rootNode is null.
		rootNode.onVisit(node);
	}
	
	@Override
	public ImageData createFromBytes(final byte[] rawData, final int offset, final int len) {
		// Image creation is forwarded to the controller's factory, which for a RenderDevice is the
		// baseContext it was built with.
		return getBaseContext().createFromBytes(rawData, offset, len);
	}
	
	@Override
	public ImageData createFromPixels(final int[] data, final int length, final int flags) {
		return getBaseContext().createFromPixels(data, length, flags);
	}
	
	@Override
	public ImageData createImage(final int preferredColorFormat, final int flags) {
		return getBaseContext().createImage(preferredColorFormat, flags);
	}
	
	public PerspectiveCamera createStateNode() {
		// Passing 1 as the class selector makes createNode build a StereoCamera instead of a
		// PerspectiveCamera.
		return (PerspectiveCamera) newNode(402, getDevice().isStereo3D() ? 1 : 0);
	}

	public AttribArray createAttribArray(final int attr, final int format, final int size, final int count, final String name) {
		// Attribute 4 gets node type 422 and every other attribute gets 405; the requested format
		// is then replaced by one the device supports, through selectFormat.
		final AttribArray array = (AttribArray) newNode(attr == 4 ? 422 : 405);
		final int selected = getDevice().selectFormat(attr, format);
		if (name != null) array.setName(name);
		// Storage is allocated with the device-chosen format, not the caller's, so later data must
		// be converted to it.
		array.allocate(selected, size, count);
		array.setAttribute(attr);
		return array;
	}

	public final AttribArray createVertexBuffer(final int attr, final int format, final int size, final int count, final String name) {
		return createAttribArray(attr, format, size, count, name);
	}

	public AttribArray createBuffer(final int attr, final Object data, final int size, final String name) {
		int format = ArrayUtils.getFormat(data);
		// Format 2 is sent as 66 before selection, the same swap RenderDevice.fallbackFormat
		// makes.
		if (format == 2) format = 66;
		// Integer division drops a partial tuple: 10 values with size 3 give count 3, and the last
		// value is not copied.
		final int count = ArrayUtils.getLength(data) / size;
		final AttribArray array = createAttribArray(attr, format, size, count, name);
		array.setData(0, data, 0, count, format);
		return array;
	}

	public ScalarArray createScalarArray(final Object data, final String name) {
		// Attribute 4 with one value per entry, so the array is a type-422 node.
		return (ScalarArray) createBuffer(4, data, 1, name);
	}

	public VertexBuffer2 createMeshNode(final AttribArray vertices, final AttribArray normals, final AttribArray colors, final AttribArray[] texCoord, final int mode) {
		final VertexBuffer2 node = createIndexNode(mode);
		// Positions always go in slot 1; normals (2), colours (3) and texture sets (5) are
		// optional.
		node.putPrimitive(1, vertices);
		if (null != normals) node.putPrimitive(2, normals);
		if (null != colors) node.putPrimitive(3, colors);
		if (null != texCoord) {
			for (int i = 0; i < texCoord.length; i++) {
				// Null texture sets are skipped but keep their index, so set 2 stays in unit 2
				// even if set 1 is null.
				if (null != texCoord[i]) node.putPrimitiveAt(5, i, texCoord[i]);
			}
		}
		return node;
	}


	public VertexBuffer2 createIndexNode(final int mode) {
		// The mode is boxed because createNode case 406 reads it back with readFlags.
		return (VertexBuffer2) newNode(406, new Integer(mode));
	}

	public IndexedPrimitive createElementNode(final int offset, final short[] indices, final short[] fill) {
		final IndexedPrimitive primitive = (IndexedPrimitive) newNode(407);
		primitive.setOffset(offset);
		primitive.setBuffer(indices);
		primitive.setStartAndIndices(0, fill);
		return primitive;
	}
	
	public SkinnedMesh createSkinnedMesh(final MeshBinding bounds) {
		final SkinnedMesh node = (SkinnedMesh) newNode(400);
		node.applyBinding(bounds);
		return node;
	}
	
	public SkinnedMesh createShapeGroup(final Object points, final Object normals, final Object colors, final Object texCoords, final int coordSize, final short[] indices, final ImageData io) {
		final MeshBinding meshData = buildShape(points, normals, colors, texCoords, coordSize,
			indices, io);
		return createSkinnedMesh(meshData);
	}
	
	/**
	 * Positions, normals and colours are read as three values per vertex and texture coordinates
	 * as two, so each array's length must be a multiple of that.
	 */
	public MeshBinding buildShape(final Object points, final Object normals, final Object colors, final Object texCoords, final int coordSize, final short[] indices, final ImageData io) {
		final AttribArray bounds = createBuffer(1, points, 3, null);
		final AttribArray norm = normals == null ? null :
			createBuffer(2, normals, 3, null);
		final AttribArray colorArray = colors == null ? null :
			createBuffer(3, colors, 3, null); 
		final AttribArray tex = texCoords == null ? null :
			createBuffer(5, texCoords, 2, null); 
		// The coordSize argument becomes the element node's offset.
		final IndexedPrimitive elements = createElementNode(coordSize, indices, null); 
		final SlotNode surface = (SlotNode) newNode(412);
		// An image, when given, is wrapped in a Surface2 and placed in slot 0 of the new type-412
		// node.
		if (null != io) surface.setSlot(0, initEventTable(io));
		return new MeshBinding(bounds, norm, colorArray, tex, elements, surface);
	}
	
	/**
	 * Generates an open-ended tube closed by two cap fans around an axis along y, centred on the
	 * origin. phase is in turns, so 0.25 starts the seam a quarter turn round.
	 */
	public MeshBinding createCylinder(final float length, final float radius, final int slices, final int wind, final boolean withNormals, final boolean withTexCoords, final float phase) {
		// Texture coordinates need a duplicate seam vertex, so u can run from 0 to 1 without
		// wrapping.
		final int primarySlices = withTexCoords ? slices + 1 : slices;
		int posCount = 0;
		// Vertex layout is top ring, then bottom ring, then the top and bottom cap centres. For 16
		// slices with no texture this gives rings at 0 and 16, centres at 32 and 33, and 34
		// vertices in all.
		int topStart = posCount * 3;
		posCount += primarySlices;
		final int botRing = posCount;
		int botStart = posCount * 3;
		posCount += primarySlices;
		final int topOrigin = posCount;
		posCount++;
		final int botOrigin = posCount;
		posCount++;
		int textTopStart = 0;
		int textBotStart = 0;
		final int topOriginIndex = topOrigin * 3;
		final int botOriginIndex = botOrigin * 3;
		final float[] vertices = new float[posCount * 3];
		final float[] normal = withNormals ? new float[posCount * 3] : null;
		final float[] tex = withTexCoords ? new float[posCount * 2] : null;
		// Cap centres
		final float h = length / 2;
		final float xi = (float) 2 * (float) Math.PI;
		final float start = phase * xi;
		vertices[1 + topOriginIndex] = h;
		vertices[1 + botOriginIndex] = -h;
		if (normal != null) {
			normal[1 + topOriginIndex] = 1;
			normal[1 + botOriginIndex] = -1;
		}
		if (tex != null) {
			tex[0 + 2 * topOrigin] = .5F;
			tex[1 + 2 * topOrigin] = 0;
			tex[0 + 2 * botOrigin] = .5F;
			tex[1 + 2 * botOrigin] = 1;
			textTopStart = 0;
			textBotStart = 2 * botRing;
		}
		for (int n = 0; n < primarySlices; n++) {
			// Angle steps by 2π/slices from the phase offset; with a seam vertex, the last one
			// lands on the first one's position.
			final float angle = xi * n / slices + start;
			final float sin = (float) Math.sin(angle);
			final float cos = (float) Math.cos(angle);
			final float xr = sin * radius;
			final float zr = cos * radius;
			vertices[0 + topStart] = xr;
			vertices[1 + topStart] = h;
			vertices[2 + topStart] = zr;
			vertices[0 + botStart] = xr;
			vertices[1 + botStart] = -h;
			vertices[2 + botStart] = zr;
			if (normal != null) {
				// Ring normals are radial with no y part, and the caps reuse these ring vertices.
				normal[0 + topStart] = sin;
				normal[1 + topStart] = 0;
				normal[2 + topStart] = cos;
				normal[0 + botStart] = sin;
				normal[1 + botStart] = 0;
				normal[2 + botStart] = cos;
			}
			if (tex != null) {
				final float texX = (float) n / slices;
				tex[0 + textTopStart] = texX;
				// The sides span v from 0.1 to 0.9, while the cap centres sit at v 0 and 1.
				tex[1 + textTopStart] = .1F;
				tex[0 + textBotStart] = texX;
				tex[1 + textBotStart] = .9F;
				textTopStart += 2;
				textBotStart += 2;
			}
			topStart += 3;
			botStart += 3;
		}
		int i = 0;
		// Each slice emits four triangles (12 indices): two for the side quad, one top-cap
		// triangle and one bottom-cap triangle.
		final short[] fill = new short[slices * 4 * 3];
		for (int n = 0; n < slices; n++) {
			// Without texture coordinates the last slice wraps to vertex 0; with them it reaches
			// the seam copy at index slices.
			final int shape = (n + 1) % primarySlices;
			fill[i++] = (short) shape;
			fill[i++] = (short) n;
			fill[i++] = (short) (botRing + n);
			fill[i++] = (short) (botRing + shape);
			fill[i++] = (short) shape;
			fill[i++] = (short) (botRing + n);
			fill[i++] = (short) shape;
			fill[i++] = (short) topOrigin;
			fill[i++] = (short) n;
			fill[i++] = (short) (botRing + n);
			fill[i++] = (short) botOrigin;
			fill[i++] = (short) (shape + botRing);
		}
		// Winding 1 passes the indices to MeshRaycaster.flipWinding and negates every normal, so
		// they point inward.
		if (wind == 1) {
			MeshRaycaster.flipWinding(fill);
			if (normal != null) ArrayUtil.negate(normal, 0, normal.length);
		}
		return buildShape(vertices, normal, null, tex, 3, fill, null);
	}
	
	public MeshBinding createDisc(final float radius, final int slices, final int wind, final boolean withNormals, final boolean withTexCoords, final float phase) {
		// Builds a sphere with half as many stacks as slices: 16 slices give 8 stacks.
		return createSphere(radius, slices, slices / 2, wind, withNormals, withTexCoords, phase);
	}
	
	public MeshBinding createSphere(final float radius, final int slices, final int stacks, final int winding, final boolean withNormals, final boolean withTexCoords, final float phase) {
		final int slices01 = withTexCoords ? slices + 1 : slices;
		// Only stacks - 1 inner rings are generated; the two poles are single vertices stored
		// after them.
		final int stackCount0 = stacks - 1;
		int segmentCount = 0;
		segmentCount += slices01 * stackCount0;
		// First vertex of the lowest ring
		final int lastRing = 0 + (stackCount0 - 1) * slices01;
		final int topvis = segmentCount;
		segmentCount++;
		final int botvis = segmentCount;
		segmentCount++;
		final float xi = (float) 2 * (float) Math.PI;
		final float start = phase * xi;
		final float[] vertices = new float[segmentCount * 3];
		final float[] normal = withNormals ? new float[segmentCount * 3] : null;
		final float[] tex = withTexCoords ? new float[segmentCount * 2] : null;
		vertices[1 + topvis * 3] = radius;
		vertices[1 + botvis * 3] = -radius;
		if (normal != null) {
			normal[1 + topvis * 3] = 1;
			normal[1 + botvis * 3] = -1;
		}
		if (tex != null) {
			tex[0 + 2 * topvis] = .5F;
			tex[1 + 2 * topvis] = 0;
			tex[0 + 2 * botvis] = .5F;
			tex[1 + 2 * botvis] = 1;
		}
		int topStart = 0;
		int texStart = 0;
		for (int n = 0; n < stackCount0; n++) {
			final int stack = n + 1;
			final float h = (float) stack / stacks;
			// Latitude runs from π/2 at the top pole downward; ring n sits at height fraction (n +
			// 1)/stacks, so with 8 stacks the first ring is at 3π/8.
			final float t = (float) Math.PI / 2 - (float) Math.PI * h;
			final float st = (float) Math.sin(t);
			final float ct = (float) Math.cos(t);
			for (int s = 0; s < slices01; s++) {
				final float phi = xi * s / slices + start;
				final float sp = (float) Math.sin(phi) * ct;
				final float cp = (float) Math.cos(phi) * ct;
				// The point is scaled to unit length before it is used as both the normal and the
				// position direction times radius.
				final float s1 = 1 / Vector3.length(sp, st, cp);
				final float xr = sp * s1;
				final float yr = st * s1;
				final float zr = cp * s1;
				vertices[0 + topStart] = xr * radius;
				vertices[1 + topStart] = yr * radius;
				vertices[2 + topStart] = zr * radius;
				if (normal != null) {
					normal[0 + topStart] = xr;
					normal[1 + topStart] = yr;
					normal[2 + topStart] = zr;
				}
				if (tex != null) {
					tex[0 + texStart] = (float) s / slices;
					// v follows the height fraction, so the texture runs from 0 at the top pole to
					// 1 at the bottom pole.
					tex[1 + texStart] = h;
					texStart += 2;
				}
				topStart += 3;
			}
		}
		int i = 0;
		// Six indices per slice per inner ring: stacks - 2 side quads plus the two pole triangles.
		// stacks must be at least 2, or the array is empty and the first pole write throws.
		final short[] fill = new short[stackCount0 * slices * 2 * 3];
		for (int n = 0; n < slices; n++) {
			final int shape = (n + 1) % slices01;
			int bot = 0 + slices01;
			int top = 0;
			for (int st = 0; st < stackCount0 - 1; st++) {
				fill[i++] = (short) ((top + shape));
				fill[i++] = (short) (top + n);
				fill[i++] = (short) ((bot + n));
				fill[i++] = (short) (bot + shape);
				fill[i++] = (short) (top + shape);
				fill[i++] = (short) (bot + n);
				top += slices01;
				bot += slices01;
			}
			// The pole triangles join the top pole to the first ring and the bottom pole to the
			// ring at lastRing.
			fill[i++] = (short) (0 + shape);
			fill[i++] = (short) topvis;
			fill[i++] = (short) (0 + n);
			fill[i++] = (short) (lastRing + n);
			fill[i++] = (short) botvis;
			fill[i++] = (short) (lastRing + shape);
		}
		if (winding == 1) {
			MeshRaycaster.flipWinding(fill);
			if (normal != null) ArrayUtil.negate(normal, 0, normal.length);
		}
		return buildShape(vertices, normal, null, tex, 3, fill, null);
	}
	
	public Surface2 initEventTable(final ImageData io) {
		final Surface2 table = (Surface2) newNode(404);
		table.setMaterial(io);
		return table;
	}
	
	RenderState createTextureBinding(final ImageData io, final int luminance, final int alpha, final int colorSel, final int colorFunc, final int alphaFunc, final boolean flipV) {
		// Built by RenderDevice.findOrCreate when no registered state matches; flipV is passed to
		// setEnabled.
		final RenderState state = (RenderState) newNode(415);
		state.setMaterial(io);
		state.setTexModes(luminance, alpha);
		state.setBlendModes(colorSel, colorFunc, alphaFunc);
		state.setEnabled(flipV);
		return state;
	}
	
	public QuadNode createAttributeNode(final int vertexCount, final int fillRate) {
		return new QuadNode(this, vertexCount, fillRate);
	}
	
	public VertexBuffer createStyleNode(final int stateIndex, final int flags) {
		return new VertexBuffer(this, stateIndex, flags);
	}
	
	public VertexBuffer createDefaultStyle() {
		return createStyleNode(1, 144);
	}
	
	public QuadBatch createFlagNode(final int flags) {
		return new QuadBatch(this, flags);
	}
	
	public SkinnedMesh createCannedShape(final int icon) {
		SkinnedMesh attachment;
		switch (icon) {
		case 0:
			attachment = (SkinnedMesh) newNode(400);
			break;
		case 1:
			// Wire cube: the corner and edge tables with element offset 1 and no normals or image.
			attachment = createShapeGroup(UNIT_CUBE_VERTICES, null, null, null, 1, CUBE_EDGE_INDICES, null);
			break;
		case 2:
			attachment = createSkinnedMesh(createCylinder(1.0F, .5F, 16, 0, true, false, 0.0F));
			break;
		case 3:
			// createDisc here yields a radius-0.5 sphere with 16 slices and 8 stacks.
			attachment = createSkinnedMesh(createDisc(0.5F, 16, 0, true, false, 0.0F));
			break;
		// Unknown icon codes return null instead of throwing.
		default:
			attachment = null;
		}
		return attachment;
	}	
	
	public SlotNode createEffect(final int flags) {
		final Appearance appearance = (Appearance) newNode(412);
		// Bit 1 resets the colour; bit 8 applies the device's premultiply preference, and with bit
		// 0x10 also set it uses configure instead.
		if ((flags & 1) != 0) {
			appearance.getColor().reset();
		}
		if ((flags & 8) != 0) {
			final boolean premultiplied = getDevice().isTex2DAlphaPremultiplied();
			if ((flags & 0x10) != 0) {
				appearance.getColor().configure(6, .01F, premultiplied);
			} else {
				appearance.getColor().setPremultiplied(premultiplied);
			}
		}
		return appearance;
	}

	public SlotNode selectEffect(final int flags) {
		// Bits 8 and 1 pick among the four shared effects, matching the flags they were made with:
		// 9 gives pointEffect, 8 gives plainEffect, 1 gives fillEffect and 0 gives wireEffect.
		return (flags & 8) != 0 ?
					((flags & 1) != 0 ? pointEffect : plainEffect) :
					((flags & 1) != 0 ? fillEffect : wireEffect);
	}

	
	@Override
	protected int computeLayer(final SceneNode scene) {
		// Only ColoredElement scenes get a layer and a material; others get -1 and null.
		return scene instanceof ColoredElement ? ComposedTransform.getStaticKind() : -1;
	}
	
	@Override
	protected Material createMaterial(final SceneNode scene) {
		return scene instanceof ColoredElement ? new Material() : null;
	}


	public final RenderDevice getRenderDevice() {
		return device;
	}

	public final Object createNodeOfType(final int type, final int flags) {
		return newNode(type, flags);
	}

	public final SceneNode getComponent(final int type) {
		return (SceneNode) newNode(type);
	}

	/**
	 * A new camera, stereo when the device is.
	 */
	public final PerspectiveCamera getCamera() {
		return createStateNode();
	}

	/**
	 * An index buffer (node type 422) of one short per entry, filled with indices.
	 */
	public IndexBuffer createIndexBuffer(final short[] indices, final int flags) {
		final IndexBuffer buffer = (IndexBuffer) newNode(422);
		buffer.initialize(1, 1, indices.length, flags);
		buffer.setShorts(0, indices, 0, indices.length);
		return buffer;
	}
}
