/*
 * Keeps a drawing surface's integer bounds, a float clip rectangle and an alpha value, and leaves
 * rectangle filling and drawing to subclasses. setBounds stores the bounds and resets the clip to
 * them, while setRect and setShape derive a clip from geometry. applyFlags with bit 1 stores alpha
 * and repaints the clip through applyRect, and drawLine falls back to per-pixel applyRect calls.
 * The Scaler conversions read the clip Rect2D, which is the bounds object itself, so they follow
 * each setBounds.
 */
package com.nornetor.scene.node;
import com.nornetor.c.element.Element;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.graphics.sprite.ImageData;

public abstract class Canvas2 extends Element implements Scaler
{
  protected float clipX, clipY, clipW, clipH;
  protected int alpha;
  private Controller controller;
  protected final Rect2D bounds = new Rect2D();
  private Rect2D scratch = new Rect2D();
  protected final SceneController backend;

  protected MatrixStack matrixStack;
  protected Rect2D clip;

  public Canvas2 (final SceneController context, final int flags)
  {
    // A null context passes a null scene to Element instead of failing, but backend then stays
    // null.
    super(context == null ? null : context.getScene(), 101, flags);
    backend = context;
    // createRenderer runs inside this constructor, so a subclass implementation runs before that
    // subclass's own fields are initialised.
    matrixStack = createRenderer();
    // clip shares the bounds object, so later applyBounds calls change what toLocalX and the other
    // Scaler methods compute.
    clip = bounds;
  }

  @Override
  protected void onDispose ()
  {
    super.onDispose();
    // Any controller is cleared only after Element's own disposal has run.
    if (controller != null) clearController();
  }

  public void attachController (final Controller controller, final Object value)
  {
    setController(controller);
  }

  public void clearController ()
  {
    setController(null);
  }

  /**
   * Starts drawing for the controller on the given target.
   */
  public final void begin (final Controller controller, final Object value)
  {
    // begin and end are final wrappers, so subclasses change their behaviour by overriding
    // attachController and clearController.
    attachController(controller, value);
  }

  public final void end ()
  {
    clearController();
  }

  public final void close ()
  {
    // close disposes the element, and onDispose then clears any attached controller.
    dispose();
  }

  private void setController (final Controller controller)
  {
    this.controller = controller;
  }

  public final Controller getController ()
  {
    return controller;
  }

  public final void setBounds (final int x, final int y, final int w, final int h)
  {
    // applyBounds runs only when bounds.equalsBounds reports a difference, so overrides of
    // applyBounds are not called for repeated identical bounds.
    if (!bounds.equalsBounds(x, y, w, h)) {
      applyBounds(x, y, w, h);
    }
  }

  protected void applyBounds (final int x, final int y, final int w, final int h)
  {
    bounds.set(x, y, w, h);
    // New bounds also reset the float clip to the full bounds; for example, setBounds(0, 0, 320,
    // 240) gives a clip of 0, 0, 320, 240.
    setClip(x, y, w, h);
  }

  public final int getBoundsWidth ()
  {
    return bounds.width;
  }

  public final int getBoundsHeight ()
  {
    return bounds.height;
  }

  /**
   * The third and fourth arguments become clipW and clipH, and the clip Rect2D used by the Scaler
   * methods is not touched.
   */
  public void setClip (final float x, final float y, final float g, final float value3)
  {
    clipX = x;
    clipY = y;
    clipW = g;
    clipH = value3;
  }

  public final void setRect (final Rect2D value)
  {
    setClip(value.left, value.top, value.width, value.height);
  }

  public void setShape (final GeometricShape shape)
  {
    if (shape instanceof Box3) {
      final Box3 source = (Box3) shape;
      // A Box3 becomes a clip at its min corner with width maxX - minX and height maxY - minY; for
      // example, min (2,3) and max (10,8) give 2, 3, 8, 5. Other shapes, including null, leave the
      // clip unchanged.
      setClip(source.minX, source.minY, source.maxX - source.minX, source.maxY - source.minY);
    }

    else if (shape instanceof Rect2D) {
      setRect((Rect2D) shape);
    }
  }

  public void applyFlags (final int value, final int flags)
  {
    // Only bit 1 of flags has an effect: it stores value as alpha and then repaints the current
    // clip rectangle through applyRect.
    if ((flags & 1) != 0) {
      setAlphaValue(value);
      applyRect(clipX, clipY, clipW, clipH);
    }
  }

  public void setAlphaFlag (final int value)
  {
    applyFlags(value, 1);
  }

  public void setAlphaValue (final int value)
  {
    alpha = value;
  }

  public final void blendAlpha (final int g, final int value)
  {
    // Unless value is 255, channel 0 (the top byte) of g is scaled by value/255; for example, g =
    // 0x80000000 and value = 128 give 0x40000000.
    setAlphaValue((value != 255) ? ColorUtil.scaleChannel(g, 0, value) : g);
  }

  public final int getAlpha ()
  {
    return alpha;
  }

  public void drawRegion (
    final ImageData image, final float srcX, final float srcY, final float width, final float height,
    final int transform, final float destX, final float destY, final int anchor)
  {
    // The destination size equals the source size, so this overload asks the scaling overload for
    // an unscaled draw.
    drawRegion(image, srcX, srcY, width, height, transform, destX, destY, width, height, anchor);
  }

  public void drawRegion (
    final ImageData image, final float srcX, final float srcY, final float width, final float height,
    final int transform, final float destX, final float destY, final float destWidth, final float destHeight, final int anchor)
  {
    // The base throws for every call, so both drawRegion overloads fail unless a subclass
    // overrides this one.
    throw new IllegalArgumentException("Gfx.drawRegion(): Gfx subclass does not support image scaling!");
  }

  @Override
  public final float toLocalX (final float value)
  {
    return LayoutUtil.toLocalX(clip, value);
  }

  @Override
  public final float toLocalY (final float value)
  {
    return LayoutUtil.toLocalY(clip, value);
  }

  @Override
  public final float toRelativeWidth (final float value)
  {
    // Divides by the bounds width held in clip, so a zero width yields infinity or NaN under float
    // rules.
    return (value / clip.width);
  }

  @Override
  public final float toRelativeHeight (final float value)
  {
    return (value / clip.height);
  }

  /**
   * Draws the line as one-pixel steps along its longer axis; a canvas with its own line drawing
   * overrides this.
   */
  public void drawLine (final float x1, final float y1, final float x2, final float y2)
  {
    final float dx = x2 - x1;
    final float dy = y2 - y1;
    // steps is the longer axis span, truncated. For example, (0,0) to (3,1) gives 3 steps and 4
    // unit rects at t = 0, 1/3, 2/3 and 1. Equal endpoints give a single rect, and the t guard
    // avoids 0/0.
    final int steps = (int) Math.max(Math.abs(dx), Math.abs(dy));
    for (int i = 0; i <= steps; i++)
    {
      final float t = steps == 0 ? 0 : (float) i / steps;
      applyRect(x1 + dx * t, y1 + dy * t, 1, 1);
    }
  }

  public abstract void fillRect (float x, float y, float g, float s);
  public abstract void drawRect (float x, float y, float g, float s);
  public abstract void applyRect (float x, float y, float g, float s);

  protected abstract MatrixStack createRenderer ();
}
