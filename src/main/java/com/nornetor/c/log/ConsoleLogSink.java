package com.nornetor.c.log;

import java.io.PrintStream;

/**
 * Writes each message as a line to a print stream.
 */
public class ConsoleLogSink extends LogSink {

	private PrintStream out;
	
	/**
	 * @param out
	 */
	public ConsoleLogSink(PrintStream out) {
		// A null stream is accepted here but fails on the first write.
		this.out = out;
	}

	/**
	 * This simply uses System.out to obtain the standard console.
	 */
    public ConsoleLogSink() {
        this(System.out);
    }

    @Override
    public void write(String msg) {
        // One println per message, so each message ends up on its own line.
        out.println(msg);
    }

}
