package com.nornetor.engine;

import com.nornetor.core.util.Disposable;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.array.ArrayUtil;
import com.nornetor.array.IntArray;

/**
 * Store link and entry lookup in the "AppStore" strings.
 * Codes equal to 589505315 mean "no code".
 */
public class AppStoreInfo implements Disposable {
    private LocalizedStrings store;
    private int count;
    private IntArray table;
    /** Indices that are excluded from the table. */
    private int[] excluded;
    /** Primary store link */
    private int primaryCode = 589505315;
    /**
     * Primary code with the id suffix; getStoreName and getStoreTitle read it.
     */
    private int storeCode = 589505315;
    /** Default store link */
    private int fallbackCode = 589505315;
    /**
     * 'm' code of the variant with the id suffix.
     */
    private int mappedCode = 589505315;
    /**
     * -1 until the first countEntries call, which scans only once.
     */
    private int scanIndex = -1;
    /** Index into the code characters */
    private final int variant;
    /** Second character of the codes, by variant */
    private static final char[] codes = {
        'd', 'g', 'b', 'a', 'c', 'i', 'x'
    };
    /** Key of the table entries */
    private static final int storeKey = TagUtil.packTag('a','t','0','0');

    /**
     * Create the store info.
     * @param typeIndex_ variant index
     */
    public AppStoreInfo(int typeIndex_) {
        variant = typeIndex_;
    }

    /**
     * Compute the codes for the store.
     * @param app_ strings
     * @param id_ suffix index, or -1
     */
    public void bindStore(LocalizedStrings app_, int id_) {
        store = app_;
        // A variant outside codes leaves every code at the sentinel, so the getters return null
        // and countEntries returns 0.
        if (variant >= 0 && variant < codes.length) {
            primaryCode = TagUtil.packTag('a',codes[variant],'0','0');
            // With id -1 only primaryCode is set; the store, fallback and mapped codes keep the
            // sentinel.
            if (id_ != -1) {
                storeCode = computeCode(primaryCode, id_);
                // The fallback always uses codes[0], whatever the variant.
                fallbackCode = computeCode(TagUtil.packTag('a',codes[0],'0','0'), id_);
                mappedCode = TagUtil.setTagSuffix(TagUtil.packTag
                    ('m',codes[variant],'0','0'), id_);
            }
        }
        app_.addKey("AppStore");
    }

    @Override
    public void dispose() {
    }

    /**
     * Get the code with the given suffix.
     * @param code_ base code
     * @param id_ suffix index, or -1
     * @return code
     */
    public int computeCode(int code_, int id_) {
        return id_ == -1 ? 589505315
            : TagUtil.setTagSuffix(code_, id_);
    }

    /**
     * @return label of the fallback code, or <code>null</code>
     */
    public String getStoreLink() {
        return fallbackCode == 589505315 ? null
            : store.tagLabel(fallbackCode);
    }

    /**
     * @return label of the store code, or <code>null</code>
     */
    public String getStoreName() {
        return storeCode == 589505315 ? null
            : store.tagLabel(storeCode);
    }

    /**
     * @return label of the store code, or <code>null</code>
     */
    public String getStoreTitle() {
        return storeCode == 589505315 ? null
            : store.tagLabel(storeCode);
    }

    /**
     * @return label of the mapped code, or <code>null</code>
     */
    public String getStoreId() {
        return mappedCode == 589505315 ? null
            : store.tagLabel(mappedCode);
    }

    /**
     * Get the size of the custom list, scanning it on the first call.
     * @return entry count
     */
    public int countEntries() {
        if (scanIndex == -1) {
            scanIndex = 0;
            if (primaryCode != 589505315) {
                table = new IntArray(4, 4,
                    2);
                int code_;
                // Stops at the first index with no storeKey label. An entry needs that label, an
                // index not in excluded, and a labelled primary code that differs from storeCode.
                for (; ; ) {
                    int perm_ = TagUtil.setTagSuffix(storeKey, scanIndex);
                    if (store.tagLabel(perm_) != null) {
                        if (excluded == null || ArrayUtil
                            .indexOf(excluded, scanIndex) == -1) {
                            code_ = computeCode(primaryCode, scanIndex);
                            if (code_ != storeCode && store.tagLabel(code_) != null) {
                                // Each entry adds a key and code pair, read back by get2D as
                                // columns 0 and 1.
                                table.add(perm_);
                                table.add(code_);
                                ++count;
                            }
                        }
                    }
                    else {
                        break;
                    }
                    ++scanIndex;
                }
                // table is null when no entry was found, so getKeyAt and getValueAt need
                // countEntries to have run and an index below count.
                if (count <= 0) {
                    table = null;
                }
            }
        }
        return count;
    }

    /**
     * @param index_ entry index
     * @return key code
     */
    public int getKeyAt(int index_) {
        return table.get2D(index_, 0);
    }

    /**
     * @param index_ entry index
     * @return value code
     */
    public int getValueAt(int index_) {
        return table.get2D(index_, 1);
    }
}
