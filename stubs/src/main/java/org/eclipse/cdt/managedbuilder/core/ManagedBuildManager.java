/* Stand-in for CDT: only the members MelveTia calls. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the build info of a project from its .cproject file: each cconfiguration element is one
 * configuration, in document order, with the name of its toolChain element and its stringMacro
 * elements as build variables.
 */
public class ManagedBuildManager {
	private record Configuration(IToolChain getToolChain, CConfigurationDescription description)
			implements IConfiguration {
	}

	/** A project without a .cproject file is no CDT project and has no build info. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		File cproject = resource.getProject().getLocation().append(".cproject").toFile();
		if (!cproject.isFile()) {
			return null;
		}
		List<IConfiguration> configurations = new ArrayList<>();
		try {
			NodeList cconfigurations = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject)
					.getElementsByTagName("cconfiguration");
			for (int i = 0; i < cconfigurations.getLength(); i++) {
				Element cconfiguration = (Element) cconfigurations.item(i);
				NodeList toolChains = cconfiguration.getElementsByTagName("toolChain");
				String toolChainName = toolChains.getLength() == 0 ? null
						: ((Element) toolChains.item(0)).getAttribute("name");
				NodeList macros = cconfiguration.getElementsByTagName("stringMacro");
				ICdtVariable[] variables = new ICdtVariable[macros.getLength()];
				for (int j = 0; j < variables.length; j++) {
					Element macro = (Element) macros.item(j);
					variables[j] = new ICdtVariable() {
						public String getName() {
							return macro.getAttribute("name");
						}

						public String getStringValue() {
							return macro.getAttribute("value");
						}
					};
				}
				configurations.add(new Configuration(() -> toolChainName, new CConfigurationDescription(variables)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + cproject, e);
		}
		IConfiguration[] configs = configurations.toArray(new IConfiguration[0]);
		return () -> () -> configs;
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration cfg) {
		return ((Configuration) cfg).description();
	}
}
