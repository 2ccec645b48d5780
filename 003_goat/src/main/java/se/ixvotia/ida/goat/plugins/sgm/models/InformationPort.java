package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.core.Model;

/**
 * A named port by which information comes into or goes out of a component. The ports of a ports
 * model belong to it; a vertex of an SGM has copies, each based on a port of a ports model, whose
 * name it bears.
 */
public abstract class InformationPort extends ModelElement implements Comparable<InformationPort> {

	private Model owner;
	private InformationPort basedOn;

	/**
	 * @param owner the model the port belongs to; a ports model takes it among its ports
	 */
	public InformationPort(Model owner, ModelID id, String name) {
		super(id);
		this.owner = owner;
		setTitle(name);
		if (owner instanceof PortsModel) {
			((PortsModel) owner).addPort(this);
		}
	}

	public InformationPort(ModelID id, String name) {
		this(null, id, name);
	}

	public Model getOwner() {
		return owner;
	}

	public InformationPort getBasedOn() {
		return basedOn;
	}

	public void setBasedOn(InformationPort basedOn) {
		this.basedOn = basedOn;
	}

	@Override
	public String getTitle() {
		return (basedOn == null) ? super.getTitle() : basedOn.getTitle();
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public int compareTo(InformationPort other) {
		return getTitle().compareToIgnoreCase(other.getTitle());
	}
}
