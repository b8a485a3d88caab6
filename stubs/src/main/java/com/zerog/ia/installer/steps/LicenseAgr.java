// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Step;

public class LicenseAgr extends Step {
  public void setFileName(String name) { settings.put("fileName", name); }
  public void setPath(String path) { settings.put("path", path); }
  public void setAgreeWithLicenseByDefault(boolean b) {
    settings.put("agreeWithLicenseByDefault", b);
  }
}
