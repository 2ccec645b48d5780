package se.ixvotia.ida.goat.main;

import java.util.Observable;
import java.util.Observer;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.ixvotia.ida.goat.editors.core.PropertiesEditorFactory;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Consequence;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.attacktree.AttackTreePlugin;
import se.ixvotia.ida.goat.plugins.category.editors.CategoryEditorFactory;
import se.ixvotia.ida.goat.plugins.category.models.Category;
import se.ixvotia.ida.goat.plugins.sgm.SGMPlugin;
import se.ixvotia.ida.goat.plugins.vcg.VCGPlugin;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;

/**
 * The start of GOAT: sets the look and feel and the debugging from the
 * preferences, registers the core element types and the plugins, then opens
 * the main window.
 */
public class Main {

	/** The text of the welcome tab and the About dialog. */
	public static final String GOAT_BLURB = "<html><b><font size=5>GOAT</font></b><br><br>"
			+ "GOAT is a tool for security models: the causes, consequences, security<br>"
			+ "activities, security goals, vulnerabilities and threats of a system, and<br>"
			+ "the models that explain them. Models are kept in a local repository,<br>"
			+ "saved as a .goat file, and shared through the SVRS.<br><br>"
			+ "Right-click the entries of the tree on the left to create content.</html>";

	/** The Looks look and feel, used when the preference {@link GOATConstants#UI_IS_LOOKS} is set. */
	private static final String LOOKS_LOOK_AND_FEEL = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(Preferences.userNodeForPackage(Main.class).getBoolean(GOATConstants.UI_IS_LOOKS, false)
					? LOOKS_LOOK_AND_FEEL : UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// Keep the default look and feel.
		}

		final DeveloperPreferences developer = DeveloperPreferences.provider();
		Debugging.setEnabled(developer.getDebuggingEnabled());
		Debugging.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				Debugging.Message m = (Debugging.Message) arg;
				String extra = m.extra == null ? "" : String.join("\n", m.extra);
				if (developer.getDebugToLog() && m.extra != null)
					Logger.instance().log(Logger.Level.DEBUG, "General messages", m.message).addDetails(extra);
				else if (developer.getDebugToLog())
					Logger.instance().log(Logger.Level.DEBUG, "General messages", m.message);
				if (developer.getDebugToSysout())
					System.out.println(m.message + (extra.isEmpty() ? "" : "\n" + extra));
			}
		});

		registerCoreTypes();
		new VCGPlugin().initialize();
		new AttackTreePlugin().initialize();
		new SGMPlugin().initialize();

		SwingUtilities.invokeLater(() -> MainWindow.instance());
	}

	/**
	 * Registers the names of the core element types, and the editors of
	 * core elements and categories.
	 */
	private static void registerCoreTypes() {
		UIRegistry.registerElementName(Cause.class, "Cause");
		UIRegistry.registerElementName(Consequence.class, "Consequence");
		UIRegistry.registerElementName(SecurityActivity.class, "Security activity");
		UIRegistry.registerElementName(SecurityGoal.class, "Security goal");
		UIRegistry.registerElementName(Threat.class, "Threat");
		UIRegistry.registerElementName(Vulnerability.class, "Vulnerability");
		UIRegistry.registerElementName(Category.class, "Category");

		EditorRegistry.register(PropertiesEditorFactory.instance());
		EditorRegistry.register(CategoryEditorFactory.instance());
	}
}
