/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.CConfigurationDescription;

public class CCorePlugin {
	private static final CCorePlugin DEFAULT = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	/** The build variables of a configuration are the stringMacro elements of its .cproject entry. */
	public ICdtVariableManager getCdtVariableManager() {
		return cfgd -> ((CConfigurationDescription) cfgd).variables;
	}
}
