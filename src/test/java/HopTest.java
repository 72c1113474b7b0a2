/*
 * Plays the first level on empty lanes and checks the frog's moves. A press in a new direction
 * only turns the frog, a press in its facing direction hops 48 px, and hops stop at the side walls
 * and the resting row. The touch pad's four regions turn and hop the frog in the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class HopTest
{
	private FroggerCanvas canvas;

	@Test
	public void theFirstPressTurnsTheNextHopsWithinTheWallsAndAboveTheRestingRow() throws Exception
	{
		canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes();
		Sprite frog = Emulator.frog();
		int rest = canvas.frogRestY;
		// The frog starts facing up, so the first press up hops.
		assertEquals(48, -move(() -> hop(Canvas.KEY_NUM2))[1]);
		// A new direction: the first press turns the frame about its centre pixel, the next hops.
		int[] turned = move(() -> turn(Emulator.LEFT, 1));
		// Turning rotates the frame about its centre pixel, which may shift the sprite by one
		// pixel.
		assertTrue(Math.abs(turned[0]) <= 1 && Math.abs(turned[1]) <= 1);
		assertEquals(-48, move(() -> hop(Emulator.LEFT))[0]);
		assertEquals(-48, move(() -> hop(Canvas.KEY_NUM4))[0]);
		hop(Emulator.LEFT);
		hop(Emulator.LEFT);
		assertEquals(0, frog.getX());
		Emulator.between(() -> frog.setPosition(300, frog.getY()));
		turn(Canvas.KEY_NUM6, 2);
		hop(Canvas.KEY_NUM6);
		// From 300 the hop stops at 360 - 48 = 312 instead of 348.
		assertEquals(360 - 48, frog.getX());
		turn(Canvas.KEY_NUM8, 0);
		hop(Canvas.KEY_NUM8);
		hop(Emulator.DOWN);
		assertEquals(rest, frog.getY());
		// The touch pad: up, left, right and down regions.
		int[][] regions = {{180, 530, 3}, {50, 560, 1}, {310, 560, 2}, {180, 610, 0}};
		int[][] moves = {{0, -48}, {-48, 0}, {48, 0}, {0, 48}};
		for (int i = 0; i < regions.length; i += 1)
		{
			int[] region = regions[i];
			Emulator.touch(region[0], region[1], () -> canvas.frogPose == region[2]);
			Emulator.waitFor(() -> canvas.seqIndex == 0);
			int[] moved = move(() ->
			{
				int count = canvas.hopCount;
				Emulator.touch(region[0], region[1], () -> canvas.hopCount > count);
				Emulator.waitFor(() -> canvas.seqIndex == 0);
			});
			assertEquals(moves[i][0], moved[0]);
			assertEquals(moves[i][1], moved[1]);
		}
	}

	private interface Action
	{
		void run() throws Exception;
	}

	/**
	 * Returns how far the frog moved in x and y while the action ran.
	 */
	private int[] move(Action action) throws Exception
	{
		Sprite frog = Emulator.frog();
		int x = frog.getX();
		int y = frog.getY();
		action.run();
		return new int[] {frog.getX() - x, frog.getY() - y};
	}

	private void turn(int key, int pose) throws Exception
	{
		// A turn must leave hopCount as it was, even three frames after the pose changed.
		int count = canvas.hopCount;
		Emulator.hold(key, () -> canvas.frogPose == pose);
		Emulator.waitFrames(3);
		assertEquals(count, canvas.hopCount);
	}

	private void hop(int key) throws Exception
	{
		int count = canvas.hopCount;
		Emulator.hold(key, () -> canvas.hopCount > count);
		// seqIndex back at 0 marks the hop as over, so the next press starts fresh.
		Emulator.waitFor(() -> canvas.seqIndex == 0);
	}
}
