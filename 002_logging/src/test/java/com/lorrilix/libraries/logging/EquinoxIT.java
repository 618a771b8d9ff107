/*
 * Starts an Equinox framework inside the test JVM and runs ordered integration tests against the
 * real logging and common bundles. The framework uses the installation's config.ini plus a
 * provider bundle that is written as a jar at startup. Because every library class is loaded
 * through its bundle's class loader, the tests reach them by reflection through call and use only
 * JDK types across the boundary. The tests share the static framework context, the temporary
 * workspace and the global java.util.logging state, so their Order values matter. For example, the
 * last test restarts bundles and expects the provider's call count to have reached 3.
 */
package com.lorrilix.libraries.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilix.libraries.testprovider.TestHandler;
import com.lorrilix.libraries.testprovider.TestLoggingProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Starts Equinox in this process from the bundles and config.ini of target/equinox, plus a provider
 * bundle built here, and drives the bundles' own classes (loaded through their bundles).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EquinoxIT {

	/**
	 * Common package prefix of the library's handler classes. It is used to build property keys
	 * and to recognise those handlers among the root handlers.
	 */
	private static final String HANDLER = "com.lorrilix.libraries.logging.handler.";

	/**
	 * Static, so one directory serves both the framework areas and the generated jar for every
	 * test in the class.
	 */
	@TempDir
	static Path temp;

	/**
	 * The framework's instance area. Tests read log files and project contents from here.
	 */
	private static Path workspace;
	/**
	 * The system bundle context returned by startup. Every bundle lookup goes through it.
	 */
	private static BundleContext context;

	@BeforeAll
	static void startEquinox() throws Exception {
		// Resolved against the working directory, so the test has to run from the module directory
		// where target/equinox was prepared.
		Path equinox = Paths.get("target", "equinox").toAbsolutePath();
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(equinox.resolve("configuration/config.ini"))) {
			config.load(in);
		}
		Map<String, String> properties = new HashMap<>();
		// EclipseStarter takes a String map, so the loaded Properties are copied key by key.
		for (String key : config.stringPropertyNames()) {
			properties.put(key, config.getProperty(key));
		}
		// The config.ini entries use paths relative to the installation, so the absolute plugins
		// directory is inserted after each "reference:file:". The generated provider jar is then
		// appended to run at start level 3 and start automatically.
		properties.put("osgi.bundles", config.getProperty("osgi.bundles")
				.replace("reference:file:", "reference:file:" + equinox.resolve("plugins") + "/")
				+ ",reference:file:" + buildProviderBundle() + "@3:start");
		// Keeping the workspace and configuration areas under the temporary directory gives each
		// run a fresh workspace and bundle cache.
		workspace = temp.resolve("workspace");
		properties.put("osgi.instance.area", workspace.toUri().toString());
		properties.put("osgi.configuration.area", temp.resolve("configuration").toUri().toString());
		// Must be set before startup, which reads them while launching.
		EclipseStarter.setInitialProperties(properties);
		context = EclipseStarter.startup(new String[0], null);
	}

	@AfterAll
	static void stopEquinox() throws Exception {
		// Stops the framework and its bundles after the last test so the JVM can exit cleanly.
		EclipseStarter.shutdown();
	}

	/**
	 * The provider bundle: a LoggingConfiguration with a handler of its own, a transformer, resources
	 * and an activator that starts between the logging bundle and org.eclipse.core.resources.
	 */
	private static Path buildProviderBundle() throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		// The extension points named in plugin.xml are looked up by this symbolic name's bundle.
		main.putValue("Bundle-SymbolicName", "com.lorrilix.libraries.testprovider;singleton:=true");
		main.putValue("Bundle-Version", "1.0.0");
		main.putValue("Bundle-Activator", "com.lorrilix.libraries.testprovider.CollectingActivator");
		// Lets the provider classes link against the runtime, resources, logging and common APIs
		// from inside the framework.
		main.putValue("Require-Bundle", "org.eclipse.core.runtime,org.eclipse.core.resources,"
				+ "com.lorrilix.libraries.logging,com.lorrilix.libraries.common");
		// Registers TestLoggingProvider as a logging configuration and UpperCaseTransformer for
		// String to StringBuilder under type "upper". The factory test asks for "UPPER", so that
		// lookup has to ignore case.
		String pluginXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
				+ "<extension point=\"com.lorrilix.libraries.logging.loggingConfiguration\">"
				+ "<provider id=\"test\" class=\"com.lorrilix.libraries.testprovider.TestLoggingProvider\"/></extension>\n"
				+ "<extension point=\"com.lorrilix.libraries.common.transformer.Transformer\">"
				+ "<provider sourceClass=\"java.lang.String\" resultClass=\"java.lang.StringBuilder\" transformerType=\"upper\""
				+ " class=\"com.lorrilix.libraries.testprovider.UpperCaseTransformer\"/></extension>\n</plugin>\n";
		// The provider classes are compiled with the tests. They are read from that output
		// directory so the bundle can load its own copies.
		Path classes = Paths.get(TestLoggingProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path jar = temp.resolve("testprovider.jar");
		// Handing the manifest to JarOutputStream writes it as the jar's first entry, where the
		// framework reads the bundle headers.
		try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file, manifest)) {
			add(out, "plugin.xml", pluginXml.getBytes(StandardCharsets.UTF_8));
			// One nested and one top-level resource, so the copy test covers both path shapes.
			add(out, "templates/greeting.txt", "hello from the bundle".getBytes(StandardCharsets.UTF_8));
			add(out, "readme.txt", "top level".getBytes(StandardCharsets.UTF_8));
			for (String name : Arrays.asList("TestLoggingProvider", "TestHandler", "CollectingActivator",
					"UpperCaseTransformer")) {
				String path = "com/lorrilix/libraries/testprovider/" + name + ".class";
				add(out, path, Files.readAllBytes(classes.resolve(path)));
			}
		}
		return jar;
	}

	private static void add(JarOutputStream out, String name, byte[] content) throws Exception {
		out.putNextEntry(new JarEntry(name));
		out.write(content);
		out.closeEntry();
	}

	/**
	 * Returns the first bundle with that symbolic name. orElseThrow fails the test with
	 * NoSuchElementException when the bundle is not installed.
	 */
	private static Bundle bundle(String symbolicName) {
		return Arrays.stream(context.getBundles()).filter(b -> symbolicName.equals(b.getSymbolicName()))
				.findFirst().orElseThrow();
	}

	/** Calls the public method of that name whose parameters take the arguments. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		// A Class target means a static method, so invoke later gets a null receiver.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		// The first public method whose name, arity and argument types fit is called. A null
		// argument fits any parameter type.
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				Class<?>[] parameters = method.getParameterTypes();
				boolean fits = true;
				for (int i = 0; i < args.length; i++) {
					fits &= args[i] == null || parameters[i].isInstance(args[i]);
				}
				if (fits) {
					return method.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static List<String> rootHandlerClasses() {
		// Class names rather than instances, since the handler classes come from bundle loaders
		// that the test cannot name directly.
		return Arrays.stream(Logger.getLogger("").getHandlers()).map(h -> h.getClass().getName())
				.collect(Collectors.toList());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times at 100 ms, so about 20 seconds. The closing assertion then fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	@Order(1)
	void l1_pluginStartSetsUpLoggingFromPropertiesAndProviders() throws Exception {
		// Loaded through the logging bundle so this is the Activator instance the framework
		// actually started.
		Class<?> activator = bundle("com.lorrilix.libraries.logging").loadClass(
				"com.lorrilix.libraries.logging.internal.Activator");
		Object plugin = call(activator, "getDefault");
		assertNotNull(plugin);
		// Runs the wait on another thread and abandons it after 60 seconds, so a hung
		// initialisation fails the test instead of blocking the build.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> call(plugin, "waitUntilLoggersAreInitialized"));
		assertTrue(rootHandlerClasses().contains(HANDLER + "ConsoleHandler"));
		assertTrue(rootHandlerClasses().contains(HANDLER + "FileHandler"));
		assertEquals(Level.INFO, Logger.getLogger("").getLevel());
		// The provider counts its calls in a system property. One call means that starting the
		// framework set up logging once.
		assertEquals("1", System.getProperty(TestLoggingProvider.CALLS));
		// The test bundle ran a garbage collection before resources started: the plug-in's logger
		// keeps FINEST from logging.properties, and its note lies in %w/logging%g.log.
		assertEquals(Level.FINEST, Logger.getLogger("com.lorrilix.libraries.logging").getLevel());
		// The %w/logging%g.log pattern puts generation 0 of the file into the workspace as
		// logging0.log.
		assertTrue(Files.readString(workspace.resolve("logging0.log")).contains("com.lorrilix.libraries.logging - FINEST"));
	}

	@Test
	@Order(2)
	void l2_initLoggerClassesSetsUpHandlerLevelFormatterAndWorkspacePath() throws Exception {
		// A fresh manager instance, separate from the one the plug-in used, so initLoggerClasses
		// runs against exactly these properties.
		Bundle logging = bundle("com.lorrilix.libraries.logging");
		Object manager = logging.loadClass("com.lorrilix.libraries.logging.internal.LoggingConfigurationManagerImpl")
				.getConstructor().newInstance();
		Properties properties = new Properties();
		// Adds a FileHandler configured through its "<class>.pattern", ".level" and ".formatter"
		// keys, with the CustomFormatter pattern given under its own key.
		properties.setProperty("extraHandlers", HANDLER + "FileHandler");
		properties.setProperty(HANDLER + "FileHandler.pattern", "%w/l2.log");
		properties.setProperty(HANDLER + "FileHandler.level", "WARNING");
		properties.setProperty(HANDLER + "FileHandler.formatter", "com.lorrilix.libraries.logging.formatter.CustomFormatter");
		properties.setProperty("com.lorrilix.libraries.logging.formatter.CustomFormatter.format", "L2 %level$s %msg$s%n");
		properties.setProperty("l2.logger.level", "FINE");
		Logger logger = Logger.getLogger("l2.logger");
		Handler[] before = Logger.getLogger("").getHandlers();
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// The handler and formatter named above are classes of the logging bundle. During the call
		// the context class loader is that bundle's loader, and finally restores the previous one
		// for the tests that follow.
		Thread.currentThread().setContextClassLoader(logging.adapt(BundleWiring.class).getClassLoader());
		try {
			call(manager, "initLoggerClasses", properties);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		// Set from the "l2.logger.level" key.
		assertEquals(Level.FINE, logger.getLevel());
		logger.warning("kept");
		// INFO passes the logger's FINE level but is dropped by the handler's WARNING level, so it
		// never reaches l2.log.
		logger.info("below the handler level");
		// Removing and closing the handlers added by this call flushes l2.log before it is read
		// and keeps them out of later tests.
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			if (!Arrays.asList(before).contains(handler)) {
				Logger.getLogger("").removeHandler(handler);
				handler.close();
			}
		}
		// Only "kept" matches the CustomFormatter pattern, and %n becomes the platform line
		// separator.
		assertEquals("L2 WARNING kept" + System.lineSeparator(),
				Files.readString(workspace.resolve("l2.log")));
		// The provider's extraHandlers named a handler class of its own bundle.
		logger.warning("to the provider's handler");
		// TestHandler stores its last message in a system property, which carries it out of the
		// provider bundle's class loader.
		assertEquals("to the provider's handler", System.getProperty(TestHandler.LAST_MESSAGE));
	}

	@Test
	@Order(3)
	void l10_recordsReachTheEclipseLog() throws Exception {
		// Loaded and created through the logging bundle, then fed records directly without any
		// logger.
		Handler handler = (Handler) bundle("com.lorrilix.libraries.logging")
				.loadClass(HANDLER + "EclipseLoggerHandler").getConstructor().newInstance();
		// With the parameter applied, the message becomes "l10 warning message", which is the text
		// searched for below.
		LogRecord record = new LogRecord(Level.WARNING, "l10 {0} message");
		record.setLoggerName("l10.logger");
		record.setParameters(new Object[] { "warning" });
		handler.publish(record);
		// A FINE record. The last assertion expects it never to reach the platform log.
		handler.publish(new LogRecord(Level.FINE, "l10 fine message"));
		// The platform log in the instance area's metadata folder.
		Path log = workspace.resolve(".metadata/.log");
		// The entry may appear after publish returns. A missing or unreadable file counts as not
		// yet written.
		waitFor(() -> {
			try {
				return Files.readString(log).contains("!MESSAGE l10 warning message");
			} catch (Exception e) {
				return false;
			}
		});
		String text = Files.readString(log);
		// The entry names the record's logger in the plug-in position, with severity 2, which is
		// IStatus.WARNING.
		assertTrue(text.contains("!ENTRY l10.logger 2 "));
		assertFalse(text.contains("l10 fine message"));
	}

	@Test
	@Order(4)
	void c1_workspaceProjectHelpers() throws Exception {
		Bundle common = bundle("com.lorrilix.libraries.common");
		Class<?> util = common.loadClass("com.lorrilix.libraries.common.iresource.IResourceUtil");
		// The returned helper wraps the new project, whose .project file appears in the workspace
		// directory.
		Object project = call(util, "createProject", "c1");
		Path projectDir = workspace.resolve("c1");
		assertTrue(Files.exists(projectDir.resolve(".project")));

		Path source = Files.createDirectories(temp.resolve("source/sub"));
		Files.writeString(temp.resolve("source/a.txt"), "A");
		Files.writeString(source.resolve("b.txt"), "B");
		call(project, "copyFileToIFolder", temp.resolve("source/a.txt"), "files");
		call(project, "copyDirectoryToIFolder", temp.resolve("source"), "tree");
		// The "../other" path escapes the project, so the file lands in the workspace's other
		// folder.
		call(project, "copyFileToAnyFolder", temp.resolve("source/a.txt"), "../other");
		// Bundle resources keep their path inside the bundle, so templates/greeting.txt lands in
		// the project's templates folder.
		call(project, "copyResourceToIFolder", "templates/greeting.txt", bundle("com.lorrilix.libraries.testprovider"));
		call(project, "copyResourceToIFolder", "readme.txt", bundle("com.lorrilix.libraries.testprovider"));
		// getFolder only builds a handle for m/n. mkdirs is what creates the nested folders on
		// disk.
		call(project, "mkdirs", call(call(project, "getProject"), "getFolder", "m/n"));
		Object folder = call(project, "createIFolder", "made/deep");
		assertEquals("A", Files.readString(projectDir.resolve("files/a.txt")));
		// Written directly on disk; fileContentAsString must return it with its newlines intact.
		Files.writeString(projectDir.resolve("files/two.txt"), "one\ntwo\n");
		assertEquals("one\ntwo\n", call(util, "fileContentAsString", call(call(project, "getProject"), "getFile", "files/two.txt")));
		assertEquals("A", Files.readString(workspace.resolve("other/a.txt")));
		assertEquals("top level", Files.readString(projectDir.resolve("readme.txt")));
		assertTrue(Files.isDirectory(projectDir.resolve("m/n")));
		assertEquals("B", Files.readString(projectDir.resolve("tree/sub/b.txt")));
		assertEquals("hello from the bundle", Files.readString(projectDir.resolve("templates/greeting.txt")));
		assertTrue(Files.isDirectory(projectDir.resolve("made/deep")));

		// The exists check on the IFolder handle below is made after this refresh.
		call(project, "refreshModel");
		assertTrue((Boolean) call(folder, "exists"));
		// Deleting made/deep leaves its parent made in place, as the next two assertions check.
		call(project, "deleteFolder", folder);
		assertFalse(Files.exists(projectDir.resolve("made/deep")));
		assertTrue(Files.exists(projectDir.resolve("made")));

		// Removes the project's directory from disk as well as from the workspace model.
		call(project, "deleteProject");
		assertFalse(Files.exists(projectDir));
		assertFalse((Boolean) call(call(project, "getProject"), "exists"));
	}

	@Test
	@Order(5)
	void c2_transformerFactoryCreatesTheRegisteredTransformer() throws Exception {
		Bundle common = bundle("com.lorrilix.libraries.common");
		Object factory = call(common.loadClass("com.lorrilix.libraries.common.transformer.TransformerFactory"), "newInstance");
		// Asks for type "UPPER" although the plugin.xml registers "upper".
		Object transformer = call(factory, "createTransformer", String.class, StringBuilder.class, "UPPER");
		// The instance must be of the provider bundle's class, not a copy from the test classpath.
		assertSame(bundle("com.lorrilix.libraries.testprovider").loadClass(
				"com.lorrilix.libraries.testprovider.UpperCaseTransformer"), transformer.getClass());
		StringBuilder text = new StringBuilder();
		// Source and result are created from the common bundle's classes so they match the
		// transformer's parameter types in call. Test-classpath copies would fail isInstance
		// there.
		Object source = common.loadClass("com.lorrilix.libraries.common.transformer.DefaultSource")
				.getConstructor(Object.class).newInstance("abc");
		Object result = common.loadClass("com.lorrilix.libraries.common.transformer.DefaultResult")
				.getConstructor(Object.class).newInstance(text);
		call(transformer, "transform", source, result);
		assertEquals("ABC", text.toString());

		// No transformer is registered under "lower", so the factory returns null.
		assertNull(call(factory, "createTransformer", String.class, StringBuilder.class, "lower"));
	}

	@Test
	@Order(6)
	void l1_providerThatSkipsDefaultsLeavesThemOut() throws Exception {
		// Removes the library's handlers first, so the checks below see only what the next setup
		// adds.
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			if (handler.getClass().getName().startsWith(HANDLER)) {
				Logger.getLogger("").removeHandler(handler);
				handler.close();
			}
		}
		// Read by the provider on its next call and makes it leave out the default handlers.
		System.setProperty(TestLoggingProvider.SKIP_DEFAULTS, "true");
		// Starting org.eclipse.core.resources again makes the Activator set up logging again.
		Bundle resources = bundle("org.eclipse.core.resources");
		// Stopping and starting resources triggers the Activator's setup again, which makes the
		// provider's second call.
		resources.stop();
		resources.start();
		// The provider increments the counter on each call, so "2" marks that the second setup has
		// reached it.
		waitFor(() -> "2".equals(System.getProperty(TestLoggingProvider.CALLS)));
		assertFalse(rootHandlerClasses().contains(HANDLER + "ConsoleHandler"));
		assertFalse(rootHandlerClasses().contains(HANDLER + "FileHandler"));

		// The logging bundle started while resources is already active sets up logging all the same.
		Bundle logging = bundle("com.lorrilix.libraries.logging");
		// After the restart the bundle has a new Activator, so getDefault is read again below
		// instead of reusing the one from l1.
		logging.stop();
		logging.start();
		Object plugin = call(logging.loadClass("com.lorrilix.libraries.logging.internal.Activator"), "getDefault");
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> call(plugin, "waitUntilLoggersAreInitialized"));
		// A third provider call shows that the restarted logging bundle set up logging again.
		assertEquals("3", System.getProperty(TestLoggingProvider.CALLS));
	}
}
