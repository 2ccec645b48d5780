/*
 * A single, lazily made factory for the VCG graph editor that scores VCG and its subclasses as a
 * last-resort interactive editor and every other class as unhandled.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;

public class VCGGraphEditorFactory implements AbstractEditorFactory {
	private static VCGGraphEditorFactory _instance;

	private VCGGraphEditorFactory() {
	}

	public static VCGGraphEditorFactory instance() {
		if (_instance == null) _instance = new VCGGraphEditorFactory();
		return _instance;
	}

	@Override
	public VCGGraphEditor createEditor() {
		return new VCGGraphEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		return handlesModel(element.getClass());
	}

	@Override
	public String getEditorName() {
		return "VCG graph editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		// EditorRegistry picks the highest score, so a factory scoring a VCG above
		// LAST_RESORT_INTERACTIVE_EDITOR wins over this one.
		return VCG.class.isAssignableFrom(classObj) ? LAST_RESORT_INTERACTIVE_EDITOR : CANT_HANDLE_RESOURCE;
	}
}
