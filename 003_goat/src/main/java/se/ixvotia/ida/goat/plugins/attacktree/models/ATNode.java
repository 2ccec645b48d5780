/*
 * Wraps a threat or security activity as an attack tree node: it shows the resource's title, is
 * styled by resource kind and observes the resource. A RemoveMessage from the resource deletes the
 * node, and an EditMessage is re-sent as the node's own EditMessage, which the tree then turns
 * into a resize. Whether the node may take a successor depends on isRoot, which compares its
 * resource with the core element the tree models.
 */
package se.ixvotia.ida.goat.plugins.attacktree.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RectangleView;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RoundRectView;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;

/**
 * A node of an attack tree that stands for a threat or a security activity, and bears its title.
 * It goes when that resource is deleted.
 */
public class ATNode extends GraphModelElement implements Observer {

	private Resource resource;

	public ATNode(AttackTree tree, Resource resource) {
		this(null, tree, resource);
	}

	public ATNode(ModelID id, AttackTree tree, Resource resource) {
		super(id, tree);
		this.resource = resource;
		// Observing the resource is what lets update delete or refresh this node later.
		resource.addObserver(this);
		// Security activities get a rectangle with a green fill; anything else, such as a threat,
		// gets a rounded box with a red fill.
		CellViewFactory.setViewClass(attributes, resource instanceof SecurityActivity ? RectangleView.class : RoundRectView.class);
		GraphConstants.setOpaque(attributes, true);
		GraphConstants.setBackground(attributes, resource instanceof SecurityActivity ? new Color(218, 255, 218) : new Color(255, 218, 218));
		GraphConstants.setForeground(attributes, Color.black);
		GraphConstants.setBorderColor(attributes, Color.black);
		GraphConstants.setEditable(attributes, false);
		// Default size 100 by 26 at the origin; callers such as importResource and the factory
		// then move it while keeping this size.
		setGOATBounds(new Rectangle2D.Double(0, 0, 100, 26));
		tree.addNode(this);
	}

	@Override
	public Resource getResource() {
		return resource;
	}

	@Override
	public String getResourceType() {
		// For example, a SecurityActivity resource gives "securityactivity".
		return (resource == null) ? null : resource.getClass().getSimpleName().toLowerCase();
	}

	@Override
	public String getTitle() {
		return (resource == null) ? super.getTitle() : resource.getTitle();
	}

	/**
	 * @return true if this node stands for the threat that its tree models
	 */
	public boolean isRoot() {
		// Identity comparison: the resource must be the very object the repository returns for the
		// element this tree models.
		return resource != null && resource == Repository.current().getCoreElementFor(((AttackTree) owner).getIdentifier());
	}

	@Override
	public boolean canHaveSuccessor(GraphModelElement element) {
		// The root may not lead anywhere; every other node may, whatever the target.
		return !isRoot();
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			delete();
		} else if (arg instanceof EditMessage) {
			notifyObservers(new EditMessage(this));
		}
	}
}
