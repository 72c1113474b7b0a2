/*
 * Shows another screen over the game to check that leaving play pauses it and stops the music, and
 * that showing the canvas again starts a music player.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LeaveTest
{
	@Test
	public void leavingPlayBringsThePauseMenuAndComingBackStartsTheMusicWhichLeavingStops()
		throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		// Play begins with no musicPlayer.
		assertNull(Emulator.get("musicPlayer"));
		Display display = Display.getDisplay(Emulator.midlet);
		Form call = new Form("Call");
		display.setCurrent(call);
		Emulator.waitForState("STATE_PAUSE");
		display.setCurrent(canvas);
		Emulator.waitFor(() -> Emulator.get("musicPlayer") != null);
		display.setCurrent(call);
		Emulator.waitFor(() -> Emulator.get("musicPlayer") == null);
	}
}
