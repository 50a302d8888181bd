package com.nornetor.entity.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.log.Log2;
import com.nornetor.resource.ResourceBank;
import com.nornetor.xml.XmlConstants;
import com.nornetor.xml.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract loader implementation for loading XML
 */
public abstract class XmlLoader extends BinaryLoader {

	/**
	 * The character encoding used by this loader.
	 */
	private String encoding = "UTF-8";


	/**
	 * Create an instance.
	 *
	 * @param registry Resource bank used to load binary data for this loader
	 * @param typeId Type id handled by this loader
	 * @param allocator Object used to allocate buffers
	 */
	public XmlLoader(final ResourceBank registry, final int typeId, final ArrayFactory allocator) {
		// The names come from XmlConstants.TAG_NAMES, and the first of them serves as the
		// extension.
		super(registry, typeId, XmlConstants.TAG_NAMES, allocator);
	}


	/**
	 * Read the objects from an input stream
	 *
	 * @param stream
	 * @param result Array receiving the loaded objects
	 */
	@Override
	@SneakyThrows
	protected void readFrom(final InputStream stream, final ObjectArray result) {

		final XmlPullParser parser = XmlUtil.newPullParser();

		try {
			// The encoding is fixed at UTF-8; nothing here changes it.
			parser.setInput(stream, this.encoding);
			this.readXml(parser, result);

		} catch(XmlPullParserException xppe) {

			// The line number is taken from the parser at the moment of failure.
			final String msg = Log2.logError("EntityLoaderXml", "loadObjects",
					"Fatal error in XML at line " + parser.getLineNumber() + "\n" + xppe.getMessage());
			// If the log call returns null the error is swallowed, and loadInto still reports
			// whatever readXml added before the failure.
			if(msg != null) {
				throw new IOException(msg);
			}
		}
	}

	/**
	 * Write the supplied object to a stream.
	 *
	 * @param stream
	 * @param codecId
	 * @param o
	 */
	@Override
	@SneakyThrows
	protected void writeTo(OutputStream stream, int codecId, final Object o) {

		final XmlSerializer xpp = XmlUtil.newSerializer();

		try {
			// start the document with this loader's encoding
			final String encoding = this.getEncoding();
			xpp.setOutput(stream, encoding);
			// The document is declared with standalone set to false.
			xpp.startDocument(encoding, Boolean.FALSE);
			xpp.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// write the elements to XML
			this.writeXml(xpp, codecId, o);

			// wrap up the XML write operation
			xpp.endDocument();

		} catch(Exception e) {
			// Catches every failure from writeXml as well as from setup.
			final String msg = Log2.logError("EntityLoaderXml", "saveObjects", "Fatal error writing XML!\n"
					+ e.getMessage());
			// If the log call returns null the error is swallowed, and encodeBody returns any
			// partial document already written to the stream.
			if(msg != null) {
				throw new IOException(msg);
			}
		}
	}


	/**
	 * Save the current objects to the specified stream as XML.
	 *
	 * @param xpp Interface which permits writing XML.
	 * @param codecId
	 */
	protected void writeXml(XmlSerializer xpp, int codecId, final Object o) {

	}


	/**
	 * Load the XML into the supplied array
	 *
	 * @param xpp
	 * @param buffer
	 */
	protected abstract void readXml(XmlPullParser xpp, ObjectArray buffer);


	/**
	 * Retrieve the character encoding used by this loader.
	 *
	 * @return The character encoding used by this loader.
	 */
	protected final String getEncoding() {
		return this.encoding;
	}
}
