package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.array.ObjectArray;

/**
 * A grapple that draws its rope with sprite meshes.
 */
public class RopeGrapple extends Grapple
{
	private SpriteBatch mesh;
	private float offsetX;
	private float offsetY;
	private float ropeWidth;
	private float sag;
	private float endOffsetX;
	private float endOffsetY;
	private float endWidth;


	/**
	 * Copy constructor.
	 * @param proto Prototype to copy.
	 */
	public RopeGrapple(RopeGrapple proto)
	{
		super(proto);
		offsetX = proto.offsetX;
		offsetY = proto.offsetY;
		endOffsetX = proto.endOffsetX;
		endOffsetY = proto.endOffsetY;
		ropeWidth = proto.ropeWidth;
		sag = proto.sag;
		endWidth = proto.endWidth;
        
        // copy the mesh as well
		mesh = proto.mesh != null ? (SpriteBatch)proto.mesh.duplicate() : null;
	}
	
	/**
	 * Constructor.
	 * @param screen The game screen.
	 * @param params Display params.
	 * @param offsetX X offset of the rope's far end on the trail mesh.
	 * @param offsetY Y offset of the rope's far end on the trail mesh.
	 * @param endOffsetX X position of the rope's far end on the end mesh.
	 * @param endOffsetY Y position of the rope's far end on the end mesh.
	 * @param ropeWidth Width of the rope at its far end.
	 * @param sag Width of the rope at its near end.
	 * @param endWidth Width of the end of the rope.
	 */
	public RopeGrapple(
		GameWorldScreen screen,
		DisplayParams params,
		float offsetX,
		float offsetY,
		float endOffsetX,
		float endOffsetY,
		float ropeWidth,
		float sag,
		float endWidth,
		ShapeDef startMesh,
		ShapeDef endMesh)
	{
		super(screen, params);
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.endOffsetX = endOffsetX;
		this.endOffsetY = endOffsetY;
		this.ropeWidth = ropeWidth;
		this.sag = sag;
		this.endWidth = endWidth;
		
		ImageData imageData;
		SpriteBatch trail;
		SpriteBatch end;
		// One image serves both meshes, so endMesh must be non-null whenever startMesh is.
		if (startMesh != null)
		{
			imageData = screen.loadImage(startMesh.getResolvedName());
			
			trail = screen.createSpriteBatch(520);
			end = screen.createSpriteBatch(520);
			trail.setSource(imageData, startMesh.getFrame().getGrid());
			end.setSource(imageData, endMesh.getFrame().getGrid());
			// The trail is queued by drawUnder and the end mesh by drawOver.
			trail.setLayer(2);
			end.setLayer(4);
			// Each mesh holds the one quad (two triangles) updateRope rebuilds.
			trail.setDepth3(2);
			end.setDepth3(2);
			this.mesh = trail;
			
			// The end mesh lives in child slot 2, which exists because getSegmentCount returns 3.
			setChildSlot(2, end);
		}
	}
	

	/**
	 * Copy this object.
	 * @return A new object.
	 */
	@Override
	public Object copy()
	{
		return new RopeGrapple(this);
	}
	
	
    @Override
    protected int getSegmentCount()
    {
        // This is read during the base constructor, so it must stay a constant.
        return 3;
    }


	@Override
	protected void attachTo(MeshHost owner)
	{
		super.attachTo(owner);
		// Only the trail mesh is registered with the owner. The end mesh stays in slot 2.
		owner.attachMesh(mesh);
	}

	
	@Override
	protected void setEngaged(boolean engaged)
	{
		super.setEngaged(engaged);
	
		if (!engaged)
		{
			SpriteBatch trailArt = mesh;
			SpriteBatch endArt = (SpriteBatch)getChildSlot(2);
			
			// do not render the art
			if (trailArt != null)
				trailArt.clear();
			if (endArt != null)
				endArt.clear();
		}
	}


	/**
	 * Overridden to update the trail graphics.
	 */
	@Override
	protected void updateRope(Vector3 fromPt, Vector3 toPt, float strength)
	{
	    SpriteBatch trailArt = mesh;
	    SpriteBatch endArt = (SpriteBatch)getChildSlot(2);
        Actor component = (Actor)getChildSlot(1);

        // Every update rebuilds one quad per mesh from scratch.
        trailArt.clear();
        endArt.clear();
        
        // Both meshes are cleared first, so with no target, or strength Float.MAX_VALUE, no rope
        // is drawn.
        if (component != null && strength != Float.MAX_VALUE)
        {
            Box3 bounds = component.getBounds();
            float fromX = fromPt.x;
            float fromY = fromPt.y;

            // pull the rope's start back to the edge of the component's bounds
            Component props = (Component)component.getProperties();
            // The rope start moves back along the pull direction by the bounds extent at angle
            // -maxLife, so it begins at the component's edge. A maxLife of 1E06F skips this.
            if (props.maxLife != 1E06F)
            {
                float aim = -props.maxLife;
                float ca = (float)Math.cos(aim);
                float sa = (float)Math.sin(aim);
                float puff = Vector2.length(bounds.extentX(ca), bounds.extentY(sa));
                fromX -= toPt.x * puff;
                fromY -= toPt.y * puff;
            }
            
            Transform paint = getPaint();
            // Only the trail quad is shifted by the paint's first two components. The end quad
            // uses the unshifted points.
            float ox = paint.getComponent(0);
            float oy = paint.getComponent(1);
            // build the rope quads
            addRopeQuad(trailArt, 
                ox + fromX, 
                oy + fromY, 
                sag, 
                ox + offsetX, 
                oy + offsetY, 
                ropeWidth);
            addRopeQuad(endArt, 
                fromX, 
                fromY, 
                sag, 
                endOffsetX, 
                endOffsetY, 
                ropeWidth);
        }
	}
	
	
	
	protected void addRopeQuad(
			SpriteBatch b,
			float x1, float y1, float w1,
			float x2, float y2, float w2)
	{
		float dx = x2 - x1;
		float dy = y2 - y1;
		float m = Vector2.length(dx, dy);
		// A zero-length segment leaves dx and dy at zero, so the quad collapses instead of
		// dividing by zero.
		if (m > 0)
		{
			dx /= m;
			dy /= m;
		}
		TileGrid grid = b.getGrid();
		float uvR, uvL, uvT, uvB;
		// Texture coordinates span grid cell 0 only.
		uvL = grid.cellX(0);
		uvT = grid.cellY(0);
		uvR = uvL + grid.cellWidth;
		uvB = uvT + grid.cellHeight;

		// offsets from the nominal path
		float ax1 = -dy * w1 / 2;
		float ay1 = dx * w1 / 2;
		float ax2 = -dy * w2 / 2;
		float ay2 = dx * w2 / 2;
		
		// Two triangles cover the quad. u runs from the start edge (left) to the end edge (right),
		// and v follows the side of the path.
		b.addTriangle(
			x1 + ax1, y1 + ay1, uvL, uvB, 
			x2 - ax2, y2 - ay2, uvR, uvT, 
			x2 + ax2, y2 + ay2, uvR, uvB);

		b.addTriangle(
			x1 + ax1, y1 + ay1, uvL, uvB,
			x1 - ax1, y1 - ay1, uvL, uvT,
			x2 - ax2, y2 - ay2, uvR, uvT);
	}
    

    @Override
    protected void drawUnder(ObjectArray gq)
    {
        super.drawUnder(gq);
    	SpriteBatch mesh = this.mesh;
		if (mesh != null)
    	    LayoutUtil.addTo(mesh, gq);
    }

    
    @Override
    protected void drawOver(ObjectArray gq)
    {
        super.drawOver(gq);
        SpriteBatch mesh = (SpriteBatch)getChildSlot(2);
        if (mesh != null)
            LayoutUtil.addTo(mesh, gq);
    }




}
