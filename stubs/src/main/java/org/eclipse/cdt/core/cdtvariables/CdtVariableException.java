/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core.cdtvariables;

public class CdtVariableException extends Exception {
	private static final long serialVersionUID = 1L;
}
