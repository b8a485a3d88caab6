// InstallAnywhere stand-in (stubs/): stores what InstallScript sets.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Step;

public class InstallDir extends Step {
}
