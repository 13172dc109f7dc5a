package melvetia.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The host's part: Equinox started from the class path (Atomos), with the Eclipse platform, the
 * plug-in and the CDT stand-in as bundles, and a workspace in a folder of its own.
 */
public class EclipseHost {
	/** On a flat class path nothing starts lazily: these are started in dependency order. */
	private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.runtime",
			"org.eclipse.core.resources" };
	private static final Pattern PLAIN_JAR = Pattern.compile("boot:(.*/([^/]+)-([0-9.]+)\\.jar)");
	private static EclipseHost shared;
	private final Framework framework;

	public EclipseHost(Path folder) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", folder.resolve("osgi").toAbsolutePath().toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", folder.resolve("workspace").toUri().toString());
		config.put("atomos.content.start", "false");
		framework = Atomos.newAtomos(config, EclipseHost::headers).newFramework(config);
		framework.start();
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (String name : STARTED) {
			for (Bundle bundle : framework.getBundleContext().getBundles()) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start();
				}
			}
		}
	}

	/** The tests share one platform, saved and stopped when the JVM exits. */
	public static synchronized EclipseHost shared() throws Exception {
		if (shared == null) {
			shared = new EclipseHost(Files.createTempDirectory("melvetia"));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					shared.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
		}
		return shared;
	}

	/**
	 * Plain jars of the platform's graph become bundles that export their packages (batik-css
	 * under the name org.eclipse.e4.ui.css.core requires), and commons-jxpath's imports of
	 * servlet, jsp, beanutils and jdom become optional.
	 */
	private static Optional<Map<String, String>> headers(String location, Map<String, String> headers) {
		Map<String, String> result = new HashMap<>(headers);
		Matcher plain = PLAIN_JAR.matcher(location);
		if ("org.apache.commons.jxpath".equals(headers.get("Bundle-SymbolicName"))) {
			result.put("Import-Package", headers.get("Import-Package").replace(",", ";resolution:=optional,"));
		} else if (headers.get("Bundle-SymbolicName") == null && plain.matches()) {
			String version = plain.group(3);
			try (JarFile jar = new JarFile(new File(plain.group(1)))) {
				result.put("Export-Package", jar.stream().map(entry -> entry.getName())
						.filter(name -> name.endsWith(".class") && name.contains("/"))
						.map(name -> name.substring(0, name.lastIndexOf('/')).replace('/', '.')).distinct()
						.map(name -> name + ";version=" + version).collect(Collectors.joining(",")));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			result.put("Bundle-ManifestVersion", "2");
			result.put("Bundle-SymbolicName", plain.group(2).equals("batik-css") ? "org.apache.batik.css" : plain.group(2));
			result.put("Bundle-Version", version);
			result.put("DynamicImport-Package", "*");
		} else {
			return Optional.empty();
		}
		return Optional.of(result);
	}

	/** Opens these folders as workspace projects, named after the folders. */
	public IProject[] openProjects(Path... folders) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = new IProject[folders.length];
		for (int i = 0; i < folders.length; i++) {
			IProjectDescription description = workspace.newProjectDescription(folders[i].getFileName().toString());
			description.setLocation(org.eclipse.core.runtime.Path.fromOSString(folders[i].toAbsolutePath().toString()));
			projects[i] = workspace.getRoot().getProject(description.getName());
			projects[i].create(description, null);
			projects[i].open(null);
		}
		return projects;
	}

	/** Takes the projects out of the workspace; their folders stay. */
	public void deleteProjects() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		}
	}

	public void stop() throws Exception {
		deleteProjects();
		ResourcesPlugin.getWorkspace().save(true, null);
		framework.stop();
		framework.waitForStop(10000);
	}
}
