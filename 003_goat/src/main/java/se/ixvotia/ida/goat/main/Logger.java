package se.ixvotia.ida.goat.main;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/**
 * The log of the program. Each message goes to the observers (the log viewer and the status bar).
 */
public class Logger extends Observable {

	public enum Level {
		DEBUG, INFO, NOTICE, ERROR
	}

	/**
	 * A logged message, with details that may be added later.
	 */
	public static class Message {
		final Level level;
		final String category;
		final String text;
		final Date date = new Date();
		final ArrayList<String> details = new ArrayList<String>();

		Message(Level level, String category, String text) {
			this.level = level;
			this.category = category;
			this.text = text;
		}

		public void addDetails(String detail) {
			details.add(detail);
		}

		public void addStackTrace(Throwable t) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			details.add(trace.toString());
		}
	}

	private static Logger instance;

	public static synchronized Logger instance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public Message log(Level level, String category, String text) {
		Message message = new Message(level, category, text);
		setChanged();
		notifyObservers(message);
		return message;
	}

	/**
	 * Tells the user something, such as why an action did nothing.
	 */
	public void notice(String text) {
		log(Level.NOTICE, "General messages", text);
	}
}
