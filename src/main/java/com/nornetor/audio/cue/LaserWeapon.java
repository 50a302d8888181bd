/*
 * An actor that draws its bounds as a polygon into the SpriteBatch kept as its element. drawBounds
 * chooses the target rectangle and the frame handles. With no shot type it maps the given box
 * through the world at the actor's translation and uses the rigid-body sprite's frame handles.
 * With a shot type it draws into that rectangle, using the handles only when flag 8192 is set.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.scene.SceneNode;

public class LaserWeapon extends Actor
{
    private Rectangle shotType;

    protected LaserWeapon(GameWorldScreen world, int type, int subType, DisplayParams dp)
    {
        super(world, type, subType, dp, null);
        orFlags(2, 8192);
        TileGrid tg = dp.getController().getGrid();
        // Flag 1048576 is added when the controller grid has more than one tile or the stats
        // variant is anything but STANDARD. Because && binds before ||, a null grid still gets the
        // flag for a non-standard variant.
        if ((tg != null) && (tg.getCount() > 1) || (!getStats().variant.equals("STANDARD")))
        {
            addFlags(1048576);
        }
        setFlag(1, false);
    }

    protected LaserWeapon(LaserWeapon o)
    {
        super(o);
        // The shot type goes through ObjectCopier.copyOf instead of the reference being shared.
        shotType = (Rectangle) ObjectCopier.copyOf(o.shotType);
    }

    @Override
    public Object copy()
    {
        return new LaserWeapon(this);
    }

    public void setShotType(Rectangle r)
    {
        shotType = r;
    }

    /**
     * @return the shotType
     */
    public final Rectangle getShotType()
    {
        return shotType;
    }

    /**
     * Registers the frame rectangle the shot draws into; same as setShotType.
     */
    public void addFrame(Rectangle r)
    {
        setShotType(r);
    }

    public final Rectangle getFrameRect()
    {
        return getShotType();
    }

    /**
     * The batch becomes this actor's element in child slot 0, which drawBounds draws into.
     */
    public void addSpriteBatch(SpriteBatch batch)
    {
        setElement(batch);
    }

    /** The batch added with addSpriteBatch. */
    protected final SceneNode getBatch()
    {
        return getElement();
    }

    @Override
    protected void drawBounds(Box3 r3)
    {
        SpriteBatch sb = (SpriteBatch) getBatch();

        GameWorldScreen g = (GameWorldScreen) world;
        // Pooled rectangle, handed back by the recycle call at the end on every branch.
        Rectangle r = Rectangle.obtain();
        Transform m = getPaint();

        Vector3 pos = new Vector3();
        r.set(r3);
        m.getTranslation(pos);

        Sprite ss = getRigidBody().getConfig().sprite;
        // The default nudge is the negated scale of axis 2; only the shot-type branch with flag
        // 8192 sets it to 0.
        float nudge = -m.getAxisScale(2);

        Rectangle comp;
        GeometricShape2D[] gs;

        if (shotType == null)
        {
            // Without a shot type, a fresh rectangle holds the box mapped by the world at the
            // actor's translation.
            comp = g.transformPoint(r, pos, new Rectangle());
            gs = ss.getFrameHandles();
        }
        else
        {
            comp = shotType;

            if (hasAnyFlag(8192))
            {
                gs = ss.getFrameHandles();
                nudge = 0;
            }
            else
            {
                // A shot type without flag 8192 draws with no frame handles.
                gs = null;
            }
        }
        GameWorldScreen.drawPolygon(sb, gs, comp, r3, nudge);
        Rectangle.recycle();
    }

    public void rearm()
    {
        addPath(getPath());
    }
}
