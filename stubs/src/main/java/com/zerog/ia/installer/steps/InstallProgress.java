// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Step;

public class InstallProgress extends Step {
  public void setDisplayText(String text) { settings.put("displayText", text); }
  public void setBillboardStrategy(int strategy) { settings.put("billboardStrategy", strategy); }
  public void setMinTimePerBillboard(int seconds) { settings.put("minTimePerBillboard", seconds); }
}
