/*
 * Visitor that sends one fixed URL to a sink whenever a visit reports the expected state. The URL
 * gets a default scheme from UrlUtil.ensureScheme at construction, and every element is accepted.
 */
package com.nornetor.core.url;

import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public class UrlListener implements Visitor {

	private UrlSink sink;

	private String url;

	private int expectedState;

	public UrlListener(UrlSink sink, String url, int expectedState) {
		this.sink = sink;
		this.url = UrlUtil.ensureScheme(url);
		this.expectedState = expectedState;
	}

	public boolean acceptAll(Element src, int level, int state) {
		return true;
	}

	public void visitAll(Element src, int level, int state) {
		if (state == expectedState) {
			sink.submit(url);
		}
	}

}
