// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer;

/** An existing folder (a magic folder) that the installer puts things into. */
public class GhostDirectory extends FileAction {
}
