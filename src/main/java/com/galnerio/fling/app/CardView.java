/*
 * Renders a card as a group of up to three children. Slot 0 draws the front frame at a looked-up
 * level. Slot 1 draws the item's picture, or the back frame until the picture arrives. Slot 2
 * holds an optional upper-cased name label. buildCard stores the picture box in two fields that
 * drawFrame reads, so it must run before onPictureLoaded redraws slot 1.
 */
package com.galnerio.fling.app;

import com.nornetor.game.core.BaseItem;
import com.nornetor.game.core.IntValue;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.engine.game.content.assets.panel.ResourceSink;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.ui.screens.PictureItemView;
import com.nornetor.ui.screens.ScreenItem;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;

public class CardView extends PictureItemView {
	/**
	 * These two fields hold the side length and top edge of the square picture box, set in
	 * buildCard and read by every drawFrame call.
	 */
	private float frameSize;
	private float frameTop;
	public CardView(GameWorld engine, int order, int index,ScreenItem item) {
		super(engine, order, index,item);
		setOption(1, false);
		setBits(2, 128);
	}

	protected SceneNode buildCard() {
		WidgetFactory factory = (WidgetFactory) getRoot();
		TextSprite text;
		FrameSet set = factory.createFrameSet(getRow(), getColumn());
		ImageData image = set.getImage();
		ImageFragment back = set.getFrame(2);
		ImageFragment front;
		float width;
		if (getColumn() == 0) {
			front = set.getFrame(0);
			width = factory.getAverageScale() * 96;
		} else {
			front = set.getFrame(1);
			width = factory.getScale(0) * 51;
		}
		int level = 0;
		ScreenItem item = getItem();
		ImageData picture = item.loadPicture();
		SpriteRenderer back2 = factory.obtainRenderer();
		SpriteRenderer back3 = factory.obtainRenderer();
		// Level stays 0 unless the front frame has several frames and the item caches an integer
		// other than -1.
		if (front.getFrameCount() > 1) {
			BaseItem val = item.getCachedValue();
			if (val instanceof IntValue) {
				int pos = ((IntValue) val).getValue();
				if (pos != -1) {
					level = LevelSetContainer.getLevelTable().lookupLevel(pos);
				}
			}
		}
		// With width 100 and inverse aspect 1.5, fv is 150, wv 90, adjust 5 and textV 50, so the
		// picture box spans -70 to 20 and the label band is centred at 45 with height 50. A square
		// card gives textV 0 and a centred picture.
		float ar = front.getPrimary().getInverseAspectRatio();
		float fv = width * ar;
		float wv = 0.9f * width;
		float adjust = (width - wv) / 2.0f;
		float textV = fv - wv - 2.0f * adjust;
	
		back2.drawSpriteIn(image, front, new Rectangle(-width / 2.0f, -fv / 2.0f,
				width / 2.0f, fv / 2.0f));
		back2.drawAt(level);
		this.frameSize = 0.9f * width;
		this.frameTop = -wv/2.0f - (fv - wv) /2.0f +adjust;
		if(picture == null){
			drawFrame(back3,image,back);
		}
		else{
			drawFrame(back3,picture,null);
		}
		String name = null;
		Transform paint;
		// only non-square cards carry a name label
		if(ar != 1.0f){
			name = item.getPropertyMap().getString("NAME_FIRST");
			if(name == null)
				name = item.getPropertyMap().getString("NAME");
		}
		if(name != null && name.length() > 0){
			name = name.toUpperCase();
			text = factory.obtainText();
			text.setFormatterFontAndSpacing(factory.createNamedKey(name), factory.createTextLayout(11), 36);
			text.release();
			paint = text.ensurePaint();
			// Taking the smaller of the width and height ratios fits the label inside the wv by
			// textV band without stretching it.
			paint.setUniformScale(Math.min((wv/text.getPath().getWidth()), (textV/text.getPath().getHeight())));
			paint.setTranslationXYZ(0, fv/2.0f -textV /2.0f-adjust,0);
		}
		else{
			text = null;
		}
		SceneNode drawNode = factory.createGroup(3);
		drawNode.setBits(2, 128);
		drawNode.setChild(0, back2);
		drawNode.setChild(1, back3);
		if(text != null)
			drawNode.setChild(2, text);
		return (drawNode);
	}
	
	/**
	 * A null fragment means the whole image is drawn as one fragment sized to the image. The box
	 * is a square of side frameSize starting at frameTop.
	 */
	private void drawFrame(SpriteRenderer back3,ImageData image,ImageFragment back){
		if(back == null){
			back = new ImageFragment(new TileGrid(0, 0, image.getWidth(), image.getHeight(), 9),image.getWidth(),image.getHeight());
		}
		Rectangle box = Rectangle.obtain();
		box.set(-frameSize /2.0f, frameTop, frameSize /2.0f, frameTop +frameSize);
		back3.drawSpriteIn(image, back, box);
		Rectangle.recycle();
	}
	
	@Override
	protected void onPictureLoaded(ImageData image){
		// Slot 1 holds the renderer that buildCard drew the picture or back frame into.
		SpriteRenderer renderer = (SpriteRenderer) this.getNode().getChildSlot(1);
		drawFrame(renderer,image,null);
	}
	
	public static void addCardResource(ResourceSink sink, String imageKey, int dpi) {
		TileGrid back = new TileGrid(840,1739, 75, 92, 85, 100, 3, 3, 36);
		TileGrid scaledBack = back.subGrid(dpi);
		TileGrid hill = new TileGrid(1098, 1735, 70, 70, 1, 1, 36);
		TileGrid scaledHill = hill.subGrid(dpi);
		TileGrid hillCup = new TileGrid(1460, 1824, 75, 75, 1, 1, 36);
		TileGrid scaledHillCup = hillCup.subGrid(dpi);
		// The fragment order fixes the indices: 0 is the back grid, 1 the hill cup and 2 the hill,
		// each scaled for dpi by subGrid.
		FrameSet set = new FrameSet(new int[] { 550, -2 }, new String[] { imageKey },
				new ImageFragment[] { new ImageFragment(scaledBack, back, 0, 8), new ImageFragment(scaledHillCup, hillCup), new ImageFragment(scaledHill, hill) });
		sink.add(set);
	}
}
