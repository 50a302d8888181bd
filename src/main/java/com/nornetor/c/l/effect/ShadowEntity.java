/*
 * Draws a stroked outline sized from view metrics. The constructor takes the frame from
 * view.fillBox, a line width of 1 / zoom and the inverse of the aspect. onShapeChanged uses that
 * inverse to rescale the vertical extent of the box it adds as a path on handle child 1.
 * createHandle builds the two-child group that onShapeChanged reads, so the slot index there
 * depends on it.
 */
package com.nornetor.c.l.effect;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.StrokedShape;

public class ShadowEntity extends StrokedShape {

    private float inverseAspect;

    public ShadowEntity(SceneBuilder factory, int typeId, int subtypeId, ViewMetrics view) {
        super(factory, typeId, subtypeId);
        setFlags(128 << 10);
        setColor(0, ColorUtil.scaleChannelF(-7829368, 0, 64));
        Rectangle frame = new Rectangle();
        view.fillBox(frame);
        setStyle(frame);
        // For example, zoom 4 gives a line width of 0.25.
        setLineWidth(1 / view.getZoom());
        inverseAspect = 1 / view.getAspect();
    }
    
    public ShadowEntity(ShadowEntity copy) {
        super(copy);
        this.inverseAspect = copy.inverseAspect;
    }
    
    public final void setColorAt(int index, int color) {
        setColor(index, color);
    }

    @Override
    public Object copy() {
        return new ShadowEntity(this);
    }

    @Override
    public Object getPayload() {
        // The payload is a new DisplayParams with no parent and a new Rectangle built from the
        // current bounds.
        return new DisplayParams(null, new Rectangle(getBounds()));
    }
        
    @Override
    protected SceneNode createHandle() {
        SceneBuilder factory = (SceneBuilder) getRoot();
        SceneNode group = factory.createGroup(2);
        // Child 0 gets a rect from a separate obtainRect call; only the rect placed in child 1
        // receives setStyle(2, 32).
        ColoredElement rect = factory.obtainRect(578);
        group.setChild(0, factory.obtainRect(578));
        rect.setStyle(2, 32);
        group.setChild(1, rect);
        return group;
    }
    
    @Override
    protected void onShapeChanged(Box3 box) {
        SceneNode path = getContent().getChildSlot(1);
        Box3 pathBox = Box3.obtain();
        float height = box.getHeight();
        // yScale = width × inverseAspect / height. For example, width 120, height 40 and aspect
        // 1.5 give 80 / 40 = 2, so minY and maxY are doubled. A zero height makes the scale
        // infinite or NaN.
        float yScale = box.getWidth() * inverseAspect / height;
        pathBox.set(box);
        pathBox.minY *= yScale;
        pathBox.maxY *= yScale;
        path.addPath(pathBox);
        // Box3.obtain and Box3.recycle bracket the use of the temporary box.
        Box3.recycle();
    }

}
