package com.nornetor.render.node;

/**
 * The parts of a single-part mesh as RenderContext.buildShape makes them: the vertex arrays, the
 * index primitive and the appearance. A SkinnedMesh takes them in applyBinding.
 */
public final class MeshBinding {
	public final AttribArray positions;
	public final AttribArray normals;
	public final AttribArray colors;
	public final AttribArray texCoords;
	public final IndexedPrimitive elements;
	public final SlotNode appearance;

	public MeshBinding(final AttribArray positions, final AttribArray normals, final AttribArray colors, final AttribArray texCoords, final IndexedPrimitive elements, final SlotNode appearance) {
		this.positions = positions;
		this.normals = normals;
		this.colors = colors;
		this.texCoords = texCoords;
		this.elements = elements;
		this.appearance = appearance;
	}
}
