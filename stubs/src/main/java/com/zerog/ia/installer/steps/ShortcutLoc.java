// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Step;

public class ShortcutLoc extends Step {
  public void setWin32Title(String text) { settings.put("win32Title", text); }
  public void setMacOSTitle(String text) { settings.put("macOSTitle", text); }
  public void setSolarisTitle(String text) { settings.put("solarisTitle", text); }
  public void setOs2Title(String text) { settings.put("os2Title", text); }
}
