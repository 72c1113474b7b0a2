/*
 * Scores 100 points with one frog home and drowns the rest, then enters initials in the text box
 * that fire brings up and checks the scoreboard. It then checks that a game without points goes
 * straight to the menu, and that a restart reads the same scores back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameOverTest
{
	@Test
	public void aHighScoreIsEnteredOnTheScoreboardAndKeptAndAnotherGameOverLeadsToTheMenu()
		throws Exception
	{
		FroggerCanvas canvas = Emulator.startToMenu();
		Emulator.play();
		Emulator.clearLanes(0);
		// clearLanes keeps log 0 for hopHome to ride, and one home gives 100 points.
		Emulator.hopHome(12);
		loseAllLives();
		Display display = Display.getDisplay(Emulator.midlet);
		Emulator.hold(Emulator.FIRE, () -> display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display.getCurrent();
		box.setString("ABC");
		// The box's commands are private to Displayable, so reflection fetches them; the first is
		// taken as OK and dispatched through the emulator as a press would be.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command ok = (Command) ((Vector) commands.invoke(box)).elementAt(0);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, box);
		Emulator.waitForState("STATE_SCOREBOARD");
		// The new entry heads the list and the old names shift down, dropping the last.
		assertArrayEquals(new String[] {"ABC", "NAME1", "NAME2"}, (String[]) Emulator.get("highNames"));
		assertArrayEquals(new int[] {100, 0, 0}, (int[]) Emulator.get("highScores"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_MAIN_MENU"));
		Emulator.waitFor(() -> (Integer) Emulator.get("slideX") == 0);
		// A game without points ends in the main menu.
		Emulator.play();
		Emulator.clearLanes();
		loseAllLives();
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_MAIN_MENU"));
		assertTrue(display.getCurrent() == canvas);
		// The record store gives the next start the same scoreboard.
		Emulator.restart();
		assertArrayEquals(new String[] {"ABC", "NAME1", "NAME2"}, (String[]) Emulator.get("highNames"));
		assertArrayEquals(new int[] {100, 0, 0}, (int[]) Emulator.get("highScores"));
	}

	private static void loseAllLives() throws Exception
	{
		while (Emulator.canvas.lives > 0)
		{
			Emulator.drown();
		}
	}
}
