package melvetia.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPropertyPage;

import melvetia.ui.MelveTia;

/**
 * Opens the MelveTia property page on the first of the project folders named on the command
 * line, as Eclipse does, until its window is closed.
 */
public class ShowPropertyPage {
	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		EclipseHost host = new EclipseHost(Files.createTempDirectory("melvetia"));
		IProject[] projects = host.openProjects(Arrays.stream(args).map(Path::of).toArray(Path[]::new));
		createDialog(projects[0]).open();
		display.dispose();
		host.stop();
	}

	/** The page that the plug-in contributes to org.eclipse.ui.propertyPages, given the project. */
	public static PreferenceDialog createDialog(IProject project) throws CoreException {
		for (IConfigurationElement page : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.propertyPages")) {
			if (MelveTia.PLUGIN_ID.equals(page.getContributor().getName())) {
				IWorkbenchPropertyPage propertyPage = (IWorkbenchPropertyPage) page.createExecutableExtension("class");
				propertyPage.setElement(project);
				propertyPage.setTitle(page.getAttribute("name"));
				PreferenceManager manager = new PreferenceManager();
				manager.addToRoot(new PreferenceNode(page.getAttribute("id"), propertyPage));
				return new PreferenceDialog(null, manager);
			}
		}
		throw new IllegalStateException("No property page from " + MelveTia.PLUGIN_ID);
	}
}
