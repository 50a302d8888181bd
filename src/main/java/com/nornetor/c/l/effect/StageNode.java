/*
 * Moves a node together with the hero's two TimedAction parts. Every move goes through
 * updateTransform, which lets the hero's ViewMetrics clamp it and then writes it to this node's
 * translation and to both templates, using the camera's height. Moves asked for before the hero is
 * ready accumulate and are replayed on the next depth change.
 */
package com.nornetor.c.l.effect;

import com.nornetor.math.vector.Vector3;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.c.scene.SceneNode;

public class StageNode extends SceneNode {

    /**
     * Offset collected while the owner is not ready yet.
     */
    private Vector3 pendingOffset = new Vector3();

    /**
     * Captured from the factory once at construction and never replaced.
     */
    private final BuoyantEntity owner5;

    public StageNode(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
        setFlag(1, false);
        owner5 = factory.getHero();
    }

    protected final BuoyantEntity getOwner() {
        return owner5;
    }

    protected final ViewMetrics getWorld() {
        return owner5.getBody();
    }

    protected final TimedAction getLeftTemplate() {
        return (TimedAction) owner5.getSecondaryPart();
    }

    protected final TimedAction getRightTemplate() {
        return (TimedAction) owner5.getTertiaryPart();
    }

    public void setFrame(PerspectiveCamera frame) {
        setChildSlot(0, frame);
    }

    public final PerspectiveCamera getFrame() {
        return (PerspectiveCamera) getChildSlot(0);
    }

    protected void applyTransform(Vector3 delta) {
        ViewMetrics m = getWorld();
        m.clampPosition(delta);
    }

    public void updateTransform(Vector3 delta) {
        Vector3 copy = Vector3.obtain();
        copy.set(delta);

        // Clamping and rendering both work on a pooled copy rather than on delta itself.
        this.applyTransform(copy);
        this.applyRenderTransform(copy);

        Vector3.release();
    }

    /**
     * Applies the position to this node and to both templates.
     *
     * @param result
     */
    protected void applyRenderTransform(Vector3 result) {
        ensurePaint().setTranslation(result);

        TimedAction l = getLeftTemplate();
        TimedAction r = getRightTemplate();

        PerspectiveCamera f = getFrame();
        // setFrame must have put a camera in slot 0 before any move, since its height is read
        // unconditionally.
        float floor = f.getHeight();
        if (l != null) {
            l.applyFrame(result, floor);
        }
        if (r != null) {
            r.applyFrame(result, floor);
        }
    }

    protected void translateOwnerBy(float dx, float dy, float dz) {
        Vector3 result = Vector3.obtain();
        getPaint().getTranslation(result);
        result.add(dx, dy, dz);
        // Turns a relative move into an absolute one: the current translation plus the delta.
        updateTransform(result);
        Vector3.release();
    }

    protected void translateBy(float dx, float dy, float dz) {
        translateOwnerBy(dx, dy, dz);
    }

    /**
     * Moves by the given delta, or stores it until the owner is ready.
     */
    public void moveTo(float x, float y, float z) {
        BuoyantEntity owner = getOwner();
        if (owner.isReady()) {
            // A ready but inactive owner drops the move; only an owner that is not ready gets it
            // queued.
            if (owner.isActive()) {
                translateBy(x, y, z);
            }
        } else {
            pendingOffset.add(x, y, z);
        }
    }

    @Override
    protected void onDepthChanged(int busyMark) {
        super.onDepthChanged(busyMark);
        // Queued offsets are summed, so two moves of (1, 0, 0) made before readiness replay as one
        // move of (2, 0, 0), which is then cleared.
        if (!pendingOffset.isZero()) {
            translateBy(pendingOffset.x, pendingOffset.y, pendingOffset.z);
            pendingOffset.setZero();
        }
    }

}
