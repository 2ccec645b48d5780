/*
 * Defines a helicopter agent that may dispatch but is unfit for first aid and road blocks. It
 * still carries speed, first-aid and transport parameters.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashMap;

import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.resources.Suitability;

public class Helicopter extends Agent {
	private static final long serialVersionUID = 1L;

	public Helicopter(String name) {
		super(name);
		init();
	}

	public Helicopter(Agent parent, String name) {
		super(parent, name);
		init();
	}
	
	/**
	 * Speed comes first, so the transport step keeps 200 instead of adding its default of 100.
	 */
	private void init() {
		HashMap<Class, Suitability> suitabilityMap = new HashMap<Class, Suitability>();
		suitabilityMap.put(DispatchActivity.class, Suitability.POSSIBLE);
		suitabilityMap.put(FirstAidActivity.class, Suitability.UNFIT);
		suitabilityMap.put(RoadBlockActivity.class, Suitability.UNFIT);
		// Keyed on Helicopter.class itself rather than the runtime class; each construction
		// replaces this entry.
		Agent.fitnessMap.put(Helicopter.class, suitabilityMap);

		// Speed parameter
		StandardAgentParameterFactory.createSpeedParameter(this, 200);
		// First-aid parameters
		StandardAgentParameterFactory.createFirstAidParameters(this, 20, 2);
		// Transport parameters
		StandardAgentParameterFactory.createTransportParameter(this, 4);
		initPanel();
	}
}
