// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;

/** A folder the installer creates; its visual children go into it. */
public class InstallDirectory extends FileAction {
  /** The real one reads the folder's packed contents back; here there is nothing to restore. */
  public void restoreContents() {
  }
}
