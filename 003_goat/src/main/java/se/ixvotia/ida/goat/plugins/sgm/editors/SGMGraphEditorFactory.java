/*
 * Supplies the editor for SGM models through one shared factory instance. It claims an SGM, or any
 * subclass of it, only as a last-resort interactive editor, and it builds a new SGMGraphEditor for
 * each request.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;

public class SGMGraphEditorFactory implements AbstractEditorFactory {
	private static SGMGraphEditorFactory _instance;

	private SGMGraphEditorFactory() {
	}

	public static SGMGraphEditorFactory instance() {
		// The instance is created on the first call and reused after that.
		if (_instance == null) _instance = new SGMGraphEditorFactory();
		return _instance;
	}

	@Override
	public SGMGraphEditor createEditor() {
		return new SGMGraphEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		// The decision uses the element's runtime class, so subclasses of SGM qualify too.
		return handlesModel(element.getClass());
	}

	@Override
	public String getEditorName() {
		return "SGM graph editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		return SGM.class.isAssignableFrom(classObj) ? LAST_RESORT_INTERACTIVE_EDITOR : CANT_HANDLE_RESOURCE;
	}
}
