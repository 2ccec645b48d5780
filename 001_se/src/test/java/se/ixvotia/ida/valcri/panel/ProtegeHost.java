package se.ixvotia.ida.valcri.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;

import org.apache.felix.framework.FrameworkFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;
import org.osgi.service.packageadmin.PackageAdmin;
import org.protege.editor.core.plugin.PluginUtilities;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.OWLEditorKitFactory;
import org.protege.editor.owl.ProtegeOWL;
import org.protege.editor.owl.model.inference.OWLReasonerManager;

/**
 * Protégé's OWL editor kit on the test class path, with the example ontology loaded and classified by HermiT.
 * Protégé reads its parts from plugin.xml files through OSGi: an in-process framework without bundles hands it a
 * BundleContext, every plugin.xml in a jar feeds an extension registry, and a PackageAdmin answers with bundles
 * that load classes from the class path. Also the small Swing helpers the wizard tests use.
 */
final class ProtegeHost {

	private ProtegeHost() {
	}

	static OWLEditorKit start(File ontology) throws Exception {
		Map<String, String> config = new HashMap<>();
		// Each start gets a fresh temporary storage directory, so no framework state carries over
		// between runs.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put("felix.service.urlhandlers", "false");
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		Object token = new Object();
		// The same token serves as master and user token; each contribution below must present it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		context.registerService(IExtensionRegistry.class.getName(), registry, null);
		ClassLoader loader = ProtegeHost.class.getClassLoader();
		Map<String, Bundle> bundles = new HashMap<>();
		for (URL pluginXml : Collections.list(loader.getResources("plugin.xml"))) {
			// Only plugin.xml files inside jars are used, since each bundle's manifest is read
			// from the same jar.
			if (!pluginXml.toString().startsWith("jar:")) {
				continue;
			}
			String name;
			try (InputStream in = new URL(pluginXml.toString().replace("plugin.xml", "META-INF/MANIFEST.MF")).openStream()) {
				// The symbolic name drops any directives: "org.example.plugin; singleton:=true"
				// gives "org.example.plugin".
				name = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME).split(";")[0].trim();
			}
			// Each bundle is a proxy that loads classes and resources through the test class
			// loader; any method not listed returns null.
			bundles.put(name, (Bundle) Proxy.newProxyInstance(loader, new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "loadClass": return Class.forName((String) args[0], true, loader);
				case "getResource": case "getEntry": return loader.getResource((String) args[0]);
				case "getSymbolicName": return name;
				case "getHeaders": return new Hashtable<>(Map.of(Constants.BUNDLE_NAME, name, Constants.BUNDLE_VERSION, "0.0.0"));
				case "getVersion": return Version.emptyVersion;
				case "getBundleContext": return context;
				case "getState": return Bundle.ACTIVE;
				case "getBundleId": return (long) (1000 + bundles.size());
				case "hashCode": return name.hashCode();
				// Equality is identity, so two proxies for one name are never equal, while
				// hashCode follows the name.
				case "equals": return proxy == args[0];
				case "toString": return name;
				default: return null;
				}
			}));
			try (InputStream in = pluginXml.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, pluginXml.toString(), null, token);
			}
		}
		// Answers getBundles with the bundle of that symbolic name, or null when none was seen.
		Object packageAdmin = Proxy.newProxyInstance(loader, new Class<?>[] { PackageAdmin.class }, (proxy, method, args) ->
				method.getName().equals("getBundles") && bundles.containsKey(args[0]) ? new Bundle[] { bundles.get(args[0]) } : null);
		// With the highest ranking, this PackageAdmin is the one a service lookup returns ahead of
		// any other registered.
		context.registerService(PackageAdmin.class.getName(), packageAdmin, new Hashtable<>(Map.of(Constants.SERVICE_RANKING, Integer.MAX_VALUE)));
		PluginUtilities.getInstance().initialise(context);
		new ProtegeOWL().start(context);

		// The kit is created and loaded on the EDT.
		OWLEditorKit kit = onEdt(() -> {
			OWLEditorKit k = new OWLEditorKit(new OWLEditorKitFactory());
			k.handleLoadFrom(ontology.toURI());
			return k;
		});
		OWLReasonerManager reasoners = kit.getModelManager().getOWLReasonerManager();
		reasoners.setCurrentReasonerFactoryId("org.semanticweb.hermit.HermiT.reasoner.factory");
		// Classification runs in the background, and waitFor blocks until it finishes or about 30
		// seconds pass.
		reasoners.classifyAsynchronously(reasoners.getReasonerPreferences().getPrecomputedInferences());
		waitFor(reasoners::isClassified);
		return kit;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		// Arrays carry the result and the exception out of the lambda, which can only write
		// through effectively final holders.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			// The task's exception is rethrown on the calling thread, so a test fails with the
			// real cause.
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 300 checks 100 ms apart, about 30 seconds in all; the final check still passes a
		// condition that turned true during the last sleep.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The first showing component of the type that matches, in any window. */
	static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
		Object[] found = new Object[1];
		waitFor(() -> {
			try {
				found[0] = onEdt(() -> {
					for (Window w : Window.getWindows()) {
						T c = find(w, type, test);
						if (c != null) {
							return c;
						}
					}
					return null;
				});
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so failures from the EDT are
				// wrapped.
				throw new IllegalStateException(e);
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		// Hidden components and their children are skipped, so only what a user could see is
		// found.
		if (!c.isShowing()) {
			return null;
		}
		// The search is depth-first with the parent before its children, and the first match wins.
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
