/*
 * Abstract base for items that link to a next item and carry a name, bit flags, an optional vertex
 * buffer target and a material. Bit 4 of flags marks the entity active. The same bit decides
 * whether releasing a target disposes it or only unlinks the entity from it. Two entities count as
 * the same when their type id, material and visibility all match; the other setters route through
 * setMaterial.
 */
package com.nornetor.render.node;

import com.nornetor.c.flags.BitOps;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.observer.Observable;
import com.nornetor.core.observer.ObserverUtil;
import com.nornetor.packing.BitUtils;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.tag.Named;

public abstract class Entity
  implements LinkedItem, Named, Copyable, Disposable
{
  /**
   * Link read and written by setNext and getNext.
   */
  private LinkedItem owner;
  private String name;
  protected final RenderContext world;
  protected final short typeId;
  /**
   * Set together with the material in setMaterial; compared in isCompatible and required by
   * isPowerOfTwoSquare.
   */
  private boolean visible;
  protected int flags;
  protected VertexBuffer2 target;
  protected SlotNode material;

  protected Entity(RenderContext world, int recyclerId)
  {
    this.world = world;
    this.typeId = ((short)recyclerId);

    // New entities start active, so by default releaseTarget disposes the target instead of
    // unlinking from it.
    addFlags(4);
  }

  public Entity(Entity src)
  {
    this.world = src.world;
    this.typeId = src.typeId;
    this.visible = src.visible;
    this.flags = src.flags;

    this.target = VertexBuffer2.copyOrNull(src.target, true);
    if (src.material != null)
    {
      // A material with flag 8 is shared by the copy; any other material is duplicated. Both paths
      // call addRef on the result.
      if (src.material.hasFlags(8)) {
        this.material = src.material;
      } else {
        this.material = ((SlotNode)src.material.copy());
      }
      this.material.addRef();
    }
  }

  @Override
  public void dispose() {
    if (this.target != null) {
      releaseTarget(this.target);
    }
    if (this.material != null)
      setMaterialDefault((SlotNode)null);
  }

  @Override
  public final String getTag()
  {
    return this.name;
  }

  protected final void setTarget(VertexBuffer2 data)
  {
    if (this.target != null) {
      // The old target is released under the same ownership rule before the new one is stored.
      releaseTarget(this.target);
    }
    this.target = data;
  }

  protected void releaseTarget(VertexBuffer2 target)
  {
    // With bit 4 set the target is disposed; otherwise the entity is only removed from targets
    // carrying flag 256.
    if (hasFlag(4))
      target.dispose();
    else if (target.hasFlags(256))
      target.removeItem(this);
  }

  public void addFlags(int mask)
  {
    this.flags |= mask;
  }

  public final boolean hasFlag(int mask)
  {
    return (this.flags & mask) != 0;
  }

  public void setMaterial(SlotNode material, boolean visible) {
    // replace gives back the observable to keep, which becomes the stored material.
    this.material = ((SlotNode)ObserverUtil.replace((Observable)this.material, (Observable)material));
    this.visible = visible;
  }

  public final void setMaterialDefault(SlotNode material) {
    // Visibility comes from whether Surface2's default X value is non-zero.
    setMaterial(material, Surface2.isNonZero(Surface2.getDefaultX()));
  }

  public final SlotNode getMaterial()
  {
    return this.material;
  }

  protected boolean isPowerOfTwoSquare(ImageData image) {
    // For example, a visible 64x64 image gives true, while 64x32 or 48x48 gives false.
    if ((this.visible) && (image != null)) {
      int width = image.getWidth();
      return (width == image.getHeight()) && (BitUtils.isPowerOfTwo(width));
    }
    return false;
  }

  public boolean sameAs(Entity other) {
    return isCompatible(other);
  }

  protected final boolean isCompatible(Entity other) {
    return (this.typeId == other.typeId) && (this.material.matches(other.material)) && (this.visible == other.visible);
  }

  @Override
  public void setNext(LinkedItem next)
  {
    this.owner = next;
  }

  @Override
  public LinkedItem getNext()
  {
    return this.owner;
  }

  @Override
  public void setActive(boolean isActive)
  {
    // Changing bit 4 also switches releaseTarget between disposing and unlinking.
    this.flags = BitOps.setBits(this.flags, 4, isActive);
  }

  @Override
  public boolean isActive()
  {
    return (this.flags & 4) != 0;
  }

  public void updateTarget(boolean targetChanged)
  {
    // Only targets with flag 256 keep track of members: true inserts this entity, false removes
    // it.
    if ((this.target != null) && (this.target.hasFlags(256))) {
      if (targetChanged)
        this.target.insertItem(this, false);
      else
        this.target.removeItem(this);
    }
  }

  public static final boolean sameEntity(Attachable a, Attachable b)
  {
    Entity aEntity = a.getEntity();
    Entity bEntity = b.getEntity();

    // False when either side has no entity.
    return (aEntity != null) && (bEntity != null) ? aEntity.sameAs(bEntity) : false;
  }

  /*
   * Other names the callers use for the material setters.
   */
  public final void setEffect(SlotNode material, boolean visible)
  {
    setMaterial(material, visible);
  }

  public final void setSlot(SlotNode material)
  {
    setMaterialDefault(material);
  }

  public final void setVisible(boolean visible)
  {
    // Keeps the current material and changes only visibility, still passing through the replace
    // helper.
    setMaterial(this.material, visible);
  }

  /**
   * The material whose slots hold this entity's surfaces.
   */
  public final SlotNode getSlots()
  {
    return this.material;
  }
}
