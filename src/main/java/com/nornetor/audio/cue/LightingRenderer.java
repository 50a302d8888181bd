/*
 * Draws a building node through the perspective camera that is its parent entity. The camera's
 * projection is rebuilt only when the viewport bounds change or a different camera arrives. The
 * building's light children are then handed to the base renderer before it draws.
 */
package com.nornetor.audio.cue;

import com.nornetor.core.math.geometry.Rect;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Renderable;
import com.nornetor.c.scene.SceneNode;

/**
 * Renders a building through its perspective camera.
 *
 */
public class LightingRenderer extends Renderable {
    /**
     * Starts true so the first render always builds the projection.
     */
    private boolean needsUpdate = true;
    
    /**
     * Creates the renderer.
     * @param game the render context
     */
    public LightingRenderer(RenderContext game) {
        super(game);
    }
    
    @Override
    public void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        needsUpdate = true;
    }
    
    @Override
    public void render(Canvas2 ctx, SceneNode node, int currentTime, int channel) {
        AbstractBuilding building = (AbstractBuilding)node;
        PerspectiveCamera perspective = (PerspectiveCamera)building.getParentEntity();

        /* Rebuild the projection when the bounds or the camera changed. */
        if (needsUpdate || perspective != getTexture()) {
            Rect viewport = getViewport();
            // The float cast avoids integer division: an 800 by 600 viewport gives 1.333 rather
            // than 1.
            float aspect = (float)viewport.width /viewport.height;
            float vFov   = PerspectiveCamera.computeHeightFromFov(
                    building.getCameraSettings().getFieldOfView(), aspect);
            float c      = building.getScale();
            // The near and far planes scale with the building: a scale of 2 gives 0.2 and 2000.
            perspective.setOrthographic(vFov, aspect, 0.1f *c, c *1000.0f);
            // Stored so that the next render can tell, by identity, whether the camera changed.
            setTexture(perspective);
            needsUpdate  = false;
        }

        SceneNode light = building.getChildSlot(1);
        if (light != null) {
        	setLights(light.getChildList());
        }
        super.render(ctx, node, currentTime, channel);
    }

}
