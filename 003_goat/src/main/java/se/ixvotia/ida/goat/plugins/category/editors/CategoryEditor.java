/*
 * Shows one Category in two stacked parts: its properties on top and a tree of its core elements
 * below. openModel ignores anything but a Category, opens both sub-editors, fills the core-element
 * tree unless loadToMainTree is set, then stores and observes the category; closeModel undoes
 * this. The editor observes both the repository and the open category. An edit of that category
 * refills the tree on the Swing event thread, and every message or command refreshes the tree and
 * panel.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.DownloadAndOpenCommand;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.editors.core.PropertiesEditor;
import se.ixvotia.ida.goat.editors.core.PropertiesEditorFactory;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ObserverMessage;
import se.ixvotia.ida.goat.plugins.category.models.Category;

public class CategoryEditor extends AbstractEditor {

	/**
	 * The open category, held from a successful openModel until closeModel; this editor observes
	 * it over that span.
	 */
	private Resource currentResource;

	private CategoryTreeEditor coreElementsTreeEditor;

	private PropertiesEditor propertiesEditor;

	private JSplitPane jHorizontalSplitPane = new JSplitPane(
			JSplitPane.VERTICAL_SPLIT);
	
	/**
	 * While true, the core-element tree is not filled, either on open or on edit messages.
	 * ComposedCategoryEditor sets it before opening and clears it on the next selection.
	 */
	private boolean loadToMainTree = false;

	/**
	 * Both sub-editors must exist before initializeGUI, which places their panels.
	 */
	public CategoryEditor() {
		coreElementsTreeEditor = CategoryTreeEditorFactory.instance()
				.createEditor("CoreElements");
		coreElementsTreeEditor.setParent(this);

		propertiesEditor = PropertiesEditorFactory.instance().createEditor();
		propertiesEditor.setParent(this);

		Repository.current().addObserver(this);

		initializeGUI();

	}

	private void initializeGUI() {
		this.panel.setLayout(new GridBagLayout());

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new GridBagLayout());

		jHorizontalSplitPane.setTopComponent(propertiesEditor.getPanel());
		jHorizontalSplitPane.setBottomComponent(coreElementsTreeEditor
				.getPanel());
		rightPanel.add(jHorizontalSplitPane, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// A weight of 0.5 shares extra height evenly, so growing by 100 pixels adds 50 to each
		// half.
		jHorizontalSplitPane.setResizeWeight(0.5);
		jHorizontalSplitPane.setBorder(BorderFactory.createEmptyBorder());

		this.panel.add(jHorizontalSplitPane, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	public void closeModel() {
		// With no category open nothing happens, so a second call has no effect.
		if (currentResource != null) {
			propertiesEditor.closeModel();
			currentResource.deleteObserver(this);
			currentResource = null;

			coreElementsTreeEditor.closeModel();
		}
	}

	public Model getModel() {
		return null;
	}

	public void openModel(Resource element) {
		if (element != null) {

			// A non-Category leaves the editor as it was, including any category opened earlier.
			if (!(element instanceof Category)) {
				return;
			}
			propertiesEditor.openModel(element);

			coreElementsTreeEditor.openModel(element);
			if(!this.loadToMainTree)
			{	
				coreElementsTreeEditor.addCoreElementsForCategory(element
						.getIdentifier());
			}

			setParentNodes(element);

			// The category is stored and observed only after both sub-editors have opened it.
			currentResource = element;
			currentResource.addObserver(this);
		}

	}

	public void update(Observable o, Object arg) {
		// Throws ClassCastException when the argument is not an ObserverMessage. A null argument
		// skips the edit branch and only refreshes.
		ObserverMessage message = (ObserverMessage) arg;

		if (message instanceof EditMessage && !this.loadToMainTree) {
			if (message.getObject() instanceof Category && currentResource != null
					&& currentResource.equals(message.getObject())) {
				// The refill is queued on the event thread and reads currentResource when it runs,
				// not when it is queued.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						coreElementsTreeEditor
								.addCoreElementsForCategory(currentResource
										.getIdentifier());
					}
				});
			}
		}
		coreElementsTreeEditor.updateTree();

		panel.updateUI();

	}

	public void receiveCommand(Command command) {
		// Open and download requests go to the parent and are still followed by a refresh.
		// Selections return without one, and any other command only refreshes.
		if (command instanceof OpenCommand
				|| command instanceof DownloadAndOpenCommand) {
			parent.receiveCommand(command);
		} else if (command instanceof SelectionCommand) {
			return;
		}

		coreElementsTreeEditor.updateTree();

		panel.updateUI();

	}

	public void setParentNodes(Resource resource) {
		coreElementsTreeEditor.setCurrentParentResource(resource);
	}

	public void setLoadToMainTree(boolean loadToMainTree) {
		this.loadToMainTree = loadToMainTree;
	}

	
	public boolean isLoadToMainTree() {
		return loadToMainTree;
	}


	private class ModelEditorAssociation {
		private Resource element;

		private AbstractEditor editor;

		private AbstractEditorFactory factory;

		public ModelEditorAssociation(Resource element, AbstractEditor newEditor) {
			editor = newEditor;
			this.element = element;
			this.factory = newEditor.getFactory();
		}

		public Resource getElement() {
			return element;
		}

		public void setElement(Model element) {
			this.element = element;
		}

		public AbstractEditor getEditor() {
			return editor;
		}

		public void setEditor(AbstractEditor editor) {
			this.editor = editor;
		}

		public AbstractEditorFactory getFactory() {
			return factory;
		}

	}

}
