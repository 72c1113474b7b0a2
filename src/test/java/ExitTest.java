import static org.junit.Assert.assertFalse;

import org.junit.Test;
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
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_TXT"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_EXIT_CONFIRM"));
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_TXT"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_EXIT_CONFIRM"));
		// The emulator shows its launcher once the MIDlet has ended.
		Emulator.hold(Emulator.SOFT_RIGHT, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Emulator.restart();
		assertFalse((Boolean) Emulator.get("sfxOn"));
	}
}
