/*
 * Lazily created singleton factory that builds a fresh ATGraphEditor on each call and claims
 * attack trees as their preferred interactive editor.
 */
package se.ixvotia.ida.goat.plugins.attacktree.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTree;

public class ATGraphEditorFactory implements AbstractEditorFactory {
	private static ATGraphEditorFactory _instance;

	private ATGraphEditorFactory() {
	}

	public static ATGraphEditorFactory instance() {
		if (_instance == null) _instance = new ATGraphEditorFactory();
		return _instance;
	}

	@Override
	public ATGraphEditor createEditor() {
		return new ATGraphEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		return handlesModel(element.getClass());
	}

	@Override
	public String getEditorName() {
		return "Attack tree graph editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		// isAssignableFrom accepts AttackTree and any subclass; every other class, including plain
		// Model, is refused.
		return AttackTree.class.isAssignableFrom(classObj) ? PREFERRED_INTERACTIVE_EDITOR : CANT_HANDLE_RESOURCE;
	}
}
