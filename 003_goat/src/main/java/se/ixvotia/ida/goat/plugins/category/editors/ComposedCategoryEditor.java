/*
 * Pairs a category tree on the left with an editor panel on the right that is swapped to match the
 * chosen category. Selection and open commands look the category up in the repository. They reuse
 * a cached editor from the same factory when editorList has one, or else open a new editor, cache
 * it and observe the category. Opening first loads the tree node on a SwingWorker behind a
 * progress dialog. Change messages add, remove or refresh tree nodes.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingWorker;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.editors.MainWindowEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.DownloadAndOpenCommand;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSDialog;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.AddMessage;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ObserverMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.category.models.Category;
import se.ixvotia.ida.goat.registries.EditorRegistry;

public class ComposedCategoryEditor extends AbstractEditor {

    private CategoryTreeEditor categoryTreeEditor;

    private CategoryEditor categoryEditor;

    private JSplitPane jMainSplitPane = new JSplitPane();

    /**
     * Editors opened for categories, each kept with its factory; closeModel closes them all and
     * empties the list.
     */
    private ArrayList<ModelEditorAssociation> editorList = new ArrayList<ModelEditorAssociation>();

    public ComposedCategoryEditor() {
	// Resets the deleted-resources list that CategoryTreeEditor holds at class level, so each
	// composed editor starts with an empty one.
	CategoryTreeEditor.setDeletedResources(new ArrayList<Resource>());

	categoryTreeEditor = CategoryTreeEditorFactory.instance().createEditor();
	categoryTreeEditor.setParent(this);

	categoryEditor = CategoryEditorFactory.instance().createEditor();
	categoryEditor.setParent(this);

	Repository.current().addObserver(this);

	initializeGUI();

    }

    private void initializeGUI() {
	this.panel.setLayout(new GridBagLayout());

	// The tree starts 250 pixels wide. The 0.3 weight set below gives it 30 percent of extra
	// width, so growing by 100 pixels adds 30 to the tree and 70 to the editor.
	jMainSplitPane.setDividerLocation(250);

	jMainSplitPane.setLeftComponent(categoryTreeEditor.getPanel());
	jMainSplitPane.setRightComponent(categoryEditor.getPanel());
	jMainSplitPane.setBorder(BorderFactory.createEmptyBorder());

	this.panel.add(jMainSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0,
		1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
		new Insets(0, 0, 0, 0), 0, 0));

	jMainSplitPane.setResizeWeight(0.3);
    }

    public void closeModel() {
	categoryTreeEditor.closeModel();
	categoryEditor.closeModel();
	// Each cached editor is closed and its category unobserved before the list is cleared.
	if (this.editorList != null) {
	    for (int i = 0; i < this.editorList.size(); i++) {
		ModelEditorAssociation mea = this.editorList
			.get(i);
		mea.getEditor().closeModel();

		mea.getElement().deleteObserver(this);
	    }
	    this.editorList.clear();
	}

    }

    public Model getModel() {
	return null;
    }

    public void openModel(Resource element) {
	categoryTreeEditor.openModel(element);
	// Set before opening so the category editor skips filling its own core-element tree; it stays
	// set until the next selection.
	categoryEditor.setLoadToMainTree(true);
	categoryEditor.openModel(element);

    }

    public void update(Observable o, Object arg) {
	// Assumes an ObserverMessage argument. Removals apply to any object, while additions and edits
	// are acted on only for categories.
	ObserverMessage message = (ObserverMessage) arg;
	if (message instanceof AddMessage) {
	    if (message.getObject() instanceof Category) {
		categoryTreeEditor.addNode(message.getObject());
	    }
	}
	if (message instanceof RemoveMessage) {
	    categoryTreeEditor.removeNode(message.getObject());
	}

	if (message instanceof EditMessage) {
	    if (message.getObject() instanceof Category) {
		categoryTreeEditor.updateTree();
	    }
	}
    }

    public void receiveCommand(Command command) {

	ModelID modelID = null;
	Resource resource = null;

	if (command instanceof SelectionCommand) {
	    // A selection ends the state set in openModel, so the category editor fills its
	    // core-element tree again.
	    if (categoryEditor.isLoadToMainTree()) {
		categoryEditor.setLoadToMainTree(false);
	    }
	    SelectionCommand selectionCommand = (SelectionCommand) command;
	    modelID = selectionCommand.getSelected();
	    if (modelID != null) {
		resource = Repository.current().get(modelID);
		if (resource instanceof Category) {

		    // A null factory lets the registry choose. The returned viewer is used to learn its
		    // factory and is left unused when a cached editor from that factory exists.
		    AbstractEditor viewer = EditorRegistry.getEditorFor(resource,
			    null);
		    ModelEditorAssociation mea = getEditorForModel(resource,
			    viewer.getFactory());
		    if (mea == null) {

			viewer.openModel(resource);
			viewer.setParent(this);
			editorList.add(new ModelEditorAssociation(resource,
				viewer));

			// Saving and restoring the divider keeps the tree's width while the right component is
			// swapped.
			int loc = jMainSplitPane.getDividerLocation();
			jMainSplitPane.setRightComponent(viewer.getPanel());
			jMainSplitPane.setDividerLocation(loc);

			resource.addObserver(this);
		    } else {
			int loc = jMainSplitPane.getDividerLocation();
			jMainSplitPane.setRightComponent(mea.getEditor()
				.getPanel());
			jMainSplitPane.setDividerLocation(loc);
		    }

		}
	    }
	    panel.updateUI();

	} else if (command instanceof OpenCommand) {

	    OpenCommand openCommand = (OpenCommand) command;
	    modelID = openCommand.getSelected();
	    if (modelID != null) {
		resource = Repository.current().get(modelID);
		if (resource instanceof Category) {

		    // The dialog stays open until done closes it, whether the node loaded or failed.
		    SVRSDialog.instance().open("Load data",
			    "Retrieving data...");

		    final Resource openedResource = resource;

		    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
			    categoryTreeEditor.openNode(openedResource);
			    return null;
			}

			public void done() {

			    // get rethrows a doInBackground failure wrapped in an ExecutionException, and its
			    // cause is shown. The editor is still opened afterward.
			    try {
				get();
			    } catch (Exception e) {
				JOptionPane.showMessageDialog(panel, "The category could not be loaded: " + e.getCause(),
					"Load data", JOptionPane.ERROR_MESSAGE);
			    }

			    // Unlike a selection, an open uses the factory carried by the command when
			    // choosing the editor.
			    AbstractEditorFactory factory = openCommand
				    .getEditorFactory();

			    AbstractEditor viewer = EditorRegistry
				    .getEditorFor(openedResource, factory);
			    ModelEditorAssociation mea = getEditorForModel(
				    openedResource, viewer.getFactory());
			    if (mea == null) {

				viewer.openModel(openedResource);
				viewer.setParent(ComposedCategoryEditor.this);
				editorList.add(new ModelEditorAssociation(
					openedResource, viewer));

				int loc = jMainSplitPane.getDividerLocation();
				jMainSplitPane.setRightComponent(viewer
					.getPanel());
				jMainSplitPane.setDividerLocation(loc);

				openedResource
					.addObserver(ComposedCategoryEditor.this);

			    } else {
				jMainSplitPane.setRightComponent(mea
					.getEditor().getPanel());
			    }

			    SVRSDialog.instance().close();
			    panel.updateUI();
			}
		    };
		    worker.execute();

		} else {
		    // A resource that is not a category is handed to the parent editor.
		    parent.receiveCommand(openCommand);
		}
	    }

	} else if (command instanceof DownloadAndOpenCommand) {

	    ((DownloadAndOpenCommand) command)
		    .openResource((MainWindowEditor) parent);

	}

    }

    /**
     * Returns the cached association for this resource whose factory is the same object as
     * creatingFactory, or any association for the resource when creatingFactory is null, or null
     * if none matches. Comparison uses equals on the resource, so the resource must not be null.
     */
    private ModelEditorAssociation getEditorForModel(Resource resource,
	    AbstractEditorFactory creatingFactory) {
	Iterator<ModelEditorAssociation> iter = editorList.iterator();
	while (iter.hasNext()) {
	    ModelEditorAssociation mea = iter.next();
	    if (resource.equals(mea.getElement())) {
		if (creatingFactory == null
			|| mea.getFactory() == creatingFactory) {
		    return mea;
		}
	    }
	}
	return null;
    }

    /**
     * Links a category to the editor opened for it and records that editor's factory at creation,
     * which getEditorForModel compares by identity.
     */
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

	public AbstractEditor getEditor() {
	    return editor;
	}

	public AbstractEditorFactory getFactory() {
	    return factory;
	}

    }

}
