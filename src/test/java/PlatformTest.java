import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class PlatformTest
{
	private FroggerCanvas canvas;

	@Test
	public void aPlatformCarriesTheFrogAndCarriedPastAnEdgeItLosesALife() throws Exception
	{
		canvas = Emulator.startToMenu();
		Emulator.play();
		// Vehicle 4 is a log going left in lane 222, vehicle 2 one going right in lane 174.
		Emulator.clearLanes(2, 4);
		// The frog hops from the bank at 270 onto the log.
		place(4, 160, 270);
		int hops = canvas.hopCount;
		Emulator.hold(Emulator.UP, () -> canvas.hopCount > hops);
		rideOff(4, 222);
		// Set on the log going right, the frog is carried off the right edge.
		place(2, 100, 178);
		rideOff(2, 174);
	}

	/** Sets a log of the lane at x, and the frog 40 px further at frogY. */
	private void place(int vehicle, int x, int frogY) throws Exception
	{
		Sprite frog = Emulator.frog();
		Sprite log = canvas.vehicleSprites[vehicle];
		Emulator.between(() ->
		{
			log.setPosition(x, log.getY());
			canvas.vehicleSpeed[vehicle] = 3;
			frog.setPosition(x + 40, frogY);
		});
	}

	/** The frog keeps its place on the log, at the lane's height, until it is carried off. */
	private void rideOff(int vehicle, int laneY) throws Exception
	{
		Sprite frog = Emulator.frog();
		Sprite log = canvas.vehicleSprites[vehicle];
		int lives = canvas.lives;
		int[] seen = new int[3];
		Emulator.between(() -> seen[0] = frog.getX() - log.getX());
		int logX = log.getX();
		Emulator.waitFor(() -> Math.abs(log.getX() - logX) > 30);
		Emulator.between(() ->
		{
			seen[1] = frog.getX() - log.getX();
			seen[2] = frog.getY();
		});
		assertEquals(seen[0], seen[1]);
		assertEquals(laneY, seen[2]);
		assertEquals(lives, canvas.lives);
		long beforeLoss = System.currentTimeMillis();
		Emulator.waitFor(() -> canvas.lives == lives - 1);
		Emulator.waitFrames(2);
		assertEquals(canvas.frogRestY, frog.getY());
		// The new frog has the whole 7 s to hop.
		assertTrue((Long) Emulator.get("hopDeadline") >= beforeLoss + 7000);
	}
}
