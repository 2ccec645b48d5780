/*
 * Tests Config: parsing key-value arguments, typed reads, a delayed callback, and a kill that ends
 * the whole JVM.
 */
package se.ixvotia.ida.sas.pelab.vqlsyntaxcheck;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConfigTest {

	@Test
	void parsesKeyValuesBareKeysAndSkipsComments() {
		// "name=a=b" splits at the first '=', so the value is "a=b". A bare key reads as true, and
		// the '#' entry is skipped, which leaves three keys.
		Config config = new Config(new String[] { "name=a=b", "verbose", "#skipped=1", "empty=" });
		assertEquals("a=b", config.asString("name"));
		assertTrue(config.asBoolean("verbose"));
		assertEquals("", config.asString("empty"));
		assertFalse(config.isDefined("#skipped"));
		assertEquals(3, config.size());
	}

	@Test
	void givesTypedValues() {
		Config config = new Config(new String[] { "n=42", "x=2.5", "flag=false" });
		assertEquals(42, config.asInt("n"));
		assertEquals(2.5, config.asDouble("x"));
		assertFalse(config.asBoolean("flag"));
		// "2.5" is not an integer, so asInt throws.
		assertThrows(NumberFormatException.class, () -> config.asInt("x"));
	}

	@Test
	void timeoutRunsItsProcedureAfterTheDelay() throws InterruptedException {
		CountDownLatch ran = new CountDownLatch(1);
		long start = System.nanoTime();
		Config.timeout(1, ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// The 900 ms lower bound leaves timer slack below the one-second delay.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(900));
	}

	@Test
	void killEndsTheProgram() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// KillMain runs in a separate JVM because a kill inside this one would also end the test
		// runner.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), KillMain.class.getName())
				.inheritIO().start();
		assertTrue(p.waitFor(20, TimeUnit.SECONDS), "kill(1) should end the program long before its 60 s sleep");
		// Exit value 0 shows that kill ended the process, not the System.exit(3) that follows the
		// sleep.
		assertEquals(0, p.exitValue());
	}

	static class KillMain {
		public static void main(String[] args) throws InterruptedException {
			Config.kill(1);
			Thread.sleep(60_000);
			System.exit(3);
		}
	}
}
