package se.ixvotia.ida.goat.plugins.category.editors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.search.SearchData;
import se.ixvotia.ida.goat.main.search.SearchRelationData;
import se.ixvotia.ida.goat.main.search.SearchXMLBuilder;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSDialog;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.CoreElementRole;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.plugins.category.models.Category;

/**
 * This class is for opening a dialog in which the user can add a parent category to the selected core element.
 *
 */
public class AddCategoryDialog extends JDialog {

    /**
     * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 4178318592680456582L;

	/**
	 * The component on which the opening dialog is placed.
	 */
	private JComponent parentComponent;
	
	/**
	 * The core element to which we want to add a parent.
	 */
	private Resource parentResource;
	
	/**
	 * Button panel containing the buttons.
	 */
	private JPanel buttonsPanel;
	
	/**
	 * Scroll panel containing the tree panel.
	 */
	private JPanel scrollPanel;
	
	/**
	 * Scroll pane.
	 */
	private JScrollPane scroll;
	
	/**
	 * Text fields panel containing the text fields and labels.
	 */
	private JPanel textFieldsPanel;
	
	/**
	 * This panel is for splitting the window into two sides - tree and text fields.
	 */
	private JSplitPane splitPane;
	
	/**
	 * Ok button.
	 */
	private JButton okButton;
	
	/**
	 * Cancel button.
	 */
	private JButton cancelButton;
	
	/**
	 * Parent core element field, containing the title of the selected core element.
	 */
	private JTextField parentElementField;
	
	/**
	 * Category field - containing the title of selected category. It should add it as parent category to current core element.
	 */
	private JTextField categoryField;
	
	/**
	 * Combo box containing possible roles for the association (only one - parentof)
	 */
	private JComboBox roleComboBox;
    
    /**
     * The tree in which categories are listed.
     */
    private JTree categoryTree;

    /**
     * The top node, only containing children.
     */
    private AddCategoryNode rootNode = null;

    /**
     * The current category - the parent of selected core element.
     */
    private Resource currentCategory;
    
    /**
     * Constructor which takes as parameters the component on which the dialog is placed
     * and the current selected core element.
     * @param parentComponent
     * @param parentResource
     */
    public AddCategoryDialog(JComponent parentComponent, Resource parentResource) {

        super(null, "Add Category", null);

        this.parentComponent = parentComponent;
        this.parentResource = parentResource;

        initializeUI();
        initializeTree();

    }

    
    /**
     * Initializes the tree by collecting existing top categories, i.e. categories with a self association.
     */
    private void initializeTree() {

        String title = "Initialize tree";
        String body = "Initializing tree";
        SVRSDialog.instance().open(title, body);

        InitializeTree initializeTree = new InitializeTree();
        initializeTree.execute();
    }

    
    /**
     * Populate the tree with the tree created using the information from the server or from the current repository
     * if it contains data. The given node becomes the new root node - "rootNode". Creates new model 
     * for JTree using DefaultTreeModel.
     * @param root
     */
    private void populateTree(AddCategoryNode root) {

        rootNode = root;

        TreeModel treeModel = new DefaultTreeModel(rootNode);
        categoryTree.setModel(treeModel);
    }

    
    /**
     * Makes the dialog modal and visible.
     */
    private void setDialogVisible() {

        this.setModal(true);
        this.setVisible(true);
    }

    
    /**
     * Method that creates the UI components.
     */
    private void initializeUI() {

        // Size of dialog.
        this.setBounds(100, 20, 500, 500);


        //Dialog components..

        //OK and CANCEL buttons and actions.

        okButton = new JButton("OK");
        okButton.setEnabled(true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

            //We make the addition of selected parent category.

                String parentName = parentElementField.getText();
                String category = categoryField.getText();
                String role = (String) roleComboBox.getSelectedItem();

                //The fields should be filled to make the addition consistent (at least the category field
                //and/or the combo box filled with "parentof").

                if ((parentName == null) || (category == null) || (role == null) || (role.equals("Select role"))
                        || (currentCategory == null)) {
                    JOptionPane.showConfirmDialog(null, "All fields should be filled.", "Fill all fields", JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                } else {

                Repository.current().addCoreElementAssociation(currentCategory.getIdentifier(), parentResource.getIdentifier(), CoreElementRole.get(role));

                // Added a core element association between the parents.
                // Need to set dirty for both.
                currentCategory.setDirty(true);
                parentResource.setDirty(true);

                    //Finally, we close the add parent category dialog.

                close();
            }
            }
        });

        cancelButton = new JButton("Cancel");
        cancelButton.setEnabled(true);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        //Panels

        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        buttonsPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        	new Insets(0, 0, 0, 5), 0, 0));
        
        buttonsPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            	new Insets(0, 5, 0, 0), 0, 0));

        scrollPanel = new JPanel();
        scrollPanel.setLayout(new GridBagLayout());
        scrollPanel.setBackground(new Color(255, 255, 255));

        categoryTree = new JTree(rootNode);
        categoryTree.setRootVisible(false);
        categoryTree.setShowsRootHandles(true);
        categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        categoryTree.addMouseListener(new AddCategoryMouseListener());
        categoryTree.addTreeSelectionListener(new AddCategorySelectionListener());
        categoryTree.addTreeExpansionListener(new AddCategoryExpansionListener());

        scrollPanel.add(categoryTree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            	GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            	new Insets(5,5,5,5), 0, 0));
  
        scroll = new JScrollPane(scrollPanel);

        textFieldsPanel = new JPanel();
        textFieldsPanel.setLayout(new GridBagLayout());

        parentElementField = new JTextField();
        parentElementField.setPreferredSize(new Dimension(170, 22));
        parentElementField.setText(parentResource.getTitle());
        parentElementField.setEditable(false);
        JLabel labelParentElement = new JLabel("Core element:");

        categoryField = new JTextField();
        categoryField.setPreferredSize(new Dimension(170, 22));
        categoryField.setEditable(false);
        JLabel labelCategory = new JLabel("Category:"); 

        roleComboBox = new JComboBox();
        roleComboBox.setPreferredSize(new Dimension(170, 22));
        roleComboBox.addItem("Select role");
        roleComboBox.addItem(CoreElementRoles.PARENTOF.toString());
        roleComboBox.setSelectedIndex(0);
        JLabel labelCombo = new JLabel("Association role:");

        JLabel emptyLabel = new JLabel();
        emptyLabel.setPreferredSize(new Dimension(170,70));

        textFieldsPanel.add(labelParentElement, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            	new Insets(0, 5, 5,0), 0, 0));

        textFieldsPanel.add(parentElementField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            	new Insets(0, 5, 20, 10), 0, 0));

        textFieldsPanel.add(labelCategory, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            	new Insets(0, 5, 5,0), 0, 0));

        textFieldsPanel.add(categoryField, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            	new Insets(0, 5, 20, 10), 0, 0));

        textFieldsPanel.add(labelCombo, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            	new Insets(0, 5, 5,0), 0, 0));

        textFieldsPanel.add(roleComboBox, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
            	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            	new Insets(0, 5, 20, 10), 0, 0));

        textFieldsPanel.add(emptyLabel ,   new GridBagConstraints(0, 6, 1, 1, 0.9, 0.9,
            	GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
            	new Insets(0, 0, 0, 0), 0, 0));
        
        textFieldsPanel.add(new JPanel() ,   new GridBagConstraints(0, 7, 1, 1, 0.9, 0.9,
            	GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
            	new Insets(0, 0, 0, 0), 0, 0));
        
     // Place scroll panel and text fields panel together
        
    	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, textFieldsPanel);
        splitPane.setDividerLocation(250);
        splitPane.setResizeWeight(1.0d);
        splitPane.setBorder(BorderFactory.createEtchedBorder());

     // Place content and buttons panel together
        
    	JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		mainPanel.add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.95,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.05, GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		
		setContentPane(mainPanel);
    }

    /**
     * After clicking "OK" or "Cancel" we close the dialog, i.e. dispose it and set it invisible, and
     * re-enable the parent component.
     */
    
    private void close() {
    	
        parentComponent.setEnabled(true);
        parentComponent.setFocusable(true);
        
        dispose();
        setVisible(false);
    }

    /**
     * Overview: The tree initially collects all top parents of the graph - "rootNode".
     * After that, when the node of some parent is opened, it searches for the children of its child nodes:
     * 
     * 1. In local changes - children nodes in the local repository are searched based on
     * forward or backward associations (parentof or childof).
     * Every existing local category is added to the tree as category node.
     * 
     * 2. On the server - categories associated with the child node are searched on the server
     * and added to the tree as category nodes.
     */
    private void openNode(AddCategoryNode node) {

        if (node != null) {
			if (node.equals(categoryTree.getModel().getRoot())) {
				categoryTree.expandPath(categoryTree.getSelectionPath());
                updateTree();
			} else {
            
            for (int i = 0; i < node.getChildCount(); i++) {
                AddCategoryNode childNode = (AddCategoryNode) node.getChildAt(i);
                if (childNode.getChildCount() > 0) {
                    continue; // its children are in the tree already
                }
                ModelID childNodeID = childNode.getContent().getIdentifier();

                ArrayList<ModelID> forwardRelations = Repository.current().getForwardCoreElementsID(childNodeID);
                addLocalCategories(childNode, forwardRelations, CoreElementRoles.PARENTOF);

                ArrayList<ModelID> backwardRelations = Repository.current().getBackwardCoreElementsID(childNodeID);
                addLocalCategories(childNode, backwardRelations, CoreElementRoles.CHILDOF);

                // gather all children from svrs i.e. categories that don't exist in locale.

                SearchData sourceData = new SearchData("category", null, null, null, null);
                SearchRelationData relationData = new SearchRelationData("coreelementassociation", null, null);
                ArrayList<ModelID> ids = new ArrayList();
                ids.add(childNodeID);
                SearchData destinationData = new SearchData("category", null, null, null, ids);
                ArrayList<SearchData> destinations = new ArrayList();
                destinations.add(destinationData);

                SearchXMLBuilder searchBuilder = new SearchXMLBuilder(sourceData, relationData, destinations);

                Repository.setLoadToCategory(true);
                Repository.current().clearCategorySearchData();

                int responseCode = Repository.current().search(searchBuilder.createSearchQuery());
                Repository.setLoadToCategory(false);

                if (responseCode < 300) {

                    ArrayList<SingleSearchResult> currentResults = Repository.current().getSearchResults();

                    for (int k = 0; k < currentResults.size(); k++) {
                        SingleSearchResult singleResult = currentResults.get(k);
                        ModelID singleResultID = ModelID.fromString(singleResult.getResultUUID(), singleResult.getResultVersion());
                        String singleResultType = singleResult.getResultType();

                        if (!Repository.current().containsInParentTransactions(singleResultID) && singleResultType.equals("category")) {
                            
                        	SVRSRepository.instance().get(singleResultID);
                        	Resource category = Repository.current().get(singleResultID);
                            AddCategoryNode newNode = new AddCategoryNode(category);
                            childNode.add(newNode);
                        }
                    }
                }
            }
            categoryTree.expandPath(categoryTree.getSelectionPath());
            updateTree();
        }
		}
    }

    
    /**
     * Adds the local categories as categories in the tree. It takes as parameters the: 
     * 1. node to which the nodes need to be added as children
     * 2. the list of children nodes IDs
     * 3. the role of core element association between them - parentof or childof
     */
    private void addLocalCategories(AddCategoryNode childNode, ArrayList<ModelID> nextLevelNodes, CoreElementRole elementRole) {

        if (!nextLevelNodes.isEmpty()) {
            for (int k = 0; k < nextLevelNodes.size(); k++) {

                Resource resourceToAdd = null;
                CoreElementRole role = null;

                if (Repository.current().contains(nextLevelNodes.get(k))) {

                		resourceToAdd = Repository.current().get(nextLevelNodes.get(k));

                		if (elementRole.equals(CoreElementRoles.PARENTOF)){
                			role = Repository.current().getCoreElementRoleFor((childNode.getContent().getIdentifier()), resourceToAdd.getIdentifier());
						} else {
                			
                			if (elementRole.equals(CoreElementRoles.CHILDOF)) {
								role = Repository.current().getCoreElementRoleFor(resourceToAdd.getIdentifier(), (childNode.getContent().getIdentifier()));
							}
                		}
                }
                
                if (resourceToAdd != null && resourceToAdd instanceof Category && role != null) {
                    if (role.toString().equals(elementRole.toString().toLowerCase())) {
                        AddCategoryNode nextLevelNode = new AddCategoryNode(resourceToAdd);
                        childNode.add(nextLevelNode);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the tree and its panel later on the event dispatch thread, if called from it.
     */
    public void updateTree() {

        if (SwingUtilities.isEventDispatchThread()) {
            
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					categoryTree.updateUI();
					scrollPanel.updateUI();
				}
			}); 
        }
    }

    

    /**
     * Sub class of {@code DefaultMutableTreeNode}.
     */
    private class AddCategoryNode extends DefaultMutableTreeNode implements Comparable {

        /**
         * Generated serialVersionUID
		 */
		private static final long serialVersionUID = 6642412310003021545L;

		private Resource content;
        private String title;

        public AddCategoryNode(Resource resource) {

            content = resource;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public Resource getContent() {
            return content;
        }

        public void setContent(Resource content) {
            this.content = content;
        }

        public String toString() {
            if (this.content == null) {
                return title;
            }
            return this.content.getTitle() + (this.content.isDirty() ? "*" : "");
        }

        public int compareTo(Object o) {
            return this.toString().compareToIgnoreCase(o.toString());
        }
    }

    
    /**
     * A class used in {@code initializeTree()} swing worker, for collecting the top children of the rootNode, and 
     * for collecting the children of some certain category.
     */
    private class InitializeTree extends SwingWorker<Object, Void> {

        public InitializeTree() {

        }

        /**
         * Does the actual work of initializing the tree.
         */
        protected Object doInBackground() throws Exception {

            AddCategoryNode currentTreeRoot = new AddCategoryNode(null);

            ArrayList<AddCategoryNode> rootNodes = getRootNodeChildren();

            for (int i = 0; i < rootNodes.size(); i++) {
                AddCategoryNode rNode = rootNodes.get(i);
                getChildNodes(rNode);
                currentTreeRoot.add(rNode);
            }
            return currentTreeRoot;
        }

        /**
         * Fetches children of local or server nodes by creating nodes for them, adding them as children
         * to the given node, and returning them as ArrayList of children nodes.
         *
         * @param currentNode
         */
        private ArrayList<AddCategoryNode> getChildNodes(AddCategoryNode currentNode) {

            ArrayList<AddCategoryNode> nodes = new ArrayList();

            if (currentNode == null) {
                return nodes;
            }

            CoreElementRole role = null;
            ModelID currentNodeIdentifier = currentNode.getContent().getIdentifier();

            ArrayList<ModelID> forwardEls = Repository.current().getForwardCoreElementsID(currentNodeIdentifier);
            ArrayList<ModelID> parentofEls = new ArrayList();

            for (ModelID id : forwardEls) {
                role = Repository.current().getCoreElementRoleFor(currentNodeIdentifier, id);
                if (role.toString().equals("parentof") && !currentNodeIdentifier.equals(id)) {
                    parentofEls.add(id);
                }
            }

            ArrayList<ModelID> backwardEls = Repository.current().getBackwardCoreElementsID(currentNodeIdentifier);
            ArrayList<ModelID> childofEls = new ArrayList();

            for (ModelID id : backwardEls) {

                role = Repository.current().getCoreElementRoleFor(id, currentNodeIdentifier);

                if (role.toString().equals("childof") && !currentNodeIdentifier.equals(id)) {
                    childofEls.add(id);
                }
            }

           	ArrayList<ModelID> resourcesToRemove = new ArrayList();
           	
            // Categories contained in the parent transactions.
            for (int i = 0; i < parentofEls.size(); i++) {
                ModelID id = parentofEls.get(i);

                if (Repository.current().containsInParentTransactions(id)) {

                	Resource r = Repository.current().get(id);
                
                	if (r instanceof Category) {
                    	resourcesToRemove.add(id);
                            AddCategoryNode newNode = new AddCategoryNode(r);
                            currentNode.add(newNode);
                            nodes.add(newNode);
                    }
                }
            }
           
            parentofEls.removeAll(resourcesToRemove);
            resourcesToRemove.clear();
               
            
            for (int i = 0; i < childofEls.size(); i++) {

                ModelID id = childofEls.get(i);

                if (Repository.current().containsInParentTransactions(id)) {
                	
                	Resource r = Repository.current().get(id);
                    
                	if (r instanceof Category) {
                    	resourcesToRemove.add(id);
                        AddCategoryNode newNode = new AddCategoryNode(r);
                        currentNode.add(newNode);
                        nodes.add(newNode);
                    }
                }
            }
            
            childofEls.removeAll(resourcesToRemove);

            //search for children of category on server...

            Repository.setLoadToCategory(true);
            Repository.current().clearCategorySearchData();

            // if we have parentof in local, get the children of them by asking the SVRS.
            if (!parentofEls.isEmpty()) {

                SearchData sourceData = new SearchData("category", null, null, null, null);
                SearchRelationData relationData = new SearchRelationData("coreelementassociation", null, "backward");
                ArrayList<ModelID> ids = new ArrayList();
                ids.add(currentNodeIdentifier);
                SearchData destinationData = new SearchData("category", null, null, null, ids);
                ArrayList<SearchData> destinations = new ArrayList();
                destinations.add(destinationData);

                SearchXMLBuilder searchBuilder = new SearchXMLBuilder(sourceData, relationData, destinations);

                Repository.current().search(searchBuilder.createSearchQuery());
            }

            // if we have childof in local, get the parent for each of them by asking the SVRS.
            if (!childofEls.isEmpty()) {

                SearchData sourceData = new SearchData("category", null, null, null, null);
                SearchRelationData relationData = new SearchRelationData("coreelementassociation", null, "forward");
                ArrayList<ModelID> ids = new ArrayList();
                ids.add(currentNodeIdentifier);
                SearchData destinationData = new SearchData("category", null, null, null, ids);
                ArrayList<SearchData> destinations = new ArrayList();
                destinations.add(destinationData);

                SearchXMLBuilder searchBuilder = new SearchXMLBuilder(sourceData, relationData, destinations);

                Repository.current().search(searchBuilder.createSearchQuery());
            }

            Repository.setLoadToCategory(false);
            
            ArrayList<SingleSearchResult> searchResults = new ArrayList(Repository.current().getSearchResults());
            for (int i = 0; i < searchResults.size(); i++) {

                SingleSearchResult singleResult = searchResults.get(i);
                ModelID categoryID = ModelID.fromString(singleResult.getResultUUID(), singleResult.getResultVersion());
                if (!Repository.current().containsInParentTransactions(categoryID) && singleResult.getResultType().equals("category")) {

                    Resource category = Repository.current().get(categoryID);
                    AddCategoryNode newNode = new AddCategoryNode(category);
                    currentNode.add(newNode);
                    nodes.add(newNode);
                }

            }

            return nodes;
        }

        /**
         * Fetch all root elements and put them as in a list.
         */
        private ArrayList<AddCategoryNode> getRootNodeChildren() {

            ArrayList<AddCategoryNode> rootNodes = new ArrayList();

            // using search in Repository to find root of repository.
            // returns the resource with self association.

            SearchData sourceData = new SearchData("category", null, null, null, null);
            SearchRelationData relationData = new SearchRelationData("coreelementassociation", null, "self");
            SearchXMLBuilder builder = new SearchXMLBuilder(sourceData, relationData, null);

            Repository.setLoadToCategory(true);
            Repository.current().clearCategorySearchData();

            // search the SVRS.
            int responseCode = Repository.current().search(builder.createSearchQuery());

            Repository.setLoadToCategory(false);

            if (responseCode < 300) {

                ArrayList<SingleSearchResult> currentResults = Repository.current().getSearchResults();

                for (int i = 0; i < currentResults.size(); i++) {
                    SingleSearchResult singleResult = currentResults.get(i);

                    ModelID singleResultID = ModelID.fromString(singleResult.getResultUUID(), singleResult.getResultVersion());

                    SVRSRepository.instance().get(singleResultID);

                    Resource r = Repository.current().get(singleResultID);

                    AddCategoryNode selfReferenceRootNode = new AddCategoryNode(r);
                    
                    rootNodes.add(selfReferenceRootNode);
                }
            }
            return rootNodes;
        }

        protected void done() {

        	AddCategoryNode treeRootNode = null;
            try {
                treeRootNode = (AddCategoryNode) this.get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                JOptionPane.showMessageDialog(null, "The categories could not be loaded: " + e.getCause(), "Add Category",
                        JOptionPane.ERROR_MESSAGE);
            }
            populateTree(treeRootNode);
            SVRSDialog.instance().close();
            setDialogVisible();
        }
    }

    
    /**
     * Mouse listener for open the node of tree.
     */
    private class AddCategoryMouseListener extends MouseAdapter {

        public AddCategoryMouseListener() {

            super();
        }

        /**
         * Invoked when the node of tree is double clicked.
         */
        public void mouseClicked(MouseEvent e) {

            if (e.getClickCount() == 2) {

                final AddCategoryNode node = (AddCategoryNode) ((JTree) e.getComponent()).getLastSelectedPathComponent();

                String title = "Load data";
                String body = "Retrieving data...";
                SVRSDialog.instance().open(title, body);

                SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                    	setEnabled(false);
                        SwingUtilities.invokeAndWait(() -> openNode(node));
                        return null;
                    }

                    @Override
                    public void done() {
                    	SVRSDialog.instance().close();
                        updateTree();
                        setEnabled(true);
                    }
                };
                worker.execute();
            }
        }
    }

    
    /**
     * Selection listener for tree. In this case it is to set titles for dialog.
     */
    private class AddCategorySelectionListener implements TreeSelectionListener {

        /**
         * Invoked when a node is selected.
         *
         * @param e the event being created.
         */
        public void valueChanged(TreeSelectionEvent e) {

            AddCategoryNode currentSelectedNode = (AddCategoryNode) categoryTree.getLastSelectedPathComponent();

            if (currentSelectedNode != null) {
                Resource content = currentSelectedNode.getContent();
                categoryField.setText(content.getTitle());
                currentCategory = content;
            }
        }
    }

    
    /**
     * Listener for expanding a node. It open and populate a node.
     */
    private class AddCategoryExpansionListener implements TreeExpansionListener {

        public void treeCollapsed(TreeExpansionEvent event) {
        }

        public void treeExpanded(TreeExpansionEvent event) {

            TreePath expandedPath = event.getPath();
            final AddCategoryNode expandedNode = (AddCategoryNode) expandedPath.getLastPathComponent();

            String title = "Load data";
            String body = "Retrieving data...";
            SVRSDialog.instance().open(title, body);

            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                	setEnabled(false);
                    SwingUtilities.invokeAndWait(() -> openNode(expandedNode));
                    return null;
                }

                @Override
                public void done() {
                	SVRSDialog.instance().close();
                    updateTree();
                    setEnabled(true);
                }
            };
            worker.execute();
        }
    }

}
