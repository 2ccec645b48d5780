/*
 * Wraps a SecurityGoal as an editable graph model whose nodes and edges live in a
 * GraphModelImplementation delegate, to which most graph queries and mutations are forwarded. The
 * constructor creates a root SGITSecurityGoal tied to the goal's identifier, and getRootElement
 * finds it again by matching that identifier. canBeConnected gates addElementEdge, which also
 * styles the new edge and may ask the user for a relationship label. The model observes every node
 * added through addNode, deleting nodes on remove messages and re-broadcasting edits. print lays
 * out the graph through a temporary editor and adds a text block of indicator descriptions ordered
 * by step.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.actions.DeleteResourceAction;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.GraphModelImplementation;
import se.ixvotia.ida.goat.models.ListenableDirectedMultiGraph;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.ResourcePrinter;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;
import se.ixvotia.ida.goat.plugins.sgit.editors.SGITGraphEditor;
import se.ixvotia.ida.goat.plugins.sgit.editors.SGITGraphEditorFactory;

/**
 * SGIT-model for integrating the SGIT editor
 */
public class SGIT extends Model implements SecurityGraphModel,Observer,ResourcePrinter {
	private static final long serialVersionUID = 3637615521978677467L;
	/**
	 * Set by the constructor from the CoreElement argument through a cast, so any CoreElement that
	 * is not a SecurityGoal fails there with a ClassCastException.
	 */
	protected SecurityGoal coreElement;
	public SecurityGoal getCoreElement() {
		return coreElement;
	}
	
	/**
	 * The graph used by JGraph for this model.
	 */
	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	/**
	 * Lazily created singleton factory. create builds an SGIT only for SecurityGoal resources and
	 * returns null for any other resource.
	 */
	public static class Factory implements ModelFactory{

		private static Factory _instance;

		public static Factory instance() {
			if (_instance == null) {
				_instance = new Factory();
			}
			return _instance;
		}

		public Model create(Resource element,  ModelRole role, String title) {
			if(element instanceof SecurityGoal) {
				return new SGIT( (CoreElement) element, role, title);
			} else {
				return null;
			}
		}
		/**
		 * Provided ModelRoles
		 */
		static ModelRole[] providedRoles  = new ModelRole[]{ ModelRoles.INDICATES };
		public boolean handlesResource(Class<?> type) {
			// Uses an exact class match, so a subclass of SecurityGoal is not reported as handled
			// here, even though create accepts one through instanceof.
			return type == SecurityGoal.class;
		}
		public ModelRole[] rolesProvided(Class<?> type) {
			// The type argument is ignored; INDICATES is the only role offered for any type.
			return providedRoles;
		}
		public Class<?> getCreatedClass() {
			return SGIT.class;
		}
	}

	public SGIT(CoreElement el, ModelRole role, String title){
		this(null, el, role, title);
	}

	public SGIT(ModelID id, CoreElement el, ModelRole role, String title) {
		super(id, el, role, title);
		coreElement = (SecurityGoal) el;
		
		SGITSecurityGoal rootElement = new SGITSecurityGoal(this, coreElement.getIdentifier());
		rootElement.setTitle(getTitle());
		// The width comes from the fixed 16-character string, not from the title: 7 * (16 + 2) =
		// 126 by 26, placed at (200, 50).
		Rectangle2D.Double rect   = new Rectangle2D.Double(200,50,7* ("SGITSecurityGoal".length()+2),26);
		rootElement.setGOATBounds(rect);
	}
	
	/**
	 * Returns the graph used by JGraph for implementing this model.
	 */
	@Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}
	
	/**
	 * Linear scan for the SGITSecurityGoal whose referring goal equals the core goal's identifier.
	 * It returns null if none matches or if any exception is thrown during the scan. Because
	 * canBeConnected, isRootElement, canDeleteNode and setProperty all call it, each of those
	 * costs one pass over the nodes.
	 */
	public SGITSecurityGoal getRootElement() {
		try
		{
			Collection<ModelElement> nodes = getElements();
			for (ModelElement e : nodes) {
				if ((e instanceof SGITSecurityGoal)) {
					SGITSecurityGoal tmpNode = (SGITSecurityGoal) e;
					if (((SGITSecurityGoal)e).getRefferingSecurityGoal().equals(getCoreElement().getIdentifier()))
						return tmpNode;
				}
			}
		}
		catch (Exception e)
		{

		}
		return null;
	}

	/**
	 * Adds a node to the underlying graph.
	 */
	@Override
	public void addNode(GraphModelElement element){
		// The node is first stored in the graph and then registered with this model as an
		// observer, so its RemoveMessage and EditMessage notifications reach update.
		impl.addNode(element);

		// Map the model element as an observer of the node.
		element.addObserver(this);
	}

	/**
	 * Returns if a node exists in the graph (see {@link GraphModelImplementation}).
	 */
	@Override
	public boolean hasNode(ModelElement element) {
		return impl.hasNode(element);
	}

	/**
	 * Returns if a node exists in the graph (see {@link GraphModelImplementation}).
	 */
	@Override
	public boolean hasNode(ModelID element) {
		return impl.hasNode(element);
	}

	@Override
	public ModelElement getElement(ModelID id) {
		return impl.getElement(id);
	}

	@Override
	public Collection<ModelElement> getElements() {
		return impl.getNodes();
	}

	@Override
	public boolean canDeleteNode(GraphModelElement element) {
		// The root security goal can never be deleted; every other node can.
		return !getRootElement().equals(element);
	}
	@Override
	public void deleteAllEdges(GraphModelElement element){
		// The loop walks a copy of the edges, so deleting edges during the loop does not change
		// the set being iterated.
		Set<Edge> edges = new HashSet<Edge>();
		edges.addAll(element.getEdges());
		for (Edge edge : edges){
			deleteEdge((GraphModelEdge)edge);
		}
	}
	
	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		impl.deleteEdge(source, target);
	}	

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {
		// An SGITSecurityGoal can only be the target of an edge whose source is also an
		// SGITSecurityGoal.
		if ((target instanceof SGITSecurityGoal))
			if (!(source instanceof SGITSecurityGoal))
				return false;		
		if ((source instanceof SGITSecurityGoal))
		{
			// A non-root goal may link only to other goals; only the root may point at non-goal
			// nodes.
			if (!(target instanceof SGITSecurityGoal) && !(isRootElement(source)))
				return false;
			if (isRootElement(source))
			{
				// Counts the root's existing edges to non-goal targets and refuses once a second
				// one is found. For example, with one such edge the check passes, and with two it
				// returns false. This limits the root to two non-goal children and applies
				// whatever the new target is.
				Set<Edge> e = outgoingEdgesOf(source);
				boolean foundOne = false;
				for (Edge edge : e) {
					if (!(((GraphModelEdge)edge).getTargetElement() instanceof SGITSecurityGoal)) {
						if (!foundOne)
							foundOne = true;
						else
							return false;
					}				
				}
			}
		}
		// The remaining rules are: the source must accept successors; there are no self-loops;
		// there is no existing link in either direction; and the target must not be an ancestor of
		// the source, which prevents cycles. A source that already has edges must be an And, an Or
		// or a goal. A target that already has an incoming edge must be a goal. A
		// NegativeIndicator is never a source.
		return source.canHaveSuccessor(null) && !source.equals(target) && !target.hasPredecessor(source) && !target.hasSuccessor(source) && !target.ancestorOf(source) && (outgoingEdgesOf(source).size() == 0 || (source instanceof And || source instanceof Or || source instanceof SGITSecurityGoal) ) && (incomingEdgesOf(target).size() == 0 || (target instanceof SGITSecurityGoal)) && !(source instanceof NegativeIndicator);
	}
	
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			// The removed node carried in the message is deleted together with its edges and any
			// specialization tree.
			deleteNode((Node)((RemoveMessage)arg).getObject());
			setDirty(true);
		} else if (arg instanceof EditMessage) {
			// An edit first sends a ResizeMessage for the observed resource, so views can resize
			// it before the edit itself is forwarded.
			notifyObservers( new ResizeMessage((Resource)o));
			setDirty(true);
		}
		// Every message, handled or not, is passed on to this model's observers after any local
		// handling.
		notifyObservers(arg);
	}

	/**
	 * Adds an edge between the given source and target to the underlying graph.
	 *
	 * Note: The edge is not bound to any element
	 */
	public void addEdge(GraphModelElement source, GraphModelElement target) {
		// The edge is added only when the source has a child count of zero; otherwise the call
		// does nothing.
		if(source.getChildCount() == 0) {
			impl.addEdge(source, target);
		}
	}

	@Override
	public GraphModelEdge addElementEdge(	GraphModelElement source,	GraphModelElement target) {
		GraphModelEdge e = null;
		// Returns null when canBeConnected refuses the link.
		if(canBeConnected(source,target)) {
			e = impl.addElementEdge(source, target);
			AttributeMap map = impl.getEdge(source, target).getAttributes();
			if (source instanceof SGITSecurityGoal) {
				if (!(target instanceof SGITSecurityGoal))
				{
					// An edge from a goal to a non-goal node is drawn dashed.
					GraphConstants.setDashPattern(map, new float[] { 5, 5 });	
				}
				else if (!((SGITSecurityGoal)source).getRelationships().containsKey(target.getIdentifier()))				
				{
					String relationship = "";
					if (!((SGITSecurityGoal)source).getRelationships().containsKey(target.getIdentifier()))
						while (relationship.equals("") || ((SGITSecurityGoal)source).hasRelationship(relationship))
						{
							// The user is asked again until they enter a non-empty name that the
							// source does not already use. Cancelling returns null and ends the
							// loop.
							relationship = JOptionPane.showInputDialog("Insert relationship:");
							if (relationship == null)
								break;					
						}
					// If the dialog was cancelled or left empty, the edge just added is removed
					// again and any relationship recorded for that target is dropped.
					if (relationship == null || relationship.equals(""))
					{
						impl.deleteEdge(source, target);
						((SGITSecurityGoal)source).removeRelationship(target.getIdentifier());			
					}
					else
					{
						// The chosen name labels the edge and is stored in the source's
						// relationship map under the target.
						e.setTitle(relationship);
						((SGITSecurityGoal)source).addRelationship(target, relationship);
					}
				}
				else
					e.setTitle(((SGITSecurityGoal)source).getRelationShip(target.getIdentifier()));
			}			
			// Label position and bendability are applied to every new edge, whether or not it is a
			// goal edge.
			GraphConstants.setLabelPosition(map, new Point2D.Double(500,10));
			GraphConstants.setBendable(map, true);
			notifyObservers(new EditMessage(this));
		}

		return e;
	}

	@Override
	public void deleteEdge(GraphModelEdge edge) {
		// The edge is removed by its endpoints, so it is deleted as the link between that source
		// and target.
		impl.deleteEdge(edge.getSourceElement(), edge.getTargetElement());
	}
	@Override
	public Set<Edge> incomingEdgesOf(GraphModelElement element) {
		return impl.incomingEdgesOf(element);
	}

	@Override
	public Set<Edge> outgoingEdgesOf(GraphModelElement element) {
		return impl.outgoingEdgesOf(element);
	}

	@Override
	public Set<Edge> getEdgesOf(GraphModelElement element) {
		return impl.getEdgesOf(element);
	}
	
	@Override
	public double getPrintHeight() {
		return -1;
	}
	
	@Override
	public int print(Graphics2D g, PageFormat pageFormat, int startPos) {
		// Builds a fresh editor for this model and calls enumerateTree from the root before
		// anything is painted.
		SGITGraphEditor editor = SGITGraphEditorFactory.instance().createEditor();
		editor.openModel(this);
		JGraph graph = editor.getGraph();
		editor.enumerateTree(editor.getModel().getRootElement(), 0, true);				
		
		// The grid is hidden only while printing and is switched back on before returning.
		graph.setGridEnabled(false);
		graph.setGridVisible(false);
		
		g.drawString("SGIT graph: "+getTitle(), 10, 50);
		
		JTextArea text = new JTextArea();
        
		int i = 0;
		ModelElement r;
		String des;
		
		//sorting the nodes so as to be drawn in order
		TreeSet<ModelElement> sorted = new TreeSet<ModelElement>(new NodeComparator());
		// The TreeSet uses NodeComparator, so elements it judges equal (such as two non-indicators
		// with the same identifier string) are kept once.
		sorted.addAll(getElements());		
		
		Iterator iterator = sorted.iterator();
		// Appends "(step) description" for each indicator with a non-empty Description and a
		// non-zero step, separated by blank lines. For example, step 3 with description X adds
		// "\n\n(3) X"; step 0 is skipped.
		while (iterator.hasNext()){
			r = (ModelElement) iterator.next();		
			if (r instanceof Indicator) {
				if  ( (((Indicator) r).getProperty("Description")) != null)
				{
					des = (String) (((Indicator) r).getProperty("Description"));		
					if (des != null  & !des.equals("")){
						i = ((Indicator) r).getStep();
						if (i != 0)
							text.setText(text.getText() + "\n\n" + "(" + i + ") " + des);
					}
					i = 0;
				}				
			}
		}
		
		// The graph and text are placed in an off-screen panel, and addNotify and validate are
		// called, so that they are laid out before their widths and heights are read for scaling.
		JPanel panel = new JPanel();
		panel.setDoubleBuffered(false);
		panel.add(graph);

		panel.add(text);
		panel.setVisible(true);
		panel.setEnabled(true);
		panel.addNotify(); 
		panel.validate();
		
		text.setDoubleBuffered(false);
		text.setVisible(true);
		text.setEnabled(true);	
		text.addNotify(); 
		text.validate();
				 
		// fit the graph on the page, scale keeping aspect ratio
		double	pageWidth = pageFormat.getImageableWidth(), 
				pageHeight = pageFormat.getImageableHeight() - startPos*2,
				xScale = pageWidth / graph.getWidth(), 
				yScale = pageHeight / graph.getHeight(),
				scale = Math.min(xScale, yScale),
				tx = 0.0,
				ty = 70.0;
		// horizontally shift if aspect ratio (xScale) was preserved
		if (xScale > scale) {
			// 0.3 leaves room for the title beside the image
			tx = 0.3 * (xScale - scale) * graph.getWidth();
		}		
		
		// The page transform is saved so that the text can be positioned again from the page
		// origin after the graph's scaling. For example, with a page width of 500 and a graph
		// width of 1000, xScale is 0.5; if yScale is 0.25, then scale is 0.25 and tx = 0.3 * 0.25
		// * 1000 = 75.
		AffineTransform pageTransform = g.getTransform();
		g.translate((int) pageFormat.getImageableX(),
				(int) pageFormat.getImageableY());
		g.translate(tx, ty);
		g.scale(scale, scale);
		
		graph.setDoubleBuffered(false);
		graph.paint(g);		

		// draw text	
		// fit the text on the page, scale keeping aspect ratio
		double	xScale2 = pageWidth / text.getWidth(),
				yScale2 = pageHeight / text.getHeight(),
				scale2 = Math.min(xScale2, yScale2),
				tx2 = 0.0,
				ty2 = 70.0;
		// center horizontally if aspect ratio (xScale2) was preserved, otherwise vertically
		if (xScale2 > scale2) {
			tx2 =	0.5 * (xScale2 - scale2) * text.getWidth();
		}else {
			ty2 += 	0.5 * (yScale2 - scale2) * text.getHeight();
		}
		
		g.setTransform(pageTransform);
		g.translate((int) pageFormat.getImageableX(),
				(int) pageFormat.getImageableY());
		// The text starts below the graph's scaled height, so the two never overlap vertically.
		g.translate(tx2, ty2 + graph.getHeight() * scale);
		g.scale(scale2, scale2);
		text.paint(g);
		
		
		graph.setGridEnabled(true);
		graph.setGridVisible(true);
		
		// Always reports a single printed page.
		return Printable.PAGE_EXISTS;
	}
	
	@Override
	public void deleteNode(GraphModelElement element){
		// Edges go first, then any linked specialization tree, and the node itself last.
		deleteAllEdges(element);

		ModelID specTreeId = null;
		if(element instanceof PositiveIndicator) {
			specTreeId = ((PositiveIndicator)element).getSpecializationTreeId();
		} else if(element instanceof NegativeIndicator) {
			specTreeId = ((NegativeIndicator)element).getSpecializationTreeId();
		}

		// A positive or negative indicator carrying a specialization tree id deletes that tree
		// resource from the current repository, firing DeleteResourceAction with a null event.
		if(specTreeId != null) { //if this node should have a specialization tree
			//we will delete that tree
			DeleteResourceAction action = new DeleteResourceAction(Repository.current().get(specTreeId) );
			action.actionPerformed(null);		
		}
		
		impl.deleteNode(element);		
	}
	
	public boolean isRootElement(GraphModelElement element) {
		return element.equals(getRootElement());
	}	
	
	@Override
	public void setProperty(String propertyName, Object value) {
		super.setProperty(propertyName, value);
		// Renaming the model with the Name property also renames the root goal, so the root's
		// label follows the model title.
		if (getRootElement() != null) {
			if (propertyName.equals("Name"))
				getRootElement().setProperty(propertyName, value);
		}

	}
	
	/**
	 * Non-indicators sort before indicators and are ordered by identifier string. Indicators are
	 * ordered by ascending step and then by identifier string; for example, steps 2 and 5 give -1.
	 */
	class NodeComparator implements Comparator<ModelElement>{
		public int compare( ModelElement e1 , ModelElement e2 ){
			int node1Step;
			int node2Step;
			if((e1 instanceof Indicator) && (e2 instanceof Indicator)){
				node1Step = ((Indicator) e1).getStep();
				node2Step = ((Indicator) e2).getStep();
				if(node1Step > node2Step){
					return 1;
				}else{
					if(node1Step < node2Step){
						return -1;
					}
					else{
						return e1.getIdentifier().toString().compareTo(e2.getIdentifier().toString());
					}
				}
			}
			else{
				return (e1 instanceof Indicator) ? 1 : (e2 instanceof Indicator) ? -1 : e1.getIdentifier().toString().compareTo(e2.getIdentifier().toString());
			}
		}
	}	
	
	/* (non-Javadoc)
	 * @see se.ixvotia.ida.goat.models.SecurityGraphModel#canBeConnected(se.ixvotia.ida.goat.models.GraphModelElement, se.ixvotia.ida.goat.models.GraphModelElement, java.lang.Class)
	 */
	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType){
		// The edge type is ignored, so every edge type follows the same connection rules.
		return canBeConnected(source, target);
	}
	
	/* (non-Javadoc)
	 * @see se.ixvotia.ida.goat.models.SecurityGraphModel#getEdgesOf(se.ixvotia.ida.goat.models.GraphModelElement, java.lang.Class[])
	 * Calls getEdgesOf(GraphModelElement) by default.
	 */
	@Override
	public Set<Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes){
		return getEdgesOf(element);
	}
	/* (non-Javadoc)
	 * @see se.ixvotia.ida.goat.models.SecurityGraphModel#incomingEdgesOf(se.ixvotia.ida.goat.models.GraphModelElement, java.lang.Class[])
	 * Calls incomingEdgesOf(GraphModelElement) by default.
	 */
	@Override
	public Set<Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes){
		return incomingEdgesOf(element);
	}
	
	/* (non-Javadoc)
	 * @see se.ixvotia.ida.goat.models.SecurityGraphModel#outgoingEdgesOf(se.ixvotia.ida.goat.models.GraphModelElement, java.lang.Class[])
	 * Calls outgoingEdgesOf(GraphModelElement) by default.
	 */
	@Override
	public Set<Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes){
		return outgoingEdgesOf(element);
	}


}
