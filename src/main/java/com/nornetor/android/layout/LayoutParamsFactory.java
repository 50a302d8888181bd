/*
 * Builds wrap-content FrameLayout params anchored top-left, with left and top margins taken from
 * the first two components of the node's paint transform. The int casts drop fractions, so 12.7
 * gives 12.
 */
package com.nornetor.android.layout;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

/**
 * Convenience method to create Android layout params that match a scene-graph node.
 *
 */
public class LayoutParamsFactory {
	public static LayoutParams createLayoutParams(SceneNode node) {
		Transform paint = node.getPaint();
		// The value is made as a FrameLayout.LayoutParams, which makes the casts below succeed.
		LayoutParams out = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((FrameLayout.LayoutParams)out).gravity = Gravity.TOP | Gravity.LEFT;
		((FrameLayout.LayoutParams)out).leftMargin = (int) paint.getComponent(0);
		((FrameLayout.LayoutParams)out).topMargin = (int) paint.getComponent(1);
		
		return out;
	}
}
