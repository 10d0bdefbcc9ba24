/*
 * Checks whether the running Java meets a minimum minor version, exiting with status 0 if it does,
 * or showing an error dialog and exiting with 1 if not. Three version sources are tried in order:
 * java.runtime.version, java.version, then the implementation version of java.lang.Runtime's
 * package. The first source whose second field parses to 4 or more sets the result and skips the
 * rest. Each source that splits into at least two fields is appended to versions for the message.
 */
package com.valdetro.javachecker;

import javax.swing.JOptionPane;

public class RunCheck {

	/**
	 * Collects every inspected version string, each followed by "| ", for the error dialog.
	 */
	static String versions = "";

	public static void main(String args[]) {

		// Default required minor version; "--checkversion N" overrides it, an unparsable N keeps
		// the prior value, and the loop stops one early so a+1 stays in bounds.
		int version = 7;
		String trialVersion = null;
		if (args != null && args.length > 1) {
			for (int a = 0; a < args.length - 1; a++) {
				if (args[a].equalsIgnoreCase("--checkversion")) {
					try {
						version = Integer.parseInt(args[a + 1]);
					} catch (final NumberFormatException nfe) {
						// do nothing
					}
				}
			}
		}

		boolean isJavaVersionCorrect = false;
		int versionNumberPart = -1;

		try {
			final String versionString = System.getProperty("java.runtime.version", "X");

			// Example: "1.8.0_292-b10" splits into 1, 8, 0, 292, 10, so field 1 is "8".
			final String[] splittedVersion = versionString.split("\\.|_|-b");
			if (splittedVersion != null && splittedVersion.length >= 2) {

				RunCheck.versions += System.getProperty("java.runtime.version", "X") + "| ";
				
				// A leading field of 2 or 3 exits with success at once, before any minor check.
				if (splittedVersion[0] != null && splittedVersion[0].equalsIgnoreCase("2")) {
					System.exit(0);
				}

				if (splittedVersion[0] != null && splittedVersion[0].equalsIgnoreCase("3")) {
					System.exit(0);
				}
				
				trialVersion = splittedVersion[1];

				try {
					// A minor part below 4 or non-numeric leaves the flag false, so the next
					// source is tried.
					if (trialVersion != null && Integer.parseInt(trialVersion) >= 4) {
						versionNumberPart = Integer.parseInt(trialVersion);
						isJavaVersionCorrect = true;
					}
				} catch (final NumberFormatException nfe) {
					// do nothing
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		try {
			if (!isJavaVersionCorrect) {
				
				final String versionString = System.getProperty("java.version", "X");

				final String[] splittedVersion = versionString.split("\\.|_|-b");
				if (splittedVersion != null && splittedVersion.length >= 2) {

					RunCheck.versions += versionString + "| ";
					
					trialVersion = splittedVersion[1];

					try {

						if (trialVersion != null && Integer.parseInt(trialVersion) >= 4) {
							versionNumberPart = Integer.parseInt(trialVersion);
							isJavaVersionCorrect = true;
						}
					} catch (final NumberFormatException nfe) {
						// do nothing
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		try {
			if (!isJavaVersionCorrect) {

				Class runtimeClass = cachedRuntimeClass;
				if (runtimeClass == null) {
					try {
						runtimeClass = cachedRuntimeClass = Class.forName("java.lang.Runtime");
					} catch (final ClassNotFoundException x) {
						throw new NoClassDefFoundError(x.getMessage());
					}
				}
				// A null implementation version throws here and the outer catch swallows it,
				// leaving the check unsatisfied.
				final String versionString = runtimeClass.getPackage().getImplementationVersion();
				final String[] splittedVersion = versionString.split("\\.|_|-b");
				if (splittedVersion != null && splittedVersion.length >= 2) {

					RunCheck.versions += versionString + "| ";
					
					trialVersion = splittedVersion[1];

					try {

						if (trialVersion != null && Integer.parseInt(trialVersion) >= 4) {
							versionNumberPart = Integer.parseInt(trialVersion);
							isJavaVersionCorrect = true;
						}
					} catch (final NumberFormatException nfe) {
						// do nothing
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		}

		// Example: with the default 7, field "8" passes, while "6" shows the dialog.
		if (isJavaVersionCorrect && versionNumberPart >= version) {
			System.exit(0);
		} else {
			JOptionPane.showMessageDialog(null, "Error: Your active Java version is not compatible (Current version: " + RunCheck.versions + "). (Required version: 1.7 or 1.8)\n"
					+ ". Please install JDK 1.8");
			System.exit(1);
		}
	}

	private static Class cachedRuntimeClass;
}
