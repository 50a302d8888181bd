/*
 * Receiver of URL strings that can be asked whether it accepts one and can be sent one, each call
 * answering with a boolean.
 */
package com.nornetor.core.url;

public interface UrlSink {

	boolean isAccepted(String url);

	boolean submit(String url);
}
