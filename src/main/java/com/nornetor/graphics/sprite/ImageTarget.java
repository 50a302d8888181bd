/*
 * Receives an ImageData to apply to itself.
 */
package com.nornetor.graphics.sprite;

/**
 * ImageDataを割り当てるインタフェース
 */
public interface ImageTarget {
	public void applyTo(ImageData data);
}
