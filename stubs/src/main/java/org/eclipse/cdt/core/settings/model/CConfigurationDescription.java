/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

/** One cconfiguration element of a .cproject file, with its build variables in document order. */
public class CConfigurationDescription implements ICConfigurationDescription {
	public final ICdtVariable[] variables;

	public CConfigurationDescription(ICdtVariable[] variables) {
		this.variables = variables;
	}
}
