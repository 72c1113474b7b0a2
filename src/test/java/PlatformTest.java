import static org.junit.Assert.assertEquals;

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
		Emulator.between(() ->
		{
			for (int i = 0; i < canvas.vehicleSprites.length; i += 1)
			{
				if (i != 2 && i != 4)
				{
					canvas.vehicleSprites[i] = null;
				}
			}
		});
		// The frog hops from the bank at 270 onto the log.
		Sprite frog = Emulator.frog();
		Sprite log = canvas.vehicleSprites[4];
		Emulator.between(() ->
		{
			log.setPosition(160, 222);
			canvas.vehicleSpeed[4] = 3;
			frog.setPosition(200, 270);
		});
		int hops = canvas.hopCount;
		Emulator.hold(Emulator.UP, () -> canvas.hopCount > hops);
		rideOff(frog, log, 222);
		// Set on the log going right, the frog is carried off the right edge.
		Sprite rightFrog = Emulator.frog();
		Sprite rightLog = canvas.vehicleSprites[2];
		Emulator.between(() ->
		{
			rightLog.setPosition(100, 174);
			canvas.vehicleSpeed[2] = 3;
			rightFrog.setPosition(140, 178);
		});
		rideOff(rightFrog, rightLog, 174);
	}

	/** The frog keeps its place on the log, at the lane's height, until it is carried off. */
	private void rideOff(Sprite frog, Sprite log, int laneY) throws Exception
	{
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
		Emulator.waitFor(() -> canvas.lives == lives - 1);
		Emulator.waitFrames(2);
		assertEquals(canvas.frogRestY, frog.getY());
	}
}
