// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.util.BindingWin32;

/** A shortcut (link, alias) to another file action. */
public class CreateShortcut extends FileAction {
  private FileAction targetAction;

  public void setTargetAction(FileAction target) { targetAction = target; }
  public FileAction getTargetAction() { return targetAction; }
  public void setArgs(String args) { settings.put("args", args); }
  public void setWorkingDir(String dir) { settings.put("workingDir", dir); }
  public void setShortcutIcon(BindingWin32 icon) { settings.put("shortcutIcon", icon); }
}
