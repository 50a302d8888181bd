// Stand-in for the Facebook SDK's SharePhoto (outside code that cannot be had here).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
	/** Builder. */
	public static class a_2 {
		private Bitmap bitmap;

		/** Sets the bitmap. */
		public a_2 a(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		/** Builds the photo. */
		public SharePhoto c() {
			return new SharePhoto(bitmap);
		}
	}

	private final Bitmap bitmap;

	private SharePhoto(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
