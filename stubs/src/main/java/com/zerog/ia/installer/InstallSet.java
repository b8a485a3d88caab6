// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

/** A choice of what to install; its install children are bundles. */
public class InstallSet extends InstallPiece {
  private String shortName;
  private String installSetName;

  public void setShortName(String name) { shortName = name; }
  public String getShortName() { return shortName; }
  public void setInstallSetName(String name) { installSetName = name; }
  public String getInstallSetName() { return installSetName; }
  public void setImageName(String name) { settings.put("imageName", name); }
  public void setImagePath(String path) { settings.put("imagePath", path); }
}
