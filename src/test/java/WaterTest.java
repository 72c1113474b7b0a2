import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WaterTest
{
	@Test
	public void aFrogAboveTheWaterLineThatNothingCarriesLosesALife() throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes();
		// Level 0's water line is 282: a frog at 222 reaches down to 270.
		Emulator.drown();
		Emulator.waitFrames(2);
		assertEquals(2, canvas.lives);
		assertEquals(canvas.frogRestY, Emulator.frog().getY());
	}
}
