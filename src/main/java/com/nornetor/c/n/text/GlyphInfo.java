package com.nornetor.c.n.text;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.charset.CharSet;

/**
* A class that describes the layout of a rendered glyph on the bitmap texture.
*/
public class GlyphInfo {
	/** The left position of the glyph. */ 
	public final float u;
	/** The top position of the glyph. */ 
	public final float v;
	/** The width of the glyph within the bitmap. */ 
	public final float width;
	/** The height of the glyph within the bitmap. */ 
	public final float height;
	/** The number of pixels to advance to next character. This is the distance from the left edge
	* of the current character's box and the left edge of the next character's box. */
	public final float advance;

	/** Constructs glyph with specified parameters. */
	public GlyphInfo(float anu, float anv, float wdt, float hgt, float advnc) {
		u = anu;
		v = anv;
		width = wdt;
		height = hgt;
		advance = advnc;
	}

	/** Copy constructor. */
	public GlyphInfo(GlyphInfo src) {
		u = src.u;
		v = src.v;
		width = src.width;
		height = src.height;
		advance = src.advance;
	}

	/**
	* Rebuilds quads for a run of glyphs.
	* @param charSet Character set for block of text.
	* @param firstChar Index of first character to process.
	* @param leftBearing Horizontal shift applied to the entire block.
	* @param topServiceLine Vertical shift applied to the entire block.
	* @param columns Column edges for each row of the current run.
	* @param rows Row edges for the current run.
	* @param sourceOffset Inset applied to column edges.
	* @param targetOffset Inset applied to row edges.
	* @param scale Scale applied to all coordinates.
	* @param spaceAdvanceRatio Ratio applied to the width of non-space glyphs to get their advance.
	*/
	public static GlyphInfo[] buildQuadsForRun(
		CharSet charSet, int firstChar, int leftBearing, int topServiceLine, int[][] columns, int[] rows,
		float sourceOffset, float targetOffset, float scale, float spaceAdvanceRatio
	) {
		// rows holds edges, not heights: n + 1 edges give n rows, so {0, 10, 20} is two rows.
		int rowCount = rows.length - 1;
		float horzShift = leftBearing * scale;
		float vertShift = topServiceLine * scale;
		// The capacity is taken from the first row's column count; a line without rows (an empty
		// grid) gives no glyphs.
		ObjectArray out = new ObjectArray((rowCount > 0) ? rowCount * columns[0].length : 0);
		// Counts glyphs across all rows, so the index into charSet keeps going from one row to the
		// next.
		int currentChar=0;
		for (int rowIdx = 0; rowIdx < rowCount; ++rowIdx) {
			int[] columnValues = columns[rowIdx];
			float currentV = scale * (rows[rowIdx] + targetOffset);
			// The offset pulls both edges inward. With edges 10 and 20, offset 1 and scale 2: v =
			// 22 and height = 38 - 22 = 16.
			float currentHeight = scale * (rows[rowIdx + 1] - targetOffset) - currentV;
			// Like rows, each row of k column edges yields k - 1 glyphs.
			int columnCount = columnValues.length - 1;
			for (int columnIdx = 0; columnIdx < columnCount; ++columnIdx, ++currentChar) {
				float currentU = scale * (columnValues[columnIdx] + sourceOffset);
				float currentWidth = scale * (columnValues[columnIdx + 1] - sourceOffset) - currentU;
				// Get current character from set.
				char ch = charSet.charAt(firstChar + currentChar);
				// Compute what to add to next char.
				float advance = (ch == ' ') ? currentWidth : (currentWidth * spaceAdvanceRatio);
				// The block shifts are added after scaling and do not change width, height or
				// advance.
				out.add(new GlyphInfo(currentU + horzShift, vertShift + currentV, currentWidth, currentHeight, advance));
			}
		}
		GlyphInfo[] result = new GlyphInfo[out.size()];
		out.copyTo(result);
		return result;
	}

	/**
	* Rebuilds quads for a set of lines.
	* @param charSet Character set for block of text.
	* @param leftBearing Left side bearing for each line.
	* @param topServiceLine Vertical shift for each line.
	* @param boxes Column edges for the rows of each line.
	* @param firstChar Height of each row of glyphs.
	* @param sourceOffset Inset applied to column edges.
	* @param targetOffset Inset applied to row edges.
	* @param scale Scale applied to all coordinates.
	* @param spaceAdvanceRatio Ratio applied to the width of non-space glyphs to get their advance.
	*/
	public static GlyphInfo[] buildQuadsForLines(
		CharSet charSet, int[] leftBearing, int[] topServiceLine, int[][][] boxes, int firstChar,
		float sourceOffset, float targetOffset, float scale, float spaceAdvanceRatio
	) {
		// Calculate and build flat array.
		GlyphInfo[][] tempQuads = buildQuadGroups(
			charSet, leftBearing, topServiceLine, boxes, firstChar,
			sourceOffset, targetOffset, scale, spaceAdvanceRatio);
		GlyphInfo[] glyphs = new GlyphInfo[ArrayUtil.totalLength(tempQuads)];
		ArrayUtil.flattenInto(tempQuads, glyphs);
		return glyphs;
	}

	/**
	* Rebuilds quads for a set of lines, one array per line.
	* @param charSet Character set for block of text.
	* @param leftBearing Left side bearing for each line.
	* @param topServiceLine Vertical shift for each line.
	* @param boxes Column edges for the rows of each line.
	* @param firstChar Height of each row of glyphs.
	* @param sourceOffset Inset applied to column edges.
	* @param targetOffset Inset applied to row edges.
	* @param scale Scale applied to all coordinates.
	* @param spaceAdvanceRatio Ratio applied to the width of non-space glyphs to get their advance.
	*/
	public static GlyphInfo[][] buildQuadGroups(
		CharSet charSet, int[] leftBearing, int[] topServiceLine, int[][][] boxes, int firstChar,
		float sourceOffset, float targetOffset, float scale, float spaceAdvanceRatio
	) {
		int charOffset = 0;
		int valueCount=boxes.length;
		GlyphInfo[][] tempQuads = new GlyphInfo[valueCount][];
		for (int valueIdx = 0; valueIdx < valueCount; ++valueIdx) {
			int[][] locations = boxes[valueIdx];
			// Row edges are evenly spaced by the row height.
			int rowCount0 = locations.length + 1;
			int[] rowHeights0 = new int[rowCount0];
			for (int yIdx = 0; yIdx < rowCount0; ++yIdx) {
				rowHeights0[yIdx] = yIdx * firstChar;
			}
			// The run starts at charOffset, not firstChar, so each line continues in charSet where
			// the previous line stopped, starting from 0.
			tempQuads[valueIdx] = buildQuadsForRun(
				charSet, charOffset, leftBearing[valueIdx], topServiceLine[valueIdx], locations, rowHeights0,
				sourceOffset, targetOffset, scale, spaceAdvanceRatio);
			// Each row of k edges consumes k - 1 characters, so the line consumes all its edges
			// minus its row count. For example, rows of 5 and 4 edges use 9 - 2 = 7 characters.
			charOffset += ArrayUtil.totalLength(locations) - locations.length;
		}
		return tempQuads;
	}

	/**
	* Copies specified quads from source and appends them to specified array.
	* @param quads An array of glyph definitions, presumably describing the area of a font texture.
	* @param glyphChars A character set of the glyphs in the texture, used to find the index of a quad.
	* @param addChars Characters for each quad that should be added.
	* @param charList Not used.
	* @return A new array containing all of the old quads, plus copies of the ones for addChars.
	*/
	public static GlyphInfo[] appendQuads(GlyphInfo[] quads, CharSet glyphChars, CharSet addChars, CharSet charList) {
		// Create new array first: all original quads are then copied into it.
		int count1 = quads.length;
		int count2 = addChars.size();
		GlyphInfo[] result = new GlyphInfo[count1 + count2];
		// Only references to the original quads are copied; the appended entries are new GlyphInfo
		// objects.
		System.arraycopy(quads, 0, result, 0, count1);
		for (int i = 0; i < count2; ++i) {
			// The position of the character within glyphChars is used as an index into quads.
			int addCharIndex = glyphChars.indexOf(addChars.charAt(i));
			result[count1 + i] = new GlyphInfo(quads[addCharIndex]);
		}
		return result;
	}
}
