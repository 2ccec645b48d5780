package se.ixvotia.ida.goat.plugins.gc.models;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.actions.DeleteResourceAction;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RectangleView;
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
import se.ixvotia.ida.goat.plugins.gc.actions.AddCommentAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddDocumentAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddNegativeFindingAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddNegativeInstructionAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddPositiveFindingAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddPositiveInstructionAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddStepIndicatorAction;
import se.ixvotia.ida.goat.plugins.gc.editors.GCGraphEditor;
import se.ixvotia.ida.goat.plugins.gc.editors.GCGraphEditorFactory;
import se.ixvotia.ida.goat.plugins.sgit.models.Indicator;

/**
 *
 * Represents an instance created from a GC model.
 */
public class GCInstance extends GC implements SecurityGraphModel,
		Observer, ResourcePrinter {

	private static final long serialVersionUID = 3637615521978677467L;

	@Override
	public SecurityGoal getCoreElement() {

		return coreElement;

	}

	protected SecurityGoal coreElement;
	protected GC fromGC;

	private static String GC_MIME_TYPE = "application/x-shields-gcinst";

	public static class Factory implements ModelFactory {
		private static GCInstance.Factory _instance;

		public static GCInstance.Factory instance() {
			if (_instance == null) {
				_instance = new GCInstance.Factory();
			}
			return _instance;
		}

		@Override
		public Model create(Resource el, ModelRole role, String title) {
			{
				if (el instanceof SecurityGoal) {
					return new GCInstance((CoreElement) el, role, title);
				} else {
					return null;
				}
			}

		}

		static ModelRole[] prosgitedRoles = { ModelRoles.INDICATES };

		@Override
		public Class<?> getCreatedClass() {

			return GCInstance.class;
		}

		@Override
		public boolean handlesResource(Class<?> type) {
			return type == SecurityGoal.class;
		}

		static ModelRole[] providedRoles = { ModelRoles.INDICATES };

		@Override
		public ModelRole[] rolesProvided(Class<?> type) {
			return providedRoles;
		}

	}

	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	private Hashtable<Instruction, Instruction> map = new Hashtable<>();

	/**
	 * Takes a GC as a parameter and generates a proper GCInstance (belonging to
	 * the supplied GC) containing all the nodes contained from the supplied GC
	 *
	 * @param gc
	 *            the original GC model
	 */
	public GCInstance(GC gc) {
		/* Create an empty GC instance */
		this(gc.getCoreElement(), ModelRoles.INDICATES, "Instance: " + gc.getTitle());
		this.fromGC = gc;

		/**
		 * Take a copy of all the elements of the supplied gc and just leave the
		 * instruction nodes
		 */
		Collection<ModelElement> elements = new ArrayList<>(gc.getElements());
		Collection<ModelElement> toBeRemoved = new ArrayList<>();
		for (ModelElement element : elements) {
			if (!(element instanceof Instruction)) {
				/** remove the element which is not an instruction node */
				toBeRemoved.add(element);
			}
		}
		elements.removeAll(toBeRemoved);

		/* Sort the nodes based on their GCStep */
		TreeSet<ModelElement> sorted = new TreeSet<>(new NodeComparator());
		sorted.addAll(elements);

		Instruction tempGCNode = null, tempGCInstanceNode = null;
		for (ModelElement node : sorted) {
			tempGCNode = (Instruction) node;

			if (node instanceof PositiveInstruction) {
				/**
				 * create an instance of the corresponding positive instruction
				 * and map it accordingly
				 */
				AddPositiveInstructionAction posAction = new AddPositiveInstructionAction(this, new Point(
						(int) tempGCNode.getCenterPoint().getX(), (int) tempGCNode.getY()), tempGCNode.getReffersTo(),
						tempGCNode.getTitle(), tempGCNode.getStep());
				posAction.actionPerformed(null);

				tempGCInstanceNode = posAction.getNode();
				tempGCInstanceNode.setWidth(350);

				/* Now actually to whom the instruction node refers to */
				tempGCInstanceNode.setReffersTo(tempGCNode.getIdentifier());
			} else if (node instanceof NegativeInstruction) {
				/**
				 * create an instance of the corresponding negative instruction
				 * and map it accordingly
				 */
				AddNegativeInstructionAction negAction = new AddNegativeInstructionAction(this, new Point(
						(int) tempGCNode.getCenterPoint().getX(), (int) tempGCNode.getY()), tempGCNode.getReffersTo(),
						tempGCNode.getTitle(), tempGCNode.getStep());
				negAction.actionPerformed(null);

				tempGCInstanceNode = negAction.getNode();
				tempGCInstanceNode.setWidth(350);

				/* Now actually to whom the instruction node refers to */
				tempGCInstanceNode.setReffersTo(tempGCNode.getIdentifier());
			}
			map.put(tempGCNode, tempGCInstanceNode);
		}

		/** Now for each node create the other, associated nodes (if any) */
		Enumeration<Instruction> keys = map.keys();
		while (keys.hasMoreElements()) {
			tempGCNode = keys.nextElement();
			tempGCInstanceNode = map.get(tempGCNode);

			/**
			 * now for each instruction node look for other associated nodes
			 */
			createCorrespondingNodes(gc, tempGCNode, tempGCInstanceNode);
		}

		/**
		 * In this last step, create the free comments that do not refer to any
		 * node.
		 */
		Comment tempNode;
		for (ModelElement e : gc.getElements()) {
			if (e instanceof Comment && ((Comment) e).getReffersTo() == null) {
				tempNode = (Comment) e;
				AddCommentAction addCommentAction = new AddCommentAction(this, new Point(
						(int) tempNode.getCenterPoint().getX(), (int) tempNode.getCenterPoint().getY()),
						tempNode.getTitle());
				addCommentAction.actionPerformed(null);
				addCommentAction.getNode().setGOATBounds(tempNode.getGOATBounds());
			}
		}
	}

	public GCInstance(CoreElement el, ModelRole role, String title) {
		this(null, el, role, title);

	}

	public GCInstance(ModelID id, CoreElement el, ModelRole role, String title) {
		super(id, el, role, title);

		this.coreElement = (SecurityGoal) el;
	}

	/**
	 * Takes a GC as a parameter, along with both an instruction node from GC and
	 * its GCInstance version, and looks at the GC map to see if there are
	 * associated nodes for this instruction node. If so, it creates them for the
	 * instance node of Instance GC.
	 *
	 * @param gcInstruction
	 *            the instruction node from GC
	 * @param gcInstanceInstruction
	 *            the instruction node from GCInstance
	 */
	private void createCorrespondingNodes(GC gc, Instruction gcInstruction, Instruction gcInstanceInstruction) {
		PositiveFinding tempPosNode = null;
		NegativeFinding tempNegNode = null;
		Instruction followingInstruction = null;

		Collection<ModelElement> gcElements = gc.getElements();
		Node tempNode = null;

		for (ModelElement element : gcElements) {
			if (element instanceof Node) {
				tempNode = (Node) element;
			}

			/**
			 * I have a positive or negative findings, I need to get the instruction
			 * this points to
			 */
			if (tempNode instanceof PositiveFinding || tempNode instanceof NegativeFinding) {
				followingInstruction = null;
				Set<Edge> edges = gc.outgoingEdgesOf(tempNode);
				for (Iterator edgeIterator = edges.iterator(); edgeIterator.hasNext();) {
					Edge e = (Edge) edgeIterator.next();
					if (((GraphModelEdge) e).getTargetElement() instanceof Instruction) {
						/**
						 * I found the instruction pointed to by this findings
						 */
						followingInstruction = map.get(((GraphModelEdge) e).getTargetElement());
						break;
					}
				}
			}

			if (tempNode instanceof PositiveFinding && tempNode.getReffersTo() != null
					&& tempNode.getReffersTo().equals(gcInstruction.getIdentifier())) {

				/* add a positive finding node */
				AddPositiveFindingAction posFindingAction = new AddPositiveFindingAction(this, new Point(
						(int) gcInstruction.getX(), (int) gcInstruction.getY()),
						tempNode.getTitle()
								+ "- Go to "
								+ (followingInstruction == null ? "Exit"
										: followingInstruction.getStep()));
				posFindingAction.actionPerformed(null);

				tempPosNode = posFindingAction.getNode();
				/* Now actually to whom the findings node refers to */
				tempPosNode.setReffersTo(gcInstanceInstruction.getIdentifier());
				/* and if there exists a following instruction node to this, */
				tempPosNode.setFollowingInstruction(followingInstruction == null ? null : followingInstruction
						.getIdentifier());
				/**
				 * We need to change the bounds for the positive finding's location
				 * according to the GCInstance node
				 */
				tempPosNode.setBounds(gcInstanceInstruction.getCenterPoint().getX(), gcInstanceInstruction
						.getGOATBounds().getMaxY(), 350, 0);

			} else if (tempNode instanceof NegativeFinding && tempNode.getReffersTo() != null
					&& tempNode.getReffersTo().equals(gcInstruction.getIdentifier())) {

				/* add a negative finding node */
				AddNegativeFindingAction negFindingAction = new AddNegativeFindingAction(this, new Point(
						(int) gcInstruction.getX(), (int) gcInstruction.getY()),
						tempNode.getTitle()
								+ "- Go to "
								+ (followingInstruction == null ? "Exit"
										: followingInstruction.getStep()));
				negFindingAction.actionPerformed(null);
				tempNegNode = negFindingAction.getNode();
				/* Now actually to whom the findings node refers to */
				tempNegNode.setReffersTo(gcInstanceInstruction.getIdentifier());
				/* and if there exists a follwing instruction node to this, */
				tempNegNode.setFollowingInstruction(followingInstruction == null ? null : followingInstruction
						.getIdentifier());

				/**
				 * We need to change the bounds for the negative finding's location
				 * according to the GCInstance node. This is important, placing negative
				 * node even if there is a positive finding as well.
				 */
				tempNegNode.setBounds(gcInstanceInstruction.getCenterPoint().getX(), gcInstanceInstruction
						.getGOATBounds().getMaxY(), 350, 0);

			} else if (tempNode instanceof Comment && tempNode.getReffersTo() != null
					&& tempNode.getReffersTo().equals(gcInstruction.getIdentifier())) {

				/**
				 * Here I presume that the comment always appears in the right. Thus, all
				 * comments will be aligned on the right as well at the proper y axis.
				 */
				AddCommentAction addCommentAction = new AddCommentAction(this,
						new Point(800, (int) tempNode.getY()), tempNode.getTitle());
				addCommentAction.actionPerformed(null);
				addCommentAction.getNode().setReffersTo(gcInstanceInstruction.getIdentifier());
				addCommentAction.getNode().setWidth(300);

			} else if (tempNode instanceof StepIndicator && tempNode.getReffersTo() != null
					&& tempNode.getReffersTo().equals(gcInstruction.getIdentifier())) {

				/* add a step indicator node */
				AddStepIndicatorAction addStepIndicatorAction = new AddStepIndicatorAction(this, new Point(
						(int) tempNode.getCenterPoint().getX(), (int) tempNode.getY()), gcInstruction.getStep());
				addStepIndicatorAction.actionPerformed(null);

				/* Now actually to whom the step indicator refers to */
				addStepIndicatorAction.getNode().setReffersTo(gcInstanceInstruction.getIdentifier());
			} else if (tempNode instanceof Document && tempNode.getReffersTo() != null
					&& tempNode.getReffersTo().equals(gcInstruction.getIdentifier())) {
				/**
				 * Here I presume that the document always appears in the right. Thus, all
				 * documents will be aligned on the right as well at the proper y axis.
				 */
				AddDocumentAction addDocumentAction = new AddDocumentAction(this,
						new Point(800, (int) tempNode.getY()), tempNode.getTitle());
				addDocumentAction.actionPerformed(null);
				addDocumentAction.getNode().setReffersTo(gcInstanceInstruction.getIdentifier());
				addDocumentAction.getNode().setProperty(GCProperties.DOC_REQUIREMENTS,
						tempNode.getProperty(GCProperties.DOC_REQUIREMENTS));
				addDocumentAction.getNode().setProperty(GCProperties.DOC_DESIGN,
						tempNode.getProperty(GCProperties.DOC_DESIGN));
				addDocumentAction.getNode().setProperty(GCProperties.DOC_SOURCE,
						tempNode.getProperty(GCProperties.DOC_SOURCE));
				addDocumentAction.getNode().setProperty(GCProperties.DOC_MANUAL,
						tempNode.getProperty(GCProperties.DOC_MANUAL));

				addDocumentAction.getNode().setWidth(300);
			}

			followingInstruction = null;
		}

		autoArrangeGroup(gcInstanceInstruction, tempPosNode, tempNegNode);

	}

	/**
	 * Auto-arrange for the instruction, postive finding and negative findings
	 * nodes.
	 *
	 * This method can handle any combination of none, one or two findings about
	 * an instruciton. If no positive finding should be autoarranged, pass 'null'
	 * to posFindingNode, and vice versa.
	 */

	public void autoArrangeGroup(Node instructionNode, Node posFindingNode, Node negFindingNode) {
		instructionNode.setBounds(instructionNode.getX(), instructionNode.getY(), 350, 0);

		if (posFindingNode != null) {
			posFindingNode.setBounds(instructionNode.getX(), instructionNode.getGOATBounds().getMaxY(), 350, 0);
			CellViewFactory.setViewClass(posFindingNode.getAttributes(), RectangleView.class);
		}

		if (negFindingNode != null) {

			if (posFindingNode != null) {
				negFindingNode.setBounds(instructionNode.getX(), posFindingNode.getGOATBounds().getMaxY(), 350, 0);
			} else {
				negFindingNode.setBounds(instructionNode.getX(), instructionNode.getGOATBounds().getMaxY(), 350, 0);
			}
			CellViewFactory.setViewClass(negFindingNode.getAttributes(), RectangleView.class);
		}
	}

	@Override
	public void autoArrange() {
		Collection<ModelElement> elements = getElements();

		PositiveFinding tmpPosFinding = null;
		NegativeFinding tmpNegFinding = null;
		Comment tmpComment = null;
		Document tmpDocument = null;

		for (ModelElement element : elements) {
			if (element instanceof Instruction) {
				/* Forget the nodes found for the previous instruction */
				tmpPosFinding = null;
				tmpNegFinding = null;
				tmpComment = null;
				tmpDocument = null;

				/* Get the nodes that correspond to this instruction */
				Collection<Node> correspondingNodes = getCorrespondingNodes((Node) element);

				for (Node node : correspondingNodes) {
					if (node instanceof PositiveFinding) {
						tmpPosFinding = (PositiveFinding) node;
					} else if (node instanceof NegativeFinding) {
						tmpNegFinding = (NegativeFinding) node;
					} else if (node instanceof Document) {
						tmpDocument = (Document) node;
					} else if (node instanceof Comment) {
						tmpComment = (Comment) node;
					}
				}

				/* Auto-Arrange the instruction and any finding about it */
				autoArrangeGroup((Node) element, tmpPosFinding, tmpNegFinding);

				/* If the document node exist, make sure the comment node is not hidden */
				if (tmpDocument != null) {
					tmpDocument.setWidth(300);
				}

				/* If the comment node exists, auto-arrange it to avoid hiding documents */
				if (tmpComment != null) {
					if (tmpDocument != null) {
						double y = tmpDocument.getGOATBounds().getMaxY() + 26;
						tmpComment.setBounds(tmpComment.getX(), y, 300, 0);
					} else {
						tmpComment.setWidth(300);
					}
				}
				/* Notify observers */
				update(this, new ResizeMessage(element));
				update(this, new ResizeMessage(tmpPosFinding));
				update(this, new ResizeMessage(tmpNegFinding));
				update(this, new ResizeMessage(tmpDocument));
				update(this, new ResizeMessage(tmpComment));
			}
		}
	}

	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		GraphModelEdge e = null;

		if (source instanceof Alternative) {
			String alternative = "";

			if (!((Alternative) source).getSuccessorLabels().containsKey(target.getIdentifier())) {
				while ((alternative.equals("") || ((Alternative) source).hasAlternative(alternative))) {
					alternative = JOptionPane.showInputDialog("Insert alternative here:");
					if (alternative == null || !((Alternative) source).hasAlternative(alternative))
						break;
					JOptionPane.showMessageDialog(null, "This alternative already exists.");

				}

				if (alternative == null || alternative.equals("")) {
					impl.deleteEdge(source, target);
					((Alternative) source).removeSuccessorLabel(target.getIdentifier());

					return null;
				}

				e = impl.addElementEdge(source, target);
				e.setTitle(alternative);

				((Alternative) source).addSuccessorLabel(target, alternative);
			} else {
				e = impl.addElementEdge(source, target);
				e.setTitle(((Alternative) source).getSuccessorLabel(target.getIdentifier()));
			}
		} else {
			e = impl.addElementEdge(source, target);
		}

		/**
		 * Set the labels at better positions.
		 */
		if (e != null) {
			AttributeMap map = e.getAttributes();
			GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
			GraphConstants.setLineStyle(map, GraphConstants.STYLE_ORTHOGONAL);
			GraphConstants.setLabelPosition(map, new Point2D.Double(200, 10));
		}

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

	@Override
	public double getPrintHeight() {
		return -1;
	}

	@Override
	public int print(Graphics2D g, PageFormat pageFormat, int startPos) {

		GCGraphEditor editor = GCGraphEditorFactory.instance().createEditor();
		editor.openModel(this);

		JGraph graph = editor.getGraph();

		/* Disable the editors grid to avoid clutter in print */
		graph.setGridEnabled(false);
		graph.setGridVisible(false);

		g.drawString("GC graph: " + getTitle(), 10, 50);

		JPanel panel = new JPanel();
		panel.setDoubleBuffered(false);
		panel.add(graph);
		panel.setVisible(true);
		panel.setEnabled(true);
		panel.addNotify();
		panel.validate();

		double pageWidth = pageFormat.getImageableWidth();
		double pageHeight = pageFormat.getImageableHeight() - startPos * 2;

		double xScale = pageWidth / graph.getWidth();
		double yScale = pageHeight / graph.getHeight();
		double scale = Math.min(xScale, yScale);

		double tx = 0.0;
		double ty = 50;
		if (xScale > scale) {
			tx = .5 * (xScale - scale) * graph.getWidth();
		} else {
			ty = .5 * (yScale - scale) * graph.getHeight();
		}

		g.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
		g.translate(tx, ty);

		g.scale(scale, scale);

		graph.setDoubleBuffered(false);
		graph.paint(g);

		/* Re-enable grid */
		graph.setGridEnabled(true);
		graph.setGridVisible(true);

		return Printable.PAGE_EXISTS;

	}

	@Override
	public void deleteNode(GraphModelElement element) {
		deleteAllEdges(element);

		ModelID specTreeId = null;
		if (specTreeId != null) {
			DeleteResourceAction action = new DeleteResourceAction(Repository.current().get(specTreeId));
			action.actionPerformed(null);
		}

		impl.deleteNode(element);

	}

	public GC getFromGC() {
		return fromGC;
	}

	public void setFromGC(GC fromGC) {
		this.fromGC = fromGC;
	}

	@Override
	public Instruction getInstructionForIndicator(Indicator indicator) {
		Iterator<ModelElement> it = getElements().iterator();
		while (it.hasNext()) {
			Node tmpNode = (Node) it.next();
			if (tmpNode instanceof Instruction && indicator.getIdentifier().equals(((Instruction) tmpNode).getReffersTo()))
				return (Instruction) tmpNode;
		}
		return null;
	}

	class NodeComparator implements Comparator<ModelElement> {
		@Override
		public int compare(ModelElement e1, ModelElement e2) {

			int step1 = ((Instruction) e1).getStep(), step2 = ((Instruction) e2).getStep();

			if (step1 > step2) {
				return 1;
			} else {
				if (step1 < step2) {
					return -1;
				} else {
					return e1.getIdentifier().toString().compareTo(e2.getIdentifier().toString());
				}
			}
		}
	}

	@Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}

	@Override
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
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
		return true;
	}

	@Override
	public void deleteAllEdges(GraphModelElement element) {
		Set<Edge> edges = new HashSet<>();
		edges.addAll(element.getEdges());

		for (Edge edge : edges) {
			deleteEdge((GraphModelEdge) edge);
		}

	}

	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		impl.deleteEdge(source, target);
	}

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {

		return source.canHaveSuccessor(null)
				&& !source.equals(target) && !target.hasPredecessor(source) && !target.hasSuccessor(source)
				&& !target.ancestorOf(source);
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			deleteNode((Node) ((RemoveMessage) arg).getObject());
			setDirty(true);
		} else if (arg instanceof EditMessage) {
			// if element was edited, notify the whole graph
			// so that the graphview is repainted

			notifyObservers(new ResizeMessage((Resource) o));

			setDirty(true);
		}
		notifyObservers(arg); // notify observers of this model
	}

	@Override
	public void addEdge(GraphModelElement source, GraphModelElement target) {
		if (source.getChildCount() == 0) {
			impl.addEdge(source, target);
		}

	}

	@Override
	public String getMimeType() {
		return GC_MIME_TYPE;
	}
}
