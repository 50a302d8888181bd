/*
 * Keeps one SoundSet per template of the owning GameEntityFactory and resolves cue lookups by
 * template name. prepare calls dispose, which adds a set for each factory template. renderLevel
 * then calls refresh on every set, which builds sound names from a prefix, the template label or
 * name, a suffix and an index, and stores the indices findSoundIndex returns. findSound finds the
 * set by tag and picks a loaded index for the requested kind through a fallback order.
 */
package com.nornetor.c.l.effect;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.game.core.LevelSetAction;
import com.nornetor.game.core.StructLevel;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.tag.Named;
import com.nornetor.tag.TagSearch;

public class SoundManager extends LevelSetAction {

    private ObjectArray sounds = new ObjectArray(16, 16);
    /**
     * A single builder shared by every SoundSet; tryLoad clears it before building each name.
     */
    private StringBuffer nameBuilder = new StringBuffer();
    
    class SoundSet implements Named {
        
        public EntityTemplate template;
        /**
         * One row per prefix and suffix pair, each holding a single id; firstAvailable treats -1
         * as not found.
         */
        public int[][] slots;
        public int[][] orders;
        
        private String[] prefixes = { "Impact_", "Destroy_", "Destroy_" };
        private String[] suffixes = { "_", "_s_", "_m_" };
        
        private boolean loaded;
        
        public SoundSet(EntityTemplate template) {
            // Fallback orders for pick: kind 0 tries slots 0, 1, 2; kind 1 tries 1, 2, 0; kind 2
            // tries 2, 1, 0. With only slot 2 loaded, every kind returns slot 2's id.
            orders = new int[][] { (new int[] {0, 1, 2}), (new int[] {1, 2, 0}), (new int[] {2, 1, 0}) };
            this.template = template;
            slots = new int[prefixes.length][];
            for (int i = 0;i < slots.length;i++) {
                slots[i] = new int[1];
            }
            ArrayUtil.fillRows(slots, -1, 0, slots.length);
        }
        
        @Override
        public String getTag() {
            return template.name;
        }
        
        /**
         * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException. The result is -1 when no
         * slot in the order is loaded.
         */
        final public int pick(int index) {
            return firstAvailable(slots, orders[index]);
        }
        
        private int firstAvailable(int[][] slots, int[] order) {
            for (int i = 0;i < order.length;i++) {
                int candidate = slots[order[i]][0];
                if (candidate != -1) {
                    return candidate;
                }
            }
            return -1;
        }
        
        public void refresh() {
            // Loading is retried on every call until a pass finds no sound at all. That pass sets
            // loaded and stops later passes, while a pass that finds any sound leaves loaded
            // false.
            if (!loaded) {
                boolean foundAny = false;
                for (int i = 0;i < slots.length;i++) {
                    // A null row is recreated with one entry before loading.
                    if (slots[i] == null) slots[i] = new int[1];
                    if (tryLoad(slots[i], prefixes[i], suffixes[i])) {
                        foundAny = true;
                    }
                }
                if (!foundAny) {
                    loaded = true;
                }
            }
        }
        
        private boolean tryLoad(int[] ids, String prefix, String suffix) {
            boolean foundAny = false;
            for (int i = 0;i < ids.length;i++) {
                // A name is prefix, then label or else name, then suffix, then index; for example,
                // a template labelled Rock gives Destroy_Rock_s_0 for row 1.
                nameBuilder.setLength(0);
                nameBuilder.append(prefix);
                if (template.label != null) {
                    nameBuilder.append(template.label);
                } else {
                    nameBuilder.append(template.name);
                }
                nameBuilder.append(suffix);
                nameBuilder.append(i);
                // Channel 2 is searched, and a miss stores -1.
                ids[i] = findSoundIndex(2, nameBuilder.toString());
                if (ids[i] != -1) {
                    foundAny = true;
                }
            }
            return foundAny;
        }
        
    }
    
    public SoundManager(AudioMixer mixer, BuoyantEntity root) {
        super(mixer, "/Audio/", root);
    }

    /**
     * Registers the sounds once the action is prepared; subclasses add their cues in dispose.
     */
    @Override
    public void prepare() {
        super.prepare();
        dispose();
    }

    public void dispose() {
        // The owner's pool is cast to GameEntityFactory, so any other pool throws
        // ClassCastException. Sets are appended without clearing, so a second call adds a second
        // set per template.
        GameEntityFactory factory = (GameEntityFactory) getOwner().getOwnerPool();
        int count = factory.getCount();
        for (int i = 0;i < count;i++) {
            addSound(factory.getTemplate(i));
        }
    }
    
    public void addSound(EntityTemplate template) {
        sounds.add(new SoundSet(template));
    }
    
    @Override
    public void renderLevel(PairSet entities, StructLevel level) {
        super.renderLevel(entities, level);
        for (int i = 0, count = sounds.size();i < count;i++) {
            SoundSet s = (SoundSet) sounds.get(i);
            s.refresh();
        }
    }

    /**
     * Plays the sound a findSound id names on the channel (2 holds the template sounds).
     */
    public final int setSlot(int channel, int sound) {
        return playChannelSound(channel, sound);
    }

    public int findSound(String name, int type) {
        // type picks the fallback order in SoundSet.pick, so it must be 0, 1 or 2.
        return ((SoundSet) TagSearch.findNamedIn(sounds, name, 0)).pick(type);
    }
    
}
