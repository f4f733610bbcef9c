package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import processing.core.PMIDlet;

/**
 * Canvas that draws into an off-screen image buffer and forwards
 * key and pointer events to the midlet.
 */

public final class PianoCanvas extends Canvas
{
	/**
	 * Static, so every instance shares one buffer; sizeChanged replaces it.
	 */
	private static Image			buffer;

	private Graphics				graphics;

	private PMIDlet					midlet;

	private boolean					hidden;

	private int						width, height;

	private boolean					shadeIs255;
	private int						maxShade, maxAlpha;

	/**
	 * Creates a new PianoCanvas attached to the specified midlet.
	 * @param midlet the PMIDlet to attach on the PianoCanvas.
	 */
	public PianoCanvas(PMIDlet midlet)
	{
		super();

		this.midlet = midlet;
		this.width = getWidth();
		this.height = getHeight();
		buffer = Image.createImage(width, height);
		graphics = buffer.getGraphics();
		shadeIs255 = true;
		maxAlpha = 255;
		maxShade = 255;
		fillBackground(0xc8);
	}

	/**
	 * Paints the component by drawing the image buffer.
	 * @param g the Graphics object to paint on
	 */
	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode)
	{
		midlet.a((byte) 1, keyCode, null);
	}

	/**
	 * Repeats send no event.
	 */
	protected final void keyRepeated(int keyCode)
	{
	}

	protected final void keyReleased(int keyCode)
	{
		midlet.a((byte) 2, keyCode, null);
	}

	protected final void pointerPressed(int x, int y)
	{
		// x goes in the high 16 bits and y, masked, in the low 16: (10, 20) packs to 0x000A0014.
		midlet.a((byte) 5, (x << 16) | (y & 0xffff), null);
	}

	protected final void pointerDragged(int x, int y)
	{
		midlet.a((byte) 6, (x << 16) | (y & 0xffff), null);
	}

	protected final void pointerReleased(int x, int y)
	{
		midlet.a((byte) 7, (x << 16) | (y & 0xffff), null);
	}

	public final void resetClip()
	{
		// Returns the origin to the buffer corner and the clip to the whole buffer.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, width, height);
	}

	// fills the buffer with a gray level, or with a raw RGB value above maxShade
	private void fillBackground(int gray)
	{
		// Values up to maxShade are gray levels: 0xc8 becomes 0xFFC8C8C8 with full alpha.
		if (gray <= maxShade)
		{
			int a = maxAlpha;

			if (gray < 0) gray = 0;
			if (gray > maxShade) gray = maxShade;

			if (a < 0) a = 0;
			if (a > maxAlpha) a = maxAlpha;

			if (!shadeIs255)
			{
				gray = 255 * gray / maxShade;
			}

			if (maxAlpha != 255)
			{
				a = 255 * a / maxAlpha;
			}

			graphics.setColor((a<<24) | (gray<<16) | (gray<<8) | gray);
		}
		else
		{
			graphics.setColor(gray);
		}

		graphics.fillRect(0, 0, width, height);
	}

	/**
	 * Draws the specified sprite image to the buffer, anchored at its top/left corner.
	 *
	 * @param sprite the sprite object who contains the image to be drawn
	 * @param x the X value on the screen where the sprite is drawn
	 * @param y the Y value on the screen where the sprite is drawn
	 */
	public final void drawSprite(Sprite sprite, int x, int y)
	{
		graphics.drawImage(sprite.image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	protected final void showNotify()
	{
		int cwidth = getWidth();
		int cheight = getHeight();

		// A size change seen on show rebuilds the buffer, discarding earlier drawing.
		if (width != cwidth || height != cheight)
		{
			sizeChanged(cwidth, cheight);
		}

		if (hidden) hidden = false;
		midlet.g();
	}

	protected final void hideNotify()
	{
		hidden = true;
	}

	protected final void sizeChanged(int w, int h)
	{
		this.width = w;
		this.height = h;
		// The new buffer starts filled with gray 0xc8; nothing drawn before survives.
		buffer = Image.createImage(w, h);
		graphics = buffer.getGraphics();
		fillBackground(0xc8);
	}
}
