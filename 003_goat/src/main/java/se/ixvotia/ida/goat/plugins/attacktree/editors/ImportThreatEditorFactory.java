/*
 * Lazily created singleton factory for the tree that lists candidates in the import window; both
 * handlesModel variants refuse every resource, so it never claims a model to edit.
 */
package se.ixvotia.ida.goat.plugins.attacktree.editors;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.editors.core.TreeEditor;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Makes the tree of the "Add to AttackTree" window: the security activities and threats of the
 * repository, without a popup menu or dragging.
 */
public class ImportThreatEditorFactory implements AbstractEditorFactory {
	private static ImportThreatEditorFactory _instance = null;

	private ImportThreatEditorFactory() {
	}

	public static ImportThreatEditorFactory instance() {
		if (_instance == null)
			_instance = new ImportThreatEditorFactory();
		return _instance;
	}

	@Override
	public TreeEditor createEditor() {
		return new TreeEditor() {
			{
				// The instance initializer runs after TreeEditor's constructor, so tree and model
				// already exist here; hiding the root leaves the remaining branches at top level,
				// and disabling drag keeps items from leaving this window.
				tree.setRootVisible(false);
				tree.setDragEnabled(false);

				// Detaching these four branches removes kinds that ATGraphEditor.canImportResource
				// would refuse anyway.
				model.causes.removeFromParent();
				model.consequences.removeFromParent();
				model.securityGoals.removeFromParent();
				model.vulnerabilities.removeFromParent();
			}

			@Override
			protected JPopupMenu getPopupMenu(JTree jtree) {
				// Returning null gives this tree no popup menu.
				return null;
			}
		};
	}

	@Override
	public int handlesModel(Resource element) {
		return CANT_HANDLE_RESOURCE;
	}

	@Override
	public String getEditorName() {
		return "Import threat editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		return CANT_HANDLE_RESOURCE;
	}
}
