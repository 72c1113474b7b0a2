/*
 * Runs a complete lane-crossing arcade game on a MIDP Canvas. A thread started at the end of the
 * constructor loops forever. On each pass it turns the key bits set by keyPressed and keyReleased
 * into one-frame edge flags, maps touch corners to soft keys, asks for a repaint and waits about
 * 30 ms. paint passes the byte state to one draw method per screen, and each draw method both
 * renders and advances that screen's logic, moving on through setState, which keeps the old value
 * in previousState. Every image lives in one shared array indexed by the IMG_ constants and is
 * loaded a step at a time during the intro. Settings and three high scores persist in a single
 * record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One object is both the screen and the game loop: run calls repaint on itself, and paint runs
 * every draw method on the UI thread, so fields such as keyMask, pointerDown and state are written
 * from both sides.
 */
public final class FroggerCanvas extends Canvas implements Runnable
{
	/**
	 * Row i lists the images loadLevel reads from folder i, and column j lands in
	 * images[IMG_VEHICLE + j], so the type passed to spawnVehicle is the column index within the
	 * current level's row.
	 */
	public static final String[][] spriteNames = {
		{ "log", "largelog", "motorcycle", "bluecar", "bluetruck", "dozer",
		"greentruck", "redcar", "redtruck", "yellowtruck" },
		{ "brownCroc", "greenCroc", "turtle", "elephant", "fox", "lion" },
		{ "lizard", "devil", "ghost1", "ghost2", "green", "zombie" },
		{ "brownPlane", "greenPlane", "gray", "greenAlien", "redAlien" },
		{ "step1", "step2", "step1", "step3", "ufo", "step1" }
	};
	/**
	 * Index order is what playSfx(int) uses: 0 on every fourth hop, 1 on other hops, 2 when a frog
	 * reaches a home slot, 3 on death and 6 on a timeout; the array length must match the 7
	 * sfxPlayers slots.
	 */
	public static final String[] soundNames = { "frog", "hop", "hallelujah",
		"squash", "splash", "extra", "time" };

	/**
	 * Screen states stored in state and previousState; drawCurrent switches on them, and
	 * returnToMenu, drawInterrupted and the orientation check in run read previousState to find
	 * the way back.
	 */
	private static final byte STATE_INTRO = 0;
	private static final byte STATE_LOADING = 1;
	private static final byte STATE_MAIN_MENU = 2;
	private static final byte STATE_PLAY = 3;
	private static final byte STATE_GAMEOVER = 4;
	private static final byte STATE_OPTIONS = 5;
	private static final byte STATE_QUIT_CONFIRM = 6;
	private static final byte STATE_CREDITS = 7;
	private static final byte STATE_HELP = 8;
	private static final byte STATE_PAUSE = 9;
	private static final byte STATE_SCOREBOARD = 10;
	private static final byte STATE_INTERRUPTED = 16;
	private static final byte STATE_ORIENTATION = 17;
	private static final byte STATE_MORE_GAMES = 18;
	private static final byte STATE_RETURN_TO_MENU = 19;
	private static final byte STATE_SPLASH = 20;
	private static final byte STATE_EXIT_CONFIRM = 21;

	/**
	 * Indices into images, which loadAssets creates with length 50; gaps between constants are
	 * slots filled from a base plus an offset, such as the vehicle and menu ranges below.
	 */
	private static final int IMG_LOGO_TOP = 0;
	private static final int IMG_FONTB = 1;
	private static final int IMG_FONTW = 2;
	private static final int IMG_BG = 3;
	private static final int IMG_BUTTON = 4;
	private static final int IMG_BUTTON_LIT = 5;
	private static final int IMG_LOGO_BOTTOM = 7;
	private static final int IMG_CHECK = 8;
	private static final int IMG_BACK = 9;
	private static final int IMG_SOFT_PAUSE = 10;
	private static final int IMG_FROG = 13;
	private static final int IMG_LIFE = 14;
	/**
	 * Base of ten slots, 15 to 24, one per column of the widest spriteNames row; IMG_BRANCH at 25
	 * comes right after them.
	 */
	private static final int IMG_VEHICLE = 15;
	private static final int IMG_BRANCH = 25;
	private static final int IMG_DPAD = 26;
	private static final int IMG_DPAD_LIT = 27;
	private static final int IMG_BALLOON = 28;
	/**
	 * Base of the 14 menu images loadAssets loads in a fixed order, occupying 31 to 44; the
	 * constants from 33 to 44 are offsets into that list, for example 31 + 8 = 39 is the ninth
	 * image, used as IMG_TICK.
	 */
	private static final int IMG_MENU_PLAY = 31;
	private static final int IMG_OPTIONS_TXT = 33;
	private static final int IMG_MUSIC = 34;
	private static final int IMG_SOUND = 35;
	private static final int IMG_HELP = 37;
	private static final int IMG_ABOUT = 38;
	private static final int IMG_TICK = 39;
	private static final int IMG_CROSS = 40;
	private static final int IMG_QUIT = 41;
	private static final int IMG_RESUME = 42;
	private static final int IMG_EXIT_CONFIRM = 43;
	private static final int IMG_PAUSE = 44;
	private static final int IMG_BTNBIG = 47;
	private static final int IMG_BTNBIG_LIT = 48;

	/**
	 * FONT_SYSTEM draws text straight with drawString; FONT_BITMAP draws the Hebrew range from
	 * pre-rendered glyph images. The constructor picks the mode from checkUnicode.
	 */
	private static final int FONT_SYSTEM = 0;
	private static final int FONT_BITMAP = 1;

	/**
	 * Cell size of the fixed-width glyph strips. fontOffset is the first character in a strip, so
	 * character c sits at column c - 32; 'A' (65) starts 33 * 7 = 231 pixels into the image.
	 */
	private static final int fontW = 7;
	private static final int fontH = 13;
	private static final int fontOffset = 32;

	/**
	 * loadAssets has steps 0 to 5, so drawIntro keeps loading until loadStep reaches 6, and the
	 * loading bar's width is 172 * loadStep / 6.
	 */
	private static final int loadSplashSteps = 6;
	/**
	 * Curtain animation: each frame the speed of the two black bars grows by 4 up to 64 pixels.
	 * From slideX 0 on a 360-pixel-wide screen, slideX goes 4, 12, 24, 40, 60, 84, 112, 144, 180,
	 * 220, and the frame after it passes centerX 180 the screen changes.
	 */
	private static final int MENU_SLIDE_ACCEL = 4;
	private static final int MENU_SLIDE_MAX = 64;

	private Main midlet;
	/**
	 * Runs this object's run loop; the constructor starts it as its last step, after every field
	 * run reads is set.
	 */
	private Thread thread = new Thread(this);
	private Random random = new Random(System.currentTimeMillis());
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	/**
	 * Position in the direction-key sequence that toggles showFps; run advances it on key edges
	 * and touch corners and drops it to 0 on a key out of order.
	 */
	private int fpsCodeStep = 0;
	private boolean showFps = false;
	private Font font;
	private Player musicPlayer;
	/**
	 * Seven slots matching soundNames. With mixing, all are preloaded; without it, only slot 0 is
	 * used, holding one freshly created player at a time.
	 */
	private Player[] sfxPlayers = new Player[7];
	private boolean unicodeSupported = true;
	private int fontMode = 0;
	private int fps = 0;
	private int frameCount = 0;
	/**
	 * Start of the current one-second window for counting frames in paint.
	 */
	private long fpsTimer;
	private int pointerX;
	private int pointerY;
	/**
	 * Last drag delta from pointerDragged; the help and more-games screens read only the sign of
	 * dragY, then zero it so one drag event scrolls one step.
	 */
	private int dragX;
	private int dragY;
	private boolean pointerDown;
	/**
	 * Key bit sets sampled once per frame in run: 0x2 up, 0x4 down, 0x8 left, 0x10 right, 0x20
	 * fire. keysHeld is the current snapshot and keysJustPressed holds the bits that were not set
	 * on the previous frame.
	 */
	private int keysJustPressed;
	private int keysHeld;
	/**
	 * Raw code of the last key pressed, compared with gameKeys[0] and gameKeys[1] for the soft
	 * keys; the touch zones in run also write it, so a tap acts like a soft key.
	 */
	private int lastKey;
	/**
	 * Slot 0 is the left soft key, 1 the right soft key, and 2 to 6 are up, down, left, right and
	 * fire, filled by initKeys.
	 */
	private int[] gameKeys;
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean firePressed;
	private byte state;
	/**
	 * Highlighted entry on the menus; on the help screen it is the first visible text line.
	 */
	private int menuIndex = 0;
	private int loadStep = 0;
	/**
	 * Counts only frames drawn in play (drawControls); vehicle frames advance every fourth tick
	 * and frog frames every second.
	 */
	private long tickCount = 0;
	private long splashUntil;
	private long levelStartTime;
	private long pauseStart;
	/**
	 * Level time limit and the deadline for the next hop, both in milliseconds; loadLevel,
	 * loseLife and each hop push hopDeadline 7000 ms ahead.
	 */
	private long levelTimeLimit;
	private long hopDeadline;
	private boolean musicOn = true;
	private boolean sfxOn = true;
	private boolean vibrateOn = true;
	private boolean amrSupported = false;
	private boolean mixingSupported = false;
	/**
	 * Set by the name box's OK command on the UI thread; run sees it after a frame, saves the
	 * scores with the entered name and opens the scoreboard.
	 */
	private boolean scoreboardPending = false;
	private int score;
	/**
	 * Three parallel entries; saveData inserts a new score above the first entry it beats and
	 * drops the last.
	 */
	private int[] highScores;
	private String[] highNames;
	/**
	 * Reference to this canvas for the anonymous command listener, which hands display control
	 * back to it.
	 */
	private FroggerCanvas self;
	/**
	 * Holds at most 6 characters with constraint 0, which allows any text; saveData reads its
	 * contents as the name for a new high score.
	 */
	private TextBox nameBox = new TextBox("Enter your initials", "", 6, 0);
	public Image[] images;
	/**
	 * Wrapped lines for the help or about screen, replaced each time one of those screens is
	 * opened.
	 */
	private String[] textLines = null;
	/**
	 * Glyph images in hebrewChars order, built by makeFont only when UTF-8 text is not supported;
	 * drawMixedText chooses among them by the current color.
	 */
	private Image[] fontBlack = null;
	private Image[] fontWhite = null;
	private Image[] fontBlue = null;
	/**
	 * Index 0 is the horizontal centre of the intro logos, index 1 the top logo's y; logoVel holds
	 * their per-frame speeds.
	 */
	private int[] logoPos = new int[2];
	private int[] logoVel = new int[2];
	/**
	 * Intro stage: 0 the logos fall, 1 they spring back to meet at the centre, 2 they hold while
	 * assets load and then slide off to the right.
	 */
	private byte introPhase;
	/**
	 * Curtain state shared by every menu screen: slideX is the width of each black bar. Screens
	 * open while it shrinks to 0, read input only at 0, and change state once closing pushes it
	 * past centerX. The new screen starts fully covered and opens.
	 */
	private boolean slideOut = false;
	private int slideX;
	private int slideVel;
	private int slideAccel;
	private int slideMax;
	/**
	 * Segments of the text file read at the end of the intro, split at '|'; menu code reads fixed
	 * indices such as 4, 5, 7 to 11 and 17.
	 */
	private String[] strings = null;

	/**
	 * Frog frame sequences: index 0 is the still frame and index 1 the hop cycle 0, 1, 2, 1.
	 * seqIndex is the one the active frog is playing.
	 */
	public static final int[][] frameSequences = {{0}, {0, 1, 2, 1}, {0, 1, 2}};
	public int seqIndex = 0;
	/**
	 * Counts completed levels without bound; level % 4 picks the layout, collision rules and
	 * background.
	 */
	public int level;
	public int lives;
	/**
	 * Facing of the active frog: 3 up, 0 down, 1 left, 2 right, matching the transform set when it
	 * turns.
	 */
	public int frogPose;
	/**
	 * Number of frogs already home and also the index of the active frog sprite; it reaches 5 when
	 * every home is filled, which drawGame treats as level complete.
	 */
	public int frogIndex;
	/**
	 * Gap between vehicles in two-vehicle lanes; three-vehicle lanes use 3/4 of it, and it is the
	 * distance beyond the edge at which carrying objects wrap.
	 */
	public int tileWidth;
	/**
	 * Lane speeds are drawn from 1 to 2 * speedLevel pixels per frame; it starts at 2 and rises by
	 * one every fourth level, up to 4.
	 */
	public int speedLevel;
	public Sprite[] frogSprites;
	/**
	 * Fifteen slots with parallel arrays: direction 1 moves left and 2 moves right, type is the
	 * image column, speed is pixels per frame.
	 */
	public Sprite[] vehicleSprites;
	public int[] vehicleDir;
	public int[] vehicleType;
	public int[] vehicleSpeed;
	/**
	 * One flag per home slot; a filled slot is skipped in the arrival check.
	 */
	public boolean[] homeFilled;
	public int hopCount;
	/**
	 * Starting row of every frog and the lowest y it may reach, one 48-pixel row below the last
	 * lane.
	 */
	public int frogRestY;
	/**
	 * standby switches play to the pause menu only while this is false; showNotify clears it.
	 */
	public boolean inGame = false;
	public boolean touchEnabled = false;
	public byte previousState = 0;
	public int soundIndex = 0;
	/**
	 * Key bits written by keyPressed and keyReleased on the event thread and sampled once per
	 * frame by run.
	 */
	private int keyMask = 0;

	/**
	 * Characters from U+05B0 to U+05F4 that makeFont renders; their index is the index into
	 * fontBlack, fontWhite and fontBlue.
	 */
	private static final char[] hebrewChars = { '\u05b0', '\u05b1', '\u05b2',
		'\u05b3', '\u05b4', '\u05b5', '\u05b6', '\u05b7', '\u05b8', '\u05b9',
		'\u05bb', '\u05bc', '\u05bd', '\u05be', '\u05bf', '\u05c0', '\u05c1',
		'\u05c2', '\u05c3', '\u05d0', '\u05d1', '\u05d2', '\u05d3', '\u05d4',
		'\u05d5', '\u05d6', '\u05d7', '\u05d8', '\u05d9', '\u05da', '\u05db',
		'\u05dc', '\u05dd', '\u05de', '\u05df', '\u05e0', '\u05e1', '\u05e2',
		'\u05e3', '\u05e4', '\u05e5', '\u05e6', '\u05e7', '\u05e8', '\u05e9',
		'\u05ea', '\u05f0', '\u05f1', '\u05f2', '\u05f3', '\u05f4' };
	/**
	 * Top of the first entry on the more-games screen; entries sit 160 pixels apart below it.
	 */
	public int scrollY = 50;

	/**
	 * Shown while the screen is wider than it is tall; run leaves this state by itself once the
	 * screen is portrait again.
	 */
	private void drawOrientation(Graphics g)
	{
		fillScreen(g, 0x0000ff);
		g.setColor(0xffffff);
		g.drawString("Unsupported Orientation", centerX, centerY,
			Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("Please switch to portrait mode", centerX, centerY,
			Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Waits for fire or a tap, then returns to the screen it interrupted; the flags are cleared so
	 * the same press does not also act on that screen.
	 */
	private void drawInterrupted(Graphics g)
	{
		fillScreen(g, 0x0000ff);
		g.setColor(0xffffff);
		g.drawString("Interrupted", centerX, centerY, Graphics.HCENTER
			| Graphics.BOTTOM);
		g.drawString((touchEnabled ? "Touch screen to continue"
			: "Press fire to continue"), centerX, centerY, Graphics.HCENTER
			| Graphics.TOP);
		if (firePressed || pointerDown)
		{
			setState(previousState);
			firePressed = false;
			pointerDown = false;
		}
	}

	/**
		Shut down when being backgrounded
	*/
	private void standby()
	{
		// Music is closed but sound effects are only stopped, so preloaded players can start again
		// later.
		log("GOING STANDBY");
		stopMusic();
		for (byte i = 0; i < 7; i += 1)
		{
			stopSfx(i);
		}
		// Play and the pause menu both land on the pause menu. Leaving play records pauseStart for
		// the time correction on resume; the pause menu keeps the one its pause recorded.
		if ((state == STATE_PLAY || state == STATE_PAUSE) && (!inGame))
		{
			setState(STATE_PAUSE);
			if (previousState == STATE_PLAY)
			{
				pauseStart = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Every trace message goes to standard output.
	 */
	private static void log(String message)
	{
		System.out.println(message);
	}

	/**
		Draw a character from a ASCII-ordered image glyphs
	*/
	private void drawGlyph(Graphics g, Image image, char c, int x, int y)
	{
		// The clip exposes one 7x13 cell at x, and the whole strip is drawn shifted left so the
		// wanted glyph lands in it: 'B' (66) at x = 100 draws the strip at 100 - 34 * 7 = -138.
		// The clip is then reset to the full screen.
		g.setClip(x, y, fontW, fontH);
		g.drawImage(image, x - (c - fontOffset) * fontW, y,
			Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** 
		Draw string with image glyphs
	*/
	private void drawText(Graphics g, Image image, String string, int x, int y, int anchor)
	{
		// Text width is fontW times the number of characters, so "Game Over!" is 70 pixels and
		// HCENTER moves x left by 35. RIGHT is checked before HCENTER, and BOTTOM before VCENTER.
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= fontW * string.length();
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= (fontW * string.length()) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y = y - fontH;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			y = y - fontH / 2;
		}
		for (int i = 0; i < string.length(); i += 1)
		{
			drawGlyph(g, image, string.charAt(i), x + i * fontW, y);
		}
	}

	/** 
		Random integer within 0..limit
	*/
	private int randomInt(int limit)
	{
		// The remainder of a signed int ranges from -(limit - 1) to limit - 1, so the absolute
		// value falls in 0 to limit - 1; a remainder of -3 with limit 4 gives 3. limit must be
		// above zero.
		return Math.abs(random.nextInt() % limit);
	}

	/**
		Works like drawRegion, only we take cliprect coords into account
		and use native width and height of the image
	*/
	private void drawImageClip(Graphics g, Image image,
		int sourceX, int sourceY, int width, int height, 
		int destX, int destY, int anchor)
	{
		// Drawing the whole image at dest minus source places the source corner at dest, and the
		// clip keeps only that region. In drawControls, source (105, 70) drawn at (105, 570) puts
		// the full image at (0, 500).
		g.setClip(destX, destY, width, height);
		g.drawImage(image, destX - sourceX, destY - sourceY, anchor);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
		Do a simple AABB overlap check
	*/
	private static boolean overlaps(int x, int y, int w, int h, int rx, int ry,
		int rw, int rh)
	{
		// Edges are inclusive, so rectangles that only touch count as overlapping: x = 0 with w =
		// 10 meets rx = 10. Taps are tested as a 1x1 box.
		if (x + w < rx || y + h < ry || x > rx + rw || y > ry + rh)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/** 
		Zero pad an Integer to l numerals 
	*/
	private static String zeroPad(int n, int l)
	{
		// Adds leading zeros until the numeral has l digits: zeroPad(7, 2) gives "07", and a
		// longer number is returned unchanged.
		String numerals = new Integer(n).toString();
		while (numerals.length() < (l))
		{
			numerals = "0" + numerals;
		}
		return numerals;
	}

	/**
		Return a String array that is the passed text sequentially broken 
		at whitespace to fit on the specified pixel width and height.
	*/	
	private String[] wrapText(String text, int maxWidth, int maxHeight)
	{
		// Each pass cuts one token ending at the next space or newline and adds it to the current
		// line, or starts a new line when it would not fit. A newline also ends the line. On any
		// exception it prints the trace and returns formattedText as it stands, null if the array
		// was not built yet.
		String[] formattedText = null;
		int spacePos;
		int lineFeedPos;
		String token;
		String returnString;
		Enumeration linesEnum;
		try
		{
			Vector lines = new Vector();
			String line = "";
			int height = font.getHeight();
			boolean lastLine = false;
			while (!lastLine)
			{
				lineFeedPos = text.indexOf("\n");
				spacePos = text.indexOf(" ");
				// A newline that comes before the next space becomes the break point, so the line
				// is pushed there below.
				if ((lineFeedPos > -1) && ((spacePos == -1) || (lineFeedPos < spacePos)))
				{
					spacePos = lineFeedPos;
				}
				if (spacePos > -1)
				{
					// while the current token's width is more than the maxWidth
					while (true)
					{
						token = text.substring(0, (spacePos + 1));
						if (font.stringWidth(token) > maxWidth)
						{
							spacePos -= 1;
						}
						else
						{
							break;
						}
					}
					text = text.substring(spacePos + 1);
				}
				else
				{
					// there is just 1 more token
					token = text;
					lastLine = true;
				}
				// Tokens keep their trailing space or newline, which the strip and trim at the end
				// remove.
				if (font.stringWidth(line + token) <= maxWidth)
				{
					line = line + token;
				}
				else // this token doesn't fit to this line
				{
					lines.addElement(line); // push current line
					line = token;
				}				         			    
				// The token ended at a newline, so the line is pushed even if short and the next
				// one starts empty.
				if ((spacePos > -1) && (spacePos == lineFeedPos) )
				{
					lines.addElement(line); // push current line
					line = "";
				}
				else if (lastLine)
				{
					lines.addElement(line);
				}
			}
			formattedText = new String[lines.size()];
			linesEnum = lines.elements();
			int i = 0;
			while (linesEnum.hasMoreElements())
			{
				StringBuffer returnStringBuffer = new StringBuffer();
				returnString = (String)linesEnum.nextElement();
				// Newline and carriage return characters kept inside tokens are dropped here
				// before trimming.
				for (int y = 0; y < returnString.length(); y += 1)
				{
					if ((returnString.charAt(y) != '\r') && 
							(returnString.charAt(y) != '\n'))
					{
						returnStringBuffer.append(returnString.charAt(y));
					}
					else
					{
						log("carriage return or line break found at " + y);
					}
				}
				returnString = returnStringBuffer.toString();
				formattedText[i++] = returnString.trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return formattedText;
	}

	/**
		Load a sound resource 
	*/
	private Player loadSound(String name)
	{
		// AMR resources are used when the device reports audio/amr, otherwise WAV. The player is
		// realized and prefetched here so a later start is quick; on an I/O or media error the
		// result is null.
		Player player = null;
		log("Loading " + name);
		try
		{
			InputStream sin;
			String type = "audio/x-wav";
			String ext = ".wav";
			if (amrSupported)
			{
				type = "audio/amr";
				ext = ".amr";
			}
			sin = getClass().getResourceAsStream("/sounds/" + name + ext);
			player = Manager.createPlayer(sin, type);
			player.realize();
			player.prefetch();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (MediaException me)
		{
			me.printStackTrace();
		}
		return player;
	}

	/**
		Save settings and dispose of all sound resources
	*/
	public final void release()
	{
		// Writes settings with the current scores unchanged, then stops, deallocates and closes
		// every effect player; drawExit calls it just before notifyDestroyed.
		saveData(false);
		log("Releasing media...");
		stopMusic();
		for (int i = 0; i < 7; i += 1)
		{
			stopSfx(i, true);
		}
		log("Done.");
	}

	/**
		Load sound resources if mixing is supported
	*/
	private void loadSounds()
	{
		// Only devices that report mixing get all seven effects preloaded; the others create one
		// player per effect as it plays, in playSfx(String).
		if (mixingSupported)
		{
			for (int i = 0; i < 7; i += 1)
			{
				sfxPlayers[i] = loadSound(soundNames[i]);
			}
		}
	}

	/**
		Use the Display.vibrate() API if vibration option is set
	*/
	private void vibrate(int milliseconds)
	{
		// Every haptic cue goes through here, so turning the option off silences them all.
		if (!vibrateOn)
		{
			return;
		}
		else
		{
			Display.getDisplay(midlet).vibrate(milliseconds);
		}
	}

	/**
		Stop playing back midi music
	*/
	private void stopMusic()
	{
		// The field is cleared only when stop, deallocate and close all succeed; after a media
		// error the old player stays referenced.
		if (musicPlayer != null)
		{
			try
			{
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
		Start playback of midi music 
	*/
	private void playMusic(String name)
	{
		// Returns without change when music is off, so the option toggle must call stopMusic
		// itself.
		if (!musicOn)
		{
			return;
		}
		// Only one music player exists at a time; the old one is closed before the new one opens.
		stopMusic();
		try
		{
			InputStream sin = getClass().getResourceAsStream(
				"/sounds/" + name + ".mid");
			musicPlayer = Manager.createPlayer(sin, "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			// A loop count of -1 repeats the track until it is stopped.
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
			VolumeControl volume = (VolumeControl)
				musicPlayer.getControl("VolumeControl");
			volume.setLevel(60);
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError err)
		{
			err.printStackTrace();
		}
	}

	/**
		Stop playback of a sound effect 
	*/
	private void stopSfx(int index)
	{
			// Stops without freeing, so standby can pause preloaded effects and playSfx(int) can
			// start them again.
			stopSfx(index, false);
	}

	/**
		Stop playback of a sound effect, optionally deallocate and close 
	*/
	private void stopSfx(int index, boolean free)
	{
		// With free set, the slot is also deallocated, closed and emptied, as release does for all
		// seven.
		if (sfxPlayers[index] != null)
		{
			try
			{
				sfxPlayers[index].stop();
				if (free)
				{
					sfxPlayers[index].deallocate();
					sfxPlayers[index].close();
					sfxPlayers[index] = null;
				}
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
		Stop the first sound player  
	*/
	private void stopFirstSfx()
	{
		// Slot 0 is freed each time because playSfx(String) creates a new player for every effect.
		if (sfxPlayers[0] != null)
		{
			try
			{
				sfxPlayers[0].stop();
				sfxPlayers[0].deallocate();
				sfxPlayers[0].close();
				sfxPlayers[0] = null;
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
		Start playback of a sound effect loaded from its file
	*/
	private void playSfx(String name)
	{
		// The name is logged before the option check, so it appears even with sound off.
		log("Playing " + name);
		if (!sfxOn)
		{
			return;
		}
		// Closing the previous player first means devices without mixing play one effect at a
		// time.
		stopFirstSfx();
		try
		{
			InputStream sin;
			String type = "audio/x-wav";
			String ext = ".wav";
			if (amrSupported)
			{
				type = "audio/amr";
				ext = ".amr";
			}
			sin = getClass().getResourceAsStream("/sounds/" + name + ext);
			sfxPlayers[0] = Manager.createPlayer(sin, type);
			sfxPlayers[0].realize();
			sfxPlayers[0].prefetch();
			sfxPlayers[0].start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	/**
		Start playback of a sound effect by index 
	*/
	private void playSfx(int index)
	{
		// Returns at once when effects are off. Because drawOptions toggles sfxOn before calling
		// this, the test sound plays only when effects were just turned on.
		if (!sfxOn)
		{
			return;
		}
		soundIndex = index;
		if (mixingSupported)
		{
			try
			{
				// The player is moved forward only as far as needed: realized if unrealized,
				// prefetched if realized. A player still running is rewound to 0, so a repeated
				// effect restarts from the start.
				if (sfxPlayers[soundIndex].getState() == Player.UNREALIZED)
				{
					sfxPlayers[soundIndex].realize();
				}
				if (sfxPlayers[soundIndex].getState() == Player.REALIZED)
				{
					sfxPlayers[soundIndex].prefetch();
				}
				if (sfxPlayers[soundIndex].getState() == Player.STARTED)
				{
					sfxPlayers[soundIndex].setMediaTime(0);
				}
				sfxPlayers[soundIndex].start();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Without mixing, the effect is created from its file into slot 0 each time.
			playSfx(soundNames[soundIndex]);
		}
	}

	/**
		Paint the screen one color
	*/
	private void fillScreen(Graphics g, int color)
	{
		// Fills the full screen size last recorded, not the current clip.
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
		Manage state change and reset input keys
	*/
	private void setState(byte nextState)
	{
		// Clearing lastKey and pointerDown keeps the press that caused the change from also acting
		// on the new screen.
		previousState = state;
		state = nextState;
		lastKey = 0;
		pointerDown = false;
	}

	/**
		Draw a slider panel with its knob at pos of len steps
	*/
	private static void drawPanel(Graphics g, int x, int y, int width, int height, int pos, int len)
	{
		// lim keeps the divisions below from dividing by zero. The knob is (height - 4) / lim tall
		// and starts (height - 4) * pos / lim below the top: height 512, pos 3, len 10 gives a
		// 50-pixel knob 152 pixels down. The caller's color is restored.
		int lim = len > 0 ? len : 1;
		int color = g.getColor();
		g.setColor(192, 192, 192);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(128, 128, 128);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(0xfafafa);
		g.drawRect(x, y, width, height);
		g.setColor(192, 192, 192);
		g.fillRect(x + 2, y + 2 + ((height - 4) * pos / lim), width - 4, (height - 4) / lim);
		g.setColor(color);
	}

	/**
		Draw the softkey labels
	*/
	private void drawSoftKeys(Graphics g, int left, int right)
	{
		// An index of -1 leaves that corner empty; the images are anchored to the bottom corners.
		if (left != -1)
		{
			g.drawImage(images[left], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != -1)
		{
			g.drawImage(images[right], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
		Log memory usage before and after a garbage collection
	*/
	private void logMemory(Object o)
	{
		// The value logged as usage is the free share, 100 * free / total: 2 MB free of 8 MB logs
		// 25. It is logged again after a collection request.
		long heapTotal = Runtime.getRuntime().totalMemory();
		long heapAvailable = Runtime.getRuntime().freeMemory();
		int heapFreePercent = (int) (100 * heapAvailable / heapTotal);
		log("Heap before: " + heapAvailable + "/" + heapTotal);
		log("Mem usage: " + heapFreePercent + "%");
		System.gc();
		heapAvailable = Runtime.getRuntime().freeMemory();
		heapFreePercent = (int) (100 * heapAvailable / heapTotal);
		log("Heap: " + heapAvailable + "/" + heapTotal);
		log("Mem usage: " + heapFreePercent + "%");
	}

	/**
		Return centiseconds of time interval
	*/
	private static int centis(int milliseconds)
	{
		// Worked value: 75430 ms gives minutes 1, seconds 15 and centis 43, which drawGame shows
		// as 01:15.43.
		return (milliseconds % 1000) / 10;
	}

	/**
		Return seconds of time interval
	*/
	private static int seconds(int milliseconds)
	{
		return (milliseconds / 1000) % 60;
	}

	/**
		Return minutes of time interval
	*/
	private static int minutes(int milliseconds)
	{
		return (milliseconds / 60000) % 60;
	}	

	/**
		Return whether player score qualifies for high score
	*/
	private boolean isHighScore()
	{
		// True at the first stored score that is lower; an equal score does not qualify.
		for (int i = 0; i < 3; i += 1)
		{
			if (score > highScores[i])
			{
				return true;
			}
		}
		return false;
	}

	/**
		- create record store if not exist
		- read prefs
		- populate scoreboard
	*/
	private void loadData()
	{
		// Record 1 holds three (UTF name, int score) pairs, then the music, effects and vibration
		// flags; saveData writes the same order. On an empty store, names default to NAME1 to
		// NAME3 with zero scores and the constructor's settings stay. The constructor allocates
		// highScores and highNames before calling this.
		try
		{
			RecordStore rs = RecordStore.openRecordStore("gamedata", true);
			if (rs.getNumRecords() > 0)
			{
				byte[] b = rs.getRecord(1);
				ByteArrayInputStream byin = new ByteArrayInputStream(b);
				DataInputStream din = new DataInputStream(byin);
				for (int i = 0; i < 3; i += 1)
				{
					highNames[i] = din.readUTF();
					highScores[i] = din.readInt();
				}
				musicOn = din.readBoolean();
				sfxOn = din.readBoolean();
				vibrateOn = din.readBoolean();
				din.close();
				byin.close();
			}
			else
			{
				for (int i = 0; i < 3; i += 1)
				{
					highNames[i] = "NAME" + (i + 1);
					highScores[i] = 0;
				}
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
		- save preferences
		- if param is true, also save a high score
	*/
	private void saveData(boolean saveScores)
	{
		log("Saving...");
		// The name box is read even when only settings are saved; its text is used only when
		// saveScores is true.
		String name = nameBox.getString();
		try
		{
			RecordStore rs = RecordStore.openRecordStore("gamedata", true);
			ByteArrayOutputStream byout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(byout);
			if (saveScores)
			{
				// The new score goes into the first slot it beats or the first empty one, and
				// lower entries shift down, dropping the third. Example: 500, 300, 100 with 400
				// becomes 500, 400, 300.
				for (int i = 0; i < 3; i += 1)
				{
					if (score > highScores[i] || highScores[i] == 0)
					{
						for (int j = 2; j > i; j -= 1)
						{
							highScores[j] = highScores[j-1];
							highNames[j] = highNames[j-1];
						}
						highNames[i] = name;
						highScores[i] = score;
						break;
					}
				}
			}
			for (int i = 0; i < 3; i += 1)
			{
				dout.writeUTF(highNames[i]);
				dout.writeInt(highScores[i]);
			}
			dout.writeBoolean(musicOn);
			dout.writeBoolean(sfxOn);
			dout.writeBoolean(vibrateOn);
			dout.close();
			byte[] b = byout.toByteArray();
			byout.close();
			// The first record added to a new store gets id 1, so later saves overwrite that same
			// record.
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, b, 0, b.length);
			}
			else
			{
				rs.addRecord(b, 0, b.length);
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/** 
		Return whether device's default charset is able to hold unicode multilingual text
	*/
	private boolean checkUnicode()
	{
		// ok turns false only if no UTF-8 reader can be made, which decides whether Hebrew text
		// needs bitmap glyphs.
		boolean ok = true;
		InputStream uin = null;
		InputStreamReader uReader = null;
		try
		{
			uin = getClass().getResourceAsStream("/text/hebrew.txt");
			uReader = new InputStreamReader(uin, "UTF-8");
			log("unicode supported");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ok = false;
			log("unicode not supported");
		}
		// Closing the reader also closes the stream under it; the stream is closed on its own only
		// when no reader was made.
		if (uReader != null)
		{
			try
			{
				uReader.close();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		else if (uin != null)
		{
			try
			{
				uin.close();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		return ok;
	}

	/**
		Find out the canonical names of keys on this phone
	*/
	private void initKeys()
	{
		String name;
		// The hard-coded codes stay in place unless a scanned key name matches below.
		lastKey = 0;
		gameKeys = new int[7];
		for (int i = 0; i < gameKeys.length; i += 1)
		{
			gameKeys[i] = 0;
		}
		// some guesses for safetychecking on phones with sizeable non-qwerty keypads
		gameKeys[0] = -6;
		gameKeys[1] = -7;
		gameKeys[2] = Canvas.UP; // 1
		gameKeys[3] = Canvas.DOWN; // 6
		gameKeys[4] = Canvas.LEFT; // 2
		gameKeys[5] = Canvas.RIGHT; // 5
		gameKeys[6] = Canvas.FIRE; // 8
		// try to ascertain correct layout from the reported key names
		for (int i = -127; i < 127; i += 1)
		{
			try
			{
				name = getKeyName(i).toUpperCase();
				if ((name.indexOf("SOFT") > -1) || (name.indexOf("SELECTION") > -1)
						|| (name.indexOf("ACTION") > -1))
				{
					if ((name.indexOf("1") > -1) || (name.indexOf("LEFT") > -1))
					{
						gameKeys[0] = i;
					}
					if ((name.indexOf("2") > -1) || (name.indexOf("RIGHT") > -1))
					{
						gameKeys[1] = i;
					}
				}
				if (name.indexOf("UP") > -1)
				{
					gameKeys[2] = i;
				}
				if (name.indexOf("DOWN") > -1)
				{
					gameKeys[3] = i;
				}
				if (name.indexOf("LEFT") > -1)
				{
					gameKeys[4] = i;
				}
				if (name.indexOf("RIGHT") > -1)
				{
					gameKeys[5] = i;
				}
				if (name.indexOf("SELECT") > -1 || (name.indexOf("FIRE") > -1)
						|| (name.indexOf("OK") > -1))
				{
					gameKeys[6] = i;
				}
			}
			catch (NullPointerException n) {}
			catch (IllegalArgumentException i2) {}
		}
	}

	/**
		Autotriggered when appearing, disappearing, or reorienting itself
	*/
	public final void sizeChanged(int width, int height)
	{
		// Only the cached sizes change here; run compares width and height on its next pass to
		// enter or leave the orientation screen.
		screenWidth = width;
		screenHeight = height;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		log("size changed " + width + "x" + height);
	}

	/**
		Autotriggered upon becoming inactive
	*/
	public final void hideNotify()
	{
		// Any time the canvas is hidden, it stops audio and, in play, moves to the pause menu.
		standby();
	}

	/**
		Upon going into shown state
	*/
	public final void showNotify()
	{
		// Re-reads the size and clears every input flag so a key held while hidden does not act on
		// return. Music resumes on every screen except the intro and splash.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		lastKey = 0;
		pointerDown = false;
		firePressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
		log("shown");
		if (state != STATE_INTRO && state != STATE_SPLASH)
		{
			playMusic("frogger2remix");
		}
		inGame = false;
	}

	/**
		Paint the current state. Update FPS counter and draw it if visible.
	*/
	public final void paint(Graphics g)
	{
		// fps is the number of frames drawn in the last window of at least one second.
		frameCount += 1;
		long msec = System.currentTimeMillis();
		if ((msec - fpsTimer) >= 1000)
		{
			fpsTimer = msec;
			fps = frameCount;
			frameCount = 0;
		}
		// The font is set on g before any draw method runs; makeFont relies on it when copying g's
		// font for its glyphs.
		g.setFont(font);
		drawCurrent(g);
		if (!showFps)
		{
			return;
		}
		else
		{
			// Color bands: above 25 fps green, 16 to 25 yellow, 15 or less red.
			if (fps > 25)
			{
				g.setColor(0x00ff00);
			}
			else if (fps > 15)
			{
				g.setColor(0xffff00);
			}
			else
			{
				g.setColor(0xff0000);
			}
			g.drawString("FPS: " + fps, 0, screenHeight,
				Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
		Triggered when a key is pressed
	*/
	protected final void keyPressed(int keyCode)
	{
		// Both number keys and game actions set the same bits, and a bit stays set until
		// keyReleased clears it. getGameAction throws on codes it does not know, which leaves
		// gameAction 0, matching no action.
		lastKey = keyCode;
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (IllegalArgumentException i) {}
		// up
		if ((keyCode == KEY_NUM2) || (gameAction == Canvas.UP))
		{
			keyMask |= 0x2;
		}
		// down
		if ((keyCode == KEY_NUM8) || (gameAction == Canvas.DOWN))
		{
			keyMask |= 0x4;
		}
		// left
		if ((keyCode == KEY_NUM4) || (gameAction == Canvas.LEFT))
		{
			keyMask |= 0x8;
		}
		// right
		if ((keyCode == KEY_NUM6) || (gameAction == Canvas.RIGHT))
		{
			keyMask |= 0x10;
		}
		// fire
		if ((keyCode == KEY_NUM5) || (gameAction == Canvas.FIRE))
		{
			keyMask |= 0x20;
		}
	}

	/**
		Triggered when a key is released
	*/
	protected final void keyReleased(int keyCode)
	{
		// lastKey is cleared on any release, not only for the key that set it.
		lastKey = 0;
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (IllegalArgumentException i) {}
		// up
		if ((keyCode == KEY_NUM2) || (gameAction == Canvas.UP))
		{
			keyMask &= ~0x2;
		}
		// down
		if ((keyCode == KEY_NUM8) || (gameAction == Canvas.DOWN))
		{
			keyMask &= ~0x4;
		}
		// left
		if ((keyCode == KEY_NUM4) || (gameAction == Canvas.LEFT))
		{
			keyMask &= ~0x8;
		}
		// right
		if ((keyCode == KEY_NUM6) || (gameAction == Canvas.RIGHT))
		{
			keyMask &= ~0x10;
		}
		// fire
		if ((keyCode == KEY_NUM5) || (gameAction == Canvas.FIRE))
		{
			keyMask &= ~0x20;
		}
	}

	/**
	 * Clears every input source at once; resetFrog and resetGame call it so a key still held does
	 * not move a fresh frog.
	 */
	private void clearInput()
	{
		keyMask &= ~0x2;
		keyMask &= ~0x4; 
		keyMask &= ~0x8;
		keyMask &= ~0x10;
		keyMask &= ~0x20;
		lastKey = 0;
		keysHeld = 0;
		keysJustPressed = 0;
		pointerDown = false;
		firePressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
	}

	/**
	 * Tests a bit set during this frame only.
	 */
	private boolean justPressed(int key)
	{
		if ((keysJustPressed & key) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tests a bit still down on this frame, used for repeated movement and scrolling.
	 */
	private boolean held(int key)
	{
		if ((keysHeld & key) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Never returns: each pass handles orientation, builds this frame's input flags, requests a
	 * repaint and waits out the frame.
	 */
	public final void run()
	{
		while (true)
		{
			// if changed display dimensions
			if (screenWidth > screenHeight)
			{
				if (state != STATE_ORIENTATION && state != STATE_INTERRUPTED)
				{
					// standby may first move play to the pause menu, so the orientation screen
					// then records the pause menu as previousState and returns there.
					standby();
					setState(STATE_ORIENTATION);
					// pauseStart lets the pause menu add the time spent here to levelStartTime
					// when play resumes. From play or the pause menu, it is already recorded.
					if (previousState != STATE_PAUSE)
					{
						pauseStart = System.currentTimeMillis();
					}
				}
			}
			else if (state == STATE_ORIENTATION)
			{
				setState(previousState);
				if (state == STATE_INTRO)
				{
					// The intro logo is recentred because centerX may have changed with the
					// rotation.
					logoPos[0] = centerX;
				}
				if (state != STATE_INTRO && state != STATE_SPLASH)
				{
					playMusic("frogger2remix");
				}
			}
			int keysSnapshot = keyMask;
			// keys that went down since the last frame
			keysJustPressed = keysSnapshot & (keysSnapshot ^ keysHeld);
			keysHeld = keysSnapshot;
			// The flags last exactly one frame. Left is checked before right, and up before down,
			// so two new presses on one axis in a single frame count only as the first.
			firePressed = false;
			rightPressed = false;
			leftPressed = false;
			downPressed = false;
			upPressed = false;
			// fpsCodeStep tracks the sequence up, up, down, down, left, right, left, right. Steps
			// 0–1 expect up, 2–3 down, 4 and 6 left, and 5 and 7 right. A key out of order drops it
			// back to 0, and reaching 8 toggles showFps.
			if (justPressed(0x8))
			{
				leftPressed = true;
				if (fpsCodeStep == 4 || fpsCodeStep == 6)
				{
					fpsCodeStep += 1;
				}
				else
				{
					fpsCodeStep = 0;
				}
			}
			else if (justPressed(0x10))
			{
				rightPressed = true;
				if (fpsCodeStep == 5 || fpsCodeStep == 7)
				{
					fpsCodeStep += 1;
				}
				else
				{
					fpsCodeStep = 0;
				}
				// Only the right branch checks for completion, because the sequence ends on right.
				if (fpsCodeStep == 8)
				{
					fpsCodeStep = 0;
					showFps = !showFps;
				}
			}
			if (justPressed(0x2))
			{
				upPressed = true;
				if (fpsCodeStep == 0 || fpsCodeStep == 1)
				{
					fpsCodeStep += 1;
				}
				else
				{
					fpsCodeStep = 0;
				}
			}
			else if (justPressed(0x4))
			{
				downPressed = true;
				if (fpsCodeStep == 2 || fpsCodeStep == 3)
				{
					fpsCodeStep += 1;
				}
				else
				{
					fpsCodeStep = 0;
				}
			}
			if (justPressed(0x20))
			{
				firePressed = true;
			}
			if (pointerDown == true)
			{
				if (state == STATE_PLAY)
				{
					// The right soft key zone is a 64-pixel square in the bottom-right corner,
					// raised 140 pixels during play so it sits above the d-pad area.
					if (overlaps(pointerX, pointerY, 1, 1, 
							screenWidth - 64, screenHeight - 140 - 64, 64, 64)) // ok
					{
						lastKey = gameKeys[1];
					}
				}
				else
				{
					if (overlaps(pointerX, pointerY, 1, 1,
							screenWidth - 64, screenHeight - 64, 64, 64)) // ok
					{
						lastKey = gameKeys[1];
					}
				}
				if (overlaps(pointerX, pointerY, 1, 1, 0, screenHeight - 64, 64, 64)) // back
				{
					lastKey = gameKeys[0];
				}
				// The two top corners stand in for direction keys in the FPS sequence: the left
				// corner advances at steps 0, 1, 4 and 6, the right at 2, 3, 5 and 7. The tap is
				// consumed so it does not register again.
				if (overlaps(pointerX, pointerY, 1, 1, 0, 0, 64, 64)) // left
				{
					if (fpsCodeStep == 0 || fpsCodeStep == 1 || fpsCodeStep == 4 || fpsCodeStep == 6)
					{
						fpsCodeStep += 1;
					}
					else
					{
						fpsCodeStep = 0;
					}
					log("L");
					pointerDown = false;
				}
				if (overlaps(pointerX, pointerY, 1, 1, screenWidth - 64, 0, 64, 64)) // right
				{
					if (fpsCodeStep == 2 || fpsCodeStep == 3 || fpsCodeStep == 5 || fpsCodeStep == 7)
					{
						fpsCodeStep += 1;
					}
					else
					{
						fpsCodeStep = 0;
					}
					if (fpsCodeStep == 8)
					{
						fpsCodeStep = 0;
						showFps = !showFps;
					}
					log("R");
					pointerDown = false;
				}
			}
			// fps throttle
			long frameEnd = System.currentTimeMillis() + 30; 
			repaint();
			while (System.currentTimeMillis() < frameEnd)
			{
				Thread.yield();
			}
			if (scoreboardPending)
			{
				// Saving here, on the game thread, stores the initials just typed before the
				// scoreboard background replaces the old one.
				saveData(true);
				scoreboardPending = false;
				images[IMG_BG] = null;
				System.gc();
				images[IMG_BG] = loadImage("scoreboard.jpg", true);
				setState(STATE_SCOREBOARD);
			}
		}
	}

	/**
		Triggered when the screen is touched
	*/
	protected final void pointerPressed(int x, int y)
	{
		// Only the press position is stored; pointerDragged later computes deltas from it.
		pointerX = x;
		pointerY = y;
		pointerDown = true;
	}

	/**
		Cache last position and deltas
	*/
	protected final void pointerDragged(int x, int y)
	{
		// The delta is measured from the previous event's position, so each drag event gives only
		// its own step.
		dragX = x - pointerX;
		dragY = y - pointerY;
		pointerX = x;
		pointerY = y;
		log("delta " + dragX + ":" + dragY);
	}

	protected final void pointerReleased(int x, int y)
	{
		// Releasing clears the flag even if a screen already consumed the tap.
		pointerDown = false;
	}

	/**
		Load an image into memory 
	*/
	private Image loadImage(String filename)
	{
		// Images outside the size folder come from the resource root.
		return loadImage(filename, false);
	}

	/** 
		Load an image into memory, from subdirectory if true 
	*/
	private Image loadImage(String filename, boolean fromImageDir)
	{
		Image image = null;
		// With fromImageDir set, files come from the fixed 360x640 folder; a missing file is
		// logged and null is returned.
		String imageDir = "/360x640/";
		try
		{
			log("Loading " + filename);
			image = Image.createImage((fromImageDir ? imageDir : "/") + filename);
		}
		catch (IOException ioe)
		{
			log(filename + " not found!");
		}
		return image;
	}

	/**
	 * Linear search of the glyph table. A character in the Hebrew range but not in the table, such
	 * as U+05BA, returns 0 and draws as the first glyph.
	 */
	private static byte hebrewIndex(char c)
	{
		byte i = 0;
		for (i = 0; i < hebrewChars.length; i += 1)
		{
			if (c == hebrewChars[i])
			{
				return i;
			}
		}
		return 0;
	}

	/**
		draw mixed Hebrew and Latin text
	*/
	private void drawMixedText(Graphics g, String s, int x, int y, int anchor)
	{
		// The system font draws the whole string at once; the bitmap path below applies only when
		// makeFont built the glyph sets.
		if (fontMode == FONT_SYSTEM)
		{
			g.drawString(s, x, y, anchor);
			return;
		}
		int fontWidth;
		int fontHeight;
		int posX;
		fontWidth = 0;
		fontHeight = 0;
		posX = 0;
		// First pass measures the width: Hebrew glyphs by their image width, everything else by
		// the font. The height comes from glyph 0, so the glyph arrays must exist in this mode.
		for (int i = 0; i < s.length(); i += 1)
		{
			char ch = s.charAt(i);
			if (ch == 0x0A || ch == 0x0D)
			{
				continue;
			}
			if (ch >= 0x05b0 && ch <= 0x05f4) // Hebrew chars
			{
				byte index = hebrewIndex(ch);
				fontWidth += fontBlack[index].getWidth();
			}
			else
			{
				fontWidth += g.getFont().charWidth(ch);
			}
		}
		fontHeight = fontBlack[0].getHeight();
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x = x - (fontWidth >> 1);
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x = x - fontWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y = y - (fontHeight >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y = y - fontHeight;
		}
		for (int j = 0; j < s.length(); j += 1)
		{
			char ch = s.charAt(j);
			if (ch == 0x0A || ch == 0x0D)
			{
			}
			else if (ch >= 0x05b0 && ch <= 0x05f4) // Hebrew chars
			{
				byte index = hebrewIndex(ch);
				// The glyph set is chosen by exact color: 0x000000 black, 0xffffff white, anything
				// else blue.
				if (g.getColor() == 0x000000)
				{
					g.drawImage(fontBlack[index], posX + x, y, Graphics.TOP  | Graphics.LEFT);
				}
				else if (g.getColor() == 0xffffff)
				{
					g.drawImage(fontWhite[index], posX + x, y, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(fontBlue[index], posX + x, y, Graphics.TOP | Graphics.LEFT);
				}
				posX += fontBlack[index].getWidth();
			}
			else
			{
				g.drawChar(ch, posX + x, y, Graphics.TOP  | Graphics.LEFT);
				posX += g.getFont().charWidth(ch);
			}
		}
	}

	/** 
		Render the Hebrew glyphs of the font into transparent images
	*/
	private Image[] makeFont(Graphics g, int rgb, String name)
	{
		// Each glyph is drawn on a magenta background in an opaque mutable image, read back as
		// pixels, and every magenta-like pixel (red and blue above 128, green below 128) becomes
		// 0, fully transparent. An RGB image with alpha is then built from the pixels.
		Vector fontImages = new Vector();
		Image fontImage;
		Graphics fontG;
		int glyphW;
		int glyphH;
		int[] pixels;
		log("Generating " + name + " bitmap font, please wait...");
		for (char i = 0; i < hebrewChars.length; i += 1)
		{
			glyphW = font.charWidth(hebrewChars[i]);
			glyphH = font.getHeight();
			// A zero width would make createImage fail, so glyphs with no width get a one-pixel
			// image.
			if (glyphW <= 0)
			{
				glyphW = 1;
			}
			fontImage = Image.createImage(glyphW, glyphH);
			fontG = fontImage.getGraphics();
			fontG.setColor(0xff00ff);
			fontG.fillRect(0, 0, glyphW, glyphH);
			fontG.setColor(rgb);
			// The glyph is drawn with g's font while the cell size comes from the font field;
			// paint sets g to that same font before any draw.
			fontG.setFont(g.getFont());
			fontG.drawChar(hebrewChars[i], 0, 0, Graphics.TOP | Graphics.LEFT);
			pixels = new int[glyphW * glyphH];
			fontImage.getRGB(pixels, 0, glyphW, 0, 0, glyphW, glyphH);
			for (int y = 0; y < glyphW * glyphH; y += 1)
			{
				int r = (pixels[y] >> 16) & 255;
				int gr = (pixels[y] >> 8) & 255;
				int b = pixels[y] & 255;    
				// looking for the magenta background
				if (r > 128 && gr < 128 && b > 128)
				{
					pixels[y] = 0;
				}
			}
			fontImage = Image.createRGBImage(pixels, glyphW, glyphH, true);
			fontImages.addElement(fontImage);
		}
		log("Total chars: " + fontImages.size());
		Image[] fontImagesA = new Image[fontImages.size()];
		int i = 0;
		Enumeration langChars = fontImages.elements();
		while (langChars.hasMoreElements())
		{
			fontImagesA[i++] = (Image) langChars.nextElement();
		}
		return fontImagesA;
	}

	/**
		Reads a text string stored as line-separated UTF-8 text file.
		@param filename the name of the UTF-8 encoded file to load
	*/
	private String readText(String filename)
	{
		StringBuffer textSb = null;
		InputStream uin = null;
		try
		{
			// A missing resource is turned into an exception that the catch prints.
			uin = getClass().getResourceAsStream(filename);
			if (uin == null)
			{
				throw new Exception("File Does Not Exist");
			}
			InputStreamReader uReader = new InputStreamReader(uin, "UTF-8");
			textSb = new StringBuffer();
			int c = 0;
			// Decodes UTF-8 one character at a time until the reader reports end of stream.
			while ((c = uReader.read()) > -1)
			{
				textSb.append((char) c);
			}
			uReader.close();
			if (uin != null)
			{
				uin.close();
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return textSb.toString();
	}

	/**
		Returns an array of lines separated by the '|' character
	*/	
	private String[] readLines(String filename)
	{
		// Splits the resource at '|' into segments, then strips carriage returns and newlines from
		// each and trims it. "Play|Options" followed by a line break yields "Play" and "Options";
		// the count is the number of '|' plus one.
		Vector strings = new Vector();
		InputStream uin = null;
		StringBuffer textSb = null;
		try
		{
			uin = getClass().getResourceAsStream(filename);
			if (uin == null)
			{
				throw new Exception("File Does Not Exist");
			}
			InputStreamReader uReader = new InputStreamReader(uin, "UTF-8");
			textSb = new StringBuffer();
			int c = 0;
			while ((c = uReader.read()) > -1)
			{
				if (c == '|')
				{
					strings.addElement(textSb.toString());
					textSb.delete(0, textSb.length());
				}
				else
				{
					textSb.append((char) c);
				}
			}
			// The text after the last '|' is always added, even if empty.
			strings.addElement(textSb.toString());
			textSb.delete(0, textSb.length());
			uReader.close();
			if (uin != null)
			{
				uin.close();
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		String[] stringsA = new String[strings.size()];
		Enumeration stringEnum = strings.elements();
		int i = 0;
		String str;
		while (stringEnum.hasMoreElements())
		{
			str = (String) stringEnum.nextElement();
			for (int x = 0; x < str.length(); x+=1)
			{
				if ((str.charAt(x) != '\r') && 
					(str.charAt(x) != '\n'))
				{
					textSb.append(str.charAt(x));
				}
				else
				{
					log("Carriage return or line break found at " + x + " of text no. " + i);
				}
			}
			str = textSb.toString();
			stringsA[i++] = str.trim();
			// The buffer is emptied after each segment because it is reused for the next one.
			textSb.delete(0, textSb.length());
		}
		return stringsA;
	}

	/** 
		Fill a rectangular area of a Graphics context with a flat color. 
	*/
	private static void fillColor(Graphics g, int x, int y, int width, int height, int color)
	{
		// One ARGB value per pixel, drawn with alpha honoured, so 0xc0000000 gives translucent
		// black. A 288x256 panel on a 360x640 screen builds a 73728-entry array.
		int[] clearMap = new int[width * height];
		for (int totalPix = 0; totalPix < clearMap.length; totalPix += 1)
		{
			clearMap[totalPix] = color;
		}
		g.drawRGB(clearMap, 0, width, x, y, width, height, true);
	}

	/**
	 * Sets the run's starting values, then loads level 0, which reads speedLevel and tileWidth, so
	 * those must be set first.
	 */
	private void resetGame()
	{
		loadStep = 0;
		menuIndex = 0;
		tickCount = 0;
		score = 0;
		levelStartTime = System.currentTimeMillis();
		stopMusic();
		clearInput();
		hopCount = 0;
		speedLevel = 2;
		tileWidth = 200;
		lives = 3;
		level = 0;
		loadLevel(level);
	}

	/**
	 * The left soft key goes to the main menu and the right one back to the pause menu; lastKey is
	 * cleared every frame so a stale code cannot act later.
	 */
	private void drawQuitConfirm(Graphics g)
	{
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		drawText(g, images[IMG_FONTW], "Really quit?", centerX, centerY - 8, 
			Graphics.TOP | Graphics.HCENTER);
		if (lastKey == gameKeys[0]) // main menu
		{
			setState(STATE_MAIN_MENU);
		}
		if (lastKey == gameKeys[1]) // pause menu
		{
			setState(STATE_PAUSE);
		}
		lastKey = 0;
	}

	/**
	 * The right soft key or fire saves and ends the application; the left soft key returns through
	 * STATE_RETURN_TO_MENU.
	 */
	private void drawExit(Graphics g)
	{
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[IMG_EXIT_CONFIRM], centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
		drawSoftKeys(g, IMG_BACK, IMG_CHECK);
		if (lastKey == gameKeys[0])
		{
			setState(STATE_RETURN_TO_MENU);
			lastKey = 0;
		}
		if ((lastKey == gameKeys[1]) || firePressed)
		{
			lastKey = 0;
			release();
			midlet.notifyDestroyed();
		}
	}

	/** 
		Render the names and scores table
	*/
	private void drawScoreboard(Graphics g)
	{
		// Rows start at y 320, one font height apart, with names at x 35 and six-digit scores at x
		// 186.
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		int textHeight = font.getHeight();
		for (int i = 0; i < highScores.length; i += 1)
		{
			drawMixedText(g, highNames[i], 35, (i * textHeight) + 320, Graphics.TOP | Graphics.LEFT);
			drawMixedText(g, zeroPad(highScores[i], 6), 186, (i * textHeight) + 320, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, IMG_BACK, -1);
		// slide from center
		g.setColor(0x000000);
		// The left bar covers 0 to slideX and the right bar starts at centerX + (centerX -
		// slideX), which on an even width is screenWidth - slideX, so the two close toward the
		// centre.
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			// Closing continues while slideX is at most centerX; the frame after it passes
			// centerX, the screen changes and the next one opens from fully covered.
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				setState(STATE_RETURN_TO_MENU);
			}
		}
		else if (slideX > 0)
		{
			// Opening shrinks the bars with growing speed and clamps to 0, after which input is
			// read.
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if ((lastKey == gameKeys[0]) || firePressed)
			{
				slideOut = true;
				pointerDown = false;
				lastKey = 0;
			}
		} // slide active
	}

	private void drawGameOver(Graphics g)
	{
		// Back, fire or a tap returns to the main menu; lastKey and pointerDown are cleared every
		// frame.
		fillScreen(g, 0xffffff);
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		drawText(g, images[IMG_FONTW], "Game Over!", centerX, centerY - 8, 
			Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g, IMG_BACK, -1);
		if ((lastKey == gameKeys[0]) || firePressed || pointerDown)
		{
			setState(STATE_MAIN_MENU);
		}
		lastKey = 0;
		pointerDown = false;
	}

	/**
		Draw the help text
	*/
	private void drawHelpScreen(Graphics g)
	{
		int boxWidth;
		int boxHeight;
		int boxX;
		int boxY;
		int totalLines;
		int lastLine;
		int availableLines;
		int y;
		// The text box spans 10% to 90% of each side: on 360x640 it is 288x512 at (36, 64).
		boxX = screenWidth * 10 / 100;
		boxY = screenHeight * 10 / 100;
		boxWidth = screenWidth * 80 / 100;
		boxHeight = screenHeight * 80 / 100;
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawImage(images[IMG_HELP], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x3d3d3d);
		g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 32, 32);
		g.setColor(0xffffff);
		g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 32, 32);
		totalLines = textLines.length;
		// Visible rows are the box height over the font height; a 20-pixel font shows 25 lines.
		availableLines = boxHeight / font.getHeight();
		lastLine = menuIndex + availableLines;
		if (lastLine > totalLines)
		{
			lastLine = totalLines;
		}
		if (textLines != null)
		{
			for (int i = menuIndex; i < lastLine; i += 1)
			{
				y = (boxY + 2) + (i - menuIndex) * font.getHeight();
				drawMixedText(g, textLines[i], (boxX) + 2, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (totalLines > availableLines)
		{
			// The panel has totalLines - availableLines + 1 positions, one per possible first
			// line: 40 lines with 25 visible gives 16.
			drawPanel(g, boxX + (boxWidth - 8), boxY, 8, boxHeight, menuIndex, 
				totalLines-availableLines + 1);
		}
		drawSoftKeys(g, IMG_BACK, -1);
		// slide from center
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				setState(STATE_RETURN_TO_MENU);
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			// dragging inside the text box scrolls it
			if (pointerDown)
			{
				if (overlaps(pointerX, pointerY, 1, 1, boxX, boxY,
						boxWidth, boxHeight))
				{
					// A negative dragY means the finger moved up, which scrolls the text down, as
					// on a touch list.
					if (dragY < 0)
					{
						downPressed = true;
					}
					else if (dragY > 0)
					{
						upPressed = true;
					}
				}
				dragY = 0;
				dragX = 0;
			}

			// A held key scrolls one line per frame; menuIndex stays from 0 to totalLines -
			// availableLines.
			if (held(0x2) || upPressed)
			{
				if ((menuIndex) > 0)
				{
					menuIndex -= 1;
				}
			}
			else if (held(0x4) || downPressed)
			{
				if (menuIndex < (totalLines-availableLines))
				{
					menuIndex += 1;
				}
			}
			if ((lastKey == gameKeys[0]) || firePressed)
			{
				menuIndex = 0;
				slideOut = true;
				lastKey = 0;
			}
		} // slide active
	}

	/**
		render the about text
	*/
	private void drawAboutScreen(Graphics g)
	{
		int lineHeight;
		int y;
		lineHeight = font.getHeight();
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawImage(images[IMG_ABOUT], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		// The two logos stack from y 160, and the text lines start right below the second.
		g.drawImage(images[IMG_LOGO_TOP], centerX, 160, Graphics.HCENTER | Graphics.TOP);
		y = 160 + images[IMG_LOGO_TOP].getHeight();
		g.drawImage(images[IMG_LOGO_BOTTOM], centerX, y, Graphics.HCENTER | Graphics.TOP);
		y += images[IMG_LOGO_BOTTOM].getHeight();
		for (int i = 0; i < textLines.length; i += 1)
		{
			drawMixedText(g, textLines[i], centerX, y + (i * lineHeight),
				Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(g, IMG_BACK, -1);
		// slide from center
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				setState(STATE_RETURN_TO_MENU);
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if ((lastKey == gameKeys[0]) || firePressed)
			{
				slideOut = true;
				lastKey = 0;
				pointerDown = false;
			}
		} // slide active
	}

	private void drawMenu(Graphics g)
	{
		// Three entries; menuText.length bounds both the wrap-around and the touch test.
		String menuText[] = {"Play Classic", "Scoreboard", 
			"Options"};
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x004000);
		for (int i = 0; i < menuText.length; i += 1)
		{
			// Buttons sit 96 pixels apart from y 280, with each label image 12 pixels below its
			// button's top.
			g.drawImage(images[menuIndex == i ? IMG_BTNBIG_LIT 
				: IMG_BTNBIG], centerX, 280 + i * 96, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(images[IMG_MENU_PLAY + i], centerX, (280 + i * 96) + 12,
				Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(g, IMG_SOFT_PAUSE, IMG_CHECK);
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				int menuBoxWidth = screenWidth * 80 / 100;
				int menuBoxHeight = screenHeight * 80 / 100;
				// The choice is acted on only once the curtains have closed. menuIndex 5 comes
				// from the left soft key below and leads to the exit confirmation. Background
				// swaps drop the old image and request a collection before loading the next.
				switch (menuIndex)
				{
				case 0:
					setState(STATE_LOADING);
					break;
				case 1:
					images[IMG_BG] = null;
					System.gc();
					images[IMG_BG] = loadImage("scoreboard.jpg", true);
					setState(STATE_SCOREBOARD);
					break;
				case 2:
					setState(STATE_OPTIONS);
					break;
				case 3:
					logMemory(textLines);
					String s = readText("/text/help.txt");
					textLines = wrapText(s, menuBoxWidth - 8, menuBoxHeight);
					logMemory(s);
					images[IMG_BG] = null;
					System.gc();
					images[IMG_BG] = loadImage("bg.jpg", true);
					setState(STATE_HELP);
					break;
				case 4:
					logMemory(textLines);
					s = readText("/text/about.txt");
					textLines = wrapText(s, screenWidth, screenHeight);
					logMemory(s);
					images[IMG_BG] = null;
					System.gc();
					images[IMG_BG] = loadImage("bg.jpg", true);
					setState(STATE_CREDITS);
					break;
				case 5:
					images[IMG_BG] = null;
					System.gc();
					images[IMG_BG] = loadImage("bg.jpg", true);
					setState(STATE_EXIT_CONFIRM);
					break;
				}
				menuIndex = 0;
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if (pointerDown)
			{
				// The first tap on a button selects it; a tap on the button already selected acts
				// as fire.
				for (int i = 0; i < menuText.length; i += 1)
				{
					if (overlaps(pointerX, pointerY, 1, 1, 
							centerX - (images[IMG_BTNBIG].getWidth() >> 1), 
							280 + i * 96, images[IMG_BTNBIG].getWidth(), 
							images[IMG_BTNBIG].getHeight()))
					{
						if (i != menuIndex)
						{
							menuIndex = i;
						}
						else
						{
							firePressed = true;
						}
						pointerDown = false;
						break;
					}
				}
			}

			// Up or left moves to the previous entry and down or right to the next, wrapping: up
			// from 0 goes to 2.
			if (upPressed || leftPressed)
			{
				menuIndex -= 1;
				if (menuIndex < 0)
				{
					menuIndex = menuText.length - 1;
				}
			}
			else if (downPressed || rightPressed)
			{
				menuIndex += 1;
				if (menuIndex >= menuText.length)
				{
					menuIndex = 0;
				}
			}
			if (lastKey == gameKeys[1] || firePressed) // select
			{
				slideOut = true;
				lastKey = 0;
			}
			if (lastKey == gameKeys[0]) // exit confirmation
			{
				slideOut = true;
				lastKey = 0;
				menuIndex = 5;
			}
		} // slide active
	}

	/**
	 * With mixing, five rows (music, effects, vibration, help, about); without it, four, with no
	 * music row. The rows are drawn from images, and menuText sets the row count and the wrap
	 * bound.
	 */
	private void drawOptions(Graphics g)
	{
		final int padX = 20;
		final int xCoord;
		String menuText[];
		// Toggle labels are right-aligned to xCoord and their tick or cross is left-aligned to it,
		// 20 pixels right of centre.
		xCoord = centerX + padX;
		if (mixingSupported)
		{
			menuText = new String[5];
			menuText[0] = strings[7] + " " + (musicOn ? strings[10] : strings[11]);
			menuText[1] = strings[8] + " " + (sfxOn ? strings[10] : strings[11]);
			menuText[2] = strings[9] + " " + (vibrateOn ? strings[10] : strings[11]);
			menuText[3] = strings[4];
			menuText[4] = strings[5];
		}
		else
		{
			menuText = new String[4];
			menuText[0] = strings[8] + " " + (sfxOn ? strings[10] : strings[11]);
			menuText[1] = strings[9] + " " + (vibrateOn ? strings[10] : strings[11]);
			menuText[2] = strings[4];
			menuText[3] = strings[5];
		}
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawImage(images[IMG_OPTIONS_TXT], centerX - padX, 225, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x004000);
		for (int i = 0; i < menuText.length; i += 1)
		{
			g.drawImage(images[menuIndex == i ? IMG_BUTTON_LIT 
				: IMG_BUTTON], centerX, 280 + i * 50, Graphics.HCENTER | Graphics.TOP);
			if (mixingSupported)
			{
				if (i < 3)
				{
					// IMG_MUSIC + i walks the menu images music, sound, vibrate, help, about for i
					// from 0 to 4.
					g.drawImage(images[IMG_MUSIC + i], xCoord, 280 + i * 50 + 2, 
						Graphics.TOP | Graphics.RIGHT);
					if (i == 0)
					{
						g.drawImage(images[musicOn ? IMG_TICK : IMG_CROSS], xCoord, 
							280 + i * 50 + 2, Graphics.TOP | Graphics.LEFT);
					}
					else if (i == 1)
					{
						g.drawImage(images[sfxOn ? IMG_TICK : IMG_CROSS], xCoord, 
							280 + i * 50 + 2, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(images[vibrateOn ? IMG_TICK : IMG_CROSS], xCoord, 
							280 + i * 50 + 2, Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					g.drawImage(images[IMG_MUSIC + i], centerX, 280 + i * 50 + 2,
						Graphics.TOP | Graphics.HCENTER);
				}
			}
			else
			{
				if (i < 2)
				{
					// Without the music row, IMG_SOUND + i walks sound, vibrate, help, about.
					g.drawImage(images[IMG_SOUND + i], xCoord, 280 + i * 50 + 2, 
						Graphics.TOP | Graphics.RIGHT);
					if (i == 0)
					{
						g.drawImage(images[sfxOn ? IMG_TICK : IMG_CROSS], xCoord, 280 + i * 50 + 2,
							Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(images[vibrateOn ? IMG_TICK : IMG_CROSS], xCoord, 280 + i * 50 + 2,
							Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					g.drawImage(images[IMG_SOUND + i], centerX, 280 + i * 50 + 2,
						Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		drawSoftKeys(g, IMG_BACK, IMG_CHECK);
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				setState(STATE_RETURN_TO_MENU);
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if (pointerDown)
			{
				for (int i = 0; i < menuText.length; i += 1)
				{
					if (overlaps(pointerX, pointerY, 1, 1, 
							centerX - (images[IMG_BUTTON].getWidth() >> 1),
							280 + i * 50, images[IMG_BUTTON].getWidth(),
							images[IMG_BUTTON].getHeight()))
					{
						if (i != menuIndex)
						{
							menuIndex = i;
						}
						else
						{
							firePressed = true;
						}
						pointerDown = false;
						break;
					}
				}
			}
			if (upPressed)
			{
				menuIndex -= 1;
				if (menuIndex < 0)
				{
					menuIndex = menuText.length - 1;
				}
			}
			else if (downPressed)
			{
				menuIndex += 1;
				if (menuIndex >= menuText.length)
				{
					menuIndex = 0;
				}
			}

			if (lastKey == gameKeys[0]) // exit
			{
				slideOut = true;
				menuIndex = 0;
				lastKey = 0;
			}

			if (lastKey == gameKeys[1] || firePressed) // select
			{
				int menuBoxWidth = screenWidth * 80 / 100;
				int menuBoxHeight = screenHeight * 80 / 100;
				if (mixingSupported)
				{
					switch (menuIndex)
					{
					case 0:
						musicOn = !musicOn;
						// Music needs an explicit stop or start here because playMusic only checks
						// the flag.
						if (!musicOn)
						{
							stopMusic();
						}
						else
						{
							playMusic("frogger2remix");
						}
						break;
					case 1:
						sfxOn = !sfxOn;
						playSfx(0);
						break;
					case 2:
						// The flag flips before vibrate, so the buzz is felt only when vibration
						// was just turned on.
						vibrateOn = !vibrateOn;
						vibrate(100);
						break;
					case 3:
						menuIndex = 0;
						logMemory(textLines);
						String s = readText("/text/help.txt");
						// Help text is wrapped 8 pixels narrower than the box to leave room for
						// the scroll panel; about text uses the full screen width.
						textLines = wrapText(s, menuBoxWidth - 8, menuBoxHeight);
						logMemory(s); 
						images[IMG_BG] = null;
						System.gc();
						images[IMG_BG] = loadImage("bg.jpg", true);
						// On leaving help or about, returnToMenu sees that previousState and comes
						// back to options.
						setState(STATE_HELP);
						break;
					case 4:
						logMemory(textLines);
						s = readText("/text/about.txt");
						textLines = wrapText(s, screenWidth, screenHeight);
						logMemory(s);
						images[IMG_BG] = null;
						System.gc();
						images[IMG_BG] = loadImage("bg.jpg", true);
						setState(STATE_CREDITS);
						break;
					case 5:
						slideOut = true;
						break;
					}
				}
				else
				{
					switch (menuIndex)
					{
					case 0:
						sfxOn = !sfxOn;
						playSfx(0);
						break;
					case 1:
						vibrateOn = !vibrateOn;
						vibrate(100);
						break;
					case 2:
						menuIndex = 0;
						logMemory(textLines);
						String s = readText("/text/help.txt");
						textLines = wrapText(s, menuBoxWidth - 8, menuBoxHeight);
						logMemory(s);
						images[IMG_BG] = null;
						System.gc();
						images[IMG_BG] = loadImage("bg.jpg", true);
						setState(STATE_HELP);
						break;
					case 3:
						logMemory(textLines);
						s = readText("/text/about.txt");
						textLines = wrapText(s, screenWidth, screenHeight);
						logMemory(s);
						images[IMG_BG] = null;
						System.gc();
						images[IMG_BG] = loadImage("bg.jpg", true);
						setState(STATE_CREDITS);
						break;
					case 4:
						slideOut = true;
						break;
					}
				}
				lastKey = 0;
			}
		} // slide active
	}

	/**
		Render the pause menu with sound options
	*/
	private void drawPauseMenu(Graphics g)
	{
		final int xCoord;
		String menuText[];
		// Four rows: resume, effects, vibration, quit; the strings only set how many rows there
		// are.
		menuText = new String[4];
		menuText[0] = "Resume";
		menuText[1] = strings[8] + " " + (sfxOn ? strings[10] : strings[11]);
		menuText[2] = strings[9] + " " + (vibrateOn ? strings[10] : strings[11]);
		menuText[3] = strings[17];
		g.drawImage(images[IMG_BG], centerX, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawImage(images[IMG_PAUSE], centerX, 225, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x004000);
		xCoord = centerX + 20;
		for (int i = 0; i < menuText.length; i += 1)
		{
			g.drawImage(images[menuIndex == i ? IMG_BUTTON_LIT 
				: IMG_BUTTON], centerX, 280 + i * 50, Graphics.HCENTER | Graphics.TOP);
			if (i > 0 && i < 3)
			{
				// IMG_SOUND + i - 1 maps rows 1 and 2 to the sound and vibrate labels.
				g.drawImage(images[IMG_SOUND + i - 1], xCoord, 280 + i * 50 + 2, 
					Graphics.TOP | Graphics.RIGHT);
				if (i == 1)
				{
					g.drawImage(images[sfxOn ? IMG_TICK : IMG_CROSS], xCoord, 280 + i * 50 + 2,
						Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(images[vibrateOn ? IMG_TICK : IMG_CROSS], xCoord, 280 + i * 50 + 2,
						Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				g.drawImage(images[i == 0 ? IMG_RESUME : IMG_QUIT], centerX, 280 + i * 50 + 2,
					Graphics.TOP | Graphics.HCENTER);
			}
		}
		drawSoftKeys(g, IMG_BACK, IMG_CHECK);
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				// The last row, quit, returns through STATE_RETURN_TO_MENU, which shows the main
				// menu since previousState is the pause menu. Every other exit reloads the level
				// background from level % 4 and resumes play.
				if (menuIndex == (menuText.length - 1))
				{
					setState(STATE_RETURN_TO_MENU);
				}
				else
				{
					images[IMG_BG] = null;
					System.gc();
					int levelBG = level % 4;
					images[IMG_BG] = loadImage("" + levelBG + "/bg.jpg", true);
					setState(STATE_PLAY);
				}
				menuIndex = 0;
				// Shifting levelStartTime and hopDeadline by the paused span keeps the pause out of
				// the 120 s limit and the 7 s rule. Example: a pause from 50000 to 60000 ms moves
				// both 10000 ms later.
				long pausedSpan = System.currentTimeMillis() - pauseStart;
				levelStartTime += pausedSpan;
				hopDeadline += pausedSpan;
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if (pointerDown)
			{
				for (int i = 0; i < menuText.length; i += 1)
				{
					if (overlaps(pointerX, pointerY, 1, 1, 
							centerX - (images[IMG_BUTTON].getWidth() >> 1),
							280 + i * 50, images[IMG_BUTTON].getWidth(),
							images[IMG_BUTTON].getHeight()))
					{
						if (i != menuIndex)
						{
							menuIndex = i;
						}
						else
						{
							firePressed = true;
						}
						pointerDown = false;
						break;
					}
				}
			}
			if (upPressed)
			{
				menuIndex -= 1;
				if (menuIndex < 0)
				{
					menuIndex = menuText.length - 1;
				}
			}
			else if (downPressed)
			{
				menuIndex += 1;
				if (menuIndex >= menuText.length)
				{
					menuIndex = 0;
				}
			}
			// The back key closes with menuIndex 0, so it resumes play like the first row.
			if (lastKey == gameKeys[0]) // exit
			{
				slideOut = true;
				menuIndex = 0;
				lastKey = 0;
			}
			if (lastKey == gameKeys[1] || firePressed) // select
			{
				switch (menuIndex)
				{
				case 0:
					slideOut = true;
					break;
				case 1:
					sfxOn = !sfxOn;
					playSfx(0);
					break;
				case 2:
					vibrateOn = !vibrateOn;
					vibrate(100);
					break;
				case 3:
					slideOut = true;
					break;
				}
				lastKey = 0;
			} // select pressed
		} // slide active
	}

	/**
	 * Runs one frame of play: the curtains first, then touch d-pad input, the soft keys, the
	 * background and pad, and finally drawGame. The game does not update until the curtains are
	 * fully open.
	 */
	private void drawControls(Graphics g)
	{
		tickCount += 1;
		// slide from center
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
				return;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				return;
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
			return;
		} // slide active
		// On touch devices the edge flags from run are dropped and rebuilt from the pad each
		// frame. A finger held on the pad keeps the flag set and acts like a held key.
		if (touchEnabled)
		{
			upPressed = false;
			leftPressed = false;
			downPressed = false;
			rightPressed = false;
			if (pointerDown == true)
			{
				// The pad image spans y 500 to 640: left is x 0 to 105, right 255 to 360, up the
				// top 70 pixels of the middle and down the bottom 70. inRect excludes edges.
				if (inRect(pointerX, pointerY, 0, 500, 105, 140)) // left
				{
					leftPressed = true;
				}
				else if (inRect(pointerX, pointerY, 255, 500, 105, 140)) // right
				{
					rightPressed = true;
				}
				if (inRect(pointerX, pointerY, 105, 500, 150, 70)) // up
				{
					upPressed = true;
				}
				else if (inRect(pointerX, pointerY, 105, 570, 150, 70)) // down
				{
					downPressed = true;
				}
			}
		}
		if (lastKey == gameKeys[0]) // with the FPS display on, skip to level complete
		{
			if (showFps)
			{
				frogIndex = 5;
			}
			lastKey = 0;
		}
		if (lastKey == gameKeys[1]) // pause
		{
			// The pause menu uses the menu background, and pauseStart lets it shift the level
			// timers by the paused span.
			images[IMG_BG] = null;
			System.gc();
			images[IMG_BG] = loadImage("mainmenu.jpg", true);
			setState(STATE_PAUSE);
			lastKey = 0;
			pauseStart = System.currentTimeMillis();
			return;
		}
		g.drawImage(images[IMG_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[IMG_DPAD], 0, 500, Graphics.TOP | Graphics.LEFT);
		// Only the pressed part of the lit pad is copied over the plain one.
		if (leftPressed)
		{
			drawImageClip(g, images[IMG_DPAD_LIT], 0, 0, 105, 140, 0, 500,
				Graphics.TOP | Graphics.LEFT);
		}
		else if (rightPressed)
		{
			drawImageClip(g, images[IMG_DPAD_LIT], 255, 0, 105, 140, 255, 500,
				Graphics.TOP | Graphics.LEFT);
		}
		if (upPressed)
		{
			drawImageClip(g, images[IMG_DPAD_LIT], 105, 0, 150, 70, 105, 500,
				Graphics.TOP | Graphics.LEFT);
		}
		else if (downPressed)
		{
			drawImageClip(g, images[IMG_DPAD_LIT], 105, 70, 150, 70, 105, 570,
				Graphics.TOP | Graphics.LEFT);
		}
		drawGame(g);
	}

	public FroggerCanvas(Main midlet)
	{
		// Order matters: the score arrays exist before loadData fills them, the key codes are read
		// before any input, and thread.start comes last so run sees every field set.
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		log("Screen: " + screenWidth + "x" + screenHeight);
		log("Initializing variables...");
		// Passing through setState also leaves previousState at 0, the intro.
		setState(STATE_INTRO);
		logoPos[0] = centerX;
		logoPos[1] = -100;
		logoVel[0] = 0;
		logoVel[1] = 0;
		introPhase = 0;
		dragY = 0;
		dragX = 0;
		pointerY = 0;
		pointerX = 0;
		pointerDown = false;
		musicOn = true;
		sfxOn = true;
		vibrateOn = true;
		highScores = new int[3];
		highNames = new String[3];
		self = this;
		nameBox.addCommand(new Command("Ok", Command.OK, 1));
		// OK flags the save and returns the display to the canvas; the actual write happens in run
		// on the game thread.
		nameBox.setCommandListener(new CommandListener()
		{
			public final void commandAction(Command c, Displayable d)
			{
				if (c.getCommandType() == Command.OK)
				{
					scoreboardPending = true;
					Display.getDisplay(FroggerCanvas.this.midlet).setCurrent(self);
				} 
			} 
		}); 
		loadData();
		unicodeSupported = checkUnicode();
		fontMode = unicodeSupported ? FONT_SYSTEM : FONT_BITMAP;
		initKeys();
		splashUntil = System.currentTimeMillis() + 2000;
		firePressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
		fpsTimer = System.currentTimeMillis();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// AMR files are chosen if any supported content type contains audio/amr.
		String[] supportedTypes = Manager.getSupportedContentTypes(null);
		for (int i = 0; i < supportedTypes.length; i += 1)
		{
			log(supportedTypes[i]);
			int amrPos = supportedTypes[i].toLowerCase().indexOf("audio/amr");
			if (amrPos > -1)
			{
				amrSupported = true;
			}
		}
		// Effects are preloaded and can overlap only if the supports.mixing property contains
		// "true".
		String mixing = System.getProperty("supports.mixing");
		if (mixing != null)
		{
			if (mixing.toLowerCase().indexOf("true") > -1)
			{
				mixingSupported = true;
			}
		}
		// The curtains start closed, so the first menu after the splash opens from the centre.
		slideX = centerX;
		slideVel = 0;
		slideAccel = MENU_SLIDE_ACCEL;
		slideMax = MENU_SLIDE_MAX;
		frogSprites = new Sprite[5];
		vehicleSprites = new Sprite[15];
		vehicleDir = new int[15];
		vehicleType = new int[15];
		vehicleSpeed = new int[15];
		homeFilled = new boolean[5];
		touchEnabled = hasPointerEvents();
		thread.start();
	}

	/**
	 * Each state's draw method also runs its logic. STATE_LOADING resets the game and enters play
	 * in the same paint, drawing nothing in that frame.
	 */
	private void drawCurrent(Graphics g)
	{
		switch (state)
		{
		case STATE_INTRO:
			drawIntro(g);
			break;
		case STATE_LOADING:
			resetGame();
			setState(STATE_PLAY);
			break;
		case STATE_MAIN_MENU:
			drawMenu(g);
			break;
		case STATE_PLAY:
			drawControls(g);
			break;
		case STATE_GAMEOVER:
			drawGameOver(g);
			break;
		case STATE_OPTIONS:
			drawOptions(g);
			break;
		case STATE_QUIT_CONFIRM:
			drawQuitConfirm(g);
			break;
		case STATE_SCOREBOARD:
			drawScoreboard(g);
			break;
		case STATE_INTERRUPTED:
			drawInterrupted(g);
			break;
		case STATE_ORIENTATION:
			drawOrientation(g);
			break;
		case STATE_MORE_GAMES:
			drawMoreGames(g);
			break;
		case STATE_RETURN_TO_MENU:
			// STATE_RETURN_TO_MENU is transient: returnToMenu reloads the background and picks the
			// next screen.
			returnToMenu();
			break;
		case STATE_SPLASH:
			drawSplash(g);
			break;
		case STATE_EXIT_CONFIRM:
			drawExit(g);
			break;
		case STATE_HELP:
			drawHelpScreen(g);
			break;
		case STATE_CREDITS:
			drawAboutScreen(g);
			break;
		case STATE_PAUSE:
			drawPauseMenu(g);
			break;
		}
	}

	/**
	 * Loads one step per call so the intro keeps animating between loads. Step 0 creates the
	 * images array and must come first. Steps past 5 only increment loadStep.
	 */
	private void loadAssets(Graphics g)
	{
		switch (loadStep)
		{
		case 0:
			images = new Image[50];
			images[IMG_LOGO_TOP] = loadImage("paz_logo.png");
			images[IMG_LOGO_BOTTOM] = loadImage("cellulup_logo.png");
			images[IMG_FONTB] = loadImage("font7x13smoothedgesb.png");
			images[IMG_FONTW] = loadImage("font7x13smoothedges.png");
			break;
		case 1:
			images[IMG_BG] = loadImage("splash.jpg", true);
			images[IMG_CHECK] = loadImage("check.png", true);
			images[IMG_BACK] = loadImage("back.png", true);
			images[IMG_SOFT_PAUSE] = loadImage("pause.png", true);
			images[IMG_BUTTON] = loadImage("button.png", true);
			images[IMG_BUTTON_LIT] = loadImage("button_lit.png", true);
			images[IMG_BTNBIG] = loadImage("button_big.png", true);
			images[IMG_BTNBIG_LIT] = loadImage("button_big_lit.png", true);
			break;
		case 2:
			images[IMG_DPAD] = loadImage("dpad.png", true);
			images[IMG_DPAD_LIT] = loadImage("dpad_lit.png", true);
		case 3:
			String menuItemName[] = {"play", "scoreboard", "options", "music",
				"sound", "vibrate", "help", "about", "on", "off", "quit",
				"resume", "reallyquit", "paused"};
			for (int i = 0; i < menuItemName.length; i += 1)
			{
				images[IMG_MENU_PLAY + i] = loadImage("menu/" + menuItemName[i]
					+ ".png", true);
			}
			images[IMG_LIFE] = loadImage("life.png", true);
			break;
		case 4:
			// The glyph sets are built only when UTF-8 text is unsupported, which is the case
			// where the constructor picked FONT_BITMAP.
			if (!unicodeSupported)
			{
				fontBlack = makeFont(g, 0x000000, "Black");
				fontWhite = makeFont(g, 0xffffff, "White");
				fontBlue = makeFont(g, 0x0000ff, "Blue");
			}
			break;
		case 5:
			images[IMG_FROG] = loadImage("frog.png", true);
			for (int i = 0; i < frogSprites.length; i += 1)
			{
				// Each of the five frogs gets its own sprite over the same image, cut into 48x48
				// frames, centred on (24, 24), with a 22x26 collision box at (4, 8).
				frogSprites[i] = new Sprite(images[IMG_FROG], 48, 48);
				frogSprites[i].defineReferencePixel(24, 24);
				frogSprites[i].defineCollisionRectangle(4, 8, 22, 26);
			}
			loadSounds();
			break;
		}
		loadStep += 1;
	}

	private void drawIntro(Graphics g)
	{
		// Step 0 runs on the first frame because the logos below need images; the rest load one
		// per frame during phase 2.
		if (loadStep == 0 || (introPhase == 2 && loadStep < loadSplashSteps))
		{
			loadAssets(g);
		}
		fillScreen(g, 0xffffff);
		g.drawImage(images[IMG_LOGO_TOP], logoPos[0] - (images[IMG_LOGO_TOP].getWidth() >> 1),
			logoPos[1], Graphics.TOP | Graphics.LEFT);
		// The bottom logo mirrors the top one vertically about the screen, so the two move toward
		// each other.
		g.drawImage(images[IMG_LOGO_BOTTOM], logoPos[0] - (images[IMG_LOGO_BOTTOM].getWidth() >> 1),
			screenHeight - logoPos[1] - 30, Graphics.BOTTOM | Graphics.LEFT);
		if (introPhase == 0)
		{
			// The fall speed grows by 1 per frame up to 10 until the top logo reaches half the
			// screen height.
			if (logoVel[1] < 10)
			{
				logoVel[1] += 1;
			}			
			logoPos[1] += logoVel[1];
			if (logoPos[1] >= (screenHeight >> 1))
			{
				introPhase = 1; 
			}
		}
		else if (introPhase == 1)
		{
			// Phase 1 decelerates and reverses, then snaps the top logo so its bottom edge sits at
			// the centre and starts a 2-second hold.
			if (logoVel[1] > -10)
			{
				logoVel[1] -= 1;
			}
			logoPos[1] += logoVel[1];
			if (logoPos[1] <= (screenHeight >> 1) - images[IMG_LOGO_TOP].getHeight())
			{
				logoPos[1] = (screenHeight >> 1) - images[IMG_LOGO_TOP].getHeight();
				introPhase = 2; 
				splashUntil = System.currentTimeMillis() + 2000;
			}
		}
		else if (introPhase == 2)
		{
			if (splashUntil < System.currentTimeMillis())
			{
				if (logoVel[0] < 10)
				{
					logoVel[0] += 1;
				}
				logoPos[0] += logoVel[0];
				// Once off to the right, the logo waits at screenWidth until all six load steps
				// are done, then the splash starts with a 3-second timeout.
				if (logoPos[0] > screenWidth + (images[IMG_LOGO_BOTTOM].getWidth() >> 1))
				{
					logoPos[0] = screenWidth;
					if (loadStep >= loadSplashSteps)
					{
						setState(STATE_SPLASH);
						splashUntil = System.currentTimeMillis() + 3000;
						strings = readLines("/text/english.txt");
					}
				}
			}
			else
			{
				g.setColor(0x9FD20B);
				// The bar fills 172 * loadStep / 6 pixels, 86 at step 3, inside a 172-pixel
				// outline.
				g.fillRect(centerX - 86, screenHeight - g.getFont().getHeight() * 2,
					172 * loadStep / loadSplashSteps, g.getFont().getHeight());
				g.setColor(0x000000);
				g.drawRect(centerX - 86, screenHeight - g.getFont().getHeight() * 2,
					172, g.getFont().getHeight());
				g.drawString("LOADING", centerX, screenHeight - g.getFont().getHeight() * 3,
					Graphics.HCENTER | Graphics.TOP);
				g.drawString("\u00a9 All rights reserved", centerX, screenHeight - g.getFont().getHeight(),
					Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	private void drawMoreGames(Graphics g)
	{
		final String[] gameName = { "Balloon Pop", "Animal Wonders", "3-Card Monte"};
		g.drawImage(images[IMG_BG], 0, centerY, Graphics.LEFT | Graphics.VCENTER);
		g.setColor(0x000000);
		g.drawString("More Games", centerX, 0, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < 3; i += 1)
		{
			// Entries sit 160 pixels apart from scrollY, each with its caption 128 pixels below
			// the image.
			g.drawImage(images[IMG_BALLOON + i], centerX, (i * 160 + scrollY),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString(gameName[i], centerX, (i * 160 + scrollY) + 128,
				Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys(g, IMG_BACK, -1);
		g.setColor(0x000000);
		g.fillRect(0, 0, slideX, screenHeight);
		g.fillRect(centerX + (centerX - slideX), 0, slideX, screenHeight);
		if (slideOut)
		{
			if (slideX <= centerX)
			{
				if (slideVel < slideMax)
				{
					slideVel += slideAccel;
				}
				slideX += slideVel;
			}
			else if (slideX > centerX)
			{
				slideOut = false;
				slideVel = 0;
				menuIndex = 0;					
				setState(STATE_MAIN_MENU);
			}
		}
		else if (slideX > 0)
		{
			if (slideVel > -slideMax) 
			{
				slideVel -= slideAccel;
			}
			slideX += slideVel;
			if (slideX <= 0)
			{
				slideX = 0;
				slideVel = 0;
			}
		}
		else 
		{
			if (pointerDown)
			{
				// Dragging up scrolls down and dragging down scrolls up, 16 pixels per frame,
				// within the bounds tested below.
				if (dragY < 0)
				{
					downPressed = true;
				}
				else if (dragY > 0)
				{
					upPressed = true;
				}
				dragY = 0;
			}
			if (upPressed)
			{
				if (scrollY < 50)
				{
					scrollY += 16;
				}
			}
			else if (downPressed)
			{
				if (scrollY > 530)
				{
					scrollY -= 16;
				}
			}
			if ((lastKey == gameKeys[0]) || firePressed)
			{
				slideOut = true;
				lastKey = 0;
				pointerDown = false;
			}
		}
	}

	/**
		Create a vehicle sprite of any given image
	*/
	private int spawnVehicle(int direction, int type, int x, int y)
	{
		// Width and height 0 make the sprite one frame spanning the whole image.
		return spawnVehicle(direction, type, x, y, 0, 0);
	}

	/**
		Create a vehicle sprite of any given size 
	*/
	private int spawnVehicle(int direction, int type, int x, int y, int width, int height)
	{
		// Takes the first empty slot and returns its index, or -1 when all 15 are used. After
		// clearVehicles the slots fill in order, so the k-th spawn gets index k, which is why
		// loadLevel writes vehicleSpeed by index before spawning.
		for (int i = 0; i < vehicleSprites.length; i += 1)
		{
			if (vehicleSprites[i] != null)
			{
				continue;
			}
			vehicleSprites[i] = null;
			if (width != 0 && height != 0)
			{
				vehicleSprites[i] = new Sprite(images[IMG_VEHICLE + type], width, height);				
			}
			else
			{
				vehicleSprites[i] = new Sprite(images[IMG_VEHICLE + type]);				
			}
			// Collision boxes trim 18 pixels from the sprite's left side for some types: in layout
			// 0 the first two types lose 18 on each side (width - 36).
			switch (level % 4)
			{
			case 0:
				if (type < 2)
				{
					vehicleSprites[i].defineCollisionRectangle(18, 0, 
						vehicleSprites[i].getWidth() - 36, vehicleSprites[i].getHeight());				
				}
				break;
			case 2:
				if (type < 2)
				{
					vehicleSprites[i].defineCollisionRectangle(18, 0, 
						vehicleSprites[i].getWidth() - 18, vehicleSprites[i].getHeight());				
				}
			case 4:
				if (type == 0)
				{
					vehicleSprites[i].defineCollisionRectangle(18, 0, 
						vehicleSprites[i].getWidth() - 18, vehicleSprites[i].getHeight());				
				}
				break;
			case 6:
				if (type < 2)
				{
					vehicleSprites[i].defineCollisionRectangle(18, 0, 
						vehicleSprites[i].getWidth() - 18, vehicleSprites[i].getHeight());				
				}
				break;
			}
			vehicleSprites[i].setTransform(Sprite.TRANS_NONE);
			vehicleDir[i] = direction;
			vehicleType[i] = type;
			// A rightward sprite is mirrored and x becomes its right edge: spawning at 0 with a
			// 96-pixel image places it at -96.
			if (direction == 2)
			{
				x -= vehicleSprites[i].getWidth();
				vehicleSprites[i].setTransform(Sprite.TRANS_MIRROR);
			}
			vehicleSprites[i].setPosition(x, y);
			log("Spawned");
			return i;
		}
		log("No more sprite available!");
		return -1;
	}

	/**
		Delete all vehicle sprites
	*/
	private void clearVehicles()
	{
		// Emptying every slot lets the next spawns fill indices 0 up in order.
		for (int i = 0; i < vehicleSprites.length; i += 1)
		{
			vehicleSprites[i] = null;
		}
		System.gc();
	}

	private void resetFrog()
	{
		// The active frog faces up on its still frame. Shift binds looser than minus, so x is
		// (screenWidth - width) >> 1: (360 - 48) >> 1 = 156.
		frogPose = 3;
		seqIndex = 0;
		frogSprites[frogIndex].setTransform(Sprite.TRANS_NONE);
		frogSprites[frogIndex].setPosition(screenWidth - frogSprites[frogIndex].getWidth() >> 1, frogRestY);
		frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
		clearInput();
	}

	private void returnToMenu()
	{
		// The main menu background is reloaded each time. Coming back from help or about lands on
		// options, and from anywhere else on the main menu.
		images[IMG_BG] = null;
		System.gc();
		images[IMG_BG] = loadImage("mainmenu.jpg", true);
		setState((previousState == STATE_HELP || previousState == STATE_CREDITS)
			? STATE_OPTIONS : STATE_MAIN_MENU);
	}

	/**
		Show the full screen splash text until timeout, keypress or touchpress
	*/	
	private void drawSplash(Graphics g)
	{
		// title screen
		g.drawImage(images[IMG_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
		// anykey exit
		if (splashUntil < System.currentTimeMillis() 
				|| lastKey == gameKeys[1] || firePressed || pointerDown)
		{
			// Any of timeout, right soft key, fire or a tap ends the splash and starts the menu
			// music.
			playMusic("frogger2remix");
			setState(STATE_RETURN_TO_MENU);
			lastKey = 0;
			pointerDown = false;
		}
	}

	/**
	 * The parameter shadows the level field and must be 0 to 3, a spriteNames row; drawGame passes
	 * level % 4 and resetGame passes 0. Frogs and homes reset first, the old images and sprites
	 * are dropped, and then the new layout loads.
	 */
	private void loadLevel(int level)
	{
		int speed;
		int rowY;
		rowY = 126;
		frogIndex = 0;
		for (int i = 0; i < 5; i += 1)
		{
			homeFilled[i] = false;
		}
		resetFrog();
		// unloading
		log("unloading resources...");
		for (int i = 0; i < 10; i += 1)
		{
			images[IMG_VEHICLE + i] = null;
		}
		images[IMG_BG] = null;
		images[IMG_BRANCH] = null;
		clearVehicles();
		// loading
		log("loading resources...");
		images[IMG_BG] = loadImage("" + level + "/bg.jpg", true);
		for (int i = 0; i < spriteNames[level].length; i += 1)
		{
			images[IMG_VEHICLE + i] = loadImage("" + level + "/"
				+ spriteNames[level][i] + ".png", true);
		}
		switch (level)
		{
		case 0:
			// road
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[0] = speed;
			vehicleSpeed[1] = speed;
			spawnVehicle(1, 0, screenWidth, 126);
			spawnVehicle(1, 0, screenWidth + tileWidth, 126);            
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[2] = speed;
			vehicleSpeed[3] = speed;
			spawnVehicle(2, 1, 0, 174);
			spawnVehicle(2, 1, tileWidth, 174);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[4] = speed;
			vehicleSpeed[5] = speed;
			spawnVehicle(1, 1, screenWidth, 222);
			spawnVehicle(1, 1, screenWidth + tileWidth, 222);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[6] = speed;
			vehicleSpeed[7] = speed;
			vehicleSpeed[8] = speed;
			// Lanes from y 318 down use random types 2 to 9, which drawGame treats as hazards; the
			// first two types in the rows above carry the frog.
			spawnVehicle(2, randomInt(8) + 2, 0, 318);
			spawnVehicle(2, randomInt(8) + 2, tileWidth * 3 / 4, 318);
			spawnVehicle(2, randomInt(8) + 2, (tileWidth * 3 / 4) << 1, 318);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[9] = speed;
			vehicleSpeed[10] = speed;
			vehicleSpeed[11] = speed;
			spawnVehicle(1, randomInt(8) + 2, screenWidth, 366);
			spawnVehicle(1, randomInt(8) + 2, screenWidth + (tileWidth * 3 / 4), 366);
			spawnVehicle(1, randomInt(8) + 2, screenWidth + ((tileWidth * 3 / 4) << 1), 366);
			rowY = 414;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[12] = speed;
			vehicleSpeed[13] = speed;
			vehicleSpeed[14] = speed;
			spawnVehicle(2, randomInt(8) + 2, 0, 414);
			spawnVehicle(2, randomInt(8) + 2, tileWidth * 3 / 4, 414);
			spawnVehicle(2, randomInt(8) + 2, (tileWidth * 3 / 4) << 1, 414);
			break;
		case 1:
			// river
			images[IMG_BRANCH] = loadImage("" + level + "/tree.png", true);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[0] = speed;
			vehicleSpeed[1] = speed;
			spawnVehicle(1, 0, screenWidth, 126);
			spawnVehicle(1, 0, screenWidth + tileWidth, 126);            
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[2] = speed;
			vehicleSpeed[3] = speed;
			spawnVehicle(2, 1, 0, 174);
			spawnVehicle(2, 1, tileWidth, 174);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[4] = speed;
			vehicleSpeed[5] = speed;
			spawnVehicle(1, 2, screenWidth, 246);
			spawnVehicle(1, 2, screenWidth + tileWidth, 246);
			// Frame widths for types 3 to 5, indexed by the random roll; every frame is 48 pixels
			// high.
			int[] turtleWidth = new int[3];
			turtleWidth[0] = 65;
			turtleWidth[1] = 53;
			turtleWidth[2] = 53;

			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[6] = speed;
			vehicleSpeed[7] = speed;
			vehicleSpeed[8] = speed;
			int type = randomInt(3);
			spawnVehicle(2, type + 3, 0, 294, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 3, tileWidth * 3 / 4, 294, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 3, (tileWidth * 3 / 4) << 1, 294, turtleWidth[type], 48);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[9] = speed;
			vehicleSpeed[10] = speed;
			vehicleSpeed[11] = speed;
			type = randomInt(3);
			spawnVehicle(1, type + 3, screenWidth, 342, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(1, type + 3, screenWidth + (tileWidth * 3 / 4), 342, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(1, type + 3, screenWidth + ((tileWidth * 3 / 4) << 1), 342, turtleWidth[type], 48);
			rowY = 390;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[12] = speed;
			vehicleSpeed[13] = speed;
			vehicleSpeed[14] = speed;
			type = randomInt(3);
			spawnVehicle(2, type + 3, 0, 390, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 3, tileWidth * 3 / 4, 390, turtleWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 3, (tileWidth * 3 / 4) << 1, 390, turtleWidth[type], 48);
			break;
		case 2:
			int[] carWidth = new int[5];
			// A roll of 0 maps to type 1 with width 0, so that image spawns as one whole-image
			// frame, while rolls 1 to 4 cut 51-pixel frames.
			carWidth[0] = 0;
			carWidth[1] = 51;
			carWidth[2] = 51;
			carWidth[3] = 51;
			carWidth[4] = 51;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[0] = speed;
			vehicleSpeed[1] = speed;
			spawnVehicle(1, 0, screenWidth, 130, 90, 48);
			spawnVehicle(1, 0, screenWidth + tileWidth, 130, 90, 48);            
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[2] = speed;
			vehicleSpeed[3] = speed;
			type = randomInt(5);
			spawnVehicle(2, type + 1, 0, 178, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(2, type + 1, tileWidth, 178, carWidth[type], 48);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[4] = speed;
			vehicleSpeed[5] = speed;
			spawnVehicle(1, 0, screenWidth, 250, 90, 48);
			spawnVehicle(1, 0, screenWidth + tileWidth, 250, 90, 48);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[6] = speed;
			vehicleSpeed[7] = speed;
			vehicleSpeed[8] = speed;
			type = randomInt(5);
			spawnVehicle(2, type + 1, 0, 322, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(2, type + 1, tileWidth * 3 / 4, 322, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(2, type + 1, (tileWidth * 3 / 4) << 1, 322, carWidth[type], 48);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[9] = speed;
			vehicleSpeed[10] = speed;
			vehicleSpeed[11] = speed;
			type = randomInt(5);
			spawnVehicle(1, type + 1, screenWidth, 370, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(1, type + 1, screenWidth + (tileWidth * 3 / 4), 370, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(1, type + 1, screenWidth + ((tileWidth * 3 / 4) << 1), 370, carWidth[type], 48);
			rowY = 418;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[12] = speed;
			vehicleSpeed[13] = speed;
			vehicleSpeed[14] = speed;
			type = randomInt(5);
			spawnVehicle(2, type + 1, 0, 418, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(2, type + 1, tileWidth * 3 / 4, 418, carWidth[type], 48);
			type = randomInt(5);
			spawnVehicle(2, type + 1, (tileWidth * 3 / 4) << 1, 418, carWidth[type], 48);
			break;
		case 3:
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[0] = speed;
			vehicleSpeed[1] = speed;
			spawnVehicle(1, 0, screenWidth, 140);
			spawnVehicle(1, 0, screenWidth + tileWidth, 140);            
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[2] = speed;
			vehicleSpeed[3] = speed;
			spawnVehicle(2, 1, 0, 188);
			spawnVehicle(2, 1, tileWidth, 188);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[4] = speed;
			vehicleSpeed[5] = speed;
			spawnVehicle(1, 0, screenWidth, 236);
			spawnVehicle(1, 0, screenWidth + tileWidth, 236);
			int[] ufoWidth = new int[3];
			ufoWidth[0] = 50;
			ufoWidth[1] = 50;
			ufoWidth[2] = 50;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[6] = speed;
			vehicleSpeed[7] = speed;
			vehicleSpeed[8] = speed;
			type = randomInt(3);
			spawnVehicle(2, type + 2, 0, 284, ufoWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 2, tileWidth * 3 / 4, 284, ufoWidth[type], 48);
			type = randomInt(3);
			spawnVehicle(2, type + 2, (tileWidth * 3 / 4) << 1, 284, ufoWidth[type], 48);
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[9] = speed;
			vehicleSpeed[10] = speed;
			spawnVehicle(1, 1, screenWidth, 356);
			spawnVehicle(1, 1, screenWidth + tileWidth, 356);
			rowY = 404;
			speed = randomInt(speedLevel * 2) + 1;
			vehicleSpeed[11] = speed;
			vehicleSpeed[12] = speed;
			spawnVehicle(2, 0, 0, 404);
			spawnVehicle(2, 0, tileWidth, 404);
			break;
		}
		// The timers start after loading, so load time does not count. frogRestY is one row below
		// the last lane: layout 0 ends at 414, so frogs start at 462.
		hopDeadline = System.currentTimeMillis() + 7000;
		frogRestY = rowY + 48;
		levelTimeLimit = (1000 * 120);
		frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), frogRestY);
		levelStartTime = System.currentTimeMillis();
	}

	private void loseLife(String reason)
	{
		// With the FPS display on, deaths are ignored entirely.
		if (showFps)
		{
			return;
		}
		// Lives run down to 0; drawGame switches to its game-over panel once lives is no longer
		// above 0, so a new game allows three deaths. Both timers restart.
		if (lives > 0)
		{
			lives -= 1;
			resetFrog();
			levelStartTime = System.currentTimeMillis();
			hopDeadline = System.currentTimeMillis() + 7000;
		}
		log(reason);
		vibrate(200);
	}

	/**
		test whether touch position is within rectangular area
	*/
	private static boolean inRect(int testX, int testY, int rx, int ry, int rw, int rh)
	{
		// Edges are excluded: a tap at exactly x 105 belongs to neither left nor up on the pad.
		if (testX > rx && testX < rx + rw && testY > ry && testY < ry + rh)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	private void drawGame(Graphics g)
	{
		int frogCarried;
		int timeElapsed;
		frogCarried = 0;
		timeElapsed = 0;
		int waterBottom = -1;
		// Moves, animates, paints and tests each vehicle against the active frog. Carrying types
		// are the first two in layouts 0 and 3, the first three in layout 1, and the first in
		// layout 2.
		for (int i = 0; i < vehicleSprites.length; i += 1)
		{
			if (vehicleSprites[i] == null)
			{
				continue;
			}
			// advance animation frame and move vehicles
			if (vehicleDir[i] == 1)
			{
				vehicleSprites[i].move(-vehicleSpeed[i], 0);
				if ((((level % 4) == 0) && (vehicleType[i] < 2)) ||
						(((level % 4) == 1) && (vehicleType[i] < 3)) ||
						(((level % 4) == 2) && (vehicleType[i] == 0)) ||
						(((level % 4) == 3) && (vehicleType[i] < 2)))
				{
					// Carrying objects wrap once fully tileWidth past the edge, others at 3/4 of
					// it: a leftward log at x -201 jumps to screenWidth.
					if (vehicleSprites[i].getX() < -tileWidth)
					{
						vehicleSprites[i].setPosition(screenWidth, vehicleSprites[i].getY());
					}
				}
				else if (vehicleSprites[i].getX() < -(tileWidth * 3 / 4))
				{
					vehicleSprites[i].setPosition(screenWidth, vehicleSprites[i].getY());
				}
			}
			else
			{
				vehicleSprites[i].move(vehicleSpeed[i], 0);
				if ((((level % 4) == 0) && (vehicleType[i] < 2)) ||
						(((level % 4) == 1) && (vehicleType[i] < 3)) || 
						(((level % 4) == 2) && (vehicleType[i] == 0)) ||
						(((level % 4) == 3) && (vehicleType[i] < 2)))
				{
					if (vehicleSprites[i].getX() > screenWidth)
					{
						vehicleSprites[i].setPosition(-tileWidth, vehicleSprites[i].getY());
					}
				}
				else if (vehicleSprites[i].getX() > screenWidth)
				{
					vehicleSprites[i].setPosition(-(tileWidth * 3 / 4), vehicleSprites[i].getY());
				}
			}
			if (tickCount % 4 == 0)
			{
				vehicleSprites[i].nextFrame();
			}
			vehicleSprites[i].paint(g);
			// check for frog collisions
			if (frogIndex < 5)
			{
				// The pixel-level test is used. A carrying object pulls the frog to its row and
				// moves it at its speed, and being carried past a screen edge costs a life.
				if (frogSprites[frogIndex].collidesWith(vehicleSprites[i], true))
				{
					if ((((level % 4) == 0) && (vehicleType[i] < 2)) ||
							(((level % 4) == 1) && (vehicleType[i] < 3)) ||
							(((level % 4) == 2) && (vehicleType[i] == 0)) ||
							(((level % 4) == 3) && (vehicleType[i] < 2)))
					{
						// match frog to vehicle speed
						frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), 
							vehicleSprites[i].getY());
						if (vehicleDir[i] == 1)
						{
							frogSprites[frogIndex].move(-vehicleSpeed[i], 0);
							if (frogSprites[frogIndex].getX() < 0)
							{
								loseLife("left side");
								playSfx(3);
							}
						}
						else
						{
							frogSprites[frogIndex].move(vehicleSpeed[i], 0);
							if (frogSprites[frogIndex].getX() + 
									frogSprites[frogIndex].getWidth() > screenWidth)
							{
								loseLife("right side");
								playSfx(3);
							}
						}
						// frogCarried = 1 exempts the frog from the fall check below.
						frogCarried = 1;
					} // riding a platform
					else
					{
						playSfx(3);
						loseLife("roadkill");
					}
				} // collide with car
			} // still alive
		} // for collision
		// Frogs already home stay where they landed and are drawn every frame.
		for (int i = 0; i < frogIndex; i += 1)
		{
			frogSprites[i].paint(g);
		}
		// check for other hazards
		if (frogIndex < 5)
		{
			// waterBottom is the lower edge of the water area. A frog whose bottom is above it
			// and that is not carried falls in. The values per level are 282, 294, 328 and 456.
			waterBottom = 276;
			switch (level % 4)
			{
			case 0: 
				waterBottom = 282;
				break;
			case 1:
				waterBottom = 294;
				break;
			case 2: 
				waterBottom = 328;
				// In layout 2 the band from y 198 to 232 carries the frog like a platform and
				// snaps it to y 198; with the FPS display on, its outline is drawn.
				int riverX = 0;
				if (showFps)
				{
					g.drawRect(0, 198, screenWidth, 34);
				}
				if (overlaps(frogSprites[frogIndex].getX(),
						frogSprites[frogIndex].getY(),
						frogSprites[frogIndex].getWidth(),
						frogSprites[frogIndex].getHeight(),
						riverX, 198,
						screenWidth, 34))
				{
					frogCarried = 1;
					frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), 198);
				}
				break;
			case 3:
				waterBottom = 456;
				riverX = 0;
				if (showFps)
				{
					g.drawRect(0, 294, screenWidth, 38);
				}
				if (overlaps(frogSprites[frogIndex].getX(),
						frogSprites[frogIndex].getY(),
						frogSprites[frogIndex].getWidth(),
						frogSprites[frogIndex].getHeight(),
						riverX, 294,
						screenWidth, 38))
				{
					frogCarried = 1;
					frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), 290);
				}
				break;
			}
			// Example in layout 0: a 48-pixel frog at y 222 has its bottom at 270, above 282, so
			// it falls unless a platform carries it. At the rest row of 462 it is safe.
			if ((frogCarried == 0) && ((frogSprites[frogIndex].getY() + frogSprites[frogIndex].getHeight()) < (waterBottom)))
			{
				loseLife("fell");
				playSfx(3);
			}
		}
		if ((level % 4) == 1)
		{
			// The branch overlay is drawn after vehicles and frogs so it covers them.
			g.drawImage(images[IMG_BRANCH], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (lives > 0)
		{
			timeElapsed = 0;
			if (frogIndex < 5)
			{
				// The first press in a new direction only turns the frog; the next press, or the
				// same key held, hops 48 pixels. Each hop refreshes the 7-second deadline, and
				// every fourth hop uses effect 0.
				if (held(0x2) || upPressed)
				{
					if (frogPose != 3)
					{
						frogPose = 3;
						seqIndex = 0;
						frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						frogSprites[frogIndex].setTransform(Sprite.TRANS_NONE);
					}
					else
					{
						// seqIndex 1 means a hop animation is playing, so no new hop starts until
						// it ends.
						if (seqIndex != 1)
						{
							hopDeadline = System.currentTimeMillis() + 7000;
							hopCount += 1;
							playSfx(hopCount % 4 == 0 ? 0 : 1);
							frogSprites[frogIndex].move(0, -48);
							seqIndex = 1;
							frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						}
					}
				}
				else if (held(0x4) || downPressed)
				{
					if (frogPose != 0)
					{
						frogPose = 0;
						seqIndex = 0;
						frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						frogSprites[frogIndex].setTransform(Sprite.TRANS_ROT180);
					}
					else
					{
						if (seqIndex != 1)
						{
							hopDeadline = System.currentTimeMillis() + 7000;
							hopCount += 1;
							playSfx(hopCount % 4 == 0 ? 0 : 1);
							frogSprites[frogIndex].move(0, 48);
							seqIndex = 1;
							frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						}
					}
				}
				else if (held(0x8) || leftPressed)
				{
					if (frogPose != 1)
					{
						frogPose = 1;
						seqIndex = 0;
						frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						frogSprites[frogIndex].setTransform(Sprite.TRANS_ROT270);
					}
					else
					{
						if (seqIndex != 1)
						{
							hopDeadline = System.currentTimeMillis() + 7000;
							hopCount += 1;
							playSfx(hopCount % 4 == 0 ? 0 : 1);
							frogSprites[frogIndex].move(-48, 0);
							seqIndex = 1;
							frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						}
					}
				}
				else if (held(0x10) || rightPressed)
				{
					if (frogPose != 2)
					{
						frogPose = 2;
						seqIndex = 0;
						frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						frogSprites[frogIndex].setTransform(Sprite.TRANS_ROT90);
					}
					else
					{
						if (seqIndex != 1)
						{
							hopDeadline = System.currentTimeMillis() + 7000;
							hopCount += 1;
							playSfx(hopCount % 4 == 0 ? 0 : 1);
							frogSprites[frogIndex].move(48, 0);
							seqIndex = 1;
							frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
						}
					}
				}
				// stay between walls
				if (frogSprites[frogIndex].getX() < 0)
				{
					frogSprites[frogIndex].setPosition(0, frogSprites[frogIndex].getY());
				}
				if (frogSprites[frogIndex].getX() > (screenWidth - frogSprites[frogIndex].getWidth()))
				{
					frogSprites[frogIndex].setPosition(screenWidth - frogSprites[frogIndex].getWidth(),
						frogSprites[frogIndex].getY());
				}
				// prevent traversing bounds
				if (frogSprites[frogIndex].getY() < 0)
				{
					frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), 0);
				}
				if (frogSprites[frogIndex].getY() > frogRestY)
				{
					frogSprites[frogIndex].setPosition(frogSprites[frogIndex].getX(), frogRestY);
				}
				// On every second tick the hop cycle advances one frame, and on reaching its last
				// frame it returns to the still sequence. A held key therefore hops about every
				// eight ticks.
				if (tickCount % 2 == 0)
				{
					if ((seqIndex == 0) ||
							(frogSprites[frogIndex].getFrame() != frogSprites[frogIndex].getFrameSequenceLength() - 1))
					{
						frogSprites[frogIndex].nextFrame();
					}
					else
					{
						seqIndex = 0;
						frogSprites[frogIndex].setFrameSequence(frameSequences[seqIndex]);
					}
				}
				frogSprites[frogIndex].paint(g);
				// check for slots
				int slotY = 84;
				if ((level % 4) == 3)
				{
					slotY = 76;
				}
				// Homes are 50x24 boxes at these x values, y 84, or y 76 in layout 3. The frog is
				// tested as a 24x24 box at its sprite's corner plus 4.
				final int homeXMap[] = {12, 86, 156, 226, 298};
				final int homeWH[] = {50, 24};
				for (int i = 0; i < homeXMap.length; i += 1)
				{
					if (homeFilled[i] == true)
					{
						continue;
					}
					if (overlaps(frogSprites[frogIndex].getX() + 4,
							frogSprites[frogIndex].getY() + 4, 24,
							24, homeXMap[i], slotY, homeWH[0], homeWH[1]))
					{
						// The frog snaps into the slot and stays there, scoring 100. The next
						// sprite becomes active, and after the fifth frogIndex is 5 and the level
						// is complete.
						homeFilled[i] = true;
						frogSprites[frogIndex].setPosition(homeXMap[i], slotY);
						frogSprites[frogIndex].setTransform(Sprite.TRANS_NONE);
						frogIndex += 1;
						score += 100;
						if (frogIndex < 5)
						{
							resetFrog();
						}
						log("Safe!");
						playSfx(2);
						break;
					}
				}
				timeElapsed = (int)(System.currentTimeMillis() - levelStartTime);
				// Dying by timeout covers both the 120-second limit and 7 seconds without a hop.
				// The deadline is pushed again here so the next frame does not fire at once.
				if ((levelTimeLimit < timeElapsed) || (hopDeadline < System.currentTimeMillis()))
				{
					loseLife("time over/7 seconds violation");
					hopDeadline = System.currentTimeMillis() + 7000;
					playSfx(6);
				}
			}
			else
			{
				// level complete
				fillColor(g, screenWidth / 10, screenHeight * 3 / 10,
					screenWidth * 8 / 10, screenHeight * 4 / 10, 0xc0000000);
				g.setColor(0xffffff);
				g.drawString("Level Complete!", centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString((touchEnabled ? "Touch screen to continue"
					: "Press fire to continue"), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
				if (firePressed || pointerDown)
				{
					// Every fourth level speedLevel rises up to 4, so lane speeds top out at 8
					// pixels per frame.
					level += 1;
					if (level % 4 == 0 && speedLevel < 4)
					{
						speedLevel += 1;
					}
					loadLevel(level % 4);
				}
			}
			g.setColor(0xffffff);
			// At most three life icons are drawn, 48 pixels apart.
			int livesDrawn = lives;
			if (livesDrawn > 3)
			{
				livesDrawn = 3;
			}
			for (int i = 0; i < livesDrawn; i += 1)
			{
				g.drawImage(images[IMG_LIFE], i * 48 - 4, - 4, Graphics.TOP | Graphics.LEFT);
			}
			// hardcode
			int bottomRef = 45;
			if ((level % 4) == 3)
			{
				bottomRef = 40;
			}
			// Remaining time shows as mm:ss.cc. When frogIndex reaches 5, timeElapsed stays 0, so
			// the display reads 02:00.00.
			g.drawString(zeroPad(minutes((int)(levelTimeLimit-timeElapsed)),2) + ":" +
			zeroPad(seconds((int)(levelTimeLimit-timeElapsed)),2) + "." +
			zeroPad(centis((int)(levelTimeLimit - timeElapsed)), 2),
			72, bottomRef, Graphics.TOP | Graphics.LEFT);
			// The score is shown with five digits, zero-padded.
			g.drawString(zeroPad(score, 5), 254, bottomRef, Graphics.TOP | Graphics.LEFT);
		}
		else // is game over
		{
			fillColor(g, screenWidth / 10, screenHeight * 3 / 10, screenWidth * 8 / 10,
				screenHeight * 4 / 10, 0xc0000000);
			g.setColor(0xffffff);
			g.drawString("Game Over!", centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString((touchEnabled ? "Touch screen to continue" : "Press fire to continue"),
				centerX, centerY, Graphics.HCENTER | Graphics.TOP);
			if (firePressed || pointerDown)
			{
				// A qualifying score opens the name box; its OK command leads run to save the
				// score and show the scoreboard.
				playMusic("frogger2remix");
				if (isHighScore())
				{
					Display.getDisplay(midlet).setCurrent(nameBox);
				}
				else
				{
					setState(STATE_RETURN_TO_MENU);
				}
			}
		}
	}
}
