// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** The system's programs folder. */
public class ProgramsDirMF extends MagicFolder {
}
