// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** The start menu's programs folder. */
public class ProgramsMenuMF extends MagicFolder {
}
