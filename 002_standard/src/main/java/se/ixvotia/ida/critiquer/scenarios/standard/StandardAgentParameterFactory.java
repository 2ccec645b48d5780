/*
 * Adds selectable parameters to agents and registers calculators, keyed by activity class, in the
 * agent's missionTimeCalculators. The calculators turn those parameters into mission times. Each
 * calculator reads its parameter's current value when called, so later changes to a selection
 * affect later results. The first-aid and recovery calculators also lower the shared patient count
 * in the attribute map that the activities pass in. The name constants tie each parameter to its
 * lookups.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashMap;
import java.util.Vector;

import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.resources.AgentContributionCalculator;
import se.ixvotia.ida.critiquer.resources.ParameterInAgent;
import se.ixvotia.ida.critiquer.resources.SingleSelectionParameter;

public class StandardAgentParameterFactory {
	private static final String speedParamName = "speed (km/h)",
			transportCapacityParamName = "Transport capacity",
			roadBlockTimeParam = "time to prepare road blocks",
			firstAidParamName = "time to give first aid",
			firstAidCapacityName = "First aid capacity";
	
	/**
	 * Gives twenty values, from 0 to 190 in steps of 10.
	 */
	private static Vector<Long> createTimeRange() {
		Vector<Long> timeRange = new Vector<>();
		for (long i = 0; i < 200; i += 10) {
			timeRange.add(i);
		}
		return timeRange;
	}
	
	/**
	 * Gives 0 to 9.
	 */
	private static Vector<Integer> createCapacityRange() {
		Vector<Integer> capacityRange = new Vector<>();
		for (int i = 0; i < 10; i++) {
			capacityRange.add(i);
		}
		return capacityRange;
	}
	
	public static void createSpeedParameter(Agent agent, long initialSpeed) {
		
		agent.addParameter(new SingleSelectionParameter(speedParamName, agent,
				createTimeRange(), initialSpeed));
		agent.missionTimeCalculators.put(DispatchActivity.class, new AgentContributionCalculator<DispatchActivity>() {
			private static final long serialVersionUID = 1L;

			@Override
			public long perform(DispatchActivity activity,
					HashMap<String, Integer> attributes) {
				long speed = agent.<Long>getParamByClassAndName(Long.class, speedParamName).getValue();
				// Speed 0 would divide by zero, so it throws instead; DispatchActivity logs this
				// and skips the agent.
				if (speed == 0) {
					throw new UnsupportedOperationException(agent.getName() + " cannot perform DispatchActivity at speed 0");
				}
				int distance = 45; // fixed distance, in km
				// Minutes for a fixed 45 km trip using integer division: at 150 km/h, 2700 / 150 =
				// 18.
				return ((distance * 60) / speed);
			}
		});
	}
	
	public static void createFirstAidParameters(Agent agent, long initialTime,
			int initialCapacity) {
		// Time to give first aid
		agent.addParameter(new SingleSelectionParameter(firstAidParamName, agent,
				createTimeRange(), initialTime));
		// Number of patients that can be cared for at a time
		agent.addParameter(new SingleSelectionParameter(firstAidCapacityName, agent,
				createCapacityRange(), initialCapacity));
		
		agent.missionTimeCalculators.put(FirstAidActivity.class, new AgentContributionCalculator<FirstAidActivity>() {
			private static final long serialVersionUID = 1L;

			@Override
			public long perform(FirstAidActivity activity,
					HashMap<String, Integer> attributes) {
				long time = agent.<Long>getParamByClassAndName(Long.class, firstAidParamName).getValue();
				// Returns the configured time for a round and lowers the count by capacity, never
				// below 0; for example, 3 patients at capacity 4 leave 0. With no patients left it
				// returns 0 and leaves the map unchanged.
				int patientsBefore = attributes.get("patients");
				if (patientsBefore > 0) {
					int emergencyCapacity = agent.<Integer>getParamByClassAndName(Integer.class, firstAidCapacityName).getValue();
					int patientsAfter = Math.max(0, patientsBefore - emergencyCapacity);
					attributes.put("patients", patientsAfter);
					return time;
				}
				return 0;
			}
		});
	}
	
	public static void createTransportParameter(Agent agent, int initialCapacity) {
		// The recovery calculator reads speed, so a missing speed parameter is added at 100; an
		// existing one is kept.
		ParameterInAgent<Long> speedParameter = agent.getParamByClassAndName(Long.class, speedParamName);
		if (speedParameter == null) {
			createSpeedParameter(agent, 100);
		}
		agent.addParameter(new SingleSelectionParameter(transportCapacityParamName, agent,
				createCapacityRange(), initialCapacity));
		agent.missionTimeCalculators.put(RecoverActivity.class, new AgentContributionCalculator<RecoverActivity>() {
			private static final long serialVersionUID = 1L;

			@Override
			public long perform(RecoverActivity activity,
					HashMap<String, Integer> attributes) {
				int patientsBefore = attributes.get("patients");
				int transportCapacity = agent.<Integer>getParamByClassAndName(Integer.class, transportCapacityParamName).getValue();
				// Lowers the count by capacity, floored at 0: 5 patients at capacity 3 leave 2.
				int patientsAfter = Math.max(0, patientsBefore - transportCapacity);
				
				attributes.put("patients", patientsAfter);
				
				// Time spent transporting
				Long speed = agent.<Long>getParamByClassAndName(Long.class, speedParamName).getValue();
				if (speed == 0) {
					// The count has already been lowered by the time this throws.
					throw new UnsupportedOperationException(agent.getName() + " cannot perform RecoverActivity at speed 0");
				}
				int distance = 45; // fixed distance, in km
				// The trip time is returned even when no patients were left; at 140 km/h it is
				// 2700 / 140 = 19.
				return ((distance * 60) / speed);
			}
		});
	}
	
	public static void createRoadBlockTimeParameter(Agent agent, long initialTime) {
		agent.addParameter(new SingleSelectionParameter(roadBlockTimeParam, agent,
				createTimeRange(), initialTime));
		agent.missionTimeCalculators.put(RoadBlockActivity.class, new AgentContributionCalculator<RoadBlockActivity>() {
			private static final long serialVersionUID = 1L;

			@Override
			public long perform(RoadBlockActivity calledBy,
					HashMap<String, Integer> attributes) {
				// The configured time is returned as is, and the attribute map is ignored.
				long timeToPrepare = agent.<Long>getParamByClassAndName(Long.class, roadBlockTimeParam).getValue();
				return timeToPrepare;
			}
		});
	}

}
