/*
 * A lazily created singleton factory that builds ComposedVCGEditor instances. It reports itself as
 * the preferred interactive editor for VCG resources and for VCG classes, and as unable to handle
 * anything else.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;

public class ComposedVCGEditorFactory implements AbstractEditorFactory {
	private static ComposedVCGEditorFactory _instance;

	private ComposedVCGEditorFactory(){
		
	}
	
	public static ComposedVCGEditorFactory instance(){
		// The instance is created on the first call, with no synchronization around the null
		// check.
		if (_instance == null) _instance = new ComposedVCGEditorFactory();
		return _instance;
	}
	
	@Override
	public ComposedVCGEditor createEditor() {
		return new ComposedVCGEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		if (element instanceof VCG)
			return PREFERRED_INTERACTIVE_EDITOR;
		else
			return CANT_HANDLE_RESOURCE;
	}

	@Override
	public String getEditorName() {
		return "VCG editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		// isAssignableFrom accepts VCG itself and any subtype of it.
		if (VCG.class.isAssignableFrom(classObj))
			return PREFERRED_INTERACTIVE_EDITOR;
		else
			return CANT_HANDLE_RESOURCE;
	}

}
