import se.ixvotia.ida.sas.pelab.vqlsyntaxcheck.Config;

// Example: builds a Config from the command line, prints its typed values, then uses timeout and kill.
// Try: name=demo count=3 ratio=0.5 verbose "#skipped"
public class ConfigExample {
	public static void main(String[] args) throws InterruptedException {
		Config config = new Config(args);
		for (String key : config.keySet()) {
			String asInt, asDouble;
			try { asInt = String.valueOf(config.asInt(key)); } catch (NumberFormatException e) { asInt = "-"; }
			try { asDouble = String.valueOf(config.asDouble(key)); } catch (NumberFormatException e) { asDouble = "-"; }
			System.out.println(key + ": string=" + config.asString(key) + " int=" + asInt + " double=" + asDouble
					+ " boolean=" + config.asBoolean(key));
		}
		System.out.println("verbose defined: " + config.isDefined("verbose"));
		Config.timeout(1, () -> System.out.println("timeout: one second passed"));
		Config.kill(2);
		Thread.sleep(10_000);
		System.out.println("not reached: kill ends the program first");
	}
}
