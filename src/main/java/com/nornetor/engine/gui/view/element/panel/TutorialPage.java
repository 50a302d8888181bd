package com.nornetor.engine.gui.view.element.panel;

import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageFragment;

/**
 * One page of a tutorial: the frame of the page image and the animation run on it (first and last
 * frame, delay between frames, number of repeats).
 */
public class TutorialPage extends FrameSet {
	private final int startFrame;
	private final int endFrame;
	private final int frameDelay;
	private final int repeatCount;

	public TutorialPage( int parentId, int pageIndex, String imageName, ImageFragment frame,
			int startFrame, int endFrame, int frameDelay, int repeatCount ) {
		super( parentId, pageIndex, imageName, frame );
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.frameDelay = frameDelay;
		this.repeatCount = repeatCount;
	}

	public final int getStartFrame() { return startFrame; }
}
