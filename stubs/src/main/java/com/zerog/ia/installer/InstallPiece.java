// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base of all the script builds: its install children, visual children and other settings. */
public class InstallPiece {
  /** Settings that only the real installer would read, by setter name. */
  protected final Map<String, Object> settings = new HashMap<>();
  private final List<InstallPiece> installChildren = new ArrayList<>();
  private final List<InstallPiece> visualChildren = new ArrayList<>();

  public void setExternalID(String id) { settings.put("externalID", id); }
  public void setDescription(String text) { settings.put("description", text); }

  public void addInstallChild(InstallPiece child) { installChildren.add(child); }
  public List<InstallPiece> getInstallChildren() { return installChildren; }

  public void addVisualChild(InstallPiece child) { visualChildren.add(child); }
  public List<InstallPiece> getVisualChildren() { return visualChildren; }
}
