// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;

/** A file copied from its source to its destination. */
public class InstallFile extends FileAction {
}
