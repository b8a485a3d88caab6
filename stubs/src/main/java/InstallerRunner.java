// Stands in for InstallAnywhere's installer builder: it loads the class InstallScript by name,
// calls its loadScript() and prints what the returned Installer describes.
import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.GhostDirectory;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Step;
import com.zerog.ia.installer.actions.CreateShortcut;
import com.zerog.ia.installer.actions.InstallDirectory;
import com.zerog.ia.installer.actions.MakeExecutable;
import com.zerog.ia.installer.util.PropertyData;
import com.zerog.ia.installer.util.magicfolders.CustomizableMF;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;

public class InstallerRunner {
  public static void main(String[] args) throws ReflectiveOperationException {
    Object installer = Class.forName("InstallScript").getMethod("loadScript").invoke(null);
    if (installer == null) {
      System.out.println("InstallScript.loadScript() returned no installer");
      System.exit(1);
    }
    print((Installer) installer);
  }

  /** Prints the product, install sets, files, launcher, shortcuts and enabled steps. */
  static void print(Installer installer) {
    System.out.println("Product: " + installer.getProductName());
    for (InstallPiece piece : installer.getInstallChildren()) {
      InstallSet set = (InstallSet) piece;
      System.out.println("Install set: " + set.getShortName()
          + " (" + set.getInstallSetName() + ")");
      for (InstallPiece bundle : set.getInstallChildren()) {
        System.out.println("  bundle: " + ((InstallBundle) bundle).getBundleName());
      }
    }
    for (InstallPiece piece : installer.getVisualChildren()) {
      if (piece instanceof GhostDirectory folder) {
        System.out.println("Installs into " + folderName(folder.getDestinationFolder()) + ":");
        printContents(folder, "");
      }
    }
    for (InstallPiece piece : installer.getVisualChildren()) {
      if (piece instanceof Step step && step.isEnabled()) {
        System.out.println("Step: " + step.getTitle());
      }
    }
  }

  /** Prints the folder's contents, nested folders as folder/name. */
  private static void printContents(FileAction folder, String prefix) {
    for (InstallPiece piece : folder.getVisualChildren()) {
      FileAction action = (FileAction) piece;
      String name = prefix + action.getDestinationName();
      if (action instanceof MakeExecutable launcher) {
        System.out.printf("  %-28s launcher of %s%n", name, launcher.getMainClass());
        for (Object property : launcher.getPropertyList()) {
          PropertyData data = (PropertyData) property;
          System.out.println("    " + data.getPropertyName() + "=" + data.getPropertyValue());
        }
      } else if (action instanceof CreateShortcut shortcut) {
        FileAction target = shortcut.getTargetAction();
        System.out.printf("  %-28s shortcut to %s%n", name, target.getDestinationName());
      } else {
        System.out.printf("  %-28s %s%n", name + (action instanceof InstallDirectory ? "/" : ""),
            action.getSourceName() == null ? "(" + action.getClass().getSimpleName() + ")"
                : "from " + action.getSourcePath() + action.getSourceName());
      }
      printContents(action, name + "/");
    }
  }

  private static String folderName(MagicFolder folder) {
    if (folder instanceof CustomizableMF custom) {
      return folderName(custom.getMagicFolder()) + "/" + custom.getMagicFolderPath();
    }
    return "<" + folder.getClass().getSimpleName() + ">";
  }
}
