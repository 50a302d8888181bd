/*
 * Builds and positions one child scene node per item of a track list, with each node's depth
 * derived from its item's scale. The constructor reserves a slot per item and creates the nodes.
 * refresh runs the same pass again: for a node that already exists, it builds the path box and
 * passes it to the item's applyTo, or to the attachItem hook once the node has children.
 * applyFrame then places every created node for a given pan position. It either translates the
 * node or, for a ClipNode, lets the node lay out its own frame.
 */
package com.nornetor.c.l.effect;

import com.nornetor.audio.cue.Track;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class CarouselAction extends TimedAction
{
	public CarouselAction(GameEntityFactory owner, int flags1, int flags2, Track metrics, TrackList track)
	{
		super(owner, flags1, flags2, metrics, track);

		// One child slot per track item, so slot i always matches getItem(i).
		initChildren(track.getItemCount(), false);

		setFlags(2, 128);
		applyItems(false);
	}

	public void refresh()
	{
		applyItems(true);
	}

	private void applyItems(boolean replaceAll)
	{
		Track metrics = (Track)getMetrics();
		TrackList trackList = getTrack();
		int numItems = trackList.getItemCount();
		float yMax = metrics.getFocalLength();

		for (int i = 0; i < numItems; i++)
			applyItem(yMax, i, replaceAll);
	}

	private void applyItem(float yMax, int index, boolean replaceIfPresent)
	{
		float xOffset = offsetOf(index);

		ViewMetrics metrics = getMetrics();
		GameEntityFactory factory = (GameEntityFactory)owner;
		TrackItem item = getTrack().getItem(index);

		SceneNode elem = getChildSlot(index);

		// The first pass finds the slot empty, so the item builds its node; item flag bits 1 and 2
		// become node flags 65536 and 131072.
		if (elem == null)
		{
			elem = item.create(factory);

			elem.setName(item.getTag());

			if (item.hasAnyFlag2(1))
				elem.addFlags(65536);

			if (item.hasAnyFlag2(2))
				elem.addFlags(131072);

			setChildAt(index, elem);
		}

		else
		{
			Box3 pathOffset = new Box3();

			Rectangle topBox0 = metrics.getBox();
			Rectangle topBox = new Rectangle();
			// The path box spans the metrics box horizontally and runs from the content height to
			// the box top, scaled by offset over focal width. With the base ViewMetrics formulas,
			// offsetOf gives r0 * (1 + scale), so this factor is 1 + item scale, e.g. 1.5 for
			// scale 0.5.
			float normalizedOffset = metrics.toNormalized(xOffset);

			topBox.minX = topBox0.minX;
			topBox.minY = metrics.getContentHeight();
			topBox.maxX = topBox0.maxX;
			topBox.maxY = topBox0.maxY;
			topBox.scale(normalizedOffset);
			pathOffset.setFromRect(topBox);

			float s = getMetrics().toNormalized(xOffset);
			// s equals normalizedOffset; start and end values are multiplied by it, so the shift
			// grows with the item's scale.
			pathOffset.translate(item.getStartValue() * s, item.getEndValue() * s,
					0.0f);

			if (elem.getChildCount() == 0)
				item.applyTo(factory, elem, pathOffset, s);
			else
				attachItem(item, elem, pathOffset);
		}

		// This placement uses the box center as pan and a fixed 4:3 aspect; applyFrame later
		// passes its own pan and aspect.
		Vector3 pan3 = new Vector3();

		pan3.x = metrics.getBox().centerX();
		pan3.y = metrics.getBox().centerY();

		float aspect = 4.0f / 3.0f;

		applyClip(elem, pan3, aspect, yMax, xOffset);
	}

	protected void attachItem(TrackItem item, SceneNode elem, Box3 pathOffset)
	{
	}

	@Override protected void applyFrame(Vector3 pan, float aspect)
	{
		// Depth below the camera, pan.z minus the metrics height, used as the band height in
		// applyClip.
		float yMax = pan.z - getMetrics().getHeight();
		int numItems = getTrack().getItemCount();

		for (int i = 0; i < numItems; i++)
			applyItemPath(i, pan, aspect, yMax);
	}

	private void applyItemPath(int index, Vector3 pan, float aspect, float yMax)
	{
		SceneNode elem = getChildSlot(index);

		if (elem != null)
		{
			float xOffset = offsetOf(index);

			applyClip(elem, pan, aspect, yMax, xOffset);
		}
	}

	private void applyClip(SceneNode elem, Vector3 pan, float aspect, float height, float offsetX)
	{
		Track metrics = (Track)getMetrics();
		Transform node = elem.ensurePaint();
		final float yTop = metrics.getFocalWidth() - height;
		float overOffsetY0 = pan.y;
		final float yBot = metrics.getContentHeight() - pan.y;

		// Maps offsetX linearly from [focalWidth - height, focalWidth] onto [pan.y,
		// contentHeight]. E.g. focal width 10, height 4, offsetX 8, pan.y 4 and content height 20
		// give (2 / 4) * 16 + 4 = 12.
		float overOffsetY = ((offsetX - yTop) / height) * yBot + overOffsetY0;
		boolean clipFrame = elem instanceof ClipNode;

		if (clipFrame)
			((ClipNode)elem).layoutFrame(pan, aspect, height, metrics); 
		else
			node.setTranslationXYZ(0.0f, overOffsetY, metrics.toInvertedY(offsetX));
	}

	private float offsetOf(int index)
	{
		ViewMetrics metrics = getMetrics();
		final float r0 = metrics.getFocalWidth();
		// Interpolates between the focal width r0 and the full width by the item's scale: scale 0
		// gives r0, scale 1 gives getFullWidth().
		return (metrics.getFullWidth() - r0) * (getTrack().getItem(index).getScale()) + r0;
	}
}
