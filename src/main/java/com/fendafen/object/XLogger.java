/*
 * Prints messages to standard output, each preceded by the current XDate text in brackets. XString
 * formats each message with its arguments. exception also adds the stack frames, one per line.
 */
package com.fendafen.object;

public class XLogger {
	
	public static XString prefix() {
		return new XString("[%s] ", XDate.now().string());
	}

	public static void log(Object message, Object... arguments) {
		System.out.println(prefix().toString() + new XString(message, arguments));
	}
	
	public static void error(Object error, Object... arguments) {
		System.out.println(prefix().toString() + "ERROR: " + new XString(error, arguments));
	}
	
	public static void exception(Object e, Object message, Object... arguments) {
		XString stack = new XString(e);
		// The cast requires e to be a Throwable.
		StackTraceElement[] elements = ((Throwable)e).getStackTrace();
		for (int index = 0; index < elements.length; index++) {
			stack = stack.append('\n', elements[index]);
		}
		System.out.println(prefix().toString() + "EXCEPTION: " + new XString(message, arguments) + " " + stack);
	}

}
