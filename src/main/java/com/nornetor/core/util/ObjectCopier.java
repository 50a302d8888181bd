/*
 * Element-wise copying of arrays through Copyable.copy, keeping nulls as nulls, plus a null-safe
 * form for a single object.
 */
package com.nornetor.core.util;

public abstract class ObjectCopier {

    public static Object copyOf(Copyable src) {
        return src == null ? null : src.copy();
    }

    public static Copyable[] copyElements(Copyable[] src,
            int srcPos,
            Copyable[] dest,
            int destPos,
            int len)  {
        Copyable pass;
        // j walks dest from destPos in step with i over src, so len slots are written from each
        // start; ends that fall out of range throw.
        int j = destPos,
        end = srcPos + len;
        for (int i = srcPos;i < end;i++) {
            pass = src[i];
            if (pass != null) {
                dest[j++] = (Copyable) pass.copy();
            } else {
                dest[j++] = null;
            }
        }
        return dest;
    }

    public static Object[] copyObjects(Object[] src,
            int srcPos,
            Object[] dest,
            int destPos,
            int len)  {
        Object pass;
        int j = destPos,
        end = srcPos + len;
        for (int i = srcPos;i < end;i++) {
            pass = src[i];
            // Entries that are not Copyable, nulls included, become null in dest rather than being
            // shared.
            if (pass instanceof Copyable) {
                dest[j++] = ((Copyable) pass).copy();
            } else {
                dest[j++] = null;
            }
        }
        return dest;
    }

    public static <T extends Copyable> T[] copyAll(Copyable[] src, T[] dest) {
        // dest must hold at least src.length slots, and each copy must fit T's array type, or the
        // store throws ArrayStoreException.
        int len = src.length;
        copyElements(src, 0, dest, 0, len);
        return dest;
    }
}
