// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

import com.zerog.ia.installer.util.magicfolders.MagicFolder;

/** Something put on disk: a source, a destination name and, for the top folders, a magic folder. */
public class FileAction extends InstallPiece {
  private String sourceName;
  private String sourcePath;
  private String destinationName;
  private MagicFolder destinationFolder;

  public void setSourceName(String name) { sourceName = name; }
  public String getSourceName() { return sourceName; }
  public void setSourcePath(String path) { sourcePath = path; }
  public String getSourcePath() { return sourcePath; }
  public void setDestinationName(String name) { destinationName = name; }
  public String getDestinationName() { return destinationName; }
  public void setDestinationFolder(MagicFolder folder) { destinationFolder = folder; }
  public MagicFolder getDestinationFolder() { return destinationFolder; }

  public void setUnixPermissions(String mode) { settings.put("unixPermissions", mode); }
  public void setOverrideUnixPermissions(boolean b) { settings.put("overrideUnixPermissions", b); }
  public void setShouldUninstall(boolean b) { settings.put("shouldUninstall", b); }
}
