/*
 * A tree editor set up for picking items to import. It hides the root, disables dragging, shows no
 * popup menu and detaches four category branches from its model.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

import se.ixvotia.ida.goat.editors.core.TreeEditor;

public class ImportCauseEditor extends TreeEditor {
	public ImportCauseEditor() {
		super();
		tree.setRootVisible(false);
		tree.setDragEnabled(false);

		model.consequences.removeFromParent();
		model.securityActivities.removeFromParent();
		model.securityGoals.removeFromParent();
		model.threats.removeFromParent();
	}

	@Override
	protected JPopupMenu getPopupMenu(JTree jtree) {
		return null;
	}
}
