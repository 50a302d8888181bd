package com.nornetor.c.l.effect;

import com.nornetor.engine.game.entity.Emitter;
import com.nornetor.array.ArrayUtil;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.GlyphInfo;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;

/**
 * Glyph sprite types are laid out one row per font, each row holding one type per character of the
 * character list, in list order.
 */
public class TextEmitter extends Emitter {
	/**
	 * A number is formatted by appending digits as characters, and expanding those into
	 * glyph instances (digits and other symbols). Formatting is done relative to the midpoint
	 * of the number. 
	 * The buffer is shared so that drawing numbers does not allocate.
	 */
	private static final StringBuffer sharedBuffer = new StringBuffer(10); 
	
	private float startSize;
	private float endSize;
	/**
	 * Fonts are styles, and particle types are styled for a specific font.
	 * But, also keep track of the specific font for measurements.
	 */
	private final TextLayout[] glyphs;
	private int glyphCount;
	private int lifespan;
	private float offsetX, offsetY;
	

	public TextEmitter(GameEntityFactory factory, int ruleIndex, int systemIndex, 
				TextLayout[] newFonts, char[] charList, int itemlifespan) {
		super(factory, ruleIndex, systemIndex, 
				31, 
				buildGlyphSprites(newFonts, charList), ((BitmapFont)newFonts[0].getFont()).getImage(), 
				-1, -1);
		glyphs = newFonts;
		glyphCount = charList.length;
		lifespan = itemlifespan;
		
		// Default sizes are 3 to 9 times the world's viewport value.
		float w = findOldestIndex().getViewport();
		setSizeRange(w * 3, w * 9);
	}

	/**
	 * Creates entries for each font as style, and for each character in the given set.
	 */
	protected static SpriteParticleType[] buildGlyphSprites(TextLayout[] newFonts, char[] charList) {
		int glyphCount = charList.length;
		int fontCount = newFonts.length;
		// Entries for each font as style, for each character in the set.
		SpriteParticleType[] sprites = new SpriteParticleType[glyphCount * fontCount];
		// Font i's row starts at i * glyphCount, e.g. with 10 characters the third font's glyphs
		// occupy indices 20 to 29.
		for (int i = 0; i < fontCount; ++i) {
			System.arraycopy(buildGlyphRow(newFonts[i], charList), 
							0, 
							sprites, 
							i*glyphCount, 
							glyphCount);
		}
		return sprites;
	}
	/**
	 * Utility for extracting from a font sheet only those glyphs that are expected to be
	 * needed.
	 */
	protected static SpriteParticleType[] buildGlyphRow(TextLayout font, char[] charList) {
		BitmapFont glyphFont = (BitmapFont) font.getFont();
		ImageData image = glyphFont.getImage();
		int sheetWidth = image.getWidth();
		int sheetHeight = image.getHeight();
		int glyphCount = charList.length;
		SpriteParticleType[] typeRow = new SpriteParticleType[glyphCount];
		for (int i = 0; i < glyphCount; ++i) {
			char ch = charList[i];
			GlyphInfo info = glyphFont.getGlyph(ch);
			// A single-tile grid cut from the glyph's rectangle on the font sheet.
			TileGrid grid = new TileGrid(info.u, info.v, info.width, info.height,
					info.width, info.height, 1, 1, 36);
			ImageFragment fragment = new ImageFragment(grid, sheetWidth, sheetHeight);
			typeRow[i] = new SpriteParticleType(font.measureChar(ch) / 2.0f, 0, fragment);
		}
		return typeRow;
	}

	public void setLifespan(int lifespan) {
		this.lifespan = lifespan;
	}

	public final void setDuration(int lifespan) {
		setLifespan(lifespan);
	}
	
	public void setSizeRange(float startSize, float endSize) {
		this.startSize = startSize;
		this.endSize = endSize;
	}

	public final float getStartSize() {
		return startSize;
	}

	public final float getEndSize() {
		return endSize;
	}

	/**
	 * Moves the text from the center it is drawn at, e.g. by fractions of getWidth and getHeight.
	 */
	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * The width of one digit of the first font.
	 */
	public final float getWidth() {
		return glyphs[0].measureChar('0');
	}

	/**
	 * The line height of the first font.
	 */
	public final float getHeight() {
		return glyphs[0].getLineHeight();
	}

	/**
	 * @param center In world coordinates
	 * @param symbols Digits and other content.
	 */
	public void drawText(Vector3 center, TextLayout font, float size, StringBuffer symbols) {
		int count = symbols.length();
		// All or nothing: if the whole text does not fit in the remaining capacity, no glyph is
		// drawn.
		if (getLiveCount() + count > getCapacity()) return;
		
		int fontIndex = ArrayUtil.indexOfIdentity(glyphs, font);
		
		// Start at the left edge, half the scaled text width left of the center.
		float x = center.x + offsetX - font.measure(symbols) / 2.0f * size;
		float y = center.y + offsetY;
		// The first font gets startSize and the last gets endSize, e.g. with 3 fonts the middle
		// one gets their midpoint.
		float initialSize = MathUtil.lerp(startSize, endSize,
				glyphs.length > 1 ? ((float) fontIndex) / (glyphs.length - 1) : 0.0f);

		for (int i= 0; i < count; ++i) {
			char ch = symbols.charAt(i);
			// The offset within a font's row is ch - '0', so the character list must start at '0'
			// with digits in order for digit d to map to index d.
			int frame = glyphCount * fontIndex + (ch - '0');
			// Each glyph is centered in its scaled width, then x advances by the full width.
			float halfwidth = font.measureChar(ch) / 2.0f * size;
			float partX = x + halfwidth;
			spawn(partX, y, center.z, 0.0f, initialSize, 0.0f, halfwidth, -1, frame, 0, 0);
			x = partX + halfwidth;
		}
	}
	/**
	 * A high performance (non allocating) variant for rendering numbers. 
	 * @param center In world coordinates
	 */
	public void drawNumber(Vector3 center, TextLayout font, float size, int value) {
		// The shared buffer is overwritten on every call, so calls must not overlap.
		sharedBuffer.setLength(0);
		sharedBuffer.append(value);
		drawText(center, font, size, sharedBuffer);
	}

    @Override
    protected void onAdvance(float sec) {
    	int i = 0;
    	int fi = 0;
    	int particleCount = liveCount;
    	int liveIndex = 0;
    	int alphaIndex = alphaOffset;
    	// The alpha of the staging color is the reference that every particle fades from.
    	int baseAlpha = colorStaging[alphaOffset] & 0x0ff;
    	// particleCount is captured before any kill, and slots marked Integer.MIN_VALUE are
    	// skipped without counting. Indices still advance so they stay aligned with the slot.
    	while (liveIndex < particleCount) {
    		int age = ages[i];
    		if (age != Integer.MIN_VALUE) {
    			++liveIndex;
    			if (age >= lifespan) {
    				kill(i);
    			} else {
    				positions[fi + 0] += velocities[fi + 0] * sec;
    				positions[fi + 1] += velocities[fi + 1] * sec;
    				positions[fi + 2] += velocities[fi + 2] * sec;
    				// Fade over lifetime.
    				colors[alphaIndex] = (byte) (baseAlpha - age * baseAlpha / lifespan);
    			}
    		}
    		++i;
    		fi += 3;  
    		// Positions take 3 floats per slot, and colors take colorSize bytes per slot.
    		alphaIndex += colorSize;  	
    	}
    }

}
