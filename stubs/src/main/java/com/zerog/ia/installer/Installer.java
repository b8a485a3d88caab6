// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

import com.zerog.ia.installer.actions.MakeExecutable;
import com.zerog.ia.installer.util.BindingWin32;
import com.zerog.ia.installer.util.ExternalPropertyLoader;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;
import java.util.Vector;

/** The installer a script describes; its visual children are the sets, folders and steps. */
public class Installer extends InstallPiece {
  private static String scriptBuildInfo;
  private final ExternalPropertyLoader externalPropertyLoader = new ExternalPropertyLoader();
  private String productName;
  private MagicFolder installDir;

  public static void setScriptBuildInfo(String info) { scriptBuildInfo = info; }
  public ExternalPropertyLoader getExternalPropertyLoader() { return externalPropertyLoader; }

  public void setProductName(String name) { productName = name; }
  public String getProductName() { return productName; }
  public void setInstallDir(MagicFolder folder) { installDir = folder; }
  public MagicFolder getInstallDir() { return installDir; }

  public void setAuthorization(byte[] key) { settings.put("authorization", key); }
  public void setShortcutDir(MagicFolder folder) { settings.put("shortcutDir", folder); }
  public void setWizardME(MakeExecutable launcher) { settings.put("wizardME", launcher); }
  public void setInstallerIcon(BindingWin32 icon) { settings.put("installerIcon", icon); }
  public void setClasspath(Vector<?> pieces) { settings.put("classpath", pieces); }
  public void setLocalesToBuild(Vector<?> list) { settings.put("localesToBuild", list); }
  public void setPreInstallActions(Vector<?> list) { settings.put("preInstallActions", list); }
  public void setPostInstallActions(Vector<?> list) { settings.put("postInstallActions", list); }
  public void setStartupActions(Vector<?> list) { settings.put("startupActions", list); }
  public void setDefaultInstallSetIndex(int i) { settings.put("defaultInstallSetIndex", i); }
  public void setInstallerName(String name) { settings.put("installerName", name); }
  public void setInstallerWindowName(String name) { settings.put("installerWindowName", name); }
  public void setRulesFailedMessage(String text) { settings.put("rulesFailedMessage", text); }
  public void setUnixUmask(String umask) { settings.put("unixUmask", umask); }
  public void setUserSplashName(String name) { settings.put("userSplashName", name); }
  public void setUserSplashPath(String path) { settings.put("userSplashPath", path); }
  public void setAllowCustomizeInstallSets(boolean b) {
    settings.put("allowCustomizeInstallSets", b);
  }
  public void setDisplayProductName(boolean b) { settings.put("displayProductName", b); }
  public void setMungeNamesSolaris(boolean b) { settings.put("mungeNamesSolaris", b); }
  public void setShowInstallComplete(boolean b) { settings.put("showInstallComplete", b); }
  public void setShowIntro(boolean b) { settings.put("showIntro", b); }
  public void setWantCdRom(boolean b) { settings.put("wantCdRom", b); }
  public void setWantMacOS(boolean b) { settings.put("wantMacOS", b); }
  public void setWantMacOSNoVM(boolean b) { settings.put("wantMacOSNoVM", b); }
  public void setWantOS2NoVM(boolean b) { settings.put("wantOS2NoVM", b); }
  public void setWantPureJava(boolean b) { settings.put("wantPureJava", b); }
  public void setWantSolaris(boolean b) { settings.put("wantSolaris", b); }
  public void setWantUnInstaller(boolean b) { settings.put("wantUnInstaller", b); }
  public void setWantUnixNoVM(boolean b) { settings.put("wantUnixNoVM", b); }
  public void setWantWeb(boolean b) { settings.put("wantWeb", b); }
  public void setWantWindows(boolean b) { settings.put("wantWindows", b); }
  public void setWantWindowsNoVM(boolean b) { settings.put("wantWindowsNoVM", b); }
}
