package com.nornetor.resource.xml;

import com.nornetor.core.util.Supplier;

/**
 * Supplies a new empty ResourceValueXmlData for each value element that readChildren reads.
 */
class ResourceValueXmlDataFactory implements Supplier {

	@Override
	public Object get() {
		return new ResourceValueXmlData();
	}

}
