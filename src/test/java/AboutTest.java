/*
 * Walks from the options to the about screen and checks the lines it reads, the two logo colours
 * and the white text below them, then goes back with the left soft key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest
{
	@Test
	public void aboutShowsTheLogosAndTheLinesOfAboutTxt() throws Exception
	{
		Emulator.startToMenu();
		OptionsTest.openOptions();
		// UP is held until the highlight reaches row 3, the about row.
		Emulator.hold(Emulator.UP, () -> (Integer) Emulator.get("menuIndex") == 3);
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_CREDITS"));
		// Two frames let the credits be painted before any pixel is read.
		Emulator.waitFrames(2);
		assertArrayEquals(new String[] {"Program", "A frog crossing game for MIDP 2.0 phones.",
			"Version 1.0"}, (String[]) Emulator.get("textLines"));
		// The two logos stand one over the other from y 160, the lines below them.
		assertEquals(0x2a6fd6, Emulator.pixel(180, 190));
		assertEquals(0xd6742a, Emulator.pixel(180, 250));
		assertTrue(Emulator.whiteTextIn(150, 282, 60, 12));
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_OPTIONS"));
	}
}
