/*
 * Runs a repeating job on its own thread. run calls processInit once, then calls the subclass's
 * process on each pass while runFlag is true, skips it while paused, and sleeps sleepMS between
 * passes. It calls processEnd once the loop ends. Any Throwable from process is printed and the
 * loop goes on, so one failed pass does not end the thread. stopThread, setRunFlag, pause and
 * resumeRun only change volatile flags, which the loop reads on each pass.
 */
package com.evveren.connection.cqg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public abstract class ProcessThread extends Thread {
	private volatile boolean runFlag = true;
	private volatile boolean pauseFlag = false;
	private volatile int sleepMS = 100;
	private boolean showLog = false;

	public ProcessThread() {
	}

	protected void processInit() {

	}

	protected abstract void process();

	protected void processEnd() {

	}

	final public void stopThread() {
		// Zeroing the interval first means a pass that reaches its sleep after this call does not
		// wait out the old interval before the loop sees runFlag false.
		setSleepIntervalMS(0);
		runFlag = false;
		try {
			// The interrupt cuts short a sleep already in progress; run ignores the resulting
			// InterruptedException and leaves the loop at the next runFlag check.
			interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	final public void run() {
		processInit();
		while (runFlag) {
			try {
				if(!pauseFlag){
					process();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(sleepMS);
			} catch (InterruptedException e) {
			}
		}
		processEnd();
	}

	final public boolean isRunning() {
		// Returns false while paused, even though the thread is alive and still looping.
		return this.isAlive() && runFlag && !pauseFlag;
	}

	final public void setRunFlag(boolean runFlag) {
		this.runFlag = runFlag;
	}

	final public int getSleepIntervalMS() {
		return sleepMS;
	}

	final public void setSleepIntervalMS(int sleepMS) {
		this.sleepMS = sleepMS;
	}

	public final void pause() {
		this.pauseFlag = true;
	}

	public final boolean isPause() {
		return this.pauseFlag;
	}

	public final void setPause(boolean pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	public void resumeRun() {
		setPause(false);
	}

	public String getClassName() {
		String name = this.getClass().getName();
		// For "a.b.Worker", idx points past the last dot and the result is "Worker"; a name with
		// no dot gives idx 0 and is returned whole.
		int idx = name.lastIndexOf(".") + 1;
		return name.substring(idx);
	}

	protected static void sleepMS(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sleepMillis(long ms) {
		sleepMS(ms);
	}

	@Override
	public String toString() {
		return "ProcessThread [runFlag=" + runFlag + ", pause=" + pauseFlag
				+ ", sleepMS=" + sleepMS + "]";
	}

	/**
	 * bash expands $PPID to the pid of its own parent, which is this JVM; a nonzero exit returns
	 * "" instead, and the three process streams are closed in finally either way.
	 */
	public String getPid() throws IOException, InterruptedException {  
        Vector<String> commands = new Vector<String>();  
        commands.add("/bin/bash");  
        commands.add("-c");  
        commands.add("echo $PPID");  
   
        Process pro = new ProcessBuilder(commands).start();  
        try {
        pro.waitFor();  
        int status = pro.exitValue();  
        if (status != 0) {  
            return "";  
        }  
   
        BufferedReader reader = new BufferedReader(new InputStreamReader(pro.getInputStream()));  
        return reader.readLine().trim();  
        } finally {
            pro.getInputStream().close();
            pro.getOutputStream().close();
            pro.getErrorStream().close();
        }
    }  
	 
	public void prn(int s0){
		if ( !this.isShowLog() ) return;
		String name = this.getClass().getName();
		System.out.println(name + ": " + s0 );
		
	}
	public void prn(Object msg) {
		if ( !this.isShowLog() ) return;
		String name = this.getClass().getName();
		String str = "";
		if (msg == null) {
			System.out.println(str + " null");
		} else {
			System.out.println(str + " " + msg.toString() );
		}
	}
	
	public void print(Object msg) {
		String name = this.getClass().getName();
		String str = "";
		if (msg == null) {
			System.out.println(str + " null");
		} else {
			System.out.println(str + " " + msg.toString() );
		}
	}
	
	public boolean isShowLog() {
		return showLog;
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

}
