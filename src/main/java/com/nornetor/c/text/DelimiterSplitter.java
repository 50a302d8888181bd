/*
 * Splits text at the first occurrence of the separator char and returns either side, trimmed.
 */
package com.nornetor.c.text;

public class DelimiterSplitter{
	private char separator;
	private char altSeparator;
	private char quote;
	public DelimiterSplitter(char separator, char altSeparator, char quote){
		this.separator = separator;
		this.altSeparator = altSeparator;
		this.quote = quote;
	}
	public DelimiterSplitter(char separator){
		this(separator, (char)0, (char)0);
	}
	public String substringBefore(String source){
		// If the separator is absent, indexOf gives -1 and substring(0, -1) throws, while
		// substringAfter returns the whole trimmed string.
		return source.substring(0, source.indexOf(separator)).trim();
	}
	public String substringAfter(String source){
		return source.substring(source.indexOf(separator)+1).trim();
	}
}
