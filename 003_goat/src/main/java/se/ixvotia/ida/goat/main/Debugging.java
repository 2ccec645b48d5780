/*
 * Keeps a global debug switch and a set of observers. debug() does nothing while the switch is
 * off; otherwise it labels the message with the simple class, method and line of its caller and of
 * that caller's caller, then passes it to every observer. internalError logs at ERROR level with
 * the exception's stack trace.
 */
package se.ixvotia.ida.goat.main;

import java.util.HashSet;
import java.util.Observer;
import java.util.Set;

public class Debugging {
	private static boolean debugging = false;
	/**
	 * A set, so registering the same observer twice still delivers each message only once.
	 */
	private static Set<Observer> observers = new HashSet<Observer>();
	
	public static void addObserver(Observer observer) {
		observers.add(observer);
	}
	
	public static void removeObserver(Observer observer) {
		observers.remove(observer);
	}
	
	public static void setEnabled(boolean enabled) {
		debugging = enabled;
	}
	
	public static boolean isDebugging() {
		return debugging;
	}
	
	public static class Message {
		String message;
		String[] extra;
	}
	
	public static void debug(String message, String... extra) {
		Message notification = new Message();
		
		if (!debugging)
			return;

		StackTraceElement[] trace = null;
		
		try {
			throw new Exception();
		} catch(Exception e) {
			trace = e.getStackTrace();
			
			// Find the first stack frame outside this class
			int level = 0;
			// Skips frames of this class; for a stack Debugging.debug, Editor.save, Menu.click
			// this gives level 1, caller Editor.save and next caller Menu.click.
			for (int i = 0; i < trace.length; i++) {
				if (!"se.ixvotia.ida.goat.main.Debugging".equals(trace[i].getClassName())) {
					level = i;
					break;
				}
			}
			
			String c_class = trace[level].getClassName();
			c_class = c_class.substring(c_class.lastIndexOf(".") + 1);
			String n_class = trace[level + 1].getClassName();
			n_class = n_class.substring(n_class.lastIndexOf(".") + 1);
			
			String caller = c_class + "." + trace[level].getMethodName() + ":" + Integer.toString(trace[level].getLineNumber()); 
			String nextCaller = n_class + "." + trace[level + 1].getMethodName() + ":" + Integer.toString(trace[level + 1].getLineNumber()); 
			
			notification.message = caller + " called by " + nextCaller + ": " + message; 
			notification.extra = extra;
			for (Observer o : observers) {
				// Observers get a null Observable; the Message is passed as the argument.
				o.update(null, notification);
			}
			
			return;
		}
	}

	public static void internalError(String message,Exception e) {
		Logger.instance().log(Logger.Level.ERROR,"General messages","Internal GOAT error detected" + (message != null ? ": "+message : "")).addStackTrace(e);
	}
	
	public static void internalError(Exception e) {
		internalError(null,e);
	}
}
