/*
 * A "Delete" action that removes the given resource from whichever repository is current when it
 * fires, finding it by its identifier.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Removes a resource from the current repository.
 */
public class DeleteResourceAction extends AbstractAction {

	private final Resource resource;

	public DeleteResourceAction(Resource resource) {
		super("Delete");
		this.resource = resource;
	}

	public void actionPerformed(ActionEvent e) {
		Repository.current().remove(resource.getIdentifier());
	}
}
