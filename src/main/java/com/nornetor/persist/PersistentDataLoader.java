/*
 * Stores and loads records for resources of type 11, which the chained loader finds by the key
 * "recstr". On write, transformValue builds a header block and packs it together with the record
 * into a ByteArrayStore, in that order. On read, transform unpacks the store and returns only its
 * element at index 1, so the header is skipped.
 */
package com.nornetor.persist;

import com.nornetor.c.log.Log2;
import com.nornetor.packing.ByteArrayStore;
import com.nornetor.resource.ChainedResourceLoader;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistentDataLoader extends ChainedResourceLoader {
	
	private final static String[] recordKeys = { 
		 "recstr" };
	
	public PersistentDataLoader(ResourceBank resourceBank) {
		super(resourceBank, recordKeys,3);
	}
	
	@Override
	public boolean supportsType(int type) {
		return type == 11;
	}
	
	@Override
	protected Object transform(Object entry, ResourceEntry ref) {
		final byte[] resource = (byte[]) entry;
		byte[] record = null;
		if (resource != null) {
			ByteArrayStore store = new ByteArrayStore(resource);
			// Index 0 holds the header written by transformValue. A store with fewer than two
			// elements, or a null resource, gives a null record.
			if (store.size() > 1) {
				record = store.getBytes(1);
			}
		}
		return record;
	}
	
	@Override
	protected Object transformValue(int resourceId, Object input) {
		final byte[] record = (byte[]) input;
		final byte[] header = createHeaderBlock();
		final ByteArrayStore store = new ByteArrayStore();
		store.addBytes(header);
		store.addBytes(record);
		return store.toBytes();
	}
	
	private byte[] createHeaderBlock() {
		byte[] output = null;
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// The header is an empty UTF string, the int 0 and the current time in milliseconds.
			// If an IOException occurs, it is logged and null is returned.
			dos.writeUTF("");
			dos.writeInt(0);
			dos.writeLong(System.currentTimeMillis());
			output = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			Log2.logException("PersistentDataLoader", "createHeaderBlock", e);
		}
		return output;
	}

}
