import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest
{
	static final int ON_COLOUR = 0x00e676, OFF_COLOUR = 0xff1744;

	/** From the main menu, opens the options. */
	static void openOptions() throws Exception
	{
		Emulator.hold(Emulator.UP, () -> (Integer) Emulator.get("menuIndex") == 2);
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_OPTIONS"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.waitFrames(2);
	}

	@Test
	public void soundAndVibrateToggleAndAreKeptForTheNextStart() throws Exception
	{
		Emulator.startToMenu();
		openOptions();
		// Rows: sound, vibrate, help, about; each toggle shows on or off beside its label.
		assertEquals(ON_COLOUR, Emulator.pixel(220, 300));
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("sfxOn"));
		assertEquals(OFF_COLOUR, Emulator.pixel(220, 300));
		Emulator.hold(Emulator.DOWN, () -> (Integer) Emulator.get("menuIndex") == 1);
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("vibrateOn"));
		assertEquals(OFF_COLOUR, Emulator.pixel(220, 350));
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_MENU"));
		// The emulator destroys the MIDlet, whose release() saves them, and starts it anew.
		Emulator.restart();
		assertFalse((Boolean) Emulator.get("sfxOn"));
		assertFalse((Boolean) Emulator.get("vibrateOn"));
	}
}
