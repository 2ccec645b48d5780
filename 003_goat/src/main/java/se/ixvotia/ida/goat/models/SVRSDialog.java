/*
 * A single modeless progress window with an indeterminate bar and a one-line label. instance()
 * creates it on first use, and open, setDescription and close pass every Swing change through
 * onEventThread.
 */
package se.ixvotia.ida.goat.models;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The progress window shown while GOAT talks to the SVRS. It may be called
 * from any thread: the work is done on the event dispatch thread.
 */
public class SVRSDialog extends JDialog {

	private static SVRSDialog _instance = null;

	private final JLabel description = new JLabel(" ");

	/**
	 * Synchronized, so two threads asking at once cannot make two dialogs. The dialog is built on
	 * whichever thread first calls this.
	 */
	public static synchronized SVRSDialog instance() {
		if (_instance == null)
			_instance = new SVRSDialog();
		return _instance;
	}

	private SVRSDialog() {
		// No owner, and not modal, so setVisible(true) returns at once and the caller goes on with
		// its work.
		super((Frame) null, false);
		// The window's close button does nothing; only close() hides it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(description, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(300, 70));
		setContentPane(panel);
		pack();
	}

	public void open(final String title, final String body) {
		onEventThread(() -> {
			setTitle(title);
			description.setText(body);
			setLocationRelativeTo(null);
			setVisible(true);
		});
	}

	public void setDescription(final String text) {
		onEventThread(() -> description.setText(text));
	}

	public void close() {
		onEventThread(() -> setVisible(false));
	}

	private static void onEventThread(Runnable r) {
		// On the event thread the change runs at once. From other threads it is queued, and queued
		// tasks run in order, so an open followed by a close still ends hidden.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
