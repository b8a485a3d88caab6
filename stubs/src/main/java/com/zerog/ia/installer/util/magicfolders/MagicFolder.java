// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

import java.util.HashMap;
import java.util.Map;

/** A folder named by its role (install folder, desktop, ...), looked up by InstallAnywhere's id. */
public abstract class MagicFolder {
  private static final Map<Integer, MagicFolder> FOLDERS = new HashMap<>();

  /** Settings that only the real installer would read, by setter name. */
  protected final Map<String, Object> settings = new HashMap<>();

  /** The folder for this id, the same one each time. */
  public static MagicFolder get(int id) {
    return FOLDERS.computeIfAbsent(id, key -> switch (key) {
      case 2 -> new ProgramsMenuMF();
      case 16 -> new DesktopMF();
      case 155 -> new InstallDirMF();
      case 158 -> new ShortcutsMF();
      case 159 -> new ProgramsDirMF();
      case 994 -> new UserHomeMF();
      default -> throw new IllegalArgumentException("no magic folder " + id);
    });
  }
}
