/*
 * A port through which information leaves. The two-argument constructor leaves the owner null, as
 * SGM.addSubgoal does for its copies.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.core.Model;

public class OutputPort extends InformationPort {

	public OutputPort(Model owner, ModelID id, String name) {
		super(owner, id, name);
	}

	public OutputPort(ModelID id, String name) {
		super(id, name);
	}
}
