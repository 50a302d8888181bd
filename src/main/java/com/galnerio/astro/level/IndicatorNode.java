/*
 * Scene node holding a primary sprite in child slot 0 and an animated overlay in slot 1.
 * MachineRig puts one in its arm group. Each onDepthChanged picks the overlay frame from the state
 * time, and getPrimaryNode gives the sprite in slot 0.
 */
package com.galnerio.astro.level;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.StyledSprite;

public class IndicatorNode extends SceneNode {

  public IndicatorNode(GameWorld scene, int w, int h, StyledSprite primary, StyledSprite overlay) {
    super(scene, w, h);
    setFlag(2, false);
    setFlagMask(2, 128);
    setChild(0, primary);
    setChild(1, overlay);
  }

  public IndicatorNode(IndicatorNode n) {
    super(n);
  }

  @Override
  public Object copy() {
    return new IndicatorNode(this);
  }

  // Cycles the overlay through its frames, one every 250 time units.
  @Override
  protected void onDepthChanged(int time) {
    super.onDepthChanged(time);
    StyledSprite overlay = (StyledSprite) getChildSlot(1);
    if( overlay != null ) {
      // State time 1300 with 4 frames gives 1300 / 250 = 5, and 5 % 4 = 1, so frame 1; the modulo
      // wraps the cycle.
      overlay.setFrame((getStateTime() / 250) % overlay.getFrameCount());
    }
  }

  public final StyledSprite getPrimaryNode() {
    return (StyledSprite) getChildSlot(0);
  }
}
