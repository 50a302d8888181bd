package com.nornetor.c.log;

import java.io.IOException;

/**
 * Logging -- a single place to do it, and printing exception traces to the console, by default.
 * 
 * The sink that receives the messages can be replaced.
 */
public abstract class Log2 {

	/**
	 * Used to write each item to console.
	 */
	private static LogSink sink = new ConsoleLogSink();

	/**
	 * The sink is static, so replacing it redirects logging for every caller at once. A null sink
	 * makes every later log call throw NullPointerException.
	 */
	public static void setSink(LogSink sink) {
		Log2.sink = sink;
	}

	/**
	 * Create standard, generic message, using simple class name and method name to create 
	 * generic text of the form "SimpleClassName.methodName()". Additionally there is 
	 * support for an optional 'specificMessage'. When present this is simply appended, preceded 
	 * by a colon to separate this from the prefix. When null, nothing is appended.
	 * 
	 * @param simpleClassName - error generated from within this particular class
	 * @param methodName - within this particular method
	 * @param specificMessage - optional text to be appended if present.
	 * @return
	 */
	public static String formatMessage(String simpleClassName, String methodName, String specificMessage) {
		// For example ("Pool", "offer", "full") gives "Pool.offer(): full", and a null
		// specificMessage gives just "Pool.offer()".
		String s = simpleClassName + "." + methodName + "()";
		return (specificMessage == null) ? s : s + ": " + specificMessage;
	}

	/**
	 * Default uses standard formatting, spec'd above. This is written to the current sink.
	 *
	 */
	
	public static void log(String simpleClassName, String methodName, String specificMessage) {
		// Each call sends exactly one formatted line to whichever sink is current at call time.
		sink.write(formatMessage(simpleClassName, methodName, specificMessage));
	}

	/**
	 * Use a uniform message structure. Optionally print the stack trace.
	 * 
	 * @param e
	 * @param printTrace
	 */
	/*
	 * The error msg will display the class, method and specific error where logged
	 */
	public static void logException(String simpleClassName, String methodName, Exception e, boolean printTrace) {
		// The exception's toString() becomes the specific message. The stack trace goes through
		// printStackTrace() to standard error, not to the sink.
		log(simpleClassName, methodName, e.toString()); 												// Exception msg appended
		if (printTrace) {
			e.printStackTrace();
		}
	}

	/**
	 * Print with default message and exception's stack trace.
	 * 
	 * @param e
	 */
	public static void logException(String simpleClassName, String methodName, Exception e) {
		// This overload always prints the trace.
		logException(simpleClassName, methodName, e, true);
	}

	/**
	 * Throw IO exception
	 * 
	 * @param className
	 * @param methodName
	 * @param message
	 */
	public static final void throwIoError(String className, String methodName, String message) {
		// Never returns normally. Callers cannot name IOException in a catch around this call,
		// because it is not declared; catch Exception instead.
		sneakyThrow(new IOException(formatMessage(className, methodName, message)));
	}

	/**
	 * Throw unchecked illegal state exception
	 * 
	 * @param message
	 */
	public static final void throwIllegalState(String className, String methodName, String message) {
		throw new IllegalStateException(formatMessage(className, methodName, message));
	}

	/**
	 * Throw unchecked illegal arg exception.
	 * 
	 * @param className
	 * @param methodName
	 * @param message
	 */
	public static final void throwArgumentError(String className, String methodName, String message) {
		throw new IllegalArgumentException(formatMessage(className, methodName, message));
	}

	/**
	 * Some argument value contributes to the wrong state or value. Shares implementation with 
	 * throwIllegalState().
	 * 
	 * @param className
	 * @param methodName
	 * @param message
	 */
	public static final void throwUnsupportedState(String className, String methodName, String message) {
		// Same exception type as throwIllegalState(), so callers cannot tell the two apart by
		// type.
		throw new IllegalStateException(formatMessage(className, methodName, message));
	}

	/**
	 * The is convenience mthod for the frequent need to fail because some method is not yet 
	 * implemented.
	 * @param className
	 * @param methodName
	 */
	public static final void failUnimplemented(String className, String methodName) {
		throwUnsupportedState(className, methodName, "Unimplemented!");
	}

	public static final void failUnimplemented(String className, String methodName, String message) {
		throwUnsupportedState(className, methodName, message);
	}

	/**
	 * Logs the message and returns it, formatted.
	 */
	public static String logError(String simpleClassName, String methodName, String specificMessage) {
		log(simpleClassName, methodName, specificMessage);
		return formatMessage(simpleClassName, methodName, specificMessage);
	}

	public static void warn(String simpleClassName, String methodName, String specificMessage) {
		log(simpleClassName, methodName, specificMessage);
	}

	public static void report(String simpleClassName, String methodName, String specificMessage) {
		log(simpleClassName, methodName, specificMessage);
	}
	
	/**
	 * Block form so code reads as an assertion. 
	 * @param className
	 * @param methodName
	 * @param condition
	 * @param specificMessage
	 */
	public static void assertWithMessage(String className, String methodName, String specificMessage, boolean condition) {
		if (!condition) {
			// Note the argument order: message before condition. A failing check gives "X.m():
			// Assertion failed: text", or "X.m(): Assertion failed!" when the message is null.
			throwIllegalState(className, methodName, specificMessage == null ? "Assertion failed!" : "Assertion failed: " + specificMessage);
		}
	}
	
	/**
	 * Same, not message
	 * 
	 * @param className
	 * @param methodName
	 * @param condition
	 */
	public static void assertCondition(String className, String methodName, boolean condition) {
		assertWithMessage(className, methodName, null, condition);
	}

	/**
	 * Throw a checked exception without declaring it. 
	 * 
	 * @param e
	 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      // T is inferred as an unchecked type at the call site, and the cast is erased, so the
      // checked exception passes through without the compiler requiring a throws clause.
      throw (T)e;
  }

}
