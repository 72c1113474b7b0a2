import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
	Starts the real MIDlet in the headless emulator, one per JVM, and drives its canvas with the
	keys and touches a player would use.
*/
final class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static Main midlet;
	static FroggerCanvas canvas;
	private static volatile int frames;

	/** Starts the MIDlet and waits until its canvas is shown. */
	static FroggerCanvas start() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
			"--resizableDevice", "360", "640", "Main"});
		display().addDisplayRepaintListener(image -> frames += 1);
		return awaitCanvas();
	}

	/** Starts the MIDlet and waits for its main menu. */
	static FroggerCanvas startToMenu() throws Exception
	{
		start();
		waitForState("STATE_MAIN_MENU");
		waitFor(() -> (Integer) get("slideX") == 0);
		return canvas;
	}

	/** Starts the MIDlet anew, as the emulator does: the running one is destroyed first. */
	static FroggerCanvas restart() throws Exception
	{
		Main previous = midlet;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != previous);
		return awaitCanvas();
	}

	private static FroggerCanvas awaitCanvas() throws Exception
	{
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof FroggerCanvas);
		canvas = (FroggerCanvas) Display.getDisplay(midlet).getCurrent();
		return canvas;
	}

	/** From the main menu, plays the first level. */
	static void play() throws Exception
	{
		hold(FIRE, () -> inState("STATE_PLAY"));
		waitFor(() -> (Integer) get("slideX") == 0);
		waitFrames(2);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("condition not met within 20 s");
			}
			Thread.sleep(1);
		}
	}

	static void waitFrames(int count) throws Exception
	{
		int end = frames + count;
		waitFor(() -> frames >= end);
	}

	/** Runs a change on the thread that paints, between two frames. */
	static void between(Runnable change) throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() ->
		{
			change.run();
			done.countDown();
		});
		done.await();
	}

	/** Reads a field of the canvas, private ones included. */
	static Object get(String name) throws Exception
	{
		Field field = FroggerCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	static boolean inState(String constant) throws Exception
	{
		return get("state").equals(get(constant));
	}

	static void waitForState(String constant) throws Exception
	{
		waitFor(() -> inState(constant));
	}

	/**
		Holds a key until the game has done what it should with it, and lets it see the release.
		The game thread sets a frame's presses for the paint that follows, so a press waits for a
		paint held up by a sound to end first, and for the canvas to be shown.
	*/
	static void hold(int key, Callable<Boolean> done) throws Exception
	{
		shown();
		canvas.keyPressed(key);
		try
		{
			waitFor(done);
		}
		finally
		{
			canvas.keyReleased(key);
		}
		settle();
	}

	/** Holds a touch as hold() does a key. */
	static void touch(int x, int y, Callable<Boolean> done) throws Exception
	{
		shown();
		canvas.pointerPressed(x, y);
		try
		{
			waitFor(done);
		}
		finally
		{
			canvas.pointerReleased(x, y);
		}
		settle();
	}

	/**
		Waits until the canvas is shown again, as a player does: a screen shown in between, such as
		the initials box, gives it back only when its showNotify has run, which drops held keys.
	*/
	private static void shown() throws Exception
	{
		waitFor(canvas::isShown);
		waitFrames(2);
	}

	/**
		Lets two frames pass while the canvas is shown. A MIDlet that has ended leaves its canvas
		current on its own Display, but paints no more.
	*/
	private static void settle() throws Exception
	{
		if (canvas.isShown() && (MIDletBridge.getCurrentMIDlet() == midlet))
		{
			waitFrames(2);
		}
	}

	/** Touches the top corners in the order of the code up, up, down, down, left, right, left, right. */
	static void touchCode() throws Exception
	{
		boolean shown = (Boolean) get("showFps");
		int[] corners = {30, 30, 330, 330, 30, 330, 30};
		for (int i = 0; i < corners.length; i += 1)
		{
			int step = i + 1;
			touch(corners[i], 30, () -> (Integer) get("fpsCodeStep") == step);
		}
		touch(330, 30, () -> (Boolean) get("showFps") != shown);
	}

	static Sprite frog()
	{
		return canvas.frogSprites[canvas.frogIndex];
	}

	/** The frog rides a standing log in lane 126 under a home, and hops up into it. */
	static void hopHome(int x) throws Exception
	{
		Sprite frog = frog();
		Sprite log = canvas.vehicleSprites[0];
		between(() ->
		{
			log.setPosition(x - 40, 126);
			canvas.vehicleSpeed[0] = 0;
			frog.setPosition(x, 126);
		});
		int hops = canvas.hopCount;
		hold(UP, () -> canvas.hopCount > hops);
	}

	/** Sets the frog in level 0's water, and waits for the life it costs. */
	static void drown() throws Exception
	{
		Sprite frog = frog();
		int lives = canvas.lives;
		between(() -> frog.setPosition(156, 222));
		waitFor(() -> canvas.lives < lives);
	}

	/** Takes every vehicle off the lanes but the ones given. */
	static void clearLanes(int... kept) throws Exception
	{
		between(() ->
		{
			Sprite[] vehicles = canvas.vehicleSprites.clone();
			Arrays.fill(canvas.vehicleSprites, null);
			for (int k : kept)
			{
				canvas.vehicleSprites[k] = vehicles[k];
			}
		});
	}

	/** The colour last drawn at a point of the screen. */
	static int pixel(int x, int y)
	{
		J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
	}

	/** Whether white text was last drawn in a part of the screen: some point is near white. */
	static boolean whiteTextIn(int x, int y, int width, int height)
	{
		for (int i = 0; i < width * height; i += 1)
		{
			if ((pixel(x + i % width, y + i / width) & 0xc0c0c0) == 0xc0c0c0)
			{
				return true;
			}
		}
		return false;
	}

	/** Turns the screen to another size, as the window's resize does. */
	static void resize(int width, int height)
	{
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(
			new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	private static DisplayComponent display() throws Exception
	{
		Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
		context.setAccessible(true);
		return ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
	}
}
