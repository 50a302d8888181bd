package com.nornetor.c.log;

/**
 * Destination for log messages.
 */
public abstract class LogSink {

    /**
     * Called once per message, with the fully formatted text already built.
     */
    public abstract void write(String msg);
	
}
