// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util;

/** Counts the script's progress while it builds the installer. */
public final class ProgressMonitor {
  private static int numberOfScriptIncrements;
  private static int scriptIncrement;
  private static String scriptIdentifier;

  private ProgressMonitor() {
  }

  public static void setNumberOfScriptIncrements(int count) { numberOfScriptIncrements = count; }
  public static void setScriptIdentifier(String id) { scriptIdentifier = id; }
  public static void updateScriptIncrement() { scriptIncrement++; }
}
