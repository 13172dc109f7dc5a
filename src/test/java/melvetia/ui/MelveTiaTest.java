/*
 * Drives the MelveTia property page through the SWT widgets it builds. open creates the dialog
 * with ShowPropertyPage.createDialog without blocking, group finds a titled Group, and shown reads
 * the texts of its labels and fields, so each test compares what the page displays. The fixtures
 * come from the sample/app folder under the working directory, or from ProjectDesTest.layOut in a
 * temporary folder. After each test the dialog is closed and the projects are removed, so a test
 * that opens a second dialog must do that cleanup itself first.
 */
package melvetia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvetia.example.EclipseHost;
import melvetia.example.ShowPropertyPage;
import melvetia.projectDescirbe.ProjectDesTest;

public class MelveTiaTest {
	/**
	 * Resolved against the working directory. The tests expect it to hold core0 and core1
	 * subfolders.
	 */
	static final Path APP = Path.of("sample/app").toAbsolutePath();
	@TempDir
	Path dir;
	static EclipseHost host;
	PreferenceDialog dialog;
	static Shell errorShown;

	@BeforeAll
	static void startPlatform() throws Exception {
		// A page that fails to build then fails the test instead of waiting on the dialog's error message.
		Display.getDefault().addFilter(SWT.Show, event -> {
			if (event.widget instanceof Shell shell && shell.getData() instanceof MessageDialog) {
				errorShown = shell;
				shell.getDisplay().asyncExec(shell::close);
			}
		});
		host = EclipseHost.shared();
	}

	@AfterEach
	void closeDialog() throws Exception {
		dialog.close();
		host.deleteProjects();
	}

	/** Opens the page on the first folder's project, as the example does, without blocking. */
	private Shell open(Path... folders) throws Exception {
		dialog = ShowPropertyPage.createDialog(host.openProjects(folders)[0]);
		// Without this, open runs the event loop until the window closes, which would stall the
		// test thread.
		dialog.setBlockOnOpen(false);
		// Reset before each open, so an error caught by an earlier open does not fail this one.
		errorShown = null;
		dialog.open();
		assertNull(errorShown, "the page failed to build");
		return dialog.getShell();
	}

	private static Group group(Composite parent, String title) {
		for (Control child : parent.getChildren()) {
			// Searches depth-first: a Composite child's subtree is searched before its later
			// siblings, and the first exact title match wins. It gives null when no group has that
			// title, which the tests use to check that a group is absent.
			Group found = child instanceof Group g && g.getText().equals(title) ? g
					: child instanceof Composite c ? group(c, title) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the group's labels and fields, in order. */
	private static List<String> shown(Group group) {
		List<String> shown = new ArrayList<>();
		for (Control child : group.getChildren()) {
			// Empty labels and any controls other than labels and text fields are skipped, so the
			// list runs caption, value, caption, value.
			if (child instanceof Label label && !label.getText().isEmpty()) {
				shown.add(label.getText());
			} else if (child instanceof Text text) {
				shown.add(text.getText());
			}
		}
		return shown;
	}

	@Test
	void dualCoreParentShowsProjectCoresAndFeatures() throws Exception {
		Shell shell = open(APP, APP.resolve("core0"), APP.resolve("core1"));
		assertEquals(List.of("Project Name:", "app", "Project Path:", APP.toString(), "Chip Family:", "C2000",
				"Chip Type:", "TMS320F28377D", "Chip Core:", "2", "Used Core:", "2", "ToolChain:", "QX C28x GCC",
				"ToolHome:", "/opt/qx/c28x-gcc"), shown(group(shell, "QX DSP Project")));
		assertEquals(List.of("Porject Name:", "core0", "Project Path:", APP.resolve("core0").toString()),
				shown(group(shell, "Core0 Project")));
		assertEquals(List.of("Porject Name:", "core1", "Project Path:", APP.resolve("core1").toString()),
				shown(group(shell, "Core1 Project")));
		assertEquals(List.of("FPU: ", "TMU: ", "VCU: ", "CLA: "), shown(group(shell, "Chip Features")));
	}

	@Test
	void loneCoreProjectShowsTheChipInItsCoreGroup() throws Exception {
		Path motor = ProjectDesTest.layOut(dir.resolve("motor"),
				"ChipFamily=C2000\nSpecifyChip=TMS320F28335\nCoreID=0\n", "/opt/gcc");
		Shell shell = open(motor);
		// A lone core gets no project group; its chip details appear in its core group instead.
		assertNull(group(shell, "QX DSP Project"));
		assertEquals(List.of("Porject Name:", "motor", "Project Path:", motor.toString(), "Chip Family:", "C2000",
				"Chip Type:", "TMS320F28335"), shown(group(shell, "Core0 Project")));
		assertEquals(List.of("FPU: "), shown(group(shell, "Chip Features")));
	}

	@Test
	void projectsWithoutASpecificChipLeaveTheChipTypeEmpty() throws Exception {
		// Without SpecifyChip the chip type is empty and the chip has zero cores. The tool chain
		// and ToolHome come from core0's .cproject.
		Path app = ProjectDesTest.layOut(dir.resolve("app"), "ChipFamily=C2000\nDualCore=true\n");
		ProjectDesTest.layOut(app.resolve("core0"), "CoreID=0\n", "/opt/gcc");
		Shell shell = open(app, app.resolve("core0"));
		assertEquals(List.of("Project Name:", "app", "Project Path:", app.toString(), "Chip Family:", "C2000",
				"Chip Type:", "", "Chip Core:", "0", "Used Core:", "2", "ToolChain:", "tc-core0", "ToolHome:",
				"/opt/gcc"), shown(group(shell, "QX DSP Project")));
		assertEquals(List.of(), shown(group(shell, "Chip Features")));
		// Closes the first dialog and removes its projects before the second open; the after-each
		// method then closes the second dialog.
		closeDialog();
		Path motor = ProjectDesTest.layOut(dir.resolve("motor"), "ChipFamily=C2000\nCoreID=1\n", "/opt/gcc");
		assertEquals(List.of("Porject Name:", "motor", "Project Path:", motor.toString(), "Chip Family:", "C2000",
				"Chip Type:", ""), shown(group(open(motor), "Core1 Project")));
	}

	@Test
	void openingAMissingToolHomeOnlyPrintsIt() throws Exception {
		Shell shell = open(APP, APP.resolve("core0"), APP.resolve("core1"));
		// Keeps only the group's buttons; the second one is expected to open the ToolHome path.
		List<Control> buttons = new ArrayList<>(List.of(group(shell, "QX DSP Project").getChildren()));
		buttons.removeIf(control -> !(control instanceof Button));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the captured line appear at once. Restoring in finally keeps later
		// output normal even if a listener throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// notifyListeners runs the selection listeners synchronously on this thread, so their
			// output is captured before the stream is restored.
			buttons.get(1).notifyListeners(SWT.Selection, new Event());
		} finally {
			System.setOut(out);
		}
		// Exactly one line is expected: the sample's ToolHome, which does not exist on the test
		// machine.
		assertEquals("The path does not exist: /opt/qx/c28x-gcc" + System.lineSeparator(), printed.toString());
	}
}
