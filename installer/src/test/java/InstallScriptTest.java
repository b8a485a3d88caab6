/*
 * Builds the installer description with InstallScript.loadScript() and prints it with
 * InstallerRunner.print while System.out writes into a buffer. Then it checks the text for the
 * product name, both install sets with their bundle, the installed folders and files, the launcher
 * with its main-class property, and the two shortcuts.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.installer.Installer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class InstallScriptTest {
  @Test
  public void loadScriptDescribesTheVisualChatInstaller() {
    Installer installer = InstallScript.loadScript();
    assertNotNull("loadScript() ended in its catch", installer);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      InstallerRunner.print(installer);
    } finally {
      // Restored in finally so a failing print does not leave System.out redirected.
      System.setOut(out);
    }
    String text = printed.toString();
    for (String expected : new String[] {
        "Product: Visual Chat",
        "Install set: Typical (Typical Install)\n  bundle: Application",
        "Install set: Minimal (Minimal Install)\n  bundle: Application",
        "Installs into <ProgramsDirMF>/visualchat:",
        "  admin/ ", "  chat/ ", "  images/ ", "  symantec/ ", "  admin/admin.jar ",
        "  chat.jar ", "  chat.html ", "  readme.html ", "  banned_ip ",
        "  ChatServer                   launcher of chat.ChatServer",
        "    lax.main.class=chat.ChatServer",
        "  ChatServer                   shortcut to ChatServer",
        "  ChatClient                   shortcut to chat.html"}) {
      // The expected strings include the padding from the printer's %-28s column, so a change in
      // that format breaks these checks.
      assertTrue(expected + " in\n" + text, text.contains(expected));
    }
  }
}
