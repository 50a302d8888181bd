/*
 * Base for transforms that can be read as a matrix; the constructor adds 0xf and 0x10 to the type
 * bits. blend tests 0x10 on the target, and for such targets blends with the target's evaluated
 * matrix, doing nothing when its dirtyMask is 0.
 */
package com.nornetor.c.q.matrix;

public abstract class MatrixTransform extends Transform {
    public MatrixTransform(int typeBits) {
        super(typeBits | 0xf | 0x10);
    }

    public MatrixTransform(MatrixTransform toCopy) {
        super(toCopy);
    }

    @Override
    public void blend(int blendMode, Transform targetState) {
        // target is a matrix transform: blend with its evaluated matrix instead
        if ((targetState.typeBits & 0x10) != 0) {
            // IMPORTANT: RETURN WITHOUT CALLING SUPER
            if (targetState.dirtyMask != 0) {
                blendSample(blendMode, targetState.getSample());
            }
        } else {
            super.blend(blendMode, targetState);
        }
    }

    public void unsupportedOperation() {
        throw new IllegalStateException("TfmMtx. Unsupported operation for class!");
    }

    public abstract float getElement(int offset);
}
