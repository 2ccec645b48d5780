/*
 * Shows a VCG resource as a graph editor and a properties editor side by side in a split pane.
 * Selecting a graph element replaces the right-hand pane with a fresh properties editor for that
 * element, and open commands are passed up to this editor's parent. The editor observes the opened
 * resource and refreshes its panel on each change. openModel must run before any selection command
 * arrives, because receiveCommand looks the selection up in the graph editor's model.
 */
package se.ixvotia.ida.goat.plugins.vcg.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.AbstractGraphEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.editors.core.PropertiesEditor;
import se.ixvotia.ida.goat.editors.core.PropertiesEditorFactory;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.plugins.vcg.models.SimpleNode;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;

public class ComposedVCGEditor extends AbstractEditor {
	
	/**
	 * The opened resource, kept so closeModel can stop observing it; it is null while nothing is
	 * open.
	 */
	private Resource resource;
	
	private AbstractGraphEditor<VCG> graphEditor;
	private PropertiesEditor propertiesEditor;
	
	/**
	 * The graph editor sits on the left. The right component is replaced with a new properties
	 * editor panel on each non-empty selection.
	 */
	private JSplitPane jslGraphProperties = new JSplitPane();

	public ComposedVCGEditor() {
		super();
		
		graphEditor = VCGGraphEditorFactory.instance().createEditor();
		graphEditor.setParent(this);
		propertiesEditor = PropertiesEditorFactory.instance().createEditor();
		propertiesEditor.setParent(this);
		
		// The properties editor is closed at once, so the right pane shows no element until
		// something is selected.
		propertiesEditor.closeModel();
		
		initializeGUI();
	}

	private void initializeGUI(){
		panel.setLayout(new GridBagLayout());
		jslGraphProperties.setOneTouchExpandable(true);
		jslGraphProperties.setLeftComponent(graphEditor.getPanel());
		jslGraphProperties.setRightComponent(propertiesEditor.getPanel());
		// A resize weight of 1.0 gives all extra width to the graph side when the split pane
		// grows.
		jslGraphProperties.setResizeWeight(1.0);
		jslGraphProperties.setBorder(BorderFactory.createEmptyBorder());
		
		panel.add(jslGraphProperties, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	@Override
	public void closeModel() {
		graphEditor.closeModel();
		propertiesEditor.closeModel();
		
		// The null check lets closeModel run when nothing was opened, or again after an earlier
		// close.
		if (resource!=null){
			resource.deleteObserver(this);
			resource = null;
		}
	}

	@Override
	public void openModel(Resource element) {
		// instanceof is false for null, so both null and non-VCG resources throw before any field
		// or observer changes.
		if (!(element instanceof VCG)) throw new UnsupportedModelException();
		
		resource = element;
		resource.addObserver(this);
		
		graphEditor.openModel(element);
	}

	
	@Override
	public void receiveCommand(Command command) {
		if (command instanceof SelectionCommand){
			SelectionCommand sc = (SelectionCommand)command;
			
			// A null selection or a conjunction node empties the properties pane. Any other
			// element gets its own properties editor.
			if ((sc.getSelected() == null) || (graphEditor.getModel().getElement(sc.getSelected()) instanceof ConjunctionNode)){
				propertiesEditor.closeModel();
				panel.updateUI();
			}
			else{
				ModelElement node = graphEditor.getModel().getElement(sc.getSelected());
				
				propertiesEditor.closeModel();
				// Each selection builds a new properties editor rather than reusing the old one,
				// and sets its parent so its commands reach this editor.
				propertiesEditor = PropertiesEditorFactory.instance().createEditor();
				propertiesEditor.setParent(this);
				
				// A SimpleNode is edited through its underlying resource; every other element is
				// opened directly.
				if (node instanceof SimpleNode) propertiesEditor.openModel(node.getResource());
				else propertiesEditor.openModel(node);
				jslGraphProperties.setRightComponent(propertiesEditor.getPanel());
				
				panel.updateUI();
			}
		}
		else if (command instanceof OpenCommand){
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
