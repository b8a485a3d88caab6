// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util;

/** Where the installer would load outside properties from; the script only sets its id. */
public class ExternalPropertyLoader {
  private long id;

  public void setID(long id) { this.id = id; }
}
