/*
 * Builds a face node from a StateSprite and animates it. The child slots are laid out as follows:
 * 0 holds the base sprite, 1 holds the mouth (empty when the face is not visible), then a block of
 * attach sprites, then a block of eye sprites. A round eye contributes an eyeball and a lid, and
 * any other eye contributes one sprite. setActive switches the eyes, either by scaling the lids or
 * by changing frames. onDepthChanged steps tile frames every 250 units of state time, and visitAll
 * switches the mouth frame on tag value 101. All of these methods read the layout through config,
 * eyeIndex and attachIndex, which buildFace sets.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.FadingSprite;
import com.nornetor.array.ObjectArray;
import com.nornetor.graphics.sprite.Renderable;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.q.geometry.Circle;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.state.StateObserver;
import com.nornetor.engine.state.StateSource;
import com.nornetor.game.core.GameLevel;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.Sprite;

public class Face extends FadingSprite implements StateObserver
{
        final ShapeDef bodySprite;

        /**
         * First child slot of the eye block, or -1 when the face has no eyes.
         */
        private int eyeIndex = -1;
        /**
         * First child slot of the attach block, or -1 when phase is 0 or less.
         */
        private int attachIndex = -1;

        /**
         * Source descriptor. setActive and onDepthChanged read slot, phase, locked and the state
         * fields from it, and copies share it.
         */
        private StateSprite config;

        public Face(final Face other)
        {
                super(other);

                this.eyeIndex = other.eyeIndex;
                this.attachIndex = other.attachIndex;
                this.config = other.config;
                this.bodySprite = other.bodySprite;
        }

        public Face(final GameWorld world, final int x, final int y, 
                final StateSprite face)
        {
                super(world, x, y);

                setFlags(2, 128);
                bodySprite = buildFace(face);
        }

        @Override
        public Object copy()
        {
                return new Face(this);
        }
    
        private ShapeDef buildFace(StateSprite face)
        {
                // Set first because setActive(false), at the end of this method, reads config.
                this.config = face;

                AstroLevel level = (AstroLevel)owner;
                ShapeManager manager = level.getShapeManager();
                ShapeDef faceBase = face.getFirstPart();

                String def = faceBase.getName();

                StyledSprite mouthSprite = null;

                StyledSprite baseSprite = level.createDefaultSprite(faceBase);

                // When visible is false, mouthSprite stays null and slot 1 is left empty. visitAll
                // therefore null-checks it.
                if (face.visible)
                {
                        ShapeDef mouthShape = manager.getShape(def + "_MOUTH");
                        mouthSprite = level.createDefaultSprite(mouthShape);
                }

                StyledSprite[] attach = null;
                // Attach shapes are named "<name>_ATTACH_<i>". Phase 2 looks up _ATTACH_0 and
                // _ATTACH_1.
                if (face.phase > 0)
                {
                        attach = new StyledSprite[face.phase];
                        for (int i = 0; i < face.phase; ++i)
                        {
                                ShapeDef attachShape = manager.getShape(
                                        def + "_ATTACH_" + i
                                );
                                attach[i] = level.createDefaultSprite(attachShape);
                        }
                }

                StyledSprite[] eyes = null;
                // The eye list can end up longer than slot, because each round eye adds two
                // sprites.
                if (face.slot > 0)
                {
                        ObjectArray list = new ObjectArray(
                                face.slot, face.slot
                        );

                        // Every round eye reuses this one shared eyeball shape, scaled per eye.
                        ShapeDef baseEyeShape = manager.getShape("MONSTER_EYE_0");

                        for (int i = 0; i < face.slot; ++i)
                        {
                                ShapeDef eyeShape = manager.getShape(
                                        def + "_EYE_" + i
                                );
                                // Only the mesh of the eye shape's first frame decides whether the
                                // eye takes the round path.
                                GeometricShape2D frame = eyeShape.getFrame().getFrame(0).getMesh();
                                // round eyes get a scaled eyeball and a lid on top
                                if (frame instanceof Circle)
                                {
                                        Circle circle = (Circle)frame;
                                        ShapeDef lidShape = manager.getShape(
                                                def + "_EYELID"
                                        );

                                        Sprite baseSource = baseEyeShape.getFrame();
                                        Sprite lidSource = lidShape.getFrame();
                                        
                                        // Scales the eyeball so its width matches the circle's
                                        // diameter. For example, radius 12 with a base width of 16
                                        // gives 24 / 16 = 1.5.
                                        float eyeScale = 
                                                circle.radius * 2f / 
                                                baseSource.getRootFrame().getWidth();

                                        // The lid uses the eyeball's scale, so both cover the same
                                        // circle.
                                        float lidScale = eyeScale;

                                        StyledSprite eyeSprite = level.createSprite(
                                                baseEyeShape, 
                                                baseSource.scaledCopy(
                                                        eyeScale
                                                )
                                        );

                                        StyledSprite lidSprite = level.createSprite(
                                                lidShape,
                                                lidSource.scaledCopy(
                                                        lidScale
                                                )
                                        );
                                        Transform eyeTransform = eyeSprite.getLocalTransform();
                                        eyeTransform.setTranslationXYZ(
                                                circle.centerX,
                                                circle.centerY,
                                                0
                                        );
                                        // The eyeball is added before its lid, giving eye/lid
                                        // pairs that setActive's locked branch addresses as
                                        // eyeIndex + 2i and eyeIndex + 2i + 1.
                                        list.add(eyeSprite);

                                        Transform lidTransform = lidSprite.getLocalTransform();
                                        lidTransform.setTranslationXYZ(
                                                circle.centerX,
                                                circle.centerY,
                                                0
                                        );
                                        list.add(lidSprite);
                                }
                                else
                                        list.add(level.createDefaultSprite(eyeShape));
                        }

                        eyes = new StyledSprite[list.size()];
                        list.copyInto(eyes);
                }

                // Slots 0 and 1 are reserved for the base and the mouth. Attach sprites come next,
                // then eyes. For example, phase 2 with three round eyes gives attachIndex 2,
                // eyeIndex 4 and 10 slots in total.
                int count = 2;

                if (attach != null)
                {
                        attachIndex = count;
                        count += attach.length;
                }

                if (eyes != null)
                {
                        eyeIndex = count;
                        count += eyes.length;
                }

                // Slots must exist before any setChild or setChildrenAt call below.
                initChildren(count, false);

                setChild(0, baseSprite);
                setChild(1, mouthSprite);

                if (eyeIndex != -1)
                        setChildrenAt(eyeIndex, eyes);

                if (attachIndex != -1)
                        setChildrenAt(attachIndex, attach);

                // Puts the eyes into their inactive state once the children are in place. This
                // relies on config and eyeIndex already being set.
                setActive(false);

                return faceBase;
        }

        @Override
        public void setActive(boolean t)
        {
                int state = t ? 1 : 0;

                // When slot is 0, the loop does nothing, so an eyeIndex of -1 is never used to
                // address a slot.
                int eyeCount = config.slot;

                for (int i = 0; i < eyeCount; ++i)
                {
                        if (config.locked)
                        {
                                // Lid of eye i in the pair layout. With eyeIndex 4, eye 1's lid is
                                // slot 7.
                                SceneNode lidEffect = getChildSlot(eyeIndex + (i * 2) + 1);
                                Transform transform;
                                // Scales the world transform when the root owner is a GameLevel,
                                // and the local transform otherwise.
                                if (getOwnerRoot() instanceof GameLevel)
                                        transform = lidEffect.getWorldTransform();
                                else
                                        transform = lidEffect.getLocalTransform();
                                // Active sets axis 0's scale to 0. Inactive sets it to 3.1415927.
                                transform.setAxisScale(0, t ? 0f : 3.1415927f);
                        }
                        else
                        {
                                // The unlocked branch addresses one sprite per eye at eyeIndex +
                                // i. It sets frame 1 when active and 0 when inactive.
                                Renderable blinkEffect = (Renderable)getChildSlot(eyeIndex + i); 
                                blinkEffect.setFrame(state);
                        }
                }
        }

        @Override
        protected void onDepthChanged(int depth)
        {
                super.onDepthChanged(depth);

                // A stateX of 0 animates unconditionally. A stateX of 1 animates only while the
                // containing layer's state equals stateZ. Any other stateX never animates.
                boolean active = false;
                switch (config.stateX)
                {
                        case 0:
                        {
                                active = true;
                                break;
                        }
                        case 1:
                        {
                                active = (findContainerLayer().getState() == config.stateZ);
                                break;
                        }
                }

                if (active)
                {
                        // For example, a state time of 1300 gives frame 5. With a width of 4, that
                        // wraps to frame 1.
                        int tileframe = getStateTime() / 250;
                        // A stateY of 0 animates the base sprite in slot 0. A stateY of 1 animates
                        // every attach sprite, but only if the attach block exists.
                        if (config.stateY == 0)
                        {
                                Renderable tiles = (Renderable)getChildSlot(0); 
                                tiles.setFrame(tileframe % tiles.getWidth());
                        }
                        else if (config.stateY == 1 && 
                                 (attachIndex != -1))
                        {
                                int attachCount = config.phase;

                                for (int i = 0; i < attachCount; ++i)
                                {
                                        Renderable tiles = (Renderable)getChildSlot(attachIndex+i); 
                                        tiles.setFrame(tileframe % tiles.getWidth());
                                }
                        }
                }
        }

        @Override
        public boolean acceptAll(StateSource path, int tag, int data)
        {
                // Accepts every state notification without looking at its arguments, so visitAll
                // is offered all of them.
                return true;
        }

        @Override
        public void visitAll(StateSource path, int tag, int magnitude)
        {
                // The two checks are independent. If both tag and magnitude are 101, the mouth
                // ends on frame 1.
                if (tag == 101)
                {
                        StyledSprite mouth = (StyledSprite)getChildSlot(1);
                        if (mouth != null)
                                mouth.setFrame(0);
                }
                if (magnitude == 101)
                {
                        StyledSprite mouth = (StyledSprite)getChildSlot(1);
                        if (mouth != null)
                                mouth.setFrame(1);
                }
        }
}
