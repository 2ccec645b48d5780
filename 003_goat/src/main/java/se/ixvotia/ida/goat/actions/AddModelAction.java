package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.registries.UIRegistry;

/**
 * Adds a model of the factory's type, in the given role, to a core element
 * (a favorite model of the tree's popup menu).
 */
public class AddModelAction extends AbstractAction {

	private final Resource element;

	private final ModelFactory factory;

	private final ModelRole role;

	public AddModelAction(Resource element, ModelFactory factory, ModelRole role, String name) {
		super(name);
		this.element = element;
		this.factory = factory;
		this.role = role;
	}

	public void actionPerformed(ActionEvent e) {
		factory.create(element, role, UIRegistry.getElementName(factory.getCreatedClass()));
	}
}
