package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.models.GraphModelElement;

/**
 * Locks two nodes together, so that moving one moves the other, or unlocks them; a single node
 * is unlocked from all others.
 */
public class LockEditorObjectsAction extends AbstractAction {

	private static final long serialVersionUID = 4717213004398150364L;
	private ArrayList<GraphModelElement> nodes;
	private boolean unlock;

	public LockEditorObjectsAction(AbstractGraphEditor<?> editor, ArrayList<GraphModelElement> nodes, boolean unlock) {
		super(unlock ? "Unlock" : "Lock");
		this.nodes = nodes;
		this.unlock = unlock;
	}

	public void actionPerformed(ActionEvent e) {
		for (GraphModelElement node : nodes) {
			for (GraphModelElement other : (nodes.size() == 1) ? node.getLocks() : nodes) {
				if (other != node) {
					node.setLockedTo(other, !unlock);
				}
			}
		}
	}
}
