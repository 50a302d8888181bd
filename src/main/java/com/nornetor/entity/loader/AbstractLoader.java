package com.nornetor.entity.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.DefaultArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.resource.ResultListener;
import com.nornetor.c.stack.ObjectStack;

/**
 * Base loader which decodes resource data into objects.
 */
public abstract class AbstractLoader implements ResultListener, ResourceLoader {


	/**
	 * Entity types this loader instance can create.
	 */
	private final int typeId;


	/**
	 * Resource/file names this loader will load.
	 */
	private final String[] names;

	/**
	 * Resource bank to loads any binary data files for this entity.
	 */
	protected final ResourceBank registry;

	/**
	 * Object used to allocate buffers.
	 */
	private ArrayFactory allocator;


	/**
	 * General purpose buffer used by this loader.
	 */
	private ObjectArray buffer;

	/**
	 * The resource handle wrapper currently being processed
	 */
	private ObjectStack outputPool = new ObjectStack(4, 4);

	/**
	 * Stack of strings to be read/saved.
	 */
	private ObjectStack stringPool = new ObjectStack(4, 4);

	/** Whether or not the result expects a single object or list */
	private boolean singleResult;


	/**
	 * Construct with the supplied details.
	 *
	 * @param registry Resource bank to access binary data files for this entity.
	 * @param typeId Type id handled by this loader
	 * @param names   File names loaded by this loader
	 * @param allocator Object used to allocate buffers
	 */
	public AbstractLoader(final ResourceBank registry, final int typeId, final String[] names, final ArrayFactory allocator) {

		this.registry = registry;
		this.typeId = typeId;
		this.names = names;

		// allocate a buffer
		if(allocator != null) {
			this.allocator = allocator;
		} else {
			// A null allocator falls back to the shared default factory.
			this.allocator = DefaultArrayFactory.getInstance();
		}
		// The buffer is shared by every decodeObject call on this instance and is cleared
		// after a non-empty or failed read, so decodes on one loader must not overlap.
		this.buffer = new ObjectArray(64, 64, this.allocator);
	}


	/**
	 * Load the resource data for the specified entity handle.
	 *
	 * @param entry Entry wrapper to load data for.
	 * @see ResourceLoader#startLoad(ResourceEntry)
	 */
	@Override
	public void startLoad(final ResourceEntry entry) {

		// use the file handler to load the info required to construct the object
		final int typeId = ResourceUtil.isBinaryType(entry.getType());
		// The loader for the entry's binary type performs the read. This loader is set as callback
		// before the load starts, so a result delivered during startLoad still reaches onResult.
		final ResourceLoader loader = registry.requireLoader(typeId);
		entry.setCallback(typeId, this);
		loader.startLoad(entry);
	}


	/**
	 * Continue loading a file
	 *  @param entry
	 * @param value
	 */
	@Override
	public void continueLoad(final ResourceEntry entry, Object value) {

		// use the file handler to load the info required to construct the object
		final ResourceLoader loader = registry.requireLoader(0);

		// The value is encoded under the entry's name and may be null when the subclass writes
		// nothing; the null is passed on to loader 0 as is.
		byte[] data = encode(entry.getType(), entry.getName(), value);
		entry.setCallback(0, this);
		loader.continueLoad(entry, data);
	}

	/**
	 * Listen for the state and data from an external loader.
	 *
	 * @param from Wrapper to deliver notification back to.
	 * @param stage Stage reported by the loader
	 * @param resource Binary data, or null if not loaded.
	 * @see ResultListener#onResult(ResourceEntry, int, Object)
	 */
	@Override
	public void onResult(final ResourceEntry from, final int stage, final Object resource) {

		// Starts as the raw resource, so a parse failure forwards the unparsed data instead of
		// dropping it.
		Object result = resource;
		
		// parse the object or notify the object of failure
		if(stage == 0) {
			// A null resource at stage 0 is forwarded as null without decoding.
			if(result != null) {

				// store the wrapper so that it can be referred to by file loader
				outputPool.push(from);

				// load the data from the file.
				try {

					// convert the resource to bytes and decode it
					final byte[] data = resource instanceof String ? ((String) resource).getBytes()
							: (byte[]) result;
					// String resources are converted with the platform default charset. The entry
					// stays on outputPool for the whole decode, so popContext can reach it, and
					// the finally block keeps the stack balanced on failure.
					result = this.decodeObject(typeId, from.getName(), data, 0, data.length);

				} catch(Exception e) {

					// on a parse failure the raw resource is passed on

				} finally {

					// remove the resource wrapper from the context
					outputPool.pop();
				}
			}

			// Stage 0 always notifies, with the decoded object, the raw resource after a failure,
			// or null when nothing was decoded.
			from.notifyState(0, result);

		} else if(stage == 2) {
			// Stages other than 0 and 2 are not forwarded.
			from.notifyState(2, result);
		}
	}


	/**
	 * Decode a generic serialized object
	 *
	 * @param codecId Codec id
	 * @param data	Data representing the object to load
	 * @param offset
	 * @param length
	 * @return Resulting object
	 */
	public final Object decodeObject(int codecId, String name, byte[] data, int offset, int length) {

		// Example: with data.length 10 and offset 4, length 6 passes and length 7 throws. Length
		// is only checked here; loadInto reads from offset to the end of data.
		if(offset < 0 || offset + length > data.length) {
			throw new IndexOutOfBoundsException();
		}

		final Object result;
		// The name stays on the string stack while loadInto runs, so subclasses can read it
		// through popString.
		stringPool.pushString(name);

		final int totalFound;
		try {
			totalFound = loadInto(data, offset, buffer);
		} catch(Throwable e) {
			buffer.clear();
			throw e;
		} finally {
			stringPool.pop();
		}
		// When no objects are loaded the result is null and the buffer is left untouched.
		if(totalFound == 0) {
			result = null;
		} else {
			// The buffer must be read before it is cleared, because it is reused by the next
			// decode.
			result = readResult(buffer);
			buffer.clear();
		}
		return result;
	}


	/**
	 * Load the supplied binary data into an array
	 *
	 * @param data
	 * @param offset
	 * @param buffer
	 * @return
	 */
	protected int loadInto(byte[] data, int offset, final ObjectArray buffer) {
		// By default nothing is loaded, so decodeObject returns null.
		return 0;
	}


	/**
	 * Encode a generic serialized object
	 *
	 * @param codecId Codec id
	 * @param object Instance to write
	 * @return Serialized data
	 */
	public final byte[] encode(int codecId, String name, Object object) {

		// The name stays on the string stack for the duration of encodeBody.
		stringPool.pushString(name);

		byte[] result = encodeBody(codecId, object);

		// remove the name from the string stack
		stringPool.pop();

		return result;
	}

	protected byte[] encodeBody(int codecId, Object object) {
		// By default no data is produced.
		return null;
	}


	/**
	 * Determine whether the supplied type id is supported by this loader.
	 *
	 * @param typeId
	 * @return True if this loader supports the supplied type
	 */
	@Override
	public boolean supportsType(int typeId) {
		return typeId == this.typeId;
	}


	@Override
	public void flush() {

	}

	/**
	 * Get file name extensions supported by this loader for the supplied entity type.
	 *
	 * @param typeId Entity type
	 * @return List of file extensions intended for the supplied entity type.
	 */
	public final String[] namesFor(int typeId) {
		// Returns null for any type other than this loader's own.
		return supportsType(typeId)? names : null;
	}


	/**
	 * Get the preferred file extension to use for an object.
	 *
	 * @param typeId
	 * @return Preferred file extension for the supplied object
	 */
	@Override
	public String getExtension(int typeId) {

		final String[] names = namesFor(typeId);
		// The first name is the preferred extension. Returns null for unsupported types, and an
		// empty names array throws.
		return names != null ? names[0] : null;
	}

	/**
	 * Retrieve the resource handler used to load this entity.
	 *
	 * @return Resource handler used to load this entity.
	 */
	protected final ResourceEntry popContext() {

		// retrieve the latest context
		return !outputPool.isEmpty() ? (ResourceEntry) outputPool.peekTop() : null;
	}

	/**
	 * Retrieve the top of the string stack.
	 *
	 * @return Current string at the top of the stack.
	 */
	protected final String popString() {
		// Only holds a name while decodeObject or encode is running.
		return (String)stringPool.peekTop();
	}

	protected void setSingleResult(boolean singleResult) {
		this.singleResult = singleResult;
	}


	/**
	 * After loading the given object, this method returns the response object of
	 * the correct type.
	 *
	 * @param loaded The results of the load operation.
	 * @return First loaded object if a single result is expected, else all loaded objects.
	 */
	protected Object readResult(final ObjectArray loaded) {
		// Only reached after at least one object was loaded, so index 0 exists.
		return this.singleResult ? loaded.get(0) : loaded.toArray();
	}
}
