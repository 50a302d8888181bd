/*
 * Gives a track list whose item names come from getGroupNames, which returns null here, so the
 * names stay null unless a subclass overrides it.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.TrackItem;
import com.nornetor.c.l.effect.TrackList;

public class GateGroup extends TrackList {
    public static final String defaultName = makeName(1);

    public GateGroup(TrackItem[] tracks) {
        super(tracks);
    }

    /** The names of the item groups; null when there are none. */
    public String[][] getGroupNames() {
        return null;
    }

    @Override
    public final String[][] getItemNames() {
        return getGroupNames();
    }

    /**
     * makeName(3) gives "MG3"; defaultName is "MG1".
     */
    protected static String makeName(int ordinal) {
        return "MG" + ordinal;
    }
}
