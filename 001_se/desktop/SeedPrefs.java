import java.util.prefs.Preferences;

/** Sets Protégé's preferences under -Duser.home: no update check over the network, HermiT as the reasoner. */
public class SeedPrefs {
	public static void main(String[] args) throws Exception {
		Preferences protege = Preferences.userRoot().node("PROTEGE_PREFERENCES");
		protege.node("application_preferences").node("org.protege.editor.core.update.PluginManager")
				.putBoolean("CheckForUpdates", false);
		protege.node("INFERENCE_PREFS_SET").node("org.protege.editor.owl.model.inference.ReasonerPreferences")
				.put("DEFAULT_REASONER_ID", "org.semanticweb.hermit.HermiT.reasoner.factory");
		protege.flush();
	}
}
