/*
 * Level scene that configures a 3 by 4 grid. After the superclass builds its children, it adds
 * effect nodes to layers 4 and 7. Layer 4 gets two 20036 nodes and one 20040 node. Layer 7 gets
 * the other nodes, including one per shape definition that passes the group check and a spray
 * emitter.
 */
package com.galnerio.fling.game;

import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.SprayEmitter;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.audio.cue.TrailRenderer;
import com.nornetor.c.scene.SceneNode;

public abstract class PlayLevel extends AbstractBuilding
{
    public PlayLevel(GameWorldScreen world, int idGame, BaseVehicle vehicle, String vanInfo, LaunchStatsTracker sink)
    {
        // Passes a fixed 0.5 to AbstractBuilding, then sets the grid to 3 by 4.
        super(world, idGame, vehicle, vanInfo, sink, 0.5F);
        setGridSize(3, 4);
    }


    @Override
    protected void createChildNodes()
    {
        // Runs the superclass's setup first; the layer nodes fetched below are read afterwards.
        super.createChildNodes();
        GameWorldScreen world = (GameWorldScreen) owner;

        SceneNode nodePreEffects = getLayerNode(4);
        SceneNode nodePostEffects = getLayerNode(7);

        int[] positions = new int[] {
        		0, 1, 
        };
        // Each position gets a 20036 node in both layers, giving four nodes in total for positions
        // 0 and 1.
        for (int iPos = 0 ; iPos < positions.length ; iPos++)
        {
            int iPosition = positions[iPos];
            SceneNode node;
            node = createNode(20036, iPosition, 256, true);
            nodePreEffects.addChild(node);
            node = createNode(20036, iPosition, 256, true);
            nodePostEffects.addChild(node);
        }

        SceneNode node;
        node = createNode(20037, 0, 256, true);
        nodePostEffects.addChild(node);

        node = createNode(20034, 0, 16, false);
        nodePostEffects.addChild(node);
        node = createNode(20041, 0, 4, false);
        nodePostEffects.addChild(node);
        node = createNode(20039, 0, 32, false);
        nodePostEffects.addChild(node);
        SprayEmitter sprayVisual;
        // This node is cast to SprayEmitter and attached with addEmitter rather than addChild.
        sprayVisual = (SprayEmitter) createNode(20035, 0, 512, false);
        nodePostEffects.addEmitter(sprayVisual);

        // One node per shape definition that belongs to its own group
        int numShapeDefs = world.getShapeDefCount();
        for (int iEntity = 0 ; iEntity < numShapeDefs ; iEntity++)
        {
            int iAbsolute = iEntity + 0;
            ShapeDef shapeDef = world.getDefByIndex(iAbsolute);
            // Null entries are skipped. A definition is used only if its own group contains it.
            if (shapeDef != null && shapeDef.getGroup().contains(shapeDef))
            {
                node = createNode(20033, iAbsolute, 256, false);
                nodePostEffects.addChild(node);
            }
        }

        node = createNode(20042, 0, TrailRenderer.defaultCount(), true);
        nodePostEffects.addChild(node);

        node = createNode(20032, 0, 256, false);
        nodePostEffects.addChild(node);
        
        node = createNode(20040, 0, 128, true);
        nodePreEffects.addChild(node);
    }
}
