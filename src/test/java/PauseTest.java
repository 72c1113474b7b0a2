/*
 * Pauses play for 8 s and toggles sound and vibrate from the pause rows, then resumes. It checks
 * that levelStartTime and hopDeadline moved forward by the paused time, so no life or level was
 * lost, and finally quits to the main menu from the pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void pauseTogglesSettingsAndResumesWithoutThePausedTimeOrQuits() throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes();
		long levelStart = (Long) Emulator.get("levelStartTime");
		long hopDeadline = (Long) Emulator.get("hopDeadline");
		long beforePause = System.currentTimeMillis();
		Emulator.hold(Emulator.SOFT_RIGHT, () -> Emulator.inState("STATE_PAUSE"));
		long paused = System.currentTimeMillis();
		// A pause longer than the 7 s rule.
		Thread.sleep(8000);
		// Rows: resume, sound, vibrate, quit.
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 1);
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("sfxOn"));
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 2);
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("vibrateOn"));
		Emulator.hold(Emulator.UP, () -> menuIndex() == 1);
		Emulator.hold(Emulator.UP, () -> menuIndex() == 0);
		long resuming = System.currentTimeMillis();
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_PLAY"));
		long resumed = System.currentTimeMillis();
		long shift = (Long) Emulator.get("levelStartTime") - levelStart;
		// The shift must lie between the shortest possible pause, from entering the pause to
		// pressing resume, and the longest, from before the pause key to after resuming.
		assertTrue(shift >= resuming - paused && shift <= resumed - beforePause);
		shift = (Long) Emulator.get("hopDeadline") - hopDeadline;
		assertTrue(shift >= resuming - paused && shift <= resumed - beforePause);
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.waitFrames(5);
		// Unchanged level and lives show that the 8 s pause did not trip the 7 s hop rule.
		assertEquals(0, canvas.level);
		assertEquals(3, canvas.lives);
		// Up from the first row goes round to quit, which leads to the main menu.
		Emulator.hold(Emulator.SOFT_RIGHT, () -> Emulator.inState("STATE_PAUSE"));
		// Up from row 0 wraps to row 3, quit.
		Emulator.hold(Emulator.UP, () -> menuIndex() == 3);
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_MAIN_MENU"));
	}

	private static int menuIndex() throws Exception
	{
		return (Integer) Emulator.get("menuIndex");
	}
}
