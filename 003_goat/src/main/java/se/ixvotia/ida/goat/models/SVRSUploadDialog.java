/*
 * Shows a dialog in which the user ticks repository resources in a tree and uploads the ticked
 * ones together with a comment. The inner CheckBoxTree builds a tree of core elements grouped
 * under type folders, with each element's models as child nodes. It observes the current
 * Repository to keep that tree in step, and it stores a checked flag on each node; ticking a node
 * spreads through checkResource to related models and core elements. On Upload, a SwingWorker
 * splits the checked resources into core elements, categories and models and sends them to
 * SVRSRepository in that order, raising the local version number when a version the server already
 * held is uploaded. Building the dialog fills the tree, then ticks the resource passed in; hiding
 * the dialog detaches the tree from the repository.
 */
package se.ixvotia.ida.goat.models;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.commands.Command;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.main.Logger;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.main.Repository;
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
import se.ixvotia.ida.goat.plugins.category.models.Category;
import se.ixvotia.ida.goat.registries.UIRegistry;
import se.ixvotia.ida.goat.ui.ResourceTransferable;

/**
 * Dialog holding the checkable resource tree, the resource that is ticked when the dialog opens,
 * and the comment text that is sent with every upload.
 */
public class SVRSUploadDialog extends JDialog {
    private CheckBoxTree tree;
    /**
     * Resource given to the constructor; initialize ticks it, with its cascade, once the tree has
     * been filled.
     */
    private Resource resource;
    /**
     * Read by the upload worker when uploading starts, so whatever is typed before Upload is
     * pressed is what gets sent.
     */
    private JTextComponent commentBox;

    /*
     * Class to encapsulate a JTree and allow checking of nodes.
     */
    protected class CheckBoxTree extends AbstractEditor {
        /**
         * Repository this editor is registered with; openModel removes the previous registration
         * before adding a new one, so repeated opens do not register twice.
         */
        protected Repository currentModel;
        /*
         * Tree node holding either a resource or a folder title, with a checked state
         */
        protected class TreeEditorNode extends DefaultMutableTreeNode implements Comparable<Object> {
            private Resource content;
            private String title;
            private boolean isFolder = false;
            private boolean isChecked = false;

            public TreeEditorNode(Resource content) {
                this.content = content;
            }

            public TreeEditorNode(String title, boolean isFolder) {
                this.title = title;
                this.isFolder = isFolder;
            }

            public TreeEditorNode(String title, boolean isFolder, boolean isChecked) {
                this.title = title;
                this.isFolder = isFolder;
                this.isChecked = isChecked;
            }

            public boolean isFolder() {
                return isFolder;
            }

            public boolean isChecked() {
                return isChecked;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setChecked(boolean checked) {
                this.isChecked = checked;
            }

            public Resource getContent() {
                return content;
            }

            public void setContent(Resource content) {
                this.content = content;
            }

            /**
             * The label shows the resource title with "*" when it is dirty. Sorting uses this same
             * string, so the marker can move a node among its siblings.
             */
            @Override
            public String toString() {
                if (content == null)
                    return title;
                else
                    return content.getTitle() + (content.isDirty() ? "*" : "");
            }

            /**
             * DefaultMutableTreeNode.add goes through insert, so every added child also triggers
             * this re-sort by compareTo. With children "Alpha" and "Gamma", inserting "beta"
             * places it between them. The same sort puts the folders under the root in the order
             * Causes, Consequences, Security activities, Security goals, Threats, Vulnerabilities.
             */
            @Override
            public void insert(MutableTreeNode newChild, int childIndex) {
                super.insert(newChild, childIndex);
                this.children.sort(null);
            }

            @Override
            public int compareTo(Object o) {
                // Case-insensitive comparison of labels, so ordering follows what the user sees,
                // dirty marker included.
                return toString().compareToIgnoreCase(o.toString());
            }
        }

        /**
         * Records the tree that reported the selection and forwards a SelectionCommand carrying
         * the selected resource's identifier, or null for a folder or an empty selection.
         */
        private class TreeEditorTreeSelectionListener implements TreeSelectionListener {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                ModelID selected = null;
                selectedTree = ((JTree) evt.getSource());
                // The selection in localTree is cleared only when the event came from some other
                // tree.
                if (!selectedTree.equals(localTree))
                    localTree.clearSelection();

                TreeEditorNode node = (TreeEditorNode) selectedTree.getLastSelectedPathComponent();
                if (node != null) {
                    Resource content = node.getContent();
                    selected = (content == null) ? null : content.getIdentifier();
                }
                if (parent != null)
                    parent.receiveCommand(new SelectionCommand(selected));
            }
        }

        /**
         * A double click forwards an OpenCommand; pressing and releasing the mouse move the
         * selection to the row under the pointer.
         */
        private class TreeEditorMouseListener extends MouseAdapter {
            public TreeEditorMouseListener() {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click opens anything; the command carries the node's resource
                // identifier, or null for a folder, and goes to whichever editor is set as parent.
                if (e.getClickCount() == 2) {
                    ModelID selected = null;

                    TreeEditorNode node = (TreeEditorNode) ((JTree) e.getComponent()).getLastSelectedPathComponent();
                    if (node != null) {
                        Resource content = node.getContent();
                        selected = (content == null) ? null : content.getIdentifier();
                    }
                    if (parent != null)
                        parent.receiveCommand(new OpenCommand(selected, null));
                }
                Logger.instance().notice("Right-click entries in the tree to create content");
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Selecting on both press and release makes the row under the pointer the
                // selection before the click handler and any popup trigger read it, so
                // right-clicks select rows too.
                int selRow = ((JTree) e.getComponent()).getRowForLocation(e.getX(), e.getY());
                ((JTree) e.getComponent()).setSelectionInterval(selRow, selRow);
                Logger.instance().notice("Right-click entries in the tree to create content");
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int selRow = ((JTree) e.getComponent()).getRowForLocation(e.getX(), e.getY());
                ((JTree) e.getComponent()).setSelectionInterval(selRow, selRow);
                Logger.instance().notice("Right-click entries in the tree to create content");
            }
        }

        /**
         * Creates seven folder nodes and hangs them under the given root; addNode uses these
         * public fields to choose a folder from a core element's type.
         */
        protected class TreeEditorModel extends DefaultTreeModel {
            public TreeEditorNode causes = new TreeEditorNode("Causes", true);
            public TreeEditorNode consequences = new TreeEditorNode("Consequences", true);
            public TreeEditorNode securityActivities = new TreeEditorNode("Security activities", true);
            public TreeEditorNode securityGoals = new TreeEditorNode("Security goals", true);
            public TreeEditorNode vulnerabilities = new TreeEditorNode("Vulnerabilities", true);
            public TreeEditorNode threats = new TreeEditorNode("Threats", true);
            public TreeEditorNode models = new TreeEditorNode("Models", true);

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

        private JScrollPane jspTreeScrollerLocal;
        private JSplitPane jspSplit;
        protected JTree selectedTree;
        protected JTree localTree;
        /**
         * Flat list of every resource node, in the order they were added. getNodeID and
         * getCheckedList search it; folder nodes are never put here, so every entry has content.
         */
        protected ArrayList<TreeEditorNode> nodes = new ArrayList<TreeEditorNode>();
        protected TreeEditorModel localModel;

        /*
         * Constructor
         */
        public CheckBoxTree() {
            TreeEditorTreeSelectionListener selectionListener = new TreeEditorTreeSelectionListener();
            // Local tree
            localModel = new TreeEditorModel(new TreeEditorNode("", true));
            // Models are shown under their core element instead, so their folder is dropped from
            // this tree.
            localModel.models.removeFromParent();
            localTree = new JTree((TreeEditorNode) localModel.getRoot());
            localTree.setTransferHandler(new TreeEditorTransferHandler());
            localTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            localTree.addMouseListener(new TreeEditorMouseListener());
            localTree.addTreeSelectionListener(selectionListener);
            localTree.setBorder(new EmptyBorder(5, 5, 5, 5));
            // The renderer draws resource nodes as check boxes and the editor turns a click into a
            // check change; setEditable(true) is what lets JTree call that editor.
            localTree.setCellRenderer(new CheckBoxNodeRenderer());
            localTree.setCellEditor(new CheckBoxNodeEditor(localTree));
            localTree.setEditable(true);

            jspTreeScrollerLocal = new JScrollPane(localTree);
            jspSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            jspSplit.setTopComponent(jspTreeScrollerLocal);
            // panel comes from AbstractEditor; the tree sits in the top half of a vertical split
            // pane that has no bottom component.
            panel.setLayout(new GridBagLayout());
            panel.add(jspSplit, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            localTree.updateUI();

            // Setup keys for copy/paste
            ActionMap map = localTree.getActionMap();
            // Registering the actions under their own NAME lets the JTree's standard key bindings
            // find them; paste still does nothing, because the transfer handler refuses every
            // import.
            map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
            map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
            map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
            jspSplit.setResizeWeight(0.5);
        }

        /**
         * Scans nodes in the order they were added, not in tree order, and returns the content of
         * each checked node; the upload worker relies only on the resource types, not on this
         * order.
         */
        public ArrayList<Resource> getCheckedList(){
        	ArrayList<Resource> list = new ArrayList<Resource>();
        	for(TreeEditorNode n : nodes){
        		if(n.isChecked()){
        			list.add(n.getContent());
        		}
        	}
        	return list;
        }
        
        /**
         * Ticks the node whose content is exactly r, comparing by reference, then spreads the
         * tick. For a Model it ticks each element's resource and the model's core element; for a
         * CoreElement it ticks every model of that element. The early return on an already-checked
         * node ends cycles: ticking core element C with model M ticks C, then M, then C again,
         * which returns at once. A null or unknown r matches no node, so only the repaint runs.
         */
        public void checkResource(Resource r){
        	for(TreeEditorNode n : nodes){
        		if(n.getContent() == r){
        			if(n.isChecked()){
        				return;// If checked, then we have already been through this resource
        			}else{
        				n.setChecked(true);
        			}
        			if(r instanceof Model){
        				Model model = (Model) r;
    					// A model may report null elements; in that case only its core element is
    					// followed.
    					if(model.getElements()!=null){
        					for(ModelElement m : model.getElements()){
        						Resource res = m.getResource();
	        					checkResource(res);
	        				}
        				}
        				// getCoreElementFor can return null for a model that has no core element;
        				// the recursive call then matches nothing.
        				Resource parent = Repository.current().getCoreElementFor(r.getIdentifier());
        				checkResource(parent);
        			}        					
        			if(r instanceof CoreElement){
        				for(Model model : Repository.current().getModelsFor(r.getIdentifier())){
        					checkResource(model);
        				}
        			}     			
        		}
        	}
        	// The checked flag lives only on the node and no model event is fired, so the tree has
        	// to be repainted by hand to show it.
        	localTree.repaint();
        }
        
        /**
         * Records one flag per currently visible row, from top to bottom.
         */
        public ArrayList<Boolean> getExpandedRows() {
            ArrayList<Boolean> returnList = new ArrayList<>();
            for(int i = 0; i < localTree.getRowCount(); i++) {
                returnList.add(localTree.isExpanded(i));
            }
            return returnList;
        }
        
        /**
         * Applied top-down by row index. Expanding row i inserts its children as rows i+1 onward
         * before those indices are visited, which matches the order in which getExpandedRows
         * records them.
         */
        private void expandRows(ArrayList<Boolean> expandedRows) {
            for(int i = 0; i < expandedRows.size(); i++) {
                if (expandedRows.get(i)) {
                    localTree.expandRow(i);
                } else {
                    localTree.collapseRow(i);
                }
            }
        }

        @Override
        public void openModel(Resource model) {
            if (model != null)
                throw new UnsupportedModelException();
            if(currentModel != null)
        		currentModel.deleteObserver(this);
        	currentModel = Repository.current();
        	currentModel.addObserver(this);
            Iterator<Resource> it = Repository.current().getCached().iterator();
            while(it.hasNext()){
            	Resource element = it.next();
            	if (element instanceof CoreElement) {
                 	addNode(element);
                }
            }
            // Expansion is restored only after all nodes exist, because row indices have no
            // meaning before then.
            expandRows(Repository.current().getInformation().getExpandedRows());
            setTopNodeTitle(localModel);

            // addNode selects each node it creates, so the selection left by the last one is
            // cleared here.
            localTree.clearSelection();
            localTree.updateUI();

            //return visible scroll bars to zero position
            jspTreeScrollerLocal.getHorizontalScrollBar().setValue(0);
            jspTreeScrollerLocal.getVerticalScrollBar().setValue(0);
        }

        /**
         * Update an element, if it exists or add it if it does not.
         * @param element The element to update or add
         */
        private void updateNode(Resource element) {
            TreeEditorNode node = getNodeID(element.getIdentifier());
            if (node == null) {
                addNode(element);
            } else {
                // Element exists, so let's update the position if needed
                if (element instanceof CoreElement) {
                    // get models to remove
                    ArrayList<ModelID> childNodesToDelete = new ArrayList<ModelID>();
                    // Collects the identifiers of the model children currently under this node;
                    // each one the repository still lists is struck out below, and the rest are
                    // removed.
                    for (int i = 0; i < node.getChildCount(); i++) {
                        TreeNode child = node.getChildAt(i);
                        if (child instanceof TreeEditorNode && ((TreeEditorNode)child).getContent() instanceof Model) {
                            childNodesToDelete.add(((TreeEditorNode)child).getContent().getIdentifier());
                        }
                    }
                    // Each model the repository still lists for this element is updated
                    // recursively, which also adds a node for a model that is new.
                    for (Model m : Repository.current().getModelsFor(element.getIdentifier())) {
                        childNodesToDelete.remove(m.getIdentifier());
                        updateNode(m);
                    }
                    for (ModelID id : childNodesToDelete) {
                        TreeEditorNode child = getNodeID(id);
                        node.remove(child);
                    }
                } else if (element instanceof Model) {
                    // Check if still in the same position
                    CoreElement e = Repository.current().getCoreElementFor(node.getContent().getIdentifier());
                    // The detached node stays in nodes, so a later update can still find it and
                    // place it again.
                    if (e == null) {
                        
                        //     Not the same -> remove (add to root?)
                        node.removeFromParent();
                    } else {
                        // Find the parent node
                        TreeEditorNode parentNode = getNodeID(e.getIdentifier());
                        if (parentNode == null) {
                            // When the core element has no node yet, it is added together with its
                            // models, and this update ends.
                            addNode(e);
                            return;
                        } else {
                            //     If you find it, remove and add into that
                            parentNode.add(node);
                            localTree.expandPath(new TreePath(node.getPath()));
                            localTree.setSelectionPath(new TreePath(node.getPath()));
                            localTree.scrollPathToVisible(new TreePath(node.getPath()));
                        }
                    }
                } else {
                    // Unsupported element - we don't care
                }
            }
        }

        /**
         * Add an element to the tree. If a node for the element already exists, nothing is done.
         * @param element The element to add.
         */
        private void addNode(Resource element) {
            TreeEditorNode node = getNodeID(element.getIdentifier());

            if (node != null) {
                return;
            }
            
            // Resources that are neither models nor core elements get no node.
            if (element instanceof Model || element instanceof CoreElement) {

                // The root is the fallback parent, so a core element of none of the six listed
                // types is placed directly under it.
                TreeEditorNode parent = (TreeEditorNode) localModel.getRoot();
                TreeEditorNode treeNode = new TreeEditorNode(element);
                // The node goes into nodes before its models are added, so each model's recursive
                // addNode can find this node through getNodeID and attach to it.
                nodes.add(treeNode);

                if (element instanceof CoreElement) {
                    if (element instanceof SecurityGoal)
                        parent = localModel.securityGoals;
                    if (element instanceof SecurityActivity)
                        parent = localModel.securityActivities;
                    if (element instanceof Cause)
                        parent = localModel.causes;
                    if (element instanceof Vulnerability)
                        parent = localModel.vulnerabilities;
                    if (element instanceof Consequence)
                        parent = localModel.consequences;
                    if (element instanceof Threat)
                        parent = localModel.threats;
                    parent.add(treeNode);

                    // Add any models for this core element
                    ArrayList<Model> models = Repository.current().getModelsFor(element.getIdentifier());
                    for (Model m : models) {
                    	addNode(m);
                    }

                } else if (element instanceof Model) {
                    // A model whose core element has no node is kept in nodes but not attached to
                    // the tree.
                    CoreElement ce = Repository.current().getCoreElementFor(element.getIdentifier());
                    if (ce != null) {
                        parent = getNodeID(ce.getIdentifier());
                        if (parent != null)
                            parent.add(treeNode);
                    }

                }
                // Expanding, selecting and scrolling to each new node fires the selection
                // listener, so each addition also sends a SelectionCommand.
                localTree.expandPath(new TreePath(treeNode.getPath()));
                localTree.setSelectionPath(new TreePath(treeNode.getPath()));
                localTree.scrollPathToVisible(new TreePath(treeNode.getPath()));

                // reset horizontal scroll to zero position
                jspTreeScrollerLocal.getHorizontalScrollBar().setValue(0);
            }
        }

        /**
         * Remove the tree node for the specified element, if there is one.
         * @param element The element to remove
         */
        private void removeNode(Resource element) {
            TreeEditorNode node = getNodeID(element.getIdentifier());
            if (node != null) {
                nodes.remove(node);
                node.removeFromParent();
            }
        }

        /**
         * Get a tree node for the specified ID.
         * @param id The identifier to look for
         * @return The matching node, or null if there is none
         */
        private TreeEditorNode getNodeID(ModelID id) {
            // Linear search comparing ModelID with equals; the first match wins.
            Iterator<TreeEditorNode> it = nodes.iterator();
            while (it.hasNext()) {
                TreeEditorNode node = it.next();
                if (node.getContent().getIdentifier().equals(id))
                    return node;
            }
            return null;
        }

        private void setTopNodeTitle(TreeEditorModel model) {
            // The root shows the trimmed file name, "[New repository]" when that name is empty,
            // and " (needs save)" when the repository is dirty; a dirty repository saved as
            // "risks" shows "risks (needs save)".
            String title = Repository.current().getInformation().getTrimmedFilename();
            if ("".equals(title))
                title = "[New repository]";
            if (Repository.current().isDirty())
                title += " (needs save)";
            ((TreeEditorNode) model.getRoot()).setTitle(title);
        }
        
        @Override
        public void update(final Observable o, final Object arg) {

            if(!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        update(o, arg);
                    }
                });
                return;
            }

            // arg must be an ObserverMessage; a message that is not an add, edit or remove only
            // refreshes the root title.
            ObserverMessage message = (ObserverMessage) arg;
            if (message instanceof AddMessage) {
                addNode(message.getObject());
                localTree.updateUI();
            } else if (message instanceof EditMessage) {
                updateNode(message.getObject());
                localTree.updateUI();
            } else if (message instanceof RemoveMessage) {
                removeNode(message.getObject());
                localTree.updateUI();
            } 
            setTopNodeTitle(localModel);
        }

        @Override
        public void closeModel() {
            // Stops repository notifications; the dialog calls this when it is hidden.
            Repository.current().deleteObserver(this);
        }

        @Override
        public void receiveCommand(Command command) {
            if(parent!=null){
                parent.receiveCommand(command);
            }
        }   

        @Override
        public Model getModel() {
            return null;
        }

        public void setDragEnabled(boolean enabled) {
            localTree.setDragEnabled(enabled);
        }
        /**
         * selectedTree is assigned only by the selection listener, so this reads the tree that
         * last reported a selection.
         */
        public Resource getSelected() {
            TreeEditorNode node = (TreeEditorNode) selectedTree.getLastSelectedPathComponent();
            if (node != null) {
                return node.getContent();
            } else {
                 return null;
            }
        }
        
         /*
         * Custom transfer handler
         */
        public class TreeEditorTransferHandler extends TransferHandler {

            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                return(false);
            }

            @Override
            public int getSourceActions(JComponent c) {
                JTree tree = (JTree) c;
                TreeEditorNode node = (TreeEditorNode) tree.getLastSelectedPathComponent();
                if (node != null && node.getContent() != null) {
                    return (TransferHandler.COPY);
                } else
                {
                    return (TransferHandler.NONE);
                }            	
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                return false;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                JTree tree = (JTree) c;
                TreeEditorNode node = (TreeEditorNode) tree.getLastSelectedPathComponent();
                if (node != null && node.getContent() != null) {
                    return new ResourceTransferable(node.getContent());
                }
                return null; // Nothing to drag
            }

            @Override
            protected void exportDone(JComponent c, Transferable data, int action) {
            }
        }
        
        /**
         * Renders non-folder nodes as check boxes showing whether the node is checked,
         * and folder nodes with the default tree renderer.
         */
        class CheckBoxNodeRenderer implements TreeCellRenderer {
            /**
             * One check box is reused for every resource cell; the editor reads its state to learn
             * the user's choice.
             */
            private JCheckBox leafRenderer = new JCheckBox();
            private DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();

            /**
             * Colours are read from the look and feel once, when the renderer is built.
             */
            Color selectionBorderColor, selectionForeground, selectionBackground,
                    textForeground, textBackground;

            protected JCheckBox getLeafRenderer() {
                return leafRenderer;
            }

            public CheckBoxNodeRenderer() {
            	
            	Font fontValue;
            	fontValue = UIManager.getFont("Tree.font");
            	if (fontValue != null) {
            	    leafRenderer.setFont(fontValue);
            	}
            	Boolean booleanValue = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
            	leafRenderer.setFocusPainted((booleanValue != null) && (booleanValue.booleanValue()));

            	selectionBorderColor = UIManager.getColor("Tree.selectionBorderColor");
            	selectionForeground = UIManager.getColor("Tree.selectionForeground");
            	selectionBackground = UIManager.getColor("Tree.selectionBackground");
            	textForeground = UIManager.getColor("Tree.textForeground");
            	textBackground = UIManager.getColor("Tree.textBackground");
            }

            @Override
			public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean selected, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {
            	
            	TreeEditorNode node = (TreeEditorNode) value;
            	Resource element = node.getContent();

            	Component returnValue;
            	// The choice depends on isFolder, not on the leaf flag, so an empty folder is
            	// still drawn as a folder and a core element with model children is still drawn as
            	// a check box.
            	if (!node.isFolder()) {
            	    // convertValueToText ends up calling the node's toString, so the dirty marker
            	    // shows here too.
            	    String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
            	    leafRenderer.setText(stringValue);
            	    leafRenderer.setSelected(node.isChecked());
            	    leafRenderer.setEnabled(tree.isEnabled());

            	    if (selected) {
            	       	leafRenderer.setForeground(selectionForeground);
            	    	leafRenderer.setBackground(selectionBackground);
            	   	} else {
            	   		leafRenderer.setForeground(textForeground);
            	   		leafRenderer.setBackground(textBackground);
            	   	}
            	   	returnValue = leafRenderer;
            	} else {
            		returnValue = nonLeafRenderer.getTreeCellRendererComponent(tree, value, selected,
            	    expanded, leaf, row, hasFocus);
            		// Only a folder-style node that carries a resource gets a type icon from
            		// UIRegistry.
            		if (element != null) {
            			ImageIcon icon = UIRegistry.getIcon(element.getClass());
            		    if (icon != null) {
            		        ((DefaultTreeCellRenderer)returnValue).setIcon(icon);
            		    }
            		}
            	}
            	return returnValue;
            }
        }

        /**
         * Editor, to support the checkBox interaction.
         */
        class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

            /**
             * This editor has its own renderer, so its check box is separate from the one the tree
             * uses for painting.
             */
            CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

            ChangeEvent changeEvent = null;

            JTree tree;
            /**
             * Set by isCellEditable to the node under the mouse; getCellEditorValue acts on it.
             */
            TreeEditorNode currentNode;

            public CheckBoxNodeEditor(JTree tree) {
                this.tree = tree;
            }

            @Override
            public Object getCellEditorValue() {
            	
            	JCheckBox checkbox = renderer.getLeafRenderer();
            	if(checkbox.isSelected()){
            		checkResource(currentNode.getContent());
            	}else{
            		currentNode.setChecked(false);
            	}
            	return currentNode;
            }

            @Override
            public boolean isCellEditable(EventObject event) {
                boolean returnValue = false;
                if (event instanceof MouseEvent) {
                    MouseEvent mouseEvent = (MouseEvent) event;
                    TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                    if (path != null) {
                        Object node = path.getLastPathComponent();
                        if ((node != null) && (node instanceof DefaultMutableTreeNode)) {
                            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
                            if (treeNode instanceof TreeEditorNode) {
                                    TreeEditorNode editorNode = (TreeEditorNode) treeNode;
                                returnValue = !editorNode.isFolder();
                                currentNode = editorNode;
                            }
                        }
                    }
                }
                return returnValue;
            }

            @Override
            public Component getTreeCellEditorComponent(JTree tree, Object value,
                    boolean selected, boolean expanded, boolean leaf, int row) {
                // Rendered as selected, so the check box being edited uses the selection colours.
                Component editor = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
                ItemListener itemListener = new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent itemEvent) {
                        // Stopping the edit as soon as the box toggles means a single click
                        // commits the change.
                        if (stopCellEditing()) {
                            fireEditingStopped();
                        }
                    }
                };
                // The check box belongs to this editor's renderer and outlives each edit; without
                // this guard, every edit would add one more listener.
                if (editor instanceof JCheckBox && ((JCheckBox) editor).getItemListeners().length == 0) {
                    ((JCheckBox) editor).addItemListener(itemListener);
                }
                return editor;
            }
        }
    }
    
    /**
     * Builds and lays out the dialog at once; it becomes visible only when the caller shows it.
     */
    public SVRSUploadDialog(JFrame parent, Resource r){
        super(parent);
        this.resource = r;
    	initialize();
    }
    
    /**
     * Five rows by fifteen columns, wrapping at word boundaries.
     */
    private JTextArea createCommentBox(){
    	JTextArea area = new JTextArea(5,15);
    	area.setLineWrap(true);
    	area.setWrapStyleWord(true);
    	area.setEditable(true);
    	
    	return area;
    }

	/**
	 * The tree is filled before anything else, and the resource given to the constructor is ticked
	 * last, once every node exists.
	 */
	private void initialize() {
		JPanel buttonPanel = new JPanel();
		JPanel commentPanel = new JPanel();
		commentBox = createCommentBox();
		tree = new CheckBoxTree();
		// openModel accepts only null and fills the tree from the current repository.
		tree.openModel(null);
        // Parent that accepts commands and does nothing with them, so the selection and open
        // commands the tree forwards have somewhere to go.
        AbstractEditor editor = new AbstractEditor() {
            
            @Override
            public void update(Observable o, Object arg) {
            }

            @Override
            public void openModel(Resource element) {
            }

            @Override
            public void closeModel() {
            }

            @Override
            public Model getModel() {
                return null;
            }

            @Override
            public void receiveCommand(Command command) {
                if(command instanceof OpenCommand){
                }
            }
        };
        tree.setParent(editor);
		this.setTitle("SVRS upload");
		
		// These bounds set the size; setLocationRelativeTo below moves the dialog next to the main
		// window.
		this.setBounds(100, 20, 500, 600);
		
		JButton upload = new JButton(new AbstractAction("Upload") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The ticked list is taken on the event thread before the worker starts, so later
				// clicks in the tree do not change what is uploaded.
				final ArrayList<Resource> uploadList = tree.getCheckedList();
            	// The progress dialog opened here is closed in done, whatever way the background
            	// work ends.
            	SVRSDialog.instance().open("Uploading", "Checking for resources to upload...");
                  new SwingWorker<Void, Void>() {
            		  
                    @Override
                    protected Void doInBackground() throws Exception {
                    	boolean missingResources = false;
                    	for(Resource r : uploadList){
                    		Resource parent = Repository.current().getCoreElementFor(r.getIdentifier());
                    		if(r instanceof Model && parent != null && (!SVRSRepository.instance().contains(parent.getIdentifier()) || !uploadList.contains(parent))){
                    			missingResources = true;
                    		}                   		
                    	}
                    	missingResources = false;
                    	if(missingResources){
                            SVRSDialog.instance().close();
                    		JOptionPane.showMessageDialog(MainWindow.instance(), "One or more modeled core elements has not been uploaded yet.", "Error", JOptionPane.ERROR_MESSAGE);                    		
                    	}else{
                            // A null text becomes an empty comment.
                            String comment = commentBox.getText() == null ? "" : commentBox.getText();
                            SVRSDialog.instance().setDescription("Uploading resources");
                            Iterator<Resource> iterator = uploadList.iterator();
                            ArrayList<Resource> coreElementsList = new ArrayList<Resource>();
                            ArrayList<Resource> modelsList = new ArrayList<Resource>();
                            ArrayList<Resource> categoriesList = new ArrayList<Resource>();
                            // Category is tested inside the CoreElement branch, so categories get
                            // their own list instead of joining the core elements. The lists are
                            // uploaded core elements first, then categories, then models.
                            while(iterator.hasNext()){
                                Resource singleResource = iterator.next();
                                if(singleResource instanceof CoreElement){
                                    if(singleResource instanceof Category) {
                                        categoriesList.add(singleResource);
                                    } else {
                                        coreElementsList.add(singleResource);
                                    }
                                }else if(singleResource instanceof Model){
                                    modelsList.add(singleResource);
                                }
                            }
                            
                            for (int i = 0; i < coreElementsList.size(); i++) {
                                Resource coreElement = coreElementsList.get(i);
                                ModelID coreElementID = coreElement.getIdentifier();
                                // The version is read before uploading. If the server already held
                                // that version and the upload succeeds, the local copy is moved to
                                // the next version with its name kept; version 3 becomes 4.
                                int version = coreElementID.getVersion();
                                boolean containVersion = SVRSRepository.instance().contains(coreElementID, version);
                                boolean successfullyUploaded = false;
                                ArrayList<ModelID> relatedElements = Repository.current().getBackwardCoreElementsID(coreElementID);

                                // The third upload argument is true exactly when
                                // getBackwardCoreElementsID returns a non-empty list for this
                                // element.
                                if (relatedElements != null &&  !relatedElements.isEmpty()) {
                                    successfullyUploaded = SVRSRepository.instance().upload(coreElement,comment, true);
                                } else {
                                    successfullyUploaded = SVRSRepository.instance().upload(coreElement,comment, false);
                                }
                                if (containVersion && successfullyUploaded) {
                                    Repository.current().replaceProperties(coreElement, version + 1, (String) coreElement.getProperty("name"));
                                }
                            }

                            // Categories use the same argument rule but never have their local
                            // version changed.
                            for (int i = 0; i < categoriesList.size(); i++) {
                                Resource category = categoriesList.get(i);
                                ArrayList<ModelID> relatedElements = Repository.current().getBackwardCoreElementsID(category.getIdentifier());

                                if (relatedElements != null && !relatedElements.isEmpty()) {
                                    SVRSRepository.instance().upload(category, comment, true);
                                } else {
                                    SVRSRepository.instance().upload(category, comment, false);
                                }
                            }

                            for (int i = 0; i < modelsList.size(); i++) {
                                Resource model = modelsList.get(i);
                                ModelID modelID = model.getIdentifier();
                                int version = modelID.getVersion();
                                boolean containVersion = SVRSRepository.instance().contains(modelID, version);
                                // Models are always uploaded with false as the third argument.
                                boolean successfullyUploaded = SVRSRepository.instance().upload(model, comment, false);
                                if (containVersion && successfullyUploaded) {
                                    Repository.current().replaceProperties(model, version + 1, (String) model.getProperty("name"));
                                }
                            } 
                    	}
                        return null;
                    }
                    @Override
                    public void done(){
                        SVRSDialog.instance().close();
                    }
                }.execute();	
                // The dialog hides at once while the upload goes on in the background; hiding it
                // also detaches the tree from the repository.
                SVRSUploadDialog.this.setVisible(false);
			}
		});
		
		JButton cancel = new JButton(new AbstractAction("Cancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding, not disposing; the componentHidden listener still detaches the tree.
				SVRSUploadDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(upload);
		buttonPanel.add(cancel);
		
		commentPanel.setLayout(new GridBagLayout());
		commentPanel.setBorder(BorderFactory.createTitledBorder("Upload comments"));
	    // The vertical scroll bar is always shown; the horizontal one appears only when needed,
	    // which line wrapping mostly prevents.
	    commentPanel.add(new JScrollPane(commentBox, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH ,new Insets(4, 4, 4, 4), 0, 0));
	
		Container jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());
		// Only the tree row has a vertical weight, so the tree takes all extra height while the
		// comment and button rows keep their preferred size.
		jContentPane.add(tree.getPanel(),new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
		jContentPane.add(commentPanel,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
		jContentPane.add(buttonPanel,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.setContentPane(jContentPane);
		
		this.setLocationRelativeTo(MainWindow.instance());
		// Cancel, Upload and any other way of hiding the dialog all end up here.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				tree.closeModel(); // the dialog is not shown again
			}
		});
		
		// Ticks the given resource and everything checkResource spreads to.
		tree.checkResource(resource);
	}	
}
