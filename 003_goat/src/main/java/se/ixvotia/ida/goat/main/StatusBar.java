/*
 * Shows the text of each non-debug log message in a one-line label, replacing the message before
 * it.
 */
package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the latest message of the log, debug messages aside.
 */
public class StatusBar extends JPanel implements Observer {

	private final JLabel label = new JLabel(" ");

	public StatusBar(Logger logger) {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
		logger.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		final Logger.Message m = (Logger.Message) arg;
		// The logger calls its observers on the thread that logged, so the label is changed on the
		// event thread.
		if (m.level != Logger.Level.DEBUG)
			SwingUtilities.invokeLater(() -> label.setText(m.text));
	}
}
