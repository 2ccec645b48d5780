/*
 * Moves every model attached to the older identifier onto the newer one in the current repository,
 * keeping each model's role.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.core.Model;

/**
 * Moves the models of an older version of a core element to its newer
 * version.
 */
public class AddCurrentModelAction extends AbstractAction {

	private final ModelID newer;

	private final ModelID older;

	public AddCurrentModelAction(ModelID newer, ModelID older, String name) {
		super(name);
		this.newer = newer;
		this.older = older;
	}

	public void actionPerformed(ActionEvent e) {
		Repository repository = Repository.current();
		for (Model m : repository.getModelsFor(older)) {
			ModelID id = m.getIdentifier();
			// The role is read before the model is removed from the older element, so the model is
			// added to the newer one with the same role.
			ModelRole role = repository.getModelRoleFor(id);
			repository.removeModelFor(older, id);
			repository.addModelFor(newer, id, role);
		}
	}
}
