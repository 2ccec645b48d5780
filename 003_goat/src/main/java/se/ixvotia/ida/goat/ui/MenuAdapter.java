package se.ixvotia.ida.goat.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * An empty {@link MenuListener}, to override only the events of interest.
 */
public class MenuAdapter implements MenuListener {

	public void menuSelected(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
