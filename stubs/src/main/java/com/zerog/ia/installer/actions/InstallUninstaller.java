// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;

/** The uninstaller the installer leaves behind. */
public class InstallUninstaller extends FileAction {
  public void setIsDefault(boolean b) { settings.put("isDefault", b); }
  public void setUninstallOtherFiles(boolean b) { settings.put("uninstallOtherFiles", b); }
}
