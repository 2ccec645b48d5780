/*
 * A menu action labelled "About GOAT". Each time it fires, it builds a new About dialog, places it
 * relative to the main window and shows it.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.AboutDialog;
import se.ixvotia.ida.goat.main.MainWindow;

/**
 * Shows the About GOAT dialog.
 */
public class AboutGoatAction extends AbstractAction {

	private final MainWindow window;

	public AboutGoatAction(MainWindow window) {
		super("About GOAT");
		this.window = window;
	}

	public void actionPerformed(ActionEvent e) {
		AboutDialog dialog = new AboutDialog(window);
		dialog.setLocationRelativeTo(window);
		dialog.setVisible(true);
	}
}
