/*
 * Scene node base that keeps the view metrics and track list given at construction; subclasses
 * position their content for a pan and aspect through applyFrame.
 */
package com.nornetor.c.l.effect;

import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public abstract class TimedAction extends SceneNode
{
	private final ViewMetrics metrics;
	private final TrackList track;

	public TimedAction(GameEntityFactory owner, int flags1, int flags2, ViewMetrics metrics, TrackList track)
	{
		super(owner, flags1, flags2);
		this.metrics = metrics;
		this.track = track;
	}

	protected final ViewMetrics getMetrics()
	{
		return metrics;
	}

	public final TrackList getTrack()
	{
		return track;
	}

	protected abstract void applyFrame(Vector3 pan, float aspect);
}
