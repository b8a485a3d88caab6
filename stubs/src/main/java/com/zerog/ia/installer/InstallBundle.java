// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

/** A group of files and actions; its install children are what it installs. */
public class InstallBundle extends InstallPiece {
  private String bundleName;

  public void setBundleName(String name) { bundleName = name; }
  public String getBundleName() { return bundleName; }
  public void setShortName(String name) { settings.put("shortName", name); }
  public void setDescriptionIsText(boolean b) { settings.put("descriptionIsText", b); }
  public void setDescriptionIsImage(boolean b) { settings.put("descriptionIsImage", b); }
}
