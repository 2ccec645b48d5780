/*
 * Defines an ambulance agent that is unfit for road blocks and carries speed, first-aid and
 * transport parameters, each with its own mission-time calculator.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashMap;

import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.resources.Suitability;

public class Ambulance extends Agent {
	private static final long serialVersionUID = 1L;

	public Ambulance(String name) {
		super(name);
		init();
	}

	public Ambulance(Agent parent, String name) {
		super(parent, name);
		init();
	}
	
	/**
	 * Speed is created before transport, so the transport step finds it and keeps 150 instead of
	 * adding its default.
	 */
	private void init() {
		HashMap<Class, Suitability> suitabilityMap = new HashMap<Class, Suitability>();
		suitabilityMap.put(RoadBlockActivity.class, Suitability.UNFIT);
		// The map is static and keyed by class, so each new ambulance replaces this entry with an
		// equal one.
		Agent.fitnessMap.put(this.getClass(), suitabilityMap);

		// Speed parameter
		StandardAgentParameterFactory.createSpeedParameter(this, 150);
		// First-aid parameters
		StandardAgentParameterFactory.createFirstAidParameters(this, 15, 4);
		// Transport parameters
		StandardAgentParameterFactory.createTransportParameter(this, 4);
		initPanel();
	}
}
