/*
 * A scene node with a SpriteRenderer in child slot 0 and a TextSprite in slot 1. attach may derive
 * an outline box from the renderer's bounds and a tight box. onBounds then hands that outline to
 * the text and moves the text's paint to the outline's position.
 */
package com.nornetor.graphics.sprite;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.SceneBuilder;

public class ShapeSprite extends SceneNode {

	private Box3  outline;

	public ShapeSprite( SceneBuilder builder, int layoutMode ) {
		super( builder, 118, layoutMode );
		
		orFlags( 2, 128 );

		setFlag( 2, false );
	}
	
	public void attach( SpriteRenderer drop, TextSprite text, Box3 tight ) {
		// The renderer is refreshed before its bounds are read for the outline below.
		drop.refresh();
				 
		setChild( 0, drop );
		setChild( 1, text );
		
		if( tight != null ) {
			outline = new Box3();
			outline.setLerp( drop.getBounds(), 
											 tight.minX, tight.minY, tight.minZ,
											 tight.maxX, tight.maxY, tight.maxZ );
			
	  	text.setFlagBits( 2, 32 );
		}
	}
	
	@Override
	protected void onBounds( Box3 edge ) {
		// The text is only used when outline exists, and attach sets outline together with this
		// child.
		TextSprite text = (TextSprite) getChildSlot( 1 );
		
		if( outline != null ) {
			text.setOutline( outline );
			text.ensurePaint().setTranslationXYZ( outline.getX(), 
																					outline.getY(),
																					outline.getZ() );
		}
	}

}
