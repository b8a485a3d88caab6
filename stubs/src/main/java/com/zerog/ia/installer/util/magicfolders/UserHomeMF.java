// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** The user's home folder. */
public class UserHomeMF extends MagicFolder {
}
