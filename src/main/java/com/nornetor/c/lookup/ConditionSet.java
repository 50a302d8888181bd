/*
 * Ties a list of key pairs to resource references built from labels of one type, one reference per
 * label. start, also reached through initialize and attach, loads each reference from a
 * ResourceBank and passes newly loaded values through transform, which subclasses may override.
 * applyPairs instead updates the loading of every reference, depending on whether any of these
 * pairs matches another PairSet. The accessors return the stored values; some of them cast to
 * ImageData.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceRef;
import com.nornetor.resource.ResourceStarter;

/**
 * Resource entries associated with a set of key pairs.
 */
public class ConditionSet extends BitFlags implements ResourceStarter {

    private PairSet pairs;
    private ObjectArray entries;

    /**
     * pairs alternates keys and values, so {1, 2, 3, 4} holds (1, 2) and (3, 4). References are
     * added in label order, so accessor index i matches labels[i].
     */
    public ConditionSet(int[] pairs, int labelType, String[] labels) {
        this.pairs = new PairSet(pairs);
        entries = new ObjectArray(labels.length, labels.length * 4);
        for (int i = 0, n = labels.length; i < n; ++i) {
            addNamedEntry(labelType, labels[i]);
        }
    }

    public ConditionSet(int key1, int key2, int labelType, String label) {
        this(new int[] {key1, key2}, labelType, new String[] {label});
    }


    public final PairSet getPairs() {
        return pairs;
    }

    public final int pairCount() {
        return pairs.getCount();
    }

    public final boolean hasPair(int key1, int key2, boolean matchWildcards) {
        // matchWildcards goes to PairSet.indexOfPair, where -2 on either side matches any key or
        // value.
        return pairs.indexOfPair(key1, key2, matchWildcards) != -1;
    }

    public final int countEnabled() {
        int result = 0;
        for (int i = 0, n = entries.getSize(); i < n; ++i) {
            // Counts only the references that report holding a value.
            if (entryAt(i).hasValue()) ++result;
        }
        return result;
    }

    protected void addEntry(ResourceRef entry) {
        entries.add(entry);
    }

    protected void addNamedEntry(int entryType, String name) {
        addEntry(new ResourceRef(entryType, name));
    }

    protected final ResourceRef entryAt(int index) {
        return (ResourceRef) entries.get(index);
    }

    public final Object valueAt(int index) {
        return entryAt(index).getValue();
    }

    public final ImageData objectAt(int index) {
        // The cast means a value of another type throws ClassCastException here, whereas valueAt
        // returns it uncast.
        return (ImageData) entryAt(index).getValue();
    }

    public final ImageData imageAt(int index) {
        return objectAt(index);
    }

    public final Object firstValue() {
        // Both first accessors read index 0, the reference built from the first label.
        return valueAt(0);
    }

    public final ImageData firstObject() {
        return (ImageData) valueAt(0);
    }


    /**
     * Updates the loading of all entries, depending on whether
     * any of this set's pairs is contained in other.
     */
    public void applyPairs(ResourceBank resources, PairSet other) {
        boolean incident;
        PairSet pairs = getPairs();
        int pairCount = pairCount();
        // A null other counts as no match, so every entry is updated with incident false.
        if (other == null) {
            incident = false;
        } else {
            incident = false;
            for (int i = 0; i < pairCount; ++i) {
                int key1 = pairs.keyAt(i);
                int key2 = pairs.valueAt(i);
                // containsPair on other treats -2 as a wildcard, so a pair (3, 4) here also
                // matches (-2, 4) in other. The first match ends the search.
                if (other.containsPair(key1, key2)) {
                    incident = true;
                    break;
                }
            }
        }

        // Every entry gets the same incident flag, whatever its label.
        for (int i = 0, n = entries.getSize(); i < n; ++i) {
            ((ResourceRef) entries.get(i)).updateLoad(resources, incident);
        }
    }



    public void start(ResourceBank resources) {
        for (int i = 0, n = entries.getSize(); i < n; ++i) {
            final ResourceRef e = (ResourceRef) entries.get(i);
            // Only a value that loadValue reports as loaded goes through transform and is stored
            // back.
            if (e.loadValue(resources)) {
                e.setValue(transform(e.getValue()));
            }
        }
    }


    public void initialize(ResourceBank resources) {
        start(resources);
    }

    public void attach(ResourceBank resources) {
        start(resources);
    }


    /**
     * Called after a value is loaded; returns it unchanged by default.
     * @param value Object
     * @return Object
     */
    protected Object transform(Object value) {
        return value;
    }

}
