/*
 * Places a particle source in a scene: the actor names a particle system by type and subtype ids,
 * a particle type and a front flag, and holds a Particle of spawn settings. Once given an owner it
 * resolves its target entity by name, binds the spawn settings to the emitter the owner finds,
 * offsets them by the entity's transform and attaches them to the entity. writeProperties and
 * readProperties save and load these settings as string properties, turning type ids into names
 * through the world's event table.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.PropertyNames;
import com.nornetor.core.util.ObjectCopier;

public class ParticleSystemActor extends ActorBase {
  private Entity entity;
  private int systemType = -1;
  private int systemSubType = -1;
  private int particleType = -1;
  private boolean front = true;
  private Particle spawnParams;
  private String entityId;
  /**
   * Particle type last bound by applyParticleType, compared against particleType to decide whether
   * to rebind.
   */
  private int boundParticleType = -1;

  public ParticleSystemActor(GameEntityFactory world, int x, int y) {
    super(world, x, y);
    addFlags(196608);
    setFilter(2, 640);
    setFlag(1, false);

    // The hero radius sizes both the spawn range (half of it) and the marker square; radius 20
    // gives base range 10 and a square from -10 to 10.
    float size = world.getHero().getRadius();
    spawnParams = new Particle();
    spawnParams.setRange(size * 0.5F, 0, 0);

    StrokeSprite s = world.getRectPool();
    s.setColorAt(0, -12303292);
    RenderUtil.drawRect(s, -(size/2), -(size/2), size, size);
    setElement(s);
  }

  public ParticleSystemActor(ParticleSystemActor s) {
    super(s);
    // entity and boundParticleType are not set here, so setOwner finds the entity again from
    // entityId.
    spawnParams = (Particle)ObjectCopier.copyOf(s.spawnParams);
    systemType = s.systemType;
    systemSubType = s.systemSubType;
    particleType = s.particleType;
    front = s.front;
    entityId = s.entityId;
  }

  @Override
  public Object copy() {
    return new ParticleSystemActor(this);
  }

  public final Particle getSpawnParams() {
    return spawnParams;
  }

  public void setTypeIds(int systemType, int subType, int particleType) {
    this.systemType = systemType;
    this.systemSubType = subType;
    this.particleType = particleType;
  }

  public void applyParticleType() {
    BaseEmitter sys = getOwner().findEmitter(systemType, systemSubType, front);
    // Rebinding happens only when the emitter or particle type differs, so an existing binding is kept.
    if (sys != spawnParams.getEmitter() || (sys != null && particleType != boundParticleType)) {
      spawnParams.bindEmitter(sys, particleType);
      boundParticleType = particleType;
    }
  }

  public void setFront(boolean val) {
    front = val;
  }

  public final boolean isFront() {
    return front;
  }

  public void setEntity(Entity entity) {
    // entityId follows the entity's name so properties can store it and setOwner can look it up
    // again; null clears both.
    String id = (entity == null) ? null : entity.getName();
    this.entity = entity;
    this.entityId = id;
  }

  public final Entity getEntity() {
    return entity;
  }

  public final String getEntityId() {
    return entityId;
  }

  @Override
  public com.nornetor.c.al.scene.Entity buildCollider() {
    com.nornetor.c.al.scene.Entity e = ensureCollider(2);
    e.setDefaultFilter(7088);
    return e;
  }

  @Override
  public void writeProperties(PropertyAccess out) {
    super.writeProperties(out);

    NameDictionary nm = getWorld().getEventTable();

    // The subtype is written only alongside the system type, and both are stored as names rather
    // than ids.
    if (systemType != -1) {
      PropertyUtils.putString(out, "particleSystemType", nm.nameOf(systemType));
      PropertyUtils.putString(out, "particleSystemSubType", nm.nameOf(systemSubType));
    }

    if (particleType != -1) {
      PropertyUtils.putString(out, "particleType", Integer.toString(particleType));
    }

    if (entityId != null) {
      PropertyUtils.putString(out, "entityAID", entityId);
    }
    // front defaults to true, so only false is written; readProperties keeps the current value
    // when the key is absent.
    if (!front) {
      PropertyUtils.putString(out, "front", PropertyNames.boolToString(front));
    }

    // Lifetime, base size and its two bounds are written unconditionally.
    PropertyUtils.putString(out, "delay", Float.toString(spawnParams.getLifetime()));
    PropertyUtils.putString(out, "radius", Float.toString(spawnParams.getBaseSize()));
    PropertyUtils.putString(out, "radiusDevMin", Float.toString(spawnParams.getSizeBound(0)));
    PropertyUtils.putString(out, "radiusDevMax", Float.toString(spawnParams.getSizeBound(1)));

    for (int i = 0; i < 2; i++) {
      PropertyUtils.putString(out, PropertyNames.velocityName(i), Float.toString(spawnParams.getColor(i)));
      PropertyUtils.putString(out, PropertyNames.velocityMinName(i), Float.toString(spawnParams.getColorComponent(i, 0)));
      PropertyUtils.putString(out, PropertyNames.velocityMaxName(i), Float.toString(spawnParams.getColorComponent(i, 1)));
    }
  }

  @Override
  public void readProperties(PropertyReader in) {
    super.readProperties(in);

    NameDictionary nm = getWorld().getEventTable();

    String typeName = PropertyUtils.getString(in, "particleSystemType");
    if (typeName != null) {
      String subTypeName = PropertyUtils.getString(in, "particleSystemSubType");      
      systemType = nm.idOf(typeName);
      if (subTypeName == null) {
        systemSubType = 0;
      } else {
        systemSubType = nm.subIdOf(systemType, subTypeName);
      }
    }

    String text = PropertyUtils.getString(in, "particleType");
    if (text != null) {
      particleType = Integer.parseInt(text);
    }

    // Assigned directly, unlike the other keys, so whatever getString returns for a missing key
    // replaces the earlier id.
    entityId = PropertyUtils.getString(in, "entityAID");
    text = PropertyUtils.getString(in, "front");
    if (text != null) {
      front = text.equals("TRUE");
    }

    text = PropertyUtils.getString(in, "delay");
    if (text != null) {
      // Only the lifetime is read; the existing jitter is passed back unchanged.
      spawnParams.setLifetime(Float.parseFloat(text), spawnParams.getLifetimeJitter());
    }

    {
      String radiusText = PropertyUtils.getString(in, "radius");
      String devMinText = PropertyUtils.getString(in, "radiusDevMin");
      String devMaxText = PropertyUtils.getString(in, "radiusDevMax");
      // radiusDevMin and radiusDevMax are parsed whenever radius is present, so they must be
      // stored with it.
      if (radiusText != null) {
        spawnParams.setRange(Float.parseFloat(radiusText), Float.parseFloat(devMinText), Float.parseFloat(devMaxText));
      }
    }

    for (int i = 0; i < 2; i++) {
      text = PropertyUtils.getString(in, PropertyNames.velocityName(i));
      String minText = PropertyUtils.getString(in, PropertyNames.velocityMinName(i));
      String maxText = PropertyUtils.getString(in, PropertyNames.velocityMaxName(i));
      // Same pattern for each index i of 0 and 1: both bound keys must accompany the main key.
      if (text != null) {
        spawnParams.setColor(i, Float.parseFloat(text), Float.parseFloat(minText), Float.parseFloat(maxText));
      }
    }
  }

  @Override
  public void setOwner(ActorEntity owner) {
    super.setOwner(owner);
    if (owner != null) {
      // An entity known only by id is looked up by name among the owner's children.
      if (entityId != null && entity == null) {
        Entity e = (Entity)NodeUtils.findChildByName(owner, entityId);
        setEntity(e);
      }
      if (entity != null) {
        // Binding comes first because applyEntityTransform sets the offset only once an emitter is
        // bound.
        applyParticleType();
        applyEntityTransform(entity, spawnParams);
        entity.attachParticle(spawnParams);
      }
    }
  }

  /**
   * Borrows a scratch transform from the entity's matrix with acquire(1), fills it through
   * applyTransform, reads its translation and hands it back with release(1), then uses x and y as
   * the spawn offset; z is dropped.
   */
  protected void applyEntityTransform(Entity entity, Particle spawnParams) {
    if (spawnParams.getEmitter() != null) {
      Transform matrix = entity.getMatrix();
      Transform scratch = matrix.acquire(1);
      Vector3 v = new Vector3();
      applyTransform(entity, scratch);

      scratch.getTranslation(v);
      matrix.release(1);

      spawnParams.setOffset(v.x, v.y);
    }    
  }

  @Override
  public void appendName(String prefix) {
    super.appendName(prefix);
    if (entityId != null) {
      // prefix is appended to the end of entityId, which setOwner uses as the child name to look
      // up.
      entityId += prefix;
    }
  }
}
