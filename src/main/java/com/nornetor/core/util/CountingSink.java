/*
 * Sink that keeps what passes its Filter, either by adding it to a target ObjectArray or, with no
 * target, by remembering only the latest value. begin, or any of its aliases, sets target, filter
 * and limit before values arrive. accept and submit test the filter, visit stores without testing,
 * and every store returns limit to the walker. getResult gives the target when there is one and
 * the stored value otherwise.
 */
package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;

public class CountingSink extends AbstractSink {

    private Object value;

    private ObjectArray target;

    private Filter filter;

    /**
     * Returned by every store; defaultLimit picks 1 without a target and 0 with one.
     */
    private int limit;

    public void reset() {
        super.reset();
        target = null;
        filter = null;
        value = null;
    }

    public void begin(ObjectArray target, Filter filter, int limit) {
        super.begin();
        this.target = target;
        this.filter = filter;
        this.limit = limit;
        this.value = null;
    }

    public void begin(ObjectArray target, Filter f) {
        begin(target, f, defaultLimit(target));
    }

    /**
     * Without a target only one value is kept, so a non-zero result comes back after the first hit
     * instead of the 0 that lets a walk go on; with a target, 0 lets every match be collected.
     */
    protected static int defaultLimit(ObjectArray target) {
        return target == null ? 1 : 0;
    }

    public final void configure(ObjectArray target, Filter f) {
        begin(target, f);
    }

    public final void collect(ObjectArray target, Filter f) {
        begin(target, f);
    }

    public final void collect(ObjectArray target, Filter f, int limit) {
        begin(target, f, limit);
    }

    public final void collectMatching(ObjectArray target, Filter f) {
        begin(target, f);
    }

    public final void collectInto(ObjectArray target, Filter f) {
        begin(target, f);
    }

    public final void bind(ObjectArray target, Filter f) {
        begin(target, f);
    }

    public final ObjectArray getTarget() {
        return target;
    }

    public final Object getLast() {
        return getResult();
    }

    public final void setLast(Object n) {
        value = n;
    }

    public final boolean passesFilter(Object n) {
        return filter == null || filter.accepts(n);
    }

    public final boolean accepts(Object n) {
        return passesFilter(n);
    }

    /**
     * Routes the inherited chain back to the filtered accept, so calls that arrive through apply
     * or process are filtered too.
     */
    public final int process(Object n) {
        return accept(n);
    }

    public final int submit(Object n) {
        return accept(n);
    }

    /**
     * Stores n without testing the filter; callers test accepts first.
     */
    public final int visit(Object n) {
        return store(n);
    }

    public final int accept(Object n) {
        // A rejected value returns 0 and leaves target and value unchanged.
        return passesFilter(n) ? store(n) : 0;
    }

    public int store(Object n) {
        if (target != null)  {
            target.add(n);
            return limit;
        }
        value = n;
        return limit;
    }

    public final Object getResult() {
        // Callers must tell the two result kinds apart: an ObjectArray when collecting, otherwise
        // the last stored object or null.
        return target != null ? target : value;
    }

    public final boolean hasItems() {
        if (target != null) {
            return target.size() > 0;
        }
        // With no target, a stored null counts as empty.
        return value != null;
    }

}
