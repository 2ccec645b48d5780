/*
 * A singleton factory for ImportCauseEditor. Both handlesModel overloads return
 * CANT_HANDLE_RESOURCE for every input, so it never claims a resource or class. Callers such as
 * ImportCauseWindow get editors by calling createEditor directly.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

public class ImportCauseEditorFactory implements AbstractEditorFactory {
	private static ImportCauseEditorFactory _instance = null;

	private ImportCauseEditorFactory() {
	}

	public static ImportCauseEditorFactory instance() {
		if (_instance == null)
			_instance = new ImportCauseEditorFactory();
		return _instance;
	}

	@Override
	public ImportCauseEditor createEditor() {
		return new ImportCauseEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		return CANT_HANDLE_RESOURCE;
	}

	@Override
	public String getEditorName() {
		return "Import cause editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		return CANT_HANDLE_RESOURCE;
	}
}
