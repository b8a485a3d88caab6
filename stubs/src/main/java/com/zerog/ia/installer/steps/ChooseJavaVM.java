// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Step;

public class ChooseJavaVM extends Step {
  public void setUserHasVMChoice(boolean b) { settings.put("userHasVMChoice", b); }
  public void setCanUseJDK(boolean b) { settings.put("canUseJDK", b); }
  public void setCanUseJRE(boolean b) { settings.put("canUseJRE", b); }
  public void setCanUseMicrosoft(boolean b) { settings.put("canUseMicrosoft", b); }
}
