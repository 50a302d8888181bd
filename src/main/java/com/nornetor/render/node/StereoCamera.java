package com.nornetor.render.node;
import com.nornetor.c.q.matrix.Transform;

/**
 * This camera type shares a parent camera, with two child cameras that are
 * configured for each "eye".
 */
public class StereoCamera extends PerspectiveCamera
{
   /**
    * Two child PerspectiveCameras: child 0 and child 1, one per eye.
    */
   private float eyeSeparation;
   private float convergence;

   /**
    * Constructs a new StereoCamera.
    */
   protected StereoCamera(RenderContext rc)
   {
      super(rc, 1);
      setFlag(2, false);
      PerspectiveCamera mdl = (PerspectiveCamera) rc.createNodeOfType(402, 0);
      PerspectiveCamera model = (PerspectiveCamera) rc.createNodeOfType(402, 0);
      // With stereo hardware (side by side) both eyes use half the height.
      if (rc.getDevice().getCapabilities().getBoolean("stereo3DHardware"))
      {
         mdl.orFlags(7, 8);
         model.orFlags(7, 8);
      }
      setChild(0, mdl);
      setChild(1, model);
   }

   /**
    * Returns the indicated eye camera.
    * 
    * @param index
    *           the left eye (0) or right eye (1)
    * @return the PerspectiveCamera for the eye
    */
   public PerspectiveCamera getEye(int index)
   {
      // Bit 32 marks eye frusta stale and bit 64 eye offsets; both are refreshed before an eye is
      // returned.
      if (hasAnyFlagAt(7, 32))
      {
         updateEyes();
      }
      if (hasAnyFlagAt(7, 64))
      {
         updateEyeOffsets();
      }
      return (PerspectiveCamera) getChildSlot(index);
   }

   /**
    * Sets the eye separation, or the horizontal distance from one eye to the
    * other.
    */
   public void setEyeSeparation(float separation)
   {
      this.eyeSeparation = separation;
      // 96 sets both bits, since separation feeds frusta and offsets.
      orFlags(7, 96);
   }

   /**
    * Sets the convergence to a new value.
    */
   public void setConvergence(float convergence)
   {
      this.convergence = convergence;
      orFlags(7, 32);
   }

   @Override
   protected void markDirty(int flags)
   {
      // Any change to the parent camera also marks the eye frusta stale.
      super.markDirty(flags | 0x20);
   }

   protected void updateEyes()
   {
      PerspectiveCamera mdl = (PerspectiveCamera) getChildSlot(0);
      PerspectiveCamera model = (PerspectiveCamera) getChildSlot(1);
      // Each eye gets half the separation with opposite signs; 0.06 gives -0.03 and 0.03, passed
      // as the Y lens shift with convergence as X.
      float eyeSep = eyeSeparation / 2;
      mdl.setFrustum(fovY, height, nearPlane, farPlane, convergence, -eyeSep);
      model.setFrustum(fovY, height, nearPlane, farPlane, convergence, eyeSep);
      clearFlagsAt(7, 32);
   }

   private void updateEyeOffsets()
   {
      float eyeSep = eyeSeparation / 2;
      setEyeOffset(0, -eyeSep);
      setEyeOffset(1, eyeSep);
      clearFlagsAt(7, 64);
   }

   private void setEyeOffset(int index, float offset)
   {
      PerspectiveCamera p = (PerspectiveCamera) getChildSlot(index);
      Transform node = p.ensurePaint();
      node.resetIdentity();
      node.translateBy(1, offset, 0, 0);
   }

   @Override
   public void setInvertedDepth(boolean enabled)
   {
      // Both eyes follow the parent's depth setting.
      super.setInvertedDepth(enabled);
      ((PerspectiveCamera) getChildSlot(0)).setInvertedDepth(enabled);
      ((PerspectiveCamera) getChildSlot(1)).setInvertedDepth(enabled);
   }
}
