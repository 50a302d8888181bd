package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.packing.ArrayUtils;
import com.nornetor.c.scene.NodeUtils;

/**
 * <p> Skeleton-based polygon mesh.  Extends SkinnedMesh with skeletal
 * animation driven by a list of bone nodes.
 *
 * <p> When the skin is rebuilt, the bone influence data is packed into
 * a pair of primitives (indices, weights) that are added to the
 * skeleton.  Each time the mesh animates, the vertices are skinned
 * again from the stored per-influence data.
 */
public class SkeletonMesh extends SkinnedMesh {

    // Used by initSkinning
    private static final ObjectArray boneBuffer = new ObjectArray(8, 8);

    // Used by animate
    private static final UniformScaleTransform scaleMatrix = new UniformScaleTransform();
    // Used by initSkinning
    private static final UniformScaleTransform tempTransform = new UniformScaleTransform();
    // Used by setBones
    private static final RotatableTransform tempQuat = new Matrix4();

    // Used by buildWeightBuffer and skinVertices.
    private static final Vector3 tempVec = new Vector3();

    private Node[] bones; // Bone nodes
    private DepthSortedIndices[] boneWeights; // Bone weights
    /**
     * Bone indices are stored as bytes, and 127 is the unused marker, so only bones 0 to 126 can
     * be told apart from an empty slot.
     */
    private byte[] weightIndices; // Bone index per vertex influence (vcount x influences); 127 marks an unused slot
    private Object weightBuffer; // Weights matching weightIndices
    private Object animBuffer; // Skinned vertex positions

    private VertexBuffer2 skeleton2; // Copy of the skeleton converted to primitive type 4
    private Object boneMatrices; // Vertices transformed once per valid influence

    public SkeletonMesh(RenderContext ctx) {
        super(ctx, 414, 1, 0);
        initDefaults();
    }

    protected SkeletonMesh(SkeletonMesh other) {
        super(other);
        this.skeleton2 = VertexBuffer2.copyOrNull(other.skeleton2, true);
        this.boneMatrices = ArrayUtil.copyIntoTyped(other.boneMatrices, this.boneMatrices);
        // The copy's bones are its own copied nodes, so its skin is rebuilt from them on the
        // first animate.
        setFlags(3, 128);
    }

    @Override
    public Object copy() {
        return new SkeletonMesh(this);
    }

    private void initDefaults() {
        setState(1, false);
        // Apply the skeleton's base transform while animating by default.
        setFlags(3, 256);
    }

    public final SortedGroup getRootBone() {
        return (SortedGroup) getChildSlot(0);
    }


    /**
     * Overridden to make sure the skin is updated if necessary
     **/
    @Override
    public int animate(int frameSkip) {
        // Rebuild before animating so the weights match the current skeleton.
        if (hasFlags(3, 128)) {
            initSkinning();
        }

        int ret = super.animate(frameSkip);
        // This result is passed back unchanged and no skinning is done.
        if (ret == Integer.MAX_VALUE) {
            return ret;
        }

        if (boneWeights == null || boneWeights.length <= 0) {
            // No skinning weights.
            return ret;
        }

        final SortedGroup root = getRootBone();
        final VertexBuffer2 skel = getSkeleton2();
        final AttribArray pos = skel.getHeaderPrimitive();
        final AttribArray biW = skel.findPrimitive(6);
        final Object inPos = animBuffer;
        final short vcount = pos.vertices;
        final short vtype = pos.format;
        final short size = pos.components;
        final short biWSize = biW.components;
        final MatrixStack stack = this.getPool();

        stack.reset();
        UniformScaleTransform baseTransform = null;
        UniformScaleTransform scale = null;
        if (hasFlags(3, 256)) {
            baseTransform = getSkeleton().baseTransform;
            scale = (baseTransform != null)
                ? scaleMatrix // non-null
                : null;
        }

        if (scale != null) {
            // Undo the skeleton's base transform before the bones are applied.
            float invScale = 1f / (vtype == 66 ? baseTransform.scale * 2.0f : baseTransform.scale);
            scale.setUniformScale(invScale);
            scale.setTranslationXYZ(-baseTransform.offsetX, -baseTransform.offsetY, -baseTransform.offsetZ);
        }
        root.applyTransforms(stack, scale);
        if (vtype == 66) {
            Log2.failUnimplemented("SkeletonMeshJMES.", "animate");
        } else {
            skinVertices(
                (float[]) boneMatrices, (float[]) inPos, vcount, size,
                biWSize, boneWeights, weightIndices, (float[]) weightBuffer);
        }

        // Copy to rendering pipeline
        pos.setElements(0, inPos, 0, pos.vertices, vtype);
        // The positions have just changed, so the cached bounds are stale.
        this.invalidateBounds();
        return ret;
    }

    /**
     * Helper for initSkinning
     **/
    public void setBones(Node[] bones) {
        final int boneCount = bones.length;
        // Keeps a private copy, so later changes to the caller's array don't affect the mesh.
        this.bones = (Node[]) ArrayUtil.copyInto(bones, new Node[boneCount]);
        final DepthSortedIndices[] runWeightSets = new DepthSortedIndices[boneCount];
        this.boneWeights = runWeightSets;

        final RotatableTransform p = tempQuat;
        for (int ii = 0; ii < boneCount; ++ii) {
            final Node bone = this.bones[ii];
            if (!isInSubtree(bone)) {
            }
            // Every bone must have a transform. collectBones drops nodes that lack one.
            final DepthSortedIndices weightSet = bone.getTransform();
            runWeightSets[ii] = weightSet;

            // Fetch the bone's transform and hand it to its weight set
            this.getBoneTransform(bone, p);
            weightSet.appendPrimary(p);
            // Sorting is required by the merge in computeWeights.
            weightSet.sortIndices();
        }
    }

    public final boolean isInSubtree(final Node bone) {
        final SortedGroup theRoot = getRootBone();
        return (bone == theRoot) || NodeUtils.hasSiblingAfter(bone, theRoot);
    }

    /**
     * Marks the skin for rebuilding when the skeleton changes.
     **/
    @Override
    public void setSkeleton(VertexBuffer2 newSkeleton) {
        super.setSkeleton(newSkeleton);
        setFlags(3, 128);
    }

    private final VertexBuffer2 getSkeleton2() {
        // Converted once and then cached. The copy constructor duplicates the cache.
        if (this.skeleton2 == null) {
            VertexBuffer2 sup = super.currentSkeleton();
            this.skeleton2 = VertexBuffer2.withPrimitiveType(sup, 4);
        }
        return this.skeleton2;
    }

    /**
     * Returns the converted copy of the skeleton.
     **/
    @Override
    protected final VertexBuffer2 currentSkeleton() {
        return getSkeleton2();
    }

    /**
     * Called when the skin is dirty, before drawing, so the bone
     * weights and per-influence vertices can be rebuilt.
     **/
    private void initSkinning() {
        // Cleared before the rebuild, so it runs once per setSkeleton call, even if a later step
        // throws.
        clearFlags(3, 128);

        // Collect bone list for analysis
        boneBuffer.clear();
        final SortedGroup root = getRootBone();
        final int boneCount = collectBones(root, boneBuffer);
        final Node[] bones = new Node[boneCount];
        boneBuffer.copyTo(bones);
        setBones(bones);

        final VertexBuffer2 skel = getSkeleton2();
        final AttribArray pos = skel.getHeaderPrimitive();
        final short vcount = pos.vertices;
        final short attrtype = pos.format;
        final int raw = (attrtype == 66) ? 2 : pos.getNative().getCapabilities().getInt("maxTransformsPerVertex");
        // Slots per vertex is the lesser of the bone count and the cap. For example, 3 bones with
        // a cap of 4 give 3 slots, and 100 vertices then need 300 entries.
        final int runCount = (boneCount < raw) ? boneCount : raw;
        final int influenceByteCount = runCount * vcount;
        final int neoType = (attrtype == 4) ? 4 : 66;
        final RenderContext neoContext = pos.getNative().getRenderContext();

        // Create blend weight buffers
        weightIndices = new byte[influenceByteCount];
        weightBuffer = ArrayUtils.newArray(neoType, influenceByteCount);
        computeWeights(boneWeights, runCount, vcount, weightIndices, weightBuffer, neoType);
        if (neoType == 66) {
            ArrayUtil.shiftRight((int[]) weightBuffer,
                8,
                0,
                vcount * runCount);
        }
        final String suf = getNameSuffix();
        final AttribArray weightshift = neoContext.createVertexBuffer (
            6, 0, runCount, vcount, suf);
        final AttribArray weightvalue = neoContext.createVertexBuffer (
            7, neoType, runCount, vcount, suf);

        weightshift.setBytes(0, weightIndices, 0, vcount);
        weightvalue.setElements(0, weightBuffer, 0, vcount, neoType);
        skel.putPrimitive(6, weightshift);
        skel.putPrimitive(7, weightvalue);

        final short elements = pos.components;
        final UniformScaleTransform basetm = getSkeleton().baseTransform;
        // A missing or clean base transform is skipped entirely when the bind vertices are built.
        final UniformScaleTransform blendScale = (basetm == null || basetm.isClean())
            ? null : basetm;
        final Object vertexCopy = pos.copyBuffer();
        this.animBuffer = vertexCopy;
        this.boneMatrices = buildWeightBuffer(this.animBuffer, attrtype, blendScale, elements, runCount, boneWeights, weightIndices);

        if (attrtype == 66) {
            if (blendScale == null) {
                tempTransform.resetIdentity();
            } else {
                tempTransform.applyFrom(blendScale);
            }
            // Doubles the scale for this format. For example, 1.5 becomes 3.0, which matches the
            // doubled inverse used in animate.
            tempTransform.setUniformScale( 2.0f * tempTransform.getScaleX());
            skel.setBaseTransform(tempTransform);
        } else {
            if (!hasFlags(3, 256)) {
                // The base transform is only kept while the flag is set
                skel.setBaseTransform((UniformScaleTransform) null);
            }
        }
        NodeUtils.updateTreeState(root, 3, 64, 3, 32);
        NodeUtils.updateTreeState(root, 0, 1024, 0, 2048);
    }

    private static int collectBones(SortedGroup root, ObjectArray found) {
        NodeUtils.findStateInRange(root, -2, -2, found);

        // Drop nodes without a transform
        for (int index = found.size() - 1 ; index >= 0; --index) {
            Node candidate = (Node) found.get(index);
            if (candidate.getTransform() == null) {
                found.removeAt(index);
            }
        }
        return found.size();
    }

    /**
     * Run during initSkinning to collapse the per-bone influence data
     * into fixed-size buffers, one containing bone indices, one
     * containing normalized bone weights stored in the requested
     * array format.
     **/
    private static void computeWeights
        (DepthSortedIndices[] boneWeights, int maxInfluences, int vcount,
         byte[] weightIndices, Object weightBuffer, int weightDatatype) {
        // Merges the per-bone lists into fixed slots of maxInfluences per vertex. Each list must
        // be sorted by vertex index (setBones sorts them), because each bone keeps a single cursor
        // that only moves forward as vi grows.
        final int boneCount = boneWeights.length;
        // A position for each bone, tracking the index increments when
        // scanning that bone's weight set
        final int[] weightScanIndices = new int[boneCount];

        // Empty slots hold weight 0 and bone 127. No real weight can be 0 (that throws below), so
        // an empty slot never compares greater than a real weight.
        final int[] tempWeights = new int[vcount * maxInfluences];
        ArrayUtil.fill(weightIndices, (byte) 127, 0, weightIndices.length);

        // Scan all vertices
        for (int vi = 0, slot = 0; vi < vcount; ++vi) {
            // Scan all weight sets in parallel to vertex i
            for (int si = 0; si < boneCount; ++si) {
                final DepthSortedIndices bw = boneWeights[si];
                final short[] iBuf = bw.getIndices();
                final int[] wBuf = bw.getOrder();

                // Make sure we're not past the end of the weight set, and that current index is a match. (The list is kept sorted)
                if ((weightScanIndices[si] < iBuf.length)
                    &&
                    (iBuf[weightScanIndices[si]] == vi)) {
                    final int influence = wBuf[weightScanIndices[si]];
                    // A zero weight aborts the whole rebuild with IllegalStateException.
                    if (influence == 0) {
                        throw new IllegalStateException(
                            "SkeletonMeshJMES.initBoneInfluencesFromRaw(): Zero weight detected!");
                    }
                    // Insert into slot, keeping weights in descending order
                    for (int ii = maxInfluences - 1; ii >= 0; --ii) {
                        // Walks left from the last slot while the slot before holds a weight no
                        // larger than this one. An equal weight ends up in front of the one
                        // already stored.
                        if (ii == 0 || tempWeights[slot + ii - 1] > influence) {
                            ArrayUtil.insertAt(weightIndices, slot + ii, maxInfluences - ii - 1, (byte) si);
                            ArrayUtil.insertIntAt(tempWeights, slot + ii, maxInfluences - ii - 1, influence);
                            break;
                        }
                    }
                    // Progress
                    ++weightScanIndices[si];
                }
            }
            // Progress
            slot += maxInfluences;
        }

        final float[] weightfuel = new float[tempWeights.length];
        for (int vi = 0, curr = 0; vi < vcount; ++vi) {
            int count = 0;
            float sum = 0.0f;
            // Compute sum of all weights for current vertex
            for (int wi = 0; wi < maxInfluences; ++wi) {
                // Check to see valid
                byte bone = weightIndices[curr + wi];
                if (bone != 127) {
                    ++count;
                    sum += tempWeights[curr + wi];
                }
            }

            // Normalize values
            for (int wi = 0; wi < maxInfluences; ++wi) {
                // Check to see valid
                byte bone = weightIndices[curr + wi];
                if (bone != 127) {
                    // Each valid slot becomes its share of the vertex's total. For example, raw
                    // weights 30 and 10 become 0.75 and 0.25. A vertex with no influence has a sum
                    // of 0, but nothing is divided, so its slots stay 0.
                    weightfuel[curr + wi] = tempWeights[curr + wi] / sum;
                }
            }

            curr += maxInfluences;
        }
        ArrayUtil.copyConverted(weightfuel, 0, 4, weightBuffer, 0, weightDatatype, tempWeights.length, RenderConstants.CONVERSION_MODE);
    }

    /**
     * Prepares the vertices for skinning: each vertex is copied once
     * for every valid influence, passed through the optional blend
     * scale and the influencing bone's primary transform.
     **/
    private static Object buildWeightBuffer(Object animatedVertices, int vType, UniformScaleTransform blendScale, int vertexSize, int maxVertexInfluences, DepthSortedIndices[] transforms, byte[] weightIndexMap) {
        // Output is packed with one vertexSize block per valid slot, in the same vertex-then-slot
        // order as weightIndexMap. skinVertices reads it back in exactly that order. For example,
        // 100 vertices with 150 valid slots and size 3 give 450 entries.
        final int vcount = ArrayUtils.lengthOf(animatedVertices) / vertexSize;
        final int weightBufferSize;
        // Scan weight array to obtain the number of valid weights
        int validCount = 0;
        int vertexOffset = 0;
        for (int i = 0, wi = 0; i < vcount; ++i, vertexOffset += vertexSize, wi += maxVertexInfluences) {
            for (int bi = 0; bi < maxVertexInfluences; ++bi) {
                // Unused slots hold 127 in weightIndexMap
                if (weightIndexMap[wi + bi] != 127) {
                    ++validCount;
                }
            }
        }
        // One vertex per valid entry
        weightBufferSize = validCount * vertexSize;

        final float[] weightsFp;
        final int[] weightsFixed;

        if (vType == 66) {
            weightsFixed = new int[weightBufferSize];
            weightsFp = null;
        } else {
            weightsFixed = null;
            weightsFp = new float[weightBufferSize];
        }

        for (int vi = 0, wi = 0, dataOut = 0, dataIn = 0; vi < vcount; ++vi, wi += maxVertexInfluences, dataIn += vertexSize) {
            for (int bi = 0; bi < maxVertexInfluences; ++bi) {
                // Check to see valid
                byte byteref = weightIndexMap[wi + bi];
                if (byteref != 127) {
                    DepthSortedIndices transform = transforms[byteref];

                    // Transform a copy of the vertex by the associated bone
                    final RotatableTransform t = transform.getPrimary();
                    tempVec.fromArray((float[]) animatedVertices, dataIn);
                    if (blendScale != null) {
                        blendScale.addToVector(tempVec, 1);
                    }
                    t.addToVector(tempVec, 1);

                    tempVec.toArray(weightsFp, dataOut);
                    dataOut += vertexSize;
                }
            }
        }

        return ((weightsFixed == null)
            ? weightsFp
            : weightsFixed);
    }

    /**
     * Animates a character by applying all valid weighted bone
     * influences: each per-influence vertex is transformed by its
     * bone and blended into the output by its weight.
     **/
    private static void skinVertices(float[] boneMatric, float[] animVer, int vcount, int vertexSize, int maxVertexInfluences, DepthSortedIndices[] transforms, byte[] weightIndexMap, float[] weightMap) {
        int dataIn = 0;
        int dataOut = 0;
        // Vertices with no valid slot are left untouched, so they keep the positions copied into
        // animBuffer by initSkinning.
        for (int vi = 0, wi = 0; vi < vcount; ++vi, dataOut += vertexSize, wi += maxVertexInfluences) {
            float x0 = 0, y0 = 0, z0 = 0;
            // Compute weighted sum for current vertex from all valid transformations
            for (int bi = 0; bi < maxVertexInfluences; ++bi) {
                // Check to see valid
                byte byteref = weightIndexMap[wi + bi];
                if (byteref != 127) {
                    DepthSortedIndices ds = transforms[byteref];

                    x0 = boneMatric[dataIn++];
                    y0 = boneMatric[dataIn++];
                    z0 = boneMatric[dataIn++];

                    tempVec.x = x0;
                    tempVec.y = y0;
                    tempVec.z = z0;
                    ds.secondaryBuffer.addToVector(tempVec, 1);

                    float weight = weightMap[wi + bi];
                    // A weight of exactly 1.0 overwrites the vertex instead of scaling it.
                    if (weight == 1.0f) {
                        // Full weight: just assign.
                        animVer[dataOut++] = tempVec.x;
                        animVer[dataOut++] = tempVec.y;
                        animVer[dataOut++] = tempVec.z;
                    } else if (bi == 0) {
                        animVer[dataOut++] = tempVec.x * weight;
                        animVer[dataOut++] = tempVec.y * weight;
                        animVer[dataOut++] = weight * tempVec.z;
                    } else {
                        animVer[dataOut++] += (tempVec.x * weight);
                        animVer[dataOut++] += (tempVec.y * weight);
                        animVer[dataOut++] += (weight * tempVec.z);
                    }
                    // Rewinds to the start of the same vertex so the next slot blends into it. The
                    // outer loop then steps by vertexSize.
                    dataOut -= 3;
                }
            }
        }
    }

}
