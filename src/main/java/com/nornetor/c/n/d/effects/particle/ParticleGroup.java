/*
 * Keeps a fixed-capacity pool of particles in parallel per-slot arrays, spawns particles into free
 * slots, ages and moves them each step and removes them when they die. Every live slot has an age
 * other than Integer.MIN_VALUE, and `liveCount` always equals the number of such slots, so each
 * loop stops once it has seen that many live slots instead of scanning the whole capacity.
 * Subclasses implement `onAdvance`, which `onDepthChanged` calls with the step in seconds, and
 * they build motion from helpers such as `moveWithGravity`, `applyDrag`, `fadeAlpha`,
 * `advanceFrames` and `growSizes`. The calling order is: construct, `allocate` (or `setRouting`),
 * then `start` (or `commit`) before spawning. Spawns and deaths keep the group's bounding box and
 * redraw requests up to date through `refreshEmitState` and `addPath`.
 */
package com.nornetor.c.n.d.effects.particle;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.ReadyCheckable;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.SceneBuilder;

/**
 * 	Base for particle groups. Per-particle data is kept in parallel arrays; a slot whose age is
 * 	Integer.MIN_VALUE is free. Flag word 6 decides which of the arrays are allocated.
 */
public abstract class ParticleGroup extends ColoredElement implements Drawable, ReadyCheckable {
    /**
     * The device color format, its byte size and alpha channel position are static and shared by
     * every group. The first constructor call reads them from the device properties, and later
     * constructors reuse them.
     */
    protected static int colorFormat=-1, colorSize=0, alphaOffset=-1;
    protected static boolean premultipliedAlpha=false;
    //	scratch buffer holding one encoded color
    protected static byte[] scratchBytes;
    /**
     * The tick rate defaults to 1000, which matches `onDepthChanged` dividing ages by 1000 to get
     * seconds.
     */
    private int ticksPerSecond=1000;
    /**
     * The emit timer stays disabled while `emitInterval` holds Integer.MIN_VALUE. Otherwise
     * `elapsedTime` collects step ages toward the next interval.
     */
    private int emitInterval=Integer.MIN_VALUE, elapsedTime;
    /**
     * A particle dies once its lowest y, which is position y minus size, falls below this value.
     */
    private float killThreshold;
    protected float[] positions, 
                        velocities, 
                        sizes;
	protected int[] ages;
    protected byte[] colors,
                        typeIndices,
                        variants;
	protected short[] frameCounters;
    private final ParticleType[] particleTypes;
    /**
     * Holds the constructor's `color` argument in the device encoding. Its alpha byte is the
     * starting alpha for `fadeAlpha` and `fadeOne`.
     */
    protected final byte[] colorStaging;
	/**
	 * Counts the slots whose age is not Integer.MIN_VALUE. `kill` and `spawn` keep it in step with
	 * `ages`.
	 */
	protected int liveCount;
	
    ParticleGroup(SceneBuilder builder, int w, int h, int elementFlags, int flags, ParticleType[] particleTypes, int color, int defaultColor) {
    	super(builder, w, h, elementFlags);
        addFlags(1);
        orFlags(3, 8);
    	// Reading the properties only when `colorFormat` is still -1 makes this a one-time setup
    	// on the first group constructed.
    	if (ParticleGroup.colorFormat==-1) {
    		PropertyMap props = builder.getRenderContext().getDevice().getProperties();
    		ParticleGroup.colorFormat = props.getInt("vertexColorFormat");
    		ParticleGroup.colorSize = ColorUtil.bytesPerPixel(colorFormat);
    		ParticleGroup.alphaOffset = ColorUtil.channelOrder(colorFormat, 3);
    		ParticleGroup.premultipliedAlpha = props.getBoolean("tex2DAlphaPremultiplyPreferred");
    		ParticleGroup.scratchBytes = new byte[colorSize];
    	}
        this.particleTypes = particleTypes;
        if (this.particleTypes.length>1) {
            // Bit 32 of word 6 makes `allocate` create `typeIndices`, so each particle can record
            // its type whenever more than one type exists.
            flags |= 32;
        }
        // OR-ing in 9 sets bits 1 and 8 of word 6 in every case, so `positions` and `ages` are
        // always allocated.
        orFlags(6, flags|9);
        this.colorStaging = new byte[colorSize];
        // The `color` argument is encoded into `colorStaging`, while `defaultColor` becomes the
        // element color that `allocate` and `spawnDefault` use.
        ColorUtil.encodeColor(color, colorFormat, colorStaging, 0);
        this.color = defaultColor;
    }
    @Override
    protected int defaultWordCount() {
        return 7;
    }
    @Override
    public void start() {
        super.start();
        // Restarting kills any particles that are still alive, so a restarted group begins empty.
        if (liveCount > 0) {
            killAll();
        }
        refreshEmitState();
    }
	/**	Allocates the per-particle arrays selected by flag word 6 for the given capacity,
	 * and clears all particles.
	 */
	public void allocate(int capacity) {
		// Each slot needs three floats for x, y and z. A capacity of 10 gives 30 entries in
		// `positions` and `velocities`.
		int components = capacity*3;
        if (hasAnyFlagAt(6, 1)) {
            this.positions = new float[components];
        }
        if (hasAnyFlagAt(6, 2)) {
            this.velocities = new float[components];
        }
        if (hasAnyFlagAt(6, 4)) {
            this.sizes = new float[capacity];
        }
        if (hasAnyFlagAt(6, 8)) {
            this.ages = new int[capacity];
            // Filling with Integer.MIN_VALUE marks every slot as free, which `spawn` relies on
            // when it searches for a free slot.
            ArrayUtil.fill(this.ages, Integer.MIN_VALUE, 0, this.ages.length);
        }
        if (hasAnyFlagAt(6, 16)) {
            this.colors = new byte[colorSize*capacity];
            // The current element color is encoded once and repeated into every slot, so unset
            // particles show that color.
            ColorUtil.encodeColor(color, colorFormat, ParticleGroup.scratchBytes, 0);
            ArrayUtil.fillRepeating(colors, ParticleGroup.scratchBytes, 0, capacity);
        }
        if (hasAnyFlagAt(6, 32)) {
            this.typeIndices = new byte[capacity];
        }
        if (hasAnyFlagAt(6, 64)) {
            this.frameCounters = new short[capacity];
        }
        if (hasAnyFlagAt(6, 128)) {
            this.variants = new byte[capacity];
        }
        // The count is reset without calling `kill`, because the old arrays have just been
        // replaced.
        liveCount=0;
        refreshEmitState();
	}
    protected void refreshEmitState() {
        // Nothing happens while bit 2048 of word 2 is set. Otherwise the method either asks for a
        // redraw (bit 4) or, when a path exists, replaces that path with the empty box.
        if (!hasAnyFlagAt(2, 2048)) {
            if (this.hasAnyFlagAt(2, 4)) {
                requestRedraw();
            }
            else if (getPath()!=null){
                addPath(Box3.EMPTY);
            }
        }
    }	
	public final int getCapacity() {
		// Returns 0 before `allocate` has run, because `ages` is still null then.
		return ages==null ? 0 : ages.length;
	}
	public final int getLiveCount() {
		return liveCount;
	}
    @Override
    public final boolean isChecked() {
        // A group counts as checked when it is flagged ready or still has at least one live
        // particle.
        return hasAnyFlagAt(3, 64) || liveCount>0;
    }
    @Override
    public final boolean isReady() {
        return hasAnyFlagAt(3, 64);
    }
	public final int getTypeCount() {
		return particleTypes.length;
	}
    public final ParticleType getType(int typeIx) {
        return particleTypes[typeIx];
    }
    public final int getTypeCapacity(int ageBucket) {
        // Returns the particle count of the type at this index. For sprite types that count is the
        // frame count.
        return particleTypes[ageBucket].getParticleCount();
    }
    /**    Puts a particle into a free slot, or into the oldest one when recycling is enabled.
     *    Returns the slot index, or -1 if none was available.
     */
    public int spawn(float x, float y, float z, float vx, float vy, float vz, float size, int abgrColor, int typeIx, int frameIx, int variantIx) {
        // The first free slot is the first age equal to Integer.MIN_VALUE. A result of -1 means
        // the pool is full.
        int index = ArrayUtil.indexOf(ages, Integer.MIN_VALUE);
        if (index==-1 && hasAnyFlagAt(3, 16)) {
            // When recycling is on (bit 16 of word 3), the oldest particle is killed and its slot
            // reused.
            index = findOldestIndex();
            kill(index);
        }
    	if (index!=-1) {
            // The index is scaled by 3 to address the xyz triple and scaled back afterwards for
            // the per-slot arrays. For example, slot 4 uses positions 12 to 14.
            index*=3;
    		positions[index+0] = x;
    		positions[index+1] = y;
    		positions[index+2] = z;
    		if (this.velocities!=null) {
        		velocities[index+0] = vx;
        		velocities[index+1] = vy;
        		velocities[index+2] = vz;
    		}
            index/=3;
    		sizes[index] = size;
    		// An age of 0 marks the slot live. `onDepthChanged` then adds each step's time to it.
    		ages[index] = 0;
    		if (colors!=null) {
                ColorUtil.encodeColor(abgrColor, colorFormat, scratchBytes, 0);
                System.arraycopy(scratchBytes, 0, colors, index*colorSize, colorSize);
    		}
            if (typeIndices!=null) {
                typeIndices[index] = (byte) typeIx;
            }
            if (frameCounters!=null) {
    			frameCounters[index] = (short) frameIx;;
    		}
            if (variants!=null) {
    			variants[index] = (byte) variantIx;
    		}
			++liveCount;
            // With bit 262144 of word 2 set, the path grows to take in a cube of half-width `size`
            // around the new particle. It is left alone when `containment` reports 2 for the new
            // cube.
            if (hasAnyFlagAt(2, 262144)) {
                Box3 path1 = getPath();
                Box3 path2 = Box3.obtain();
                path2.setCubeAround(x, y, z, size);
                if (path1==null) {
                    addPath(path2);
                }
                else if (path1.containment(path2)!=2) {
                    path2.extendBy(path1);
                    addPath(path2);
                }
                bounds.set(getPaint());
                // Pairs with `Box3.obtain` above so that the temporary box goes back to the pool.
                Box3.recycle();
            }
    	}
        return index;
    }
    public final int spawnDefault(float x, float y, float z, float vx, float vy, float vz, float size) {
        return spawn(x, y, z, vx, vy, vz, size, this.color, 0, 0, 0);
    }
    /**
     * Returns the slot with the greatest age. Only an age strictly above the best so far replaces
     * it, so among equal ages the first slot wins. For example, ages [5, 12, 12] give slot 1, and
     * if no age exceeds 0, slot 0 is returned. It returns -1 when nothing is live.
     */
    private int findOldestIndex() {
        int index=-1;
        if (liveCount!=0) {
            int counted=0, index0=0, best=0;
            index=0;
            while (counted<liveCount) {
                if (ages[index0]!=Integer.MIN_VALUE) {
                    if (ages[index0]>best) {
                        best = ages[index0];
                        index = index0;
                    }
                    ++counted;
                }
                ++index0;
            }
        }
        return index;
    }
    public void kill(int index) {
        // The slot is freed without checking whether it was live, so callers must pass a live
        // index.
        ages[index] = Integer.MIN_VALUE;
        --liveCount;
        // When the last particle dies, the emit state is refreshed so the redraw or path reflects
        // the empty group.
        if (liveCount==0) {
            refreshEmitState();
        }
    }
    public void killAll() {
        int index0=0;
        // The loop ends when `liveCount` reaches 0, so it visits only as many slots as needed to
        // find every live one.
        while (liveCount>0) {
            if (ages[index0]!=Integer.MIN_VALUE) {
                kill(index0);
            }
            ++index0;
        }
    }
    public final void writePosition(int index, Vector3 v0) {
        // Copies the xyz triple of the given slot into `v0`.
        v0.fromArray(positions, index*3);
    }
    public void onStep(int stepTime) {
        
    }
    protected abstract void onAdvance(float elapsedSeconds);
    public int pickType(int ageBucketIx, Vector3 temp, float z) {
    	return -1;
    }
    @Override
    protected void onDepthChanged(int age) {
        // The subclass moves the particles before their ages grow, and only when any are alive.
        // The step time `age` is in ticks, and dividing by 1000 turns it into seconds.
        super.onDepthChanged(age);
        if (liveCount>0) onAdvance(age/1000f);
        int index = 0, counted=0;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                ages[index]+=age;
                ++counted;
            }
            ++index;
        }
        
        if (emitInterval!=Integer.MIN_VALUE) {
            elapsedTime += age;
            if (elapsedTime>=emitInterval) {
                // Subtracting the interval instead of resetting keeps the remainder. For example,
                // with an interval of 100, an elapsed time of 90 plus a step of 30 gives 120,
                // which leaves 20.
                elapsedTime-=emitInterval;
                if (hasAnyFlagAt(2, 4)) {
                    requestRedraw();
                }
                else {
                    // The bounds are recomputed from the live particles and installed as the new
                    // path.
                    Box3 path2 = Box3.obtain();
                    removeListener(path2);
                    addPath(path2);
                    Box3.recycle();
                }
            }
        }
    }
    protected void moveWithGravity(float age, float g) {
        // `liveCount` is copied into a local first, because `kill` lowers the field during the
        // loop. The copy keeps the loop visiting every particle that was live when it began.
        int index=0, counted=0, liveCount=this.liveCount, index0=0;
        // Gravity is applied to y velocity only after the position moves, so this step's position
        // uses the old velocity.
        float gi = g*age;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                ++counted;
                positions[index0+0] += velocities[index0+0]*age;
                positions[index0+1] += velocities[index0+1]*age;
                positions[index0+2] += velocities[index0+2]*age;
                // Killed particles keep their old position and velocity values; only their age
                // marks them as free.
                if (positions[index0+1]-sizes[index]<killThreshold) {
                    kill(index);
                }
                else {
                    velocities[index0+1] += gi;
                }
            }
            ++index;
            index0+=3;
        }
    }
    protected void applyDrag(float age, float d0, float g) {
        int index=0, counted=0, liveCount=this.liveCount, index0=0;
        float di = d0*age, gi = g*age;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                ++counted;
                positions[index0+0] += velocities[index0+0]*age;
                positions[index0+1] += velocities[index0+1]*age;
                positions[index0+2] += velocities[index0+2]*age;
                if (positions[index0+1]-sizes[index]<killThreshold) {
                    kill(index);
                }
                else {
                    // horizontal drag slows x velocity towards zero without crossing it
                    float dx = velocities[index0+0];
                    // For example, with dx = 0.2 and di = 0.5, the subtraction gives -0.3, which
                    // is clamped to 0.
                    if (dx<0) {
                        dx+=di;
                        if (dx>0) dx = 0;
                    }
                    else if (dx>0) {
                        dx-=di;
                        if (dx<0) dx = 0;
                    }
                    velocities[index0+0] = dx;
                    velocities[index0+1] += gi;
                }
            }
            index0+=3;
            ++index;
        }
    }
    protected void fadeAlpha(float age, final int startAge, final int cutoffAge) {
        int index=0, counted=0, liveCount=this.liveCount;
        // `index0` starts at the alpha byte of slot 0 and steps by `colorSize`, so it always
        // points at the current slot's alpha.
        int index0 = alphaOffset, alphaFloat = colorStaging[alphaOffset]&0xff, deltaAge = cutoffAge-startAge;
        while (counted<liveCount) {
            int active = ages[index];
            if (active!=Integer.MIN_VALUE) {
                ++counted;
                if (active>=cutoffAge) {
                    kill(index);
                }
                else if (active>=startAge) {
                    int elapsedAge = active-startAge;
                    // Alpha falls linearly from the staging alpha to 0 between `startAge` and
                    // `cutoffAge`, using integer division. With alpha 200, a start of 1000, a
                    // cutoff of 2000 and age 1500, the result is 200 - 200*500/1000 = 100.
                    colors[index0] = (byte) ((alphaFloat-(alphaFloat*elapsedAge/deltaAge))&0xff);
                }
                else {
                    // Before `startAge` the alpha byte is set to -1, which is 0xff or fully
                    // opaque.
                    colors[index0] = -1;
                }
            }
            ++index;
            index0 += colorSize;
        }
    }
    /**
     * Applies the same alpha rule as `fadeAlpha` to a single slot, which must be live.
     */
    protected void fadeOne(int index, float intervalSeconds, final int startAge, final int cutoffAge) {
        int age = ages[index];
        if (age>=cutoffAge) {
            kill(index);
        }
        else {
            int colorIndex = alphaOffset+colorSize*index;
            if (age>=startAge) {
                int alphaFloat = colorStaging[alphaOffset]&0xff;
                int elapsedAge = age-startAge;
                colors[colorIndex] = (byte) ((alphaFloat-(alphaFloat*elapsedAge/(cutoffAge-startAge)))&0xff);
            }
            else {
                colors[colorIndex] = -1;
            }
        }
    }
    protected void advanceFrames(float intervalSeconds, int frameCount, boolean doesLoop) {
        int liveCount=this.liveCount, index=0, counted=0;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                ++counted;
                ++frameCounters[index];
                // With a frame count of 4, a counter that goes from 3 to 4 either wraps to 0 or
                // kills the particle when `doesLoop` is false.
                if (frameCounters[index]==frameCount) {
                    if (doesLoop) {
                        frameCounters[index]=0;
                    }
                    else {
                        kill(index);
                    }
                }
            }
            ++index;
        }
    }
    protected void growSizes(float intervalSeconds, float deltaSize) {
        int liveCount=this.liveCount, index=0, counted=0;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                ++counted;
                sizes[index] += deltaSize;
                // A negative `deltaSize` shrinks particles, and a particle dies once its size
                // reaches 0 or less.
                if (sizes[index]<=0) {
                    kill(index);
                }
            }
            ++index;
        }
    }
    public void setKillThreshold(float newKillThreshold) {
        killThreshold = newKillThreshold;
    }
    public final float getKillThreshold() {
    	return killThreshold;
    }
    @Override
    protected Box3 computeBounds(Box3 bounds, Box3 objects) {
        // The bounds come only from the particles and are written into `objects`. The `bounds`
        // argument is ignored.
        removeListener(objects);
        return objects;
    }
    protected void removeListener(Box3 objects) {
        if (liveCount==0) {
            // An empty group gets a zero box instead of an inverted, expand-to-fit one.
            objects.setZero();
        }
        else {
            objects.initExpandToFit();
            extendByParticles(objects);
        }
    }
    protected void extendByParticles(Box3 objects) {
        int index=0, index0=0, counted=0;
        while (counted<liveCount) {
            if (ages[index]!=Integer.MIN_VALUE) {
                float x = positions[index0++];
                float y = positions[index0++];
                float z = positions[index0++];
                float s = sizes[index];
                // Each particle adds a cube of half-width `size` centred on its position.
                objects.extendBounds(x-s, y-s, z-s, x+s, y+s, z+s);
                ++counted;
            }
            else {
                index0+=3;
            }
            ++index;
        }
    }

    public final void clearBits(int setIndex, int mask) {
        clearFlags(setIndex, mask);
    }

    /**
     * Brings the emit state in line with the flags after they changed.
     */
    public final void rebuild() {
        refreshEmitState();
    }

    /**
     * Makes room for count particles (the building's effect nodes pass their particle counts, e.g.
     * the trail's TrailRenderer.defaultCount()).
     */
    public final void setRouting(int count) {
        allocate(count);
    }

    /**
     * Puts the settings made so far into effect by restarting the group.
     */
    public final void commit() {
        start();
    }
}
