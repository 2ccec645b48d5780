/*
 * Defines a police agent unfit for first aid and recovery, with speed, transport and road-block
 * preparation parameters.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashMap;

import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.resources.Suitability;

public class PoliceUnit extends Agent {
	private static final long serialVersionUID = 1L;

	public PoliceUnit(String name) {
		super(name);
		init();
	}

	public PoliceUnit(Agent parent, String name) {
		super(parent, name);
		init();
	}
	
	/**
	 * Speed is set before transport so 140 stays; the road-block time of 15 is what
	 * RoadBlockActivity reads back.
	 */
	private void init() {
		HashMap<Class, Suitability> suitabilityMap = new HashMap<Class, Suitability>();
		suitabilityMap.put(FirstAidActivity.class, Suitability.UNFIT);
		suitabilityMap.put(RecoverActivity.class, Suitability.UNFIT);
		// Replaces this class's shared fitness entry on every construction.
		Agent.fitnessMap.put(this.getClass(), suitabilityMap);

		// Speed parameter
		StandardAgentParameterFactory.createSpeedParameter(this, 140);
		// Transport parameters
		StandardAgentParameterFactory.createTransportParameter(this, 3);
		// Roadblock parameters
		StandardAgentParameterFactory.createRoadBlockTimeParameter(this, 15);
		initPanel();
	}
}
