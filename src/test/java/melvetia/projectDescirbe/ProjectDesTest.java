/*
 * Exercises ProjectDes on folder trees laid out in a temporary directory and opened as projects in
 * the shared EclipseHost workspace. layOut writes both project.cfg and a .cproject, from which the
 * build manager reads each configuration's tool chain name and TOOLHOME macro. Each test builds a
 * parent and core tree, opens some of its folders, and checks what ProjectDes resolves from a
 * chosen starting project. The projects are removed after each test, before JUnit deletes the
 * folders.
 */
package melvetia.projectDescirbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvetia.example.EclipseHost;

public class ProjectDesTest {
	/**
	 * A fresh folder for each test. Because projects leave the workspace after every test, names
	 * such as "app" can be reused.
	 */
	@TempDir
	Path dir;
	static EclipseHost host;

	@BeforeAll
	static void startPlatform() throws Exception {
		// The platform is started once per JVM and stopped by its shutdown hook, not by this
		// class.
		host = EclipseHost.shared();
	}

	/** Before the folders go, or the workspace's background jobs may write .project into them again. */
	@AfterEach
	void deleteProjects() throws Exception {
		host.deleteProjects();
	}

	/**
	 * Writes project.cfg, and a .cproject with a configuration for each TOOLHOME value ("" for
	 * none) whose tool chain is named tc-FOLDER.
	 */
	public static Path layOut(Path folder, String cfg, String... toolHomes) throws Exception {
		// Also creates missing parent folders, so a core folder can be laid out inside its
		// parent's folder.
		Files.createDirectories(folder);
		Files.writeString(folder.resolve("project.cfg"), cfg);
		StringBuilder cproject = new StringBuilder("<cproject><storageModule>");
		for (String toolHome : toolHomes) {
			// Each configuration carries an OTHER macro before TOOLHOME, so a lookup must match by
			// name rather than take the first variable. For example, toolHomes "/opt/a" and ""
			// give two configurations named tc-FOLDER: only the first has TOOLHOME=/opt/a.
			cproject.append("<cconfiguration><storageModule><macros><stringMacro name=\"OTHER\" value=\"x\"/>")
					.append(toolHome.isEmpty() ? "" : "<stringMacro name=\"TOOLHOME\" value=\"" + toolHome + "\"/>")
					.append("</macros></storageModule><storageModule><configuration name=\"Debug\"><toolChain name=\"tc-")
					.append(folder.getFileName()).append("\"/></configuration></storageModule></cconfiguration>");
		}
		// With no toolHomes the .cproject holds no cconfiguration, so build info exists but has no
		// configurations, and the tool chain name comes out null.
		Files.writeString(folder.resolve(".cproject"), cproject.append("</storageModule></cproject>"));
		return folder;
	}

	@Test
	void dualCoreProjectFromTheParentOrACore() throws Exception {
		// DualCore=true and no CoreID make this folder a parent by isParentProject's rule.
		Path app = layOut(dir.resolve("app"), "ChipFamily=C2000\nSpecifyChip=TMS320F28377D\nDualCore=true\n");
		// A fixed modification time: the creation-date check below compares only the suffix built
		// from the time of day set here.
		Files.setLastModifiedTime(app.resolve("project.cfg"), FileTime
				.from(LocalDateTime.of(2024, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toInstant()));
		layOut(app.resolve("core0"), "SpecifyChip=TMS320F28377D\nCoreID=0\n", "/opt/gcc0");
		// core1 names a different chip from the parent. The checks show that getSpecifyChip takes
		// the parent's chip, while getCore1SpecifyChip takes the core's own.
		layOut(app.resolve("core1"), "SpecifyChip=TMS320F28379D\nCoreID=1\n", "/opt/gcc1");
		IProject[] projects = host.openProjects(app, app.resolve("core0"), app.resolve("core1"));
		// Starting from the parent and starting from a core must give the same description.
		for (IProject start : new IProject[] { projects[0], projects[2] }) {
			ProjectDes des = new ProjectDes(start);
			assertEquals(projects[0], des.getParentProject());
			// An open parent project's path has no trailing separator, unlike a parent found only
			// on disk in the next test.
			assertEquals(app.toString(), des.getParentProjectPath());
			assertEquals("C2000", des.getChipFamliy());
			assertEquals("TMS320F28377D", des.getSpecifyChip());
			assertTrue(des.isDualCoreProject());
			assertTrue(des.getProjectCreateDate().endsWith("2024 03:04:05"), des.getProjectCreateDate());
			assertEquals(projects[1], des.getcore0Project());
			assertEquals("TMS320F28377D", des.getCore0SpecifyChip());
			assertEquals("tc-core0", des.getCore0ToolChainName());
			assertEquals("/opt/gcc0", des.getCore0ToolHome());
			assertEquals(projects[2], des.getcore1Project());
			assertEquals("TMS320F28379D", des.getCore1SpecifyChip());
			assertEquals("tc-core1", des.getCore1ToolChainName());
			assertEquals("/opt/gcc1", des.getCore1ToolHome());
		}
	}

	@Test
	void parentOutsideTheWorkspaceIsReadFromDisk() throws Exception {
		Path app = layOut(dir.resolve("app"), "ChipFamily=C2000\nSpecifyChip=TMS320F28035\n");
		// Only core0 is opened; its parent folder has a project.cfg but is not a workspace
		// project.
		IProject core = host.openProjects(layOut(app.resolve("core0"),
				"ChipFamily=Other\nSpecifyChip=TMS320F28335\nCoreID=0\n", "/opt/gcc0"))[0];
		ProjectDes des = new ProjectDes(core);
		assertTrue(des.hasParentProject());
		// The parent is known only by its folder, so the family and chip come from the parent's
		// file, not the core's "Other".
		assertNull(des.getParentProject());
		assertEquals(app + File.separator, des.getParentProjectPath());
		assertEquals("C2000", des.getChipFamliy());
		assertEquals("TMS320F28035", des.getSpecifyChip());
		assertEquals(core, des.getcore0Project());
		assertEquals("TMS320F28335", des.getCore0SpecifyChip());
	}

	@Test
	void loneCoreProjectTakesTheChipFromItsOwnFile() throws Exception {
		// A lone core with no parent file above it: the chip family and chip come from its own
		// project.cfg.
		IProject core = host.openProjects(layOut(dir.resolve("motor"),
				"ChipFamily=C2000\nSpecifyChip=TMS320F28335\nCoreID=1\n", "/opt/gcc"))[0];
		ProjectDes des = new ProjectDes(core);
		assertFalse(des.hasParentProject());
		assertFalse(des.hasCore0Project());
		assertEquals(core, des.getcore1Project());
		assertEquals("C2000", des.getChipFamliy());
		assertEquals("TMS320F28335", des.getSpecifyChip());
		assertEquals("/opt/gcc", des.getCore1ToolHome());
	}

	@Test
	void toolHomeComesFromTheFirstConfigurationOnly() throws Exception {
		// In "b" the first configuration has no TOOLHOME. An empty result rather than
		// "/opt/second" shows that later configurations are never consulted.
		IProject[] projects = host.openProjects(layOut(dir.resolve("a"), "CoreID=0\n", "/opt/first", "/opt/second"),
				layOut(dir.resolve("b"), "CoreID=0\n", "", "/opt/second"));
		assertEquals("/opt/first", ProjectDes.resolveALL(ProjectDes.TOOLHOME_Marco, projects[0]));
		assertEquals("", ProjectDes.resolveALL(ProjectDes.TOOLHOME_Marco, projects[1]));
	}

	@Test
	void projectWithoutConfigHasNoParentAndNoCores() throws Exception {
		// A folder with neither project.cfg nor .cproject.
		ProjectDes des = new ProjectDes(host.openProjects(Files.createDirectories(dir.resolve("plain")))[0]);
		assertFalse(des.hasParentProject());
		assertFalse(des.hasCore0Project());
		assertFalse(des.hasCore1Project());
	}
}
