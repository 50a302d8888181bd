package com.nornetor.render.node;

import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.core.ref.References;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;

/**
 * Polygon mesh: one vertex buffer (the skeleton) and a list of parts, each an index primitive
 * drawn with its own appearance.
 */
public class SkinnedMesh extends Node implements Drawable {
	private VertexBuffer2 skeleton;
	private IndexedPrimitive[] parts;
	private SlotNode[] appearances;

	public SkinnedMesh(RenderContext ctx, int partCount) {
		this(ctx, 400, 0, partCount);
	}

	protected SkinnedMesh(RenderContext ctx, int type, int sceneFlags, int partCount) {
		super(ctx, type, sceneFlags);
		parts = new IndexedPrimitive[partCount];
		appearances = new SlotNode[partCount];
	}

	protected SkinnedMesh(SkinnedMesh src) {
		super(src);
		skeleton = (VertexBuffer2) References.assign(this, src.skeleton, null);
		parts = new IndexedPrimitive[src.parts.length];
		appearances = new SlotNode[src.appearances.length];
		References.assign(this, src.parts, parts);
		References.assign(this, src.appearances, appearances);
	}

	@Override
	public Object copy() {
		return new SkinnedMesh(this);
	}

	@Override
	public void dispose() {
		setSkeleton(null);
		for (int i = 0; i < parts.length; i++) {
			setPart(i, null);
			setPartTransform(i, null);
		}
		super.dispose();
	}

	/**
	 * Makes this a single-part mesh of the binding's arrays, primitive and appearance.
	 */
	public void applyBinding(MeshBinding binding) {
		final RenderContext ctx = (RenderContext) getRoot();
		final AttribArray[] tex = binding.texCoords == null ? null : new AttribArray[] { binding.texCoords };
		setSkeleton(ctx.createMeshNode(binding.positions, binding.normals, binding.colors, tex, 0));
		setPartCount(1);
		setPart(0, binding.elements);
		setPartTransform(0, binding.appearance);
	}

	/**
	 * Resizes the part lists; parts past the new count are released.
	 */
	public void setPartCount(int count) {
		for (int i = count; i < parts.length; i++) {
			setPart(i, null);
			setPartTransform(i, null);
		}
		IndexedPrimitive[] p = new IndexedPrimitive[count];
		SlotNode[] a = new SlotNode[count];
		System.arraycopy(parts, 0, p, 0, Math.min(count, parts.length));
		System.arraycopy(appearances, 0, a, 0, Math.min(count, appearances.length));
		parts = p;
		appearances = a;
	}

	public final int getPartCount() {
		return parts.length;
	}

	public final IndexedPrimitive getPart(int index) {
		return parts[index];
	}

	public void setPart(int index, IndexedPrimitive part) {
		parts[index] = (IndexedPrimitive) References.assign(this, part, parts[index]);
	}

	/**
	 * The appearance part index is drawn with.
	 */
	public final SlotNode getPartTransform(int index) {
		return appearances[index];
	}

	public void setPartTransform(int index, SlotNode appearance) {
		appearances[index] = (SlotNode) References.assign(this, appearance, appearances[index]);
	}

	public final void setChannel(int channel, int value) {
		setColor(channel, value);
	}

	public void setSkeleton(VertexBuffer2 newSkeleton) {
		skeleton = (VertexBuffer2) References.assign(this, newSkeleton, skeleton);
	}

	public final VertexBuffer2 getSkeleton() {
		return skeleton;
	}

	/**
	 * The vertex buffer drawn; subclasses may draw a converted copy.
	 */
	protected VertexBuffer2 currentSkeleton() {
		return skeleton;
	}

	@Override
	protected int updateState(int tick) {
		return animate(tick);
	}

	/**
	 * Advances the animation; returns the time to the next change, Integer.MAX_VALUE for none.
	 */
	public int animate(int tick) {
		return super.updateState(tick);
	}

	/**
	 * The transform from this mesh to the bone, as the bone stands now.
	 */
	protected final boolean getBoneTransform(Node bone, RotatableTransform result) {
		return placeRelativeTo(bone, result);
	}

	/**
	 * The vertex positions changed: the bounds are recomputed on the next update.
	 */
	protected final void invalidateBounds() {
		orFlags(2, 1);
		NodeUtils.fireToSiblings(parent, 2, 2);
	}

	protected final String getNameSuffix() {
		return getName();
	}

	@Override
	public void draw(Canvas2 backend, Transform source, int alpha) {
		final VertexBuffer2 vertices = currentSkeleton();
		if (vertices == null) return;
		final RenderTarget target = (RenderTarget) backend;
		target.setTransform(source);
		target.bindTarget(vertices);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null && appearances[i] != null) {
				appearances[i].apply(target, alpha);
				parts[i].drawTo(target);
			}
		}
	}
}
