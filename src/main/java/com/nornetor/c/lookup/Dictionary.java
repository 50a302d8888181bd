/*
 * Two-way lookup between names and int ids, both for types and for values within a type. define,
 * defineAll and defineRange add the mappings that the lookup methods then use; NameDictionary
 * implements it.
 */
package com.nornetor.c.lookup;

/**
 * Name-index lookup.
 */
public interface Dictionary {
    int idOf(int type, String value);
    int idOf(String type);
    String nameOf(int type);
    String qualifiedName(int type, int value, String defaultValue);
    String valueNameOf(int type, int value);
    int valueIdOf(int type, String value);
    void define(int id, String name);
    void defineAll(int startId, String[] names);
    void defineRange(int type, int startId, String[] items);
}
