/*
 * Base class giving subclasses print, which always writes to standard output, and prn, which
 * writes only while showLog is set (false until setShowLog(true)).
 */
package com.evveren.connection.cqg;

public abstract class GenObject {
	private boolean showLog;
	//------------------------------------------------------
	public void print(Object o) { System.out.println(o); }
	public void prn(Object o) { if ( !showLog ) return; System.out.println(o); }
	public boolean isShowLog() { return showLog; }
	public void setShowLog(boolean showLog) { this.showLog = showLog; }
}
