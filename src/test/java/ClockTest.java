/*
 * Lets the frog idle on empty lanes until it loses a life past hopDeadline, then hops it between
 * the resting row and the row above until the level clock takes a second life, no sooner than 120
 * s after levelStartTime.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ClockTest
{
	@Test
	public void sevenSecondsWithoutAHopAndTheLevelLimitEachCostALife() throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes();
		long hopDeadline = (Long) Emulator.get("hopDeadline");
		Emulator.waitFor(() -> canvas.lives == 2);
		assertTrue(System.currentTimeMillis() >= hopDeadline);
		// The level clock starts again with the new frog, which now hops every few seconds.
		long levelStart = (Long) Emulator.get("levelStartTime");
		Sprite frog = Emulator.frog();
		while (canvas.lives == 2)
		{
			// From the resting row the frog hops up, and from the row above it hops back down.
			int key = frog.getY() == canvas.frogRestY ? Emulator.UP : Emulator.DOWN;
			int hops = canvas.hopCount;
			Emulator.hold(key, () -> canvas.hopCount > hops || canvas.lives < 2);
			Emulator.waitFor(() -> canvas.seqIndex == 0);
		}
		assertEquals(1, canvas.lives);
		assertTrue(System.currentTimeMillis() - levelStart >= 120000);
	}
}
