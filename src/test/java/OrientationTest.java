/*
 * Turns the screen to landscape to bring up the orientation notice, whose corner is blue, and back
 * to portrait to return to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrientationTest
{
	@Test
	public void landscapeShowsTheNoticeAndPortraitReturnsToTheScreen() throws Exception
	{
		Emulator.startToMenu();
		Emulator.resize(640, 360);
		Emulator.waitForState("STATE_ORIENTATION");
		Emulator.waitFrames(2);
		assertEquals(0x0000ff, Emulator.pixel(5, 5));
		Emulator.resize(360, 640);
		Emulator.waitForState("STATE_MAIN_MENU");
	}
}
