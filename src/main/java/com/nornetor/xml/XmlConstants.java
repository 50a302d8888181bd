/*
 * Holds a public array of tag names whose single entry is "xml".
 */
package com.nornetor.xml;

public class XmlConstants {
    public static final String[] TAG_NAMES = new String[] {
        "xml"
    };
}
