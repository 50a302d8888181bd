/*
 * Editor panel for a particle system actor that turns its spawn parameters into labelled toggles
 * and sliders. createContent builds a pickable group of emitter previews from the world's child
 * slot 7, creates every entry, and, when an actor was set through setParticleSystem, fills and
 * adds the entries from its spawn parameters. A click passes through handleEdgeClick, which either
 * starts an entity pick, opens the emitter group, or writes one changed value back into the spawn
 * parameters. Pick results return through visit2 (a new main entity) and visit (a new particle
 * type), which update the actor and the effect type label.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.l.effect.ParticleSystemActor;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.lookup.CellVisitor;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.math.vector.VectorBase;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.n.d.effects.particle.ParticleGroup;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NamedShapeBase;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.FloatRangeFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

public class ParticleSystemControls extends EntityControlsBase
    implements
    NodeVisitor,
    CellVisitor {
  /**
   * Group part holding the emitter previews; visit only acts on callbacks whose source is this
   * object.
   */
  private NamedShapeBase particleSystem;
  private SelectableNode effectTypeLabel;
  private SelectableNode mainEntityLabel;
  private SelectableNode frontToggle;
  private SelectableNode addDelaySlider;
  private SelectableNode radiusSlider;
  private SelectableNode radiusDevMinSlider;
  private SelectableNode radiusDevMaxSlider;
  /**
   * One entry per axis in each of these three arrays, labelled by VectorBase.axisName(index).
   */
  private SelectableNode[] velocitySliders = new SelectableNode[2];
  private SelectableNode[] velocityDevMinSliders = new SelectableNode[2];
  private SelectableNode[] velocityDevMaxSliders = new SelectableNode[2];

  public ParticleSystemControls(WidgetFactory factory, int width, int height,
      SceneContext context) {
    super(factory, width, height, context);
  }

  @Override
  public void createContent() {
    super.createContent();
    PartScene scene = getEffectNode();
    TagNamer names = getWidgetFactory().getTagNamer();
    // The preview group is rebuilt on every createContent, even when no particle system is set.
    this.particleSystem = scene.createGroupPart(createParticles(),
        scene.getShapeScale(), null, new TextFormat("Particle System"));
    this.effectTypeLabel = createEntry(ValueFormat.EMPTY);
    this.mainEntityLabel = createEntry(ValueFormat.EMPTY);
    this.frontToggle =
        createEntry(new TableFormat(names, "Front: %0", tableValues));
    // steps is 2000/33, about 60.6, so the slider runs from 33 to 2000 ms over (int)(61.6) = 61
    // positions, roughly 32.8 ms apart.
    float steps = 2000.0F / 33.0F;
    addDelaySlider =
        (createEntry(new FloatRangeFormat("Add delay (ms): %0", 33.0F, 33.0F
            * steps, (int) (steps + 1.0F))));
    // 21 positions over 0.5 to 5.0 give steps of 0.225; the deviation sliders' 43 positions over
    // -5 to 5 give about 0.238, and the velocity sliders' 101 positions over -10 to 10 give 0.2.
    this.radiusSlider =
        createEntry(new FloatRangeFormat("Radius: %0", 0.5F, 5.0F, 21));
    this.radiusDevMinSlider =
        createEntry(new FloatRangeFormat("Radius dev min: %0", -5.0F, 5.0F, 43));
    this.radiusDevMaxSlider =
        (createEntry(new FloatRangeFormat("Radius dev max: %0", -5.0F, 5.0F, 43)));
    for (int i2 = 0; i2 < velocitySliders.length; i2++) {
      char name = VectorBase.axisName(i2);
      velocitySliders[i2] =
          createEntry(new FloatRangeFormat("Velocity " + name + ": %0", -10.0F,
              10.0F, 101));
      velocityDevMinSliders[i2] =
          createEntry(new FloatRangeFormat("Velocity dev min " + name + ": %0",
              -10.0F, 10.0F, 101));
      velocityDevMaxSliders[i2] =
          createEntry(new FloatRangeFormat("Velocity dev max " + name + ": %0",
              -10.0F, 10.0F, 101));
    }
    ParticleSystemActor system = getParticleSystem();
    // With no actor, the entries exist but none is added, so the panel shows only its base
    // content.
    if (system != null) {
      system.applyParticleType();
      Particle params = system.getSpawnParams();
      // Lengths are shown divided by the unit scale and multiplied back in handleEdgeClick; for
      // example, a base size of 2.0 with scale 0.5 shows as 4.0.
      float scale = getWorld().getUnitScale();
      initTransform();
      updateEffectTypeLabel();
      addItem(this.effectTypeLabel);
      this.mainEntityLabel.setText(new TextFormat(formatPick("main entity",
          system.getEntityId())));
      addItem(this.mainEntityLabel);
      // Index 1 means front, matching the nonzero check in handleEdgeClick.
      this.frontToggle.setSelectedIndex(system.isFront() ? 1 : 0);
      addItem(this.frontToggle);
      // The lifetime is shown in milliseconds and is not divided by the scale.
      addDelaySlider.setValue(params.getLifetime());
      addItem(this.addDelaySlider);
      this.radiusSlider.setValue(params.getBaseSize() / scale);
      this.radiusDevMinSlider.setValue(params.getSizeBound(0) / scale);
      this.radiusDevMaxSlider.setValue(params.getSizeBound(1) / scale);
      addItem(this.radiusSlider);
      addItem(this.radiusDevMinSlider);
      addItem(this.radiusDevMaxSlider);
      for (int axis = 0; axis < velocitySliders.length; axis++) {
        // Each axis shows its base value from getColor and its two bounds from getColorComponent
        // with 0 and 1.
        this.velocitySliders[axis].setValue(params.getColor(axis) / scale);
        this.velocityDevMinSliders[axis].setValue(params.getColorComponent(
            axis, 0)
            / scale);
        this.velocityDevMaxSliders[axis].setValue(params.getColorComponent(
            axis, 1)
            / scale);
        addItem(this.velocitySliders[axis]);
        addItem(this.velocityDevMinSliders[axis]);
        addItem(this.velocityDevMaxSliders[axis]);
      }
    }
  }

  protected final ParticleSystemActor getParticleSystem() {
    return (ParticleSystemActor) getEntity();
  }

  public void setParticleSystem(ParticleSystemActor system) {
    setSourceEntity(system);
  }

  /**
   * Requires an actor to be set; the name comes from the emitter group of its current spawn
   * parameters.
   */
  private void updateEffectTypeLabel() {
    ParticleGroup group =
        getParticleSystem().getSpawnParams().getEmitter();
    String lookupName =
        getGraph().getNameRegistry().getName(group.getTypeId(),
            group.getConfigId(), (String) null);
    this.effectTypeLabel.setText(new TextFormat(formatPick("Effect Type",
        lookupName)));
  }

  private SceneNode getEmitter() {
    return getWorld().getChildSlot(7);
  }

  private ObjectArray createParticles() {
    AbstractBuilding world = getWorld();
    GameWorldScreen graph = getGraph();
    // Each key/value pair in slot 7's child list names a node in the graph; nodes that are not a
    // BaseEmitter are skipped, so the array can hold fewer than count entries.
    PairSet pairs = GridUtils.toPairSet(getEmitter().getChildList());
    int count = pairs.size();
    ObjectArray particles = new ObjectArray(count);
    // Each preview particle is 3 world units across, spawned once per emitter slot at the origin.
    float size = world.getUnitScale() * 3.0F;
    for (int i = 0; i < count; i++) {
      SceneNode node =
          graph.findNode(pairs.keyAt(i), pairs.valueAt(i));
      if ((node instanceof BaseEmitter)) {
        BaseEmitter emitter = (BaseEmitter) node;
        int slots = emitter.getSlotCount();
        for (int slot = 0; slot < slots; slot++) {
          emitter.spawn(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, size, -1, slot,
              0, 0);
        }
        emitter.setFlags(2, 4);
        emitter.requestRedraw();
        emitter.setMode(1);
        particles.add(emitter);
      }
    }
    return particles;
  }

  @Override
  public void visit2(SceneNode node) {
    // Only Entity nodes picked after the main entity click are accepted, and the actor is updated
    // only when the pick differs from its current entity.
    if ((node instanceof Entity)) {
      ParticleSystemActor system = getParticleSystem();
      if (system.getEntity() != node) {
        system.setEntity((Entity) node);
      }
    }
  }

  @Override
  public void visit(Object source, int typeId, int configId, Object value) {
    if (source == this.particleSystem) {
      ParticleSystemActor system = getParticleSystem();
      // The third id is passed as -1; applying the type before refreshing the label keeps the
      // label in step with the new emitter group.
      system.setTypeIds(typeId, configId, -1);
      system.applyParticleType();
      updateEffectTypeLabel();
    }
  }

  @Override
  protected boolean handleEdgeClick(SceneNode node) {
    // The result is true for any branch that acts, including one that super handled; for a node
    // that matches no entry, it is false.
    boolean front = false;
    boolean result = true;
    boolean handled = super.handleEdgeClick(node);
    if (!handled) {
      if (node == mainEntityLabel) {
        PartScene scene = getEffectNode();
        scene.clearPick();
        // The layer index is reset to 0 before the pick starts, and the picked node comes back
        // through visit2.
        scene.setLayerIndex(0);
        scene.startPick((NodeVisitor) this);
      } else if (node == effectTypeLabel) {
        // Registering this panel as the collider routes the group's selection to visit.
        this.particleSystem.setCollider((CellVisitor) this);
        addChild2(this.particleSystem);
      } else {
        ParticleSystemActor system = getParticleSystem();
        Particle params = system.getSpawnParams();
        float scale = getWorld().getUnitScale();
        if (node == this.frontToggle) {
          if (this.frontToggle.getSelectedIndex() != 0) {
            front = true;
          }
          system.setFront(front);
        } else if (node == addDelaySlider) {
          // Only the delay changes; the current jitter is passed back unchanged.
          params.setLifetime(addDelaySlider.getValue(),
              params.getLifetimeJitter());
        } else if (node == this.radiusSlider) {
          // Each radius entry passes the other two current values, so one click changes only its
          // own field.
          params.setRange(this.radiusSlider.getValue() * scale,
              params.getSizeBound(0), params.getSizeBound(1));
        } else if (node == this.radiusDevMinSlider) {
          params.setRange(params.getBaseSize(),
              this.radiusDevMinSlider.getValue() * scale,
              params.getSizeBound(1));
        } else if (node == this.radiusDevMaxSlider) {
          params.setRange(params.getBaseSize(),
              params.getSizeBound(0),
              this.radiusDevMaxSlider.getValue() * scale);
        } else {
          // Every axis is checked, and the velocity setters follow the same pattern as the radius
          // setters, replacing one of base, minimum or maximum per click.
          for (int i = 0; i < this.velocitySliders.length; i++) {
            if (node == velocitySliders[i]) {
              params.setColor(i, this.velocitySliders[i].getValue() * scale,
                  params.getColorComponent(i, 0),
                  params.getColorComponent(i, 1));
              handled = true;
            } else if (node == this.velocityDevMinSliders[i]) {
              params.setColor(i, params.getColor(i),
                  this.velocityDevMinSliders[i].getValue() * scale,
                  params.getColorComponent(i, 1));
              handled = true;
            } else if (node == this.velocityDevMaxSliders[i]) {
              params.setColor(i, params.getColor(i),
                  params.getColorComponent(i, 0),
                  this.velocityDevMaxSliders[i].getValue() * scale);
              handled = true;
            }
          }
          result = handled;
        }
      }
    } else {
      result = handled;
    }
    return result;
  }
}
