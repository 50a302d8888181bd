/*
 * Named label whose tag is its changeable title; the fixed name falls back to the title when none
 * is given.
 */
package com.nornetor.game.core;

import com.nornetor.tag.Named;

public class LevelLabel implements Named {
    private final String name;
    private String title;

    public LevelLabel(String title, String name) {
        setTitle(title);
        if (name != null) {
            this.name = name;
        } else {
            this.name = title;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTag() {
        return this.title;
    }
}
