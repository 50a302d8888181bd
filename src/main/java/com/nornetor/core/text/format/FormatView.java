package com.nornetor.core.text.format;

import com.nornetor.c.aj.format.ValueFormat;

/**
 * A view that shows the text of a value format.
 */
public interface FormatView {
	void setFormat(ValueFormat format);
}
