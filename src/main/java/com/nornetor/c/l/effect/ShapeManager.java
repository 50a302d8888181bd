package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeGroup;
import com.nornetor.scene.shape.ShapeRegistry;

import java.util.Hashtable;

/**
 * Shape registry whose shapes are ShapeDefs made from the sprites of loaded frame sets, with
 * named lists of variants beside them.
 */
public class ShapeManager extends ShapeRegistry {

    private Hashtable variants = new Hashtable();

    @Override
    protected Shape createShape(ShapeGroup group, String baseName, String[] variants) {
        return new ShapeDef(group, baseName, variants);
    }

    /**
     * The flipped shape shares the base's sprite and image, drawn mirrored.
     */
    @Override
    protected Shape flipShape(Shape base) {
        String[] old = base.getVariants();
        String[] names = new String[old == null ? 1 : old.length + 1];
        if (old != null) {
            System.arraycopy(old, 0, names, 0, old.length);
        }
        names[names.length - 1] = "FLIPX";
        ShapeDef flipped = (ShapeDef) createShape(base.getGroup(), base.getBaseName(), names);
        flipped.addFlags(base.getFlags());
        flipped.setShapeData(base.getShapeData().withOrientation(1));
        flipped.setFrame(((ShapeDef) base).getFrame());
        return flipped;
    }

    @Override
    public void dispose() {
        super.dispose();
        variants = null;
    }

    /**
     * Adds one shape per sprite of the frame set to the group, under the given variant.
     */
    public void loadShapes(String groupName, FrameSet frames, int layer, String label, String variant) {
        for (int i = 0, n = frames.getCount(); i < n; i++) {
            Sprite sprite = frames.getChild(i);
            ShapeDef shape = (ShapeDef) addShape(groupName, sprite.getTag(), null, layer, label, variant,
                    sprite.getImage(), 0, sprite.getFrameCount(), 0, 1.0f);
            shape.setFrame(sprite);
        }
    }

    public final int getCount() {
        return getShapeCount();
    }

    public final ShapeGroup getGroupAt(int index) {
        return getGroup(index);
    }

    /**
     * The shape with that id, after any name override.
     */
    public final ShapeDef getShape(String name) {
        String resolved = resolveOverride(name);
        return (ShapeDef) getShapeById(resolved != null ? resolved : name);
    }

    public final ShapeDef findShape(String name) {
        return getShape(name);
    }

    public final ShapeDef lookupShape(String name) {
        return getShape(name);
    }

    /** The names of every store: each group's variants. */
    public final String[] getStoreNames() {
        ObjectArray names = new ObjectArray(8, 8);
        for (int g = 0; g < getCount(); g++)
            for (int v = 0; v < getGroupAt(g).getVariantCount(); v++)
                names.add(getGroupAt(g).getVariantName(v));
        String[] result = new String[names.size()];
        names.copyTo(result);
        return result;
    }

    public final void collectStores(ObjectArray shapeIds, ObjectArray groupArray, ObjectArray variantArray) {
        collectNames(shapeIds, groupArray, variantArray);
    }

    public void putVariants(String key, String[] names) {
        variants.put(key, names);
    }

    public final String[] getVariants(String key) {
        return (String[]) variants.get(key);
    }

    public final String getVariant(String key, int index) {
        return getVariants(key)[index];
    }
}
