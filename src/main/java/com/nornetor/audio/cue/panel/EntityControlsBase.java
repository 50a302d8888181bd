/*
 * Base panel for editing one scene node, the source entity, that reaches its model graph, building
 * and physics world through the parent PartScene. setSourceEntity stores the node and sets panel
 * flags, and createContent then titles the panel with the node's registry name plus its tag.
 * Subclasses read the node through getEntity and use the label helpers to build "Pick ..." entries
 * and resolveEntity to swap in a node of another type or config.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.ActorBase;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.Joint;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.WidgetFactory;

public abstract class EntityControlsBase extends Joint
    implements
    NodeVisitor {
  // Option labels of a two-state table toggle.
  protected static final int[] tableValues = new int[] {
      1852796783, 2036691827 };
  /** The same option labels, as the table rows name them. */
  protected static final int[] tokens = tableValues;

  /**
   * Set only by setSourceEntity; while it is null the panel gets no title and getEntity returns
   * null to subclasses.
   */
  private SceneNode entity;

  public EntityControlsBase(WidgetFactory factory, int screenWidth,
      int screenHeight,
      SceneContext context) {
    super(factory, screenWidth, screenHeight, context);
  }

  /**
   * Casts the parent, so the panel must be attached under a PartScene or every accessor below
   * throws ClassCastException.
   */
  protected final PartScene getEffectNode() {
    return (PartScene) getParent();
  }

  protected final GameWorldScreen getGraph() {
    return getEffectNode().getModel();
  }

  protected final AbstractBuilding getWorld() {
    return getEffectNode().getBuilding();
  }

  @Override
  public void createContent() {
    super.createContent();
    // The title is only set when a source entity was given before createContent runs.
    if (this.entity != null) {
      setTitle(new TextFormat(describeEntity(entity)));
    }
  }

  @Override
  public void visit2(SceneNode node) {
  }

  protected final SceneNode getEntity() {
    return entity;
  }

  protected final PartScene getPartScene() {
    return getEffectNode();
  }

  protected final BehaviorFactory getPhysicsWorld() {
    return getWorld().getPhysicsWorld();
  }

  protected String lookupName(int partType,
      int configCode) {
    // Uses the name registry of the effect node's parent's root world, not the graph's registry
    // that describePick falls back to.
    GameWorld world =
        getEffectNode().getParent().getRoot();
    return world.getNameRegistry().getName(partType, configCode, (String) null);
  }

  protected String describeEntity(SceneNode node) {
    String detail;
    String label = lookupName(node.getTypeId(), node.getConfigId());
    detail = node.getTag();
    // For example, name "Torch" with tag "main" becomes "Torch (main)", and a null tag leaves the
    // name unchanged.
    label = joinLabel(label, detail);
    return label;
  }

  protected String joinLabel(String text, String detail) {
    if (detail != null) {
      text = text + " (" + detail + ")";
    }
    return text;
  }

  protected SceneNode resolveEntity(int newModelId,
      int newConfig,
      SceneNode entity, int faceSelect) {
    // The current node is kept when type and config both match; otherwise, including when entity
    // is null, the graph builds a new node. For example, entity type 5 config 2 asked for 5 and 3
    // yields a new node.
    SceneNode result = entity;
    // Model id 20001 clears the entity.
    if (newModelId == 20001) {
      result = null;
    } else if ((entity == null) || (newModelId != entity.getTypeId())
        || (newConfig != entity.getConfigId())) {
      result =
          getGraph().createNode(newModelId, newConfig, null, faceSelect);
    }
    return result;
  }

  protected String formatPick(String str, String detail) {
    // For example, formatPick("main entity", "Crate") gives "Pick main entity (Crate)", and a null
    // str gives just "Pick".
    String label = "Pick";
    if (str != null) {
      label += " " + str;
    }
    return joinLabel(label, detail);
  }

  protected String describePick(String str, SceneNode entity) {
    // The tag is preferred over the registry name, and a null entity gives a label with no detail
    // in parentheses.
    String detail = null;
    if (entity != null) {
      detail = entity.getTag();
      if (detail == null) {
        detail =
            getGraph().getNameRegistry().getName(entity.getTypeId(),
                entity.getConfigId(), (String) null);
      }
    }
    return formatPick(str, detail);
  }

  public void setSourceEntity(ActorBase actor) {
    this.entity = actor;
    setFlags(3, 4);
  }

}
