/*
 * Sprite that draws a rectangular region of its image into a target rectangle. drawRegion records
 * the source region and the target edges. It also updates bounds3 through LayoutUtil.alignRectF,
 * requesting a redraw only when the bounds change. draw reads the stored region back, or, when
 * hasFlags(3, 1) holds, uses the path box plus the transform's translation. drawFrame picks the
 * source region from a tile-grid cell, or from the whole image or the stored region when there is
 * no grid. The remaining helpers turn fragments, scales and blends into drawFrame or drawRegion
 * calls.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.scene.node.LayoutUtil;

/**
 * 画像の矩形領域を描画するスプライトです。
 */
public class SpriteRenderer extends StyledSprite {
	/**
	 * One scratch rectangle shared by every instance; it is filled by alignRectF and copied into
	 * bounds3 within the same drawRegion call.
	 */
	private static final Rectangle SHARED_BOUNDS = new Rectangle();
	private float originX;
	private float originY;
	private float width;
	private float height;
	/**
	 * Holds target edges (min/max), not a size; flags keeps the last flags passed to drawRegion.
	 */
	private final Rectangle targetBounds;
	private int flags;

	protected SpriteRenderer(ImageFactory owner, int type, int mode, int flip) {
		super(owner, type, mode, flip);
		this.targetBounds = new Rectangle();
		this.orFlags(2, 260);
		this.setMode(0);
	}

	/**
	 * コピーコンストラクタ
	 * @param other	SpriteRenderer
	 */
	public SpriteRenderer(SpriteRenderer other) {
		super(other);
		this.originX = other.originX;
		this.originY = other.originY;
		this.width = other.width;
		this.height = other.height;
		this.flags = other.flags;
		this.targetBounds = new Rectangle();
		this.targetBounds.set(other.targetBounds);
	}

	@Override
	public Object copy() {
		return new SpriteRenderer(this);
	}

	/**
	 * イメージ上の領域(originX, originY, width, height)を
	 * left/top/right/bottom の矩形に描画するよう設定します。
	 * @param image		ImageData スプライトイメージ
	 * @param originX	イメージ上の左上の位置(x成分)
	 * @param originY	イメージ上の左上の位置(y成分)
	 * @param width		抽出領域の幅
	 * @param height	抽出領域の高さ
	 * @param mode		int モード
	 * @param left		描画領域
	 * @param top		描画領域
	 * @param right		描画領域
	 * @param bottom	描画領域
	 * @param flags		描画フラグ
	 */
	public void drawRegion(ImageData image, float originX, float originY, float width, float height, int mode, float left, float top, float right, float bottom, int flags) {
		setImage(image);
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		setState2(mode);
		targetBounds.minX = left;
		targetBounds.minY = top;
		// right and bottom arrive as width and height (alignRectF, Canvas2.drawRegion), but draw
		// reads targetBounds as edges.
		targetBounds.maxX = left + right;
		targetBounds.maxY = top + bottom;
		LayoutUtil.alignRectF(left, top, right, bottom, flags, mode, SHARED_BOUNDS);
		// Uses the same negation rule as computeBounds, so the comparison with bounds3 is made in
		// the same sign.
		if(!hasFlags(4, 4)) {
			SHARED_BOUNDS.negate();
		}
		// Repeating an identical region requests no redraw.
		if(!bounds3.equalsBounds(SHARED_BOUNDS)) {
			bounds3.set(SHARED_BOUNDS);
			requestRedraw();
		}
		this.flags = flags;
	}

	public void drawScaled(ImageData image, int mode, float scale, int flags) {
		// A 64x32 image at scale 2 is drawn from (0, 0) at 128x64.
		drawRegion(image, 0, 0, image.width, image.height, mode, 0, 0, image.width * scale, image.height * scale, flags);
	}

	@Override
	public void setMode(int mode) {
		super.setMode(mode);
	}

	@Override
	protected Box3 computeBounds(Box3 result, Box3 dim) {
		Box3 ret = super.computeBounds(result, dim);
		if(ret != null && !hasFlags(4, 4)) {
			ret.negate();
		}
		return ret;
	}

	/**
	 * @param canvas	Canvas2
	 * @param mtx		Transform モデル座標
	 * @param alpha		int アルファ値
	 */
	@Override
	public void draw(Canvas2 canvas, Transform mtx, int alpha) {
		float x, y, w = 0, h = 0;
		int flags2;
		// The position comes from the transform plus the path box offset. When swapped, the box
		// axes are exchanged, so x uses minY and the width uses the Y extent. A null box leaves
		// both w and h at 0.
		if(hasFlags(3, 1)) {
			Box3 box = getPath();
			x = mtx.getComponent(0);
			y = mtx.getComponent(1);
			if(box == null) {
				w = 0;
			} else if(LayoutUtil.isSwapped(state5)) {
				x += box.minY;
				y += box.minX;
				w = box.maxY - box.minY;
				h = box.maxX - box.minX;
			} else {
				x += box.minX;
				y += box.minY;
				w = box.maxX - box.minX;
				h = box.maxY - box.minY;
			}
			flags2 = 9;
		} else {
			x = targetBounds.minX;
			y = targetBounds.minY;
			w = targetBounds.maxX - targetBounds.minX;
			h = targetBounds.maxY - targetBounds.minY;
			flags2 = flags;
		}
		// When the target size matches the source size (exchanged when swapped), the overload
		// without a size is used. For example, a 32x16 source drawn swapped into 16x32 takes that
		// overload; any other size is passed so the canvas scales.
		if(LayoutUtil.isSwapped(state5) ? w != this.height || h != this.width : w != this.width || h != this.height) {
			canvas.drawRegion(style, originX, originY, width, height, state5, x, y, w, h, flags2);
		} else {
			canvas.drawRegion(style, originX, originY, width, height, state5, x, y, flags2);
		}
	}

	@Override
	public void drawFrame(int frame, int mode, float left, float top, float right, float bottom, int flags) {
		float sx;
		float sy;
		float sw;
		float sh;
		if(grid == null) {
			// A width of 0 means drawRegion never stored a region, so the whole image is used.
			if(this.width == 0) {
				sx = 0;
				sy = 0;
				sw = style.getWidth();
				sh = style.getHeight();
			} else {
				sx = originX;
				sy = originY;
				sw = width;
				sh = height;
			}
		} else {
			// The relative frame is remembered, and startFrame is added to reach the absolute
			// cell.
			currentFrame = (short)frame;
			frame += startFrame;
			sx = grid.cellX(frame);
			sy = grid.cellY(frame);
			sw = grid.cellWidth;
			sh = grid.cellHeight;
			// With single-line flag 0 the cell values are multiplied by the image size, so a cellX
			// of 0.25 on a 256-wide image becomes 64.
			if(grid.getSingleLineFlag() == 0) {
				int wid = style.getWidth();
				int high = style.getHeight();
				sx *= wid;
				sy *= high;
				sw *= wid;
				sh *= high;
			}
		}
		// Right and bottom edges are turned into the width and height that drawRegion expects.
		drawRegion(style, sx, sy, sw, sh, mode, left, top, right - left, bottom - top, flags);
	}

	@Override
	public void drawAt(int alpha) {
		// Despite the local names, the values reach drawFrame's left, top, right and bottom
		// parameters as minX, minY, maxX and maxY. The argument becomes the frame index, as
		// setIndex passes a frame here.
		float top = bounds3.minX;
		float left = bounds3.minY;
		float bottom = bounds3.maxX;
		float right = bounds3.maxY;
		// Flag 4 shifts along X by half the width, and flag 2 by the full width. With X bounds
		// 0..40 and flag 4 they become 20..60. Flags 0x20 and 0x10 do the same along Y.
		if((flags & 4) != 0) {
			float offsetX = (bounds3.maxX - bounds3.minX) / 2;
			top += offsetX;
			bottom += offsetX;
		} else if((flags & 2) != 0) {
			float offsetX = bounds3.maxX - bounds3.minX;
			top += offsetX;
			bottom += offsetX;
		}
		if((flags & 0x20) != 0) {
			float offsetY = (bounds3.maxY - bounds3.minY) / 2;
			left += offsetY;
			right += offsetY;
		} else if((flags & 0x10) != 0) {
			float offsetY = bounds3.maxY - bounds3.minY;
			left += offsetY;
			right += offsetY;
		}
		drawFrame(alpha, state5, top, left, bottom, right, flags);
	}

	/**
	 * @param image		ImageData
	 * @param mode		int
	 * @param grid		TileGrid
	 * @param frame		int
	 * @param bounds	Rectangle
	 * @param baseScale	float
	 * @param flags		int
	 */
	public void drawWith(ImageData image, int mode, TileGrid grid, int frame, Rectangle bounds, float baseScale, int flags) {
		// Without a grid, bounds are passed as width and height to drawRegion. With a grid, the
		// requested frame goes to configure, drawFrame is called with frame 0, and bounds are
		// passed as edges.
		if(grid == null) {
			if(bounds == null) {
				drawScaled(image, mode, baseScale, flags);
			} else {
				drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mode, bounds.minX * baseScale, bounds.minY * baseScale, bounds.width() * baseScale, bounds.height() * baseScale, flags);
			}
		} else {
			configure(image, grid, frame, 1);
			if(bounds == null) {
				drawFrame(0, mode, 0, 0, image.getWidth() * baseScale, image.getHeight() * baseScale, flags);
			} else {
				drawFrame(0, mode, bounds.minX * baseScale, bounds.minY * baseScale, bounds.maxX * baseScale, bounds.maxY * baseScale, flags);
			}
		}
	}

	/**
	 * スプライト描画を行います。
	 * @param image			ImageData
	 * @param fragment		ImageFragment
	 * @param frameIndex	int フレームインデックス
	 * @param count			int 分割数
	 * @param r1			Rectangle 範囲
	 */
	public void drawSprite(ImageData image, ImageFragment fragment, int frameIndex, int count, Rectangle r1) {
		TileGrid grid = fragment.getPrimary();
		int currentFrame = fragment.frameIndex(frameIndex);
		// When count differs from the grid's count, the grid is reflowed to start at the absolute
		// frame and the frame is reset to 0. For example, start 3, frame 2, count 1 gives
		// reflow(5, 1) and frame 0. When the counts match, the absolute index is used directly.
		if(count != grid.getCount()) {
			grid = grid.reflow(currentFrame, count);
			currentFrame = 0;
		}
		configure(image, grid);
		// The fragment's flags act as the mode here, and the draw flags are fixed at 9.
		drawFrame(currentFrame, fragment.getFlags(), r1.minX, r1.minY, r1.maxX, r1.maxY, 9);
	}

	/**
	 * スプライトを描画します。
	 * @param image
	 * @param fragment
	 * @param out
	 */
	public final void drawSpriteIn(ImageData image, ImageFragment fragment, Rectangle out) {
		drawSprite(image, fragment, 0, fragment.getFrameCount(), out);
	}

	/**
	 * @param image			ImageData
	 * @param fragment		ImageFragment
	 * @param frameIndex	int
	 * @param count			int
	 * @param scale			float スケール値
	 */
	public final void drawSpriteScaled(ImageData image, ImageFragment fragment, int frameIndex, int count, float scale) {
		// The pooled rectangle must be recycled after use. The fragment's own scale multiplies the
		// argument, so a fragment scale of 2 with scale 1.5 gives 3.
		Rectangle r = Rectangle.obtain();
		fillRect(fragment.getMask(), fragment.getFlags(), fragment.getScale() * scale, r);
		drawSprite(image, fragment, frameIndex, count, r);
		Rectangle.recycle();
	}

	public final void drawSpriteFactor(ImageData image, ImageFragment fragment, float scale) {
		drawSpriteScaled(image, fragment, 0, fragment.getFrameCount(), scale);
	}

	/**
	 * TileGridのセル情報から矩形をoutRectに書き込みます。
	 * @param grid		TileGrid
	 * @param state		int 0 -- セル位置を含む/それ以外 -- セルサイズのみ
	 * @param baseScale	float
	 * @param outRect	Rectangle
	 */
	public void fillRect(TileGrid grid, int state, float baseScale, Rectangle outRect) {
		// With left 10, top 4, a 16x8 cell and scale 2, state 0 gives (20, 8) to (52, 24), while
		// any other state gives (0, 0) to (32, 16).
		if(state == 0) {
			float x = grid.getLeft();
			float y = grid.getTop();
			outRect.set(x * baseScale, y * baseScale, (x + grid.getCellWidth()) * baseScale, (y + grid.getCellHeight()) * baseScale);
		} else {
			outRect.set(0, 0, grid.getCellWidth() * baseScale, grid.getCellHeight() * baseScale);
		}
	}

	/**
	 * イメージ上の抽出領域を書き込みます。
	 * @param result	Rectangle
	 */
	public void writeBounds(Rectangle result) {
		result.set(originX, originY, originX + width, originY + height);
	}

	@Override
	public void onValue(float value) {
		// getWidth serves as the frame count: with 8 frames, value 0.5 picks frame 4, and any
		// value of 1.0 or more picks the last frame, 7.
		int totalFrames = getWidth();
		drawFrame(value < 1.0f ? (int)(totalFrames * value) : totalFrames - 1, state5, bounds3.minX, bounds3.minY, bounds3.maxX, bounds3.maxY, flags);
	}

	public void drawBlended(Rectangle source, Box3 target, float factor) {
		Box3 outBox = Box3.obtain();
		Rectangle tmpTexBox = Rectangle.obtain();
		tmpTexBox.set(source);
		// Both boxes move their top edge to lerpY(1 - factor), so source and target are trimmed
		// alike and the drawn strip keeps its proportions.
		tmpTexBox.minY = tmpTexBox.lerpY(1.0f - factor);
		outBox.set(target);
		outBox.minY = outBox.lerpY(1.0f - factor);
		drawRegion(getStyle(), tmpTexBox.minX, tmpTexBox.minY, tmpTexBox.width(), tmpTexBox.height(), 0, outBox.minX, outBox.minY, outBox.getWidth(), outBox.getHeight(), 9);
		Box3.recycle();
		Rectangle.recycle();
	}

	@Override
	public void setRect(int frame, int mode, float left, float top, float right, float bottom, int flags) {
		drawFrame(frame, mode, left, top, right, bottom, flags);
	}

	@Override
	public void setIndex(int frame) {
		drawAt(frame);
	}

	public final void getRegion(Rectangle result) {
		writeBounds(result);
	}

	public final void interpolate(Rectangle source, Box3 target, float factor) {
		drawBlended(source, target, factor);
	}

	/**
	 * Hands the sprite the channel list that animates it.
	 */
	public final void setAnimation(AnimChannelList channels) {
		setController(channels);
	}
}
