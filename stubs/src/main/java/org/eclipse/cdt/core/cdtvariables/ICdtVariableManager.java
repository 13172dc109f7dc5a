/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface ICdtVariableManager {
	ICdtVariable[] getVariables(ICConfigurationDescription cfgd);
}
