/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core.cdtvariables;

public interface ICdtVariable {
	String getName();

	String getStringValue() throws CdtVariableException;
}
