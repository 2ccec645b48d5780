/*
 * A lazily created single factory that builds PortsEditor instances and declares itself the
 * preferred interactive editor for PortsModel and its subclasses.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;

public class PortsEditorFactory implements AbstractEditorFactory {
	private static PortsEditorFactory _instance;

	private PortsEditorFactory() {
	}

	public static PortsEditorFactory instance() {
		// Created on the first call; each later call returns that same instance.
		if (_instance == null) _instance = new PortsEditorFactory();
		return _instance;
	}

	@Override
	public PortsEditor createEditor() {
		return new PortsEditor();
	}

	@Override
	public int handlesModel(Resource element) {
		// Decides by the resource's runtime class, so a subclass of PortsModel also qualifies.
		return handlesModel(element.getClass());
	}

	@Override
	public String getEditorName() {
		return "Ports editor";
	}

	@Override
	public int handlesModel(Class<?> classObj) {
		// Any class that is not PortsModel or a subclass gets CANT_HANDLE_RESOURCE.
		return PortsModel.class.isAssignableFrom(classObj) ? PREFERRED_INTERACTIVE_EDITOR : CANT_HANDLE_RESOURCE;
	}
}
