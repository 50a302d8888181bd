package com.nornetor.engine;

import com.nornetor.core.util.Boxed;
import com.nornetor.ui.list.Holder;

/**
Arguments passed to a screen.
*/
public class ScreenArgs extends Boxed {
    private Holder model;
    public Object source;

    /**
	 * Create empty arguments.
	 */
	public ScreenArgs() {
    }

    /**
     * Copy arguments.
     * @param args_ existing arguments object
     */
    public ScreenArgs(ScreenArgs args_) {
        // Shallow copy: model and source are shared with args_.
        super(args_);
        this.model = args_.model;
        this.source = args_.source;
    }

    /**
     * Create an arguments object that wraps the given object.
     * @param value_ object ref
     * @return new instance
     */
    public static ScreenArgs ofObject(Object value_) {
        ScreenArgs args_ = new ScreenArgs();
        // Only the wrapped value is set; model and source stay null.
        args_.value = value_;
        return args_;
    }

    /**
     * Create an arguments object that wraps the given range.
     * @param source_ source range
     * @return new instance
     */
    public static ScreenArgs ofSource(Object source_) {
        ScreenArgs args_ = new ScreenArgs();
        args_.source = source_;
        return args_;
    }

    /**
     * @return model
     */
    public final Holder getModel() {
        return model;
    }

    /**
     * @param source_ source range
     */
    public void setSource(Range source_) {
        source = source_;
    }

    /**
     * @return source range, or <code>null</code>
     */
    public final Range getSource() {
        return (source instanceof Range) ? (Range) source : null;
    }

    @Override
    public Object copy() {
        // Shallow, like the copy constructor.
        return new ScreenArgs(this);
    }
}
