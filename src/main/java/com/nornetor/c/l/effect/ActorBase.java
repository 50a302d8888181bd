/*
 * Base for scene entities that keep their own BuoyantEntity owner and answer list item queries
 * through an overridable action hook. The owner starts as the factory's hero and changes only when
 * setOwnerNode gets a non-null entity. isSelectable and getSize forward to supportsAction and
 * handleAction, and deactivation can also reset a styled sprite's mode to 0.
 */
package com.nornetor.c.l.effect;

import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.SceneObject;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.c.al.scene.CornerResizer;

public abstract class ActorBase extends SwappableEntity implements ItemPolicy {

    BuoyantEntity owner2;

    /**
     * @param factory
     * @param templateClassID
     * @param templateID
     */
    public ActorBase(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
        owner2 = factory.getHero();
    }

    public ActorBase(ActorBase source) {
        super(source);
        // A copy takes the world's hero as its owner rather than the source's owner2.
        owner2 = getWorld().getHero();
    }

    /**
     * The node wrapped in slot 0.
     */
    public final SceneNode getNode() {
        return getElement();
    }

    public final GameEntityFactory getWorld() {
        return (GameEntityFactory) owner;
    }

    @Override
    public final ActorEntity getOwnerNode() {
        return getOwner();
    }

    public final BuoyantEntity getOwner() {
        return owner2;
    }

    @Override
    public void setOwnerNode(ActorEntity newOwner) {
        super.setOwnerNode(newOwner);
        if (newOwner != null) {
            // A null newOwner leaves owner2 as it was, though the superclass still receives the
            // null.
            owner2 = (BuoyantEntity) newOwner;
        }
    }

    @Override
    public boolean isSelectable(int renderFlags) {
        return supportsAction(renderFlags);
    }

    @Override
    public int getSize(SceneNode frame, int renderFlags) {
        // The frame becomes the action source and renderFlags the action type, so by default every
        // size is 1.
        return handleAction(frame, renderFlags);
    }

    /**
     * Whether the collider's action of this type goes to handleAction; subclasses narrow it.
     */
    public boolean supportsAction(int type) {
        return true;
    }

    /**
     * Handles an action the collider passes on; returns 1 when it was taken.
     */
    public int handleAction(SceneObject source, int actionType) {
        return 1;
    }

    @Override
    public com.nornetor.c.al.scene.Entity buildCollider() {
        CornerResizer resize = (CornerResizer) ensureCollider(3);
        resize.setFlagged(true);
        resize.setDefaultFilter(7088);
        return resize;
    }

    /**
     * As deactivate; with resetMode false the node keeps its mode.
     */
    public final boolean deactivate(boolean resetMode) {
        // true runs this class's deactivate with its mode reset; false goes straight to the
        // superclass.
        return resetMode ? deactivate() : super.deactivate();
    }

    @Override
    public boolean deactivate() {
        // The node is captured first; its mode goes back to 0 only if deactivation succeeds, the
        // node is a StyledSprite and its mode is not already 0.
        SceneNode s = getNode();
        boolean ok = super.deactivate();
        if (ok) {
            if (s instanceof StyledSprite) {
                StyledSprite ss = (StyledSprite) s;
                if (ss.getMode() != 0) {
                    ss.setMode(0);
                }
            }
        }
        return ok;
    }

}
