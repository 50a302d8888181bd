/*
 * Shows text from a character buffer using a TextLayout font. layout breaks the characters into
 * lines (glyphIndices) and measures them (glyphPositions), and draw hands both to font.drawLines
 * at the transform offset. Text arrives either directly (setText, setTextBuffer, setTextInt) or
 * through a ValueFormat: setSize keeps the integer and, when a formatter is set, formats it into a
 * pooled buffer that is then copied into chars. onPurchaseEvent swaps the font and requests a
 * redraw. The remaining public setters are aliases that forward to these methods.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.InstanceVisitor;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.text.format.FormatView;
import com.nornetor.core.visual.style.Palette;

/**
 * TextSprite draws a character buffer laid out by a TextLayout.
 */
public class TextSprite extends SpriteBase implements InstanceVisitor, FormatView,
                                                      Drawable
{
    protected TextSprite(SpriteHost s,int w,int h,int anchor)
    {
        super(s,w,h,anchor);
        orFlags(2, 260);
        // Sets the flag that layoutGlyphs checks, so by default the previous bounds limit line
        // breaking.
        orFlags(3, 16);
        setFlagMask(36);
    }

    protected TextSprite(TextSprite sprite)
    {
        super(sprite);

        // The arrays go through ArrayUtil.cloneArrayFast, while the font reference is shared with
        // the source sprite.
        this.chars = (char[])ArrayUtil.cloneArrayFast(sprite.chars);
        this.length = sprite.length;
        this.glyphIndices = (int[])ArrayUtil.cloneArrayFast(sprite.glyphIndices);
        this.font = sprite.font;
        this.glyphPositions = (float[])ArrayUtil.cloneArrayFast(sprite.glyphPositions);
        this.tracking = sprite.tracking;
    }

    @Override
    public Object copy()
    {
        return new TextSprite(this);
    }

    @Override
    public void draw(Canvas2 s,Transform xform,int frame)
    {
        // Nothing is drawn until layout has produced glyph indices; layout clears them when there
        // is no text or no font.
        if (glyphIndices != null)
        {
            Box3 boxBBox = getPath();
            float drawPosX = xform.getComponent(0) + boxBBox.minX;
            float drawPosY = xform.getComponent(1) + boxBBox.minY;

            s.blendAlpha(this.color,frame);
            font.drawLines(s,chars,glyphIndices,glyphPositions,
                           boxBBox,frame,
                           drawPosX,drawPosY,layoutMode);
        }
    }

    @Override
    protected Box3 layout(Box3 prevBounds,Box3 strBox)
    {
        // With empty text or no font, the glyph arrays are dropped and null is returned in place
        // of the bounds box.
        if ((length == 0) || (font == null))
        {
            glyphIndices = null;
            glyphPositions = null;
            strBox = null;
        }
        else
        {
            layoutGlyphs(prevBounds,strBox);

            // Unless flag 4 is set at index 4, the measured box is negated before it is returned.
            if (!hasAnyFlagAt(4, 4))
                strBox.negate();
        }

        return( strBox);
    }

    /**
     * Line breaking must come before measuring, because measureLines reads the fresh glyphIndices.
     * The results replace both arrays.
     */
    protected Box3 layoutGlyphs(Box3 prevBounds,Box3 strBox)
    {
        // The previous bounds only constrain line breaking when this flag is set
        if (hasAnyFlagAt(3, 16))
        {
            glyphIndices = font.breakLines(chars,length,
                                           glyphIndices,prevBounds);
        }
        else
            glyphIndices = font.breakLines(chars,length,
                                           glyphIndices,null);

        glyphPositions =
            font.measureLines(chars,glyphIndices,
                              glyphPositions,layoutMode,tracking,strBox);

        return( strBox);
    }

    /**
     * Only ever grows the buffer: with a capacity of 8, a request for 5 keeps it, while a request
     * for 12 allocates a new 12-char array. The old characters are not copied, so callers refill
     * the buffer afterwards. A count of zero or less does nothing.
     */
    public final void ensureCharCapacity(int nChars)
    {
        if ((nChars > 0) && ((chars == null) || (chars.length < nChars)))
        {
            allocateChars(nChars);
        }
    }

    /**
     * A new array replaces the old one and its contents are discarded; subclasses may override
     * this method to change how the array is allocated.
     */
    protected void allocateChars(int nChars)
    {
        chars = new char[nChars];
    }

    public void setTextBuffer(StringBuffer strValue)
    {
        // A null buffer sets the length to 0 and leaves the array untouched, since
        // ensureCharCapacity(0) has no effect. Every path ends with a redraw request.
        if (strValue == null)
        {
            length = 0;
            ensureCharCapacity( 0 );
        }
        else
        {
            length = strValue.length();

            if (length > 0)
            {
                ensureCharCapacity( length );
                strValue.getChars(0, length, chars, 0);
            }
        }
        requestRedraw();
    }

    public void setText(String strValue)
    {
        // Works like setTextBuffer; for an empty string, ensureCharCapacity(0) is still called,
        // but it changes nothing.
        if (strValue == null)
        {
            length = 0;
            ensureCharCapacity( 0 );
        }
        else
        {
            length = strValue.length();
            ensureCharCapacity( length );

            if (length > 0)
                strValue.getChars(0, length, chars, 0);
        }
        requestRedraw();
    }

    /**
     * formatBuffer is one static buffer shared by every TextSprite. It is cleared before the
     * append so that earlier digits do not remain: 42 becomes "42", not the old text followed by
     * "42".
     */
    public final void setTextInt(int nValue)
    {
        TextSprite.formatBuffer.setLength(0);
        TextSprite.formatBuffer.append(nValue);
        setTextBuffer(TextSprite.formatBuffer);
    }

    /**
     * Storing the formatter and then calling setSize(0) makes the text show the formatted zero
     * right away. With a null formatter, only formatValue is reset.
     */
    @Override
    public final void startLoad(ValueFormat format)
    {
        this.formatter = format;
        setSize(0);
    }

    public final ValueFormat getFormatter()
    {
        return( formatter);
    }

    /**
     * Without a formatter the sprite counts as having one argument.
     */
    public int getArgCount()
    {
        return( formatter == null ? 1 : formatter.size());
    }

    @Override
    public void setSize(int nValue)
    {
        this.formatValue = nValue;

        if (formatter != null)
        {
            // The pooled buffer is released only after setTextBuffer, because getChars has to copy
            // its contents into chars first.
            StringBuffer strBuf = StringUtil.acquireBuffer();
            formatter.appendTo(strBuf,nValue);
            setTextBuffer(strBuf);
            StringUtil.releaseBuffer();
        }
    }

    @Override
    public final int getSize()
    {
        return( formatValue);
    }

    @Override
    public void onPurchaseEvent(TextLayout newFont)
    {
        this.font = newFont;

        requestRedraw();
    }

    public final TextLayout getFont()
    {
        return( this.font);
    }

    /**
     * The formatter is set first, so the zero value is formatted while the old font is still in
     * place; the font then changes and a second redraw is requested.
     */
    public final void setFormatterAndFont(ValueFormat format,
                                          TextLayout font)
    {
        startLoad( format );
        onPurchaseEvent( font );
    }

    public final void setFormatterFontAndSpacing(ValueFormat format,
                                                 TextLayout font,
                                                 int gridSpacing)
    {
        startLoad( format );
        onPurchaseEvent( font );
        setFlagMask(gridSpacing);
    }

    /**
     * When attached with a font, the sprite hands the formatter to the font's face if there is
     * one; otherwise it hands the current characters, provided there are any.
     */
    @Override
    public void onAttach()
    {
        if (font != null)
        {
            ValueFormat format = getFormatter();

            if (format != null)
                font.getFont().startLoad(format);
            else
            {
                if (length > 0)
                    font.getFont().appendChars(chars, 0, length);
            }
        }
    }

    private ValueFormat formatter;
    private int formatValue;

    private char chars[];
    private int length;

    protected int glyphIndices[];
    protected TextLayout font;
    private float glyphPositions[];
    private int tracking;

    private static StringBuffer formatBuffer = new StringBuffer();

    /**
     * Other names the callers use for the setters above.
     */
    public final void setFormat(ValueFormat format, TextLayout font, int layoutMode)
    {
        setFormatterFontAndSpacing(format, font, layoutMode);
    }

    /**
     * If the palette is not a TextLayout, the cast throws ClassCastException.
     */
    public final void init(ValueFormat format, Palette palette, int layoutMode)
    {
        // Every palette is a TextLayout.
        setFormatterFontAndSpacing(format, (TextLayout)palette, layoutMode);
    }

    public final void setFormat(ValueFormat format)
    {
        startLoad(format);
    }

    public final void formatValue(int nValue)
    {
        setSize(nValue);
    }

    public final int getVariantCount()
    {
        return getArgCount();
    }

    public final void setTextLayout(TextLayout newFont)
    {
        onPurchaseEvent(newFont);
    }

    public final void setAlignment(int mode)
    {
        setFlagMask(mode);
    }

    /**
     * Lays the text out in the given box, as a parent does for its children.
     */
    public final void setOutline(Box3 box)
    {
        addPath(box);
    }

    public final void setFont(TextLayout newFont)
    {
        onPurchaseEvent(newFont);
    }

    public final void setPalette(Palette palette)
    {
        // Every palette is a TextLayout.
        onPurchaseEvent((TextLayout)palette);
    }

    /**
     * The image of the font when it is a bitmap font, else null.
     */
    public ImageData getSprite()
    {
        // Returns null both when there is no font and when the face is not a BitmapFont.
        final FontFace face = (this.font == null) ? null : this.font.getFont();
        return (face instanceof BitmapFont) ? ((BitmapFont) face).getImage() : null;
    }

    public final boolean hasState(int mask)
    {
        return hasFlag(mask);
    }

    /**
     * The formatter has one argument, so every slot shows value.
     */
    public final void setSlotValue(int slot, int value)
    {
        setSize(value);
    }
}
