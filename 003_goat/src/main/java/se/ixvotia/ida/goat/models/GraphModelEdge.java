/*
 * A graph model element that is also a JGraph edge: it keeps its own attribute map for drawing,
 * refers to its ends through ports, and can be bent through control points. The control-point list
 * and the points attribute are kept in step. updateControlPoints reads the interior points back
 * from the attribute, and updateBend rewrites the attribute as sourceCenter, the control points,
 * then targetCenter. Only setBent sets those centres, so it has to run before the other
 * control-point methods.
 */
package se.ixvotia.ida.goat.models;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;

public class GraphModelEdge extends ModelElement implements GraphCell, Edge {

	protected SecurityGraphModel owner;
	protected AttributeMap attributes;
	protected List<Point2D> controlPoints = new ArrayList<Point2D>();
	protected Object edgeSource;
	protected Object edgeTarget;
	private Point2D sourceCenter;
	private Point2D targetCenter;

	public GraphModelEdge(SecurityGraphModel graph, Object source, Object target) {
		this(null, graph, source, target);
	}

	public GraphModelEdge(ModelID id, SecurityGraphModel graph, Object source, Object target) {
		this(id, graph);
		this.edgeSource = source;
		this.edgeTarget = target;
	}

	/**
	 * Starts with a filled technical arrow of size 6 on a spline, neither editable nor bendable
	 * until setBent changes that.
	 */
	public GraphModelEdge(ModelID id, SecurityGraphModel graph) {
		super(id);
		this.owner = graph;
		attributes = new AttributeMap();
		GraphConstants.setLineEnd(attributes, GraphConstants.ARROW_TECHNICAL);
		GraphConstants.setLineStyle(attributes, GraphConstants.STYLE_SPLINE);
		GraphConstants.setRouting(attributes, GraphConstants.ROUTING_DEFAULT);
		GraphConstants.setEndFill(attributes, true);
		GraphConstants.setEndSize(attributes, 6);
		GraphConstants.setEditable(attributes, false);
		GraphConstants.setBendable(attributes, false);
		
	}

	@Override
	public String toString() {
		if (getTitle() != null) {
			return getTitle();
		} else {
			return "";
		}
	}

	/**
	 * Stores the element's default port, not the element, which getSourceElement later casts back
	 * through the port's parent.
	 */
	public void setSourceElement(GraphModelElement source) {
		this.edgeSource = source.getDefaultPort();
	}

	public void setTargetElement(GraphModelElement target) {
		this.edgeTarget = target.getDefaultPort();
	}
	
	/**
	 * Clears the point list, makes the edge bendable, then adds one control point at the midpoint
	 * of the centres shifted 50 right: centres (0,0) and (100,40) give (100,20).
	 */
	@SuppressWarnings("unchecked")
	public void setBent(Point2D sourceCenter, Point2D targetCenter) {
		AttributeMap map = new AttributeMap();
		GraphConstants.setPoints(map, new ArrayList<Point2D>());
		GraphConstants.setBendable(map, true);
		changeAttributes(map);
		
		this.sourceCenter=sourceCenter;
		this.targetCenter=targetCenter;
		
		double sx= sourceCenter.getX();
		double sy= sourceCenter.getY();
		double tx=targetCenter.getX();
		double ty=targetCenter.getY();
		
		Point2D center=new Point2D.Double(sx+(tx-sx)/2+50, sy+(ty-sy)/2);
		
		addControlPoint(center);
		
	}

	/* Line manipulation methods */
	public boolean isBendable(){
		return GraphConstants.isBendable(attributes);
	}

	public void addControlPoint(Point2D point2D) {
		updateControlPoints();
		controlPoints.add(point2D);
		updateBend();
	}

	/**
	 * Removes the stored point nearest to the given one; on equal distances the first in the list
	 * wins, and an empty list leaves the edge unchanged.
	 */
	public void removeControlPoint(Point2D point) {
		updateControlPoints();
		if (!controlPoints.isEmpty()) {
			Point2D closestPoint = controlPoints.get(0);
			double distance = point.distance(closestPoint);
			for (Point2D p : controlPoints) {
				double d = point.distance(p);
				if (d < distance) {
					distance = d;
					closestPoint = p;
				}
			}
			controlPoints.remove(closestPoint);
			updateBend();
		}
	}

	public boolean isCloseToControlPoint(Point2D point) {
		updateControlPoints();
		for (Point2D p : controlPoints) {
			// Anything strictly under 10 units from a control point counts as close.
			if (point.distance(p) < 10) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void updateControlPoints() {
		List<Point2D> points = GraphConstants.getPoints(attributes);
		if (points != null && points.size() > 1) {
			// Drops the first and last points, which are the end centres; subList is a view, so
			// edits to controlPoints also change the attribute's list.
			controlPoints = points.subList(1, points.size() - 1);
		}
	}

	@SuppressWarnings("unchecked")
	private void updateBend() {
		AttributeMap map = new AttributeMap();
		List<Point2D> points = new ArrayList<Point2D>();
		points.add(sourceCenter);
		
		for(Point2D p:controlPoints){
			points.add(p);
		}
		
		points.add(targetCenter);
		GraphConstants.setPoints(map,points);
		changeAttributes(map);
	}

	/**
	 * Assumes edgeSource is a DefaultPort whose parent is a GraphModelElement, as setSourceElement
	 * arranges.
	 */
	public GraphModelElement getSourceElement() {
		return (GraphModelElement) ((DefaultPort) edgeSource).getParent();
	}

	public GraphModelElement getTargetElement() {
		return (GraphModelElement) ((DefaultPort) edgeTarget).getParent();
	}

	@Override
	public AttributeMap getAttributes() {
		return attributes;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AttributeMap changeAttributes(Map change) {
		return attributes.applyMap(change);
	}

	@Override
	public void setAttributes(AttributeMap map) {
		this.attributes = map;
	}

	@Override
	public Object getSource() {
		return edgeSource;
	}

	@Override
	public Object getTarget() {
		return edgeTarget;
	}

	@Override
	public void setSource(Object source) {
		edgeSource = source;
	}

	@Override
	public void setTarget(Object target) {
		edgeTarget = target;
	}

	/**
	 * Edges carry no resource, so both resource accessors return null.
	 */
	@Override
	public String getResourceType() {
		return null;
	}

	@Override
	public Resource getResource() {
		return null;
	}
	
	/**
	 * The copy gets its own attribute map and point list but shares the owner, ports and centre
	 * points, and is built without an id.
	 */
	@Override
	public Object clone(){
		
		GraphModelEdge copy=new GraphModelEdge(owner,edgeSource,edgeTarget);
		copy.attributes=(AttributeMap) attributes.clone();
		copy.controlPoints=new ArrayList<Point2D>(controlPoints);
		copy.sourceCenter=sourceCenter;
		copy.targetCenter=targetCenter;
		return copy;
	}

}
