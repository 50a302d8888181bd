/*
 * Camera geometry for a view box. Focal lengths come from a width and the field of view. Helper
 * methods convert between offsets, depths and world sizes, and clamp a pan position to the box.
 * The focal length from the box width is fixed at construction, while getFocalWidth recomputes one
 * from the width field on each call.
 */
package com.nornetor.c.l.effect;

import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;

public class ViewMetrics
{
	private Rectangle box;
	private final float width;
	private final float height;
	private final float fov;
	private float zoom;
	private float aspect;
	private final float focalLength;
	private float rotation;
	private float offsetY;
	private float scale;
	private float contentHeight;

	public ViewMetrics(Rectangle box, float width, float height, float offsetY, float fov, float zoom, float aspect)
	{
		this.box = box;
		this.width = width;
		this.height = height;
		this.fov = fov;
		this.zoom = zoom;
		this.aspect = aspect;
		// computeFocalLength is overridable and runs here, so an override sees subclass fields
		// still at their defaults.
		this.focalLength = computeFocalLength(this.box.width());
		// Scale starts equal to the focal length; ClipNode uses it as the height at which its
		// frame is fully open.
		setScale(focalLength);
		setOffsetY(offsetY);
	}

	public ViewMetrics(Rectangle box, float width, float offsetY)
	{
		// Defaults are height 0, field of view pi/2, zoom 4/3 and aspect 16/9.
		this(box, width, 0f, offsetY, 1.5707964f, 1.3333334f, 1.7777778f);
	}

	public final Rectangle getBox()
	{
		return box;
	}

	public final Rectangle getBounds()
	{
		return box;
	}

	/**
	 * The mass of the box at unit density: its area.
	 */
	public final float getMass()
	{
		return box.width() * box.height();
	}

	public final void fillBox(Rectangle rect)
	{
		float w = toWorldUnits(getOffsetY());
		float h = w / getZoom();

		rect.set(-w / 2, -h / 2, w / 2, h / 2);
	}

	public final float getHeight()
	{
		return height;
	}

	protected float computeFocalLength(float boxWidth)
	{
		// With fov pi/2, tan(pi/4) = 1, so a box 20 wide gives a focal length of 10.
		final float fl = boxWidth / 2 / (float)Math.tan(fov / 2);

		return fl;
	}

	public float getFov()
	{
		return fov;
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	public final float getRotation()
	{
		return rotation;
	}

	public final float getFocalLength()
	{
		return focalLength;
	}

	public void setOffsetY(float offsetY)
	{
		this.offsetY = offsetY;
	}

	public final float getOffsetY()
	{
		return offsetY;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public final float getScale()
	{
		return scale;
	}

	public final float toWorldUnits(float screenLength)
	{
		return width / focalLength * screenLength;
	}

	public void fillBoxFor(float z, float viewportAspect, Rectangle rect2)
	{
		float width0 = getFocalLength();
		// Frame width grows linearly with z: box width 20 and focal length 10 give 10 at z 5, and
		// aspect 4/3 makes the height 7.5.
		final float constrainedW = box.width() * z / width0;
		final float w0, h0;

		w0 = constrainedW;
		h0 = w0 / viewportAspect;

		rect2.set(-w0 / 2, -h0 / 2, w0 / 2, h0 / 2);
	}

	public final float getZoom()
	{
		return zoom;
	}

	public final float toRelativeHeight(float height)
	{
		return height - this.height;
	}

	public final float getAspect()
	{
		return aspect;
	}

	public final float toInvertedY(float offsetX)
	{
		// An offset equal to the focal width gives exactly the height.
		return height + getFocalWidth() - offsetX;
	}

	public final float toNormalized(float offsetX)
	{
		return offsetX / getFocalWidth();
	}

	public void clampPosition(Vector3 currentPan)
	{
		float h0 = getHeight();
		float z = currentPan.z - h0;
		float hxScale = PerspectiveCamera.computeExtent(z, getFov()) * 0.5f;
		float minXPan = box.minX + hxScale;
		float maxXPan = box.maxX - hxScale;
		float minZPan = getOffsetY() + h0;
		float maxZPan = h0 + getFocalLength();

		currentPan.x = MathUtil.clampFloat(currentPan.x, minXPan, maxXPan);
		currentPan.z = MathUtil.clampFloat(currentPan.z, minZPan, maxZPan);
	}

	public void setContentHeight(float topY)
	{
		this.contentHeight = topY;
	}

	public final float getContentHeight()
	{
		return contentHeight;
	}

	public final float getOverflow()
	{
		return contentHeight - getBox().minY;
	}

	public final float getFocalWidth()
	{
		return computeFocalLength(width);
	}

	public float getFullWidth()
	{
		return getFocalWidth() * 2;
	}
}
