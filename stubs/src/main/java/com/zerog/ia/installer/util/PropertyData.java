// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.Installer;

/** One property of a launcher's properties file. */
public class PropertyData {
  private Installer installer;
  private String referenceName;
  private String propertyName;
  private String propertyValue;
  private String propertyComment;

  public void setInstaller(Installer installer) { this.installer = installer; }
  public void setReferenceName(String name) { referenceName = name; }
  public void setPropertyName(String name) { propertyName = name; }
  public String getPropertyName() { return propertyName; }
  public void setPropertyValue(String value) { propertyValue = value; }
  public String getPropertyValue() { return propertyValue; }
  public void setPropertyComment(String comment) { propertyComment = comment; }
}
