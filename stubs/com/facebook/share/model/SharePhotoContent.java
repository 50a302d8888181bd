// Stand-in for the Facebook SDK's SharePhotoContent (outside code that cannot be had here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	/** Builder. */
	public static class a_2 {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		/** Adds a photo. */
		public a_2 a(SharePhoto photo) {
			if (photo != null)
				photos.add(photo);
			return this;
		}

		/** Builds the content. */
		public SharePhotoContent a() {
			return new SharePhotoContent(photos);
		}
	}

	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		super(null);
		this.photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(photos));
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}
}
