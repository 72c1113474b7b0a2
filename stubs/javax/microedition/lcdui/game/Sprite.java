package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
	Stand-in for the host's javax.microedition.lcdui.game.Sprite, written from its callers in
	FroggerCanvas and the MIDP 2.0 specification, with only the members the game calls. The
	build puts it ahead of MicroEmulator's class, whose pixel-level collidesWith reads outside
	the frame images (it takes the frame offset with rows where columns are meant) and throws
	inside the game's paint, so that cars, platforms, hops and homes went unhandled.
*/
public class Sprite
{
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = 2;

	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int[] sequence;
	private int sequenceIndex;
	private int x;
	private int y;
	private int refX;
	private int refY;
	private int[] collision;
	private int transform = TRANS_NONE;

	/**
		The whole image is the one frame
	*/
	public Sprite(Image image)
	{
		this(image, image.getWidth(), image.getHeight());
	}

	/**
		Frames of the given size, laid left to right and top to bottom
	*/
	public Sprite(Image image, int frameWidth, int frameHeight)
	{
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		setFrameSequence(null);
		collision = new int[] {0, 0, frameWidth, frameHeight};
	}

	public void defineReferencePixel(int x, int y)
	{
		refX = x;
		refY = y;
	}

	public void defineCollisionRectangle(int x, int y, int width, int height)
	{
		collision = new int[] {x, y, width, height};
	}

	/**
		Change the transform, keeping the reference pixel where it is on the screen
	*/
	public void setTransform(int transform)
	{
		int[] before = transformRect(refX, refY, 1, 1);
		this.transform = transform;
		int[] after = transformRect(refX, refY, 1, 1);
		x += before[0] - after[0];
		y += before[1] - after[1];
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void move(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	/**
		Width of the transformed frame
	*/
	public final int getWidth()
	{
		return transformRect(0, 0, frameWidth, frameHeight)[2];
	}

	/**
		Height of the transformed frame
	*/
	public final int getHeight()
	{
		return transformRect(0, 0, frameWidth, frameHeight)[3];
	}

	public void nextFrame()
	{
		sequenceIndex = (sequenceIndex + 1) % sequence.length;
	}

	/**
		A null sequence restores the default, every frame in order
	*/
	public void setFrameSequence(int[] sequence)
	{
		if (sequence == null)
		{
			int frames = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
			sequence = new int[frames];
			for (int i = 0; i < frames; i += 1)
			{
				sequence[i] = i;
			}
		}
		this.sequence = sequence;
		sequenceIndex = 0;
	}

	/**
		The current index in the frame sequence
	*/
	public final int getFrame()
	{
		return sequenceIndex;
	}

	public int getFrameSequenceLength()
	{
		return sequence.length;
	}

	public final void paint(Graphics g)
	{
		g.drawRegion(image, frameX(), frameY(), frameWidth, frameHeight, transform, x, y,
			Graphics.TOP | Graphics.LEFT);
	}

	/**
		The collision rectangles, clipped to their frames, must meet on the screen. At pixel
		level some point inside both must also be opaque in both current frames.
	*/
	public final boolean collidesWith(Sprite other, boolean pixelLevel)
	{
		int[] a = screenCollision();
		int[] b = other.screenCollision();
		int left = Math.max(a[0], b[0]);
		int top = Math.max(a[1], b[1]);
		int right = Math.min(a[0] + a[2], b[0] + b[2]);
		int bottom = Math.min(a[1] + a[3], b[1] + b[3]);
		if (left >= right || top >= bottom)
		{
			return false;
		}
		if (!pixelLevel)
		{
			return true;
		}
		int[] pixels = framePixels();
		int[] otherPixels = other.framePixels();
		for (int sy = top; sy < bottom; sy += 1)
		{
			for (int sx = left; sx < right; sx += 1)
			{
				if (opaque(pixels, sx, sy) && other.opaque(otherPixels, sx, sy))
				{
					return true;
				}
			}
		}
		return false;
	}

	private int frameX()
	{
		return (sequence[sequenceIndex] % (image.getWidth() / frameWidth)) * frameWidth;
	}

	private int frameY()
	{
		return (sequence[sequenceIndex] / (image.getWidth() / frameWidth)) * frameHeight;
	}

	private int[] framePixels()
	{
		int[] pixels = new int[frameWidth * frameHeight];
		image.getRGB(pixels, 0, frameWidth, frameX(), frameY(), frameWidth, frameHeight);
		return pixels;
	}

	/**
		Whether the current frame is opaque at a screen point inside the sprite
	*/
	private boolean opaque(int[] pixels, int screenX, int screenY)
	{
		int tx = screenX - x;
		int ty = screenY - y;
		int fx = tx;
		int fy = ty;
		switch (transform)
		{
		case TRANS_MIRROR:
			fx = frameWidth - 1 - tx;
			break;
		case TRANS_ROT90:
			fx = ty;
			fy = frameHeight - 1 - tx;
			break;
		case TRANS_ROT180:
			fx = frameWidth - 1 - tx;
			fy = frameHeight - 1 - ty;
			break;
		case TRANS_ROT270:
			fx = frameWidth - 1 - ty;
			fy = tx;
			break;
		}
		return (pixels[fy * frameWidth + fx] >>> 24) != 0;
	}

	/**
		The collision rectangle clipped to the frame, transformed, in screen coordinates
	*/
	private int[] screenCollision()
	{
		int left = Math.max(collision[0], 0);
		int top = Math.max(collision[1], 0);
		int right = Math.min(collision[0] + collision[2], frameWidth);
		int bottom = Math.min(collision[1] + collision[3], frameHeight);
		int[] rect = transformRect(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
		rect[0] += x;
		rect[1] += y;
		return rect;
	}

	/**
		Where a rectangle of the untransformed frame lies in the transformed frame
	*/
	private int[] transformRect(int rx, int ry, int rw, int rh)
	{
		switch (transform)
		{
		case TRANS_MIRROR:
			return new int[] {frameWidth - rx - rw, ry, rw, rh};
		case TRANS_ROT90:
			return new int[] {frameHeight - ry - rh, rx, rh, rw};
		case TRANS_ROT180:
			return new int[] {frameWidth - rx - rw, frameHeight - ry - rh, rw, rh};
		case TRANS_ROT270:
			return new int[] {ry, frameWidth - rx - rw, rh, rw};
		default:
			return new int[] {rx, ry, rw, rh};
		}
	}
}
