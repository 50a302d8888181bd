/*
 * Carries out sprite-canvas drawing on an Android Canvas, which beginFrame binds and
 * clearController unbinds. Every drawing call reuses one Paint, whose color setAlphaValue sets,
 * together with scratch rectangles, so nothing is allocated per call. Clipping relies on
 * save/restore: each setClip first undoes the previous clip's saved state, so only the latest
 * rectangle limits drawing.
 */
package com.nornetor.android.display.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.scene.sprite.SpriteCanvas;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.LayoutUtil;

public class CanvasRenderer extends SpriteCanvas {

	private Canvas canvas;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private RectF dstRectF = new RectF();

	private Paint paint = new Paint();	
	private Matrix matrix = new Matrix();
	private int[] tmpOffset = new int[2];
	/**
	 * This scratch rectangle receives alignment and rotation offsets in drawBitmap.
	 */
	private Rectangle tmpPoint = new Rectangle();
	/**
	 * Save count to restore before the next clip; 0 while no clip is set on this canvas.
	 */
	private int clipSave;
	
	public CanvasRenderer(final ImageContext imageContext) {
		super(imageContext);
	}

    @Override
    public void beginFrame(final Controller controller, final Object target) {
        super.beginFrame(controller, target);
        setCanvas((Canvas)target);
    }

    @Override
	public void clearController() {
		super.clearController();
        setCanvas(null);
	}

	private void setCanvas(Canvas value) {
		canvas = value;
		// Save counts belong to the previous canvas, so they are reset whenever the target
		// changes.
		clipSave = 0;
	}

	public final Canvas getCanvas() {
		return canvas;
	}

	@Override
	public void applyFlags(final int flags, final int type) {
		// Bit 1 of type selects the fill. If channel 0 of flags is zero, the clip area is cleared
		// to transparent; otherwise flags becomes the paint color and the current clip rectangle
		// is filled.
		if((type & 1) != 0) {
			final int alpha = ColorUtil.channelValue(flags, 0);
			if(alpha == 0) {
				// CLEAR mode writes transparent pixels whatever the paint holds, limited to the
				// current clip.
				canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			} else {
				setAlphaValue(flags);
				fillRect(clipX, clipY, clipW, clipH);
			}
		}
	}

	@Override
	public void drawLine(final float x1, final float y1, final float x2,
						 final float y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void strokeRect(final float x, final float y, final float w, final float h)
	{
		dstRectF.left = x;
		dstRectF.top = y;
		dstRectF.right = x+w;
		dstRectF.bottom = y+h;
		// The style is set on every call because stroke and fill share one paint.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(dstRectF, paint);
	}
	
	@Override
	public void fillRect(final float x, final float y, final float w, final float h)
	{
		dstRectF.left = x;
		dstRectF.right = x+w; 
		dstRectF.top = y; 
		dstRectF.bottom = y+h;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(dstRectF, paint);
	}	

	@Override
	public void drawBitmap(final ImageData src, final float srcX, float srcY, final float srcW,
							final float srcH, int transform, final float x,
							final float y, final int align) {
		
		final Rect srcRect = this.srcRect;
		final RectF dstRect = this.dstRectF;
		// Rect holds ints, so source edges are truncated: srcX 1.5 with srcW 2 gives left 1 and
		// right 3. The destination keeps float precision.
		srcRect.left = (int)srcX;
		srcRect.top = (int)srcY;
		srcRect.right = (int)(srcX+srcW);
		srcRect.bottom = (int)(srcY+srcH);
		// The destination has the same size as the source, so bitmaps are never scaled.
		dstRect.left = x; dstRect.top = y; dstRect.right = x+srcW; dstRect.bottom = y+srcH;
		boolean save = false;

		final Canvas canvas = this.canvas;
		// Align 9 with transform 0 skips both alignment and canvas state changes.
		if(transform != 0 || align != 9) {
			if(transform == 0) {
				// Without rotation, the destination rectangle is just moved to the aligned offset,
				// and no save is needed.
				LayoutUtil.alignRectF(0, 0, srcW, srcH, align, transform, tmpPoint);
				dstRect.offset(tmpPoint.minX, tmpPoint.minY);
			} else {
				save = true;
				// Translations, rotation and mirroring all go onto the canvas matrix, and the
				// restore after drawing removes them.
				canvas.save();
				if(align != 9) {
					LayoutUtil.alignRectF(0, 0, srcW, srcH, align, transform, tmpPoint);
					canvas.translate(tmpPoint.minX, tmpPoint.minY);
				}
				LayoutUtil.setRotationQuad(srcW, srcH, transform, tmpPoint);
				canvas.translate(-tmpPoint.minX, -tmpPoint.minY);
				// radians to degrees
				final float angle = LayoutUtil.rotationAngle(transform)*57.295776F;
				if(angle != 0) {
					// The rotation pivots about the draw position (x, y).
					canvas.rotate(angle, x, y);
				}
				if(LayoutUtil.isMirrored(transform)) {
					// These three steps map a horizontal position p to 2x−p, mirroring about the
					// vertical line through x: with x=10, p=12 maps to 8.
					canvas.translate(-x, 0);
					canvas.scale(-1, 1);
					canvas.translate(-3*x, 0);
				}
				
			}
		}
		// The source must be a BitmapImage, or the cast throws.
		final Bitmap bmp = ((BitmapImage)src).bitmap;
		// The shared paint's alpha also applies to bitmap drawing.
		canvas.drawBitmap(bmp, srcRect, dstRect, paint);
		if(save) {
			canvas.restore();
		}
	}

	@Override
	public void setClip(final float clipX, final float clipY, final float clipW, final float clipH) {
		super.setClip(clipX, clipY, clipW, clipH);
		// REPLACE drops any earlier clip, so only the new rectangle applies. Canvases of API 28
		// and later refuse Region.Op.REPLACE, so the earlier clip is dropped by restoring the
		// state saved before it.
		if(clipSave != 0) {
			// This returns the canvas to its state from before the previous clip, dropping that
			// clip.
			canvas.restoreToCount(clipSave);
		}
		clipSave = canvas.save();
		// Right and bottom are absolute: a clip of 10, 20, 30, 40 covers x 10..40 and y 20..60.
		canvas.clipRect(clipX, clipY, clipX+clipW, clipY+clipH);
	}
	
	@Override
	public void setAlphaValue(final int value) {
		super.setAlphaValue(value);
		// The value becomes the paint color for all later fills, strokes, lines and bitmaps.
		paint.setColor(value);
	}

}
