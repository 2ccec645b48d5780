package se.ixvotia.ida.goat.models;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgrapht.Graphs;

/**
 * A node of a graph model. It is its own jgraph cell, with one port that the edges connect to.
 * As a tree node its children are its successors in the model's graph; the structure is the
 * model's, so the tree node's mutators do nothing. Two nodes can be locked together: moving one
 * moves the other.
 */
public abstract class GraphModelElement extends ModelElement implements GraphCell, MutableTreeNode {

	/** The property that holds the node's bounds in the graph. */
	public static final String BOUNDS = "goat.bounds";
	/** The property that tells whether the node's width follows its title. */
	public static final String AUTOSIZE = "goat.autosize";

	protected SecurityGraphModel owner;
	protected AttributeMap attributes = new AttributeMap();
	private DefaultPort port = new DefaultPort();
	private ArrayList<GraphModelElement> locks = new ArrayList<GraphModelElement>();

	public GraphModelElement(ModelID id, SecurityGraphModel owner) {
		super(id);
		this.owner = owner;
		port.setParent(this);
		setProperty(AUTOSIZE, Boolean.TRUE);
	}

	public SecurityGraphModel getOwner() {
		return owner;
	}

	/**
	 * @return the port that the node's edges connect to
	 */
	public DefaultPort getDefaultPort() {
		return port;
	}

	@Override
	public String toString() {
		String title = getTitle();
		return (title == null) ? "" : title;
	}

	/**
	 * The bounds are kept in the BOUNDS property, so they are saved with the node, and in the
	 * jgraph attributes. Setting the same bounds again changes nothing.
	 */
	@Override
	public void setProperty(String name, Object value) {
		if (BOUNDS.equals(name) && value != null) {
			if (value.equals(getProperty(BOUNDS))) {
				return;
			}
			GraphConstants.setBounds(attributes, (Rectangle2D) ((Rectangle2D) value).clone());
		}
		super.setProperty(name, value);
	}

	/**
	 * @return a copy of the node's bounds, or null if they are not set
	 */
	public Rectangle2D.Double getGOATBounds() {
		Rectangle2D r = (Rectangle2D) getProperty(BOUNDS);
		return (r == null) ? null : new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public void setGOATBounds(Rectangle2D.Double bounds) {
		setProperty(BOUNDS, bounds);
	}

	public double getX() {
		Rectangle2D r = getGOATBounds();
		return (r == null) ? 0 : r.getX();
	}

	public double getY() {
		Rectangle2D r = getGOATBounds();
		return (r == null) ? 0 : r.getY();
	}

	public boolean canHaveSuccessor(GraphModelElement element) {
		return true;
	}

	public boolean canHavePredecessor(GraphModelElement element) {
		return true;
	}

	public boolean hasPredecessor(GraphModelElement element) {
		return getPredecessors().contains(element);
	}

	public boolean hasSuccessor(GraphModelElement element) {
		return getSuccessors().contains(element);
	}

	/**
	 * @return true if the element can be reached from this node along the edges
	 */
	public boolean ancestorOf(GraphModelElement element) {
		ArrayList<GraphCell> seen = new ArrayList<GraphCell>();
		ArrayList<GraphCell> next = new ArrayList<GraphCell>(getSuccessors());
		while (!next.isEmpty()) {
			GraphCell cell = next.remove(next.size() - 1);
			if (cell == element) {
				return true;
			}
			if (!seen.contains(cell)) {
				seen.add(cell);
				next.addAll(((GraphModelElement) cell).getSuccessors());
			}
		}
		return false;
	}

	public List<GraphCell> getSuccessors() {
		return owner.hasNode(this) ? Graphs.successorListOf(owner.getGraph(), this) : new ArrayList<GraphCell>();
	}

	public List<GraphCell> getPredecessors() {
		return owner.hasNode(this) ? Graphs.predecessorListOf(owner.getGraph(), this) : new ArrayList<GraphCell>();
	}

	public Set<Edge> getEdges() {
		return owner.getEdgesOf(this);
	}

	public boolean isLocked() {
		return !locks.isEmpty();
	}

	public boolean isLockedTo(GraphModelElement element) {
		return locks.contains(element);
	}

	/**
	 * @return the nodes this one is locked to
	 */
	public List<GraphModelElement> getLocks() {
		return new ArrayList<GraphModelElement>(locks);
	}

	/**
	 * Locks the two nodes together, or unlocks them.
	 */
	public void setLockedTo(GraphModelElement element, boolean locked) {
		if (locked && !locks.contains(element)) {
			locks.add(element);
			element.locks.add(this);
		} else if (!locked) {
			locks.remove(element);
			element.locks.remove(this);
		}
		setDirty(true);
	}

	@Override
	public AttributeMap getAttributes() {
		return attributes;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map changeAttributes(Map change) {
		return attributes.applyMap(change);
	}

	@Override
	public void setAttributes(AttributeMap map) {
		attributes = map;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode) getSuccessors().get(childIndex);
	}

	/**
	 * @return the number of successors
	 */
	@Override
	public int getChildCount() {
		return getSuccessors().size();
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public int getIndex(TreeNode node) {
		return getSuccessors().indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return canHaveSuccessor(null);
	}

	@Override
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		ArrayList<TreeNode> children = new ArrayList<TreeNode>();
		for (GraphCell cell : getSuccessors()) {
			children.add((TreeNode) cell);
		}
		return Collections.enumeration(children);
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
	}

	@Override
	public void remove(int index) {
	}

	@Override
	public void remove(MutableTreeNode node) {
	}

	@Override
	public void setUserObject(Object object) {
	}

	@Override
	public void removeFromParent() {
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
	}
}
