package com.fendafen.object;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * OS flags come from system properties and are fixed at class load. The applet and window are held
 * only after setNative.
 */
public class XSystem
{
  // ----------------------------------------------------------------------
  // CONSTANTS
  // ----------------------------------------------------------------------
  // Applications types
  public static final int APPLICATION_UNKNOWN = 0;
  /**
   * Values returned by getApplicationType.
   */
  public static final int APPLICATION_APPLET = 1;
  public static final int APPLICATION_DESKTOP = 2;

  // ----------------------------------------------------------------------
  // PUBLIC DATA
  // ----------------------------------------------------------------------
  // System
  public static final XString system = new XString(System.getProperty("os.name").toLowerCase());

  // Version
  public static final XString version = new XString(System.getProperty("os.version"));

  // Architecture
  public static final boolean isX64 = System.getProperty("os.arch").endsWith("64");
  /**
   * system is lowercased, so these matches ignore case.
   */
  public static final boolean isWindows = system.contains("win");
  public static final boolean isAero = isWindows && XStringParser.parseInteger(version, 46) >= 6;
  /**
   * "nix" and "nux" cover both Unix and Linux names.
   */
  public static final boolean isLinux = system.contains("nix") || system.contains("nux");
  public static final boolean isMac = system.contains("mac");

  // ----------------------------------------------------------------------
  // STATIC DATA
  // ----------------------------------------------------------------------
  // Class data
  private static JApplet applet = null;
  private static JFrame window = null;

  // ----------------------------------------------------------------------
  // STATIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Set XSystem native data.
   * @param applet Applet
   * @param window Window
   */
  static public void setNative(JApplet applet, JFrame window)
  {
    // Set applet and window
    XSystem.applet = applet;
    // Either may be null; getApplicationType and exit check each one.
    XSystem.window = window;
  }

  /**
   * Get system information.
   * @return System information
   */
  static public XString getInfo()
  {
    // Create info
    return new XString("OS name: %s\nOS version: %s\nOS arch: %s\nJava vendor: %s\nJava version: %s\nJVM name: %s\nJVM vendor: %s\nJVM version: %s\nScreen count: %d\nScreen scale: %f\nScreen resolution: %dx%d\nScreen density: %d",
                       System.getProperty("os.name"),
                       System.getProperty("os.version"),
                       System.getProperty("os.arch"),
                       System.getProperty("java.vendor"),
                       System.getProperty("java.version"),
                       System.getProperty("java.vm.name"),
                       System.getProperty("java.vm.vendor"),
                       System.getProperty("java.vm.version"),
                       XScreen.getCount(),
                       XScreen.SCREEN_SCALE,
                       XScreen.getWidth(),
                       XScreen.getHeight(),
                       XScreen.getDensity());
  }

  /**
   * Get process ID.
   * @return Process ID
   */
  static public int getPid()
  {
    // Get pid
    return XStringParser.parseInteger(ManagementFactory.getRuntimeMXBean().getName(), 0);
  }

  /**
   * Check if process is running.
   * @param pid Process ID
   * @return Return true if process is running, else false
   */
  static public boolean isRunning(int pid)
  {
    // TRY
    try
    {
      // Get runtime
      Runtime runtime = Runtime.getRuntime();

      // Windows
      if (isWindows)
      {
        // Execute process
        Process process = Runtime.getRuntime().exec(new String[] { "cmd", "/c", "tasklist /FI \"PID eq " + pid + "\"" });

        // Create reader
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        // TRY
        try
        {
          // For all lines
          for (String line = reader.readLine(); line != null; line = reader.readLine()) if (line.contains(" " + pid + " ")) return true; else continue;

          // No output line held the PID between spaces. The spaces keep PID 12 from matching 123.
          return false;
        }

        // Release reader, streams and process
        finally
        {
          reader.close();
          process.getOutputStream().close();
          process.getErrorStream().close();
          process.destroy();
        }
      }

      // Other systems -> send a kill -0 to check
      else
      {
        // Execute kill
        Process process = runtime.exec(new String[] { "kill", "-0", pid + "" });

        // Check result
        return process.waitFor() == 0;
      }
    }

    // CATCH
    catch (Exception exception)
    {
      // Set error
      XLogger.exception(exception, "XSystem check running");
      // A failed check reports the process as running.
      return true;
    }
  }

  /**
   * Run a program.
   * @param target Target program
   * @param parameters Parameters
   * @return Return true if program could start, else false
   */
  static public boolean runProgram(Object target, Object parameters)
  {
    // TRY
    try
    {
      // Create temporary
      String separator = System.getProperty("file.separator");
      // Launches the current JVM binary with the current class path, so target must be a main
      // class on that path.
      String classpath = System.getProperty("java.class.path");
      String path = System.getProperty("java.home") + separator + "bin" + separator + "java";

      // Create process
      ProcessBuilder processBuilder = new ProcessBuilder(path, "-cp", classpath, target.toString(), parameters.toString());

      // Run program
      processBuilder.start();

      // True only means the process started; it is not awaited.
      return true;
    }

    // CATCH
    catch (Exception exception)
    {
      XLogger.exception(exception, "XSystem run program");
      return false;
    }
  }

  /**
   * Get application type.
   * @return Application type
   */
  static public int getApplicationType()
  {
    // The applet wins when both are set.
    return applet != null ? APPLICATION_APPLET : window != null ? APPLICATION_DESKTOP : APPLICATION_UNKNOWN;
  }

  /**
   * Exit application.
   * @param exit Exit application
   */
  static public void exit(boolean exit)
  {
    // Destroy applet
    if (applet != null) applet.destroy();

    // Destroy window
    if (window != null) window.dispose();

    // Exit
    if (exit) System.exit(0);
  }

  /**
   * Copy to clipboard.
   * @param object Any object to copy
   */
  static public void copy(Object object)
  {
    // Copy to clipboard
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(object.toString()), null);
  }

  /**
   * Paste from clipboard.
   * @return Data pasted from clipboard
   */
  static public XString paste()
  {
    // TRY
    try { return new XString(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)); }

    // CATCH
    catch (Exception exception) { return XString.STRING_EMPTY; }
  }
}
