/*
 * Static helpers around a ResourceBank. They map a resource type to the raw-data loader type, find
 * entries by name or by value, and encode Persistent records as byte arrays with an optional xor
 * header. They also call initializers. readRecord loads bytes through the bank and decodes them
 * with readRecordBytes. loadRecord encodes with writeRecordBytes and stores the result as the
 * entry value, which saves it at once.
 */
package com.nornetor.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.io.Persistent;
import com.nornetor.c.log.Log2;
import com.nornetor.engine.AppScreen;
import com.nornetor.packing.BitUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Utility methods for managing resources */
public abstract class ResourceUtil {
    public static int getResourceTypeFromString(String name) {
        Log2.failUnimplemented("ResourceUtil", "getResourceTypeFromString");
        return 0;
    }

    public static int parseResourceType(String name) {
        return getResourceTypeFromString(name);
    }

    /** Returns the type of the loader that reads the raw data of a resource type, as isBinaryType. */
    public static int parseResourceType(int resourceType) {
        return isBinaryType(resourceType);
    }

    /** Returns 1 if the resource type must be loaded or saved via a ResourceLoader that reads binary data, else 0. */
    public static int isBinaryType(int resourceType) {
        int result;

        // Types 1, 3, 4, 5, 7, 9, 13, 14 and 15 give 1, and every other value gives 0, including
        // negative ones. For example, type 7 gives 1 and type 2 gives 0.
        switch (resourceType) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 7:
        case 9:
        case 13:
        case 14:
        case 15:
            result = 1;
            break;
        default:
            result = 0;
        }

        return result;
    }

    /** Returns the index of a resource having a name and resource type. */
    public static int findIndexByName(ObjectArray entries, String name,
            int resourceType) {
        int k = 0;
        // Counting non-null entries lets the scan stop once all of them are seen, while the nulls
        // left by removeEntry are skipped. For [A, null, B] the count is 2: A at i=0 raises k to
        // 1, null at i=1 is passed over, and B at i=2 raises k to 2, ending the loop.
        int count = entries.getNonNullCount();

        if (count > 0) {
            int i = 0;
            Object[] array = entries.getArray();

            while (k < count) {
                ResourceEntry e = (ResourceEntry) array[i];

                if (e != null) {
                    if (PathUtil.regionMatches(e.name, name, resourceType))
                        return i;
                    k++;
                }
                i++;
            }
        }

        return -1;
    }

    /** Returns the index of the resource having value. */
    public static int findIndexByValue(ObjectArray entries, Object value) {
        int k = 0;
        int count = entries.getNonNullCount();

        if (count > 0) {
            int i = 0;
            Object[] array = entries.getArray();

            while (k < count) {
                ResourceEntry e = (ResourceEntry) array[i];

                if (e != null) {
                    // Values are compared by identity, so a null value matches the first entry
                    // whose value is null.
                    if (e.value == value) return i;
                    k++;
                }
                i++;
            }
        }

        return -1;
    }

    public static boolean readRecord(Persistent persistent,
            ResourceBank resources, String name, int resourceType,
            int obfuscationType, String obfuscationKey) {
        // Flags 9 include bit 8, so requestResource processes the load at once. takeValue then
        // releases the entry. If the load has not finished by then, bytes is null and the method
        // returns false.
        int entryIndex = resources
                .requestResourceDefault(name, resourceType, 9);
        byte[] bytes = (byte[]) resources.takeValue(entryIndex);

        return bytes != null ? readRecordBytes(persistent, obfuscationType,
                obfuscationKey, bytes) : false;
    }

    public static boolean readRecordBytes(Persistent persistent,
            int obfuscationType, String obfuscationKey, byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        boolean result = false;

        try {
            int obfuscationUsed;

            if (obfuscationType != 0) {
                // The header int is read only when a mode is requested. A stored mode other than 0
                // or 1 raises an IO error, which is caught below and gives false.
                obfuscationUsed = dis.readInt();
                if (!BitUtils.isZeroOrOne(obfuscationUsed))
                    Log2.throwIoError("ResourceUtil", "readRecord",
                            "Invalid obfuscation type: " + obfuscationUsed);
                // ByteArrayInputStream reads straight from bytes, so xoring in place decodes what
                // dis reads next and also changes the caller's array. For a 20-byte record,
                // offsets 0 to 3 hold the header and the 16 bytes from offset 4 are decoded.
                BitUtils.applyXorKey(bytes, 4, bytes.length - 4,
                        obfuscationUsed, obfuscationKey);
            }

            // Any exception, including one from readFrom, leaves result false.
            persistent.readFrom(dis);
            result = true;
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (IOException ioex) {
            }
        }

        return result;
    }

    public static boolean loadRecord(Persistent persistent,
            ResourceBank resources, String name, int resourceType,
            int obfuscationType, String obfuscationKey) {
        boolean completed = true;
        // Flags 0 only look up or create the entry without loading it.
        int index = resources
                .requestResourceDefault(name, resourceType, 0);

        if (index != -1) {
            // bytes is null if encoding failed, and that null is stored all the same.
            byte[] bytes = writeRecordBytes(persistent, obfuscationType,
                    obfuscationKey);
            // Flags 10 include bits 8 and 2, so setEntryValue processes the entry at once. That
            // runs reloadEntry, which passes the bytes to the loader's continueLoad as a save.
            resources.setEntryValue(index, bytes, 10);
            resources.releaseEntry(index, true);
        } else completed = false;

        return completed;
    }

    public static byte[] writeRecordBytes(Persistent persistent,
            int obfuscationType, String obfuscationKey) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data = null;
        try {
            // The mode header and the xor pass both apply only when the mode is nonzero. The xor
            // covers the bytes after the 4-byte header.
            if (obfuscationType != 0) dos.writeInt(obfuscationType);
            persistent.writeTo(dos);
            data = baos.toByteArray();
            if (obfuscationType != 0)
                BitUtils.xorWithKey(data, 4, data.length - 4, obfuscationType,
                        obfuscationKey);
        } catch (IOException ex) {
            // On an IO error the caller gets null.
            data = null;
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (IOException ioex) {
            }
        }

        return data;
    }

    public static final void notifyListener(ProgressiveInitializer listener,
            ResourceBank resources, AppScreen target) {
        // A null listener is ignored.
        if (listener != null)
            listener.initializeWithProgress(resources, target);
    }

    public static final void initializeResource(ResourceBank resources,
            ResourceInitializer initializer) {
        if (initializer != null) initializer.initialize(resources);
    }

    public static final void notifyListeners(ResourceBank resources,
            ObjectArray initializers, AppScreen target) {
        int k = initializers.size();

        for (int i = 0; i < k; i++) {
            Object listener = initializers.get(i);

            // Items that are not of this interface type, and null items, are skipped.
            if (listener instanceof ProgressiveInitializer)
                ((ProgressiveInitializer) listener).initializeWithProgress(
                        resources, target);
        }
    }

    public static final void initializeResources(ResourceBank resources,
            ResourceInitializer initializer) {
        initializeResource(resources, initializer);
    }

    public static final void initializeResources(ResourceBank resources,
            ObjectArray initializers) {
        int k = initializers.size();

        for (int i = 0; i < k; i++) {
            Object listener = initializers.get(i);

            // Items that are not ResourceInitializer, and null items, are skipped.
            if (listener instanceof ResourceInitializer)
                ((ResourceInitializer) listener).initialize(resources);
        }
    }
}
