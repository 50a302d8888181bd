package com.nornetor.c.aa.bundle;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.element.Element;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * String table read from a binary resource: a header of key and packed
 * type/offset pairs followed by the UTF-8 text of all strings. Keys that are
 * not found are looked up in the parent table, if one is set.
 */
public class StringTable extends Element
{
	private final String name;
	private final String locale;
	
	private int[] keys;
	
	private byte[] types;
	
	/**
	 * Start offsets of each string within @link data
	 */
	private int[] offsets;
	
	/**
	 * All string bytes in one buffer for efficiency
	 */
	private byte[] data;

	private byte[] rawBytes;
	
	private StringTable parent;
	
	public StringTable(final String name, final String locale, 
			final byte[] data) 
	{
		super(1400);
		this.name = name;
		this.locale = locale;
		// Parsing comes first. rawBytes keeps the full input, header included, for getRawBytes.
		parse (data);
		this.rawBytes = data;
	}

	public void setParent(StringTable parent)
	{
		this.parent = parent;
	}
	/**
	 * Returns the UTF8 string at the given index 
	 * 
	 * @param text_ind The index of the desired string
	 * @return the UTF8 string at the given index
	 */
	private String readString(int text_ind)
	{
		int text_offset = offsets[text_ind];
		// A string ends where the next one starts, and the last one runs to the end of data.
		// Offsets must therefore ascend in entry order.
		int text_end = text_ind < offsets.length - 1 ? 
				offsets[text_ind + 1] : data.length;
		String result = null;
	    try
	    {
	    	result = new String(data, text_offset, text_end - text_offset,
	    			"UTF-8");
	    }
	    catch (UnsupportedEncodingException e) 
	    {}
		return result; 
	}
	
	/**
	 * @param key_index The key to look up
	 * @return the string value corresponding to the given key, or null
	 */
	public String lookup(final int key_index)
	{
		int result = ArrayUtil.indexOf(keys, key_index);
		if (result == -1)
		{
			// The parent chain must not loop, or this recursion never ends.
			return (parent == null) ? null : parent.lookup(key_index);
		}
		
		// A key present with another type returns null here. It hides any entry for that key in
		// the parent.
		int type = types[result];
		// only entries of type 1 hold text
		return type == 1 ? readString(result) : null;
	}
		
	/**
	 * Read all valid strings out of the given data array
	 * 
	 * @param data The data array to parse
	 */
	protected void parse(final byte[] data)
	{
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		DataInputStream stream = new DataInputStream(in);
		try
		{
			stream.readInt();								// unused header word
			int header_len = stream.readInt();
			// With header_len 24 there are 2 entries, and the text begins at byte 32.
			int text_start = header_len + 8;
			int real_len = data.length - text_start;
			int size = header_len / 8 - 1;
			int[] keys = new int[size];
			int[] offsets = new int[size];
			byte[] types = new byte[size];
			for (int i = 0; i < size; i++)
			{
				keys[i] = stream.readInt();
				int tag_name = stream.readInt();
				types[i] = (byte) (tag_name >> 24);
				// The stored offsets count from the start of the whole buffer. For example,
				// 0x01000020 means type 1 at byte 32, which is relative offset 0. Offsets are
				// limited to 24 bits.
				offsets[i] = (tag_name & 0x00FFFFFF) - text_start;
			}
			byte[] strings = new byte[real_len];
			System.arraycopy(data, text_start, strings, 0, real_len);
			// The fields are assigned only after the whole header is read. A truncated header
			// leaves them empty.
			this.keys = keys;
			this.types = types;
			this.offsets = offsets;
			this.data = strings;
		}
		catch (IOException _error)
		{
			this.keys = new int[0];
			this.types = new byte[0];
			this.offsets = new int[0];
			this.data = new byte[0];
		}
	}
	
	/**
	 * @return the bytes this table was built from
	 */
	protected byte[] getRawBytes()
	{
		return rawBytes;
	}

}
