/*
 * Links one id to one name and keeps IdMap resolvers that are consulted in the order they were
 * added. NameDictionary keeps these entries and uses them to look up values under a type id,
 * adding resolvers through defineRange.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ObjectArray;

/**
 * Single mapping from int code to string.
 */
class DictionaryEntry {
	public final int id;
    public final String name;
    private ObjectArray resolvers;
    
    public DictionaryEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }
    
    public void addResolver(IdMap resolver) {
        // The list is created on the first addResolver. Until then nameFor returns null and idFor
        // returns -1.
        if (resolvers == null) resolvers = new ObjectArray(4, 8);
        resolvers.add(resolver);
    }
    
    /**
     * Returns name for the given id by consulting
     * each of the resolvers in sequence.
     */
    public String nameFor(int id) {
        String result = null;
        if (resolvers != null) {
            for (int i = 0, n = resolvers.getSize(); i < n; ++i) {
                IdMap map = (IdMap) resolvers.get(i);
                // The first resolver giving a non-null name wins, and later resolvers are not
                // asked.
                if ((result = map.nameOf(id)) != null) break;
            }
        }
        return result;
    }
    
    public int idFor(String name) {
        int result = -1;
        if (resolvers != null) {
            for (int i = 0, n = resolvers.getSize(); i < n; ++i) {
                IdMap map = (IdMap) resolvers.get(i);
                // Likewise the first id other than -1 wins, so where ranges overlap the
                // earlier-added map decides.
                if ((result = map.idOf(name)) != -1) break;
            }
        }
        return result;
    }
}
