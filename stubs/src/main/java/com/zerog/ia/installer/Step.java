// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

/** A panel of the installer's wizard. */
public class Step extends InstallPiece {
  private boolean enabled;
  private String title;

  public void setEnabled(boolean b) { enabled = b; }
  public boolean isEnabled() { return enabled; }
  public void setTitle(String text) { title = text; }
  public String getTitle() { return title; }
}
