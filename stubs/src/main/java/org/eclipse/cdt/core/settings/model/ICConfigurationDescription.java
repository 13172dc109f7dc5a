/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
}
