/*
 * Turns the sound off, then checks that the left soft key in the main menu opens the exit
 * question, which the left soft key cancels and the right confirms; once the launcher shows, a
 * restart reads the sound setting back as off.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
	@Test
	public void exitAsksFirstThenSavesTheSettingsAndEndsTheMidlet() throws Exception
	{
		Emulator.startToMenu();
		OptionsTest.openOptions();
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("sfxOn"));
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_MENU"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_EXIT_CONFIRM"));
		// The left soft key answers no and returns to the menu.
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_MENU"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_EXIT_CONFIRM"));
		Emulator.hold(Emulator.SOFT_RIGHT, ExitTest::launcherShown);
		Emulator.restart();
		assertFalse((Boolean) Emulator.get("sfxOn"));
	}

	/** The emulator shows its launcher's list once the MIDlet has ended. */
	private static boolean launcherShown()
	{
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		// Only the emulator's launcher counts, so the ended game's canvas, still current on its
		// own Display, does not pass.
		DisplayAccess display = (current instanceof Launcher)
			? MIDletBridge.getMIDletAccess(current).getDisplayAccess() : null;
		return (display != null) && (display.getCurrent() != null);
	}
}
