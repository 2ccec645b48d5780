package se.ixvotia.ida.goat.editors.commands;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A resource was selected (null: the selection was cleared).
 */
public class SelectionCommand extends Command {

	private final ModelID selected;

	public SelectionCommand(ModelID selected) {
		this.selected = selected;
	}

	public ModelID getSelected() {
		return selected;
	}
}
