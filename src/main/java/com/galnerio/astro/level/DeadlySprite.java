/*
 * Component whose constructor passes its arguments and one fixed constant to the superclass.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.Component;

public class DeadlySprite extends Component {

  public DeadlySprite(int r, int c, int layer, int row, int col) {
    super(r, c, 589505315, layer, row, col);
  }
}
