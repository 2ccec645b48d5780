package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.actions.MoveObjectsAction;
import se.ixvotia.ida.goat.actions.OpenResourceAction;
import se.ixvotia.ida.goat.actions.SetPropertyAction;
import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.ObserverMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;
import se.ixvotia.ida.goat.ui.ResourceTransferable;

public abstract class AbstractGraphEditor<T extends Model & SecurityGraphModel> extends AbstractEditor {
	
	protected T model;
	protected JScrollPane jspGraphPane;
	protected GoatGraph graph;
	protected JGraphModelAdapter graphModelAdapter;
	protected EditorGraphModel editorGraphModel;
	protected boolean modelOpen = false; // False if no model is open
	private boolean updating = false;
	
	/**
	 * A GraphEditorCommandContext is used to pass the current state
	 * of the graph editor to actions.
	 *
	 */
	public class GraphEditorCommandContext {
		/**
		 * The sub-component that is the source of the action
		 */
		public Component component; 
		/**
		 * The position of the event 
		 */
		public Point where;
		/**
		 * The object that has been clicked
		 */
		public Object target;
		/**
		 * The edge that has been clicked
		 */
		public GraphModelElement connection;
		/**
		 * Indicates if connection is an incoming or outgoing edge
		 */
		public boolean directedIn;
	
		public GraphEditorCommandContext(MouseEvent e, Object target, GraphModelElement connection, boolean directedIn) {
			component = e.getComponent();
			where = e.getPoint();
			this.target = target; 
			this.connection = connection;
			this.directedIn = directedIn;
		}
		
		/**
		 * Context setup when the action is not the result of a MouseEvent;
		 * uses the current mouse location on the graph, or the centre of the
		 * visible area if the mouse is outside it.
		 */
		public GraphEditorCommandContext() {
			PointerInfo pointer = MouseInfo.getPointerInfo();
			Point location = new Point(pointer.getLocation());
			SwingUtilities.convertPointFromScreen(location, graph);
			Rectangle r = graph.getVisibleRect();
			if (!r.contains(location))
				location.setLocation(r.getCenterX(),r.getCenterY());
			component = graph;
			where = location;
			connection = null;
			directedIn = false;
			target = null;
		}
		
		public Point getScreenPosition() {
			Point p = new Point(where);
			SwingUtilities.convertPointToScreen(p, component);
			return p;
		}
	}
	
	/** Deletes, nudges or deselects the selection from the keyboard.
	 */
	protected class GraphEditorKeyListener extends KeyAdapter {
		private int getNudgeAmount(KeyEvent e) {
			if ((e.getModifiers() & KeyEvent.SHIFT_MASK) != 0)
				return 10;
			else
				return 1;
		}
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_DELETE:
				Action action = new DeleteEditorObjectsAction(AbstractGraphEditor.this, graph.getSelectionCells());
				action.actionPerformed(null);
				break;
			case KeyEvent.VK_UP:
				nudgeSelection(0,-1*getNudgeAmount(e));
				break;
			case KeyEvent.VK_DOWN:
				nudgeSelection(0,getNudgeAmount(e));
				break;
			case KeyEvent.VK_LEFT:
				nudgeSelection(-1*getNudgeAmount(e),0);
				break;
			case KeyEvent.VK_RIGHT:
				nudgeSelection(getNudgeAmount(e),0);
				break;	
			case KeyEvent.VK_ESCAPE:
				graph.setSelectionCells(new Object[0]);
				break;
			}
		}
		
	}
	
	/** Passes a single selected element on to the parent, or null otherwise.
	 *
	 */
	protected class GraphEditorGraphSelectionListener implements GraphSelectionListener {

		public void valueChanged(GraphSelectionEvent e) {
			Object[] selected = graph.getSelectionCells();
			if (selected.length == 1 && selected[0] instanceof GraphModelElement) {
				ModelID selectedId = ((GraphModelElement)selected[0]).getIdentifier();
				parent.receiveCommand(new SelectionCommand(selectedId));
			} else {
				parent.receiveCommand(new SelectionCommand(null));
			}
		}
	}
	
	/** Handles double-clicks on nodes and edges and passes press/release events
	 * on to the maybeShowPopup() method.
	 */
	protected class GraphEditorMouseListener extends MouseAdapter {
		
		public void mouseClicked(MouseEvent e) {
			// Double-click opens the linked model or toggles an edge control point
			Object cell = graph.getSelectionCellAt(e.getPoint());
			GraphEditorCommandContext ctx = new GraphEditorCommandContext(e, getPopupTargetAt(e.getPoint()), null, false);
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2
					&& cell instanceof GraphModelElement) {
				GraphModelElement node = (GraphModelElement)cell;
				if (node.getResource() != null) {
					Collection<Model> links = Repository.current().getModelsFor(node.getResource().getIdentifier());
					if (links != null && links.size() == 1) {
						receiveCommand(new OpenCommand(((Model)links.toArray()[0]).getIdentifier(),null));
					}
				}
			}
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2
					&& cell instanceof GraphModelEdge) {
				GraphModelEdge edge = (GraphModelEdge)cell;
				if (edge.isBendable()) {
					if (edge.isCloseToControlPoint(ctx.where))
						edge.removeControlPoint(ctx.where);
					else
						edge.addControlPoint(ctx.where);
				}
			}
		}
		
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
		
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

	}
	
	protected AbstractGraphEditor() {
		
		editorGraphModel = new EditorGraphModel(null);
		graphModelAdapter = new JGraphModelAdapter(editorGraphModel);
		graph = new GoatGraph(graphModelAdapter);
		
		
		graph.addGraphSelectionListener(getGraphSelectionListener());
		graph.addMouseListener(getMouseListener());
		graph.addKeyListener(getKeyListener());
		
		// Custom cell views
		graph.getGraphLayoutCache().setFactory(new CellViewFactory());		
		
		// Drag and drop
		graph.setTransferHandler(new GraphTransferHandler());
		
		ActionMap map = graph.getActionMap();
		map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
	    map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
	    map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

		jspGraphPane = new JScrollPane(graph);
		panel.setLayout(new GridBagLayout());
		panel.add(jspGraphPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	}
	
	protected KeyListener getKeyListener() {
		return new GraphEditorKeyListener();
	}

	protected GraphSelectionListener getGraphSelectionListener() {
		return new GraphEditorGraphSelectionListener();
	}
	
	protected MouseListener getMouseListener() {
		return new GraphEditorMouseListener();
	}
	
	protected void openModel(T element){
		model = element;
		//we want to receive update messages
		model.addObserver(this);
		modelOpen=true;
		
		//Wrap the model's graph in a new editor graph model
		editorGraphModel = new EditorGraphModel(model.getGraph());

        //insert new model
		graphModelAdapter = new JGraphModelAdapter(editorGraphModel);
		graph.setModel(graphModelAdapter);
	}
	
	public void closeModel() {
		if (model != null) {
			model.deleteObserver(this);
			model = null;
		}
		modelOpen = false;
	}
	
	/** Returns (a pointer to) the model.
	 * This will retrieve null if no model is open.
	 * @return The open model, or null
	 */
	public T getModel() {
		return model;
	}
	
	public JScrollPane getScrollPane() {
		return jspGraphPane;
	}
	
	public JGraph getGraph() {
		return graph;
	}
	
	/**
	 * @return The selected editor graph model element, null if the selection cell is not one
	 */
	public GraphModelElement getSelectedNode() {
		if (!(graph.getSelectionCell() instanceof GraphModelElement)) {
			return null;
		}
		return (GraphModelElement)graph.getSelectionCell();
	}
	
	/**
	 * @return True is an edge is selected
	 */
	public boolean isEdgeSelected(){
		return graph.getSelectionCell() instanceof GraphModelEdge;
	}
	
	/**
	 * Get the first graph model element at a Point in the graph
	 * @param point
	 * @return The element, or null if there is none
	 */
	public GraphModelElement getEditorNodeAt(Point2D point) {
		Object objectAtLocation = graph.getFirstCellForLocation(point.getX(), point.getY());
		if (objectAtLocation instanceof GraphModelElement) {
			return (GraphModelElement)objectAtLocation;
		} else {
			return null;
		}
	}
	
	/**
	 * Checks if the given node is among the cells at this visual point.
	 * @param node
	 * @param point
	 * @return True if the node is at the point
	 */
	public boolean isNodeAtPoint(Object node, Point2D point) {
		Object cell = graph.getFirstCellForLocation(point.getX(),point.getY());
		Object top = cell;
		while (cell != null && node != cell) {
			cell = graph.getNextCellForLocation(cell, point.getX(), point.getY());
			if (cell == top) {
				cell = null;
			}
		}
		return (cell != null);
	}
	
	/**
	 * Get the object associated with the popup: the selected cell at the given Point if any,
	 * otherwise the first cell at the Point.
	 * @param point
	 * @return The target, or null
	 */
	public Object getPopupTargetAt (Point2D point) {
		Object target = graph.getSelectionCellAt(point);
		if (target == null) {
			target = graph.getFirstCellForLocation(point.getX(), point.getY());
		}
		return target;
	}
	
	/**
	 * Marks the bounds of a Graph Edge dirty.
	 * @param edge
	 */
	protected void invalidateGraphEdge(GraphModelEdge edge) {
		// Obtain Bounds of edge
		Rectangle2D bounds = GraphConstants.getBounds(edge.getAttributes());
		if (bounds != null) {
			// Invalidate old location
			graph.addOffscreenDirty(bounds);
		}
	}
	
	protected void invalidateGraphCell(GraphModelElement node) {
		// Obtain Bounds of node
		Rectangle2D bounds = GraphConstants.getBounds(node.getAttributes());
		if (bounds != null) {
			// Invalidate old location
			graph.addOffscreenDirty(bounds);
		}
	}
	
	public void updateGraph(GraphModelElement node) {
		if (node == null)
			return;
		invalidateGraphCell(node);
		graph.getGraphLayoutCache().refresh(graph.getGraphLayoutCache().getAllViews(), false);
		graph.repaint();
	}
	
	/**
	 * Moves selected objects, with dx and dy amount of pixels
	 * @param dx
	 * @param dy
	 */
	public void nudgeSelection(int dx, int dy) {
		Action action = new MoveObjectsAction(this, graph.getSelectionCells(), dx, dy);
		action.actionPerformed(null);
	}
	
	/**
	 * Moves the specified node to the x and y position given, these must 
	 *  be the top-left corner of the object
	 * @param n
	 * @param x
	 * @param y
	 */
	public void moveNode(GraphModelElement n, double x, double y){
		//changing the graph constants
		AttributeMap map = new AttributeMap();
			
		Rectangle2D r = GraphConstants.getBounds(n.getAttributes());
		GraphConstants.setBounds(map, new Rectangle2D.Double(x,y,r.getWidth(),r.getHeight()));
		//comitting the changes
		graph.getGraphLayoutCache().editCell(n, map);
	}
	
	/**
	 * Explicitly deletes the specified objects (or the selection, if null) from the security model
	 * @param objects
	 */
	public void deleteObjects(Object[] objects) {
		if(objects == null) {
			objects = graph.getSelectionCells();
		}
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof GraphModelEdge) {
				getModel().deleteEdge((GraphModelEdge) objects[i]);
			} else if (objects[i] instanceof GraphModelElement && getModel().canDeleteNode((GraphModelElement)objects[i])) {
				getModel().deleteNode((GraphModelElement) objects[i]);
			}
		}
	}
	
	public abstract boolean viableStart(GraphModelElement node);
	
	protected abstract JPopupMenu getPopupMenuFor(GraphEditorCommandContext ctx, JPopupMenu menu);
	
	/**
	 * @param menu The menu to be checked
	 * @return True if the menu is not empty, and does not have a separator as its last element
	 */
	protected boolean needsSeparator(Container menu) {
		if (menu.getComponentCount() == 0) {
			return false;
		}
		if (menu.getComponent(menu.getComponentCount()-1) instanceof JSeparator) {
			return false;
		}
		return true;
	}
	
	/** Show the editors popup menu if e is a popup trigger. The target under the mouse is selected unless it
	 *  already is part of the selection. The items from getPopupMenuFor() come first, followed by an autosize
	 *  toggle and open-model items for the first selected node having the autosize property, a delete item if
	 *  any selected object can be deleted, and lock/unlock items for one or two selected nodes. Nothing is
	 *  shown if the menu ends up empty.
	 *
	 * @param e
	 */
	protected void maybeShowPopup(MouseEvent e){
		if (e.isPopupTrigger()) {
			
			GraphEditorCommandContext ctx = new GraphEditorCommandContext(e, getPopupTargetAt(e.getPoint()), null, false);
			
			boolean found = false;
			for (Object cell : graph.getSelectionCells()) {
				if (ctx.target == cell) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				if (ctx.target != null) {
					graph.setSelectionCell(ctx.target);
				}
			}

			JPopupMenu menu = new JPopupMenu();
			// Subclass-specific items come first
			getPopupMenuFor(ctx, menu);
			
			// Now autosize and delete, if applicable
			
			// Toggle autosize on all selected objects, based on the first node that has the property
			if (graph.getSelectionCount() > 0) {
				for (Object cell : graph.getSelectionCells()) {
					if (cell instanceof GraphModelElement && ((GraphModelElement)cell).hasProperty("goat.autosize")) {
						GraphModelElement node = (GraphModelElement) cell;
						// Add autosize 
						if (needsSeparator(menu)) menu.addSeparator();
						Boolean val = (Boolean)node.getProperty("goat.autosize");
						JCheckBoxMenuItem item = new JCheckBoxMenuItem("Autosize", val.booleanValue());
						item.setAction(new SetPropertyAction("goat.autosize", new Boolean(!val.booleanValue()), graph.getSelectionCells()));
						item.setText("Autosize");
						menu.add(item);
						//And now add open associated models
						if (node.getResource() != null) {
							Collection<Model> links = Repository.current().getModelsFor(node.getResource().getIdentifier());
							if (links != null && links.size() > 0) {
								if (needsSeparator(menu)) menu.addSeparator();
								for (Iterator<Model> it = links.iterator(); it.hasNext();) {
									Model model = it.next();
									menu.add(new JMenuItem(new OpenResourceAction(this, model, model.getTitle() + " (" + model.getClass().getSimpleName() + ")", null)));
								}
							}
						}
						// Only the first such node is used
						break;
					}
				}
			}
			
			// If any selected object can be deleted, offer to delete the selection
			if (graph.getSelectionCount() > 0) {
				Object[] selected = graph.getSelectionCells();
				for (Object cell : selected) {
					if (!(cell instanceof GraphModelElement) || getModel().canDeleteNode((GraphModelElement)cell)) {
						if (needsSeparator(menu)) menu.addSeparator();
						menu.add(new DeleteEditorObjectsAction(this, graph.getSelectionCells()));
						break;
					}
				}
			}
			
			// Add lock and unlock menu options, if applicable
			// If the two objects are locked unlock them
			if (graph.getSelectionCount() > 0) {
				ArrayList<GraphModelElement> cells = new ArrayList<GraphModelElement>();
				for (Object cell : graph.getSelectionCells()) {
					if (cell instanceof GraphModelElement)
						cells.add((GraphModelElement)cell);
				}
				if (cells.size() == 2) {
					if (cells.get(0).isLockedTo(cells.get(1))) {
						menu.add(new LockEditorObjectsAction(this, cells, true));
					} else {
						menu.add(new LockEditorObjectsAction(this, cells, false));
					}
				} else if (cells.size() == 1) {
					if (cells.get(0).isLocked()) {
						menu.add(new LockEditorObjectsAction(this, cells, true));
					}
				} 
			}
			if (menu.getComponentCount() == 0)
				return;
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	
	/**
	 * Can the Editor import this resource?
	 * @param r Resource that could be imported
	 * @return True if the resource can be imported
	 */
	public abstract boolean canImportResource(Resource r);
	
	/**
	 * Imports the resource into the editor.
	 * @return True if the import was successful, false otherwise.
	 */
	public abstract boolean importResource(Resource r, GraphEditorCommandContext ctx);

	public class GraphTransferHandler extends TransferHandler {
		
		public boolean canImport(TransferSupport support) {
			if (support.isDataFlavorSupported(ResourceTransferable.GOAT_RESOURCE_FLAVOR)) {
				ArrayList<ModelID> resources = null;
				
				try {
					Transferable t = support.getTransferable();
					resources = (ArrayList<ModelID>)t.getTransferData(ResourceTransferable.GOAT_RESOURCE_FLAVOR);
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
				
				for (ModelID id : resources) {
					if(canImportResource(Repository.current().get(id))) {
						return true;
					}
				}
				
			}
			return false;
		}
		
		public int getSourceActions(JComponent c) {
			JGraph graph = (JGraph)c;
			Object[] selection = graph.getSelectionCells();
			if (selection != null) {
				for (Object cell : selection) {
					if (cell instanceof Resource) {
						return COPY;
					}
				}
			}
			return NONE;
		}
		
		public boolean importData(TransferSupport support) {
			
			ArrayList<ModelID> resources = null;
			
			try {
				resources = (ArrayList<ModelID>)support.getTransferable().getTransferData(ResourceTransferable.GOAT_RESOURCE_FLAVOR);
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			
			GraphEditorCommandContext ctx = new GraphEditorCommandContext();
			boolean imported = false;
			
			for(ModelID id : resources){
				Resource r = Repository.current().get(id);
				if(canImportResource(r))
					imported |= importResource(r, ctx);
			}

			return imported;
		}
		
		protected Transferable createTransferable(JComponent c) {
			JGraph graph = (JGraph)c;
			Object[] selection = graph.getSelectionCells();
			if (selection != null) {
				return new ResourceTransferable(selection);
			}
			return null;
		}
		
		protected void exportDone(JComponent source, Transferable data, int action) {
		};
		
	};
	
	
	public void update(Observable o, Object arg) {
		if(!SwingUtilities.isEventDispatchThread()){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					update(o, arg);
				}
			});
			return;
		}
		if(!updating) {

			try {
				updating = true;
				ObserverMessage message = (ObserverMessage)arg; 
				if (message instanceof EditMessage && modelOpen) {
					if (message.getObject() instanceof GraphModelElement)
						updateGraph((GraphModelElement)message.getObject()); 

				} else if (message instanceof ResizeMessage && modelOpen) {
					if (message.getObject() instanceof GraphModelElement) {
						correctWidth((GraphModelElement)message.getObject());
					}
				}
			} finally {
				updating = false;
			}
		}
	}
	
	protected void correctWidth(GraphModelElement node) {
		java.awt.geom.Rectangle2D.Double currentBounds = node.getGOATBounds();
		if (currentBounds == null) 
			currentBounds = new java.awt.geom.Rectangle2D.Double();
		// Adjust if it has autosize 
		if ((Boolean)node.getProperty("goat.autosize", Boolean.FALSE)) {
			FontMetrics fm = graph.getFontMetrics(graph.getFont());
			double centerX = currentBounds.x+currentBounds.width/2;
			double newWidth = fm.stringWidth(node.getTitle())+20;
			double newX = centerX-newWidth/2;
			node.setGOATBounds(new java.awt.geom.Rectangle2D.Double(newX,currentBounds.y,newWidth,26));
		} 
	}
	


}
