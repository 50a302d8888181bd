/*
 * Parses UTF-8 XML bytes into a list of ResourceSetXmlData sets and registers them in a
 * ResourceBank. parse returns null if parsing throws an Exception. For each set, addEntries stores
 * the set's locale array under a temporary path. It then builds one StringTable for each locale
 * and stores it under a resource path made from the set name and that locale.
 */
package com.nornetor.resource.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.bundle.ResourcePaths;
import com.nornetor.c.aa.bundle.StringTable;
import com.nornetor.xml.XmlDataObject;
import com.nornetor.xml.util.XmlUtil;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class ResourceSet extends XmlDataObject {
	
	private ObjectArray sets;

	protected ResourceSet(XmlPullParser parser, byte[] input) {
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(input);
			parser.setInput(stream, "UTF-8");
			sets = ResourceSetXmlData.parse(parser);
		} catch (Throwable t) {
			// sneakyThrow rethrows checked parser exceptions without wrapping them, so the catch
			// of Exception in parse still receives them.
			throw sneakyThrow(t);
		}
	}
	
	public static ResourceSet parse(byte[] input) {
		ResourceSet output = null;
		XmlPullParser parser = XmlUtil.newPullParser();
		try {
			output = new ResourceSet(parser, input);
		} catch (Exception e) {
		}
		return output;
	}

	public int size() {
		// A missing list is treated as empty, so addEntries does nothing.
		return sets == null ? 0 : sets.size();
	}

	public final ResourceSetXmlData getSet (int index) {
		return (ResourceSetXmlData) sets.get(index);
	}
 
	public void addEntries(ResourceBank bank) {
		for (int i = 0, count = size(); i < count; i++)  {
			ResourceSetXmlData rdata = getSet(i);
			String rsetName = rdata.getName();
			int tempId = bank.requestResourceDefault(ResourcePaths.getTemporaryPath(rsetName), 
					7, 0);
			bank.setEntryValue(tempId, rdata.getLocales(), 10);
			// Each entry is released right after its value is set, before the next request.
			bank.releaseEntry(tempId, true);
			String[] locales = rdata.getLocales();
			for (int k = 0; k < locales.length; k++) {
				String locale = locales[k];
				byte[] strings = rdata.toBinary(locale); 
				// toBinary returns null when no resource has a value for this locale, so no
				// StringTable is registered for that locale.
				if (strings != null) {
					StringTable st = new StringTable (rsetName, locale, strings);
					int resourceId = bank.requestResourceDefault(ResourcePaths.getResourcePath(rsetName, locale), 
					6, 0);
					bank.setEntryValue(resourceId, st, 10);
					bank.releaseEntry(resourceId, true);
				}
			}
		}
	}

	// Rethrows any exception without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
