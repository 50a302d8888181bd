// Stand-in for the Facebook SDK's ShareLinkContent (outside code that cannot be had here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	/** Builder. */
	public static class a_2 {
		private Uri contentUrl;
		private String contentDescription;

		/** Sets the link. */
		public a_2 a(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		/** Sets the description of the link. */
		public a_2 d(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		/** Builds the content. */
		public ShareLinkContent a() {
			return new ShareLinkContent(contentUrl, contentDescription);
		}
	}

	private final String contentDescription;

	private ShareLinkContent(Uri contentUrl, String contentDescription) {
		super(contentUrl);
		this.contentDescription = contentDescription;
	}

	public String getContentDescription() {
		return contentDescription;
	}
}
