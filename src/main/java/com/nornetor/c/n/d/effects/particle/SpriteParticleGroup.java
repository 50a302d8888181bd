/*
 * Draws the pooled particles of `ParticleGroup` as camera-facing quads through a `QuadBatch`, and
 * adds optional per-particle angles and spin rates (bits 256 and 512 of word 6). `draw` extracts
 * the view's right and up axes and turns them by a group-wide rotation angle, which
 * `onDepthChanged` advances from `angularVelocity`. It then turns them again by each particle's
 * own angle and appends one sprite or quad, plus a color, per live particle before drawing the
 * batch. The group takes the single-quad path when there is one type with one tile, and the sprite
 * path when there are several types or frames, in which case type, frame and variant choose the
 * tile. `allocate` must run before `start`, which randomizes the angles and spin rates.
 */
package com.nornetor.c.n.d.effects.particle;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.QuadBatch;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.node.SlotNode;
import com.nornetor.engine.graphics.render.batch.BatchBinder;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.mathutil.MathUtil;

/**
 *	Particle group drawn as camera-facing sprites through a quad batch. Sprites may have their own
 *	rotation angle and spin rate, type, frame and variant.
 */
public abstract class SpriteParticleGroup extends ParticleGroup implements Attachable {
    private QuadBatch renderer;
    private boolean randomSign;
	protected float[] spinRates;
	protected float[] angles;
	/**
	 * Spin rates default to the range -2π to 2π radians.
	 */
	private float rotationAngle, angularVelocity, minSpin=-6.2831855f, maxSpin=6.2831855f;
	/**
	 * These scratch vectors and the matrix are static, so every sprite group shares them during
	 * `draw`.
	 */
	private final static Vector3 scratchRight=new Vector3(), scratchUp=new Vector3();
	private final static Vector3 baseRight=new Vector3(), baseUp=new Vector3();
	private static final Vector3 tempVector = new Vector3();
	private static final RotatableTransform scratchRotate = new Matrix4();
	private final SpriteParticleType[] spriteTypes;
	protected final ImageData texture;
	
	protected SpriteParticleGroup(SceneBuilder builder, int screenWidth, int screenHeight, int elementFlags, int flags, SpriteParticleType[] spriteTypes, ImageData texture, int color, int defaultColor) {
		super(builder, screenWidth, screenHeight, elementFlags, flags, spriteTypes, color, defaultColor);
		this.spriteTypes = spriteTypes;
		this.texture = texture;
		RenderContext context = builder.getRenderContext();
        int renderFlags=16;
        // Bit 128 of the element flags switches the batch flags from 16 to 80. Bit 8 is added when
        // per-particle colors are allocated.
        if (0!=(elementFlags&128)) {
            renderFlags = 80;
        }
        this.renderer = context.createFlagNode((hasAnyFlagAt(6, 16)) ? renderFlags|8 : renderFlags);
		// More than one type, or a first type with more than one frame, sets bit 128 of word 3.
		// That flag selects the per-particle sprite path in `allocate` and `draw`.
		if (getTypeCount()>1 || getTypeCapacity(0)>1) {
			orFlags(3, 128);
		}
		SlotNode s0 = attachToNext(context);
		context.startLoad(s0);
		renderer.setMaterialDefault(s0);
		renderer.applyMaterial(texture, spriteTypes[0].getMaterial().getPrimary().getSingleLineFlag());
	}
	@Override
	protected void onDispose() {
		super.onDispose();
		renderer.dispose();
	}
    protected SlotNode attachToNext(RenderContext context) {
        return (SlotNode) context.create(412);
    }
	public final ImageFragment getTypeSprite(int ix) {
		return spriteTypes[ix].getMaterial();
	}
	@Override
	public void allocate(int capacity) {
		super.allocate(capacity);
        if (hasAnyFlagAt(6, 256)) {
        	this.angles = new float[capacity];
        }
        if (hasAnyFlagAt(6, 512)) {
        	this.spinRates = new float[capacity];
        }
        // The batch is sized to the pool's capacity before any quads are appended.
        renderer.reserve(capacity);
		if (!hasAnyFlagAt(3, 128)) {
			ImageFragment fragment = getTypeSprite(0);
			TileGrid grid = fragment.getPrimary();
			int startFrame = fragment.getStartFrame();
			// For a single sprite, the start frame's tile cell is appended once here, so `draw`
			// only needs positions.
			renderer.appendQuads(grid.cellX(startFrame), grid.cellY(startFrame), grid.cellWidth, grid.cellHeight, 0);
		}
        if (hasAnyFlagAt(6, 16)) {
            renderer.setColor(color);
        }
	}
    @Override
    public void start() {
        super.start();
        if (frameCounters!=null) {
        	// `super.start` runs first, so every particle has been killed before frames and angles
        	// are reset.
        	onUpdate();
        }
        if (angles!=null) {
            updateRotation();
        }
    }
    protected void onUpdate() {
        
    }
    protected void updateRotation() {
        randomizeAngles();
        if (spinRates!=null) {
            randomizeSpin(minSpin, maxSpin, randomSign);
        }
    }
    protected void randomizeAngles() {
        int index=0;
        while (index<angles.length) {
            // Each angle is a `MathUtil.nextFloat` value scaled by 2π.
            angles[index++] = 6.2831855f*MathUtil.nextFloat();
        }
    }
    protected void randomizeSpin(final float minSpin, final float maxSpin, final boolean doesBend) {
        int index=0;
        final float deltaSpin = maxSpin-minSpin;
        // When `doesBend` is true, a rate is drawn from the range and then negated whenever
        // `nextInt(2)` returns 0. The loop bound uses `angles.length`, which equals the capacity
        // that both arrays share.
        if (doesBend) {
            float finalSpin;
            while (index<angles.length) {
                finalSpin = minSpin+MathUtil.nextFloat()*deltaSpin;
                finalSpin = (MathUtil.nextInt(2)==0) ? -finalSpin : finalSpin;
                spinRates[index++] = finalSpin;
            }
        }
        else {
            while (index<angles.length) {
                spinRates[index++] = minSpin+MathUtil.nextFloat()*deltaSpin;
            }
        }
    }
    /** Sets the range from which random spin rates are drawn, in radians.
    *	@param minAngle 	- lower end of the range
    *	@param maxAngle		- upper end of the range
    *	@param sign			- when true, each drawn rate gets a random sign
    * 
    */
    public void setSpinRange(float minAngle, float maxAngle, boolean sign) {
        minSpin = minAngle;
        maxSpin = maxAngle;
        randomSign = sign;
    }
    public void setAngularVelocity(float newAngularVelocity) {
        angularVelocity = newAngularVelocity;
    }
    @Override
    protected void onDepthChanged(int age) {
        // `angularVelocity` is per second. A rate of 3.14 over a step of 500 adds 1.57 radians
        // before the particles advance.
        rotationAngle += angularVelocity*age/1000f;
        super.onDepthChanged(age);
    }
	@Override
	public void draw(Canvas2 canvas, Transform world, final int carriedKeyCode) {
		RenderTarget graphics=(RenderTarget) canvas;
		setupCamera(graphics, world, scratchRight, scratchUp);
        if (rotationAngle!=0) {
            rotateAxes(rotationAngle, scratchRight, scratchUp);
        }
        if (angles!=null) {
            // The camera axes are saved because each particle's rotation overwrites the scratch
            // axes. They are restored from these copies for every particle.
            baseRight.set(scratchRight);
            baseUp.set(scratchUp);
        }
		float[] positions = this.positions, sizes = this.sizes;
		byte[] colors = this.colors;
    	boolean allSame = false, mixedTexture = false;
        boolean premultiplyAlpha = premultipliedAlpha;
    	TileGrid tiles = spriteTypes[0].material.getPrimary();
    	// Several types, several tiles or the multi-frame flag select the mixed path, where each
    	// particle picks its own tile.
    	if (spriteTypes.length!=1 || tiles.count!=1 || hasAnyFlagAt(3, 128)) {
    		allSame = false;
    		mixedTexture = true;
    	}
    	else {
    		allSame = true;
    		mixedTexture = false;
    	}
        // On the single-quad path, the quad's second extent is the size scaled by the tile's
        // inverse aspect ratio.
        float crossAdjust = allSame ? tiles.getInverseAspectRatio() : 0;
    	int index=0, positionIndex=0, colorIndex=0;
    	int counted=0, typeIx=0;
    	short frameIx=0;
    	byte variantIx=0;
        // Clearing the batch first means it holds only the particles appended this frame.
        renderer.reset();
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
            	if (angles!=null) {
                    scratchRight.set(baseRight);
                    scratchUp.set(baseUp);
                    rotateAxes(angles[index], scratchRight, scratchUp);
                }
                float s = sizes[index];
                float x = positions[positionIndex++];
                float y = positions[positionIndex++];
                float z = positions[positionIndex++];
                if (mixedTexture) {
                	// When one of these arrays is missing, the type, frame and variant from the
                	// previous particle stay in use, starting at 0.
                	if (typeIndices!=null) {
                		typeIx = typeIndices[index];
                		tiles = spriteTypes[typeIx].material.getPrimary();
                	}
                	if (frameCounters!=null) {
                		frameIx = frameCounters[index];
                	}
                	if (variants!=null) {
                		variantIx = variants[index];
                	}
					// The scale is the particle diameter over the cell width. Size 8 with a
					// 32-pixel cell gives 0.5.
					renderer.appendSprite(x, y, z, scratchRight, scratchUp, tiles, frameIx, variantIx, s*2/tiles.cellWidth);
                }
                else {
                	renderer.appendQuad(x, y, z, s, s*crossAdjust, scratchRight, scratchUp);
                }

                if (colors!=null) {
                    if (premultiplyAlpha) {
                        // Premultiplying into the shared scratch buffer leaves the stored colors
                        // unchanged, so fades keep working on the raw alpha.
                        ColorUtil.premultiplyPixels(colors, colorIndex, ParticleGroup.scratchBytes, 0, 1);
                        renderer.appendColor(ParticleGroup.scratchBytes, 0);
                    }
                    else {
                        renderer.appendColor(colors, colorIndex);
                    }
                }
                colorIndex+=colorSize;
                ++counted;
            }
            else {
                // Free slots still advance the position and color offsets, so the offsets stay
                // aligned with the slot index.
                positionIndex += 3;
                colorIndex += colorSize;
            }
            ++index;
        }
        if (colors==null) {
            // Without per-particle colors, the whole batch is drawn in the group color.
            graphics.setColor(this.color);
        }
   		renderer.draw(graphics, world, carriedKeyCode);
	}
	protected static void setupCamera(RenderTarget graphics, Transform world, Vector3 right, Vector3 up) {
		// Copies the render target's node transform into pooled matrix slot 0, blends the world
		// transform in, extracts the right and up axes and then releases the slot.
		Transform worldInverse = graphics.getNode();
		Matrix4 mp = (Matrix4) worldInverse.acquire(0);
		mp.set(worldInverse);
		mp.blend(0, world);
		applyOrientation(mp, scratchRight, scratchUp);
		worldInverse.release(0);
	}
	protected static void applyOrientation(Matrix4 matrix, Vector3 right, Vector3 up) {
		matrix.extractAxes(right, up, null, 1, true);
	}
	protected static void computeAxes(float angle, Vector3 right, Vector3 up) {
		// Builds axes in the xy plane turned by `angle`. An angle of 0 gives right (1,0,0) and up
		// (0,1,0).
		float sa = (float) Math.cos(angle), ca = (float) Math.sin(angle);
		right.x = sa;
		right.y = ca;
		right.z = 0;
		up.x = -ca;
		up.y = sa;
		up.z = 0;
	}
	// rotates both axes about their cross product
	protected static void rotateAxes(float additionalAngle, Vector3 right, Vector3 up) {
		Vector3 v1 = right, v2 = up;
		tempVector.setCross(v1, v2);
		// Rotates both vectors in place, so the caller's axes change.
		scratchRotate.setRotation2(additionalAngle, tempVector.x, tempVector.y, tempVector.z);
		scratchRotate.addToVector(v1, 0);
		scratchRotate.addToVector(v2, 0);
	}
	@Override
	public final Entity getEntity() {
		return renderer;
	}
	@Override
	protected void extendByParticles(Box3 bounds) {
        int index=0, index0=0, counted=0;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                float x = positions[index0++];
                float y = positions[index0++];
                float z = positions[index0++];
                float s = sizes[index];
                // Bounds are flat in z, because each particle grows the box only in x and y, by
                // its size.
                bounds.extendBounds(x-s, y-s, z, x+s, y+s, z);
                ++counted;
            }
            else {
                index0+=3;
            }
            ++index;
        }
    }
	@Override
	public void bindRenderables(SceneNode[] w) {
		// The cast requires the array's runtime type to be a `ColoredElement` array.
		BatchBinder.bind((ColoredElement[]) w);
	}
	protected void spaceTrap(float seconds) {
		// Advances each live angle by its spin rate times `seconds`. Both `angles` and `spinRates`
		// must be allocated.
		int counted=0, index=0, index0 = this.liveCount;
		while (counted<index0) {
			if (ages[index]!=Integer.MIN_VALUE) {
				angles[index] += (spinRates[index]*seconds);
				++counted;
			}
			++index;
		}
	}
	@Override
	public boolean matchesStyle(SceneNode s) {
		// Elements batch together only when the base style matches and they share the same entity.
		return super.matchesStyle(s) && (s instanceof Attachable) && Entity.sameEntity(this, (Attachable) s);
	}
}
