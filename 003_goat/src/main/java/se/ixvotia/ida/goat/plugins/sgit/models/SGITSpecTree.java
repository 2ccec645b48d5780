/*
 * A model for the specification tree of a security goal. Graph storage is delegated to a
 * GraphModelImplementation, and the model keeps a root STIndicator that can never be deleted or
 * become the target of an edge. Every node added through addNode gets this model as its observer,
 * so a RemoveMessage from a node deletes it and its edges, and an EditMessage triggers a
 * ResizeMessage. All updates are then forwarded to this model's observers. canBeConnected keeps
 * the graph a single tree hanging from the root. The tree can also be tied to an Indicator in an
 * SGIT through two IDs, which setProperty resolves lazily and uses to mirror "Name" changes.
 */
package se.ixvotia.ida.goat.plugins.sgit.models;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.GraphModelImplementation;
import se.ixvotia.ida.goat.models.ListenableDirectedMultiGraph;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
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

public class SGITSpecTree extends Model implements SecurityGraphModel,Observer, ResourcePrinter {
    private static final long serialVersionUID = 3637615521978677467L;
    
    /**
     * Creates specification trees for security goals
     */
    public static class Factory implements ModelFactory{
		private static Factory _instance;
	    public static Factory instance() 
	    {
	    	// The instance is created lazily on the first call and reused after that.
	    	if (_instance == null)_instance = new Factory();
	    	return _instance;
	    }
		public Model create(Resource element, ModelRole role,String title) {
			if (element instanceof SecurityGoal){
				// The instanceof test also accepts subclasses of SecurityGoal, while
				// handlesResource compares the exact class.
				return new SGITSpecTree((CoreElement)element,role,title);
			}
			return null;
		}

		public boolean handlesResource(Class<?> type) {
			return type == SecurityGoal.class;
		}

		public ModelRole[] rolesProvided(Class<?> type) {
			return new ModelRole[0];
		}

		public Class<?> getCreatedClass() {
			return SGITSpecTree.class;
		}
		
	}

    protected STIndicator rootElement;
    /**
     * This is resolved lazily from connectedIndicatorID and connectedSGITID inside setProperty, so
     * it can be null even when both IDs are set.
     */
    protected Indicator connectedIndicator;
    protected ModelID connectedIndicatorID;
    protected ModelID connectedSGITID;
    
	
	
	/**
	 * The graph implementation this model delegates to
	 */
	protected GraphModelImplementation impl = new GraphModelImplementation(this); 
	
    public SGITSpecTree(CoreElement el,ModelRole role,String title){
    	this(null,el,role,title);
    }
	/**
	 * Creates a specification tree with a root indicator named after the tree
	 */
    public SGITSpecTree(ModelID id,CoreElement el,ModelRole role,String title) {
	super(id,el,role,title);

	// Until this line rootElement is null, and impl is only assigned by its field initializer
	// after super returns. That is why setProperty checks rootElement for null.
	rootElement = new STIndicator(this);
	rootElement.setTitle(getTitle());
	// The width comes from a fixed string, not the title: "SGITSecurityGoal" has 16 characters, so
	// the width is 7*(16+2)=126, giving a 126x26 box at (200,50).
	Rectangle2D.Double rect = new Rectangle2D.Double(200, 50.0,7*("SGITSecurityGoal".length()+2), 26.0); //Set initial position for the root element
	rootElement.setGOATBounds(rect);
    }
    
    @Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
	return impl.getGraph();
    }
    
    /**
     * Method that sets the root element
     * @param rootElement the root element of this tree
     */
    public void setRootElement(STIndicator rootElement) {
	this.rootElement = rootElement;
	notifyObservers(new EditMessage(this));
    }
    
    /**
     * Method that gets the root element
     * @return the root element of this tree
     */
    public STIndicator getRootElement() {
	return rootElement;
    }

    @Override
	public void addNode(GraphModelElement element) {
    	impl.addNode(element);
    	// Observing each added node is what routes its later remove and edit messages through
    	// update.
    	element.addObserver(this);
    }
    
	@Override
	public boolean hasNode(ModelElement element) {
		return impl.hasNode(element);
	}
	
	@Override
	public boolean hasNode(ModelID element){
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

    /**
     * Method that checks if an element can be deleted in the tree
     * @param element the element that shall be checked
     * @return true if the element is not the root element, otherwise false
     */
    @Override
    public boolean canDeleteNode(GraphModelElement element){
    	// Only the root is protected; every other node may be deleted.
    	return(!rootElement.equals(element));
    }
    
    @Override
	public void deleteAllEdges(GraphModelElement element){
	// The edges are copied first so the loop does not iterate over a collection that deleteEdge
	// may change.
	Set<Edge> edges = new HashSet<Edge>();
	edges.addAll(element.getEdges());
	for (Edge edge : edges) {
		deleteEdge((GraphModelEdge) edge);
	}
    }
    
    @Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target){
    	impl.deleteEdge(source, target);
    }

    @Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {
    	// The checks are: the source must accept successors, the target must not be the root or
    	// the source, there must be no existing edge either way, and the target must not be an
    	// ancestor of the source. The target must also have no incoming edge (one parent per
    	// node), and the source must be the root or descend from it. Example: with R->A, linking
    	// A->B works for a fresh B, but B->A fails because A already has a parent and B is not
    	// under R.
    	return ((source.canHaveSuccessor(null)) && 
    		(!target.equals(rootElement)) && 
    		(!source.equals(target)) &&
    		(!target.hasPredecessor(source)) && 
    		(!target.hasSuccessor(source)) && 
    		(!target.ancestorOf(source)) &&
    		incomingEdgesOf(target).size()==0 && 
    		(rootElement.ancestorOf(source)||source.equals(rootElement))
    	);
    }
    
    
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage){
			// A node that announces its removal is deleted along with its edges. The message is
			// still forwarded below.
			this.deleteNode((Node) ((RemoveMessage) arg).getObject());
		} else if (arg instanceof EditMessage){
			this.notifyObservers(new ResizeMessage((Resource)o));
		}
		// Every message, including the two handled above, reaches this model's observers.
		this.notifyObservers(arg);
	}

 
	
	public void addEdge(GraphModelElement source, GraphModelElement target){
		// The edge is only added when the source reports zero children; otherwise the call does
		// nothing.
		if (source.getChildCount() == 0){
			impl.addEdge(source, target);	
		}
	}
	
	
	  /**
	   * Creates an edge
	   */
	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target){
	    AttributeMap map;
	    GraphModelEdge e = impl.addElementEdge(source, target);
	    // The attributes are fetched from the stored edge cell for this source and target so the
	    // styling applies to the drawn edge.
	    map = impl.getEdge(source, target).getAttributes();
	    GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
	    // The arrowhead is placed at the source end, with none at the target, so the arrow points
	    // at the parent.
	    GraphConstants.setLineBegin(map, GraphConstants.ARROW_TECHNICAL);
	    GraphConstants.setBeginFill(map, false);
	    GraphConstants.setBendable(map, true);
	    this.notifyObservers(new EditMessage(this));
	    return e;
	}

	@Override
	public void deleteEdge(GraphModelEdge edge) {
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

	/** ~~ Printing related items */
	public double getPrintHeight() {
		return -1;
	}
	
	public int print(Graphics2D g,PageFormat pageFormat, int startPos)	{
		// A new editor is made on each call and opens this model just to obtain a JGraph to paint.
		SGITGraphEditor editor = SGITGraphEditorFactory.instance().createEditor();
		editor.openModel(this);
		JGraph graph = editor.getGraph();
		
		//Intro
		g.drawString("SGIT graph: "+this.getTitle(), 10, 50);
				
        //Add this graph to a panel
        JPanel panel=new JPanel();
        panel.setDoubleBuffered(false);
        panel.add(graph);
 
        //Pretend like this is on screen
        panel.setVisible(true);
        panel.setEnabled(true);
        // addNotify and validate lay out the panel without showing it, so the graph's width and
        // height hold real sizes before scaling.
        panel.addNotify();
        panel.validate();

        // Hack to get the best fit size for the current page
        // we need the ratios drawing size/page size
        double pw = pageFormat.getImageableWidth();
        // startPos is subtracted twice from the usable height.
        double ph = pageFormat.getImageableHeight()-startPos*2;
        double xRatio = pw/graph.getWidth();
        double yRatio = ph/graph.getHeight();
        // The smaller ratio makes the whole graph fit. Example: page 500x700, startPos 50 gives ph
        // 600; a 250x200 graph gives xRatio 2 and yRatio 3, so ratio is 2, xRatio is not greater,
        // and yt becomes 50+0.5*(3-2)*200=150, which centres the graph vertically.
        double ratio = Math.min(xRatio, yRatio);
        double xt = 0;
        double yt = 50;    //add top margin
        if (xRatio > ratio) 
            xt = 0.5 * (xRatio-ratio) * graph.getWidth();
        else yt += 0.5 * (yRatio-ratio) * graph.getHeight();
        g.translate((int)pageFormat.getImageableX(), 
        			(int)pageFormat.getImageableY());
        // The centring offset is applied before scale, so it is in page units.
        g.translate(xt,yt);
        g.scale(ratio,ratio);
        graph.setDoubleBuffered(false);
        graph.paint(g);
		// This always reports that a page exists, whatever the graph size.
		return Printable.PAGE_EXISTS;
	}

	@Override
	public void deleteNode(GraphModelElement element) {
		// Edges go first so no edge is left pointing at a removed node.
		deleteAllEdges(element);
		impl.deleteNode(element);
	}

	/**
	 * Method that checks if an element is the root element in the tree
	 * @param element the element that shall be checked
	 * @return true if the element is the root element in this tree, otherwise false
	 */
	public boolean isRootElement(GraphModelElement element) {
		return element.equals(rootElement);
	}
	
	public void setProperty(String propertyName,Object value){
		super.setProperty(propertyName, value);
		// The connected indicator is looked up in the repository only when it is still unset and
		// both IDs are known. The looked-up model must be an SGIT, or the cast fails.
		if (connectedIndicator == null && connectedIndicatorID != null && connectedSGITID != null){
			SGIT sgit = (SGIT) Repository.current().get(connectedSGITID);
			connectedIndicator = (Indicator) sgit.getElement(connectedIndicatorID);
		}
		//propagate name changes to the root element and the connected indicator
		if (rootElement != null && propertyName.equals("Name")){
    		rootElement.setProperty(propertyName, value);
		}
		if (connectedIndicator != null && propertyName.equals("Name")){
    		connectedIndicator.setProperty(propertyName, value);
		}
	}


	public Indicator getConnectedIndicator() {
		return connectedIndicator;
	}

	
	public ModelID getConnectedIndicatorID() {
		return connectedIndicatorID;
	}

	public void setConnectedIndicatorID(ModelID connectedIndicatorID) {
		this.connectedIndicatorID = connectedIndicatorID;
	}
	
	public void setConnectedIndicator(Indicator indicator) {
		this.connectedIndicator = indicator;
	}
	
	public ModelID getConnectedSGITID() {
		return connectedSGITID;
	}

	public void setConnectedSGITID(ModelID connectedSGITID) {
		this.connectedSGITID = connectedSGITID;
	}

	/**
	 * Here and in the overloads below, the edge type arguments are ignored and all edges are
	 * treated alike.
	 */
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		return canBeConnected(source, target);
	}

	public Set<Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return getEdgesOf(element);
	}

	public Set<Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return incomingEdgesOf(element);
	}

	public Set<Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return outgoingEdgesOf(element);
	}

	
}
