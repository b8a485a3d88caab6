// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.util.BindingWin32;
import java.util.Vector;

/** A native launcher that starts a Java main class with its LaunchAnywhere properties. */
public class MakeExecutable extends FileAction {
  private String mainClass;
  private Vector<?> propertyList = new Vector<>();

  public void setMainClass(String name) { mainClass = name; }
  public String getMainClass() { return mainClass; }
  /** The launcher's properties, PropertyData elements. */
  public void setPropertyList(Vector<?> properties) { propertyList = properties; }
  public Vector<?> getPropertyList() { return propertyList; }

  public void setExecutableIcon(BindingWin32 icon) { settings.put("executableIcon", icon); }
  public void setLaxJarSize(long size) { settings.put("laxJarSize", size); }
  public void setMacVmSize(long size) { settings.put("macVmSize", size); }
  public void setMwSize(long size) { settings.put("mwSize", size); }
  public void setUnixVmSize(long size) { settings.put("unixVmSize", size); }
  public void setUwSize(long size) { settings.put("uwSize", size); }
  public void setWinVmSize(long size) { settings.put("winVmSize", size); }
  public void setWwSize(long size) { settings.put("wwSize", size); }
}
