/*
 * Loads a version 1.0 bodydef document into one FrameSet that holds a sprite per body. readXml
 * parses the file with BodyDefFile. buildWorld then turns each body's fixture shapes into render
 * batches. Next, measureImage takes the image size from a sprite named IMAGE and removes that
 * sprite, and attachSprites gives each labelled sprite a tile grid scaled to that size.
 * measureImage has to run before attachSprites, which needs the width and height and must not see
 * the IMAGE sprite.
 */
package com.nornetor.core.scene.effect.physics;

import com.nornetor.array.ObjectArray;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.entity.loader.XmlLoader;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.core.url.UrlUtil;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.l.effect.FrameSet;
import com.nornetor.c.l.effect.RenderBatch;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.xml.util.XmlUtil;

import java.util.Hashtable;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

public class BodyDefLoader extends XmlLoader {
	
	/**
	 * Layer passed to GridFactory for grids built from sprite properties; the single-slice
	 * fallback grid passes 1 directly instead.
	 */
	private int layer = 1;
	private int zOrder = 1;
	
	public BodyDefLoader(ResourceBank resourceBank) {
		super(resourceBank, 14, null);
		setSingleResult(true);
	}

	/**
	 * Read a bodydef document of version 1.0 into a single frame set.
	 */
	@Override
	@SneakyThrows
	protected void readXml(XmlPullParser xpp, ObjectArray result) {
		// Acts only when the parser is at the document start, advancing one event to reach the
		// root and checking for bodydef; a version other than 1.0 leaves the result empty.
		if (xpp.getEventType() == XmlPullParser.START_DOCUMENT) {
			xpp.next();
			xpp.getEventType();
			if (xpp.getName().equals("bodydef")) {
				String vs = XmlUtil.getAttribute(xpp, "version");
				if (vs.equals("1.0")) {
					BodyDefFile f = new BodyDefFile(xpp);
					FrameSet npcFrameSet = buildWorld(f.bodies);
					int[] imageSize = measureImage(npcFrameSet);
					attachSprites(npcFrameSet, imageSize[0], imageSize[1]);
					result.add(npcFrameSet);
				}
			}
		}
	}
	
	/** 
	 * Create one sprite for each body, holding a batch for every shape of its fixtures. 
	 */
	private FrameSet buildWorld(BodyDefFile.Body[] bodies) {
		int bodyCount = bodies.length;
		FrameSet result = new FrameSet(bodyCount);
		for (int i = 0; i < bodyCount; i++) {
			BodyDefFile.Body b = bodies[i];
			
			int fc = b.fixtures.length;
			// Each shape of each fixture becomes one batch that carries that fixture's density,
			// friction and restitution: a body with one circle fixture and one three-polygon
			// fixture gets four batches.
			ObjectArray others = new ObjectArray(fc,fc*2);
			for (int j = 0; j < fc; j++) {
				BodyDefFile.Fixture f = b.fixtures[j];
				for (GeometricShape2D shape : f.shapes) {
					// Each batch gets its own copy of the shape.
					GeometricShape2D scaledShape = (GeometricShape2D)shape.copy();
					// Polygons get their transformed vertices updated.
					if (scaledShape instanceof Polygon2D)
						((Polygon2D)scaledShape).updateTransformed();
					others.add(new RenderBatch(scaledShape, f.density, f.friction,	f.restitution));
				}
			}
			RenderBatch[] batches = new RenderBatch[others.size()];
			others.copyTo(batches);
			Sprite s = new Sprite(batches);
			BodyDefFile.AnchorPoint ap = b.anchorPoint;
			// The body name becomes the sprite name and may carry a query string that
			// attachSprites parses later; the anchor offset becomes the sprite position.
			s.setName(b.name);
			s.setPosition(ap.offsetX, ap.offsetY);
			result.add(s);
		}
		return result;
	}
	
	/**
	 * Attach a tile grid to each named sprite of the frame set.
	 */
	private void attachSprites(FrameSet npcFrameSet, int widthOfImage, int heightOfImage) {
		int fc = npcFrameSet.getCount();
		for (int i = 0; i < fc; i++) {
			Sprite fruit = npcFrameSet.getChild(i);
			String label = fruit.getName();
			TileGrid grid = null;
			// Sprites without a name get no grid and are left unchanged.
			if (label != null) {
				// The label is split into a path, which becomes the slice id and the final name,
				// and an optional query of properties.
				String sliceId = UrlUtil.pathOf(label);
				String query = UrlUtil.queryOf(label);
				if (query != null) {
					Hashtable properties = UrlUtil.parseQuery(query, null);
					fruit.setProperties(properties);
					// NEGATIVE_INFINITY tells GridFactory to use the grid's own x and y as the
					// slice base when the sprite has no position.
					float x = Float.NEGATIVE_INFINITY;
					float y = Float.NEGATIVE_INFINITY;
					if (fruit.isPositioned()) {
						// Positions are fractions of the image, with y flipped to count from the
						// top: getX 0.5 and getY 0.25 on a 200x400 image give x 100 and y 300.
						x = fruit.getX() * widthOfImage;
						y = (1 - fruit.getY()) * heightOfImage;
					}
					grid = GridFactory.createGridFixture(properties, layer, x, y, sliceId);
				}
				if (grid == null) { // no grid, the entire frame is one slice
					Rectangle matrix = fruit.getMatrix();
					float w = matrix.width();
					float h = matrix.height();

					float baseX;
					float baseY;
					float x;
					float y;
					if (fruit.isPositioned()) {
						baseX = fruit.getX() * widthOfImage;
						baseY = (1 - fruit.getY()) * heightOfImage;
						// When positioned, the matrix extents are offset from the base, and maxY
						// is subtracted because y runs downward here; when unpositioned, minX and
						// the flipped maxY are used as they are.
						x = matrix.minX + baseX;
						y = baseY - matrix.maxY;
					} else {
						baseX = matrix.minX;
						baseY = heightOfImage - matrix.maxY;
						y = baseY;
						x = baseX;
					}
					// By the argument positions that GridFactory fills, this is a single tile of
					// one column and one row, with order 0, layer 1 and aspect h/w.
					grid = new TileGrid(x,y,w,h,w,h,baseX,baseY, 1, 1, 1, 0, 1, h/w);
				}
				fruit.setImage(grid);
				// Replacing the name with the slice id drops the query part from it.
				fruit.setName(sliceId);
				fruit.resize(widthOfImage, heightOfImage);
				if (!fruit.isPositioned())
					fruit.centerOnImage();
			}
		}
	}
	
	/**
	 * Measure the image from the sprite named IMAGE and size the frame set after it.
	 * Returns the width and height of the image, or zeros if there is no such sprite.
	 */
	protected int[] measureImage(FrameSet npcFrameSet) {
		int[] result;
		Sprite sprite = npcFrameSet.findByName("IMAGE");
		int widthOfImage = 0;
		int heightOfImage = 0;
		if (sprite != null) {
			// The sizes are truncated to int; without an IMAGE sprite both stay 0, and
			// attachSprites then scales positions by zero.
			Rectangle matrix = sprite.getRootFrame();
			widthOfImage = (int) matrix.width();
			heightOfImage = (int) matrix.height();
			npcFrameSet.remove(sprite);
			npcFrameSet.resize(widthOfImage,heightOfImage, false);
			String name = popString();
			name = PathUtil.baseName(name);
			npcFrameSet.setLabel(name);
		}
		result = new int[] { widthOfImage, heightOfImage };
		return result;
	}

}
