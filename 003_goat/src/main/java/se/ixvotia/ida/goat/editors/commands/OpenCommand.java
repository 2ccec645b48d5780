package se.ixvotia.ida.goat.editors.commands;

import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * Open a resource of the repository in an editor: the one the factory
 * creates, or the preferred one when the factory is null.
 */
public class OpenCommand extends Command {

	private final ModelID selected;

	private final AbstractEditorFactory editorFactory;

	public OpenCommand(ModelID selected, AbstractEditorFactory editorFactory) {
		this.selected = selected;
		this.editorFactory = editorFactory;
	}

	public ModelID getSelected() {
		return selected;
	}

	public AbstractEditorFactory getEditorFactory() {
		return editorFactory;
	}
}
