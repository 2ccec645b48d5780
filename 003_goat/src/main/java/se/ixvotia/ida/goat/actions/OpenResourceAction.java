/*
 * An action that, when fired, asks the editor to open the resource. It sends the editor an
 * OpenCommand built from the resource's identifier and the given editor factory.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Opens a resource: sends an {@link OpenCommand} from the editor.
 */
public class OpenResourceAction extends AbstractAction {

	private final AbstractEditor editor;

	private final Resource resource;

	private final AbstractEditorFactory factory;

	public OpenResourceAction(AbstractEditor editor, Resource resource, AbstractEditorFactory factory) {
		// Without a given name, the action is labelled "Open".
		this(editor, resource, "Open", factory);
	}

	public OpenResourceAction(AbstractEditor editor, Resource resource, String name, AbstractEditorFactory factory) {
		super(name);
		this.editor = editor;
		this.resource = resource;
		this.factory = factory;
	}

	public void actionPerformed(ActionEvent e) {
		// The identifier is read when the action fires, not when it is built.
		editor.receiveCommand(new OpenCommand(resource.getIdentifier(), factory));
	}
}
