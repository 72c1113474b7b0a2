import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class FpsTest
{
	@Test
	public void theCodeTogglesTheFpsCounterThatKeepsLivesAndLetsTheLeftSoftKeyCompleteTheLevel()
		throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes();
		// Without the counter the left soft key does nothing in play.
		Emulator.hold(Emulator.SOFT_LEFT, () -> (Integer) Emulator.get("lastKey") == 0);
		assertEquals(0, canvas.frogIndex);
		int[] code = {Emulator.UP, Emulator.UP, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT,
			Emulator.RIGHT, Emulator.LEFT};
		for (int i = 0; i < code.length; i += 1)
		{
			int step = i + 1;
			Emulator.hold(code[i], () -> (Integer) Emulator.get("fpsCodeStep") == step);
		}
		Emulator.hold(Emulator.RIGHT, () -> (Boolean) Emulator.get("showFps"));
		// In the water, the frog is not lost.
		Sprite frog = Emulator.frog();
		Emulator.between(() -> frog.setPosition(156, 222));
		Emulator.waitFrames(2);
		assertEquals(3, canvas.lives);
		Emulator.hold(Emulator.SOFT_LEFT, () -> canvas.frogIndex == 5);
		// The same code by touch, in the top corners, turns the counter off.
		Emulator.touchCode();
		assertFalse((Boolean) Emulator.get("showFps"));
	}
}
