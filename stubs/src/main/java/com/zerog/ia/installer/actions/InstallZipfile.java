// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;

/** An archive installed as one file or unpacked. */
public class InstallZipfile extends FileAction {
  public void setSingleItem(boolean b) { settings.put("singleItem", b); }
}
