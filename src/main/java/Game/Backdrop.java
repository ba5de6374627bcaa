/*
 * Draws one static tiled background that moves by a fixed step each time an interval passes.
 * loadBackdrop sets the image and start resets the offsets, speed and timer. scroll and paint are
 * then called each frame and do nothing until an image is loaded.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop {

	private static Image backdrop = null;

	private static int offsetX = 0;

	private static int offsetY = 0;

	private static int speedX = 0;

	private static int speedY = 0;

	private static long scrollInterval = 0;

	private static long lastScroll = 0;

	public static final void scroll() {

		if (backdrop == null)
			return;

		if (Utils.currentTime() >= lastScroll + scrollInterval) {

			offsetX += speedX;
			// The size is subtracted only once the offset reaches it, so with non-negative speeds
			// the offsets stay in 0..size-1.
			if (offsetX >= backdrop.getWidth())
				offsetX -= backdrop.getWidth();

			offsetY += speedY;
			if (offsetY >= backdrop.getHeight())
				offsetY -= backdrop.getHeight();

			lastScroll = Utils.currentTime();
		}
	}

	public static final void paint(Graphics g) {

		if (backdrop == null)
			return;

		// Tiling starts one image above and to the left and runs two images past the screen edge,
		// so any offset up to one image still covers the screen.
		for (int yy = -backdrop.getHeight(); yy < GameCanvas.screenHeight
				+ backdrop.getHeight() * 2; yy += backdrop.getHeight()) {
			for (int xx = -backdrop.getWidth(); xx < GameCanvas.screenWidth
					+ backdrop.getWidth() * 2; xx += backdrop.getWidth())
				g.drawImage(backdrop, xx + offsetX - backdrop.getWidth(), yy
						+ offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final void clear() {
		backdrop = null;
	}

	public static final void loadBackdrop(int resource) {

		backdrop = ResourceReader.loadImage(resource);
	}

	public static final void start(int dx, int dy, long delay) {

		offsetX = 0;
		offsetY = 0;

		speedX = dx;
		speedY = dy;

		scrollInterval = delay;
		lastScroll = Utils.currentTime();
	}
}
