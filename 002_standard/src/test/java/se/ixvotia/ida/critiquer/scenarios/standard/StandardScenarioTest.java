/*
 * Checks the standard scenario in four areas: the activity factory's dialog, driven as a user
 * would drive it; the agent tree with its unit parameters, colours and fitness entries; how an
 * activity's time to complete comes from its assigned agents; and how setting "number injured"
 * refreshes the stored time. The helpers fetch units by group and index from the agent structure,
 * add agents straight into an activity's main agent set, and find components inside a shown
 * dialog. The structure is the same object on every call, so the tests share its units.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityUtils;
import se.ixvotia.ida.critiquer.activities.parameters.NumberSelectionParameter;
import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.resources.Suitability;

class StandardScenarioTest {

	@Test
	void dialogGivesTheChosenActivityTreeOrNullOnCancel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display (CI runs under xvfb-run)");
		// Each choice yields a new root whose children's classes are compared in order. Cancelling
		// yields null.
		assertEquals(List.of(DispatchActivity.class, FirstAidActivity.class, RecoverActivity.class),
				classes(choose("Rescue")));
		assertEquals(List.of(DispatchActivity.class, RoadBlockActivity.class), classes(choose("Block roads")));
		assertNull(choose(null));
	}

	@Test
	void agentStructureHoldsTheUnitsWithTheirParametersAndColours() {
		Agent top = StandardAgentFactory.getAgentStructure();
		// The structure is built once and handed out again, so a unit used in one test is the same
		// object in the others.
		assertSame(top, StandardAgentFactory.getAgentStructure());
		assertEquals(List.of("Helicopter Group", "Ambulance Group", "Police Group"),
				top.getChildren().stream().map(Agent::getName).toList());
		Agent helicopter = unit(0, 0), police = unit(2, 1);
		assertEquals("Helikopter 1", helicopter.getName());
		assertEquals(Color.BLUE, helicopter.getTimeLineColor());
		assertEquals(Color.LIGHT_GRAY, police.getTimeLineColor());
		assertEquals(200L, helicopter.getParamByClassAndName(Long.class, "speed (km/h)").getValue());
		// The value's class must match as well as the name. The speed is stored as a Long, so
		// asking for an Integer finds nothing.
		assertNull(helicopter.getParamByClassAndName(Integer.class, "speed (km/h)"));
		assertEquals(15L, police.getParamByClassAndName(Long.class, "time to prepare road blocks").getValue());
		// speed, transport capacity, road block time: the transport parameter keeps the speed already there
		assertEquals(3, police.getPanel().getComponentCount());
		assertEquals(Suitability.UNFIT, Agent.fitnessMap.get(PoliceUnit.class).get(FirstAidActivity.class));
	}

	@Test
	void timeToCompleteComesFromTheAssignedAgents() {
		Agent helicopter = unit(0, 0), ambulance = unit(1, 0), police = unit(2, 0);
		// Building each sub-activity with rescue as its parent appends it to rescue's children in
		// construction order.
		Activity rescue = new DefaultActivity(null);
		DispatchActivity dispatch = new DispatchActivity(rescue);
		FirstAidActivity firstAid = new FirstAidActivity(rescue);
		RecoverActivity recover = new RecoverActivity(rescue);
		RoadBlockActivity roadBlock = new RoadBlockActivity(rescue);
		assertEquals(List.of(dispatch, firstAid, recover, roadBlock), rescue.getChildren());
		// With no agent assigned, the activity takes no time.
		assertEquals(0, firstAid.calculateTimeToComplete());

		assign(dispatch, helicopter, ambulance);
		assertEquals(45 * 60 / 150, dispatch.calculateTimeToComplete()); // the slowest arrives last
		assign(firstAid, ambulance);
		injured(firstAid).setValue(5);
		assertEquals(2 * 15, firstAid.calculateTimeToComplete()); // 4 patients, then 1
		assign(recover, ambulance);
		assertEquals(45 * 60 / 150, recover.calculateTimeToComplete()); // 2 patients by default
		assign(roadBlock, ambulance, police);
		assertEquals(15, roadBlock.calculateTimeToComplete());
		// The ambulance has no calculator for road blocks, so perform throws. Yet with the
		// ambulance assigned, the road block still took only the police unit's 15.
		assertThrows(UnsupportedOperationException.class, () -> ambulance.perform(RoadBlockActivity.class, roadBlock, null));
	}

	@Test
	void unitsThatCannotDoTheirPartAddNoTime() {
		// A new agent outside the shared structure, so its zero speed touches no other test.
		Agent stopped = new Agent("Stopped");
		StandardAgentParameterFactory.createSpeedParameter(stopped, 0);
		StandardAgentParameterFactory.createTransportParameter(stopped, 2);
		RecoverActivity recover = new RecoverActivity(null);
		assign(recover, stopped);
		assertThrows(UnsupportedOperationException.class, recover::calculateTimeToComplete); // speed 0 reaches no one
		RoadBlockActivity roadBlock = new RoadBlockActivity(null);
		// An activity with no agents at all also gives zero.
		assertEquals(0, roadBlock.calculateTimeToComplete());
		assign(roadBlock, unit(1, 0));
		assertEquals(0, roadBlock.calculateTimeToComplete()); // an ambulance blocks no roads
	}

	@Test
	void settingNumberInjuredUpdatesTheTimeToComplete() {
		FirstAidActivity firstAid = new FirstAidActivity(null);
		RecoverActivity recover = new RecoverActivity(null);
		assign(firstAid, unit(1, 0));
		assign(recover, unit(1, 0));
		// The checks read getTimeToComplete, the stored figure, so they pass only if setting the
		// number ran the updater. At four patients a trip, nine injured need three trips: 3 * 15
		// and 3 * 18.
		injured(firstAid).setValue(9);
		injured(recover).setValue(9);
		assertEquals(3 * 15, firstAid.getTimeToComplete());
		assertEquals(3 * 18, recover.getTimeToComplete());
	}

	@Test
	void activityClassesAreTheFive() {
		assertEquals(List.of(DefaultActivity.class, DispatchActivity.class, FirstAidActivity.class,
				RecoverActivity.class, RoadBlockActivity.class), new StandardActivityFactory().getActivityClasses());
	}

	private static Agent unit(int group, int index) {
		// Throws IndexOutOfBoundsException when the group or the index is past the end.
		return StandardAgentFactory.getAgentStructure().getChildren().get(group).getChildren().get(index);
	}

	private static void assign(Activity activity, Agent... agents) {
		// Adds straight into the set the parameter holds, so no update listener is told.
		ActivityUtils.getMainAgentParameter(activity).getValue().addAll(List.of(agents));
	}

	private static NumberSelectionParameter injured(Activity activity) {
		return ActivityUtils.getParamByClassAndName(activity, NumberSelectionParameter.class, "number injured");
	}

	private static List<Class<?>> classes(Activity activity) {
		return activity.getChildren().stream().<Class<?>>map(Object::getClass).toList();
	}

	/** Opens the factory's dialog on the EDT, picks the type (or cancels on null) and clicks as a user would. */
	private static Activity choose(String type) throws Exception {
		// The dialog is opened on the event thread, and its result is read back through these. The
		// latch tells this thread that selectActivityType has returned.
		AtomicReference<Activity> chosen = new AtomicReference<>();
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			chosen.set(new StandardActivityFactory().selectActivityType(null));
			closed.countDown();
		});
		JDialog dialog = null;
		// Polls every 50 ms, up to 100 times (about five seconds), for a showing JDialog. If more
		// than one is showing, the last one found wins; if none appears, dialog stays null.
		for (int tries = 0; dialog == null && tries < 100; tries++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog shown && shown.isShowing()) {
					dialog = shown;
				}
			}
		}
		// Copied into an effectively final local so the lambda below can capture it.
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			if (type != null) {
				// The first combo box found in the dialog is taken as the type selector.
				find(shown, JComboBox.class, null).setSelectedItem(type);
			}
			// The label comes from the look and feel's option-pane strings, so the search below
			// matches the dialog's OK or Cancel button in whatever language it shows.
			String button = UIManager.getString(type != null ? "OptionPane.okButtonText" : "OptionPane.cancelButtonText");
			find(shown, AbstractButton.class, button).doClick();
		});
		// Fails if selectActivityType has not returned within five seconds of the click.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		return chosen.get();
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// The cast to AbstractButton happens only when text is given, so text must be passed
			// only when searching for buttons.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			// Depth-first: a component is checked before its contents, and a match inside an
			// earlier component wins over later siblings.
			T found = component instanceof Container inner ? find(inner, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
