/*
 * Lays out a child subtree with optional clipping. layoutChild builds a clip through createShape,
 * applies state word 1 as a step when it is nonzero and calls the onLayoutDone hook, then
 * layoutNode walks the subtree depth first. Clip shapes come from shapePool, used as a stack:
 * clipToPath takes one slot per intersection and layoutNode releases it after the node's children
 * finish. bounds backs the Scaler conversions, and the static step value cycles through STEPS on a
 * key event.
 */
package com.nornetor.scene.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;
import com.nornetor.c.flags.BitOps;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape;
import com.nornetor.c.q.geometry.GeometricShape3D;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.geometry.ShapeMath;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.ui.list.WidgetFactory;

/**
 * This is the base class for layout-based scene elements. Subclasses
 * implement {@link #createShape(Canvas2, SceneNode, int)} to prepare the clip
 * shape used while laying out a child's subtree.
 */
abstract public class LayoutView extends Element implements Scaler {
	protected static WidgetFactory renderer;

	/**
	 * Values that startLoad cycles currentStep through in order, wrapping back to the first.
	 */
	private static final int[] STEPS = new int[] {
			0,
			16,
			4,
			8,
			3,
			31,
	};
	private static int stepIndex;
	protected static int currentStep;

	static {
		// currentStep starts at STEPS[0].
		currentStep = STEPS[stepIndex];
	}

	/**
	 * Reusable clip shapes; poolIndex counts those in use, pushed by nextShape and popped in
	 * layoutNode or clipToPath.
	 */
	private GeometricShape3D[] shapePool;
	private int poolIndex;
	private GeometricShape3D currentShape;
	protected final Rect2D bounds = new Rect2D();
	protected boolean applyShape;
	private int baseFlags = 0;
	/**
	 * Holds a child's path transformed by its back transform, reused on each call.
	 */
	private Box3 tmpBox = new Box3();

	protected LayoutView(SceneContainer owningScene, int row, int flags) {
		super(owningScene, row, flags);
		// Sixteen shapes are created up front; nextShape grows the pool when all are in use.
		shapePool = allocPool(null, 16);
	}

	protected LayoutView(SceneContainer owningScene) {
		this(owningScene, 105, 0);
	}

	@Override
	protected int defaultWordCount() {
		return 2;
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds.set(x, y, width, height);
	}

	public final Rect2D getBounds() {
		return bounds;
	}

	public void layoutChild(Canvas2 canvas, SceneNode child, int dataIndex, int flags) {
		boolean ignoreLayout = (flags & 1) != 0;
		// Flag bit 1 forces layout and discards the created shape, so the child runs without a
		// clip; otherwise only children with flag 1024 are laid out.
		if (ignoreLayout || child.hasFlag(1024)) {
			currentShape = createShape(canvas, child, dataIndex);
			if (ignoreLayout) {
				currentShape = null;
			}

			// The canvas shape is set only when this view has flag 64 and a clip exists.
			applyShape = hasFlag(64) && currentShape != null;
			int step = getStateFlags(1);
			if (step != 0) {
				applyStep(canvas, step);
			}
			onLayoutDone(canvas);

			layoutNode(canvas, child, currentShape, dataIndex);
		}
	}

	protected final int getStateFlags(int word) {
		return getWord(word);
	}

	protected void applyStep(Canvas2 canvas, int step) {
		canvas.applyFlags(baseFlags, step);
	}

	protected void onLayoutDone(Canvas2 canvas) {
	}

	private void layoutNode(Canvas2 canvas, SceneNode node, GeometricShape3D clipPath, int dataIndex) {
		int found = 0;
		Transform back = node.getBackPaint();
		if (back == null) {
			back = VectorFactory.DEFAULT;
		}

		GeometricShape3D shape = clipPath;
		if (clipPath != null) {
			// Nodes passing testFlags(2, 8) take the parent clip unchanged.
			if (!node.testFlags(2, 8)) {
				shape = renderWithState(node, back, clipPath);
			}
		}
		// A node clipped away is skipped, unless no clip was given
		if (shape != null || clipPath == null) {
			if (applyShape) {
				canvas.setShape(shape);
			}

			if (node instanceof Drawable) {
				Drawable drawable = (Drawable) node;
				drawable.draw(canvas, back, dataIndex);
				int state = drawable.getDrawState();
				// Descendants get dataIndex scaled by state/255: state 128 with dataIndex 200
				// gives 100, and 255 leaves it unchanged.
				if (state != 255) {
					dataIndex = (state * dataIndex) / 255;
				}
			}

			ObjectArray childList = node.getChildList();
			if (childList != null) {
				int count = childList.getNonNullCount();
				if (count > 0) {
					SceneNode[] ary = (SceneNode[]) childList.getArray();
					// Stops after count non-null slots, passing over nulls.
					for (int i = 0; found < count; ++i) {
						if (ary[i] != null) {
							if (ary[i].hasFlag(1024)) {
								layoutNode(canvas, ary[i], shape, dataIndex);
							}
							++found;
						}
					}
					// Children may have set their own clips on the canvas, so this node's shape is
					// put back afterwards.
					if (applyShape) {
						canvas.setShape(shape);
					}
				}
			}

			// A shape other than clipPath came from the pool, so one slot is released. An override
			// of renderWithState should return only clipPath, null or a clipToPath result to keep
			// this balanced.
			if (shape != clipPath) {
				// Free current poolShape
				--poolIndex;
			}
		}
	}

	protected GeometricShape3D clipToPath(SceneNode child, Transform back, GeometricShape3D clipPath) {
		Box3 path = child.getPath();
		if (path != null) {
			// For a transform that is not clean, the path is transformed in tmpBox rather than in
			// place.
			if (!back.isClean()) {
				Box3 tmp = tmpBox;
				tmp.set(path);
				tmp.transform(back);
				path = tmp;
			}
			// A child without a path keeps the incoming clip and uses no slot; otherwise a slot
			// gets a copy of clipPath intersected with the path.
			GeometricShape3D tmpPoolShape = nextShape();
			tmpPoolShape.set(clipPath);
			if (!tmpPoolShape.intersect(path)) {
				// An empty intersection frees the slot at once and returns null, so layoutNode
				// skips the node.
				clipPath = null;
				--poolIndex;
			} else {
				clipPath = tmpPoolShape;
			}
		}
		return clipPath;
	}

	protected static GeometricShape3D createPoolItem() {
		return (GeometricShape3D) ShapeMath.createShape(1, MathUtil.getProvider().getDefault());
	}

	protected GeometricShape3D createShape(Canvas2 canvas, SceneNode node, int dataIndex) {
		return createBounds(canvas, node, dataIndex);
	}

	/**
	 * The clip shape for the node; null for none.
	 */
	protected GeometricShape3D createBounds(Canvas2 canvas, SceneNode node, int dataIndex) {
		return null;
	}

	/**
	 * Clips the node's shape; by default through clipToPath.
	 */
	protected GeometricShape3D renderWithState(SceneNode node, Transform back, GeometricShape3D clipPath) {
		return clipToPath(node, back, clipPath);
	}

	private GeometricShape3D nextShape() {
		// Grows by ArrayUtil.growCapacity when every shape is in use.
		if (poolIndex == shapePool.length) {
			shapePool = allocPool(shapePool, ArrayUtil.growCapacity(shapePool.length));
		}
		return shapePool[poolIndex++];
	}

	private GeometricShape3D[] allocPool(GeometricShape[] oldItems, int minCapacity) {
		int start = oldItems == null ? 0 : oldItems.length;
		// Existing shapes carry over and only the new slots are filled, so shapes already handed
		// out stay in the pool.
		GeometricShape3D[] ary = (GeometricShape3D[]) ArrayUtil.copyInto(oldItems, new GeometricShape3D[minCapacity]);
		for (int i = start; i < minCapacity; ++i) {
			ary[i] = createPoolItem();
		}
		return ary;
	}

	public static void startLoad(IndexedEvent evt) {
		// Only event id 4 with key code 35 moves to the next step, wrapping after the last entry.
		if (evt.id == 4) {
			if (evt.keyCode == 35) {
				++stepIndex;
				if (stepIndex == STEPS.length) {
					stepIndex = 0;
				}
				currentStep = STEPS[stepIndex];
			}
		}
	}

	public static boolean hasStep(int step) {
		return BitOps.intersects(currentStep, step);
	}

	public static void setRenderer(WidgetFactory factory) {
		renderer = factory;
	}

	public void drawOffset(float x, float y, Ray3D localOffsetOut) {
		// Coordinates become relative to the bounds' top-left: left 10, top 20 and point (15, 30)
		// give 5 and 10, followed by the fixed values 1, 0, 0, -1.
		localOffsetOut.set(x - bounds.left, y - bounds.top, 1, 0, 0, -1);
	}

	public final float toLocalX(float value) {
		return scaleA(value);
	}

	public final float toLocalY(float value) {
		return scaleB(value);
	}

	public final float toRelativeWidth(float value) {
		return scaleC(value);
	}

	public final float toRelativeHeight(float value) {
		return scaleD(value);
	}

	@Override
	public final float scaleA(float value) {
		// Fraction across the bounds: left 100, width 200 and value 150 give 0.25.
		return LayoutUtil.toLocalX(bounds, value);
	}

	@Override
	public final float scaleB(float value) {
		return LayoutUtil.toLocalY(bounds, value);
	}

	@Override
	public final float scaleC(float value) {
		// Width 200 and value 50 give 0.25; a zero width yields infinity or NaN.
		return value / bounds.width;
	}

	@Override
	public final float scaleD(float value) {
		return value / bounds.height;
	}

}
