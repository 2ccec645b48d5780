package se.ixvotia.ida.goat.editors.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.ixvotia.ida.goat.actions.AddCurrentModelAction;
import se.ixvotia.ida.goat.actions.AddModelAction;
import se.ixvotia.ida.goat.actions.CreateCoreElementAction;
import se.ixvotia.ida.goat.actions.CreateModelAction;
import se.ixvotia.ida.goat.actions.DeleteResourceAction;
import se.ixvotia.ida.goat.actions.OpenResourceAction;
import se.ixvotia.ida.goat.actions.SearchAction;
import se.ixvotia.ida.goat.actions.UploadResourceAction;
import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.editors.MainWindowEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.editors.core.TreeEditor.PopupMenuContext.Stage;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.main.FavoriteModelPreferences;
import se.ixvotia.ida.goat.main.Logger;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.search.SearchData;
import se.ixvotia.ida.goat.main.search.SearchDialog;
import se.ixvotia.ida.goat.main.search.SearchResultPanel;
import se.ixvotia.ida.goat.main.search.SearchTextData;
import se.ixvotia.ida.goat.main.search.SearchXMLBuilder;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Consequence;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.models.messages.AddMessage;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ObserverMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.PluginHooks;
import se.ixvotia.ida.goat.plugins.category.actions.AddCategoryAction;
import se.ixvotia.ida.goat.plugins.category.models.Category;
import se.ixvotia.ida.goat.registries.EditorRegistry;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;
import se.ixvotia.ida.goat.ui.ResourceTransferable;

/**
 * Defines the main UI component for the user (left hand side tree view).
 * <p>
 * Notifies of resource selection changes and model loading changes. Only shows
 * core elements and their models, all others should be done by plugins.
 * <p>
 * Restricts usage of models.
 */
public class TreeEditor extends AbstractEditor {

    /**
     * Implementation of plugin hooks for the tree editor.
     * 
     * Calling {@link #call(PopupMenuContext, Stage)} sets the given stage on
     * the context before calling the hooks.
     */
    public static class PopupPluginHooks extends
	    PluginHooks<PopupMenuContext> {

	public void call(PopupMenuContext context, Stage stage) {
	    context.stage = stage;
	    super.call(context);
	}

    }

    /**
     * Plugin hooks available for plugins wishing to alter the popup context
     * menu.
     */
    public static PopupPluginHooks popupHooks = new PopupPluginHooks();

    /**
     * An arraylist of all tree editor nodes for ease of lookup.
     */
    protected ArrayList<TreeEditorNode> nodes = new ArrayList<TreeEditorNode>();
    /**
     * The content of the tree..
     */
    protected TreeEditorModel model;
    /**
     * The Swing JTree element displayed.
     */
    protected JTree tree;
    /**
     * The repository currently being observed.
     */
    protected Repository currentModel;

    /**
     * Defines the context for all popup menu hooks (plugins). Contains the
     * popup menu, the current resource element/node, and the encompassing tree
     * editor instance.
     * 
     */
    public static class PopupMenuContext {

	/**
	 * Defines the various 'stages' where a plugin may hook into the menu
	 * creation process.
	 */
	public enum Stage {

	    /**
	     * Just before any element-related (e.g. open, onto element)
	     * elements are added
	     */
	    BEFORE_ELEMENT,
	    /**
	     * Just after any element-related (e.g. open, onto element) elements
	     * are added
	     */
	    AFTER_ELEMENT,
	    /**
	     * Just before core element creation elements (Cause etc, as
	     * applicable) are added
	     */
	    BEFORE_CREATE_CORE,
	    /**
	     * Just after core element creation elements (Cause etc, as
	     * applicable) are added
	     */
	    AFTER_CREATE_CORE,
	    /**
	     * Just before model creation elements are added.
	     */
	    BEFORE_CREATE_MODEL,
	    /**
	     * Just after model creation elements (new model, favorites) are
	     * added.
	     */
	    AFTER_CREATE_MODEL,
	    /**
	     * Just before delete elements are added to the popup.
	     */
	    BEFORE_DELETE,
	    /**
	     * Just after delete elements are added to the popup.
	     */
	    AFTER_DELETE,
	    /**
	     * Only the TreeEditor root is selected
	     */
	    ROOT
	}

	/**
	 * The current stage of menu creation/plugin hooking.
	 */
	public Stage stage;
	/**
	 * The current popup menu. Do not hold onto this object or alter it
	 * outside this object's events.
	 */
	public JPopupMenu menu;
	/**
	 * The current selected node.
	 */
	public TreeEditorNode node;
	/**
	 * The current selected element.
	 */
	public Resource element;
	/**
	 * The current TreeEditor instance.
	 */
	public TreeEditor editor;

	/**
	 * Creates a new popup menu context with the given data.
	 */
	public PopupMenuContext(JPopupMenu menu, TreeEditor editor,
			TreeEditorNode node, Resource element) {
	    this.menu = menu;
	    this.node = node;
	    this.element = element;
	    this.editor = editor;
	}
    }

    /**
     * Defines the tree's 'folders'. This is an implementation detail not
     * relevant to other classes!
     */
    protected class TreeEditorModel extends DefaultTreeModel {

	public TreeEditorNode causes = new TreeEditorNode("Causes", true);
	public TreeEditorNode consequences = new TreeEditorNode("Consequences",
		true);
	public TreeEditorNode securityActivities = new TreeEditorNode(
		"Security activities", true);
	public TreeEditorNode securityGoals = new TreeEditorNode(
		"Security goals", true);
	public TreeEditorNode vulnerabilities = new TreeEditorNode(
		"Vulnerabilities", true);
	public TreeEditorNode threats = new TreeEditorNode("Threats", true);
	public TreeEditorNode models = new TreeEditorNode("Models", true);

	/**
	 * Creates a new tree model.
	 */
	public TreeEditorModel(TreeEditorNode root) {
	    super(root);

	    root.add(causes);
	    root.add(consequences);
	    root.add(securityActivities);
	    root.add(securityGoals);
	    root.add(vulnerabilities);
	    root.add(threats);
	    root.add(models);
	}
    }

    /**
     * Creates a new model TreeEditor instance.
     */
    public TreeEditor() {
	super();

	TreeEditorTreeSelectionListener selectionListener = new TreeEditorTreeSelectionListener();

	model = new TreeEditorModel(new TreeEditorNode("", true));
	model.models.removeFromParent();

	tree = new JTree((TreeEditorNode) this.model.getRoot());
	tree.setTransferHandler(new TreeEditorTransferHandler());
	tree.setCellRenderer(new MyRenderer());
	tree.getSelectionModel().setSelectionMode(
		TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.addMouseListener(new TreeEditorMouseListener());
	tree.addTreeSelectionListener(selectionListener);

	tree.setBorder(new EmptyBorder(5, 5, 5, 5));

	jspTreeScroller = new JScrollPane(tree);

	panel.setLayout(new GridBagLayout());
	panel.add(jspTreeScroller, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 0, 0), 0, 0));

	jlbSearch = new JLabel("Search:");
	panel.add(jlbSearch, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.NONE,
		new Insets(2, 2, 2, 2), 0, 0));

	jtfSearchField = new JTextField();
	jtfSearchField.addKeyListener(new SearchKeyListener());
	panel.add(jtfSearchField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		new Insets(2, 2, 2, 2), 0, 0));

	JButton advancedSearchButton = new JButton("Advanced Search");
	advancedSearchButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		SearchDialog searchDialog = SearchDialog.instance();
		searchDialog.setParentComponent(MainWindow.instance());
		searchDialog.setTitle("Advanced Search");
		searchDialog.setVisible(true);
	    }
	});
	panel.add(advancedSearchButton, new GridBagConstraints(0, 2, 2, 1, 1.0,
		0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 0, 0), 0, 0));

	tree.updateUI();

	// set up copy/paste/cut
	ActionMap map = tree.getActionMap();
	map.put(TransferHandler.getCutAction().getValue(Action.NAME),
		TransferHandler.getCutAction());
	map.put(TransferHandler.getCopyAction().getValue(Action.NAME),
		TransferHandler.getCopyAction());
	map.put(TransferHandler.getPasteAction().getValue(Action.NAME),
		TransferHandler.getPasteAction());
    }

    /**
     * Get data on which nodes are expanded, for persisting to file.
     * 
     * @return One entry per visible row, true if the row is expanded.
     */
    public ArrayList<Boolean> getExpandedRows() {
	ArrayList<Boolean> returnList = new ArrayList<Boolean>();

	for (int i = 0; i < this.tree.getRowCount(); i++)
	    returnList.add(this.tree.isExpanded(i));

	return returnList;
    }

    /**
     * Expands rows to match saved data.
     * 
     * @param savedRowData
     *            One entry per row, true if the row should be expanded.
     */
    private void expandRows(ArrayList<Boolean> savedRowData) {
	for (int i = 0; i < savedRowData.size(); i++) {
	    if (savedRowData.get(i)) {
		tree.expandRow(i);
	    } else {
		tree.collapseRow(i);
	    }
	}
    }

    @Override
    public void openModel(Resource element) {
	if (element != null)
	    throw new UnsupportedModelException();

	if (currentModel != null) { // Clean up from previous
	    currentModel.deleteObserver(this);
	    nodes.clear();
	    for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
		((TreeEditorNode) model.getChild(model.getRoot(), i)).removeAllChildren();
	}

	currentModel = Repository.current();
	currentModel.addObserver(this);

	for (Resource res : Repository.current().getCached()) {
	    if (res instanceof CoreElement)
		addNode(res);
	}

	expandRows(Repository.current().getInformation().getExpandedRows());

	setTopNodeTitle(model);

	tree.clearSelection();
	tree.updateUI();

	jspTreeScroller.getHorizontalScrollBar().setValue(0);
	jspTreeScroller.getVerticalScrollBar().setValue(0);
    }

    private void updateNode(Resource res) {
	TreeEditorNode node = getNodeID(res.getIdentifier());

	if (node == null) {
	    addNode(res); // Ensure node is actually present
	} else {
	    if (res instanceof CoreElement) {
		/*
		 * The list includes a list of nodes which are not linked to
		 * models any more. Those will be the ones removed.
		 */
		ArrayList<ModelID> childNodesToDelete = new ArrayList<ModelID>();

		/*
		 * Move up all children we find, if they do not appear on the
		 * model list they are moved into childNodesToDelete.
		 */
		for (int i = 0; i < node.getChildCount(); ++i) {
		    TreeNode child = node.getChildAt(i);
		    if (child instanceof TreeEditorNode
			    && ((TreeEditorNode) child).getContent() instanceof Model)
			childNodesToDelete
				.add(((TreeEditorNode) child).getContent()
					.getIdentifier());
		}

		/*
		 * Ensure all models get moved up and out of childNodesToDelete
		 */
		for (Model m : Repository.current().getModelsFor(
			res.getIdentifier())) {
		    childNodesToDelete.remove(m.getIdentifier());
		    updateNode(m);
		}

		/*
		 * Any nodes not in Repository any more are now culled from the
		 * tree.
		 */
		for (ModelID id : childNodesToDelete) {
		    TreeEditorNode child = getNodeID(id);
		    node.remove(child);
		}
	    } else if (res instanceof Model) {
		CoreElement ce = Repository.current().getCoreElementFor(
			node.getContent().getIdentifier());
		if (ce == null) {
		    node.removeFromParent();
		} else {
		    TreeEditorNode parentNode = getNodeID(ce.getIdentifier());
		    if (parentNode == null) {
			addNode(ce); // Recursively adds model as well
			return;
		    } else {
			parentNode.add(node);
			tree.expandPath(new TreePath(node.getPath()));
			tree.setSelectionPath(new TreePath(node.getPath()));
			tree.scrollPathToVisible(new TreePath(node.getPath()));
		    }
		}
	    }
	}
    }

    /**
     * Adds a node for the element to the tree, under its folder or its core
     * element.
     * 
     * @param element
     *            The core element or model to add.
     */
    private void addNode(Resource element) {
	if (element instanceof Category)
	    return;

	if (!(element instanceof Model) && !(element instanceof CoreElement))
	    return;

	TreeEditorNode treeNode = getNodeID(element.getIdentifier());
	if (treeNode == null) {
	    treeNode = new TreeEditorNode(element);
	    nodes.add(treeNode);
	}
	if (treeNode.getParent() != null)
	    return; // Already there
	TreeEditorNode parent = (TreeEditorNode) model.getRoot(); // Default fallback location

	if (element instanceof CoreElement) {

	    if (element instanceof SecurityGoal)
		parent = model.securityGoals;
	    if (element instanceof SecurityActivity)
		parent = model.securityActivities;
	    if (element instanceof Cause)
		parent = model.causes;
	    if (element instanceof Vulnerability)
		parent = model.vulnerabilities;
	    if (element instanceof Consequence)
		parent = model.consequences;
	    if (element instanceof Threat)
		parent = model.threats;

	    parent.add(treeNode);

	    ArrayList<Model> models = Repository.current().getModelsFor(
		    element.getIdentifier());

	    // Should only need to add them, not update them.
	    for (Model m : models)
		addNode(m);

	} else if (element instanceof Model) {
	    CoreElement ce = Repository.current().getCoreElementFor(
		    element.getIdentifier());
	    if (ce != null) {
		parent = getNodeID(ce.getIdentifier());
		if (parent == null) {
		    addNode(ce); // Also adds the model in question
		} else {
		    parent.add(treeNode);
		}
	    }
	}

	tree.expandPath(new TreePath(treeNode.getPath()));
	tree.setSelectionPath(new TreePath(treeNode.getPath()));
	tree.scrollPathToVisible(new TreePath(treeNode.getPath()));

	jspTreeScroller.getHorizontalScrollBar().setValue(0);
    }

    private void removeNode(Resource res) {
	TreeEditorNode node = getNodeID(res.getIdentifier());

	if (node != null) {
	    nodes.remove(node);
	    node.removeFromParent();
	}
    }

    private TreeEditorNode getNodeID(ModelID mid) {
	Iterator<TreeEditorNode> iterator = nodes.iterator();
	while (iterator.hasNext()) {
	    TreeEditorNode node = iterator.next();
	    if (node.getContent().getIdentifier().equals(mid))
		return node;
	}

	return null;
    }

    private void setTopNodeTitle(TreeEditorModel treeModel) {
	String title = Repository.current().getInformation().getTrimmedFilename();
	if ("".equals(title))
	    title = "[New repository]";

	if (Repository.current().isDirty())
	    title += " (needs save)";

	((TreeEditorNode) treeModel.getRoot()).setTitle(title);
    }

    @Override
    public void update(final Observable o, final Object arg) {

	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(new Runnable() {

		public void run() {
		    update(o, arg);
		}

	    });
	    return;
	}

	ObserverMessage message = (ObserverMessage) arg;
	if (message instanceof AddMessage) {
	    addNode(message.getObject());
	    tree.updateUI();
	} else if (message instanceof EditMessage) {
	    addNode(message.getObject());
	    updateNode(message.getObject());
	    tree.updateUI();
	} else if (message instanceof RemoveMessage) {
	    removeNode(message.getObject());
	    tree.updateUI();
	}
	setTopNodeTitle(model);
    }

    @Override
    public void closeModel() {
	Repository.current().deleteObserver(this);
    }

    @Override
    public void receiveCommand(Command command) {
	/* Pass commands out */
	if (parent != null)
	    parent.receiveCommand(command);
    }

    /**
     * Inner class defining an element of the tree
     * 
     */
    protected static class TreeEditorNode extends DefaultMutableTreeNode
	    implements Comparable<Object> {
	private Resource content;
	private String title;
	private boolean isFolder = false;

	/**
	 * Creates a new node instance for the tree.
	 */
	public TreeEditorNode(Resource content) {
	    this.content = content;
	}

	/**
	 * Creates a new node instance for the tree.
	 */
	public TreeEditorNode(String title, boolean isFolder) {
	    this.title = title;
	    this.isFolder = isFolder;
	}

	/**
	 * Is node a folder? Cf {@link TreeEditorModel}
	 * 
	 * @return True/false.
	 */
	public boolean isFolder() {
	    return isFolder;
	}

	/**
	 * Sets the {@link TreeEditorNode}'s title. This function has no effect
	 * if {@link #getContent()} does not return null.
	 */
	public void setTitle(String title) {
	    this.title = title;
	}

	/**
	 * Contains the content of the tree node. Returns null if the tree node
	 * is a folder. Changes to the content should normally follow up with
	 * another set with the same object to the DefaultTreeModel managing it.
	 */
	public Resource getContent() {
	    return content;
	}

	/**
	 * Changes the content of the tree node. Does not inform the
	 * DefaultTreeModel managing it!
	 */
	public void setContent(Resource content) {
	    this.content = content;
	}

	public String toString() {
	    if (content == null)
		return title;
	    else
		return content.getTitle()
			+ ":"
			+ Integer.toString(content.getIdentifier().getVersion())
			+ (content.isDirty() ? "*" : "");
	}

	@Override
	public void insert(MutableTreeNode newChild, int childIndex) {
	    super.insert(newChild, childIndex);

	    this.children.sort(null);
	}

	@Override
	public int compareTo(Object o) {
	    return this.toString().compareToIgnoreCase(o.toString());
	}
    }

    protected JPopupMenu getPopupMenu(JTree tree) {
	JPopupMenu popupMenu = new JPopupMenu();

	TreeEditorNode node = (TreeEditorNode) tree
		.getLastSelectedPathComponent();
	Resource element = node.getContent();

	PopupMenuContext pluginContext = new PopupMenuContext(popupMenu, this,
		node, element);

	if (node.equals(this.tree.getModel().getRoot())) {
	    int c = popupMenu.getComponentCount();
	    popupHooks.call(pluginContext, Stage.ROOT);
	    if (popupMenu.getComponentCount() > c)
		return popupMenu;
	    return null;
	}

	if (element != null) {

	    popupHooks.call(pluginContext, Stage.BEFORE_ELEMENT);

	    if (Repository.current().contains(element.getIdentifier()))
		popupMenu.add(new JMenuItem(new UploadResourceAction(element
			.getIdentifier())));
	    popupMenu.add(new JMenuItem(new OpenResourceAction(this, element,
		    null)));

	    /*
	     * Add "open with..." submenu when more than one editor is
	     * available.
	     */

	    Collection<AbstractEditorFactory> editors = EditorRegistry
		    .getAllEditorsFor(element, AbstractEditorFactory.LAST_RESORT_INTERACTIVE_EDITOR);

	    if (editors.size() > 1) {

		JMenu openWithMenu = new JMenu("Open with");
		for (AbstractEditorFactory f : editors) {

		    JMenuItem openWithItem = new JMenuItem(new OpenResourceAction(
			    this, element, f));
		    openWithItem.setText(f.getEditorName());
		    openWithMenu.add(openWithItem);
		}

		popupMenu.add(openWithMenu);
	    }

	    popupHooks.call(pluginContext, Stage.AFTER_ELEMENT);

	    /* Add separator, always present above CoreElement additions */
	    popupMenu.addSeparator();
	}

	JMenuItem item = null;
	popupHooks.call(pluginContext, Stage.BEFORE_CREATE_CORE);
	if (node.equals(this.model.causes) || node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(
		    this.panel, Cause.class, UIRegistry
			    .getElementName(Cause.class)));
	}
	if (node.equals(this.model.consequences)
		|| node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel,
		    Consequence.class,
		    UIRegistry.getElementName(Consequence.class)));
	}
	if (node.equals(this.model.securityActivities)
		|| node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel,
		    SecurityActivity.class,
		    UIRegistry.getElementName(SecurityActivity.class)));
	}

	if (node.equals(this.model.securityGoals)
		|| node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel,
		    SecurityGoal.class,
		    UIRegistry.getElementName(SecurityGoal.class)));
	}

	if (node.equals(this.model.vulnerabilities)
		|| node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel,
		    Vulnerability.class,
		    UIRegistry.getElementName(Vulnerability.class)));
	}

	if (node.equals(this.model.threats) || node.equals(this.model.getRoot())) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel,
		    Threat.class, UIRegistry.getElementName(Threat.class)));
	}
	if (element instanceof CoreElement) {
	    item = new JMenuItem(new CreateCoreElementAction(this.panel, element
		    .getClass(), UIRegistry.getElementName(element.getClass())));
	}

	if (item != null) {
	    popupMenu.add(item);
	}
	popupHooks.call(pluginContext, Stage.AFTER_CREATE_CORE);

	if (element instanceof CoreElement) {
	    if (item != null)
		popupMenu.addSeparator();

	    popupHooks.call(pluginContext, Stage.BEFORE_CREATE_MODEL);

	    Map<ModelRole, ArrayList<ModelFactory>> factories = ModelRegistry
		    .getFactories(element.getClass());
	    if (!factories.isEmpty() && element instanceof CoreElement)
		item = new JMenuItem(new CreateModelAction("New model",
			getWindow(), (CoreElement) element));
	    else
		item = null;

	    if (item != null)
		popupMenu.add(item);

	    /* Add favorite models when hosted by the main window editor */
	    if (parent instanceof MainWindowEditor) {

		Collection<Favorite> favorites = FavoriteModelPreferences
			.provider().getFavorites();

		for (Favorite f : favorites) {
		    try {
			Class<?> c = f.getTypeClass();

			if (c.isAssignableFrom(element.getClass()))
			    popupMenu.add(new AddModelAction(element, f
				    .getModel(), f.getRole(), f.toString()));
		    } catch (ClassNotFoundException e) {
		    }

		}
	    }

	    popupHooks.call(pluginContext, Stage.AFTER_CREATE_MODEL);
	}

	/*
	 * Display nested category addition option
	 */
	if (element != null
		&& Repository.current().contains(element.getIdentifier())) {

	    item = new JMenuItem(new AddCategoryAction(panel, element,
		    "Add Category"));

	    if (element instanceof CoreElement && !(element instanceof Category)) {
		popupMenu.addSeparator();
		popupMenu.add(item);
	    }
	}

	/*
	 * Display "add current model(s)" option
	 */
	if (element != null && element instanceof CoreElement) {
	    ModelID elementID = element.getIdentifier();

	    for (Iterator<TreeEditorNode> iterator = this.nodes.iterator(); iterator
		    .hasNext();) {
		TreeEditorNode treeNode = iterator.next();
		Resource treeNodeResource = treeNode.getContent();
		ModelID treeNodeID = treeNodeResource.getIdentifier();

		if (elementID.getId().equals(treeNodeID.getId())
			&& elementID.getVersion() > treeNodeID.getVersion()
			&& treeNode.getChildCount() > 0) {

		    item = new JMenuItem(new AddCurrentModelAction(elementID,
			    treeNodeID, "Add current model(s)"));

		    popupMenu.addSeparator();
		    popupMenu.add(item);
		}
	    }

	}

	if (element != null
		&& Repository.current().contains(element.getIdentifier())) {
	    if (item != null && element instanceof CoreElement)
		popupMenu.addSeparator();

	    popupHooks.call(pluginContext, Stage.BEFORE_DELETE);

	    popupMenu.add(new JMenuItem(new DeleteResourceAction(element)));

	    popupHooks.call(pluginContext, Stage.AFTER_DELETE);
	}

	return popupMenu;
    }

    public void clearSelectedItem() {
	tree.clearSelection();
    }

    /**
     * Renders nodes with their element icon and shows elements that have a
     * newer version in the tree in blue.
     */
    private class MyRenderer extends DefaultTreeCellRenderer {

	/**
	 * Creates a new default tree cell renderer.
	 */
	public MyRenderer() {
	    super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
		boolean sel, boolean expanded, boolean leaf, int row,
		boolean hasFocus) {
	    TreeEditorNode node = (TreeEditorNode) value;
	    super.getTreeCellRendererComponent(tree, value, sel, expanded,
		    !node.isFolder(), row, hasFocus);
	    Resource element = node.getContent();
	    if (element != null) {
		ImageIcon icon = UIRegistry.getIcon(element.getClass());

		if (icon != null) {
		    setIcon(icon);
		}

		ModelID elementID = element.getIdentifier();

		for (Iterator<TreeEditorNode> iterator = nodes.iterator(); iterator
			.hasNext();) {
		    TreeEditorNode treeNode = iterator.next();
		    ModelID treeNodeID = treeNode.getContent().getIdentifier();

		    if (treeNodeID.getId().equals(elementID.getId())
			    && treeNodeID.getVersion() > elementID.getVersion())
			setForeground(Color.BLUE);
		}
	    }
	    return this;
	}
    }

    private class TreeEditorMouseListener extends MouseAdapter {

	/**
	 * Creates a new TreeEditorMouseListener.
	 */
	public TreeEditorMouseListener() {
	    super();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	    if (e.getClickCount() == 2) {

		ModelID selected = null;

		TreeEditorNode node = (TreeEditorNode) ((JTree) e.getComponent())
			.getLastSelectedPathComponent();
		if (node != null) {
		    Resource content = node.getContent();
		    selected = content == null ? null : content.getIdentifier();
		}

		if (parent != null) {
		    Command c = new OpenCommand(selected, null);
		    parent.receiveCommand(c);
		}
	    }
	    Logger.instance()
		    .notice("Right-click entries in the tree to create content");
	}

	@Override
	public void mousePressed(MouseEvent e) {
	    int selRow = ((JTree) e.getComponent()).getRowForLocation(e.getX(),
		    e.getY());
	    ((JTree) e.getComponent()).setSelectionInterval(selRow, selRow);
	    Logger.instance()
		    .notice("Right-click entries in the tree to create content");

	    maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	    int selRow = ((JTree) e.getComponent()).getRowForLocation(e.getX(),
		    e.getY());
	    ((JTree) e.getComponent()).setSelectionInterval(selRow, selRow);
	    Logger.instance()
		    .notice("Right-click entries in the tree to create content");

	    maybeShowPopup(e);
	}

	/**
	 * Shows the popup menu from
	 * {@link TreeEditor#getPopupMenu(JTree)} for the selected node if the
	 * event is a popup trigger.
	 * 
	 * @param e
	 *            The event triggering the action.
	 */

	protected void maybeShowPopup(MouseEvent e) {
	    if (e.isPopupTrigger()) {
		TreeEditorNode node = (TreeEditorNode) ((JTree) e
			.getComponent()).getLastSelectedPathComponent();
		if (node == null)
		    return;

		JPopupMenu menu = getPopupMenu((JTree) e.getComponent());
		if (menu != null)
		    menu.show(e.getComponent(), e.getX(), e.getY());
	    }
	}
    }

    private class TreeEditorTreeSelectionListener implements
	    TreeSelectionListener {

	/**
	 * Creates a new Tree Selection listener.
	 */
	public TreeEditorTreeSelectionListener() {
	    super();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

	    ModelID selected = null;

	    TreeEditorNode node = (TreeEditorNode) tree
		    .getLastSelectedPathComponent();
	    if (node != null) {
		Resource content = node.getContent();
		selected = content == null ? null : content.getIdentifier();
	    }

	    if (parent != null)
		parent.receiveCommand(new SelectionCommand(selected));
	}
    }

    private class SearchKeyListener implements KeyListener {
	/**
	 * Creates a new Search Key listener.
	 */
	private SearchKeyListener() {
	    super();
	}

	@Override
	public void keyPressed(KeyEvent e) {
	    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		JTabbedPane mainWindowTabbedPane = MainWindow.instance()
			.getBottomTabbedPane();
		int tabsCount = mainWindowTabbedPane.getComponentCount();
		for (int i = 0; i < tabsCount; i++) {
		    if (mainWindowTabbedPane.getComponent(i) instanceof SearchResultPanel)
			mainWindowTabbedPane.setSelectedIndex(i);
		}

		Repository.current().clearSearchResults();
		String text = jtfSearchField.getText();
		if (text.length() < 3)
		    Logger.instance()
			    .notice("At least 3 characters are required to complete a search.");
		else {
		    SearchTextData textData = new SearchTextData(text,
			    0, null);
		    SearchData searchData = new SearchData(null, null, null,
			    textData, null);
		    SearchXMLBuilder builder = new SearchXMLBuilder(searchData,
			    null, null);

		    new SearchAction(builder.createSearchQuery())
			    .actionPerformed(null);
		}
	    }
	}

	@Override
	public void keyReleased(KeyEvent e) {
	    searchTreeFor(jtfSearchField.getText());
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

    }

    private JLabel jlbSearch;
    private JTextField jtfSearchField;

    public JTextField getSearchField() {
	return jtfSearchField;
    }

    public void searchTreeFor(String text) {
	Iterator<TreeEditorNode> it = nodes.iterator();
	while (it.hasNext()) {
	    TreeEditorNode currentNode = it.next();

	    if (currentNode.getContent() != null
		    && currentNode.getContent().getTitle().startsWith(text))
		tree.setSelectionPath(new TreePath(currentNode.getPath()));
	}
    }

    public Resource getSelected() {
	TreeEditorNode node = (TreeEditorNode) tree
		.getLastSelectedPathComponent();
	if (node != null) {
	    return node.getContent();
	}
	return null;
    }

    @Override
    public Model getModel() {
	return null;
    }

    private JScrollPane jspTreeScroller;

    public void setDragEnabled(boolean enabled) {
	tree.setDragEnabled(enabled);
    }

    /**
     * Defines the Drag+Drop receiver and sender for this class. Only
     * exporting (copying) of selected resources is supported.
     */
    public class TreeEditorTransferHandler extends TransferHandler {

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
	    return false;
	}

	@Override
	public int getSourceActions(JComponent c) {
	    JTree tree = (JTree) c;

	    TreeEditorNode node = (TreeEditorNode) tree
		    .getLastSelectedPathComponent();

	    if (node != null && node.getContent() != null)
		return COPY;

	    return NONE;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
	    return false;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
	    JTree tree = (JTree) c;

	    TreeEditorNode node = (TreeEditorNode) tree
		    .getLastSelectedPathComponent();

	    if (node != null && node.getContent() != null)
		return new ResourceTransferable(node.getContent());

	    return null;
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
	}
    }
}
