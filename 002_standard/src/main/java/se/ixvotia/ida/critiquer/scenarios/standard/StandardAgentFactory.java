/*
 * Builds a fixed unit tree once and then reuses it. The tree has a top-level agent with
 * helicopter, ambulance and police groups of two units each, and each unit has its own timeline
 * colour.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.awt.Color;

import se.ixvotia.ida.critiquer.resources.Agent;

public class StandardAgentFactory {
	
	/**
	 * Null until the first getAgentStructure call; later calls return this same tree.
	 */
	private static Agent topLevelAgent;
	
	public static Agent getAgentStructure() {
		if (topLevelAgent == null) {
			topLevelAgent = new Agent("Top-level unit");
			
			Agent helicopterGroup = new Agent(topLevelAgent, "Helicopter Group");
			// Each concrete unit's constructor also rewrites the shared fitness map entry for its
			// class.
			Helicopter heli1 = new Helicopter(helicopterGroup, "Helikopter 1");
			heli1.setTimeLineColor(Color.BLUE);
			Helicopter heli2 = new Helicopter(helicopterGroup, "Helikopter 2");
			heli2.setTimeLineColor(Color.CYAN);
			
			Agent ambulanceGroup = new Agent(topLevelAgent, "Ambulance Group");
			Ambulance ambulance1 = new Ambulance(ambulanceGroup, "Ambulans 1");
			ambulance1.setTimeLineColor(Color.RED);
			Ambulance ambulance2 = new Ambulance(ambulanceGroup, "Ambulans 2");
			ambulance2.setTimeLineColor(Color.ORANGE);
			
			Agent policeGroup = new Agent(topLevelAgent, "Police Group");
			PoliceUnit police1 = new PoliceUnit(policeGroup, "Polisbil 1");
			police1.setTimeLineColor(Color.BLACK);
			PoliceUnit police2 = new PoliceUnit(policeGroup, "Polisbil 2");
			police2.setTimeLineColor(Color.LIGHT_GRAY);
		}
		return topLevelAgent;
	}

}
