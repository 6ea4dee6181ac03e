/*
 * Holds a width-by-height array of ARGB pixels filled with a single color and paints it with
 * Graphics.drawRGB.
 */
import javax.microedition.lcdui.Graphics;

public final class PixelBitmap {
	private PixelBitmap(int[] pixels, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public static PixelBitmap create(int width, int height, int color)
	{
		// Pixels are stored row by row, so a 4 by 3 bitmap holds 12 ints, and every one starts as
		// color.
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = color;
		}
		return new PixelBitmap(pixels, width, height);
	}

	// The position arguments are ignored; the bitmap is always drawn at the origin.
	public final void draw(Graphics graphics, int x, int y, int anchor) {
		// The scan length equals width, so each row starts width entries after the previous one;
		// the final true turns on alpha processing.
		graphics.drawRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height, true);
	}
	private int[] pixels;
	private int width;
	private int height;
}
