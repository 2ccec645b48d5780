/*
 * A VCG node for a resource. A vulnerability draws as a pale red hexagon and anything else as a
 * pale blue rounded rectangle, both 100 by 26. The node observes its resource: removal deletes the
 * node, and an edit is sent on as an edit of the node, which the VCG answers with a resize.
 * Whether it is the exit node is worked out on each call, and an exit node takes no successors.
 */
package se.ixvotia.ida.goat.plugins.vcg.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.HexagonRectView;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.RoundRectView;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;

/**
 * A node of a VCG that stands for a cause or a vulnerability, and bears its title. It goes
 * when that resource is deleted.
 */
public class SimpleNode extends GraphModelElement implements Observer {

	private Resource resource;

	public SimpleNode(VCG vcg, Resource resource) {
		this(null, vcg, resource);
	}

	public SimpleNode(ModelID id, VCG vcg, Resource resource) {
		super(id, vcg);
		this.resource = resource;
		// The resource must not be null, since addObserver is called on it directly.
		resource.addObserver(this);
		CellViewFactory.setViewClass(attributes, resource instanceof Vulnerability ? HexagonRectView.class : RoundRectView.class);
		GraphConstants.setOpaque(attributes, true);
		GraphConstants.setBackground(attributes, resource instanceof Vulnerability ? new Color(255, 218, 218) : new Color(218, 218, 255));
		GraphConstants.setForeground(attributes, Color.black);
		GraphConstants.setBorderColor(attributes, Color.black);
		GraphConstants.setEditable(attributes, false);
		setGOATBounds(new Rectangle2D.Double(0, 0, 100, 26));
		vcg.addNode(this);
	}

	@Override
	public Resource getResource() {
		return resource;
	}

	@Override
	public String getResourceType() {
		// A Vulnerability resource gives "vulnerability".
		return (resource == null) ? null : resource.getClass().getSimpleName().toLowerCase();
	}

	@Override
	public String getTitle() {
		return (resource == null) ? super.getTitle() : resource.getTitle();
	}

	/**
	 * @return true if this node stands for the vulnerability that its VCG explains
	 */
	public boolean isExit() {
		// This compares by identity against the core element that the current repository gives for
		// the owning VCG's identifier, so an equal but distinct object does not count. The owner
		// must be a VCG for the cast to succeed.
		return resource != null && resource == Repository.current().getCoreElementFor(((VCG) owner).getIdentifier());
	}

	@Override
	public boolean canHaveSuccessor(GraphModelElement element) {
		// The candidate successor is ignored; VCGGraphEditor.viableStart passes null and relies on
		// that.
		return !isExit();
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
