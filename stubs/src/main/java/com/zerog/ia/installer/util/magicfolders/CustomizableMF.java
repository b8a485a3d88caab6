// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** A magic folder that is a path inside another magic folder. */
public class CustomizableMF extends MagicFolder {
  private MagicFolder magicFolder;
  private String magicFolderPath;

  public void setMagicFolder(MagicFolder parent) { magicFolder = parent; }
  public MagicFolder getMagicFolder() { return magicFolder; }
  public void setMagicFolderPath(String path) { magicFolderPath = path; }
  public String getMagicFolderPath() { return magicFolderPath; }
}
