/*
 * Tests the launcher end to end by writing XML configurations under DIR and calling Launcher.main
 * on them. Outcomes are read back from system properties set by a probe class compiled at run
 * time. One test checks arguments, ${launcherDirectory} expansion and class path order, and also
 * runs a child JVM. The other checks which exception each broken configuration raises.
 */
package org.cyrotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Runs the launcher as its main method does, on configuration files written here
 */
public class LauncherTest {

	/**
	 * Relative to the working directory, which the tests also take as the launcher directory when
	 * building expected paths.
	 */
	private static final File DIR = new File("target/launcher-test");

	private static File write(String name, String content) throws IOException {
		File file = new File(DIR, name);
		// Creates nested folders such as src or dollar$home; the result is ignored because they
		// may already exist.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return file;
	}

	private static void launch(String configuration) throws Throwable {
		// Every call writes to the same launcher.xml, overwriting the previous configuration.
		Launcher.main(new String[] {write("launcher.xml", configuration).getPath()});
	}

	@Test
	public void startsConfiguredMethodThroughBuiltClassPath() throws Throwable {
		// The probe class lies only in a folder inside the lib directory, not on the test class path
		File source = write("src/Probe.java", "public class Probe {\n"
				+ "  public static void start(String[] args) {\n"
				+ "    System.setProperty(\"probe.args\", String.join(\",\", args));\n"
				+ "    System.setProperty(\"probe.path\", java.util.Arrays.toString(((java.net.URLClassLoader)Probe.class.getClassLoader()).getURLs()));\n"
				+ "  }\n}\n");
		new File(DIR, "lib/classes").mkdirs();
		// A return of 0 means the compile succeeded; the class lands one folder below lib, so only
		// the libdirectory entry can expose it.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", DIR + "/lib/classes", source.getPath()));

		launch("<launcher>\n"
				+ "  <vm><property name=\"probe.home\" value=\"${launcherDirectory}\"/></vm>\n"
				+ "  <classpath>\n"
				+ "    <lib location=\"target/launcher-test/src\"/>\n"
				+ "    <lib url=\"file:${launcherDirectory}/target/launcher-test/url/\"/>\n"
				+ "    <libdirectory location=\"target/launcher-test/lib\"/>\n"
				+ "  </classpath>\n"
				+ "  <application class=\"Probe\" method=\"start\"><argument value=\"one\"/><argument value=\"two\"/></application>\n"
				+ "</launcher>\n");

		String home = new File(".").getCanonicalPath();
		assertEquals(home, System.getProperty("probe.home"));
		assertEquals("one,two", System.getProperty("probe.args"));
		// URLs follow the order of the entries; the url folder is never created yet is still
		// listed.
		assertEquals("[file:" + home + "/target/launcher-test/src/, file:" + home + "/target/launcher-test/url/, file:" + home
				+ "/target/launcher-test/lib/classes/]", System.getProperty("probe.path"));

		// A launcher directory whose path holds a '$' is put in as it stands
		File dollarHome = new File(DIR, "dollar$home");
		// The child JVM gets no arguments, so it relies on finding this file in its working
		// directory; ../lib/classes resolves to the Probe compiled above.
		write("dollar$home/launcher.prefs.xml", "<launcher><classpath><lib url=\"file:${launcherDirectory}/../lib/classes/\"/></classpath>"
				+ "<application class=\"Probe\" method=\"start\"/></launcher>");
		// target/classes holds Launcher but not Probe, so exit code 0 means Probe was loaded
		// through the '$' path.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(),
				Launcher.class.getName()).directory(dollarHome).inheritIO().start();
		assertEquals(0, process.waitFor());
	}

	@Test
	public void refusesBrokenConfigurations() throws Throwable {
		// LauncherTest has no main, so this class resolves but its method does not.
		String application = "<application class=\"org.cyrotra.launcher.LauncherTest\" method=\"main\"/>";
		assertFails(IllegalArgumentException.class, null);
		assertFails(IllegalArgumentException.class, "<launcher><classpath></launcher>");
		assertFails(IllegalArgumentException.class, "<launcher><application method=\"main\"/></launcher>");
		assertFails(ClassNotFoundException.class, "<launcher><application class=\"org.cyrotra.Missing\"/></launcher>");
		assertFails(NoSuchMethodException.class, "<launcher>" + application + "</launcher>");
		assertFails(IllegalArgumentException.class, "<launcher><classpath><lib/></classpath>" + application + "</launcher>");
	}

	private static void assertFails(Class expected, String configuration) throws Throwable {
		try {
			if (configuration == null) {
				Launcher.main(new String[] {DIR + "/missing.xml"});
			}
			else {
				launch(configuration);
			}
			// fail throws AssertionError, an Error, so the catch below does not swallow it.
			fail("No " + expected.getName());
		}
		catch (Exception e) {
			// isInstance also accepts subclasses; the message shows the exception actually thrown.
			assertTrue(e.toString(), expected.isInstance(e));
		}
	}
}
