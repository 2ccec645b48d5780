/*
 * Draws one side of a link's repair choice as a prefuse graph. That side is either the source set
 * or the target set of classes, with an edge from each class to each of its direct reasoner
 * super-classes that is also drawn. getDisplay builds the visualization once and draws the graph
 * whenever none is held. clearScene drops the graph, so the next getDisplay redraws it from the
 * link's current set. The classes list, the node rows and the NODE_ID values share one index,
 * which turns a click, an edge end or a link back into a class and its node. Selection changes
 * recolour the nodes and are announced to listeners under SELECTION_UPDATED.
 */
package se.ixvotia.ida.repose.util;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.controls.ControlAdapter;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.PrefuseLib;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * The graph view of the source set (the sub-concept of a link and its super-concepts) or of the
 * target set (the super-concept of a link and its sub-concepts): the set's classes and the direct
 * is-a edges between them, drawn with prefuse. A click on a class selects it.
 */
public class MyPsbXYsGView {

	/**
	 * Property name under which selection changes are fired; listeners registered under any other
	 * name receive none of them.
	 */
	public static final String SELECTION_UPDATED = "GVIEW_SELECTION_UPDATED";

	private MyLink link;
	private boolean isSourceSet;
	private OWLOntology ontology;
	private OWLReasoner reasoner;
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private Visualization vis;
	private Display display;
	private Graph graph;
	/** The drawn classes, indexed by their node's NODE_ID. */
	private List<OWLClass> classes = new ArrayList<OWLClass>();
	/**
	 * Null when nothing is selected, including right after clearScene.
	 */
	private OWLClass selection;

	public MyPsbXYsGView(MyLink link, boolean isSourceSet, OWLOntology ontology, OWLReasoner reasoner) {
		this.link = link;
		this.isSourceSet = isSourceSet;
		this.ontology = ontology;
		this.reasoner = reasoner;
	}

	/**
	 * The visualization, renderers, action lists and click control are built only on the first
	 * call, so the same Display is reused across redraws; the graph is drawn on any call made
	 * while none is held.
	 */
	public Display getDisplay() {
		if (display == null) {
			vis = new Visualization();
			vis.setRendererFactory(new DefaultRendererFactory(new LabelRenderer(GViewConsts.NODE_PRETTYNAME),
					new EdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD)));
			ActionList color = GViewUtils.initColorActionList();
			color.add(new RepaintAction());
			vis.putAction(GViewConsts.COLOR_ACTIONLIST, color);
			ActionList layout = GViewUtils.initLayoutActionList();
			layout.add(new RepaintAction());
			vis.putAction(GViewConsts.LAYOUT_ACTIONLIST, layout);
			display = new Display(vis);
			display.setPreferredSize(new Dimension(220, 220));
			display.setSize(display.getPreferredSize());
			display.addControlListener(new ControlAdapter() {
				@Override
				public void itemClicked(VisualItem item, MouseEvent e) {
					if (item instanceof NodeItem) {
						// NODE_ID is the class's index in classes, so the clicked node maps
						// straight back to its class.
						setSelection(classes.get(item.getInt(GViewConsts.NODE_ID)));
					}
				}
			});
		}
		if (graph == null) {
			draw();
		}
		return display;
	}

	/**
	 * Adds one node per class of the chosen set in iteration order, so node i, NODE_ID i and
	 * classes.get(i) all agree; it relies on vis and display existing, which getDisplay ensures
	 * before calling it.
	 */
	private void draw() {
		graph = GViewUtils.initGraph();
		Set<OWLClass> set = isSourceSet ? link.getSourceSet() : link.getTargetSet();
		OWLClass main = isSourceSet ? link.getA() : link.getB();
		for (OWLClass c : set) {
			prefuse.data.Node n = graph.addNode();
			n.setInt(GViewConsts.NODE_ID, classes.size());
			n.setString(GViewConsts.NODE_PRETTYNAME, link.getClassShortName(c));
			n.setString(GViewConsts.NODE_FULLNAME, c.toStringID());
			// The link's own sub-concept (source side) or super-concept (target side) is flagged,
			// so the colour actions can mark it apart from the rest.
			n.setBoolean(GViewConsts.NODE_ISMAINCPT, c.equals(main));
			classes.add(c);
		}
		for (OWLClass c : classes) {
			// Only direct super-classes that are themselves drawn give an edge, and it runs from
			// sub-class to super-class, matching the forward arrow of the edge renderer.
			for (OWLClass sup : reasoner.getSuperClasses(c, true).getFlattened()) {
				if (classes.contains(sup)) {
					graph.addEdge(classes.indexOf(c), classes.indexOf(sup));
				}
			}
		}
		vis.addGraph(GViewConsts.GRAPH, graph);
		// the layout starts from around the middle of the display
		for (int i = 0; i < classes.size(); i++) {
			VisualItem item = vis.getVisualItem(GViewConsts.NODES, graph.getNode(i));
			// Each node starts on a circle of radius 20 at angle i radians around the centre. With
			// the display at its preferred 220 by 220, node 0 starts at (130, 110) and node 1 at
			// about (120.8, 126.8).
			PrefuseLib.setX(item, null, display.getWidth() / 2 + 20 * Math.cos(i));
			PrefuseLib.setY(item, null, display.getHeight() / 2 + 20 * Math.sin(i));
		}
		vis.run(GViewConsts.COLOR_ACTIONLIST);
		vis.run(GViewConsts.LAYOUT_ACTIONLIST);
	}

	/** Forgets the drawing, which is made anew from the link's set when next displayed. */
	public void clearScene() {
		if (graph != null) {
			// The layout is cancelled before its group is removed, so it stops running over the
			// graph being dropped.
			vis.cancel(GViewConsts.LAYOUT_ACTIONLIST);
			vis.removeGroup(GViewConsts.GRAPH);
			graph = null;
			classes.clear();
			// Clearing the selection also fires SELECTION_UPDATED, so listeners learn that the old
			// class is gone; with graph already null, no recolouring happens.
			setSelection(null);
		}
	}

	/** The is-a relations drawn as edges. */
	public Set<MyLink> getRelations() {
		Set<MyLink> relations = new HashSet<MyLink>();
		if (graph != null) {
			for (Iterator<?> it = graph.edges(); it.hasNext();) {
				Edge e = (Edge) it.next();
				// Node rows index classes just as NODE_ID does, so each edge yields a sub-class to
				// super-class link; the set drops any duplicates.
				relations.add(MyLink.fromString(link.getOWLEditorKit(), classes.get(e.getSourceNode().getRow()),
						classes.get(e.getTargetNode().getRow()), ontology, reasoner));
			}
		}
		return relations;
	}

	public void markAddedLink(MyLink addedLink) {
		// Finds the edge from the added link's A to its B by their indices in classes, flags it as
		// added, then reruns the colours so it shows.
		Edge e = graph.getEdge(graph.getNode(classes.indexOf(addedLink.getA())), graph.getNode(classes.indexOf(addedLink.getB())));
		e.setBoolean(GViewConsts.EDGE_ISADDED, true);
		vis.run(GViewConsts.COLOR_ACTIONLIST);
	}

	public OWLClass getSelection() {
		return selection;
	}

	public void removeSelection() {
		setSelection(null);
	}

	/**
	 * Sets the flag on every node, true only for the chosen class, so passing null clears them
	 * all.
	 */
	private void setSelection(OWLClass c) {
		OWLClass old = selection;
		selection = c;
		if (graph != null) {
			// Node flags change while holding the visualization's lock, so no other block
			// synchronized on it sees them half set.
			synchronized (vis) {
				for (int i = 0; i < classes.size(); i++) {
					graph.getNode(i).setBoolean(GViewConsts.NODE_ISSELECTED, classes.get(i).equals(c));
				}
			}
			vis.run(GViewConsts.COLOR_ACTIONLIST);
		}
		// PropertyChangeSupport fires nothing when old and new are equal and non-null, so clicking
		// the already selected class sends no event.
		changes.firePropertyChange(SELECTION_UPDATED, old, c);
	}

	public void addSelectionChangeEventListener(String property, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(property, listener);
	}

	public void removeSelectionChangeEventListener(String property, PropertyChangeListener listener) {
		changes.removePropertyChangeListener(property, listener);
	}
}
