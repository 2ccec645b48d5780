/*
 * Holds a graph model tied to a SecurityGoal and keeps its nodes and edges in a
 * GraphModelImplementation, to which most graph methods forward. When built from an SGIT, a
 * heading comment is added first. makeInstructions then walks the SGIT's indicators and creates an
 * instruction with a document, an optional comment and a step indicator for each, filing the
 * instructions in gcItems by number. makeConnections then reads gcItems in number order and hangs
 * an alternative with a positive and a negative finding under each instruction, linking those
 * findings to later instructions or to exit nodes. The model observes its own nodes through
 * update, and print lays the graph out on a page.
 */
package se.ixvotia.ida.goat.plugins.gc.models;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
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
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;
import se.ixvotia.ida.goat.plugins.gc.actions.AddAlternativeAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddCommentAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddDocumentAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddExitAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddNegativeFindingAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddNegativeInstructionAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddPositiveFindingAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddPositiveInstructionAction;
import se.ixvotia.ida.goat.plugins.gc.actions.AddStepIndicatorAction;
import se.ixvotia.ida.goat.plugins.gc.editors.GCGraphEditor;
import se.ixvotia.ida.goat.plugins.gc.editors.GCGraphEditorFactory;
import se.ixvotia.ida.goat.plugins.sgit.models.Indicator;
import se.ixvotia.ida.goat.plugins.sgit.models.NegativeIndicator;
import se.ixvotia.ida.goat.plugins.sgit.models.SGIT;

/** GC model. */
public class GC extends Artefact implements SecurityGraphModel, Observer, ResourcePrinter {

	private static final long serialVersionUID = 3637615521978677467L;
	// SecurityGoal this GC was constructed from
	protected SecurityGoal coreElement;
	/**
	 * The SGIT this model was generated from; it is set by the SGIT constructor or by setFromSGIT
	 * and stays null otherwise.
	 */
	protected SGIT fromSGIT;
	/**
	 * Shared by all instances and returned by getMimeType.
	 */
	private static String GC_MIME_TYPE = "application/x-shields-gc";
	
	// for importing from SGIT into a GC
	private Hashtable<Integer, Instruction> gcItems = new Hashtable<Integer, Instruction>();

	/**
	 * Returns the same object as the constructor's element, already cast to SecurityGoal.
	 */
	public SecurityGoal getCoreElement() {
		return coreElement;
	}

	/** implementation of GraphModel */
	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	/**
	 * Factory for instances of GC models. Implemented as a singleton as only
	 * one GC Factory will be needed
	 */
	public static class Factory implements ModelFactory {

		private static Factory _instance;

		/**
		 * Creates the factory on the first call and hands back that same object on every later
		 * call.
		 */
		public static Factory instance() {
			if (_instance == null)
				_instance = new Factory();
			return _instance;
		}

		/**
		 * Returns null for any resource that is not a SecurityGoal, so callers must check the
		 * result; this guard keeps the cast in the GC constructor from failing.
		 */
		public Model create(Resource element, ModelRole role, String title) {
			if (element instanceof SecurityGoal)
				return new GC((CoreElement) element, role, title);
			else
				return null;
		}

		static ModelRole[] prosgitedRoles = { ModelRoles.INDICATES };

		public Class<?> getCreatedClass() {
			return GC.class;
		}

		/**
		 * Uses exact class equality, so a subclass of SecurityGoal answers false here even though
		 * create accepts it through instanceof.
		 */
		public boolean handlesResource(Class<?> type) {
			return type == SecurityGoal.class;
		}

		static ModelRole[] providedRoles = { ModelRoles.INDICATES };

		/**
		 * Ignores the type argument and returns the one shared array.
		 */
		public ModelRole[] rolesProvided(Class<?> type) {
			return providedRoles;
		}
	}

	/**
	 * The delegating constructor runs first and sets up the model with the SGIT's core element and
	 * a "GC: " title prefix. The source is recorded next, and only then is content generated into
	 * the new model.
	 */
	public GC(SGIT sgit) {
		this(sgit.getCoreElement(), ModelRoles.INDICATES, "GC: " + sgit.getTitle());
		this.fromSGIT = sgit;
		createGCfromSGIT(sgit);
	}
	
	/**
	 * Passes a null id on to the Artefact constructor.
	 */
	public GC(CoreElement el, ModelRole role, String title) {
		this(null, el, role, title);
	}

	public GC(ModelID id, CoreElement el, ModelRole role, String title) {
		super(id, el, role, title);
		// The element must be a SecurityGoal, otherwise this cast throws ClassCastException.
		coreElement = (SecurityGoal) el;
	}

	/**
	 * Fills GC with content based on the SGIT model.
	 * Each instruction refers to the identifier of its indicator in SGIT.
	 */
	private void createGCfromSGIT(SGIT sgit) {
		// Turns the SGIT's Description into a heading comment; toString requires that property to
		// be non-null. The node is created at the origin and then moved and resized to 500x140 at
		// (20,20).
		AddCommentAction action = new AddCommentAction(this, new Point(0, 0), sgit.getProperty("Description").toString());
		action.actionPerformed(null);
		action.getNode().setBounds(20, 20, 500, 140);
		makeInstructions(sgit, null, 0); // create the instructions with their documents, comments and step indicators and put the instructions into the hashtable
		// Must run after makeInstructions, because it reads the numbered instructions that
		// makeInstructions left in gcItems.
		makeConnections(sgit); // create the alternatives and findings and connect them either to the following instructions or to exit nodes
	}

	/**
	 * Recursively creates an instruction with its document, comment and step indicator for every
	 * indicator below the given node. Returns the last number handed out.
	 */
	private int makeInstructions(SGIT sgit, GraphModelElement node, int nodeID) {
		// A null node means the walk starts at the SGIT root; the root only passes the counter on
		// and gets no instruction of its own.
		if (node == null)
			node = sgit.getRootElement();

		// The TreeSet orders child edges by the x position of their targets, so numbering follows
		// the left-to-right drawing order of the SGIT.
		TreeSet<Edge> sorted = new TreeSet<Edge>(new NodeComparator());

		sorted.addAll(sgit.outgoingEdgesOf(node));
		se.ixvotia.ida.goat.plugins.sgit.models.Node tempSGITNode = null;
		GraphModelEdge tempEdge = null;
      
		// Each Indicator child raises the counter before it is recursed into, so that child
		// receives the new value as its nodeID. The recursion returns the last number used in its
		// subtree. Example from 0: child A becomes 1, its child B becomes 2 and the call for A
		// returns 2; the next sibling C becomes 3. Indicators are therefore numbered in preorder
		// from 1, and a subtree's numbers directly follow its root's number. Non-indicator
		// children use no number but are still searched.
		int id = nodeID;
		String tempStr = null;
		for (Edge e : sorted) {
			tempEdge = (GraphModelEdge) e;
			tempSGITNode = (se.ixvotia.ida.goat.plugins.sgit.models.Node) tempEdge.getTargetElement();
			if (tempSGITNode instanceof Indicator)
				++id;
			id = makeInstructions(sgit, tempSGITNode, id);
		}

		// Children are processed before the parent's own instruction is created, but the parent's
		// number was already fixed by its caller.
		if (node instanceof Indicator) {
			Instruction tempNode = null;
			AddNegativeInstructionAction addNegativeInstructionAction = null;
			AddPositiveInstructionAction addPositiveInstructionAction = null;
			AddDocumentAction addDocumentAction = null;
			AddStepIndicatorAction addStepIndicatorAction = null;
			AddCommentAction addCommentAction = null;
 
			if (node instanceof NegativeIndicator) {
				// Each instruction sits on its own 300-pixel row, so nodeID 3 goes to y 900. The
				// instruction stores the SGIT node's identifier, which makeConnections later
				// resolves through getReffersTo. It is filed in gcItems under its number.
				addNegativeInstructionAction = new AddNegativeInstructionAction(this, new Point(300, nodeID*300), node.getIdentifier(), null, nodeID);
				addNegativeInstructionAction.actionPerformed(null);
				gcItems.put(nodeID, addNegativeInstructionAction.getNode());
				tempNode = addNegativeInstructionAction.getNode();
				tempNode.setWidth(350);
			} else {
				addPositiveInstructionAction = new AddPositiveInstructionAction(this, new Point(300, nodeID*300), node.getIdentifier(), null, nodeID);
				addPositiveInstructionAction.actionPerformed(null);
				gcItems.put(nodeID, addPositiveInstructionAction.getNode());
				tempNode = addPositiveInstructionAction.getNode();
				tempNode.setWidth(350);
			}

			tempStr = node.getTitle();
			if (tempStr.contains(")\n"))
				tempStr = node.getTitle().substring(tempStr.indexOf(")\n")+2, tempStr.length());
            
			// The document goes on the same row as its instruction, to the right at x 800.
			addDocumentAction = new AddDocumentAction(this, new Point(800, nodeID*300));
			addDocumentAction.actionPerformed(null);
			// Document properties
			if (((Indicator) node).getProperty("Requirements") != null)
				addDocumentAction.getNode().setProperty("Requirements", node.getProperty("Requirements"));
			// Like Requirements, each document property is copied only when the indicator has it
			// set, so missing properties are left unset on the document.
			if (((Indicator) node).getProperty("Design") != null)
				addDocumentAction.getNode().setProperty("Design", node.getProperty("Design"));
			if (((Indicator) node).getProperty("Source") != null)
				addDocumentAction.getNode().setProperty("Source", node.getProperty("Source"));
			if (((Indicator) node).getProperty("Manual") != null)
				addDocumentAction.getNode().setProperty("Manual", node.getProperty("Manual"));
			// Document edges
			addDocumentAction.getNode().setTitle();
			// Links the document to its instruction by identifier; getCorrespondingNodes finds it
			// through this link.
			addDocumentAction.getNode().setReffersTo(tempNode.getIdentifier());
			addDocumentAction.getNode().setWidth(300);
			// insert comment, if present
			if (!"".equals(node.getProperty("Description"))) {
				// The comment goes 26 pixels below the document's lower edge. For example, a
				// document at y 600 with height 80 puts the comment at 706.
				int y = nodeID*300;
				if (addDocumentAction != null)
					y = (int)(addDocumentAction.getNode().getY() + addDocumentAction.getNode().getHeight() + 26);
				addCommentAction = new AddCommentAction(this, new Point(800, y), (String) ((Indicator)node).getProperty("Description"));
				addCommentAction.actionPerformed(null);
				addCommentAction.getNode().setWidth(300);
				// Comment edges
				addCommentAction.getNode().setReffersTo(tempNode.getIdentifier());
			}

			// Step indicator edges
			addStepIndicatorAction = new AddStepIndicatorAction(this, new Point(50, nodeID*300), nodeID);
			// The step indicator sits at x 50 on the instruction's row and carries the same
			// number, making the order visible.
			addStepIndicatorAction.actionPerformed(null);
			addStepIndicatorAction.getNode().setReffersTo(tempNode.getIdentifier());
		}

		// Gives the caller the highest number handed out in this subtree, so numbering continues
		// from there for the next sibling.
		return id;
	}

	/**
	 * Creates alternatives, findings and exit (END) nodes for every instruction and connects them
	 * with the following instructions.
	 */
	private void makeConnections(SGIT sgit) {
		Alternative alternative = null;
		NegativeFinding negativeFinding = null;
		PositiveFinding positiveFinding = null;
		GraphModelEdge e = null;
		Instruction instruction = null;
		Instruction nextInstruction = null;
		AddAlternativeAction tmpAddAlternativeAction=null;
		AddPositiveFindingAction tmpAddPositiveFindingAction=null;
		AddNegativeFindingAction tmpAddNegativeFindingAction=null;
		Indicator tmpIndicator;

		AddExitAction addExitAction = null;

		// Walks numbers 1 to gcItems.size(), which matches the contiguous numbering from
		// makeInstructions; the null check below skips any number that has no entry.
		loop1:
			for (int i = 1; i <= gcItems.size(); ++i){
				// These are reset for each instruction so that a node from the previous pass is
				// never reused.
				alternative = null;
				instruction = null;
				nextInstruction = null;
	    		negativeFinding = null;
	    		positiveFinding = null;
	    		tmpAddNegativeFindingAction = null;
	    		tmpAddPositiveFindingAction = null;
	    		addExitAction = null;

	    		if (gcItems.get(i)!=null) {
		    		instruction = gcItems.get(i);
		    		
		    		// The alternative goes 70 pixels below the instruction's lower edge at x 300.
		    		// An instruction ending at y 950 puts it at y 1020. The instruction is not an
		    		// Alternative, so this edge is added without a label prompt.
		    		tmpAddAlternativeAction = new AddAlternativeAction(this, new Point(300, ((int)instruction.getGOATBounds().getMaxY()) + 70));
					tmpAddAlternativeAction.actionPerformed(null);
					this.addElementEdge(instruction, tmpAddAlternativeAction.getNode());
					alternative = tmpAddAlternativeAction.getNode();
					tmpAddAlternativeAction.getNode().setReffersTo(instruction.getIdentifier());
					
		    		// The negative finding sits to the right of the alternative at x 450 and
		    		// refers back to its instruction.
		    		tmpAddNegativeFindingAction = new AddNegativeFindingAction(this, new Point(450, ((int)instruction.getGOATBounds().getMaxY()) + 70), "neg. finding\nProblem found. Please, mark relevant parts and document it.");
		    		tmpAddNegativeFindingAction.actionPerformed(null);
		    		negativeFinding = tmpAddNegativeFindingAction.getNode();
		    		negativeFinding.setReffersTo(instruction.getIdentifier());
		    		negativeFinding.setWidth(175);
		    		
		    		// all alternatives are identical – a question asked is the same, the exact process differs if instruction from SGIT node is negative or positive
		    		if (instruction instanceof PositiveInstruction) {
		    			//NO
		    			tmpAddAlternativeAction.getNode().addSuccessorLabel(tmpAddNegativeFindingAction.getNode(), "no");
		    			// The label is stored before addElementEdge is called, so addElementEdge
		    			// finds it and titles the edge without a dialog. For a positive
		    			// instruction "no" leads to the negative finding; for any other
		    			// instruction "yes" does.
		    			e = this.addElementEdge(alternative, negativeFinding);
		    			e.setTitle("no");
		    		}
		    		else {
		    			//YES
		    			tmpAddAlternativeAction.getNode().addSuccessorLabel(negativeFinding, "yes");
		    			e = this.addElementEdge(alternative, negativeFinding);
		    			e.setTitle("yes");
		    		}
	    			// The positive finding sits to the left of the alternative at x 150.
	    			tmpAddPositiveFindingAction = new AddPositiveFindingAction(this, new Point(150, ((int)instruction.getGOATBounds().getMaxY()) + 70), "pos. finding\nPlease, mark relevant parts. Documentation not needed.");
	    			tmpAddPositiveFindingAction.actionPerformed(null);
	    			positiveFinding = tmpAddPositiveFindingAction.getNode();
	    			positiveFinding.setReffersTo(instruction.getIdentifier());
	    			positiveFinding.setWidth(175);
		    			
		    		// The mirror case: a negative instruction reaches its positive finding on
		    		// "no", and every other instruction reaches it on "yes". Each alternative thus
		    		// ends up with one "yes" edge and one "no" edge.
		    		if (instruction instanceof NegativeInstruction) {
		    			//NO
		    			tmpAddAlternativeAction.getNode().addSuccessorLabel(positiveFinding, "no");
		    			e = this.addElementEdge(alternative, positiveFinding);
		    			e.setTitle("no");
		    		}
		    		else {
		    			//YES
		    			tmpAddAlternativeAction.getNode().addSuccessorLabel(positiveFinding, "yes");
		    			e = this.addElementEdge(alternative, positiveFinding);
		    			e.setTitle("yes");
		    		}

		    		// Only the highest-numbered instruction gets this exit node, placed 100 pixels
		    		// below and 20 pixels right of its alternative; both findings end there.
		    		if (i == gcItems.size()){ // last instruction: both findings lead to an exit node
		    			addExitAction = new AddExitAction(this, new Point((int)tmpAddAlternativeAction.getNode().getX() + 20, ((int)tmpAddAlternativeAction.getNode().getY()) + 100));
		    			addExitAction.actionPerformed(null);
		    				    			
		    			this.addElementEdge(negativeFinding, addExitAction.getNode());
		    			this.addElementEdge(positiveFinding, addExitAction.getNode());
		    		}
		    		else {
		    			// The positive finding always continues with the instruction numbered one
		    			// higher.
		    			nextInstruction = gcItems.get(i + 1);
		        		this.addElementEdge(positiveFinding, nextInstruction);
		        		
		        		// For a negative instruction, the negative finding also continues with the
		        		// next instruction and records it as its following instruction.
		        		if (instruction instanceof NegativeInstruction) {
			    			this.addElementEdge(negativeFinding, nextInstruction);
			    			negativeFinding.setFollowingInstruction(nextInstruction.getIdentifier());
		        		}
		        		else {
		        			// For a positive instruction, the negative finding skips every later
		        			// instruction whose indicator descends from this one. Preorder
		        			// numbering places those descendants right after it. Example: 1 is A,
		        			// 2 is B under A, 3 is C. At i 1, j 2 is skipped because A is an
		        			// ancestor of B, and the finding links to 3.
		        			tmpIndicator = ((Indicator)sgit.getElement(instruction.getReffersTo()));
		        			for (int j = i + 1; j <= gcItems.size(); ++j) {
		        				if (!tmpIndicator.ancestorOf(((Indicator)sgit.getElement(gcItems.get(j).getReffersTo())))) {
			        				this.addElementEdge(negativeFinding, gcItems.get(j));
			        				negativeFinding.setFollowingInstruction(gcItems.get(j).getIdentifier());
			        				break;
		        				}
		        				else if (j == gcItems.size()) {
		    		    			// Reached when even the last instruction descends from this
		    		    			// one, so the negative finding gets its own exit node, 30
		    		    			// pixels to its right and 20 pixels above its centre.
		    		    			addExitAction = new AddExitAction(this, new Point((int)negativeFinding.getGOATBounds().getMaxX()+30, ((int)negativeFinding.getGOATBounds().getCenterY()-20)));
		    		    			addExitAction.actionPerformed(null);
		    				    			
		    		    			this.addElementEdge(negativeFinding, addExitAction.getNode());
		    		    			addExitAction = null;
		        				}
		        			}
		        		}
		    		}
	    		}
			}
	}
	
	/**
	 * Automatic arrangement
	 */
	public void autoArrange(){
		// Restores the standard widths: 350 for instructions, 175 for findings and 300 for
		// documents and comments, matching the widths set during generation.
		Collection<ModelElement> elements = this.getElements();
		PositiveFinding tmpPosFinding = null;
		NegativeFinding tmpNegFinding = null;
		Comment tmpComment = null;
		Document tmpDocument = null;
		Node node = null;
		double y;
		
		for (ModelElement e : elements) {
			if (e instanceof Node) {
				node = (Node)e;
				if ((node instanceof PositiveInstruction) || (node instanceof NegativeInstruction))
					node.setWidth(350);
				else if ((node instanceof PositiveFinding) || (node instanceof NegativeFinding))
					node.setWidth(175);
				else if (node instanceof Document) {
					tmpDocument = (Document)node;
				}
				else if (node instanceof Comment) {
					tmpComment = (Comment)node;
				}
				
				if (tmpDocument != null)
					tmpDocument.setWidth(300);
				if (tmpComment != null) {
					if (tmpComment.getReffersTo() != null){
						if (tmpDocument != null){
							y = tmpDocument.getGOATBounds().getMaxY() + 26;
							tmpComment.setBounds(tmpComment.getX(), y, 300, 0);
						}
						else {
							tmpComment.setWidth(300);
						}
					}
				}

				// Each element is passed through update, which forwards a ResizeMessage to this
				// model's observers.
				this.update(this, new ResizeMessage(e));
				this.update(this, new ResizeMessage(tmpPosFinding));
				this.update(this, new ResizeMessage(tmpNegFinding));
				this.update(this, new ResizeMessage(tmpDocument));
				this.update(this, new ResizeMessage(tmpComment));
			}
			
			// Cleared after each element so that a node seen earlier is not resized again with the
			// next one.
			tmpDocument = null;
			tmpComment = null;
			tmpPosFinding = null;
			tmpNegFinding = null;
		}
	}

	/** Methods for implementing GraphModel */
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}

	/**
	 * Registering as observer is what routes the element's RemoveMessage and EditMessage to
	 * update.
	 */
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
		// GC is observer of its elements
		element.addObserver(this);
	}

	public boolean hasNode(ModelElement element) {
		return impl.hasNode(element);
	}

	public boolean hasNode(ModelID element) {
		return impl.hasNode(element);
	}

	public ModelElement getElement(ModelID id) {
		return impl.getElement(id);
	}

	public Collection<ModelElement> getElements() {
		return impl.getNodes();
	}

	public boolean canDeleteNode(GraphModelElement element) {
		return true;
	}

	/**
	 * The edges are copied into a separate set first, so deleting them does not alter the
	 * collection being iterated.
	 */
	public void deleteAllEdges(GraphModelElement element) {
		Set<Edge> edges = new HashSet<Edge>();
		edges.addAll(element.getEdges());
		for (Edge edge : edges)
			this.deleteEdge((GraphModelEdge) edge);
	}

	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		impl.deleteEdge(source, target);
	}

	public boolean canBeConnected(GraphModelElement source,
			GraphModelElement target) {
		// A connection is refused when the source cannot have successors, when it would be a
		// self-loop, when the two nodes are already linked in either direction, or when the target
		// is an ancestor of the source.
		return source.canHaveSuccessor(null) && !source.equals(target) && !target.hasPredecessor(source) && !target.hasSuccessor(source) && !target.ancestorOf(source);
	}

	/**
	 * A RemoveMessage deletes the node and marks the model dirty. An EditMessage first sends a
	 * ResizeMessage for the edited resource and also marks the model dirty. In every case the
	 * original message is then passed on to observers.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			this.deleteNode((Node) ((RemoveMessage) arg).getObject());
			this.setDirty(true);
		} else if (arg instanceof EditMessage) {
			notifyObservers(new ResizeMessage((Resource) o));
			this.setDirty(true);
		}
		notifyObservers(arg);
	}

	public void addEdge(GraphModelElement source, GraphModelElement target) {
		// A source that has children gets no edge, and the call returns without any sign.
		if ((source.getChildCount() == 0)) {
			impl.addEdge(source, target);
		}
	}

	/**
	 * For an Alternative source with no stored label for the target, the user is asked for one.
	 * Cancel, an empty answer or an answer that is accepted ends the prompt; a duplicate shows a
	 * message and asks again. After cancel or an empty answer the edge is removed and null is
	 * returned; a valid answer adds the edge, titles it and stores the label.
	 */
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		GraphModelEdge e = null;
		if (source instanceof Alternative) {
			String s = "";
			if (((Alternative) source).getSuccessorLabels().containsKey(target.getIdentifier())) {
				e = impl.addElementEdge(source, target);
				e.setTitle(((Alternative) source).getSuccessorLabel(target.getIdentifier()));
			} else {
				while (s.equals("") || ((Alternative) source).hasAlternative(s)) {
					s = JOptionPane.showInputDialog("Insert alternative here:");
					if (s == null || !((Alternative) source).hasAlternative(s))
						break;
					JOptionPane.showMessageDialog(null, "This alternative already exists.");
				}
				if ((s == null)||(s.equals(""))) {
					impl.deleteEdge(source, target);
					((Alternative) source).removeSuccessorLabel(target.getIdentifier());
				} else {
					e = impl.addElementEdge(source, target);
					e.setTitle(s);
					((Alternative) source).addSuccessorLabel(target, s);
				}
			}
		} else {
			e = impl.addElementEdge(source, target);
		}
		// Every created edge gets simple routing, orthogonal lines and its label at (200,10).
		if (e != null) {
			AttributeMap map = e.getAttributes();
			GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
			GraphConstants.setLineStyle(map, GraphConstants.STYLE_ORTHOGONAL);
			GraphConstants.setLabelPosition(map, new Point2D.Double(200, 10));
		}
		return e;
	}

	public void deleteEdge(GraphModelEdge edge) {
		impl.deleteEdge(edge.getSourceElement(), edge.getTargetElement());
	}

	public Set<Edge> incomingEdgesOf(GraphModelElement element) {
		return impl.incomingEdgesOf(element);
	}

	public Set<Edge> outgoingEdgesOf(GraphModelElement element) {
		return impl.outgoingEdgesOf(element);
	}

	public Set<Edge> getEdgesOf(GraphModelElement element) {
		return impl.getEdgesOf(element);
	}
	
	public double getPrintHeight() {
		return -1;
	}

	/**
	 * A fresh editor is opened on this model and its grid is hidden while painting. Adding the
	 * graph to a panel and calling addNotify and validate lets it be laid out and sized before
	 * scaling. The result is always PAGE_EXISTS, and the grid is switched back on afterwards.
	 */
	public int print(Graphics2D g, PageFormat pageFormat, int startPos) {
		GCGraphEditor editor = GCGraphEditorFactory.instance().createEditor();
		editor.openModel(this);
		JGraph graph = editor.getGraph();
		graph.setGridEnabled(false);
		graph.setGridVisible(false);

		g.drawString("GC graph: " + this.getTitle(), 10, 50);

		JPanel panel = new JPanel();
		panel.setDoubleBuffered(false);
		panel.add(graph);
		panel.setVisible(true);
		panel.setEnabled(true);
		panel.addNotify();
		panel.validate();

		double pageWidth = pageFormat.getImageableWidth();
		// Two times startPos is taken from the usable height.
		double pageHeight = pageFormat.getImageableHeight() - startPos * 2;
		double xScale = pageWidth / graph.getWidth();
		double yScale = pageHeight / graph.getHeight();
		// The smaller scale fits both directions, and the graph is centred along the axis with
		// room to spare. Page 500x700 with a graph of 1000x1000 gives scales 0.5 and 0.7, so scale
		// is 0.5, tx is 0 and ty is 0.5*0.2*1000 = 100. When centring horizontally, ty stays 50 to
		// clear the title line.
		double scale = Math.min(xScale, yScale);
		double tx = 0.0;
		double ty = 50.0;
		if (xScale > scale) {
			tx = 0.5 * (xScale - scale) * graph.getWidth();
		} else {
			ty = 0.5 * (yScale - scale) * graph.getHeight();
		}
		g.translate((int) pageFormat.getImageableX(), (int) pageFormat
				.getImageableY());
		g.translate(tx, ty);
		g.scale(scale, scale);
		graph.setDoubleBuffered(false);
		graph.paint(g);
		graph.setGridEnabled(true);
		graph.setGridVisible(true);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Edges are removed before the node, so the graph keeps no edges pointing at a removed node.
	 */
	public void deleteNode(GraphModelElement element) {
		deleteAllEdges(element);
		impl.deleteNode(element);
	}

	public SGIT getFromSGIT() {
		return fromSGIT;
	}

	public void setFromSGIT(SGIT fromSGIT) {
		this.fromSGIT = fromSGIT;
	}
	
	/**
	 * A linear scan that returns the first instruction whose reference equals the indicator's
	 * identifier, or null if there is none. Every element is cast to Node.
	 */
	public Instruction getInstructionForIndicator(Indicator indicator){
		Iterator<ModelElement> it = this.getElements().iterator();
		Node tmpNode;
		
		while (it.hasNext()) {
			tmpNode = (Node)it.next();
			if ((tmpNode instanceof Instruction) && (indicator.getIdentifier().equals(((Instruction)tmpNode).getReffersTo()))){
				return (Instruction)tmpNode;
			}
		}
		return null;
	}

	/**
	 * Collects every node whose reference points at the given node, such as its document, comment,
	 * step indicator, alternative and findings. The list is empty when none match.
	 */
	public Collection<Node> getCorrespondingNodes (Node node){
		Collection<Node> nodes = new ArrayList<Node>();
		Collection<ModelElement> elements = this.getElements();
		
		for (ModelElement element : elements) {
			if ((element instanceof Node) && (node.getIdentifier().equals(((Node)element).getReffersTo())))
				nodes.add((Node)element);
		}
		
		return nodes;
	}
	
	/**
	 * Orders edges by the x position of their targets and breaks ties by comparing edge
	 * identifiers as strings; in a TreeSet, two edges that compare as 0 are kept only once.
	 */
	class NodeComparator implements Comparator<Edge> {
		public int compare(Edge e1, Edge e2) {
			double node1X = ((GraphModelEdge) e1).getTargetElement().getX();
			double node2X = ((GraphModelEdge) e2).getTargetElement().getX();
			if (node1X > node2X)
				return 1;
			else if (node1X < node2X)
				return -1;
			else
				return ((GraphModelEdge) e1).getIdentifier().toString().compareTo(((GraphModelEdge) e2).getIdentifier().toString());
		}
	}

	public String getMimeType() {
		return GC_MIME_TYPE;
	}

	// the edge types are ignored by the following methods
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
