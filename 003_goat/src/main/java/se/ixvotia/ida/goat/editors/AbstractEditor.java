package se.ixvotia.ida.goat.editors;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;

public abstract class AbstractEditor implements Observer{
	protected AbstractEditor parent;
	protected ArrayList<AbstractEditor> children=new ArrayList<AbstractEditor>();
	protected JPanel panel=new JPanel();
	protected AbstractEditorFactory creatingFactory;

	/**
	 * Opens a model in this editor. This method is invoked before the editor is added
	 * to any container such as an editor tab.
	 * @param element Resource representing the element that is to be edited.
	 */
	public abstract void openModel(Resource element);
	public abstract Model getModel();
	public abstract void closeModel();

	/**
	 * Receive a command from a source editor. This editor will
	 * notify its parent of the command.
	 * @param command The command that is received.
	 */
	public void receiveCommand(Command command) {
		parent.receiveCommand(command);
	}
	
	/**
	 * Set the parent editor for this one.
	 * @param parent
	 */
	public void setParent(
			AbstractEditor parent) {
		this.parent = parent;
	}
	
	public AbstractEditor getParent() {
		return parent;
	}
	
	/**
	 * Returns the UI component for this editor.
	 * @return returns the JPanel which makes up this editor.
	 */
	public JPanel getPanel() {
		return panel;
	}
	
	@Override
	public abstract void update(Observable obs, Object arg);
	
	public MainWindow getWindow() {
		return parent.getWindow();
	}
	
	public AbstractEditorFactory getFactory() {
		return creatingFactory;
	}

	public void setFactory(AbstractEditorFactory factory) {
		this.creatingFactory = factory;
	}
}
