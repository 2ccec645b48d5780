package se.ixvotia.ida.goat.main;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DeveloperPreferences extends PreferencesProvider {

	/** Name of subtree of node where we store the preferences */
	private static final String PREFERENCES_PATH = "/se/ixvotia/ida/goat/main/developer";
	
	/** Key to store "do debugging" */
	private static final String DEBUGGING_KEY = "debugging";
	
	/** Key to store the value of "debug messages in log" */
	private static final String DEBUG_TO_LOG_KEY = "debug_to_log";

	/** Key to store the value of "debug message to System.out" */
	private static final String DEBUG_TO_SYSOUT_KEY = "debug_to_sysout";

	/** Key to store the SVRS object prefix */
	private static final String SVRS_PREFIX_KEY = "svrs_prefix";

	/** Key to store the value of the x-size of the GOAT window */
	private static final String WINDOW_X_KEY = "window_size_x";
	
	/** Key to store the value of the y-size of the GOAT window */
	private static final String WINDOW_Y_KEY = "window_size_y";

	/** Value for Debug Target: Log file */
	public static int DEBUG_LOG_TARGET = 0;
	
	/** Value for Debug Target: System.out */
	public static int DEBUG_OUT_TARGET = 1;

	/** Icon */
	private static final ImageIcon developerIcon = GOATUtilities.loadGOATIcon("icons/bug.png");
	
	/** This will be the one instance of this class */
	public static DeveloperPreferences provider() {
		if (_instance == null)
			_instance = new DeveloperPreferences(); 
		return _instance;
	}
	
	private static DeveloperPreferences _instance = null;
	
	/** There can only be one */
	private DeveloperPreferences() {}
	
	/** The icon for the developer preferences */
	public ImageIcon getIcon() {
		return developerIcon;
	}
	
	/** The path in the Preferences tree where we'll be */
	public String getPreferencesPath() {
		return PREFERENCES_PATH;
	}

	/** GUI component */
	public PreferencesPanel createPanel() {
		return new PreferencesPanel() {
			
			/** Check box: Enable debugging */
			JCheckBox debugging = new JCheckBox("Enable debug messages");

			/** Check box: Write debugging messages to GOAT log */
			JCheckBox debugToLog = new JCheckBox("Debugging messages in GOAT log");

			/** Check box: Write debugging messages to System.out */
			JCheckBox debugToSysout = new JCheckBox("Debugging messages to System.out");
			
			/** Text field for the SVRS object prefix */
			JTextField svrsPrefix = new JTextField();

			/** Text field: Window size in x */
			JFormattedTextField windowX = new JFormattedTextField(new DecimalFormat("######"));

			/** Text field: Window size in y */
			JFormattedTextField windowY = new JFormattedTextField(new DecimalFormat("######"));

			{
				// Set up this preference
				setLayout(new GridBagLayout());

				int row = 1;
				
				// Title
				add(new JLabel("<html><b><font size=5>" + DeveloperPreferences.this.getName() + "</font></b></html>", SwingConstants.CENTER), 
						new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
	                            GridBagConstraints.BOTH, titleInsets, 0, 0));

				row++;
				// Checkbox: Enable debugging
				add(debugging, new GridBagConstraints(
						1, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_LEADING,
						GridBagConstraints.NONE, fieldInsets, 0, 0));

				row++;
				// Checkbox: Debugging messages in GOAT log
				add(debugToLog, new GridBagConstraints(
						1, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_LEADING,
						GridBagConstraints.NONE, fieldInsets, 0, 0));
				
				row++;
				// Checkbox: Debugging messages to System.out
				add(debugToSysout, new GridBagConstraints(
						1, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_LEADING,
						GridBagConstraints.NONE, fieldInsets, 0, 0));
				
				row++;
				// SVRS Prefix: Text field
				add(new JLabel("SVRS Prefix:"), new GridBagConstraints(
						0, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING,
						GridBagConstraints.NONE, labelInsets, 0, 0));
				add(svrsPrefix, new GridBagConstraints(
						1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING,
						GridBagConstraints.HORIZONTAL, labelInsets, 0, 0));

				row++;
				// Window size: Text fields
				add(new JLabel("Window Size:"), new GridBagConstraints(
						0, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING,
						GridBagConstraints.NONE, labelInsets, 0, 0));
				
				JPanel panel = new JPanel();
				panel.setLayout(new FlowLayout());
				panel.add(windowX);
				panel.add(new JLabel(" by "));
				panel.add(windowY);
				panel.add(new JLabel(" pixels (0x0 to disable)"));
				add(panel, new GridBagConstraints(
						1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING,
						GridBagConstraints.NONE, fieldInsets, 0, 0));
				
				row++;
				// Add a final panel to get the fields to the top of the window
				add(new JPanel(), new GridBagConstraints(
						0, row, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			
			@Override
			public void load() {
				debugging.setSelected(DeveloperPreferences.provider().getDebuggingEnabled());
				debugToLog.setSelected(DeveloperPreferences.provider().getDebugToLog());
				debugToSysout.setSelected(DeveloperPreferences.provider().getDebugToSysout());
				svrsPrefix.setText(DeveloperPreferences.provider().getSVRSPrefix());
				Dimension d = DeveloperPreferences.provider().getWindowSize();
				windowX.setValue(d.width);
				windowY.setValue(d.height);
			}

			@Override
			public void save() {
				DeveloperPreferences.provider().setDebuggingEnabled(debugging.isSelected());
				DeveloperPreferences.provider().setDebugToLog(debugToLog.isSelected());
				DeveloperPreferences.provider().setDebugToSysout(debugToSysout.isSelected());
				DeveloperPreferences.provider().setSVRSPrefix(svrsPrefix.getText());
				DeveloperPreferences.provider().setWindowSize(
						((Number)windowX.getValue()).intValue(),
						((Number)windowY.getValue()).intValue());
			}

			@Override
			public List<String> validateValues() {
				return null;
			}
		};
	}

	/** The display name of the preference */
	public String getName() {
		return "Developer Preferences";
	}

	/**
	 * Set whether we want to do debug messages.
	 * 
	 * @param value The new value of the variable, true=on, false=off.
	 */

	public void setDebuggingEnabled(boolean value) {
		getPreferences().putBoolean(DEBUGGING_KEY, value);
	}

	/**
	 * Return whether debugging should be turned on or off.
	 * 
	 * @return State of debug, true = do debugging, false = don't.
	 */
	
	public boolean getDebuggingEnabled() {
		return getPreferences().getBoolean(DEBUGGING_KEY , false);
	}
	
	/**
	 * Set whether we want to write debug messages to the Logger.
	 *  
	 * @param value The new value of the variable, true=on, false=off.
	 */
	
	public void setDebugToLog(boolean value) {
		getPreferences().putBoolean(DEBUG_TO_LOG_KEY, value);
	}
	
	/**
	 * Return whether we should write debug messages to the Logger.
	 * 
	 * @return Write debug messages to the Logger, true or false.
	 */

	public boolean getDebugToLog() {
		return getPreferences().getBoolean(DEBUG_TO_LOG_KEY, false);
	}

	/**
	 * Set whether we want to write debug messages to System.out.
	 *  
	 * @param value The new value of the variable, true=on, false=off.
	 */
	
	public void setDebugToSysout(boolean value) {
		getPreferences().putBoolean(DEBUG_TO_SYSOUT_KEY, value);
	}
	
	/**
	 * Return whether we should write debug messages to System.out.
	 * 
	 * @return Write debug messages to System.out.
	 */

	public boolean getDebugToSysout() {
		return getPreferences().getBoolean(DEBUG_TO_SYSOUT_KEY, false);
	}

	/**
	 * Set the string that we want to prefix all SVRS calls with.
	 *  
	 * @param value The prefix string
	 */
	
	public void setSVRSPrefix(String value) {
		getPreferences().put(SVRS_PREFIX_KEY, value);
	}
	
	/**
	 * Get the string that we want to prefix all SVRS calls with.
	 * 
	 * @return The prefix string
	 */

	public String getSVRSPrefix() {
		String s = getPreferences().get(SVRS_PREFIX_KEY, "/SVRS/MI/");
		if (!s.startsWith("/"))
			s = "/" + s;
		if (!s.endsWith("/"))
			s += "/";
		return s;
	}

	/**
	 * Get the preferred window size.
	 * 
	 * @return The window size
	 */

	public Dimension getWindowSize() {
		int x = getPreferences().getInt(WINDOW_X_KEY, 0);
		int y = getPreferences().getInt(WINDOW_Y_KEY, 0);
		return new Dimension(x, y);
	}
	
	/**
	 * Set the preferred window size.
	 *
	 * @param width The window width
	 * @param height The window height
	 */

	public void setWindowSize(int width, int height) {
		getPreferences().putInt(WINDOW_X_KEY, width);
		getPreferences().putInt(WINDOW_Y_KEY, height);
	}
}
