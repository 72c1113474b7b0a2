/*
 * Checks that the main menu's highlight wraps round with up and down and moves with right, and
 * that a first tap on a button highlights it while a second opens it.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void arrowsMoveTheHighlightAroundAndATapHighlightsThenSelects() throws Exception
	{
		Emulator.startToMenu();
		Emulator.hold(Emulator.UP, () -> menuIndex() == 2);
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 0);
		Emulator.hold(Emulator.RIGHT, () -> menuIndex() == 1);
		// Options is the third button, 96 px apart from y 280.
		Emulator.touch(180, 280 + 2 * 96 + 40, () -> menuIndex() == 2);
		// After five frames the menu must still be shown, so the first tap did not select.
		Emulator.waitFrames(5);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
		Emulator.touch(180, 280 + 2 * 96 + 40, () -> Emulator.inState("STATE_OPTIONS"));
	}

	private static int menuIndex() throws Exception
	{
		return (Integer) Emulator.get("menuIndex");
	}
}
