package com.nornetor.c.n.text;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.Startable;
import com.nornetor.core.visual.style.Palette;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;

/**
* An abstract class for measuring, wrapping and drawing lines of glyphs.
*/
public abstract class TextLayout extends BitFlags implements Disposable, Startable, Palette {
	/**
	 * wrapText() tries these in this order, so a fitting newline is chosen before a space, tab or
	 * hyphen.
	 */
	private static final char[] BREAK_CHARS = {
		'\n', ' ', '\t', '-'
	};

	/**
	 * These buffers are static and shared by every instance, so their contents are only valid
	 * until the next measure, draw or wrap call.
	 */
	private static int[] lineBuffer = new int[16];
	protected static char[] charBuffer = new char[256];
	// Used by measureLines().
	private static final Box3 scratchBounds = new Box3();

	/** Constructs TextLayout with specified size mode. */
	public TextLayout(int anMode, float anBaseSize) {
		setSizeMode(anMode);
		setBaseSize(anBaseSize);
	}
	@Override
	public void dispose() {
	}

	private int retainCount;

	/** Adds a reference from a holder that keeps this layout; returns the new count. */
	public final int retain() {
		return ++retainCount;
	}

	/** Makes this layout use the alternate font of the font manager. Default is false. */
	void enableAlternateFont() {
		useAlternateFont=true;
	}
	/** Returns whether alternate font should be used.
	@see #enableAlternateFont()*/
	protected boolean usesAlternateFont() {
		return useAlternateFont;
	}
	private boolean useAlternateFont;

	/** Sets size mode. Values of 0 and up select a size from the font manager; -2 uses the base size;
	* -3 and -4 multiply the base size by the manager's horizontal or vertical scale; any other value
	* uses the size of the current font. */
	void setSizeMode(int anMode) {
		// Stored as a short, so values outside the short range wrap around.
		sizeMode=(short)anMode;
	}
	/** Returns size mode of this layout element. */
	public final int getSizeMode() {
		return sizeMode;
	}
	/**
	 * -1 matches none of the cases in resolveSize(), so by default the current font's weight is
	 * used.
	 */
	private short sizeMode=-1;

	/** Sets the base size used by the negative size modes. */
	void setBaseSize(float anSize) {
		baseSize=anSize;
	}
	public final float getBaseSize() {
		return baseSize;
	}
	private float baseSize;

	/** Returns font manager that owns the font. */
	protected final FontManager getTextContext() {
		return (FontManager)getFont().getOwnerPool();
	}

	/** Returns the font size for the current size mode. */
	protected final float resolveSize() {
		float newWeight;
		if (sizeMode>=0) {
			// Non-negative modes are indexes into the manager's size table.
			newWeight=getTextContext().getSize(sizeMode);
		} else switch(sizeMode) {
		case -2:
			newWeight=baseSize;
			break;
		case -3:
			// Horizontal scale.
			newWeight=baseSize*getTextContext().scaleX;
			break;
		case -4:
			// Vertical scale.
			newWeight=baseSize*getTextContext().scaleY;
			break;
		default:
			newWeight=getFont().getWeight();
			break;
		}
		return newWeight;
	}

	/** Returns height of the given number of lines, in rendering units. Every line after the first
	* uses the scale factor.
	* @param lineCount Number of lines.
	* @return Height of calculated lines. */
	public final float getLinesHeight(int lineCount) {
		float lineHeight=getLineHeight();
		// Only the lines after the first are scaled. For example, height 20, scale 1.5 and 3 lines
		// give 20 + 2 * 20 * 1.5 = 80.
		return lineHeight+(lineCount-1)*lineHeight*scale;
	}

	/** Returns height of a single line of glyphs after scaling. */
	public final float getScaledHeight() {
		return getLineHeight()*scale;
	}

	/** Sets a scaling value that is multiplied by the line height. Default is 1.0. Implementation returns itself.
	* @param newScale A new scale factor. */
	public TextLayout setScale(float newScale) {
		scale=newScale;
		return this;
	}
	/** Scale factor for line size. */
	private float scale=1f;

	/** Marks this layout as updated and applies the font. When overridden should be called. */
	@Override
	public void start() {
		updated=true;
		applyFont();
	}
	/** Returns whether start() has been called. */
	public final boolean isUpdated() {
		return updated;
	}
	private boolean updated;

	/** Looks up a font for the current size and language, and switches to it if it differs from the current one. */
	private final void applyFont() {
		FontFace currFont=getFont();
		FontManager manager=(FontManager)currFont.getOwnerPool();
		// Get context language.
		String lang=manager.getLanguage();
		String className=usesAlternateFont() ? manager.getFontName() : currFont.getName();
		// Compute new weight.
		float newWeight=resolveSize();
		// Only the flag bits in 0x3f0 take part in the font lookup.
		FontFace newFont=manager.findFont(className, currFont.getFlags()&0x3f0, newWeight, lang);
		// Identity comparison: if the manager returns the current font, nothing is copied or
		// replaced.
		if (newFont!=currFont) {
			// Copy properties from the current font.
			newFont.copyFrom(currFont);
			newFont.applyPending();
			setFont(newFont);
		}
	}

// -- Delegating Methods
	/** Measure width of contents of buffer. */
	public float measure(StringBuffer bfr) {
		return measureRange(bfr, 0, bfr.length());
	}
	/** Measures width of size characters of the buffer starting at offs. Implementation ensures scratch buffer is big enough,
	* then calls {@link #measureText(char[], int, int)}. */
	public float measureRange(StringBuffer bfr, int offs, int size) {
		// Ensure buffer is large enough. Pass this to measureText().
		if (size>charBuffer.length) {
			charBuffer=new char[size];
		}
		// get text range.
		bfr.getChars(offs, offs+size, charBuffer, 0);
		return measureText(charBuffer, 0, size);
	}
	/** Measures one character. Implementation calls measureText(). */
	public float measureChar(char ch) {
		// Fill single member array and call measureText.
		charBuffer[0]=ch;
		return measureText(charBuffer, 0, 1);
	}

	/** Renders a single character. Implementation calls {@link #drawText2(Canvas2, char[], int, int, float, float, int)}. */
	public void drawChar(Canvas2 canvas, char ch, float x, float y, int flags) {
		// Fill single member array and call drawText2.
		charBuffer[0]=ch;
		drawText2(canvas, charBuffer, 0, 1, x, y, flags);
	}

	/** Draws each line range in breaks, one line below the other, aligned horizontally within the
	* width of imageBox using the measured widths. */
	public void drawLines(Canvas2 canvas, char[] data, int[] breaks, float[] widths, Box3 imageBox, int flags, float x0, float y, int align) {
		if (breaks!=null) {
			float lineHeight=getScaledHeight();
			float boxWidth=imageBox.getWidth();
			float alignIndex=LayoutUtil.gravityToIndex(align);
			float x;
			// Lines are pairs of character indices.
			for (int lineIdx=0; lineIdx<breaks.length; lineIdx+=2,y+=lineHeight) {
				// Calculate offset based on line width.
				if (alignIndex==2f) {
					// Center.
					x=(boxWidth-widths[lineIdx>>1])/2f;
				} else if (alignIndex==0f) {
					// Left
					x=0f;
				} else {
					// Right.
					x=boxWidth-widths[lineIdx>>1];
				}
				int startIdx=breaks[lineIdx];
				int endIdx=breaks[lineIdx+1];
				// An empty line is not drawn but still moves y down by one line.
				if (startIdx!=endIdx) {
					drawText2(canvas, data, startIdx, endIdx-startIdx, x0+x, y, 9);
				}
			}
		}
	}

	/** Measures the width of each line into widths, allocating it if needed, then aligns the bounds of
	* all lines into imageBox. Returns the widths. */
	public float[] measureLines(char[] data, int[] lineIndices, float[] widths, int align, float lineSpacing, Box3 imageBox) {
		int lineCount = lineIndices.length/2;
		// Any widths array of the wrong length is replaced, so callers must use the returned
		// array.
		if(widths==null || widths.length!=lineCount) {
			widths=new float[lineCount];
		}
		float maxWidth=measureLineWidths(data, lineIndices, widths);

		// Apply font spacing and offset starting line.
		float lineSize=getLinesHeight(lineCount);
		// Spacing is added between lines only. For example, 3 lines with spacing 4 add 8.
		scratchBounds.setRect(0, 0, maxWidth, lineSize+(lineCount-1)*lineSpacing);

		// Align the bounds into the image box.
		LayoutUtil.alignBox(scratchBounds, align, 0, imageBox);
		return widths;
	}

	/**
	* Measures the width of each line range into widths and returns the largest width.
	* Empty lines have a width of zero.
	*/
	public float measureLineWidths(char[] data, int[] lines, float[] widths) {
		float maxWidth=0;
		// The loop count comes from widths.length, so lines must hold at least twice that many
		// entries.
		for (int lineIdx=0,chIdx=0; lineIdx<widths.length; ++lineIdx,chIdx+=2) {
			int charStart=lines[chIdx];
			int charEnd=lines[chIdx+1];
			float lineWidth=(charStart==charEnd) ? 0 : measureText(data, charStart, charEnd-charStart);
			if (widths!=null) {
				widths[lineIdx]=lineWidth;
			}
			if (lineWidth>maxWidth) {
				maxWidth=lineWidth;
			}
		}
		return maxWidth;
	}

	/** Breaks down given set of words into lines and returns results. Line start & stop indices are returned. */
	public final int[] breakLines(char[] data, int total, int[] lines, Box3 paintBox) {
		float maxWidth;
		if (paintBox==null) {
			maxWidth=0;
		} else {
			maxWidth=paintBox.getWidth();
		}
		// A width of zero, or no paint box, means there is no width limit.
		if (maxWidth==0) {
			// No width limit. Optimization for single line of text.
			if (ArrayUtil.indexOf(data, '\n', 0, total)==-1) {
				// An existing lines array is reused as is, whatever its length.
				if (lines==null) {
					lines=new int[2];
				}
				lines[0]=0;
				lines[1]=total;
			} else {
				// With an unlimited width, only newlines end a line.
				lines=wrapText(data, total, lines, Integer.MAX_VALUE, BREAK_CHARS);
			}
		} else {
			// The width is truncated to a whole number before wrapping.
			lines=wrapText(data, total, lines, (int)maxWidth, BREAK_CHARS);
		}
		return lines;
	}

	/**
	* Break down into lines according to break characters specified in <code>breakChars</code>.
	* @param data Character data to process.
	* @param total Total number of characters to process. This can be less then data.length.
	* @param lines Array to receive the line ranges. May be null, in which case a new array is allocated.
	* @param maxWidth Maximum width of any individual line.
	* @param breakChars Characters after which a line may be broken, tried in order.
	* @return Pairs of start and end indices, one pair per line. If lines is null or of the wrong size,
	* a new array is allocated.
	*/
	protected int[] wrapText(char[] data, int total, int[] lines, float maxWidth, final char[] breakChars) {
		// Number of entries written to lineBuffer.
		int count; 
		int lineStart=0;
		for (count=0;;) {
			// End of the current line, before trimming.
			int lastCharacter=lineStart;
			// Width of the line so far, in whole units.
			int lineWidth=0;
			// Start of the text not yet placed on the line.
			int currCharacter=lineStart;
			for (;;) {
				boolean hasFound = false;
				for (int brkIdx = 0; brkIdx < breakChars.length; ++brkIdx) {
					char currChar = breakChars[brkIdx];
					// Walk forward to see if there is any and get index of any if present.
					int foundIndex = ArrayUtil.indexOf(data, currChar, currCharacter, total - currCharacter);
					if (foundIndex == -1) {
						continue;
					}
					if (foundIndex < total) {
						// Keep the break character, and any dots right after it, on this line.
						for (++foundIndex; foundIndex < total && data[foundIndex] == '.'; ++foundIndex) {
						}
					}
					float partialLineWidth = measureText(data, currCharacter, foundIndex - currCharacter);
					int endIndex;
					// Only a space break is retried without its last character, so a space never
					// has to fit.
					if (lineWidth + partialLineWidth > maxWidth && currChar == ' ') {
						// A trailing space does not need to fit.
						endIndex = foundIndex - 1;
						partialLineWidth = measureText(data, currCharacter, endIndex - currCharacter);
					} else {
						endIndex = foundIndex;
					}
					if (lineWidth + partialLineWidth <= maxWidth) {
						// The running width is truncated to an int after each piece, so it can
						// fall slightly below the measured sum.
						lineWidth = (int)(lineWidth + partialLineWidth);
						hasFound = true;
						lastCharacter = endIndex;
						currCharacter = foundIndex;
						break;
					}
				}
				if (!hasFound) {
					// No break fits. If the rest of the text fits, it all goes on this line.
					if (measureText(data, currCharacter, total - currCharacter) + lineWidth <= maxWidth) {
						// Rest of string fits, so we're done.
						currCharacter = total;
						lastCharacter = total;
					} else if (lineWidth == 0) {
						// Not even one word fits: break the word after the last character that fits.
						int endIndex;
						// The scan stops at the first end that no longer fits, so endIndex - 1 is
						// the longest prefix that fits.
						for (endIndex = currCharacter + 1; endIndex <= total && measureText(data, currCharacter, endIndex - currCharacter) <= maxWidth; ++endIndex) {
						}
						currCharacter = Math.max(endIndex - 1, currCharacter + 1);
						lastCharacter = currCharacter;
					}
				}
				// Keep filling the line unless it ended with a newline or reached the end of the text.
				if (hasFound && lastCharacter < total && data[lastCharacter - 1] != '\n') {
					continue;
				}
				// Trim any trailing spaces and newlines from the end of the line.
				while (lastCharacter > lineStart && (data[lastCharacter - 1]==' ' || data[lastCharacter - 1]=='\n')) {
					--lastCharacter;
				}
				// Each line needs two entries; the buffer doubles when full, for example from 16
				// to 32.
				if (lineBuffer.length <= count) {
					int lineSize = lineBuffer.length * 2;
					int[] newLines = new int[lineSize];
					System.arraycopy(lineBuffer, 0, newLines, 0, count);
					lineBuffer = newLines;
				}
				lineBuffer[count++] = lineStart;
				lineBuffer[count++] = lastCharacter;
				// All line breaking is done, return this result.
				if (currCharacter >= total) {
					// Return an array that tightly describes line ranges.
					if (lines == null || lines.length != count) {
						lines = new int[count];
					}
					System.arraycopy(lineBuffer, 0, lines, 0, count);
					return lines;
				}
				// Next line starts here.
				lineStart = currCharacter;
				break;
			}
		}
	}

// -- Methods used to break down, build and render model
	/** Measures advance for specified set of characters, in render units. */
	public abstract float measureText(char[] bfr, int offs, int size);

	/** Get font object of text. */
	public abstract FontFace getFont();
	/** Sets font object within text. */
	public abstract void setFont(FontFace newFont);

	/**
	* Render a range of a character buffer.
	*
	* @param canvas Canvas to draw text to.
	* @param bfr Character buffer holding the text.
	* @param offs Start index of the range.
	* @param size Number of characters to draw.
	* @param x Target x position.
	* @param y Target y position.
	* @param flags Alignment flags.
	*/
	public abstract void drawText2(Canvas2 canvas, char[] bfr, int offs, int size, float x, float y, int flags);

	/** Height of a single line of glyphs, in rendering units. This does not include line spacing
	* (use {@link #getLinesHeight(int)} for multiple lines).
	* @return Line height. */
	public abstract float getLineHeight();

	/*
	 * Other names the callers use for the members above.
	 */
	public final TextLayout withScale(float newScale) {
		return setScale(newScale);
	}

	public final float getHeight() {
		return getScaledHeight();
	}
}
