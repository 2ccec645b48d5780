/*
 * Offers the standard activity types and named templates that build ready-made activity trees. The
 * constructor fills the template map. selectActivityType shows the map's keys in a dialog and runs
 * the chosen creator. getActivityClasses lists the five concrete activity classes.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityFactory;

public class StandardActivityFactory implements ActivityFactory {
	/**
	 * Maps each dialog label to a creator that builds a new, independent tree on every call.
	 */
	private HashMap<String, ActivityCreator> activityTemplates = new HashMap<String, ActivityCreator>();

	@Override
	public ArrayList<Class<? extends Activity>> getActivityClasses() {
		ArrayList<Class<? extends Activity>> activityClasses = new ArrayList<>();
		activityClasses.add(DefaultActivity.class);
		activityClasses.add(DispatchActivity.class);
		activityClasses.add(FirstAidActivity.class);
		activityClasses.add(RecoverActivity.class);
		activityClasses.add(RoadBlockActivity.class);
		return activityClasses;
	}

	public StandardActivityFactory() {
		activityTemplates.put("Rescue", new ActivityCreator(){
			@Override
			public Activity createActivity() {
				return createRescueActivity();
			}
		});
		activityTemplates.put("Block roads", new ActivityCreator(){
			@Override
			public Activity createActivity() {
				return createRoadBlockActivity();
			}
		});
	}
	
	@Override
	public Activity selectActivityType(JFrame parentFrame) {
		String message = "Select activity type";
		// HashMap key order is not fixed, so the order of choices in the dialog may vary.
		String selectedKey = (String) JOptionPane.showInputDialog(parentFrame,
				message, message, JOptionPane.PLAIN_MESSAGE, null, activityTemplates.keySet().toArray(), null);
		// A cancelled dialog gives null, which is passed on; a chosen key always exists in the
		// map.
		if (selectedKey != null) {
			return activityTemplates.get(selectedKey).createActivity();
		} else {
			return null;
		}
	}
	
	private interface ActivityCreator {
		Activity createActivity();
	}
	
	private Activity createRoadBlockActivity() {
		// The children get the root as their parent and are not kept here; only the root is
		// returned.
		Activity roadBlockActivity = new DefaultActivity(null);
		new DispatchActivity(roadBlockActivity);
		new RoadBlockActivity(roadBlockActivity);
		return roadBlockActivity;
	}
	
	private Activity createRescueActivity() {
		Activity rescueActivity = new DefaultActivity(null);
		new DispatchActivity(rescueActivity);
		new FirstAidActivity(rescueActivity);
		new RecoverActivity(rescueActivity);
		return rescueActivity;
	}
}
