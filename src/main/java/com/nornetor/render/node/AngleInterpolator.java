/*
 * Maps a position to a value between a start and an end, then scales that value for other angles
 * by a ratio of half-angle tangents against a reference angle. setRange and setPosition both
 * recompute the value, so either may be called first. The default range 0 to 0.13 at position 0
 * gives a value of 0, so hasChanged, isActive and isStereoForced report false until the position
 * moves.
 */
package com.nornetor.render.node;

public class AngleInterpolator
{
     private float length = 300.0F;
     private float value;
     private float refAngle = 1.5707964F;
     private float start;
     private float end;
     private float scale = 1.0F;
     private float limit = 10000.0F;

     /**
      * Computed once from the initial length, giving 150.
      */
     private float halfLength = this.length / 2.0F;

     private float position = 0.0F;

     public AngleInterpolator()
     {
          setRange(0.0F, 0.13F, 1.5707964F);
     }

     public void setRange(float s, float e, float r)
     {
          this.start = s;
          this.end = e;
          this.refAngle = r;
          setPosition(this.position);
     }

     public void setPosition(float f)
     {
          this.position = f;
          // Linear in f: start 0, end 0.13 and f 0.5 give 0.065, and f outside 0..1 goes past the
          // ends.
          this.value = (this.start + (this.end - this.start) * f);
     }

     public final float getRatioAt(float r)
     {
          // With refAngle near π/2 the divisor tan(refAngle/2) is about 1, so r = π/3 gives about
          // 0.577 times the value.
          return r == this.refAngle ? this.value : (float)(Math.tan(r / 2.0F) / Math.tan(this.refAngle / 2.0F)) * this.value;
     }

     public final boolean hasChanged()
     {
          return this.value != this.start;
     }

     public final float getLength()
     {
          return this.length;
     }

     public final float getHalfLength()
     {
          return this.halfLength;
     }

     public final float getScale()
     {
          return this.scale;
     }

     public final float getLimit()
     {
          return this.limit;
     }

     /**
      * Sets the stereo depth strength, the position along the range.
      */
     public final void setDepth(float strength)
     {
          setPosition(strength);
     }

     /**
      * Stereo is in effect while the depth moves the value off its start.
      */
     public final boolean isActive()
     {
          return hasChanged();
     }

     public final boolean isStereoForced()
     {
          return hasChanged();
     }
}
