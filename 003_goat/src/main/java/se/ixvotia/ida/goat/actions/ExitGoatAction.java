/*
 * An "Exit" action that leaves quitting entirely to the main window's exitGOAT method.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.MainWindow;

/**
 * Quits GOAT, asking first about unsaved changes.
 */
public class ExitGoatAction extends AbstractAction {

	private final MainWindow window;

	public ExitGoatAction(MainWindow window) {
		super("Exit");
		this.window = window;
	}

	public void actionPerformed(ActionEvent e) {
		window.exitGOAT();
	}
}
