// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.Installer;

/** The Windows icons of the installer, a launcher or a shortcut. */
public class BindingWin32 {
  private Installer installer;
  private String smallIconName;
  private String smallIconPath;
  private String largeIconName;
  private String largeIconPath;

  public void setInstaller(Installer installer) { this.installer = installer; }
  public void setSmallIconName(String name) { smallIconName = name; }
  public void setSmallIconPath(String path) { smallIconPath = path; }
  public void setLargeIconName(String name) { largeIconName = name; }
  public void setLargeIconPath(String path) { largeIconPath = path; }
}
