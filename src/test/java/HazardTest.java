import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class HazardTest
{
	private static final int LIFE_COLOUR = 0x76ff03;

	@Test
	public void aVehicleThatMeetsTheFrogTakesALifeAndPutsTheFrogBack() throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Sprite frog = Emulator.frog();
		int startX = frog.getX();
		assertEquals(LIFE_COLOUR, Emulator.pixel(110, 10));
		// Vehicle 12 stands in lane 414, just above the frog; the rest are gone.
		Emulator.clearLanes(12);
		Emulator.between(() ->
		{
			canvas.vehicleSprites[12].setPosition(startX - 10, 414);
			canvas.vehicleSpeed[12] = 0;
		});
		int hops = canvas.hopCount;
		Emulator.hold(Emulator.UP, () -> canvas.hopCount > hops);
		// The next frame finds the hopping frog on the vehicle.
		Emulator.waitFrames(2);
		assertEquals(2, canvas.lives);
		assertEquals(startX, frog.getX());
		assertEquals(canvas.frogRestY, frog.getY());
		// Two life icons are left.
		assertEquals(LIFE_COLOUR, Emulator.pixel(60, 10));
		assertNotEquals(LIFE_COLOUR, Emulator.pixel(110, 10));
	}
}
