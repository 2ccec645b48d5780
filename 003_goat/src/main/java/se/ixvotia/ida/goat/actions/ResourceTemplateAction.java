package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.AbstractGraphEditor;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Adds resources to a graph editor's model where its popup menu was opened. A window such as
 * "Add to VCG" collects them with addResource, then performs the action.
 */
public class ResourceTemplateAction extends AbstractAction {

	private static final long serialVersionUID = 6083306453592788357L;
	@SuppressWarnings("rawtypes")
	private AbstractGraphEditor editor;
	@SuppressWarnings("rawtypes")
	private AbstractGraphEditor.GraphEditorCommandContext ctx;
	private Class<?>[] types;
	private ArrayList<Resource> resources = new ArrayList<Resource>();

	/**
	 * @param types the types of resource the editor takes
	 */
	public ResourceTemplateAction(String name, AbstractGraphEditor<?> editor, AbstractGraphEditor<?>.GraphEditorCommandContext ctx, Class<?>... types) {
		super(name);
		this.editor = editor;
		this.ctx = ctx;
		this.types = types;
	}

	public boolean isAcceptableResourceType(Class<?> type) {
		for (Class<?> t : types) {
			if (t.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}

	public void addResource(Resource resource) {
		resources.add(resource);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		for (Resource r : resources) {
			editor.importResource(r, ctx);
		}
		resources.clear();
	}
}
