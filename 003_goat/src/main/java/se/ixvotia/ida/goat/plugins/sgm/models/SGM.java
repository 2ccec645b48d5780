package se.ixvotia.ida.goat.plugins.sgm.models;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.jgraph.graph.GraphCell;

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
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;

/**
 * A security goal model: how the goal at its root is reached through subgoals joined by And and
 * Or gates (dependence edges), how information flows between their ports and the inputs and
 * outputs of the modelled element (information edges), and notes on them (annotation edges).
 * Unlike other graph models it keeps more than one edge between two vertices, so its edges are
 * saved as elements of their own.
 */
public class SGM extends Artefact implements SecurityGraphModel, Observer {

	public static final String MIME_TYPE = "application/x-shields-sgm";

	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	public static class Factory implements ModelFactory {
		private static Factory _instance;

		public static Factory instance() {
			if (_instance == null) {
				_instance = new Factory();
			}
			return _instance;
		}

		@Override
		public Model create(Resource element, ModelRole role, String title) {
			if (element != null && handlesResource(element.getClass())) {
				return new SGM(null, (CoreElement) element, role, title, true);
			}
			return null;
		}

		@Override
		public Class<?> getCreatedClass() {
			return SGM.class;
		}

		@Override
		public boolean handlesResource(Class<?> type) {
			return type == SecurityGoal.class || type == SecurityActivity.class;
		}

		/**
		 * A security goal's SGM fulfils it, a security activity's implements it.
		 */
		@Override
		public ModelRole[] rolesProvided(Class<?> type) {
			return new ModelRole[] { (type == SecurityGoal.class) ? ModelRoles.FULFILS : ModelRoles.IMPLEMENTS };
		}
	}

	/**
	 * @param withRoot whether the model starts with a root bearing the title of the element (or
	 * else of the model); a model being read gets its root from the file
	 */
	public SGM(ModelID id, CoreElement element, ModelRole role, String title, boolean withRoot) {
		super(id, element, role, title);
		if (withRoot) {
			new Root(null, this).setTitle((element == null) ? title : element.getTitle());
		}
	}

	@Override
	public String getMimeType() {
		return MIME_TYPE;
	}

	/**
	 * @return the root, or null if it has been deleted
	 */
	public Root getRoot() {
		for (GraphCell cell : getGraph().vertexSet()) {
			if (cell instanceof Root) {
				return (Root) cell;
			}
		}
		return null;
	}

	/**
	 * Adds a subgoal for the element, with a port based on each port of the element's ports models.
	 */
	public Subgoal addSubgoal(CoreElement element) {
		HashMap<ModelID, InputPort> inputs = new HashMap<ModelID, InputPort>();
		HashMap<ModelID, OutputPort> outputs = new HashMap<ModelID, OutputPort>();
		for (PortsModel ports : Repository.current().getModelsFor(element.getIdentifier(), PortsModel.class)) {
			for (InputPort port : ports.getInputPorts()) {
				InputPort copy = new InputPort(null, port.getTitle());
				copy.setBasedOn(port);
				inputs.put(copy.getIdentifier(), copy);
			}
			for (OutputPort port : ports.getOutputPorts()) {
				OutputPort copy = new OutputPort(null, port.getTitle());
				copy.setBasedOn(port);
				outputs.put(copy.getIdentifier(), copy);
			}
		}
		return new Subgoal(element, null, this, true, inputs, outputs);
	}

	public void addDependenceEdge(DependenceEdge edge) {
		addEdge(edge);
	}

	public void addAnnotationEdge(AnnotationEdge edge) {
		addEdge(edge);
	}

	public void addInformationEdge(InformationEdge edge) {
		addEdge(edge);
	}

	private void addEdge(Edge edge) {
		getGraph().addEdge(edge.getSourceElement(), edge.getTargetElement(), edge);
		setDirty(true);
	}

	@Override
	public ListenableDirectedMultiGraph<GraphCell, org.jgraph.graph.Edge> getGraph() {
		return impl.getGraph();
	}

	@Override
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
		element.addObserver(this);
		setDirty(true);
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

	/**
	 * @return the vertices, then the edges
	 */
	@Override
	public Collection<ModelElement> getElements() {
		Collection<ModelElement> elements = impl.getNodes();
		for (org.jgraph.graph.Edge edge : getGraph().edgeSet()) {
			elements.add((ModelElement) edge);
		}
		return elements;
	}

	@Override
	public boolean canDeleteNode(GraphModelElement element) {
		return true;
	}

	@Override
	public void deleteNode(GraphModelElement element) {
		if (impl.hasNode(element)) {
			impl.deleteNode(element);
			setDirty(true);
		}
	}

	@Override
	public void deleteAllEdges(GraphModelElement element) {
		for (org.jgraph.graph.Edge edge : element.getEdges()) {
			deleteEdge((GraphModelEdge) edge);
		}
	}

	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		impl.deleteEdge(source, target);
		setDirty(true);
	}

	/**
	 * Deletes this edge, and not the others between its vertices.
	 */
	@Override
	public void deleteEdge(GraphModelEdge edge) {
		if (getGraph().removeEdge(edge)) {
			Repository.current().remove(edge.getIdentifier());
			setDirty(true);
		}
	}

	private static Class<? extends GraphModelEdge> edgeTypeFor(GraphModelElement source, GraphModelElement target) {
		return (source instanceof Annotation || target instanceof Annotation) ? AnnotationEdge.class : DependenceEdge.class;
	}

	/**
	 * Whether an edge can join them: an annotation edge when one of them is an annotation, else a
	 * dependence edge.
	 */
	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {
		return canBeConnected(source, target, edgeTypeFor(source, target));
	}

	/**
	 * An annotation annotates a vertex that is no annotation once; a dependence edge joins two
	 * subgoals or gates once; an information edge needs an output port at its source and an input
	 * port at its target. No edge joins a vertex to itself.
	 */
	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		if (source == target || !hasNode(source) || !hasNode(target)) {
			return false;
		}
		if (edgeType == InformationEdge.class) {
			return !((Vertex) source).getOutputPorts().isEmpty() && !((Vertex) target).getInputPorts().isEmpty();
		}
		if (edgeType == AnnotationEdge.class) {
			return (source instanceof Annotation) != (target instanceof Annotation) && !joined(source, target, edgeType)
					&& !joined(target, source, edgeType);
		}
		return (source instanceof Subgoal || source instanceof Operator) && (target instanceof Subgoal || target instanceof Operator)
				&& !joined(source, target, edgeType);
	}

	private boolean joined(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		for (org.jgraph.graph.Edge edge : getGraph().getAllEdges(source, target)) {
			if (edgeType.isInstance(edge)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins them with an annotation edge from the annotation, or else with a dependence edge.
	 */
	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		if (!canBeConnected(source, target)) {
			return null;
		}
		if (edgeTypeFor(source, target) == AnnotationEdge.class) {
			AnnotationEdge edge = new AnnotationEdge(null, this);
			edge.setSourceVertex((Vertex) ((source instanceof Annotation) ? source : target));
			edge.setTargetVertex((Vertex) ((source instanceof Annotation) ? target : source));
			addAnnotationEdge(edge);
			return edge;
		}
		DependenceEdge edge = new DependenceEdge(null, this);
		edge.setSourceVertex((Vertex) source);
		edge.setTargetVertex((Vertex) target);
		addDependenceEdge(edge);
		return edge;
	}

	private static Set<org.jgraph.graph.Edge> ofTypes(Set<org.jgraph.graph.Edge> edges, Class<? extends GraphModelEdge>[] edgeTypes) {
		Set<org.jgraph.graph.Edge> result = new HashSet<org.jgraph.graph.Edge>();
		for (org.jgraph.graph.Edge edge : edges) {
			for (Class<? extends GraphModelEdge> type : edgeTypes) {
				if (type.isInstance(edge)) {
					result.add(edge);
				}
			}
		}
		return result;
	}

	@Override
	public Set<org.jgraph.graph.Edge> incomingEdgesOf(GraphModelElement element) {
		return impl.incomingEdgesOf(element);
	}

	@Override
	public Set<org.jgraph.graph.Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return ofTypes(incomingEdgesOf(element), edgeTypes);
	}

	@Override
	public Set<org.jgraph.graph.Edge> outgoingEdgesOf(GraphModelElement element) {
		return impl.outgoingEdgesOf(element);
	}

	@Override
	public Set<org.jgraph.graph.Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return ofTypes(outgoingEdgesOf(element), edgeTypes);
	}

	@Override
	public Set<org.jgraph.graph.Edge> getEdgesOf(GraphModelElement element) {
		return impl.getEdgesOf(element);
	}

	@Override
	public Set<org.jgraph.graph.Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return ofTypes(getEdgesOf(element), edgeTypes);
	}

	/**
	 * Passes the messages of the vertices on to the editors; a removed vertex leaves the graph.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			deleteNode((GraphModelElement) ((RemoveMessage) arg).getObject());
		} else if (arg instanceof EditMessage) {
			notifyObservers(new ResizeMessage((Resource) o));
		}
		notifyObservers(arg);
	}
}
