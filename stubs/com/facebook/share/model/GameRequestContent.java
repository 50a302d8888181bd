// Stand-in for the Facebook SDK's GameRequestContent (outside code that cannot be had here).
package com.facebook.share.model;

public final class GameRequestContent {
	/** Who the request may be sent to. */
	public enum c {
		APP_NON_USERS
	}

	/** Builder. */
	public static class b {
		private String message;
		private c filters;

		/** Sets the message. */
		public b a(String message) {
			this.message = message;
			return this;
		}

		/** Sets the recipient filter. */
		public b a(c filters) {
			this.filters = filters;
			return this;
		}

		/** Builds the content. */
		public GameRequestContent a() {
			return new GameRequestContent(message, filters);
		}
	}

	private final String message;
	private final c filters;

	private GameRequestContent(String message, c filters) {
		this.message = message;
		this.filters = filters;
	}

	public String getMessage() {
		return message;
	}

	public c getFilters() {
		return filters;
	}
}
