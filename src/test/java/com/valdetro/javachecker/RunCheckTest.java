/*
 * Tests RunCheck's version check end to end by launching a fresh JVM per case and asserting its
 * exit status and output. Each child JVM runs this class's main, where a helper thread closes
 * RunCheck's dialog and prints its message to stdout. runAs first starts the OldRuntime source
 * file, which sets the version properties and then calls that main. run merges stderr into stdout
 * and collects the output for the assertions.
 */
package com.valdetro.javachecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs RunCheck in a new JVM per case, since it calls System.exit; "stubs/OldRuntime.java" plays
 * an older runtime.
 */
public class RunCheckTest {

	private static final String ERROR = "Error: Your active Java version is not compatible (Current version: ";

	/** Plays the user: prints the dialog's message and closes it, while RunCheck runs. */
	public static void main(String[] args) {
		// Polls every 100 ms for a showing JDialog, assumes its first content component is the
		// JOptionPane, and handles only the first such dialog before returning.
		final Thread user = new Thread() {
			@Override
			public void run() {
				while (true) {
					for (final Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							final JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							System.out.println(pane.getMessage());
							// The value is set on the event dispatch thread, which closes the
							// dialog and lets RunCheck continue.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									pane.setValue(JOptionPane.OK_OPTION);
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {
						return;
					}
				}
			}
		};
		// As a daemon, the thread cannot keep the JVM alive when no dialog ever appears.
		user.setDaemon(true);
		user.start();
		RunCheck.main(args);
	}

	/** Runs this class's main in a new JVM and returns what it printed, after asserting its exit status. */
	private static String run(final int status, final String... args) throws Exception {
		// Uses the test JVM's own java executable and classpath, so the child can load RunCheck
		// and this class.
		final List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The \A delimiter makes the whole stream one token, and empty output yields "".
		final Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
		final String output = scanner.hasNext() ? scanner.next() : "";
		// Output is read before waitFor, so a full pipe cannot stall the child; it also serves as
		// the failure message.
		assertEquals(output, status, process.waitFor());
		return output;
	}

	/** Runs RunCheck, through the dialog-closing main, on the stand-in for an older runtime. */
	private static String runAs(final String runtimeVersion, final String javaVersion, final int status,
			final String... args) throws Exception {
		// The relative stub path requires the working directory to be the project root.
		final List<String> command = new ArrayList<>(Arrays.asList("stubs/OldRuntime.java", runtimeVersion, javaVersion,
				RunCheckTest.class.getName()));
		command.addAll(Arrays.asList(args));
		final String output = run(status, command.toArray(new String[0]));
		if (status == 1) {
			assertTrue(output, output.startsWith(ERROR + runtimeVersion + "| "));
		}
		return output;
	}

	@Test
	public void compatibleRuntimePasses() throws Exception {
		assertEquals("", runAs("1.8.0_292-b10", "1.8.0_292", 0));
		runAs("2.0.1", "2.0.1", 0, "--checkversion", "9");
		runAs("3.1", "3.1", 0, "--checkversion", "9");
	}

	@Test
	public void thisRuntimeFailsWithTheDialog() throws Exception {
		// With no --checkversion, the test's own runtime is expected to exit 1.
		final String output = run(1, RunCheckTest.class.getName());
		assertTrue(output, output.startsWith(ERROR + System.getProperty("java.runtime.version")));
	}

	@Test
	public void checkVersionSetsTheRequiredVersion() throws Exception {
		runAs("1.7.0_80-b15", "1.7.0_80", 1, "--checkversion", "8");
		// The option name is matched regardless of case, and 1.6 meets a required 6.
		runAs("1.6.0_45-b06", "1.6.0_45", 0, "--CheckVersion", "6");
		// A non-numeric value, a missing value, and a later --checkversion 9 overriding 6 all lead
		// to exit 1.
		runAs("1.6.0_45-b06", "1.6.0_45", 1, "--checkversion", "x");
		runAs("1.6.0_45-b06", "1.6.0_45", 1, "6", "--checkversion");
		runAs("1.8.0_292-b10", "1.8.0_292", 1, "--checkversion", "6", "--checkversion", "9");
	}

	@Test
	public void unnumberedRuntimeVersionFallsBackToJavaVersion() throws Exception {
		// The runtime version does not start with a number, so "1.6.0" is what gets checked
		// against 6.
		runAs("pxa6460sr16fp50-20170629_01 (SR16 FP50)", "1.6.0", 0, "--checkversion", "6");
	}
}
