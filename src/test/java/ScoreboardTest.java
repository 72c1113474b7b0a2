import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ScoreboardTest
{
	@Test
	public void theScoreboardShowsThreeNamesAndScoresAndBackReturnsToTheMenu() throws Exception
	{
		Emulator.startToMenu();
		showScoreboard();
		// On a phone that cannot read UTF-8, as checkUnicode finds it before the intro loads the
		// fonts, the rows are drawn with the bitmap font.
		Emulator.restart();
		Field unicode = FroggerCanvas.class.getDeclaredField("unicodeSupported");
		unicode.setAccessible(true);
		unicode.setBoolean(Emulator.canvas, false);
		Field mode = FroggerCanvas.class.getDeclaredField("fontMode");
		mode.setAccessible(true);
		mode.set(Emulator.canvas, Emulator.get("FONT_BITMAP"));
		assertTrue((Integer) Emulator.get("loadStep") < 4);
		Emulator.waitForState("STATE_MAIN_MENU");
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		showScoreboard();
	}

	private static void showScoreboard() throws Exception
	{
		Emulator.hold(Emulator.DOWN, () -> (Integer) Emulator.get("menuIndex") == 1);
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_SCOREBOARD"));
		assertArrayEquals(new String[] {"NAME1", "NAME2", "NAME3"}, (String[]) Emulator.get("highNames"));
		assertArrayEquals(new int[] {0, 0, 0}, (int[]) Emulator.get("highScores"));
		// Each row is written in white over the brown background.
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.waitFrames(2);
		for (int row = 0; row < 3; row += 1)
		{
			int top = 320 + row * ((Font) Emulator.get("font")).getHeight();
			assertTrue(Emulator.whiteTextIn(35, top, 40, 12));
			assertTrue(Emulator.whiteTextIn(186, top, 40, 12));
		}
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_MENU"));
	}
}
