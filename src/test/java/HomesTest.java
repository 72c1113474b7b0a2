import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomesTest
{
	@Test
	public void fiveHomesCompleteTheLevelAndTheLevelsComeRoundFaster() throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes(0);
		int[] homeX = {12, 86, 156, 226, 298};
		for (int i = 0; i < homeX.length; i += 1)
		{
			Emulator.hopHome(homeX[i]);
			assertTrue(canvas.homeFilled[i]);
			assertEquals(i + 1, canvas.frogIndex);
			assertEquals(100 * (i + 1), Emulator.get("score"));
			if (i == 0)
			{
				// A filled home takes no other frog: this one falls back into the water.
				Emulator.hopHome(homeX[0]);
				Emulator.waitFor(() -> canvas.lives == 2);
				assertEquals(1, canvas.frogIndex);
				assertEquals(100, Emulator.get("score"));
			}
			else if (i < 4)
			{
				assertEquals(canvas.frogRestY, Emulator.frog().getY());
			}
		}
		// "Level Complete" waits for fire.
		Emulator.waitFrames(5);
		assertEquals(0, canvas.level);
		Emulator.hold(Emulator.FIRE, () -> canvas.level == 1);
		assertEquals(0, canvas.frogIndex);
		assertFalse(canvas.homeFilled[0]);
		// Level 1's lanes: the frog rests at 438, animals of 65 or 53 px frames run in lane 294.
		assertEquals(438, canvas.frogRestY);
		assertEquals(294, canvas.vehicleSprites[6].getY());
		assertTrue(canvas.vehicleSprites[6].getWidth() == 65 || canvas.vehicleSprites[6].getWidth() == 53);
		assertNotNull(canvas.images[25]);
		// With the FPS counter on, the left soft key completes each level.
		Emulator.touchCode();
		// Each round of four levels is faster, up to speed 4.
		for (int level = 2; level <= 12; level += 1)
		{
			int next = level;
			Emulator.hold(Emulator.SOFT_LEFT, () -> canvas.frogIndex == 5);
			Emulator.hold(Emulator.FIRE, () -> canvas.level == next);
			assertEquals(Math.min(2 + level / 4, 4), canvas.speedLevel);
		}
		assertEquals(462, canvas.frogRestY);
	}
}
