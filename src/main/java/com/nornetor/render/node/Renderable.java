/*
 * View that lays out a target through a RenderTarget using a chosen camera and light list. render
 * picks the camera and lights, then runs one layout pass or two stereo passes. Per pass it stores
 * the camera, its matrix state and a pass number that the overridden callbacks read. createBounds
 * applies the camera, lights and viewport for the pass and returns the culling shape. applyStep
 * and onLayoutDone adjust step flags and the color mask by pass.
 */
package com.nornetor.render.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape3D;
import com.nornetor.c.q.geometry.Hexagon;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.math.geometry.Rect;

public class Renderable extends LayoutView
{
  /**
   * Camera set by the caller or, if unset, taken from the render target on the first render and
   * kept.
   */
  private PerspectiveCamera texture;
  private ObjectArray mesh;
  /**
   * Camera of the current pass, replaced by an eye camera during stereo.
   */
  private PerspectiveCamera activeTexture;
  private ObjectArray activeMesh;
  private SceneNode activeNode;
  /**
   * 0 is mono, 1 and 2 are the halves of side-by-side stereo, and 3 and 4 are the color-masked
   * stereo eyes.
   */
  private int pass;
  private Box3 batch = new Box3();
  private RotatableTransform matrixState = null;
  /**
   * Reused for both eyes, holding each eye's combined matrix in turn.
   */
  private final RotatableTransform tempState = new Matrix4();
  private final Hexagon batchRenderer = new Hexagon();
  protected final RenderDevice renderer2;
  private final SlotNode material;
  private SkinnedMesh effect;
  private final Rect viewport = new Rect();

  protected Renderable(RenderContext container)
  {
    super(container);
    this.renderer2 = container.getRenderDevice();

    // Creates and starts loading the material of type 412, and an effect shape whose part 0 uses a
    // separately loaded effect material.
    this.material = ((SlotNode)container.create(412));
    container.startLoad(this.material);

    SlotNode effectMaterial = container.createEffect(1);
    container.startLoad(effectMaterial);

    this.effect = container.createCannedShape(1);
    this.effect.setPartTransform(0, effectMaterial);
    this.effect.setChannel(6, -1);

    // Flags 48 include 32, so culling uses the camera frustum unless flag 64 is added.
    addFlags(48);
  }

  @Override
  protected void onDispose()
  {
    super.onDispose();
    this.effect.dispose();
  }

  public void setTexture(PerspectiveCamera cam)
  {
    this.texture = cam;
  }

  public final PerspectiveCamera getTexture()
  {
    return this.texture;
  }

  private RotatableTransform resolveState(PerspectiveCamera src) {
    // A camera with a parent uses its back paint, and one without uses its paint.
    return src.getParent() != null ? (RotatableTransform)src.getBackPaint() : (RotatableTransform)src.getPaint();
  }

  public void setMesh(ObjectArray lights)
  {
    this.mesh = lights;
  }

  /**
   * Layout of a target goes through render, which subclasses override.
   */
  @Override
  public void layoutChild(Canvas2 container, SceneNode target, int sx, int sy)
  {
    render(container, target, sx, sy);
  }

  /**
   * The view bounds as a viewport rectangle, copied on each call.
   */
  public final Rect getViewport()
  {
    // The same Rect is returned each time, so earlier callers see it overwritten.
    viewport.copyFrom(bounds);
    return viewport;
  }

  public void render(Canvas2 container, SceneNode target, int sx, int sy)
  {
    RenderTarget rt = (RenderTarget)container;
    // All mask channels are restored before any pass runs.
    rt.setColorMask(true, true, true);

    rt.clearState();

    if (this.texture == null) {
      this.texture = rt.getCamera(0);
    }

    // With no lights set, a SortedGroup target supplies its own lights and node. Otherwise one
    // spotlight is created with a field of 0.7853982 radians, a quarter of pi, and stored in mesh
    // for later calls.
    if (this.mesh == null) {
      if ((target instanceof SortedGroup)) {
        this.activeMesh = ((SortedGroup)target).getLights();
        this.activeNode = target;
      }
      else {
        Spotlight spotlight = (Spotlight)this.renderer2.getRenderContext().create(403);
        spotlight.setMode(1);
        spotlight.ensurePaint().setPerspective(0.7853982F, 1.0F, 1.0F, -1.0F);
        this.mesh = new ObjectArray(1);
        this.mesh.add(spotlight);

        this.activeMesh = this.mesh;
        this.activeNode = null;
      }
    }
    else {
      this.activeMesh = this.mesh;
      this.activeNode = null;
    }

    this.activeTexture = this.texture;
    this.matrixState = resolveState(this.activeTexture);

    boolean allowStereo = rt.getSettings().hasFlags(64);
    // Stereo runs only for a StereoCamera, and only when settings flag 64 is on or the state
    // tracker forces it.
    if (((this.activeTexture instanceof StereoCamera)) && ((allowStereo) || (this.renderer2.getStateTracker().isStereoForced())))
    {
      StereoCamera sc = (StereoCamera)this.activeTexture;
      PerspectiveCamera left = sc.getEye(0);
      PerspectiveCamera right = sc.getEye(1);

      RotatableTransform parentState = this.matrixState;
      // Each eye's matrix is its own paint, prefixed by the camera's resolved state when that
      // state exists.
      if (parentState == null)
        this.tempState.set(left.getPaint());
      else {
        this.tempState.set(parentState);
        this.tempState.combine(0, left.getPaint());
      }

      // Side-by-side when allowed by settings, color-masked when only forced.
      this.pass = (allowStereo ? 1 : 3);
      this.activeTexture = left;
      this.matrixState = this.tempState;
      super.layoutChild(rt, target, sx, sy);

      // tempState is overwritten for the right eye once the left layout has finished.
      if (parentState == null)
        this.tempState.set(right.getPaint());
      else {
        this.tempState.set(parentState);
        this.tempState.combine(0, right.getPaint());
      }

      this.pass = (allowStereo ? 2 : 4);
      this.activeTexture = right;
      this.matrixState = this.tempState;
      super.layoutChild(rt, target, sx, sy);
    } else {
      this.pass = 0;
      super.layoutChild(rt, target, sx, sy);
    }
  }

  @Override
  protected void applyStep(Canvas2 container, int flags)
  {
    // Second-eye passes keep only bit 2. For example, flags 3 becomes 2 and flags 1 becomes 0, in
    // which case the superclass step is skipped.
    if ((this.pass == 2) || (this.pass == 4))
      flags &= 2;
    if (flags != 0)
      super.applyStep(container, flags);
  }

  @Override
  protected void onLayoutDone(Canvas2 container)
  {
    super.onLayoutDone(container);
    RenderTarget rt = (RenderTarget)container;
    // Pass 3 leaves only the first mask channel on and pass 4 the other two; other passes restore
    // all three.
    switch (this.pass) {
    case 3:
      rt.setColorMask(true, false, false);
      break;
    case 4:
      rt.setColorMask(false, true, true);
      break;
    case 1:
    case 2:
    default:
      rt.setColorMask(true, true, true);
    }
  }

  @Override
  protected GeometricShape3D createBounds(Canvas2 container, SceneNode target, int levels)
  {
    RenderTarget rt = (RenderTarget)container;
    RenderTarget.applyLevels(rt, levels);

    // Camera, lights and view are applied before the viewport so the pass sees this pass's camera.
    rt.setCamera(this.activeTexture, this.matrixState);
    rt.setLights(this.activeMesh, this.activeNode);
    rt.applyView();

    int sx = this.bounds.left;
    int sy = this.bounds.top;
    int sw = this.bounds.width;
    int sh = this.bounds.height;

    GeometricShape3D shape = null;
    // For example, width 800 at left 0 gives x 0 and width 400 in pass 1, and x 400 and width 400
    // in pass 2.
    switch (this.pass) {
    case 1:
      sw /= 2;
      break;
    case 2:
      sx += sw / 2;
      sw /= 2;
    }

    rt.setViewport(sx, sy, sw, sh);

    // Flag 64 culls with a box over the viewport, spanning z from minus the far plane to minus the
    // near plane. Flag 32 uses the frustum moved by the view transform. With neither flag, no
    // shape is returned.
    if (hasFlags(64)) {
      this.batch.setBounds(sx, sy, -this.activeTexture.farPlane, sx + sw, sy + sh, -this.activeTexture.nearPlane);

      shape = this.batch;
    }
    else if (hasFlags(32)) {
      this.batchRenderer.setFrustum(this.activeTexture.getFrustum());
      shape = this.batchRenderer;
      shape.transform(rt.getViewTransform());
    }

    return shape;
  }

  @Override
  protected GeometricShape3D renderWithState(SceneNode node, Transform matrix, GeometricShape3D shape)
  {
    // Without applyShape, a node is culled when its bounds sphere is missing or has containment
    // type 0 against the shape. Nodes without a bounds node keep the shape.
    if (this.applyShape) {
      shape = super.renderWithState(node, matrix, shape);
    }
    else
    {
      ShapeNode unhidable = node.getBoundsNode();
      if (unhidable != null) {
        Sphere sphere = unhidable.getBounds();
        if (sphere == null)
          shape = null;
        else if (shape.getContainmentType(sphere.centerX, sphere.centerY, sphere.centerZ, sphere.radius) == 0)
        {
          shape = null;
        }
      }
    }return shape;
  }

  @Override
  public void drawOffset(float ax, float ay, Ray3D ray)
  {
    // The coordinates are scaled first, then the ray is built from the camera and its resolved
    // state.
    ax = scaleA(ax);
    ay = scaleB(ay);

    this.texture.applyTo(ax, ay, resolveState(this.texture), ray);
  }

  public final void setAttributes(int setIndex, int mask)
  {
    orFlags(setIndex, mask);
  }

  /**
   * The lights of the next layouts.
   */
  public void setLights(ObjectArray lights)
  {
    setMesh(lights);
  }
}
