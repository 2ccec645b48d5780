/*
 * A Swing action that, when fired, opens an AddCategoryDialog for the stored resource, passing
 * along the stored panel.
 */
package se.ixvotia.ida.goat.plugins.category.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.plugins.category.editors.AddCategoryDialog;

/**
 * Opens the dialog that adds a parent category to a core element.
 */
public class AddCategoryAction extends AbstractAction {

	private final JPanel panel;

	private final Resource resource;

	public AddCategoryAction(JPanel panel, Resource resource, String name) {
		super(name);
		this.panel = panel;
		this.resource = resource;
	}

	public void actionPerformed(ActionEvent e) {
		// A new dialog is made on each firing and no reference to it is kept.
		new AddCategoryDialog(panel, resource);
	}
}
