package com.nornetor.c.l.effect;

import com.nornetor.c.scene.SceneNode;

public abstract class GameActor extends Actor {

    public GameActor(GameEntityFactory factory, int templateClassID, int templateID, DisplayParams params, SceneNode node) {
        super(factory, templateClassID, templateID, params, node);
    }

    public GameActor(GameActor source) {
        super(source);
    }
}
