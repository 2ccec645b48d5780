package se.ixvotia.ida.goat.ui;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A tool window that goes away by itself when it is closed or Escape is pressed.
 */
public class AutoCloseDialog extends JDialog {

	private static final long serialVersionUID = -5400306934434788221L;

	/**
	 * @param where the window's place on the screen, or null for the middle of the screen
	 */
	public AutoCloseDialog(Frame owner, String title, Point where) {
		super(owner, title, false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (where != null) {
			setLocation(where);
		} else {
			setLocationRelativeTo(null);
		}
		getRootPane().registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
