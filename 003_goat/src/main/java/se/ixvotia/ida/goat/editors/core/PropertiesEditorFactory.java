/*
 * Lazily creates one shared factory that makes a new PropertiesEditor on each call. It reports
 * LAST_RESORT_INTERACTIVE_EDITOR for every resource and every class.
 */
package se.ixvotia.ida.goat.editors.core;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

public class PropertiesEditorFactory implements AbstractEditorFactory {
	private static PropertiesEditorFactory _instance;

	private PropertiesEditorFactory() {
	}

	public static PropertiesEditorFactory instance() {
		if (_instance == null) {
			_instance = new PropertiesEditorFactory();
		}
		return _instance;
	}

	public PropertiesEditor createEditor() {
		return new PropertiesEditor();
	}

	public int handlesModel(Resource element) {
		return LAST_RESORT_INTERACTIVE_EDITOR;
	}

	public String getEditorName() {
		return "Properties editor";
	}

	public int handlesModel(Class<?> classObj) {
		return LAST_RESORT_INTERACTIVE_EDITOR;
	}
}
