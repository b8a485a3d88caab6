// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.util.magicfolders;

/** The folder the product is installed into. */
public class InstallDirMF extends CustomizableMF {
}
