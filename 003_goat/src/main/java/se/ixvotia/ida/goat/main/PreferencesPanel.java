package se.ixvotia.ida.goat.main;

import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

/**
 * The panel of a {@link PreferencesProvider} in the {@link PreferencesEditor}.
 */
public abstract class PreferencesPanel extends JPanel {

	protected static Insets titleInsets = new Insets(10, 10, 15, 10);
	protected static Insets labelInsets = new Insets(2, 10, 2, 0);
	protected static Insets fieldInsets = new Insets(2, 5, 2, 10);

	/** Shows the stored values. */
	public abstract void load();

	/** Stores the values shown. */
	public abstract void save();

	/**
	 * @return The problems with the values shown; <code>null</code> or empty if they can be saved.
	 */
	public abstract List<String> validateValues();
}
