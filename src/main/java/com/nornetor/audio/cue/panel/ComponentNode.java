/*
 * Builds and runs a game screen by filling numbered child slots with widgets from the
 * PanelWidgetFactory, each bound to the current level. attach fills slot 0 with a status gauge, 1
 * with a sprite panel, 2 with a layout anchor, 3 with the button layout, 4 with the body
 * CueSlotPanel, 5 with a shared left group and, sometimes, 6 with an overlay. onDepthChanged moves
 * fadeLevel between 0 and 1, and layout turns it into a sliding offset for the body. activeChild
 * is kept apart from slot 6 so that onKeyDown can reinstall it and visitAll can drop it.
 */
package com.nornetor.audio.cue.panel;
import com.nornetor.c.visit.Element;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.game.ui.GameScreen;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.scene.layout.LayoutAnchor;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SpritePanel;

/**
 * The Class ComponentNode.
 */
public class ComponentNode extends GameScreen {

  /** The start x. */
  private float startX;

  /** The start y. */
  private float startY;

  /** The fade level. */
  private float fadeLevel;

  /** The active child. */
  private DualLayer activeChild;

  /** The alignment flags. */
  private int flags = 9;

  /** The last y. */
  private float lastY = Float.NEGATIVE_INFINITY;

  /** The fade speed. */
  private int fadeSpeed = 333;

  /**
   * Instantiates a new component node.
   *
   * @param kind the kind
   * @param id the id
   * @param flags the flags
   */
  public ComponentNode(PanelWidgetFactory kind, int id, int flags) {
    super(kind, id, flags);
    setFlag(7, false);
  }

  @Override
  public void dispose() {
    // activeChild is disposed here only when it is not in slot 6, because then no slot refers to
    // it.
    if (activeChild != null) {
      if (getChildSlot(6) != activeChild) {
        activeChild.dispose();
      }
    }
    super.dispose();
  }

  /**
   * Gets the body child.
   *
   * @return the body child
   */
  protected CueSlotPanel getBodyChild() {
    // The cast relies on attach having put the CueSlotPanel in slot 4; the slot is empty before
    // attach runs.
    return (CueSlotPanel) getChildSlot(4);
  }

  /**
   * Attach.
   *
   * @param game the game
   * @param pg the page
   */
  @Override
  public void attach(GameManager game, ChildManager pg) {
    super.attach(game, pg);

    // Every widget created below is bound to this level, which is cast to AbstractBuilding.
    AbstractBuilding w = (AbstractBuilding) game.getLevel();
    PanelWidgetFactory kit = (PanelWidgetFactory) owner;
    boolean trainingMode = false;

    {
      StatusGauge c;
      c = (StatusGauge) kit.createItem(513);
      c.bind(w);
      setChildSlot(0, c);
    }

    {
      SpritePanel c;
      c = (SpritePanel) kit.createItem(512);
      c.drawItem(w);
      setChildSlot(1, c);
    }

    LayoutAnchor anchor;
    anchor = (LayoutAnchor) kit.createItem(26);
    anchor.setFlag(1, false);
    // The horizontal offset scales with the kit: an average scale of 2 gives 30.
    anchor.setOffset(15f * kit.getAverageScale(), 0f);
    SceneNode leftGroup = kit.createNode(16, true);

    // The same leftGroup node also goes to the body panel at attachSource, so both refer to one
    // node.
    setChildSlot(5, leftGroup);
    setChildSlot(2, anchor);

    PanelButtonLayout buttons;
    buttons = (PanelButtonLayout) kit.createItem(541);
    buttons.bind(w);
    // The buttons are bound and refreshed before the body panel receives them.
    buttons.refresh();
    setChildSlot(3, buttons);

    {
      TargetPanel c;
      c = null;
      PairSet gfxIds = null;
      // The target overlay is built only at level state time 0 and only when findPairs returns a
      // set.
      if (w.getStateTime() == 0) {
        gfxIds = kit.findPairs(false);
        if (gfxIds != null) {
          c = (TargetPanel) kit.createObject(519,
              0, new Holder());
          c.bind(w);
          c.attachTo(this);
          c.start();

          setChildSlot(6, c);
          int index = LevelSetContainer.getLevelTable().getIndex(
              w.getLevelSet().tagCode());
          // trainingMode becomes true only when the level set is index 0 in the level table and
          // the id of record 20043 is among the found pairs.
          if (index == 0) {
            GfxCollection arsenal;
            arsenal = kit.createItemRecord(20043, 0);
            if (arsenal != null) {
              if (gfxIds.containsAny(arsenal.getId())) {
                trainingMode = true;
              }
            }
          }
        }
      }

    }

    // activeChild is created and started, but it is not placed in a slot here; onKeyDown puts it
    // in slot 6 later.
    if (w.countUnits(0) > 0) {
      activeChild = (DualLayer) kit.createHolderItem(
          525,
          Holder.fromObject(this));
      activeChild.addVisitor(this);
      activeChild.start();
    }

    {
      CueSlotPanel c;
      c = (CueSlotPanel) kit.createItem(552);
      c.attachSource(w, buttons,
          leftGroup,
          trainingMode);
      c.addListener(this);
      // The alignment flags (default 9, bits 1 and 8) choose which side the body slides from in
      // layout and whether positionChild anchors to the deck.
      c.setAlignment(flags);
      c.refresh();
      setChildSlot(4, c);
    }

    // On a finished level the overlay tree is notified, then the graphics subtrees are optimised
    // and flattened once every slot is filled.
    if (w.isFinished()) {
      SceneNode p = getChildSlot(6);
      if (p != null) {
        NodeUtils.fireToTree(p, 0, 524288);
      }
      LayoutUtil.optimizeGfxSubtrees(this, -1,
          null, 1, null);
      LayoutUtil.flattenGfxSubtrees(this);
    }
  }

  /**
   * Layout children.
   *
   * @param bounds the bounds
   */
  @Override
  protected void layout(Box3 bounds) {

    PanelWidgetFactory kit = (PanelWidgetFactory) owner;
    Box3 toolBounds = ((LayoutAnchor) getChildSlot(2)).getBounds();

    SceneNode panel = getBodyChild();
    Box3 panelBounds = panel.getBounds();

    // The slide distance is 1.2 times the body height, so a height of 100 gives 120; with no
    // bounds it is 0.
    float overflowSize = panelBounds == null ? 0f : panelBounds.getHeight() * 1.2f;
    float offsetX;
    float offsetY;

    // With the default flags 9 both bits are set, so the body starts at (-120, -120) for that
    // height.
    if ((flags & 1) != 0) {
      offsetX = -overflowSize;
    } else {
      offsetX = overflowSize;
    }

    if ((flags & 8) != 0) {
      offsetY = -overflowSize;
    } else {
      offsetY = overflowSize;
    }
    // The offset is blended toward zero by fadeLevel, which onDepthChanged keeps between 0 and 1.
    setStartX(MathUtil.lerp(offsetX, 0f, fadeLevel));
    setStartY(MathUtil.lerp(offsetY, 0f, fadeLevel));

    // The body is positioned only once it has bounds.
    if (panelBounds != null) {
      positionChild(bounds, startX, startY, panel);
    }

    // The button layout is pinned to the anchor's max-x / min-y corner.
    getChildSlot(3).ensurePaint().setTranslationXYZ(toolBounds.maxX,
        toolBounds.minY, 0);

    SceneNode layer = getChildSlot(6);
    // The overlay is shifted so its bounds origin meets this node's: a bounds x of 10 and a layer
    // x of 4 give a translation of 6.
    if (layer != null) {
      Box3 layerBounds = layer.getBounds();
      layer.ensurePaint()
          .setTranslationXYZ(
              bounds.getX() - layerBounds.getX(),
              bounds.getY() - layerBounds.getY(), 0f);

    }
  }

  /**
   * Position child.
   *
   * @param bounds the bounds
   * @param startX the start x
   * @param startY the start y
   * @param child the child
   */
  protected void positionChild(Box3 bounds, float startX, float startY,
      SceneNode child) {
    {
      Box3 childBounds = child.getBounds();

      SceneNode leftDeck = getMenuView().firstSlot();
      Box3 deckBounds;

      if (leftDeck == null) {
        deckBounds = null;
      } else {
        deckBounds = leftDeck.getBounds();
      }

      Transform p = child.ensurePaint();
      Vector3 q = Vector3.obtain();
      q.z = 0;
      // Deck anchoring applies only with exactly the default flags 9 and a non-null deck;
      // otherwise the body is aligned to the anchor's bounds.
      if (flags == 9
          && deckBounds != null) {
        Transform mat = p.acquire(1);
        Vector3 vec = Vector3.obtain();
        // The deck's max-x / min-y corner is carried into this node's space, and the child's min
        // corner is placed on it.
        leftDeck.applyTransform(this, mat);
        vec.set(deckBounds.maxX, deckBounds.minY, 0);
        mat.transformVector(vec, 1);

        q.x = vec.x - childBounds.minX;
        q.y = vec.y - childBounds.minY;
        // Each obtain/acquire pairs with a release; the outer q is released at the end of the
        // method.
        Vector3.release();
        p.release(1);
      } else {
        LayoutUtil.computeAlignedOffset(
            ((LayoutAnchor) getChildSlot(2)).getBounds(), childBounds,
            0f, 0f, flags, q);
      }

      // The first y computed is kept and reused on every later layout, so the body's base height
      // stays fixed while x keeps following the deck or anchor.
      if (lastY == Float.NEGATIVE_INFINITY) {
        lastY = q.y;
      } else {
        // maintain the last known y position
        q.y = lastY;
      }
      // The slide offset is added after y is pinned, so the animation still moves the body
      // vertically.
      q.x += startX;
      q.y += startY;

      p.setTranslation(q);
      Vector3.release();
    }
  }

  /**
   * Sets the start x.
   *
   * @param startX the new start x
   */
  protected final void setStartX(float startX) {
    this.startX = startX;
  }

  /**
   * Sets the start y.
   *
   * @param startY the new start y
   */
  protected final void setStartY(float startY) {
    this.startY = startY;
  }

  /**
   * Refresh ui.
   */
  @Override
  public void refreshUi() {
    getChildSlot(1).getColliderField().clear();
  }

  /**
   * Visit all.
   *
   * @param target the target
   * @param depth the depth
   * @param notification the notification
   */
  @Override
  public void visitAll(Element target, int depth, int notification) {
    super.visitAll(target, depth, notification);

    AbstractBuilding w = (AbstractBuilding) getGameLevel();

    // Notifications are routed by their source: the level, the body in slot 4, or the overlay in
    // slot 6.
    if (target == w) {
      switch (notification) {
      case 104:
        CueSlotPanel cb = getBodyChild();
        // For level notification 104, the body goes to state 101 when the launcher state is 0 and
        // to 100 otherwise.
        if (w.getLauncher().getState() == 0) {
          cb.setState(101);
        } else {
          cb.setState(100);
        }
        deselectItem();
        break;
      }
    } else if (target == getChildSlot(4)) {
      switch (notification) {
      case 101:
        w.playCompleteSound();
        break;
      }
    } else if (target == getChildSlot(6)) {
      switch (notification) {
        // When the overlay reports 0 it is removed from slot 6 and queued. If it was activeChild,
        // the reference and launcher 0 are cleared so onKeyDown cannot reinstall it.
        case 0: {
          SceneNode p = (SceneNode) target;
          setChildSlot(6, (SceneNode) null);
          enqueue(p);

          if (target == activeChild) {
            activeChild = null;
            w.clearLauncher(0);
          }
        }
        break;
      }
    }
  }

  /**
   * On key down.
   *
   * @param keyCode the key code
   * @return true, if successful
   */
  @Override
  public boolean onKeyDown(int keyCode) {
    AbstractBuilding w = (AbstractBuilding) getGame().getLevel();
    boolean handled;

    // Any key pressed while slot 6 is empty and activeChild exists reinstalls activeChild and
    // reports the key as handled.
    if (getChildSlot(6) == null && activeChild != null) {
      setChildSlot(6, activeChild);
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * On back pressed.
   *
   * @return true, if successful
   */
  @Override
  public boolean onBackPressed() {
    // Back counts as handled only while activeChild is the one shown in slot 6.
    boolean hasOverlay = activeChild != null
        && getChildSlot(6) == activeChild;

    return hasOverlay;
  }

  /**
   * On depth changed.
   *
   * @param delta the delta
   */
  @Override
  protected void onDepthChanged(int delta) {
    super.onDepthChanged(delta);
    // The fade advances only after the body has bounds.
    if (getBodyChild().getBounds() != null) {
      AbstractBuilding w = (AbstractBuilding) getGameLevel();
      int state = w.getFrame().getStartState();
      // 333 depth units make one full fade; a delta of 111 moves fadeLevel by about 0.333.
      float xform = (float) delta / fadeSpeed;

      // The body fades out unless the frame start state is 100, 104 or 105 and the launcher is
      // inactive; both directions clamp to 0..1.
      if (!(state == 100
          || state == 104
          || state == 105)
          || w.getLauncher().isActive()) {
        if (fadeLevel > 0f) {
          fadeLevel = Math.max(fadeLevel - xform, 0f);
        }
      } else {
        if (fadeLevel < 1f) {
          fadeLevel = Math.min(fadeLevel + xform, 1f);
        }
      }
      // A redraw is requested on every call that has bounds, even when fadeLevel is already at its
      // limit.
      requestRedraw();
    }
  }
}
