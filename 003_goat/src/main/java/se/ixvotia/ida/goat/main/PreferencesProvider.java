package se.ixvotia.ida.goat.main;

import java.util.prefs.Preferences;

import javax.swing.ImageIcon;

/**
 * A group of GOAT's settings, kept in the Java preferences system under its
 * own path, with a panel that edits them in the {@link PreferencesEditor}.
 */
public abstract class PreferencesProvider {

	public abstract ImageIcon getIcon();

	public abstract String getPreferencesPath();

	public abstract PreferencesPanel createPanel();

	public abstract String getName();

	/**
	 * @return The user preferences node at {@link #getPreferencesPath()}.
	 */
	protected Preferences getPreferences() {
		return Preferences.userRoot().node(getPreferencesPath());
	}
}
