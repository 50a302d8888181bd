package com.nornetor.core.queue;

/**
 * Queue of slot indexes 0 to capacity-1: reserve hands out a free slot and queues it, take
 * removes the oldest queued slot (or the newest one in LIFO mode) and frees it again.
 */
public class IndexQueue {

    private final int[] queued;
    private final int[] free;
    private int head;
    private int count;
    private int freeCount;
    private boolean lifo;

    public IndexQueue(int capacity) {
        queued = new int[capacity];
        free = new int[capacity];
        clear();
    }

    public void setLifo(boolean lifo) {
        this.lifo = lifo;
    }

    public final int size() {
        return count;
    }

    /**
     * Frees every slot; slot 0 is handed out first.
     */
    public void clear() {
        head = 0;
        count = 0;
        freeCount = free.length;
        for (int i = 0; i < freeCount; i++) {
            free[i] = freeCount - 1 - i;
        }
    }

    /**
     * @return A free slot, now queued, or -1 when every slot is in use.
     */
    public int reserve() {
        if (freeCount == 0) {
            return -1;
        }
        int slot = free[--freeCount];
        queued[(head + count++) % queued.length] = slot;
        return slot;
    }

    /**
     * @return The slot taken from the queue and freed, or -1 when the queue is empty.
     */
    public int take() {
        if (count == 0) {
            return -1;
        }
        int slot;
        if (lifo) {
            slot = queued[(head + --count) % queued.length];
        } else {
            slot = queued[head];
            head = (head + 1) % queued.length;
            count--;
        }
        free[freeCount++] = slot;
        return slot;
    }
}
