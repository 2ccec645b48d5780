package se.ixvotia.ida.critiquer.resources;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.ixvotia.ida.critiquer.activities.Activity;

/** A unit (or a group of units) that activities are assigned to. */
@SuppressWarnings("rawtypes")
public class Agent implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Agent class -> activity class -> how well the agent suits the activity. */
	public static HashMap<Class, HashMap<Class, Suitability>> fitnessMap = new HashMap<>();
	/** Activity class -> this agent's part in the time of such an activity. */
	public HashMap<Class, AgentContributionCalculator> missionTimeCalculators = new HashMap<>();
	private String name;
	private ArrayList<Agent> children = new ArrayList<>();
	private ArrayList<ParameterInAgent<?>> parameters = new ArrayList<>();
	private Color timeLineColor;
	private JPanel panel;

	public Agent(String name) {
		this.name = name;
	}

	public Agent(Agent parent, String name) {
		this(name);
		parent.children.add(this);
	}

	public void addParameter(ParameterInAgent<?> parameter) {
		parameters.add(parameter);
	}

	/** This agent's parameter of that name whose value is of that class, or null. */
	@SuppressWarnings("unchecked")
	public <T> ParameterInAgent<T> getParamByClassAndName(Class<T> valueClass, String name) {
		for (ParameterInAgent<?> parameter : parameters) {
			if (parameter.getName().equals(name) && valueClass.isInstance(parameter.getValue())) {
				return (ParameterInAgent<T>) parameter;
			}
		}
		return null;
	}

	/** This agent's time for its part in the activity, from its calculator for the activity class. */
	@SuppressWarnings("unchecked")
	public long perform(Class activityClass, Activity activity, HashMap<String, Integer> attributes) {
		AgentContributionCalculator calculator = missionTimeCalculators.get(activityClass);
		if (calculator == null) {
			throw new UnsupportedOperationException(name + " cannot perform " + activityClass.getSimpleName());
		}
		return calculator.perform(activity, attributes);
	}

	/** Builds the panel that shows the agent's parameters. */
	public void initPanel() {
		panel = new JPanel(new GridLayout(0, 1));
		panel.setBorder(BorderFactory.createTitledBorder(name));
		for (ParameterInAgent<?> parameter : parameters) {
			panel.add(new JLabel(parameter.getName() + ": " + parameter.getValue()));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Agent> getChildren() {
		return children;
	}

	public Color getTimeLineColor() {
		return timeLineColor;
	}

	public void setTimeLineColor(Color timeLineColor) {
		this.timeLineColor = timeLineColor;
	}

	public JPanel getPanel() {
		return panel;
	}
}
