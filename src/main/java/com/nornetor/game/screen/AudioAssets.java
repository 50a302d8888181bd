/*
 * Sound track reading from /Audio/ that, on each reset, registers the UIButton_Press sound against
 * the pair set {508, -2}.
 */
package com.nornetor.game.screen;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundTrack;
import com.nornetor.c.lookup.PairSet;

public class AudioAssets extends SoundTrack {
  // pairs that play the button press sound
  private PairSet pressSound = new PairSet(new int[] { 508, -2 });
  public AudioAssets(AudioMixer mixer) {
    super(mixer, "/Audio/");
  }
  @Override
  protected void onReset() {
    super.onReset();
    addEntry(0, 0, pressSound, "UIButton_Press");
  }
}
