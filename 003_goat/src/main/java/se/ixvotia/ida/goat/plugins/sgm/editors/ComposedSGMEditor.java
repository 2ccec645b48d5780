/*
 * Combines an SGM graph editor and a properties editor in a split pane and acts as the parent of
 * both, so their commands arrive at receiveCommand. Selection commands are handled here by
 * reopening the properties editor on the selected element; every other command is passed up to
 * this editor's own parent. While an SGM is open this editor observes it and refreshes the panel
 * on each change, until closeModel closes both children and stops observing.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.editors.core.PropertiesEditor;
import se.ixvotia.ida.goat.editors.core.PropertiesEditorFactory;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.plugins.sgm.models.Operator;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;

/**
 * The SGM's graph beside the properties of the selected vertex: of the core element a subgoal
 * stands for, or of the vertex itself.
 */
public class ComposedSGMEditor extends AbstractEditor {

	/**
	 * The open SGM, kept so closeModel can stop observing it; null when nothing is open.
	 */
	private Resource resource;

	private SGMGraphEditor graphEditor;
	private PropertiesEditor propertiesEditor;

	private JSplitPane jslGraphProperties = new JSplitPane();

	public ComposedSGMEditor() {
		graphEditor = SGMGraphEditorFactory.instance().createEditor();
		graphEditor.setParent(this);
		propertiesEditor = PropertiesEditorFactory.instance().createEditor();
		propertiesEditor.setParent(this);

		panel.setLayout(new GridBagLayout());
		jslGraphProperties.setOneTouchExpandable(true);
		jslGraphProperties.setLeftComponent(graphEditor.getPanel());
		jslGraphProperties.setRightComponent(propertiesEditor.getPanel());
		// A resize weight of 1.0 gives all extra width to the graph side.
		jslGraphProperties.setResizeWeight(1.0);
		jslGraphProperties.setBorder(BorderFactory.createEmptyBorder());
		panel.add(jslGraphProperties, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void closeModel() {
		graphEditor.closeModel();
		propertiesEditor.closeModel();
		if (resource != null) {
			resource.deleteObserver(this);
			resource = null;
		}
	}

	@Override
	public void openModel(Resource element) {
		// Anything but an SGM throws before any state is changed.
		if (!(element instanceof SGM)) throw new UnsupportedModelException();
		resource = element;
		resource.addObserver(this);
		graphEditor.openModel(element);
	}

	@Override
	public void receiveCommand(Command command) {
		if (command instanceof SelectionCommand) {
			SelectionCommand sc = (SelectionCommand) command;
			// A null selection, or an id the graph's model does not hold, leaves the properties
			// editor closed.
			ModelElement node = (sc.getSelected() == null) ? null : graphEditor.getModel().getElement(sc.getSelected());
			// The properties editor is closed before each new selection so it never keeps showing
			// the previous element.
			propertiesEditor.closeModel();
			// Operators get no properties view; other vertices show the resource they stand for if
			// they have one, else themselves.
			if (node != null && !(node instanceof Operator)) {
				propertiesEditor.openModel((node.getResource() != null) ? node.getResource() : node);
			}
			panel.updateUI();
		} else {
			// Every command other than a selection goes up, so parent must be set before such a
			// command arrives.
			parent.receiveCommand(command);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		panel.updateUI();
	}

	@Override
	public Model getModel() {
		return graphEditor.getModel();
	}
}
