package se.ixvotia.ida.critiquer.activities;

import java.util.ArrayList;

import javax.swing.JFrame;

public interface ActivityFactory {
	ArrayList<Class<? extends Activity>> getActivityClasses();

	/** Lets the user pick an activity template; gives the new activity tree, or null when cancelled. */
	Activity selectActivityType(JFrame parentFrame);
}
