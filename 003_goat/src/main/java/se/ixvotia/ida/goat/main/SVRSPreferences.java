/*
 * Holds the settings for reaching an SVRS server (host, port, connect and read timeouts, retry
 * count, username and an enabled flag) and edits them through a form and a login dialog. Stored
 * values go through the store from getPreferences() under fixed keys, with a default applied on
 * each read. The password and offline flag live only in fields of the one shared instance from
 * provider(). createPanel builds a form whose load() copies stored values into widgets,
 * validateValues() checks the port text and save() writes the widgets back. askForPassword shows a
 * modal dialog that writes the entered credentials into the same instance.
 */
package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXTitledSeparator;

public class SVRSPreferences extends PreferencesProvider {

	/**
	 * Timeout sliders count tenths of a second: a stored timeout of 20 seconds becomes slider
	 * value 200, and slider value 5 is saved as 0.5 seconds.
	 */
	private static final int SECONDS_FACTOR 			= 10;
	private static final String PREFERENCES_PATH 		= "/se/ixvotia/ida/goat/main/svrs";
	private static final String SVRS_HOST_KEY 		    = "svrs_host";
	private static final String SVRS_PORT_KEY 		    = "svrs_port";
	private static final String SVRS_RETRY_KEY 			= "svrs_retry_count";
	private static final String SVRS_CONNECT_TIMEOUT_KEY = "svrs_connect_timeout";
	/**
	 * Saved values are found by this exact string, so changing it would stop reads from seeing
	 * timeouts already stored under it.
	 */
	private static final String SVRS_READ_TIMEOUT_KEY   = "svrs_retry_timeout";
	private static final String SVRS_USERNAME_KEY 		= "svrs_username";
	/**
	 * Only used to remove an entry from the store; setPassword never writes under this key.
	 */
	private static final String SVRS_PASSWORD_KEY 		= "svrs_password";
	private static final String SVRS_ENABLED_KEY        = "svrs_enabled";
	private static final ImageIcon svrsIcon    			= GOATUtilities.loadGOATIcon("icons/database.png");

	/**
	 * Creates the instance on first call and returns that same object afterwards, so every caller
	 * shares one session password and offline flag.
	 */
	public static SVRSPreferences provider() {
		if (_instance == null) {
			_instance = new SVRSPreferences();
		}
		return _instance;
	}

	private static SVRSPreferences _instance = null;

	/**
	 * Private, so provider() is the only way to get an instance.
	 */
	private SVRSPreferences() {
	}

	public ImageIcon getIcon() {
		return svrsIcon;
	}

	public String getPreferencesPath() {
		return PREFERENCES_PATH;
	}

	public PreferencesPanel createPanel() {
		@SuppressWarnings("serial")
		PreferencesPanel panel = new PreferencesPanel() {

			JTextField serverName       		= new JTextField();
			JTextField username         		= new JTextField();
			JPasswordField password     		= new JPasswordField();
			// Accepts only digit patterns, and commitEdit stores the parsed value as a Number,
			// which is why save() casts to Number rather than Integer.
			JFormattedTextField portNumber 		= new JFormattedTextField(new DecimalFormat("######"));
			JCheckBox enabled					= new JCheckBox("SVRS access enabled");

			// Range 0 to 120 seconds maps to slider 0 to 1200, starting at 200 (20 s), and snaps
			// in steps of 1 (0.1 s). The read timeout below spans 0 to 60 s. Retry attempts use
			// scale 1, so the slider runs over the whole numbers 0 to 5.
			JTrackedSlider connectTimeout	    = new JTrackedSlider(0, 120, 20, SECONDS_FACTOR, 20, 0.1, "###.#");
			JTrackedSlider readTimeout    		= new JTrackedSlider(0, 60, 20, SECONDS_FACTOR, 1, 0.1, "###.#");
			JTrackedSlider retryAttempts  		= new JTrackedSlider(0, 5, 3, 1, 1, 1, "###.#");
			
			{
				setLayout(new GridBagLayout());
				portNumber.setColumns(6);
				int row = 1;

				add(new JLabel("<html><b><font size=5>" + SVRSPreferences.this.getName() + "</font></b></html>",
						SwingConstants.CENTER), new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, titleInsets, 0, 0));
				row++;
				add(new JLabel("SVRS Username:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(username, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;
				add(new JLabel("SVRS Password:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(password, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;
				add(new JLabel("SVRS Address:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(serverName, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;
				add(new JLabel("SVRS Port:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(portNumber, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;
				add(new JXTitledSeparator("Advanced settings", SwingConstants.CENTER),
						new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 5, 0), 0, 0));
				row++;

				// Placed in column 1 only, so the checkbox lines up with the input fields above
				// it, and column 0 stays empty.
				add(enabled, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;
				

				add(new JLabel("Connect timeout:"), new GridBagConstraints(0, row, 1,
						1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(connectTimeout, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;

				add(new JLabel("Read timeout:"), new GridBagConstraints(0, row, 1,
						1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(readTimeout, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;

				add(new JLabel("Retry attempts:"), new GridBagConstraints(0, row, 1,
						1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, labelInsets, 0, 0));
				add(retryAttempts, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
				row++;

				// Fill out remaining vertical space
				add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			// Null username or password becomes an empty string for the fields. Timeouts are
			// multiplied by 10 and truncated, so a stored 2.55 s becomes slider value 25 and shows
			// as 2.5. The host cannot be null here, because its getter supplies a default.
			public void load() {
				serverName.setText(SVRSPreferences.this.getSVRSHost());
				String current = SVRSPreferences.this.getUsername();
				username.setText(current == null ? "" : current);
				current = SVRSPreferences.this.getPassword();
				password.setText(current == null ? "" : current);
				enabled.setSelected(SVRSPreferences.this.getSVRSEnabled());
				portNumber.setValue(SVRSPreferences.this.getSVRSPort());
				connectTimeout.setValue((int)(SECONDS_FACTOR*SVRSPreferences.this.getSVRSConnectTimeout()));
				readTimeout.setValue((int)(SECONDS_FACTOR*SVRSPreferences.this.getSVRSReadTimeout()));
				retryAttempts.setValue(SVRSPreferences.this.getSVRSRetries());
			}
			// commitEdit parses the port text into the field's value. On a ParseException the
			// field keeps its previous value and one message is returned. An empty list means the
			// form is valid. This is the only field checked.
			public List<String> validateValues() {
				List<String> errors = new ArrayList<>();
				try {
					portNumber.commitEdit();
				}
				catch (ParseException ex) {
					errors.add("SVRS port number must be a number");
				}
				return errors;
			}

			// The port comes from the value last committed by validateValues, not from the raw
			// text. A timeout slider value of 205 is saved as 20.5 seconds. The password goes to
			// the in-memory field, not to the store.
			public void save() {
				SVRSPreferences.this.setSVRSHost(serverName.getText());
				SVRSPreferences.this.setSVRSPort(((Number) portNumber.getValue()).intValue());
				SVRSPreferences.this.setSVRSConnectTimeout((double)connectTimeout.getValue()/SECONDS_FACTOR);
				SVRSPreferences.this.setSVRSReadTimeout((double)readTimeout.getValue()/SECONDS_FACTOR);
				SVRSPreferences.this.setSVRSRetries(retryAttempts.getValue());
				SVRSPreferences.this.setPassword(new String(password.getPassword()));
				SVRSPreferences.this.setUsername(username.getText());
				SVRSPreferences.this.setSVRSEnabled(enabled.isSelected());
			}
		};
		return panel;
	}

	/**
	 * A slider that works in whole steps of value times scale, with a fixed-width label on its
	 * left showing the slider value divided by scale in the given decimal format.
	 */
	@SuppressWarnings("serial")
	private static class JTrackedSlider extends JPanel {
		private JSlider slider;
		private JLabel label;
		private int sliderScale;
		private DecimalFormat formatter;
		private String numberFormat;

		public JTrackedSlider(double min, double max, double value, int scale, double major, double minor, String format) {
			numberFormat = format;
			sliderScale = scale;
			formatter = new DecimalFormat(format);
			// Each bound is scaled and then truncated to int. For example, (0, 120, 20) with scale
			// 10 gives the range 0 to 1200 and a start of 200.
			slider = new JSlider((int)(min*scale), (int)(max*scale), (int)(value*scale));
			slider.setMajorTickSpacing((int)(scale*major));
			// With snap-to-ticks on, the minor spacing sets the step. A minor of 0.1 at scale 10
			// gives a step of 1, which is one tenth of a unit.
			slider.setMinorTickSpacing((int)(scale*minor));
			slider.setSnapToTicks(true);
			slider.setPaintLabels(false);
			slider.setPaintTicks(false);
			slider.setPaintTrack(true);

			// The first text formats the unscaled start value, so 20 shows as "20" until the
			// slider moves.
			label = new JLabel(formatter.format(value)) {
				public Dimension getPreferredSize() {
					Dimension size = super.getPreferredSize();
					Insets insets = getInsets();
					// The width is measured on the pattern string, not on the current text, so the
					// label keeps one width as the number changes and the slider beside it does
					// not shift.
					size.width = getFontMetrics(getFont()).stringWidth(numberFormat) +
					insets.left + insets.right;
					return size;
				}

				public Dimension getMinimumSize() {
					return getPreferredSize();
				}

				public Dimension getMaximumSize() {
					return getPreferredSize();
				}
			};
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Converts back to display units: slider 205 with scale 10 gives 20.5, and the
					// "###.#" pattern shows it as "20.5".
					double value = (double)(slider.getValue())/sliderScale;
					label.setText(formatter.format(value));
					label.repaint();
				}
			});
			setLayout(new BorderLayout());
			add(slider, BorderLayout.CENTER);
			add(label, BorderLayout.WEST);
		}

		public JLabel getLabel() {
			return label;
		}

		/**
		 * Takes scaled units, not display units. Moving the slider fires the change listener,
		 * which refreshes the label.
		 */
		public void setValue(int value) {
			slider.setValue(value);
		}

		public int getValue() {
			return slider.getValue();
		}
	}

	public String getName() {
		return "SVRS Preferences";
	}

	public String getSVRSHost() {
		// When no host is stored, the default host name is returned.
		return getPreferences().get(SVRS_HOST_KEY, "svrs.example");
	}

	public void setSVRSHost(String host) {
		getPreferences().put(SVRS_HOST_KEY, host);
	}

	public int getSVRSPort() {
		return getPreferences().getInt(SVRS_PORT_KEY, 7777);
	}

	public void setSVRSPort(int port) {
		getPreferences().putInt(SVRS_PORT_KEY, port);
	}

	public String getSVRSAddress() {
		return "https://" + getSVRSHost() + ":" + getSVRSPort();
	}

	public void setSVRSRetries(int retryCount) {
		getPreferences().putInt(SVRS_RETRY_KEY, retryCount);
	}

	public int getSVRSRetries() {
		// The default of 3 matches the retry slider's starting value.
		return getPreferences().getInt(SVRS_RETRY_KEY, 3);
	}

	public void setSVRSConnectTimeout(double timeout) {
		getPreferences().putDouble(SVRS_CONNECT_TIMEOUT_KEY, timeout);
	}

	public double getSVRSConnectTimeout() {
		return getPreferences().getDouble(SVRS_CONNECT_TIMEOUT_KEY, 20);
	}

	public void setSVRSReadTimeout(double timeout) {
		getPreferences().putDouble(SVRS_READ_TIMEOUT_KEY, timeout);
	}

	public double getSVRSReadTimeout() {
		// The default of 20 seconds falls inside the read slider's 0 to 60 second range.
		return getPreferences().getDouble(SVRS_READ_TIMEOUT_KEY, 20);
	}

	public void setUsername(String username) {
		getPreferences().put(SVRS_USERNAME_KEY, username);
	}

	public String getUsername() {
		// Returns null when nothing is stored, and both the panel and the dialog turn that into an
		// empty field.
		return getPreferences().get(SVRS_USERNAME_KEY, null);
	}

	/** The password is kept for the running session only, never in the preferences store. */
	private String password = null;

	/**
	 * Every call also deletes any stored password entry, so the password exists only in memory for
	 * the session.
	 */
	public void setPassword(String password) {
		this.password = password;
		getPreferences().remove(SVRS_PASSWORD_KEY);
	}

	public String getPassword() {
		return password;
	}

	public void setSVRSEnabled(boolean enabled) {
		getPreferences().putBoolean(SVRS_ENABLED_KEY, enabled);
	}

	public boolean getSVRSEnabled() {
		return getPreferences().getBoolean(SVRS_ENABLED_KEY, true);
	}

	/**
	 * Kept only in memory and not written to the preferences store, so it is false again for each
	 * new instance.
	 */
	private boolean isOffline = false;

	public boolean getOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	/**
	 * A modal login dialog. Its constructor blocks until OK or Cancel hides it. The public
	 * passwordSet flag tells the caller which button was pressed.
	 */
	@SuppressWarnings("serial")
	private static class PasswordDialog extends JDialog {
		protected static final Insets labelInsets  = new Insets(2, 10, 2, 0);
		protected static final Insets fieldInsets  = new Insets(2, 5, 2, 10);
		public boolean passwordSet = false;
		
		public PasswordDialog(String title) {
			// Owned by the main window and positioned relative to it.
			super(MainWindow.instance());
			setLocationRelativeTo(MainWindow.instance());
			setTitle(title);
			setModal(true);
			
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			JTextField username			  = new JTextField();
			JPasswordField password		  = new JPasswordField();
			// Prefills with the current session credentials, turning null into empty text.
			username.setText(provider().getUsername() == null ? "" : provider().getUsername());
			password.setText(provider().getPassword() == null ? "" : provider().getPassword());
			
			int row = 1;

			panel.add(new JLabel("Please enter your SVRS username and password below"), new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0));
			row++;
			panel.add(new JLabel("SVRS Username:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING,
					GridBagConstraints.NONE, labelInsets, 0, 0));
			panel.add(username, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
			row++;
			panel.add(new JLabel("SVRS Password:"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
			panel.add(password, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
			row++;
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));

			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					provider().setUsername(username.getText());
					provider().setPassword(new String(password.getPassword()));
					// Set only by OK. Cancel, or closing the window (which hides a JDialog by
					// default), leaves it false.
					passwordSet = true;
					setVisible(false);
				}
			});
			buttonPanel.add(okButton);

			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hides the dialog without touching the stored username or the session
					// password.
					setVisible(false);
				}
			});
			buttonPanel.add(cancelButton);
			
			Container jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
			jContentPane.add(new JSeparator(SwingConstants.HORIZONTAL), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jContentPane.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			setContentPane(jContentPane);
			pack();
			username.requestFocusInWindow();
			// The dialog is modal, so this call does not return until the dialog is hidden. The
			// constructor therefore finishes only after the user has answered.
			setVisible(true);
		}

	}

	/**
	 * Building the dialog shows it and waits. Once it returns, the dialog is disposed and the
	 * result is true only if OK was pressed, in which case the entered username and password are
	 * already in the shared instance.
	 */
	public boolean askForPassword(String title) {
		PasswordDialog dialog = new PasswordDialog(title);
		dialog.dispose();
		return dialog.passwordSet;
	}
}
