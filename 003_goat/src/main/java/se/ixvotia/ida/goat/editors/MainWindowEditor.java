/*
 * Root of the editor tree, which lays out a split pane with a resource tree editor on the left and
 * a closable tab pane of resource editors on the right. Child editors pass commands up through
 * receiveCommand, and this override turns open commands into tabs. editorList pairs each open tab
 * with its resource and the factory of its editor. The editor observes the repository and each
 * open resource: a RemoveMessage closes that resource's tabs, and any other notification refreshes
 * tab titles. setMainWindow must be called before openModelInTab, and openModel(null) before
 * getModelInformation, because both use fields that start out null.
 */
package se.ixvotia.ida.goat.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Observable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.DownloadAndOpenCommand;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.editors.core.TreeEditor;
import se.ixvotia.ida.goat.editors.core.TreeEditorFactory;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.main.GOATConstants;
import se.ixvotia.ida.goat.main.Main;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelInformation;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.category.editors.ComposedCategoryEditor;
import se.ixvotia.ida.goat.plugins.category.editors.ComposedCategoryEditorFactory;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.ui.JTabbedPaneWithClose;

public class MainWindowEditor extends AbstractEditor {
	private Repository currentModel;
	private MainWindow mainWindow;
	private ArrayList<ModelEditorAssociation> editorList=new ArrayList<ModelEditorAssociation>();
	private JSplitPane jslTreeGraph=new JSplitPane();
	/**
	 * Each close button reports its tab component as the event source. Resource editors are closed
	 * fully through closeEditor. The category browser is not kept in editorList, so it is closed
	 * here and reset to null, which makes the next openCategoryBrowserInTab build a fresh one.
	 */
	private JTabbedPane jtpEditors=new JTabbedPaneWithClose(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object source=e.getSource();
			if (source instanceof Component) {
				ModelEditorAssociation mea=getEditorForComponent((Component) source);
				if (mea!=null) {
					closeEditor(mea, true);
				}
			}
			if (composedCategoryEditor!=null) {
				if (composedCategoryEditor.getPanel().equals(source)) {
					composedCategoryEditor.closeModel();
					composedCategoryEditor=null;
				}
			}
		}
	});
	private TreeEditor treeEditor;
	private ComposedCategoryEditor composedCategoryEditor;
	
	public MainWindowEditor() {
		initializeGUI();
	}
	
	/**
	 * The left side of the split pane stays empty until openModel installs the tree editor.
	 */
	private void initializeGUI() {
		panel.setLayout(new GridBagLayout());
		jtpEditors.addTab("Welcome", getWelcomePanel());
		jtpEditors.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		jslTreeGraph.setLeftComponent(null);
		jslTreeGraph.setRightComponent(jtpEditors);
		panel.add(jslTreeGraph,
				new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
						new Insets(0,0,0,0),0,0));
	}

	/**
	 * Matches are collected first because closeEditor removes entries from editorList, and
	 * removing them while looping over it would throw ConcurrentModificationException.
	 */
	private void closeEditorsForModel(Resource element) {
		ArrayList<ModelEditorAssociation> editorsToClose=new ArrayList<ModelEditorAssociation>();
		for (ModelEditorAssociation mea : editorList) {
			if (element.equals(mea.getElement())) {
				editorsToClose.add(mea);
			}
		}
		for (ModelEditorAssociation mea : editorsToClose) {
			closeEditor(mea, true);
		}
	}
	
	/**
	 * When removePanel is true, the association is dropped and the resource observer is detached
	 * only if no other remaining tab holds the same resource object. This keeps title updates
	 * coming for other editors of that resource. When it is false, the caller clears the list and
	 * the observer is always detached.
	 */
	private void closeEditor(ModelEditorAssociation mea, boolean removePanel) {
		mea.getEditor().closeModel();
		jtpEditors.remove(mea.getEditor().getPanel());
		if (removePanel) {
			editorList.remove(mea);
		}
		boolean stillOpen=false;
		for (ModelEditorAssociation other : editorList) {
			stillOpen|=other.getElement()==mea.getElement();
		}
		if (!removePanel || !stillOpen) {
			mea.getElement().deleteObserver(this);
		}
	}

	/**
	 * Passes false so closeEditor does not change editorList during this loop; the list is emptied
	 * in one step afterwards.
	 */
	private void closeAllEditors() {
		for (ModelEditorAssociation mea : editorList) {
			closeEditor(mea,false);
		}
		editorList.clear();
	}
	
	/**
	 * A null factory matches any editor of the element. Otherwise only an editor from that exact
	 * factory instance matches, so one resource can be open once for each kind of editor.
	 */
	private ModelEditorAssociation getEditorForModel(Resource element, AbstractEditorFactory creatingFactory) {
		for (ModelEditorAssociation mea : editorList) {
			if (element.equals(mea.getElement())) {
				if (creatingFactory==null || mea.getFactory()==creatingFactory) {
					return mea;
				}
			}
		}
		return null;
	}
	
	private ModelEditorAssociation getEditorForComponent(Component c) {
		for (ModelEditorAssociation mea : editorList) {
			if (mea.getEditor().getPanel()==c) {
				return mea;
			}
		}
		return null;
	}
	
	/**
	 * Repository notifications stop first, then every tab and the tree close. Clearing
	 * currentModel lets a later openModel skip this close step.
	 */
	@Override
	public void closeModel() {
		if (currentModel!=null) {
			currentModel.deleteObserver(this);
		}
		closeAllEditors();
		treeEditor.closeModel();
		jslTreeGraph.setLeftComponent(null);
		children.clear();
		currentModel=null;
	}
	

	@Override
	public void openModel(Resource element) {
		// Only null is accepted, because the model is always the current repository and never a
		// single resource.
		if (element!=null) {
			throw new UnsupportedModelException();
		}
		if (currentModel!=null) {
			// close the current model and its views first
			closeModel();
		}
		currentModel=Repository.current();
		treeEditor=TreeEditorFactory.instance().createEditor();
		treeEditor.openModel(null);
		treeEditor.setParent(this);
		treeEditor.setDragEnabled(true);
		children.add(treeEditor);
		jslTreeGraph.setLeftComponent(treeEditor.getPanel());
		// Gives the tree a 200-pixel-wide left column.
		jslTreeGraph.setDividerLocation(200);
		jslTreeGraph.validate();
		currentModel.addObserver(this);
	}

	public Model getModel() {
		return null;
	}
	
	/**
	 * Adds the tree's current expanded rows to the repository information, so treeEditor must
	 * already exist.
	 */
	public ModelInformation getModelInformation() {
		ModelInformation mi=Repository.current().getInformation();
		mi.setExpandedRows(treeEditor.getExpandedRows());
		return mi;
	}
	
	/**
	 * The registry supplies a new viewer, and its factory is used to look for an existing tab. If
	 * a tab is found, that tab is selected and the new viewer is left unopened. Otherwise the
	 * viewer opens the resource, gets a tab, and this editor starts observing the resource for
	 * renames and removal.
	 */
	public void openModelInTab(Resource element, AbstractEditorFactory factory) {
		mainWindow.setTitle("");
		AbstractEditor viewer=EditorRegistry.getEditorFor(element,factory);
		ModelEditorAssociation mea=getEditorForModel(element, viewer.getFactory());
		if (mea==null) {
			viewer.openModel(element);
			viewer.setParent(this);
			editorList.add(new ModelEditorAssociation(element, viewer));
			jtpEditors.addTab(element.getTitle(), viewer.getPanel());
			jtpEditors.setSelectedComponent(viewer.getPanel());
			element.addObserver(this);
		} else {
			jtpEditors.setSelectedComponent(mea.getEditor().getPanel());
		}
		panel.updateUI();
		
	}
	
	/**
	 * Reuses the existing browser if there is one, and scans tab titles so that its tab is added
	 * only when no tab titled "Browse Categories" is shown yet. For example, a second call finds
	 * that tab and only selects it.
	 */
	public void openCategoryBrowserInTab() {
		ComposedCategoryEditorFactory factory=ComposedCategoryEditorFactory.instance();
		if (composedCategoryEditor!=null) {
			int tabCount=jtpEditors.getTabCount();
			boolean addTab=true;
			for (int i=0; i<tabCount; i++) {
				String tabTitle=jtpEditors.getTitleAt(i);
				if (tabTitle.equals("Browse Categories")) {
					addTab=false;
					break;
				}
			}
			if (addTab) {
				jtpEditors.addTab("Browse Categories", composedCategoryEditor.getPanel());
			}
			jtpEditors.setSelectedComponent(composedCategoryEditor.getPanel());
			return;
		}
		composedCategoryEditor=factory.createEditor();
		composedCategoryEditor.openModel(null);
		composedCategoryEditor.setParent(this);
		jtpEditors.addTab("Browse Categories", composedCategoryEditor.getPanel());
		jtpEditors.setSelectedComponent(composedCategoryEditor.getPanel());
	}
	
	/**
	 * Does not call the parent implementation, so commands stop at this root editor. Open and
	 * download commands with no selection are ignored, and SelectionCommand currently does
	 * nothing.
	 */
	@Override
	public void receiveCommand(Command command) {
		if (command instanceof OpenCommand) {
			OpenCommand oc=(OpenCommand) command;
			if (oc.getSelected()!=null) {
				Resource element = Repository.current().get(oc.getSelected());
				openModelInTab(element, oc.getEditorFactory());				
			}
		} else if (command instanceof DownloadAndOpenCommand) {
			DownloadAndOpenCommand daoc=(DownloadAndOpenCommand) command;
			if (daoc.getSelected()!=null) {
				daoc.openResource(this);
			}
		} else if (command instanceof SelectionCommand) {
			// TODO
			// find selected resource and find other communication targets
		}
	}

	@Override
	public void update(final Observable o, final Object arg) {
		
		// Observable notifications can arrive on any thread, so the call is re-posted to the Swing
		// event thread and all tab changes happen there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					update(o,arg);
				}
			});
			return;
		}
		
		/* This method is used for resetting title tab of an editor
		 * if its model has changed its name. If a model will be removed from repository
		 * this method also closes an editor with this model.
		 */
		if (arg instanceof RemoveMessage) {
			closeEditorsForModel(((RemoveMessage)arg).getObject());
		}
		// After a removal, that resource's tabs are gone, so this loop retitles only the tabs
		// still open for the notifying resource.
		for (ModelEditorAssociation mea : editorList) {
			if (mea.getElement()==o) {
				Component c=mea.getEditor().getPanel();
				jtpEditors.setTitleAt(jtpEditors.indexOfComponent(c), ((Resource) o).getTitle());
			}
		}
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	
	@Override
	public MainWindow getWindow() {
		return mainWindow;
	}
	
	/**
	 * Records the factory when the association is made, so later lookups compare against the
	 * factory that built the editor.
	 */
	private class ModelEditorAssociation {
		
		private Resource element;
		private AbstractEditor editor;
		private AbstractEditorFactory factory;
		
		public ModelEditorAssociation(Resource element, AbstractEditor editor) {
			this.editor=editor;
			this.element=element;
			this.factory=editor.getFactory();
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

	/**
	 * The logo sits in column 0, and the blurb sits in column 1, which takes all spare horizontal
	 * space. Both scroll bars are always shown and move 10 pixels per step.
	 */
	private Component getWelcomePanel() {
		JLabel jlbLogo=new JLabel();
		jlbLogo.setIcon(GOATConstants.LOGO);
		jlbLogo.setHorizontalAlignment(SwingConstants.TRAILING);
		jlbLogo.setText("");
		JLabel jlbtext=new JLabel();
		jlbtext.setFont(new java.awt.Font("sans-serif", java.awt.Font.PLAIN, 11));
		jlbtext.setBackground(Color.WHITE);
		jlbtext.setText(Main.GOAT_BLURB);
		JPanel jplWelcome=new JPanel();
		jplWelcome.setLayout(new GridBagLayout());
		jplWelcome.setBackground(Color.white);
		jplWelcome.add(jlbtext,new GridBagConstraints(1,0,1,1,1,0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new java.awt.Insets(10,10,10,0),0,0));
		jplWelcome.add(jlbLogo,new GridBagConstraints(0,0,1,1,0,0,
				GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new java.awt.Insets(10,30,10,0),0,0));

		
				JScrollPane scroller=new JScrollPane(jplWelcome, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				scroller.getVerticalScrollBar().setUnitIncrement(10);
				scroller.getHorizontalScrollBar().setUnitIncrement(10);
		return scroller;
	}

}
