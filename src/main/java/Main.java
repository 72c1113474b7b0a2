/*
 * Shows one FroggerCanvas, made on the first startApp, and has the canvas release itself when the
 * MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet
{
	private FroggerCanvas canvas;

	protected void startApp()
	{
		// A resumed MIDlet keeps the canvas it already has.
		if (canvas == null)
		{
			canvas = new FroggerCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	/**
		The canvas handles hideNotify and showNotify itself.
	*/
	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.release();
	}
}
