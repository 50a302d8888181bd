/*
 * Supplies a new empty ResourceSetXmlData for each set element that readChildren reads.
 */
package com.nornetor.resource.xml;

import com.nornetor.core.util.Supplier;

class ResourceSetXmlDataFactory implements Supplier {

	@Override
	public Object get() {
		return new ResourceSetXmlData();
	}

}
