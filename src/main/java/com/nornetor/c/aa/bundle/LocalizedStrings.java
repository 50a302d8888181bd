package com.nornetor.c.aa.bundle;

import com.nornetor.array.ObjectArray;
import com.nornetor.charset.LanguageTags;
import com.nornetor.charset.TagSink;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.resource.ResourceSetup;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.resource.ResultListener;
import com.nornetor.resource.xml.ResourceSet;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.text.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Convenience class which manages a set of strings and permits text retrieval via tag keys
 * 
 * Dependencies: @link{StringUtil}, @link{TagSink}, @link{TagNamer}
 */
public class LocalizedStrings implements ResultListener, ResourceLoader,
		ResourceSetup, TagNamer 
{
	/**
	 * Holds the most recently constructed instance.
	 */
	private static LocalizedStrings instance;

	/*
	 * Dependencies
	 */
	private ResourceBank store;
	
	/**
	 * The list of message bundle keys (currently managed entirely by this
	 * class)
	 */
	private ObjectArray keys; // Objects
	
	/**
	 * The list of message bundle indices corresponding with the key strings
	 */
	private int[] tableIds;
	
	/**
	 * The list of string tables associated with the current locale
	 */
	private StringTable[] strings; // Objects
	
	/**
	 * Flag which is set when a key is added or the locale is set
	 */
	private boolean dirty;
	
	/**
	 * The language code corresponding to the user's anticipated preference
	 */
	private String locale;
	private String[] locales = { "en" };

	/**
	 * Name of the program using the strings.
	 */
	private String contextName;
	
	/*
	 * Sinks notified of language changes
	 */
	private ObjectArray listeners;

	public LocalizedStrings(final ResourceBank store)
	{
		this.keys = new ObjectArray(4, 4);
		this.store = store;
		this.listeners = new ObjectArray(4, 4);

		// Each new instance replaces the previous one as the shared instance.
		instance = this;
	}
	/*
	 * Listeners
	 */
	public void addListener(final TagSink out)
	{
		if (!listeners.contains(out))
		{
			listeners.add(out);
		}
	}
	
	public void addKey(final String key)
	{
		if (!StringUtil.contains(keys, key))
		{
			keys.add(key);
			// A new key forces the next refreshIds and initialize to rebuild the tables.
			dirty = true;
		}
	}
	/*
	 * ResourceBank access
	 */
	/**
	 * Read a string from the currently loaded string tables, searching the
	 * last table first.
	 * 
	 * @param resource The resource index or reference
	 * @return The string stored under the given key, or <code>null</code> 
	 */
	@Override
	public final String tagLabel(final int resource)
	{
		String name = null;
		// This id always yields null, so tagName gives "#ERR#" for it.
		if (resource == 589505315)
		{
			// this id never has a label
		}
		else if (strings != null)
		{
			// Later tables take priority, and the search stops at the first hit. Each table also
			// searches its own parent chain.
			for (int i = strings.length - 1; i >= 0 && name == null; i--)
			{
				name = strings[i].lookup(resource);
			}
		}
		return name;
	}
	
	@Override
	public String tagName(final int resource)
	{
		String label = tagLabel(resource);
		// Callers never get null. "#ERR#" marks a missing label.
		return label == null ? "#ERR#" : label;
	}

	public String getText(final int resource)
	{
		return tagName(resource);
	}

	public String getDefaultText(final int resource)
	{
		return tagName(resource);
	}

	public String lookup(final int resource)
	{
		return tagLabel(resource);
	}

	public void setContextName(final String name)
	{
		this.contextName = name;
	}

	/**
	 * First phase of a screen's load: requests the string tables.
	 */
	public void registerResources(final ResourceBank store)
	{
		refreshIds(store);
	}

	/**
	 * Second phase, once the bank has loaded them: takes the tables.
	 */
	public void releaseResources(final ResourceBank store)
	{
		initialize(store);
	}
	/**
	 * @param locale The preferred locale
	 */
	public void setLocale(final String locale)
	{
		final String lang = (locale == null) ? "en" : locale;
		// This compares references, so an equal string held in another object still notifies the
		// listeners. A null locale means "en".
		if (this.locale != lang)
		{
			this.locale = lang;
			for (int i = 0, size = listeners.size(); i < size; i++)
			{
				((TagSink) listeners.get(i)).onTag(lang);
			}
		}
		// Set even when the locale is unchanged, so the next initialize reloads the tables.
		this.dirty = true;
	}

	/**
	 * @return The user's preferred locale
	 */
	public final String getLocale()
	{
		return locale;
	}
	
	/**
	 * @param locales The language codes to list as supported
	 */
	public void setLocales(final String[] locales)
	{
		// The array is stored and passed to the listeners without copying.
		this.locales = locales;
		for (int i = 0, size = listeners.size(); i < size; i++)
		{
			((TagSink) listeners.get(i)).onTags(locales);
		}
	}
	
	public int getLocaleCount()
	{
		return locales.length;
	}
	
	public String[] getLocales()
	{
		return locales;
	}
	/*
	 * String tables
	 */
	/**
	 * Retrieve the list of bundle entries stored under the given bundle name.
	 *  
	 * @param bundle The temporary bundle names to access. This name is
	 * 		the key under which the file list is stored, not a Java bundle name.
	 * @return The list of messages bundles under this name.
	 */
	protected String[] getBundleEntries(final String bundle)
	{
		final String path = ResourcePaths.getTemporaryPath(bundle);
		String[] bundles = (String[]) store.loadResource(path, 7);
		// A missing list becomes an empty array, so callers can always iterate.
		return (bundles == null) ? new String[0] : bundles; 
		
	}

	/**
	 * Load the string tables of the given bundle that match the locale and
	 * chain each to the next one as its parent.
	 * 
	 * @param bundleName The base message bundle name
	 * @param locale The two character language specifier
	 * @return The first table of the chain, or null
	 */
	protected StringTable findEntry(final String bundleName, final String locale)
	{
		StringTable lastMatch = null;
		// The order of the filtered entries decides the fallback order.
		String[] entries = LanguageTags.filterTags(getBundleEntries(bundleName), locale); 					

		if (entries != null)
		{
			StringTable lastPriority = null;
			lastMatch = null;
			for (int i = 0; i < entries.length; i++)
			{
				String path = ResourcePaths.getResourcePath(bundleName, 
					entries[i]);
				StringTable next = (StringTable) store.loadResource(path, 6);

				if (lastMatch == null)
				{
					lastMatch = next;
				}
				// Each table becomes the parent of the one before it. Lookups in the returned
				// first table then fall back along the list.
				if (lastPriority != null)
				{
					lastPriority.setParent(next);
				}
				lastPriority = next;
			}
		}
		return lastMatch;
	}
	
	/**
	 * Must run before initialize, which reads tableIds. It does not clear dirty. The array is
	 * reused when the key count is unchanged.
	 */
	public void refreshIds(final ResourceBank store)
	{
		if (dirty)
		{
			int count = keys.size();
			if (tableIds == null || tableIds.length != count)
			{
				tableIds = new int[count];
			}
			for (int i = 0; i < count; i++)
			{
				tableIds[i] = this.store.requestResourceDefault((String) keys.get(i), 
						5, 1);
			}
		}		
	}
	
	@Override
	public void initialize(final ResourceBank store)
	{
		if (dirty)
		{
			// Cleared first, so an unchanged state skips the rebuild next time.
			dirty = false;
			int size = keys.size();
			
			// look up the resource tables identified above
			ObjectArray list = new ObjectArray(8, 8);
			for (int j = 0; j < size; j++)
			{
				ResourceSet bundles = (ResourceSet) 
						this.store.takeValue(tableIds[j]);
					
				// Ids whose resource is not available are skipped.
				if (bundles != null)
				{
					bundles.addEntries(this.store);

					int count = bundles.size();
					for (int i = 0; i < count; i++)
					{
						StringTable entry = findEntry(bundles.getSet(i).getBundleName(), locale);
						if (entry != null)
						{
							list.add(entry);
						}
					}
				}
			}
			// The new list replaces all previously loaded tables.
			strings = new StringTable[list.size()];
			list.copyTo(strings);
		}
	}

	/**
	 * Encode a set of strings as a single space separated UTF-8 string.
	 * 
	 * @param strings The array of strings to encode
	 * @return A form of the given array which can also be represented as a byte array
	 */
	public static byte[] encodeStrings(final String[] strings)
	{
		// Entries must not contain spaces, or decoding yields more entries. The array must be
		// non-empty.
		String encoded = StringUtil.join(strings, (char) 0x20);
		// {"", "en"} joins to " en" and is stored as "\"\" en". decodeStrings turns the marker
		// back into "".
		if (strings[0].compareTo("") == 0 && "".length() == 0)
		{
			// use '""' to indicate an empty string which is a valid entry 
			encoded = ("\"\"") + encoded;
		}
		byte[] bytes = null;
		try
		{
			// UTF-8 is supported on every Java platform, so the array is null only if this call
			// fails.
			bytes = (encoded).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
		}
		return bytes;
	}	
	
	protected static String[] decodeStrings(final byte[] bytes)
	{
		String[] decoded = null;
		try
		{
			decoded = StringUtil.split(new String(bytes, "UTF-8"), (char) 0x20, false);
			if (decoded[0].compareTo("\"\"") == 0)
			{
				decoded[0] = "";
			}
		}
		catch (UnsupportedEncodingException e)
		{}
		return decoded;
	}
	
	/*
	 * ResourceLoader for string resources
	 */
	@Override
	public boolean supportsType(int type)
	{
		// Only types 5, 6 and 7 are handled. createObject returns null for any other type.
		switch (type)
		{
		case 5:
		case 6:
		case 7:
			return true;
		}
		return false;
	}
	
	public String[] getTypeLocales(int type)
	{
		switch (type)
		{
		case 5:
			return ResourcePaths.DEFAULT_LOCALES;
		case 6:
			return ResourcePaths.RESOURCE_DIRS;
		}
		return null;
	}
	
	@Override
	public String getExtension(int type)
	{
		// Type 7 has no extension list, so it gets null.
		String[] extensions = getTypeLocales(type);
		return extensions != null ? extensions[0] : null;	
	}
	
	@Override
	public void startLoad(final ResourceEntry entry)
	{
		int outputType = ResourceUtil.parseResourceType(entry.getType());
		ResourceLoader loader = store.requireLoader(outputType);
		
		// This object is set as the callback so that onResult can convert the loaded bytes.
		entry.setCallback(outputType, this);
		loader.startLoad(entry);
	}

	@Override
	public void onResult(final ResourceEntry entry, int notification, 
			Object object)
	{
		switch (notification)
		{
		case 0:
			if (object != null)
			{
				byte[] bytes;
				try
				{
					bytes = object instanceof String ? 
							((String) object).getBytes("UTF-8") : (byte[]) object;
				}
				catch (UnsupportedEncodingException e)
				{
					bytes = ((String) object).getBytes();
				}
				// On notification 0 the raw data is replaced by its parsed form. Notification 2 is
				// forwarded unchanged, and any other notification is ignored.
				object = createObject(entry.getType(), entry.getName(), bytes);
			}
			entry.notifyState(0, object);
			break;
		case 2:
			entry.notifyState(2, object);
			break;
		}
	}

	protected Object createObject(int type, String name, byte[] bytes)
	{
		Object data = null;
		switch (type)
		{
		case 5:
			data = ResourceSet.parse(bytes);
			break;
		case 6:
			// The table's locale is taken from the directory in its path.
			data = new StringTable(name, 
					ResourcePaths.getLocaleOf(name), bytes);
			break;
		case 7:
			data = decodeStrings(bytes);
			break;
		}
		return data;
	}
		
	@Override
	public void continueLoad(final ResourceEntry entry, Object data)
	{
		ResourceLoader loader = store.requireLoader(0);
		// The inverse of createObject. Type 5 yields null bytes.
		byte[] bytes = encodeObject(entry.getType(), data);
		entry.setCallback(0, this);
		loader.continueLoad(entry, bytes);
	}
	
	private byte[] encodeObject(int type, Object data)
	{
		switch (type)
		{
		case 6:
			return ((StringTable) data).getRawBytes();
		case 7:
			return encodeStrings((String[]) data);
		}
		return null;
	}
	
	@Override
	public void flush()
	{
	}
}
