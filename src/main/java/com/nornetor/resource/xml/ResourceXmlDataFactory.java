package com.nornetor.resource.xml;

import com.nornetor.core.util.Supplier;

/**
 * Supplies a new empty ResourceXmlData for each resource element that readChildren reads.
 */
class ResourceXmlDataFactory implements Supplier {

	@Override
	public Object get() {
		return new ResourceXmlData();
	}

}
