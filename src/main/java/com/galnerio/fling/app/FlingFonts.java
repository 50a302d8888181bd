/*
 * Builds the app's two bitmap fonts from one shared image. Both use the same character set, layout
 * grids and sizes. They differ only in the offset table and the x margin.
 */
package com.galnerio.fling.app;

import com.nornetor.charset.ArrayCharSet;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;
import com.nornetor.charset.RangeCharSet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.FontUtils;

public class FlingFonts 
{
	/**
	 * 95 printable ASCII characters, from space through tilde.
	 */
	private static final CharSet	asciiRange	=
			new RangeCharSet(' ', '~');
	/**
	 * 95 Latin-1 characters, from U+00A1 through U+00FF.
	 */
	private static final CharSet		latinRange =
			new RangeCharSet('\u00a1', '\u00ff');
    
    private static final CharSet emptyRange =	new ArrayCharSet(	new char[] { });
    /**
     * Combines the ASCII and Latin-1 ranges with the empty set, in that order. Both fonts pass
     * this set.
     */
    private static final CharSet charSet 	= 
    		new CompositeCharSet(
    				new CharSet[] {asciiRange, 
    							latinRange, 
    								emptyRange});
    
    private static final CharSet		fallbackRange = 
    	null;
    
    
    private static final CharSet	extraRange	= 	null;
    
	/**
	 * Both fonts use the same three grids in layouts, with these two empty grids first and
	 * gridLayout third.
	 */
	private static final int[][]	emptyGridA =
							new int[][] {	};
	private static final int[][]	emptyGridB =
			new int[][] {	};
    
	/**
	 * 8 rows of 13 entries each, stored third in layouts and paired with the third entries of the
	 * offset and width tables.
	 */
	private static final int[][]	gridLayout =
									new int[][] {	
		{ 0, 79, 189, 269, 349, 429, 509, 589, 669, 749, 829, 909, 989 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		{ 0, 80, 160, 240, 320, 400, 480, 560, 640, 720, 800, 880, 960 },
		};
        
    private static final int[] offsets = new int[] {
		0,	
		0,	
		0,
	};

    /**
     * Same shape as offsets, with every entry shifted by 1024; createLargeFont passes this table.
     */
    private static final int[] paddedOffsets = new int[] {
		0 + 1024, 
		0+ 1024,	
		0+ 1024, 
	};


    
    /**
     * The third entry is 1024 plus emptyGridB.length * 128. emptyGridB is empty, so the value is
     * 1024.
     */
    private static final int[] widths = new int[] {
		0, 
		1024, 
		1024+ emptyGridB.length * 128, 	
	};
    /**
     * Refers to the same array as widths, not a copy. createLargeFont passes this alias and
     * createSmallFont passes widths.
     */
    private static final int[] widthTable = widths;

    
    
    /**
     * One grid per entry of the offset and width tables, matched by index.
     */
    private static final int[][][] layouts = new int[][][] {
		emptyGridA,
		emptyGridB,
		gridLayout,
	};
	
	
    public static BitmapFont createSmallFont(FontManager font,
    		String iDes,
 			ImageData img )
    {
        // Both factories pass 2048 and 128 to FontUtils.createImageFont as the bbSizeFont and
        // sizePixels arguments.
        int bbSizeFont = 2048;
        int sizePixels = 128;

        BitmapFont grade = FontUtils.createImageFont(
        		font, iDes, img,
                bbSizeFont, offsets,
                widths, layouts, sizePixels,
                
                //xMargin, yMargin
                	3f, 3f, 
                0.85f,
                
                    charSet,
                    fallbackRange,
                    
                
                extraRange);
        return (grade);
    }
    
    /**
     * Same as createSmallFont, except it passes paddedOffsets and an x margin of 6 instead of 3.
     */
    public static BitmapFont createLargeFont(FontManager font,
    		String iDes, ImageData img )
    {
    	int bbSizeFont = 2048;
        int sizePixels = 128;
        
        BitmapFont grade = FontUtils.createImageFont(
        		font, iDes, img,
                bbSizeFont, paddedOffsets,
                widthTable, layouts, sizePixels,
                
                		6f,
                		3f,
                			0.85f,
                
                	charSet,
                    fallbackRange, extraRange);
        return (grade);
    }
}
