/*
 * Splits a line in the constructor at a main separator, dropping any alternate separator chars,
 * and keeps the tokens; getTokens returns a fresh copy each call. The two-argument form drops
 * spaces and tabs.
 */
package com.nornetor.c.text;

import com.nornetor.array.ObjectArray;

public class Tokenizer{
	private static char[] defaultSeparators = new char[]{' ', '\t'};
	private String[] tokens;
	private int tokenIndex = 0;
	public Tokenizer(String line, char startSeparator, char[] altSeparators){
		int len = line.length();
		ObjectArray list = new ObjectArray();
		StringBuffer buf = new StringBuffer();
		char cur;
		int count = 0;
		for(int i=0; i<len; ++i){
			cur = line.charAt(i);
			if(cur != startSeparator){
				boolean isOtherSeparator = false;
				if(altSeparators != null)
					for(int m=0; m<altSeparators.length; ++m)
						if(cur == altSeparators[m]){
							isOtherSeparator = true;
							break;
						}
				if(!isOtherSeparator){
					buf.append(cur);
					count++;
				}
			}
			// count is never reset, so after the first kept char every main separator ends a
			// token, empty ones included: ",a,,b" gives {"a","","b"}; a trailing separator adds
			// none.
			if(count > 0)
				if(cur==startSeparator || i==len-1){
					list.add(buf.toString());
					buf = new StringBuffer();
				}
		}
		fillTokens(list);
	}
	public Tokenizer(String line, char separator){
		this(line, separator, defaultSeparators);
	}

	private void fillTokens(ObjectArray list){
		tokens = new String[list.size()];
		for(int i=0; i<tokens.length; ++i)
			tokens[i] = (String)list.get(i);
	}

	public String[] getTokens(){
		String[] other = new String[tokens.length];
		System.arraycopy(tokens, 0, other, 0, tokens.length);
		return other;
	}
}
