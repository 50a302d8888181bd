package com.nornetor.audio.cue.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.BaseWidget;
import com.nornetor.engine.util.NodeList;

/**
 * The Class ModelBuilder.
 */
public abstract class ModelBuilder extends BaseWidget {

  /** The weapon. */
  private BaseVehicle weapon;

  /** The part spec. */
  private ImageFragment partSpec;

  /**
   * Instantiates a new model builder.
   *
   * @param scene the scene
   */
  public ModelBuilder(GameWorld scene) {
    super(scene, 508, 16);
  }

  /**
   * Collect slots.
   *
   * @param target the target
   */
  public void collectSlots(NodeList target) {
    for (int depth = 0; depth < slotCount(); depth++) {
      fillSlots(depth, target);
    }
  }

  /**
   * Builds the attachment content from the matching items.
   *
   * @param references the items
   */
  public abstract void buildContent(ObjectArray references);

  /**
   * Sets the items attached to this model.
   *
   * @param items the items
   */
  public void setItems(ObjectArray items) {
    buildContent(items);
  }

  /**
   * Builds the entry node of a vehicle.
   *
   * @param vehicle the vehicle
   * @param title the title
   * @return the scene node
   */
  public abstract SceneNode buildEntry(BaseVehicle vehicle, String title);

  public final SceneNode createContent(BaseVehicle vehicle, String title) {
    return buildEntry(vehicle, title);
  }

  protected final SceneNode createEntry(BaseVehicle bullet, String title,
      ImageData modelSpec, ImageFragment bulletSprite, ImageFragment shotSprite,
      ImageFragment bullSprite, ImageFragment partSpec, float titleOffset,
      float shotOffset, float buttonOffset) {
    return buildModel(bullet, title, modelSpec, bulletSprite, shotSprite,
        bullSprite, partSpec, titleOffset, shotOffset, buttonOffset);
  }

  /**
   * Build model.
   *
   * @param bullet the bullet
   * @param title the title
   * @param modelSpec the model spec
   * @param bulletSprite the bullet sprite
   * @param shotSprite the shot sprite
   * @param bullSprite the bull sprite
   * @param partSpec the part spec
   * @param titleOffset the title offset, in sprite heights
   * @param shotOffset the shot row offset, in sprite heights
   * @param buttonOffset the button offset, in sprite heights
   * @return the scene node
   */
  public SceneNode buildModel(BaseVehicle bullet, String title,
      ImageData modelSpec, ImageFragment bulletSprite, ImageFragment shotSprite,
      ImageFragment bullSprite, ImageFragment partSpec, float titleOffset,
      float shotOffset, float buttonOffset) {
    WidgetFactory kit = (WidgetFactory) owner;
    float scale = kit.getScale(0);
    SceneNode p = kit.createNode(8, false);
    // Offsets are given in scaled sprite heights, e.g. height 40 at scale 1.5 is 60, so
    // titleOffset -1 puts the title at y -60.
    float spriteWidth = bulletSprite.getSize().getWidth() * scale;
    float spriteHeight = bulletSprite.getSize().getHeight() * scale;

    this.weapon = bullet;
    this.partSpec = partSpec;

    p.setFlags(2, 128);
    // getModelSpec reads slot 1 back as a Sprite, so slot 1 must stay a Sprite.
    p.setChildSlot(1, kit.createSprite(modelSpec, bulletSprite,
        shapeType(bullet), 1, scale));

    TextSprite match = kit.createTextSprite();
    TextLayout layout = kit.createFont(16);
    match.setFormatterFontAndSpacing(new TextFormat(title),
        layout,
        36);

    match.ensurePaint().setTranslationXYZ(0, titleOffset * spriteHeight, 0);
    p.setChildSlot(2, match);
    // The shot bar always shows 3 sprites whatever the slot count. Those before startIndex use
    // frame 0 and the rest use frame 1; for example, lastFilled 1 gives frames 0, 0, 1.
    if (bullet.getSlotCount() > 0) {
      int lastUnit = bullet.getLastFilled();
      int startIndex = 0;
      int count = 3;
      // -1 means no slot is filled, so every sprite uses frame 1.
      if (lastUnit == -1) {
        startIndex = 0;
      } else {
        startIndex = lastUnit + 1;
      }

      int i;
      SceneNode bbar;
      bbar = kit.createGroupNode(6);
      bbar.setFlags(2, 128);

      SpriteRenderer sprite;
      for (i = 0; i < count; i++) {
        // The gap is 90% of a shot width, so neighbours overlap by 10%.
        float gap = shotSprite.getSize().getWidth() * scale * .9f;
        if (i < startIndex) {
          sprite = kit.createSprite(modelSpec, shotSprite,
              0, 1, scale);
          sprite.ensurePaint().setTranslationXYZ(
              (i - 1) * gap, 0, 0);
        } else {
          sprite = kit.createSprite(modelSpec, shotSprite,
              1, 1, scale);
          sprite.ensurePaint().setTranslationXYZ(
              (i - 1) * gap, 0, 0);
        }

        bbar.addChild(sprite);
      }

      bbar.ensurePaint().setTranslationXYZ(0, shotOffset * spriteHeight, 0);
      p.setChildSlot(3, bbar);
    }

    // The button sprite, frame 4 of the bullet sprite, is added only when the bullet is not
    // sealed.
    if (!bullet.isSealed()) {
      SpriteRenderer buttons;
      buttons = kit.createSprite(modelSpec, bulletSprite, 4, 1, scale);
      buttons.ensurePaint().setTranslationXYZ(0, buttonOffset * spriteHeight, 0);

      p.setChildSlot(4, buttons);
    }

    if (bullSprite != null) {
      SpriteRenderer bull;
      bull = kit.createSimpleSprite(modelSpec, bullSprite, scale);
      // A half turn about the x axis turns the sprite upside down.
      bull.ensurePaint().setRotation(3.1415927F, 1, 0, 0);

      p.setChildSlot(5, bull);
    }

    return p;
  }

  final boolean noAttachment() {
    return getElement().getChildSlot(6) == null;
  }

  final int slotCount() {
    // Matches the three depths, 0..2, handled by fillSlots.
    return 3;
  }

  final void fillSlots(int depth, NodeList target) {
    SceneNode p = getElement();

    // Empty slots are skipped, and a depth above 2 adds nothing.
    switch (depth) {
      case 0:
        target.addNonNull(p.getChildSlot(0));
        target.addNonNull(p.getChildSlot(1));
        target.addNonNull(p.getChildSlot(2));
        break;
      case 1:
        target.addNonNull(p.getChildSlot(3));
        target.addNonNull(p.getChildSlot(4));
        break;
      case 2:
        target.addNonNull(p.getChildSlot(5));
        break;
      default:
        break;
    }
  }

  /**
   * On state change.
   *
   * @param oldState the previous state
   * @param newState the new state
   */
  @Override
  protected void onStateChange(int oldState, int newState) {
    super.onStateChange(oldState, newState);
    if (!hasFlag(512)) {
      // Entering state 3 repaints slot 5 unless flag 512 is set.
      if (newState == 3) {
        SceneNode w;
        w = getElement().getChildSlot(5);
        if (w != null) {
          w.ensurePaint().invalidate();
        }
      }
    }
  }

  /**
   * Shape type.
   *
   * @param weapon the weapon
   * @return the int
   */
  protected int shapeType(BaseVehicle weapon) {
    int shapeType;
    // Kinds 1 and 2 map to frame 2 and kind 3 to frame 1; any other kind maps to 0.
    switch (weapon.getLevelType()) {
      case 1:
      case 2:
        shapeType = 2;
        break;
      case 3:
        shapeType = 1;
        break;
      default:
        shapeType = 0;
        break;
    }
    return shapeType;
  }

  /**
   * Gets the weapon.
   *
   * @return the weapon
   */
  protected final BaseVehicle getWeapon() {
    return weapon;
  }

  /**
   * Gets the model spec.
   *
   * @return the model spec
   */
  protected final ImageData getModelSpec() {
    return ((SpriteRenderer) getElement().getChildSlot(1)).getImage();
  }

  /**
   * Gets the part spec.
   *
   * @return the part spec
   */
  protected final ImageFragment getPartSpec() {
    return partSpec;
  }

  protected final BaseVehicle getVehicle() {
    return weapon;
  }

  protected final ImageData getImageData() {
    return getModelSpec();
  }

  protected final ImageFragment getIconFrame() {
    return getPartSpec();
  }

  /**
   * Checks if is dirty.
   *
   * @return true, if is dirty
   */
  @Override
  public boolean isDirty() {
    boolean base;
    // In state 3 without flag 512, the widget becomes dirty once state time reaches the
    // "activatingDuration" setting, e.g. at 500 for a duration of 500.
    if (!hasFlag(512) && state == 3) {
      int duration;
      duration = ((WidgetFactory) owner).getSettings().getInt("activatingDuration");
      base = getStateTime() >= duration;
    } else {
      base = super.isDirty();
    }
    return base;
  }
}
