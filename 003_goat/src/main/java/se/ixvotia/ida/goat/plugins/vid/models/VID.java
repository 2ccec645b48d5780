/*
 * Builds a graph model for a vulnerability, starting from a Begin node, and hands graph storage to
 * a GraphModelImplementation. It adds its own rules for linking nodes: an Alternative source names
 * each outgoing edge with a label the user types, a Loop source marks one successor as the loop
 * body and one as the end, and Comment edges have no arrowhead. Every edge-deleting path first
 * clears the label or successor id held by an Alternative or Loop source, then removes the edge
 * from the implementation. The model observes the nodes it adds, deletes them on removal messages,
 * and prints itself by opening a graph editor and scaling the rendered graph to the page.
 */
package se.ixvotia.ida.goat.plugins.vid.models;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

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
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;
import se.ixvotia.ida.goat.plugins.vid.editors.VIDGraphEditor;
import se.ixvotia.ida.goat.plugins.vid.editors.VIDGraphEditorFactory;

/**
 * An exemplary VID.
 * Most of the functionality relies on the GraphModelImplementation.
 */
public class VID extends Model implements SecurityGraphModel, Observer, ResourcePrinter {

	private static final long serialVersionUID = 3637615521978677467L;
	/**
	 * Start node, created by the constructor; canDeleteNode refuses to delete it.
	 */
	protected Begin begin;
	/**
	 * Stores the graph; most queries and changes are forwarded to it, with VID adding node-type
	 * rules around them.
	 */
	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	/**
	 * Singleton factory that builds a VID only for Vulnerability resources and offers the DETECTS
	 * role.
	 */
	public static class Factory implements ModelFactory {
		private static Factory _instance;

		/**
		 * Creates the shared instance lazily on the first call.
		 */
		public static Factory instance() {
			if( _instance == null ) {
				_instance = new Factory();
			}
			return _instance;
		}

		@Override
		public Model create(Resource element, ModelRole role, String title) {
			// Any other resource type yields null, not an exception.
			if (element instanceof Vulnerability) {
				return new VID((CoreElement)element, role, title);
			}
			return null;
		}	

        static ModelRole[] providedRoles = { ModelRoles.DETECTS };
        
        @Override
        public Class<?> getCreatedClass() {
            return VID.class;
        }
                
		
        @Override
        public boolean handlesResource( Class<?> type ) {
            return type == Vulnerability.class;
        }
        
        @Override
        public ModelRole[] rolesProvided( Class<?> type ) {
            // Returns the same array whatever type is passed.
            return providedRoles;
        }
        
	}	

	/**
	 * Creates a VID without a predefined identifier.
	 */
	public VID(CoreElement el, ModelRole role, String title) {
        // A null id is passed on to the main constructor.
        this(null, el, role, title);
	}

	public VID(ModelID id, CoreElement el, ModelRole role, String title) {
		super(id, el, role, title);
		begin = new Begin(this);
		begin.setTitle("Begin");
		// Width allows 7 units per character plus two characters of padding: "Begin" has 5, so 7*7
		// = 49 wide and 26 high, placed at (200, 50).
		Rectangle2D.Double rect= new Rectangle2D.Double(200, 50, 7*("Begin".length()+2), 26);
		begin.setGOATBounds(rect);
	}

	@Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}

	public void setBegin(Begin begin) {
		this.begin = begin;
		this.notifyObservers(new EditMessage(this));
	}

	public Begin getBegin() {
		return begin;
	}

	@Override
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
		// Registering as observer lets update() react to RemoveMessage and EditMessage sent by
		// this node.
		element.addObserver(this);
	}

	@Override
	public boolean hasNode(ModelElement element) {
		return impl.hasNode(element);
	}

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
		// Only the Begin node is protected from deletion; equals is called on begin, so begin must
		// not be null.
		return !begin.equals(element);
	}

	@Override
	public void deleteAllEdges(GraphModelElement element) {		
		// Copies the node's edges first so the loop does not walk a collection that deleteEdge
		// changes.
		Set<Edge> edges = new HashSet<Edge>();
		edges.addAll(element.getEdges());
		for (Iterator<Edge> it = edges.iterator(); it.hasNext(); ) {
			GraphModelEdge tempEdge = (GraphModelEdge) it.next();
			GraphModelElement tempElement = tempEdge.getSourceElement();
			if (tempElement instanceof Alternative) {
				((Alternative)tempElement).removeSuccessorLabel(element.getIdentifier());
			}
			else if (tempElement instanceof Loop) {
				Loop tempLoop = (Loop)tempElement;
				// A Loop keeps at most one end successor and one loop successor; only the one
				// pointing at this node is cleared.
				if (tempLoop.hasEndSuccessor() && tempLoop.getEndSuccessor().equals(element.getIdentifier())) {
					tempLoop.setEndSuccessor(null);
				}
				else if (tempLoop.hasLoopSuccessor() && tempLoop.getLoopSuccessor().equals(element.getIdentifier())) {
					tempLoop.setLoopSuccessor(null);
				}
			}
			deleteEdge(tempEdge);
		}
	}

	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		// Unlike the edge overload, this one uses removeEndSuccessor and removeLoopSuccessor and
		// compares ids directly rather than by their string forms.
		if (source instanceof Alternative) {			
			((Alternative)source).removeSuccessorLabel(target.getIdentifier());
		}
		else if (source instanceof Loop) {
			Loop loop = (Loop)source;
			if (loop.hasEndSuccessor() && loop.getEndSuccessor().equals(target.getIdentifier())) {
				loop.removeEndSuccessor();
			}
			else if (loop.hasLoopSuccessor() && loop.getLoopSuccessor().equals(target.getIdentifier())) {
				loop.removeLoopSuccessor();
			}
		}
		impl.deleteEdge(source, target);
	}

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {		
		// The cast assumes every source is a Node. A link is allowed only if the source can take a
		// successor; the target is not the source, not already its predecessor, successor or
		// ancestor, and not a Begin or Comment; and the source has no outgoing edge yet, unless it
		// is an Alternative (no limit) or a Loop with fewer than two. Since && binds tighter than
		// ||, a Loop with one edge passes (1 < 2) and one with two fails.
		Node startNode = (Node)source;
		return startNode.canHaveSuccessor(null) 
				&& !startNode.equals(target) 
				&& !target.hasPredecessor(startNode)
				&& !target.hasSuccessor(startNode)
				&& !target.ancestorOf(startNode)
				&& !(target instanceof Begin)
				&& !(target instanceof Comment) 
				&& (outgoingEdgesOf(source).size() == 0 || source instanceof Alternative
				|| source instanceof Loop && outgoingEdgesOf(source).size() < 2);
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// A removed node is deleted and a changed node causes a ResizeMessage first; either marks
		// the model dirty, and the original message is then always forwarded to this model's
		// observers.
		if (arg instanceof RemoveMessage) {
			this.deleteNode((Node)((RemoveMessage) arg).getObject());
			this.setDirty(true);
		} else if (arg instanceof EditMessage) {
			this.notifyObservers(new ResizeMessage((Resource)o));
			this.setDirty(true);
		}
		notifyObservers(arg);
	}


	public void addEdge(GraphModelElement source, GraphModelElement target) {		
		// Limits successors by child count: ordinary nodes get one, Loops two, Alternatives and
		// Comments any number; otherwise the call does nothing.
		if ((source.getChildCount() == 0 ||
				source instanceof Alternative 
				|| source instanceof Comment
				|| source instanceof Loop && source.getChildCount() < 2)) {
			impl.addEdge(source, target);
		}
	}
	
	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {		
		// Stays null and is returned as null when no edge is created.
		GraphModelEdge e = null;
		if (source instanceof Alternative) {
			String alternative = "";
			if (!((Alternative)source).getSuccessorLabels().containsKey(target.getIdentifier())) {
				// Keeps prompting while the name is empty or already used; a name that is not in
				// use, or null from Cancel, breaks out of the loop.
				while (alternative.equals("") || ((Alternative)source).hasAlternative(alternative)) {
					alternative = JOptionPane.showInputDialog("Insert alternative here:");
					if (alternative != null && ((Alternative)source).hasAlternative(alternative)) {
						JOptionPane.showMessageDialog(null, "This alternative already exists.");
					}
					else {
						break;
					}
				}						
				// Cancel or an empty name removes any edge and label already held for this pair,
				// so no link is made.
				if (alternative == null || alternative.equals("")) {
					impl.deleteEdge(source, target);
					((Alternative)source).removeSuccessorLabel(target.getIdentifier());
				}
				else {
					e = impl.addElementEdge(source, target);
					e.setTitle(alternative);
					((Alternative)source).addSuccessorLabel(target, alternative);
				}
			}
			else {
				// The target already has a label, so the stored label is reused without asking the
				// user.
				e = impl.addElementEdge(source, target);
				e.setTitle(((Alternative)source).getSuccessorLabel(target.getIdentifier()));
 			}
		}
		else if (source instanceof Loop) {
			// A target already recorded as end or loop successor keeps that role; otherwise, if
			// one role is taken the new edge gets the other, and only when neither is set is the
			// user asked.
			if (((Loop)source).hasEndSuccessor() && ((Loop)source).getEndSuccessor().equals(target.getIdentifier())) {
				e = impl.addElementEdge(source, target);
				e.setTitle(VIDProperties.XMI_END);
			}
			else if (((Loop)source).hasLoopSuccessor() && ((Loop)source).getLoopSuccessor().equals(target.getIdentifier())) {
				e = impl.addElementEdge(source, target);
				e.setTitle(VIDProperties.XMI_LOOP);
			}
			else if (((Loop)source).hasEndSuccessor()) {
				e = impl.addElementEdge(source, target);
				e.setTitle(VIDProperties.XMI_LOOP);
				((Loop)source).setLoopSuccessor(target.getIdentifier());
			}
			else if (((Loop)source).hasLoopSuccessor()) {
				e = impl.addElementEdge(source, target);
				e.setTitle(VIDProperties.XMI_END);
				((Loop)source).setEndSuccessor(target.getIdentifier());
			}
			else {
				Object[] options = {"Yes", "No"};
				// Index 0 is "Yes", which makes the target the loop body; "No" or closing the
				// dialog (which returns -1) makes it the end successor.
				if (JOptionPane.showOptionDialog(null, "Will this be the loop's body?", "Loop", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) == 0) {
					e = impl.addElementEdge(source, target);
					((Loop)source).setLoopSuccessor(target.getIdentifier());			
					e.setTitle(VIDProperties.XMI_LOOP);
				}
				else {
					e = impl.addElementEdge(source, target);
					e.setTitle(VIDProperties.XMI_END);
					((Loop)source).setEndSuccessor(target.getIdentifier());			
				}
			}
		}
		else if (source instanceof Comment) {
			// Comment links are drawn without an arrowhead.
			e = impl.addElementEdge(source, target);
			AttributeMap map = e.getAttributes();
			GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		}
		else {
			e = impl.addElementEdge(source, target);
		}
		
		// If the implementation holds an edge for the pair, it gets simple routing, orthogonal
		// lines and a fixed label offset; otherwise the successor data set above is undone.
		if (impl.getEdge(source, target) != null) {
			AttributeMap map = impl.getEdge(source, target).getAttributes();
			GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
			GraphConstants.setLineStyle(map, GraphConstants.STYLE_ORTHOGONAL);
			GraphConstants.setLabelPosition(map, new Point2D.Double(500, 10));
		}
		else {
			this.deleteEdge(source, target);
		}

		return e;
		
	}

	@Override
	public void deleteEdge(GraphModelEdge edge) {			
		if (edge.getSourceElement() instanceof Loop) {
			Loop loop = (Loop)edge.getSourceElement();
			// Ids are compared by their string forms before the loop role is cleared.
			if (loop.hasEndSuccessor() && loop.getEndSuccessor().toString().equals(edge.getTargetElement().getIdentifier().toString())) {
				loop.setEndSuccessor(null);
			}
			else if (loop.hasLoopSuccessor() 
					&& loop.getLoopSuccessor().toString().equals(edge.getTargetElement().getIdentifier().toString())) {
				loop.setLoopSuccessor(null);
			}
		}
		else if (edge.getSourceElement() instanceof Alternative) {
			((Alternative)edge.getSourceElement()).removeSuccessorLabel(edge.getTargetElement().getIdentifier());
		}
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
		
		// Printing goes through a new editor opened on this model, which supplies the JGraph
		// component that gets painted.
		VIDGraphEditor editor = VIDGraphEditorFactory.instance().createEditor();
		editor.openModel(this);
		JGraph graph = editor.getGraph();

        // Hide the grid while printing
        graph.setGridEnabled(false);
        graph.setGridVisible(false);

		// The title is drawn at (10, 50) before any translation, in raw page coordinates.
		g.drawString("VID graph: " + this.getTitle(), 10, 50);
		
		// The graph needs a realized, validated container to get a size to scale against;
		// addNotify does this without showing a window.
		JPanel panel = new JPanel();
		panel.setDoubleBuffered(false);
		panel.add(graph);
		panel.setVisible(true);
		panel.setEnabled(true);
        panel.addNotify();
        panel.validate();
		
		double pageWidth = pageFormat.getImageableWidth();
        // startPos is taken off the usable height twice: a 700-unit page with startPos 50 leaves
        // 600.
        double pageHeight = pageFormat.getImageableHeight() - startPos*2;
		double xScale = pageWidth/graph.getWidth();
        double yScale = pageHeight/graph.getHeight();

        // The smaller scale fits both sides, and half the spare room on the other axis centers the
        // graph. With a 500x600 page and a 1000x600 graph, xScale is 0.5, yScale 1 and scale 0.5,
        // so ty = 50 + 0.5*0.5*600 = 200; the base of 50 leaves room for the title.
        double scale = Math.min(xScale, yScale);
        double tx = 0;
        double ty = 50;
        if (xScale > scale) {
            tx = .5 * (xScale - scale) * graph.getWidth();
        } else {
            ty += .5 * (yScale - scale) * graph.getHeight();
        }
        
        g.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        g.translate(tx, ty);
        g.scale(scale, scale);

		graph.setDoubleBuffered(false);
		graph.paint(g);

        // Restore the grid
        graph.setGridEnabled(true);
        graph.setGridVisible(true);
		// Reports a page whatever startPos is.
		return Printable.PAGE_EXISTS;
	}
		
	@Override
	public void deleteNode(GraphModelElement element) {
		// Edges go first so that Alternative and Loop successor data are cleared before the node
		// leaves the graph.
		deleteAllEdges(element);
		impl.deleteNode(element);
	}

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		// This and the overloads below ignore the edge-type filter and use the untyped versions.
		return canBeConnected(source, target);
	}
	
	@Override
	public Set<Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return getEdgesOf(element);
	}
	
	@Override
	public Set<Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return incomingEdgesOf(element);
	}
	
	@Override
	public Set<Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return outgoingEdgesOf(element);
	}

	
}
