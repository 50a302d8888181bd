/*
 * Assembles the background track items for a GateGroup. A sky frame is always added. For a
 * positive map number, cloud frames, three emitter bands and hill frames follow, with the counts
 * chosen by the two count helpers. The items are gathered in a growable array and copied into a
 * plain array for the constructor. addBackgroundLayers queues the images for these layers using
 * the same cloud rule, so cloud images are queued exactly when cloud layers are built.
 */
package com.galnerio.fling.game;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.l.effect.EmitterTrackItem;
import com.nornetor.c.l.effect.FrameTrackItem;
import com.nornetor.c.l.effect.LayoutTrackItem;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.TrackItem;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.GateGroup;
import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.shape.ShapeNames;

public class SkyBackground extends GateGroup {
    /**
     * Used only for its inverse aspect ratio, which sets cloudHeight.
     */
    private static final TileGrid skyRect = new TileGrid(0,0, 255,465, 2,1, 9).subGrid(2048,1024);


    public SkyBackground(GameWorldScreen screen, BaseVehicle vehicle, int mapNumber) {
        super(buildLayers(screen, vehicle, mapNumber));
    }


    private static TrackItem[] buildLayers(GameWorldScreen screen,
            BaseVehicle vehicle, int mapNumber) {
        ShapeManager shapes = screen.getShapeManager();
        // The hill shapes are looked up with this vehicle property. CloudsAndHills registers an
        // attribute of the same name for Hills-1 and Hills-2.
        String hillQualifier = vehicle.getProperties().getString("hillShapeQualifier");


        ShapeDef blank = shapes.getShape(ShapeNames.addVariant("Box", GameWorldScreen.getEffectNames()[0]));
        ShapeDef cloudLow = shapes.getShape("CLOUD_ATMOSPHERE");
        // The back and front clouds use the same shape and differ only in offset, factor and
        // scale.
        ShapeDef cloudBack = shapes.getShape("CLOUD_BASIC");
        ShapeDef cloudFront = shapes.getShape("CLOUD_BASIC");
        ShapeDef cloudSwirl = shapes.getShape("CLOUD_SWIRL");


        ShapeDef mid5 = shapes.getShape(ShapeNames.addVariant("HILLMID_5", hillQualifier));
        ShapeDef mid4 = shapes.getShape(ShapeNames.addVariant("HILLMID_4", hillQualifier));
        ShapeDef mid3a = shapes.getShape(ShapeNames.addVariant("HILLMID_3a", hillQualifier));
        ShapeDef mid3b = shapes.getShape(ShapeNames.addVariant("HILLMID_3b", hillQualifier));
        ShapeDef mid2a = shapes.getShape(ShapeNames.addVariant("HILLMID_2a", hillQualifier));
        ShapeDef mid2b = shapes.getShape(ShapeNames.addVariant("HILLMID_2b", hillQualifier));
        ShapeDef mid1 = shapes.getShape(ShapeNames.addVariant("HILLMID_1", hillQualifier));


        float viewWidth = 50;
        // With viewWidth 50 this gives hillBase 12.5, floor 6.875 and cloudOffset −0.625.
        float hillBase = 50 * 0.25f;
        float floor = hillBase * 0.55f;
        float cloudHeight = skyRect.getInverseAspectRatio() * 9;
        float cloudOffset = hillBase * -0.05f;
        float cloudSwirlScale = 4;
        float cloudFrontScale = cloudHeight * 1.2f;
        float cloudBackScale = cloudHeight * 1.4f;
        // 2 × 50 / 2 = 50, the same as viewWidth.
        float hillWidth = 2.0f * viewWidth / 2.0f;

        LayoutTrackItem sky = new FrameTrackItem("BGSky", 0, 1, 3, 0, blank);
        ObjectArray array = new ObjectArray(16, 32);

        sky.addFlags(2);
        array.add(sky);

        // A map number of 0 or below yields only the sky layer.
        if (mapNumber > 0) {
            int clouds = cloudLayerCount(mapNumber);
            int hills = hillLayerCount(mapNumber);

            if (clouds > 0) {

                TrackItem[] entries = new TrackItem[] {
                        new FrameTrackItem("BGCloudAtmosphere", floor+cloudHeight*1.2f, 0.975f, 3, 0, cloudLow),
                        new FrameTrackItem("BGCloudBack", cloudOffset+cloudHeight*0.045f, 0.95f, 0, cloudBackScale, cloudBack),
                        new FrameTrackItem("BGCloudFront", cloudOffset, 0.9f, 0, cloudFrontScale, cloudFront),
                        new FrameTrackItem("BGCloudSwirl", cloudOffset+cloudHeight*1.075f, 0.85f, 1, cloudFrontScale*cloudSwirlScale, cloudSwirl)
                };
                // With the current counts, clouds is either 0 or 4, so this adds all four cloud
                // frames or none.
                array.addAllFrom(entries, 0, clouds, 0);
            }

            // The emitter bands are added for every positive map number whatever its difficulty.
            // BGFront sits at 6.875 − 1.875 = 5.0.
            EmitterTrackItem[] emitters = new EmitterTrackItem[] {
                    new EmitterTrackItem("BGBack", floor, 0.8f),
                    new EmitterTrackItem("BGMid", floor, 0.75f),
                    new EmitterTrackItem("BGFront", floor - 0.15f*hillBase, 0.7f)
            };
            BitOps.addFlagsToAll(emitters, 3);

            array.addAllFrom(emitters, 0, emitters.length, 0);

            if (hills > 0) {
                LayoutTrackItem[] entries = new LayoutTrackItem[] {
                        new FrameTrackItem(makeName(5), -hillBase*0.05f, 0, 1, viewWidth, mid5),
                        new FrameTrackItem(makeName(4), -hillBase*0.125f, 0, 1, viewWidth, mid4),
                        new FrameTrackItem(makeName(3), -hillBase*0.35f, 0, 1, hillWidth, new ShapeDef[] { mid3a, mid3b }),
                        new FrameTrackItem(makeName(2), -hillBase*0.5f, 0, 1, hillWidth, new ShapeDef[] { mid2a, mid2b }),
                        new FrameTrackItem(defaultName, -hillBase*0.6f, 0, 1, viewWidth, mid1)
                };

                int len = entries.length;
                for (int i = 0; i < len; i++) {
                    // The scale falls with the index. With 5 entries this gives 0.6, 0.48, 0.36,
                    // 0.24 and 0.12.
                    entries[i].setScale(0.6f * (len-i)/len);
                }

                // The first entry starts half the view width, −25, to the left.
                entries[0].setStartValue(-viewWidth * 0.5f);
                // Difficulty 1 or 2 adds only the first two hill frames; above 2, all five are
                // added.
                array.addAllFrom(entries, 0, hills, 0);
            }

        }


        TrackItem[] layers = new TrackItem[array.size()];
        array.copyTo(layers);
        return layers;
    }


    static int cloudLayerCount(int difficulty) {
        // Cloud layers appear only above difficulty 2.
        return difficulty > 2 ? 4 : 0;
    }

    static int hillLayerCount(int difficulty) {
        return difficulty > 2 ? 5 : 2;
    }


    /** @see GateGroup#getGroupNames() */
    @Override
    public String[][] getGroupNames() {
        // Three groups: the four cloud frames, the first two hill frames, then the next two. The
        // sky, the emitters and the last hill frame are in no group.
        return new String[][] {
                { "BGCloudAtmosphere", "BGCloudBack", "BGCloudFront", "BGCloudSwirl" },
                { makeName(5), makeName(4) },
                { makeName(3), makeName(2) }
        };
    }



    public static void addBackgroundLayers(Level level, ResourceBank images, float priority,
            int difficulty) {

        String basePath = "Background2/";
        // The sky image is queued at every difficulty, matching the sky frame that is always
        // built.
        level.queueSprite(images, basePath + "Sky-1", Level.getEffectNames(), priority, 9, 0);
        if (cloudLayerCount(difficulty) > 0) {
            level.queueSpriteSimple(images, basePath + "Clouds-1", priority, 5, 0);
        }
        level.queueSprite(images, basePath + "Hills-1", Level.getModelNames(), priority, 5, 0);
        // cloudLayerCount(4) is 4, so Hills-2 is queued only for difficulty above 2.
        if (cloudLayerCount(difficulty) >= cloudLayerCount(4)) {
            level.queueSprite(images, basePath + "Hills-2", Level.getModelNames(), priority, 5, 0);
        }
        level.queueSpriteSimple(images, basePath + "Background-1", priority, 5, 0);
        level.queueSpriteSimple(images, basePath + "Background-2", priority, 5, 0);
    }
}
