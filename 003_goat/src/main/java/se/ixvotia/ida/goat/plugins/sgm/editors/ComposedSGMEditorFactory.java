/*
 * A lazily created single factory that builds ComposedSGMEditor instances and declares itself the
 * preferred interactive editor for SGM and its subclasses.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;

public class ComposedSGMEditorFactory implements AbstractEditorFactory {
	private static ComposedSGMEditorFactory _instance;

	private ComposedSGMEditorFactory() {
	}

	public static ComposedSGMEditorFactory instance() {
		// Created on the first call; each later call returns that same instance.
		if (_instance == null) _instance = new ComposedSGMEditorFactory();
		return _instance;
	}

	@Override
	public ComposedSGMEditor createEditor() {
		return new ComposedSGMEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		// Decides by the resource's runtime class, so a subclass of SGM also qualifies.
		return handlesModel(element.getClass());
	}

	@Override
	public String getEditorName() {
		return "SGM editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		// isAssignableFrom accepts SGM and any subclass; every other class gets
		// CANT_HANDLE_RESOURCE.
		return SGM.class.isAssignableFrom(classObj) ? PREFERRED_INTERACTIVE_EDITOR : CANT_HANDLE_RESOURCE;
	}
}
