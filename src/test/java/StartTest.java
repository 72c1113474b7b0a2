/*
 * Starts the emulator, checks loading finished by the time the splash appears, then taps to leave
 * it and confirms this happened before splashUntil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void introAndLoadingLeadToTheSplashWhichATapEndsEarly() throws Exception
	{
		Emulator.start();
		Emulator.waitForState("STATE_SPLASH");
		assertEquals(Emulator.get("loadSplashSteps"), Emulator.get("loadStep"));
		Emulator.touch(180, 320, () -> !Emulator.inState("STATE_SPLASH"));
		// Stamped just after the splash is left, so comparing with splashUntil shows the tap, not
		// the timer, ended it.
		long endedAt = System.currentTimeMillis();
		Emulator.waitForState("STATE_MAIN_MENU");
		assertTrue(endedAt < (Long) Emulator.get("splashUntil"));
	}
}
