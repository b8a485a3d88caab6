// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** Where the shortcuts go, a folder (and path in it) for each platform. */
public class ShortcutsMF extends MagicFolder {
  public void setWin32MagicFolder(MagicFolder mf) { settings.put("win32MagicFolder", mf); }
  public void setWin32MagicFolderPath(String p) { settings.put("win32MagicFolderPath", p); }
  public void setMacMagicFolder(MagicFolder mf) { settings.put("macMagicFolder", mf); }
  public void setMacMagicFolderPath(String p) { settings.put("macMagicFolderPath", p); }
  public void setSolarisMagicFolder(MagicFolder mf) { settings.put("solarisMagicFolder", mf); }
  public void setSolarisMagicFolderPath(String p) { settings.put("solarisMagicFolderPath", p); }
  public void setOs2MagicFolder(MagicFolder mf) { settings.put("os2MagicFolder", mf); }
  public void setOs2MagicFolderPath(String p) { settings.put("os2MagicFolderPath", p); }
}
