package com.nornetor.c.element;

import com.nornetor.core.util.Filter;

/**
 * Matches column/row, but allows you to specify -2 for any to exempt it from the match.
 */
public class ElementFilter extends Filter {

	/**
	 * Column, or -2 (= any)
	 */
	private int column;
	
	/**
	 * Row, or -2 (= any)
	 */
	private int row;

	/**
	 * @param column  Column, or -2 for any
	 * @param row Row, or -2 for any
	 */
	public void setPosition(int column, int row) {
		this.column = column;
		this.row = row;
	}

	/**
	 * Test raw form. Value must be an Element. 
	 */
	@Override
	public boolean accepts(Object val) {
		Element e = (Element) val;
		// Before setPosition() both fields are 0, so only cell (0,0) matches. A non-Element value
		// throws ClassCastException.
		return (column == -2 || column == e.column) && (row == -2 || row == e.row);
	}

}
