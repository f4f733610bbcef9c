package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image loaded by the midlet, drawn by the canvas.
 */
public final class Sprite
{
	public Image	image;

	public Sprite(Image image)
	{
		this.image = image;
	}
}
