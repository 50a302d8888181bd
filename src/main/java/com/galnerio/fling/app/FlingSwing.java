/*
 * Builds a value label as a 4-slot group, with the gate sprite in slot 0, text in slot 1 and the
 * glider sprite in slot 2. layout later positions slot 2 from the bounds in slots 0 and 2, so
 * createLayout's slot assignment must come first.
 */
package com.galnerio.fling.app;

import com.nornetor.billing.Consumable;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.ValueLabel;

public class FlingSwing extends ValueLabel
{
	public FlingSwing(GameWorld surface, int eShape, int idGame, Consumable fence)
	{
		super(surface, eShape, idGame, fence);
	}


	public SceneNode createLayout(
			ImageData imageData, 
			ImageFragment frameGate, ImageFragment frameGlider, TextLayout textLayout)
	{
		WidgetFactory factory = (WidgetFactory) getRoot();
		// Sized for 4 children; this method fills slots 0, 1 and 2.
		SceneNode glyph = factory.createGroup(4);
		glyph.setFlag(2, 128);

		// Text
		TextSprite garage = factory.createTextSprite();
		garage.setFormat(getFormat(), 
				textLayout, 
				36);
		
		glyph.setChild(1, garage);

		float contentScale = factory.getAverageScale();
		// Both sprites are drawn at the factory's average scale, so they scale with the text.
		SpriteRenderer start = factory.obtainRenderer();
		start.drawSpriteFactor( imageData, 
				frameGate, contentScale);
		
		glyph.setChild(0, start);

		SpriteRenderer gauge = factory.obtainRenderer();
		gauge.drawSpriteFactor( imageData, 
				frameGlider, contentScale);
		
		glyph.setChild(2, gauge);
		return glyph;
	}

	
    /**
     * Places the third child relative to the left edge of the first.
     */
    @Override
    protected void layout(Box3 layoutBounds)
    {
        SceneNode element = getElement();
        SceneNode firstChild = element.getChildSlot(0);
        SceneNode thirdChild = element.getChildSlot(2);

        Transform thirdPaint = thirdChild.ensurePaint();
        float firstMinX = firstChild.getPath().minX;
        // For example, with slot 0's minX at -40 and slot 2 at width 30, slot 2 is translated to x
        // = -37.
        float margin = thirdChild.getPath().getWidth() * 0.1f;
        float x = firstMinX + margin;
        thirdPaint.setTranslationXYZ(x, 0, 0);
    }
}
