/*
 * Controller that keeps one ImageData but does nothing with it. handle, attach, detach and refresh
 * are empty, and query always returns null.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.SceneController;

public class PropertyNode extends Controller {
	private final ImageData image;

	public PropertyNode(SceneController scene, ImageData node) {
		super(scene);
		this.image = node;
	}

	@Override
	public void handle(int ticket, Object msg) {
	}

	@Override
	public Object query(int prop) {
		return null;
	}

	@Override
	protected void attach() {
	}

	@Override
	protected void detach() {
	}

	@Override
	public void refresh() {
	}

}
