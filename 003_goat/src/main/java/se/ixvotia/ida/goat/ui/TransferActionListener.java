package se.ixvotia.ida.goat.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Routes the cut, copy and paste menu items to the component that last had
 * the keyboard focus: the action named by the item's action command is taken
 * from that component's action map.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener {

	private JComponent focusOwner = null;

	public TransferActionListener() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addPropertyChangeListener("permanentFocusOwner", this);
	}

	public JComponent getFocusOwner() {
		return focusOwner;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getNewValue() instanceof JComponent) {
			focusOwner = (JComponent) e.getNewValue();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (focusOwner == null)
			return;
		Action a = focusOwner.getActionMap().get(e.getActionCommand());
		if (a != null) {
			a.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
		}
	}
}
