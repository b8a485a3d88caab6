// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** The desktop. */
public class DesktopMF extends MagicFolder {
}
