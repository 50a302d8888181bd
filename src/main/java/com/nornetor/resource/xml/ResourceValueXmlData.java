/*
 * Holds one value element: its locale, its text and an optional file attribute. read applies the
 * attributes through the superclass, takes the text of the next parser event as the value, and
 * turns a missing locale into the empty string. An invalid locale tag or an empty file attribute
 * stops parsing with IllegalArgumentException.
 */
package com.nornetor.resource.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.Supplier;
import com.nornetor.charset.LanguageTags;
import com.nornetor.xml.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

public class ResourceValueXmlData extends XmlDataObject {
	private final static Supplier FACTORY = new ResourceValueXmlDataFactory();
	private String locale, value, file;
	
	public ResourceValueXmlData () {
		this(null,null);
	}
	
	public ResourceValueXmlData (String locale, String value) {
		this.locale = locale;
		this.value = value;
	}
	
	@Override
	public void read(XmlPullParser parser, Object obj) {
		try {
			super.read(parser, obj);
			parser.next();
			value = parser.getText();
			// Defaulting to the empty string means ResourceXmlData.indexOfChild can call compareTo
			// on the locale.
			if (locale == null) {
				locale = "";
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	protected boolean applyAttribute(String name, String str) {
		boolean success = super.applyAttribute(name, str);
		if (! success) {
			if (name.compareTo("locale") == 0) {
				// Only tags accepted by LanguageTags.isValidTag are stored; any other tag throws
				// instead of being skipped.
				if (LanguageTags.isValidTag(str)) {
					locale = str;
				} else {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid locale: " + str);
				}
				success = true;
			} else if (name.compareTo("file") == 0) {
				file = str;
				if (file.length() == 0) {
					throw new IllegalArgumentException("ResourceValueXmlData(): Invalid file: " + file);
				}
				success = true;
			}
		} 
		return success;
	}

	public static ObjectArray parse(XmlPullParser parser) {
		String pcName = null;
		return XmlDataObject.readChildren(parser, FACTORY, pcName, "value", null, 1, 10);
	}

	public String getLocale () { return locale; }
	public String getValue () { return value; }

	// Rethrows any exception without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
