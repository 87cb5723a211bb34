/*
 * Converts an object into a ProgramBlock for a display and mode.
 */
package net.talbenix.craftalos.system.program;

import net.talbenix.ui.core.DisplayInfo;

public interface ProgramBlockConvertible {
    ProgramBlock convert(DisplayInfo display, ProgramMode mode);
}
