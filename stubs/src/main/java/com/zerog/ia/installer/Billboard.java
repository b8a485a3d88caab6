// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

/** An image shown while installing. */
public class Billboard extends InstallPiece {
  public void setImageName(String name) { settings.put("imageName", name); }
  public void setImagePath(String path) { settings.put("imagePath", path); }
}
