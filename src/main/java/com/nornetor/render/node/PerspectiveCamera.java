/*
 * Camera node that turns field of view, aspect ratio, clip planes and lens shift into a projection
 * matrix, a view matrix and six frustum planes. Setters and readFloats only store parameters and
 * call markDirty(7). That sets bits 1, 2 and 4 of word 7, and getProjectionMatrix, getViewMatrix
 * and getFrustum each rebuild their result only while their bit is set, then clear it. The view
 * and frustum both read the projection through getProjectionMatrix, so a stale projection is
 * rebuilt before they use it. Static helpers convert between field of view, extent and distance,
 * and applyTo builds a pick ray.
 */
package com.nornetor.render.node;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Hexagon;
import com.nornetor.c.q.geometry.Plane3D;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector4;
import com.nornetor.scene.node.LayoutUtil;

/**
 * Camera node with orthographic, perspective and frustum projection modes.
 */
public class PerspectiveCamera extends Node
{
   private static final RotatableTransform tempMatrix = new Matrix4();

   /**
    * Scratch arrays shared by every camera; applyTo overwrites them on each call, so calls on
    * different cameras must not overlap.
    */
   private static final float[]            nearCorners = Vector4.newArray();
   private static final float[]            farCorners  = Vector4.newArray();
   private static final float[]            tempArray   = new float[20];

   // For lens shift
   private float                           lensShiftY;
   private float                           lensShiftX;
   private Hexagon                         frustum;
   private Matrix4                         projectionMatrix = new Matrix4();
   private Matrix4                         viewMatrix       = new Matrix4();

   /**
    * 1 is orthographic, 2 perspective and 3 perspective with lens shift; with 0 no case in
    * getProjectionMatrix matches and the matrix is left as it is.
    */
   protected int                           projectionMode    = 0;

   /**
    * The horizontal field of view.
    */
   protected float                         horizontalFov;

   /**
    * fovY is the vertical field of view in radians, and height holds the aspect ratio passed to
    * setFovAndAspect, which getAspectRatio returns.
    */
   protected float                         fovY;
   protected float                         height;
   protected float                         nearPlane;
   protected float                         farPlane;

   /**
    * Constructs a copy of the given camera.
    */
   public PerspectiveCamera(PerspectiveCamera toCopy)
   {
      super(toCopy);
      projectionMode = toCopy.projectionMode;
      horizontalFov = toCopy.horizontalFov;
      fovY = toCopy.fovY;
      height = toCopy.height;
      nearPlane = toCopy.nearPlane;
      farPlane = toCopy.farPlane;
      lensShiftX = toCopy.lensShiftX;
      lensShiftY = toCopy.lensShiftY;
      // Mirrors whether the source culls; rather than copying the source's planes, this marks its
      // own planes stale so they are recomputed.
      setFrustumEnabled(toCopy.frustum != null);
      projectionMatrix.applyFrom((Transform) toCopy.projectionMatrix);
      viewMatrix.applyFrom((Transform) toCopy.viewMatrix);
   }

   /**
    * Constructs a camera node.
    */
   protected PerspectiveCamera(RenderContext rc, int typeId)
   {
      super(rc, 402, typeId);
      orFlags(2, 4);
      // Frustum culling starts enabled.
      setFrustumEnabled(true);
   }

   protected PerspectiveCamera(RenderContext rc)
   {
      this(rc, 0);
   }

   @Override
   protected int defaultWordCount()
   {
      // Eight words, so word 7 exists; it holds the projection (1), view (2), frustum (4),
      // half-height (8) and inverted-depth (16) bits.
      return 8;
   }

   @Override
   public Object copy()
   {
      return new PerspectiveCamera(this);
   }

   public final Matrix4 getProjectionMatrix()
   {
      if (hasAnyFlagAt(7, 1))
      {
         // Rebuilt only while bit 1 of word 7 is set; with projectionMode 0 the matrix keeps its
         // last contents and the bit is still cleared.
         switch (projectionMode)
         {
            case 1:
               projectionMatrix.setOrtho(fovY, height, nearPlane, farPlane);
               break;
            case 2:
               projectionMatrix.setPerspective(fovY, height, nearPlane, farPlane);
               break;
            case 3:
               projectionMatrix.setPerspectiveFov(fovY, height, nearPlane, farPlane, lensShiftX, lensShiftY);
               break;
         }
         clearFlagsAt(7, 1);
      }
      return projectionMatrix;
   }

   public final RotatableTransform getViewMatrix()
   {
      Matrix4 o = getProjectionMatrix();
      // The view matrix is copied from the current projection and negated, then cached until bit 2
      // of word 7 is set again.
      if (hasAnyFlagAt(7, 2))
      {
         viewMatrix.applyFrom(o);
         viewMatrix.negate();
         clearFlagsAt(7, 2);
      }
      return viewMatrix;
   }

   public void setPerspective(float fovyRadians, float aspectRatio, float near, float far)
   {
      setFovAndAspect(fovyRadians, aspectRatio);
      this.nearPlane = near;
      this.farPlane = far;
      this.projectionMode = 2;
      // markDirty(7) marks projection, view and frustum stale together, since all three depend on
      // these parameters.
      markDirty(7);
   }

   public void setFrustum(float fovyRadians, float aspectRatio, float near, float far, float shiftX, float shiftY)
   {
      setFovAndAspect(fovyRadians, aspectRatio);
      this.nearPlane = near;
      this.farPlane = far;
      // Only mode 3 passes the lens shift on to the matrix; the other modes keep it but ignore it.
      this.lensShiftX = shiftX;
      this.lensShiftY = shiftY;
      this.projectionMode = 3;
      markDirty(7);
   }

   public void setPerspectiveFromAspect(int width, int height, float pad, float near, float far)
   {
      // height / 2 is integer division, so an odd height of 481 gives 240. For example, 640 by 480
      // with pad 240 gives 2 * atan2(240, 240) = pi/2 and an aspect of 640 / 480 = 1.333.
      float fovRadians = 2 * (float) MathUtil.atan2(height / 2, pad);
      setFovAndAspect(fovRadians, (float) width / height);
      this.nearPlane = near;
      this.farPlane = far;
      this.projectionMode = 2;
      setupRenderTransform(width, height, pad);
      markDirty(7);
   }

   private void setupRenderTransform(float width, float height, float pad)
   {
      Transform node = ensurePaint();
      node.resetIdentity();
      // Turns the node half a turn about the x axis and moves it to the screen centre at distance
      // pad. At that distance the vertical extent 2 * pad * tan(fov / 2) equals height, so the
      // view spans the screen.
      node.setRotationAxis(1, 3.1415927F, 1, 0, 0);
      node.translateBy(1, width / 2, height / 2, -pad);
   }

   protected void markDirty(int flags)
   {
      // flags is ORed into word 7, where 7 means projection, view and frustum are all stale; bit 2
      // of the node flags is raised as well, and StereoCamera widens flags before calling this.
      orFlags(7, flags);
      addFlags(2);
   }

   @Override
   public boolean readFloats(int key, float[] store)
   {
      // The base class gets the key first; only keys it rejects are tried here, and an unknown key
      // still returns false.
      boolean value = super.readFloats(key, store);
      if (!value)
      {
         value = true;
         switch (key)
         {
            case 108:
               nearPlane = store[0];
               markDirty(7);
               addFlags(2);
               break;
            case 104:
               farPlane = store[0];
               markDirty(7);
               addFlags(2);
               break;
            case 105:
               // Key 105 carries degrees, and 0.017453292 converts them to radians, so 60 becomes
               // about 1.047; the current aspect ratio is kept.
               setFovAndAspect(store[0] * 0.017453292F, height);
               markDirty(7);
               addFlags(2);
               break;
            default:
               value = false;
         }
      }
      return value;
   }

   private void setFovAndAspect(float fovY, float height)
   {
      this.fovY = fovY;
      this.height = height;
      // horizontalFov is updated in step with fovY, so getWidthAt never reads a stale value.
      this.horizontalFov = computeWidthFromFov(fovY, height);
   }

   public final float getFovY()
   {
      return fovY;
   }

   /**
    * 2 * atan(aspect * tan(fov / 2)).
    */
   public static float computeWidthFromFov(float fovRadians, float height)
   {
      // Example: fovRadians pi/2 and aspect 2 give tan(pi/4) = 1 and 2 * atan(2), about 2.214
      // radians.
      double tanw = Math.tan(0.5f * fovRadians);
      return 2 * (float) Math.atan(height * tanw);
   }

   public static float computeHeightFromFov(float fovRadians, float height)
   {
      // Inverse of computeWidthFromFov, dividing the tangent by the aspect: 2.214 radians at
      // aspect 2 gives back pi/2.
      double tanh = Math.tan(0.5f * fovRadians);
      return 2 * (float) Math.atan(tanh / height);
   }

   public final float getHeight()
   {
      return height;
   }

   protected final float getEffectiveHeight()
   {
      float result = height;
      // Bit 8 of word 7 halves the value; StereoCamera sets it on both eye cameras when the device
      // reports stereo hardware.
      if (hasAnyFlagAt(7, 8))
      {
         result /= 2;
      }
      return result;
   }

   public void setInvertedDepth(boolean inverted)
   {
      setFlagAt(7, 16, inverted);
   }

   public final float getProjectionScale()
   {
      // Going through getProjectionMatrix forces any pending rebuild first; computeFrustumPlanes
      // uses this value as ct.
      return getProjectionMatrix().getScaleComponent(0);
   }

   /**
    * Computes the distance to an image with an extent of size that fits the
    * view field.
    */
   public static float computeDistance(float size, float fovRadians)
   {
      // Half the size over the tangent of half the field of view: size 2 at pi/2 gives 1 /
      // tan(pi/4) = 1.
      size = 0.5f * size;
      fovRadians = 0.5f * fovRadians;
      return size / (float) Math.tan(fovRadians);
   }

   /**
    * Computes the extent in world space that is at the indicated distance
    * (units) from the camera.
    */
   public static float computeExtent(float distance, float fovRadians)
   {
      fovRadians = 0.5f * fovRadians;
      // Inverse of computeDistance: distance 1 at pi/2 gives 2 * 1 * tan(pi/4) = 2.
      return 2 * distance * (float) Math.tan(fovRadians);
   }

   public final float getWidthAt(float distance)
   {
      return computeExtent(distance, horizontalFov);
   }

   public final float getHeightAt(float distance)
   {
      return computeExtent(distance, fovY);
   }

   public final float scaleX(float width, float distance)
   {
      // getWidthAt(nearPlane) / nearPlane is 2 * tan(horizontalFov / 2), so for a nonzero near
      // plane this equals width * getWidthAt(distance).
      return getWidthAt(nearPlane) * width * distance / nearPlane;
   }

   public final float scaleY(float height, float distance)
   {
      return getHeightAt(nearPlane) * height * distance / nearPlane;
   }

   public void applyTo(float x, float y, Transform transform, Ray3D store)
   {
      // The same NDC position is placed at depth -1 and +1 with w set to 1, so both points can be
      // homogenized after the view matrix is applied.
      nearCorners[0] = LayoutUtil.toNdcX(x);
      nearCorners[1] = LayoutUtil.toNdcY(y);
      nearCorners[2] = -1;
      nearCorners[3] = 1; // W
      farCorners[0] = LayoutUtil.toNdcX(x);
      farCorners[1] = LayoutUtil.toNdcY(y);
      farCorners[2] = 1;
      farCorners[3] = 1; // W

      RotatableTransform matrix = getProjectionMatrix();
      // When far / near exceeds 100000, the far point's depth is offset by projection element 11;
      // a zero near plane gives a ratio of 0 and skips this.
      float far = nearPlane != 0 ? farPlane / nearPlane : 0;
      if (far > 100000.0f)
      {
         farCorners[2] += matrix.getElement(11);
      }

      matrix = getViewMatrix();
      matrix.applyToPoints(nearCorners, 0, 1, 4);
      matrix.applyToPoints(farCorners, 0, 1, 4);
      Vector4.homogenize(nearCorners);
      Vector4.homogenize(farCorners);
      // The ray starts at the unprojected near point, and its direction is the far point minus the
      // near point.
      store.set(nearCorners[0], nearCorners[1], nearCorners[2], farCorners[0] - nearCorners[0], farCorners[1]
            - nearCorners[1], farCorners[2] - nearCorners[2]);
      // A null or clean transform leaves the ray in the space produced by the view matrix.
      if (transform != null && !transform.isClean())
      {
         store.transform(transform);
      }
   }

   // ----------------------------------------------------------
   // Support for frustum-based culling
   // ----------------------------------------------------------

   /**
    * Enables or disables the use of frustum-based culling.
    * 
    * @param value
    *           a value indicating whether frustum culling is used during
    *           rendering, or false to disable
    */
   public void setFrustumEnabled(boolean value)
   {
      if (!value)
      {
         this.frustum = null;
      }
      else
      {
         // An existing Hexagon is reused, and enabling always marks its planes stale through bit 4
         // of word 7.
         if (frustum == null)
         {
            this.frustum = new Hexagon();
         }
         orFlags(7, 4);
      }
   }

   /**
    * Returns the camera view frustum, or null if frustum culling is disallowed.
    */
   public Hexagon getFrustum()
   {
      // Planes are recomputed only when culling is enabled and bit 4 is set; with culling disabled
      // this returns null.
      if (frustum != null && hasAnyFlagAt(7, 4))
      {
         computeFrustumPlanes(frustum);
         clearFlagsAt(7, 4);
      }
      return frustum;
   }

   public void computeFrustumPlanes(Hexagon result)
   {
      // Side planes have normal (±ct, 0, -1) / sqrt(1 + ct²), and top and bottom have (0, ±ct,
      // -1/height) / sqrt(ct² + 1/height²), where height is the aspect ratio. With ct 1 and aspect
      // 1, both give components 0.707 and -0.707. Planes 0 and 1 bound z at the near and far
      // distances, and the other four pass through the origin.
      Plane3D[] target = result.planes;
      float ct = getProjectionScale();
      float ct2 = ct * ct;
      float a = 1 + ct2;
      float na;
      float b, c, d;

      float len = 1 / (float) Math.sqrt(a);

      c = ct * len; // n.x
      d = -1 * len; // n.z
      na = 1 / height;
      b = ct / (float) Math.sqrt(ct2 + na * na);
      a = -1 * na / (float) Math.sqrt(ct2 + na * na);

      target[0].setCoefficients(0, 0, -1f, -nearPlane);
      target[1].setCoefficients(0, 0, 1f, farPlane);
      target[2].setCoefficients(c, 0, d, 0);
      target[3].setCoefficients(-c, 0, d, 0);
      target[4].setCoefficients(0, b, a, 0);
      target[5].setCoefficients(0, -b, a, 0);
   }

   /**
    * The building's camera (LightingRenderer) under another name: a perspective projection, as its
    * vertical field of view and the scroller's visible width at each height ask.
    */
   public void setOrthographic(float fovyRadians, float aspectRatio, float near, float far)
   {
      // Delegates to setPerspective, so projectionMode becomes 2, not 1.
      setPerspective(fovyRadians, aspectRatio, near, far);
   }

   public final float getAspectRatio()
   {
      // The height field stores the aspect ratio set through setFovAndAspect.
      return height;
   }

   /**
    * Distance at which an extent of size fills the view field.
    */
   public static float depthFor(float size, float fovRadians)
   {
      return computeDistance(size, fovRadians);
   }
}
