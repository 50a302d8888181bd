/*
 * Static string helpers: joining, splitting, searching String arrays and ObjectArrays, expanding
 * %N placeholders in StringBuffers, reading byte-per-char lines from a DataInput, and predefined
 * character sets. split with whitespace handling delegates to Tokenizer, and the indexOf, contains
 * and remove helpers build on indexOfInRange. The single-argument format overloads share one
 * static argument slot, and format borrows from a static stack of eight pooled StringBuffers that
 * acquireBuffer and releaseBuffer must use in matched, last-in-first-out pairs.
 */
package com.nornetor.c.text;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;
import com.nornetor.charset.RangeCharSet;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;

import java.io.DataInput;

public class StringUtil{
	/**
	 * Static, so every caller of the single-argument overloads shares this slot, and it keeps a
	 * reference to the last argument.
	 */
	private static final Object[] argBuffer = new Object[1];

	public static char[] toCharArray(String s){
		int len = s.length();
		char[] out = new char[len];
		s.getChars(0, len, out, 0);
		return out;
	}

	/**
	 * Expects at least one element: an empty array makes list[len-1] index -1 and throws.
	 * {"a","b","c"} with ',' gives "a,b,c".
	 */
	public static String join(String[] list, char separator){
		String res = "";
		int len = list.length;
		for(int i=0; i<len-1; ++i)
			res += list[i] + separator;
		res += list[len-1];
		return res;
	}

	public static String joinList(ObjectArray list, char separator){
		String[] array = new String[list.size()];
		list.copyTo(array);
		return join(array, separator);
	}

	// split a string into tokens at the separator; when handleWhiteSpace is set, spaces and tabs are dropped
	public static String[] split(String line, char separator, boolean handleWhiteSpace){
		// The null cast selects the constructor with no alternate separators, so spaces and tabs
		// stay inside tokens.
		Tokenizer tokenizer = handleWhiteSpace ? new Tokenizer(line, separator) : new Tokenizer(line, separator,
				(char[])null);
		return tokenizer.getTokens();
	}
	public static ObjectArray splitList(String line, char separator, boolean handleWhiteSpace){
		String[] tokens = split(line, separator, handleWhiteSpace);
		ObjectArray list = new ObjectArray(tokens.length);
		list.addAll(tokens);
		return list;
	}

    /**
     * Checks positions index through index+length-1, skipping nulls; a hit is the same reference
     * or compareTo zero, meaning equal text.
     */
    public static int indexOfInRange(String[] array, int index, int length, String el){
		int end = index + length;
		for(int i=index; i<end; ++i){
			String cur = array[i];
			if(cur != null)
				if(el == cur)
					return i;
				else if(el.compareTo(cur) == 0)
					return i;
		}
		return -1;
    }
    public static int indexOf(String[] array, String el){
		return indexOfInRange(array, 0, array.length, el);
    }
    public static int indexOfInRange(ObjectArray array, int index, int length, String el){
		int end = index + length;
		for(int i=index; i<end; ++i){
			String cur = (String)array.get(i);
			if(cur != null)
				if(el == cur)
					return i;
				else if(el.compareTo(cur) == 0)
					return i;
		}
		return -1;
    }
    public static int indexOf(ObjectArray array, String el){
		return indexOfInRange(array, 0, array.size(), el);
    }
    // Return the index of the first occurence of any string in options in the array
    public static int indexOfAny(ObjectArray array, String[] options){
    	// The result indexes array, not options; the earliest array entry found in options wins.
    	int len = array.size();
    	String cur;
    	for(int i=0; i<len; ++i){
    		cur = (String)array.get(i);
    		if(cur != null)
    			if(indexOf(options, cur) != -1)
    				return i;
    	}
    	return -1;
    }
    public static boolean contains(ObjectArray array, String el){
    	return indexOf(array, el) != -1;
    }

    // compare two strings in various ways
    public static boolean matchesMode(String a, String b, int mode){
    	boolean res;
    	// A null on either side matches only another null, in every mode; an unknown mode such as
    	// 7 falls back to equals.
    	if(a==null || b==null)
    		res = a == b;
    	else
        	switch(mode){
        	case 1: // starts with
        		res = a.startsWith(b);
        		break;
        	case 2: // ends with
        		res = a.endsWith(b);
        		break;
        	case 3: // contains
        		res = a.indexOf(b) != -1;
        		break;
        	default: // equals
        		res = a.equals(b);
        		break;
        	}
    	return res;
    }

    public static int indexOfChar(StringBuffer sb, char ch, int startIndex){
		for(int i=startIndex, count=sb.length(); i<count; ++i)
			if(sb.charAt(i) == ch)
				return i;
		return -1;
    }
	/**
	 * A % without a following digit is dropped, so "%%" leaves one literal %; %12 reads args[12]
	 * and throws past the end of args; a null argument leaves its %N in place.
	 */
	public static void formatInPlace(StringBuffer sb, Object[] args){
		char digit;
		int len;
		int end = 0;
		for(int i=0; i<(len=sb.length()); i=end){
			i = indexOfChar(sb, '%', i);
			if(i == -1)
				break;
			int numberStart = i+1;
			int argIndex = 0;
			// parse the argument index following '%'
			for(end=i+1, len=sb.length(); end<len && Character.isDigit(digit=sb.charAt(end));
				end++)
					argIndex = argIndex * 10 + (digit - '0');
			// After the delete, end stays at i+1, which skips the character that slid into
			// position i.
			if(numberStart == end)
				sb.deleteCharAt(i);
			else{
				Object arg = args[argIndex];
				if(arg != null){
					sb.delete(i, end);
					len = sb.length();
					if(arg instanceof Integer)
						sb.insert(i, ((Integer)arg).intValue());
					else if(arg instanceof Float)
						sb.insert(i, ((Float)arg).floatValue());
					else if(arg instanceof StringBuffer)
						// insert the characters of the buffer one by one
						insertBuffer(sb, i, (StringBuffer)arg);
					else
						sb.insert(i, arg);
					// Skips past the inserted text, so a % inside an argument is never expanded:
					// "a%0b" with "X" becomes "ab" (len 2), then "aXb", and end = 1 + 3 - 2 = 2.
					end = i + sb.length() - len;
				}
			}
		}
	}
	/**
	 * Only %0 can be expanded here; %1 or higher runs past the one-slot array and throws.
	 */
	public static void formatInPlace(StringBuffer sb, Object arg){
		argBuffer[0] = arg;
		formatInPlace(sb, argBuffer);
	}
	public static String format(String fmt, Object[] args){
		StringBuffer sb = StringUtil.acquireBuffer();
		sb.setLength(0);
		sb.append(fmt);
		formatInPlace(sb, args);
		StringUtil.releaseBuffer();
		return sb.toString();
	}
	public static String formatSingle(String fmt, Object arg0){
		argBuffer[0] = arg0;
		return format(fmt, argBuffer);
	}

	// returns true if fmt contains a %[digit] specifier
	public static boolean hasTokens(String fmt){
		return hasFormatArgument(fmt);
	}
	/**
	 * "%N" is replaced by the text of tokens[N], as format does.
	 */
	public static String replaceTokens(String fmt, ValueFormat[] tokens){
		// ValueFormat tokens are not Integer, Float or StringBuffer, so each goes through
		// StringBuffer.insert(int, Object), which uses its toString.
		return format(fmt, tokens);
	}
	public static boolean hasFormatArgument(String fmt){
		int i = fmt.indexOf('%');
		// After a % with no digit the search resumes two characters on, as formatInPlace treats
		// "%%" as a literal, so "%%0" gives false; a final % never counts.
		while(i != -1 && i < fmt.length()-1){
			if(Character.isDigit(fmt.charAt(i+1)))
				return true;
			i = fmt.indexOf('%', i+2);
		}
		return false;
	}

	// add the distinct characters in "add", which do not appear in "existing", to the "existing" string
	public static String addDistinctChars(String existing, Object add){
		return addDistinctChars(existing, (String)add);
	}
	/**
	 * Keeps only the first occurrence of each new char, and duplicates already in existing stay:
	 * "ab" plus "bcca" gives "abc". With nothing to add, existing itself is returned, null
	 * included.
	 */
	public static String addDistinctChars(String existing, String add){
		int len = add.length();
		char c;
		StringBuffer res = null;
		for(int i=0; i<len; ++i){
			c = add.charAt(i);
			if((existing == null || existing.indexOf(c) == -1) && add.indexOf(c) == i){
				if(res == null)
					if(existing == null)
						res = new StringBuffer();
					else
						res = new StringBuffer(existing);
				res.append(c);
			}
		}
		return res == null ? existing : res.toString();
	}

	public static String stripWhitespace(String text){
		StringBuffer res = null;
		// Walking backwards means each deleteCharAt shifts only characters already checked;
		// matches are removed everywhere, not just at the ends, and unchanged text is returned as
		// the same instance.
		for(int i=text.length()-1; i>=0; --i){
			char cur = text.charAt(i);
			if(isWhitespaceOrControl(cur)){
				if(res == null)
					res = new StringBuffer(text);
				res.deleteCharAt(i);
			}

		}
		return res==null ? text : res.toString();
	}
	public static boolean isWhitespaceOrControl(char cur){
		// Covers the ASCII control codes and space; DEL (127) and non-ASCII spaces are not
		// matched.
		return cur>=0 && cur<=32;
	}

    public static String readUntil(DataInput input, char endChar){
		try{
            char c;
            String res = "";
            int len = 0;
            // Each byte becomes one char from 0 to 255, so multi-byte text is not decoded and an
            // endChar above 255 never matches; without the end char, reading runs until the stream
            // throws.
            while((c = (char)input.readUnsignedByte()) != endChar){
                res += c;
				len++;
            }

            // strip a trailing carriage return (CRLF line endings)
			if(len>0 && res.charAt(len-1)=='\r'){
				len--;
                res = res.substring(0, len);
			}

            return res;
		}catch(Throwable e){
			throw rethrow(e);
		}
	}
	public static String readLine(DataInput input){
			return readUntil(input, '\n');
	}

	/**
	 * prefix "col", first 1, count 3 gives {"col1","col2","col3"}; a null prefix gives bare
	 * numbers.
	 */
	public static String[] numberedStrings(String prefix, int first, int count){
		String[] res = new String[count];
		int num;
		for(int i=0; i<count; ++i){
			num = i + first;
			if(prefix==null)
				res[i] = Integer.toString(num);
			else
				res[i] = prefix + Integer.toString(num);
		}
		return res;
	}

	public static int countChar(String s, char c){
		int res = 0;
		int i = s.indexOf(c);
		while(i != -1){
			res++;
			i = s.indexOf(c, i+1);
		}
		return res;
	}

	public static String replaceFirst(String s, String substring, String replaceBy){
		// Literal match, unlike the regular-expression String.replaceFirst; an empty substring
		// matches at 0, so replaceBy is prepended.
		int i = s.indexOf(substring);
		if(i != -1)
			return s.substring(0, i) + replaceBy + s.substring(i+substring.length());
		return s;
	}

	public static String[] removeAt(String[] arr, int index){
		// index must lie in 0..length-1; the two copies move the parts before and after it, each
		// skipped when empty.
		int len = arr.length;
		String[] res = new String[len-1];
		if(index > 0)
			System.arraycopy(arr, 0, res, 0, index);
		if(index < len-1)
			System.arraycopy(arr, index+1, res, index, len-index-1);
		return res;
	}
	/**
	 * The names other than arg, which must be present.
	 */
	public static String[] split(String[] arr, String arg){
		return removeElement(arr, arg);
	}
	public static String[] removeElement(String[] arr, String arg){
		// Drops only the first equal entry; an absent arg gives -1, outside removeAt's range.
		return removeAt(arr, indexOf(arr, arg));
	}

	// read consecutive tag labels for the type until one is missing
	public static String[] readLines(TagNamer text, int type){
		String valFound;
		ObjectArray res = null;
		int count = 0;
		do{
			valFound = text.tagLabel(TagUtil.setTagSuffix(type, count));
			if(valFound != null){
				if(res == null)
					res = new ObjectArray(16, 32);
				res.add(valFound);
				count++;
			}
		}while(valFound != null);
		String[] allLines = null;
		// A null result, not an empty array, means suffix 0 had no label.
		if(res != null){
			allLines = new String[count];
			res.copyTo(allLines);
		}
		return allLines;
	}

	public static StringBuffer appendBuffer(StringBuffer dest, StringBuffer src){
		int srcLen = src.length();
		for(int i=0; i<srcLen; ++i)
			dest.append(src.charAt(i));
		return dest;
	}
	public static StringBuffer insertBuffer(StringBuffer dest, int at, StringBuffer src){
		int srcLen = src.length();
		for(int i=0; i<srcLen; ++i)
			dest.insert(at+i, src.charAt(i));
		return dest;
	}

	/**
	 * bufferDepth is the next free slot; a ninth nested acquire throws
	 * ArrayIndexOutOfBoundsException and an unmatched release drives the depth negative.
	 */
	private static final StringBuffer[] bufferPool = new StringBuffer[8];
	private static int bufferDepth = 0;
	// reuse string buffers to minimize heap allocation
	public static StringBuffer acquireBuffer(){
		// A slot's buffer is created once and kept, so its capacity carries over; setLength(0)
		// clears the previous holder's text.
		if(bufferPool[bufferDepth]==null)
			bufferPool[bufferDepth] = new StringBuffer();
		StringBuffer buf = bufferPool[bufferDepth++];
		buf.setLength(0);
		return buf;
	}
	public static void releaseBuffer(){
		// Only lowers the depth; the text stays until that slot is acquired again.
		bufferDepth--;
	}
	public static void releaseBuffers(int count){
		bufferDepth -= count;
	}

	//--------------------------------------------------------------------------

	public static final CharSet ASCII_PRINTABLE = new RangeCharSet(' ', '~');

	/**
	 * Adds U+00A1 to U+00FF; DEL through no-break space (0x7F to 0xA0) lies in neither range.
	 */
	public static final CharSet LATIN1_PRINTABLE = new CompositeCharSet(
		new CharSet[]{ASCII_PRINTABLE, new RangeCharSet('\u00a1', '\u00ff')});

	// printable ASCII plus the inverted exclamation mark and the range from the inverted question mark to the end of Latin-1
	public static final CharSet LATIN1_LETTERS = new CompositeCharSet(
		new CharSet[]{ASCII_PRINTABLE, new RangeCharSet('\u00a1', '\u00a1'), new RangeCharSet('\u00bf', '\u00ff')});

	//--------------------------------------------------------------------------

	private static char[] charBuffer = new char[32];

	private static final float[] ENGLISH_LETTER_FREQUENCIES = new float[]{
		8.167F, 1.492F, 2.782F, 4.253F, 12.702F, 2.228F, 2.015F, 6.094F, 6.966F, 0.153F, 0.772F, 4.025F, 2.406F,
		6.749F, 7.507F, 1.929F, 0.095F, 5.987F, 6.327F, 9.056F, 2.758F, 0.978F, 2.360F, 0.150F, 1.974F, 0.074F
	};

	/**
	 * Static fields initialize in textual order, so this must follow the 26-entry array; placed
	 * earlier it would see null.
	 */
	private static final float frequencySum = ArrayUtil.sum(ENGLISH_LETTER_FREQUENCIES, 0,
		ENGLISH_LETTER_FREQUENCIES.length);

	//--------------------------------------------------------------------------

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		// The cast to T is erased and unchecked, so the original exception is thrown unchanged
		// while callers infer T as RuntimeException and need no throws clause.
		throw (T)thrown;
	}
}
