/*
 * A port through which information enters. When its owner is a ports model, constructing the port
 * registers it there.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.core.Model;

public class InputPort extends InformationPort {

	public InputPort(Model owner, ModelID id, String name) {
		super(owner, id, name);
	}

	public InputPort(ModelID id, String name) {
		super(id, name);
	}
}
