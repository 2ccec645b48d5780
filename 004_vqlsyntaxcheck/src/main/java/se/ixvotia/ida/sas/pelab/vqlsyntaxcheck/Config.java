/*
 * Holds command-line settings as a map from key to Param with typed getters, plus daemon timers
 * that exit the JVM or run a callback after a delay.
 */
package se.ixvotia.ida.sas.pelab.vqlsyntaxcheck;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.xtext.xbase.lib.Procedures;

public class Config extends HashMap<String, Param> {
	/**
	 * A missing key makes get return null, so these getters throw a NullPointerException; check
	 * isDefined first.
	 */
	public String asString(String key) { return get(key).asString(); }
	public int    asInt   (String key) { return get(key).asInt   (); }
	public double asDouble(String key) { return get(key).asDouble(); }
	public boolean asBoolean(String key) { return get(key).asBoolean(); }
	
	public boolean isDefined(String key) { return containsKey(key); }
	
	// Parses "key=value" arguments; a bare key is set to "true" and arguments starting with '#' are skipped.
	public Config(String[] args) {
		for (String arg : args)
			if (!arg.startsWith("#")) {
				// The limit of 2 keeps later '=' in the value, e.g. "a=b=c" gives key "a" and
				// value "b=c".
				String[] kv = arg.split("=", 2);
				if (kv.length == 2) { Param p = new Param(kv[0], kv[1]); put(p.getKey(), p); }
				else                { Param p = new Param(kv[0],  "true"); put(p.getKey(), p); }
			}
	}
	

	public static Timer kill(long sec) {
		// A daemon timer does not keep the JVM alive; cancelling the returned Timer stops the
		// exit.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() { @Override public void run() { System.exit(0); }}, sec*1000L);
		return timer;
	}
	
	public static Timer timeout(int sec, Procedures.Procedure0 then) {
		Timer timer = new Timer(true);
		// The callback runs on the timer's own thread, not the caller's.
		timer.schedule(new TimerTask() { @Override public void run() { then.apply(); }}, sec*1000);
		return timer;
	}

}
