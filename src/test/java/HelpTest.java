/*
 * Opens help from the options and checks that the text lines hold the whole of help.txt, each
 * fitting the box. It also checks that scrolling by keys or drags moves menuIndex a line at a
 * time, between 0 and the last top line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest
{
	@Test
	public void theHelpTextIsWrappedToTheBoxAndScrollsALineAtATimeWithinItsLength() throws Exception
	{
		Emulator.startToMenu();
		OptionsTest.openOptions();
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 1);
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 2);
		Emulator.hold(Emulator.FIRE, () -> Emulator.inState("STATE_HELP"));
		// All of help.txt, in lines no wider than the box less its margins, from the first line.
		String[] lines = (String[]) Emulator.get("textLines");
		Font font = (Font) Emulator.get("font");
		for (String line : lines)
		{
			// The box is 80% of the 360 px width less 8 px of margins: 288 - 8 = 280 px.
			assertTrue(font.stringWidth(line) <= 360 * 80 / 100 - 8);
		}
		InputStream in = HelpTest.class.getResourceAsStream("/text/help.txt");
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertEquals(text.trim().replaceAll("\\s+", " "), String.join(" ", lines).replaceAll("\\s+", " "));
		assertEquals(0, menuIndex());
		int last = lines.length - 640 * 80 / 100 / font.getHeight();
		assertTrue(last > 1);
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == 1);
		Emulator.hold(Emulator.DOWN, () -> menuIndex() == last);
		// Down held for five frames at the end must scroll no further.
		Emulator.canvas.keyPressed(Emulator.DOWN);
		Emulator.waitFrames(5);
		Emulator.canvas.keyReleased(Emulator.DOWN);
		assertEquals(last, menuIndex());
		Emulator.hold(Emulator.UP, () -> menuIndex() == last - 1);
		// Dragging up in the box scrolls down, dragging down scrolls up.
		drag(-10, last);
		drag(10, last - 1);
		Emulator.hold(Emulator.SOFT_LEFT, () -> Emulator.inState("STATE_OPTIONS"));
	}

	private static void drag(int dy, int index) throws Exception
	{
		Emulator.canvas.pointerPressed(180, 300);
		Emulator.canvas.pointerDragged(180, 300 + dy);
		Emulator.waitFor(() -> menuIndex() == index);
		Emulator.canvas.pointerReleased(180, 300 + dy);
	}

	private static int menuIndex() throws Exception
	{
		return (Integer) Emulator.get("menuIndex");
	}
}
