package Game;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the drawn layers: a pixel size, a drawn top-left, a scroll position and a shown flag.
 */
public class Sprite {

	private int width;

	private int height;

	private boolean visible;

	/**
	 * The drawn top-left on screen.
	 */
	public int screenX;

	public int screenY;

	/**
	 * The scroll position in the layer.
	 */
	public int x;

	public int y;

	Sprite(int width, int height) {
		this.width = width;
		this.height = height;
		visible = true;
	}

	public final int getLeft() {
		return screenX;
	}

	public final int getTop() {
		return screenY;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Shows the sprite when v is true and hides it otherwise.
	 */
	public final void setVisible(boolean v) {
		visible = v;
	}

	public int getFrameWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public void setScrollOffset(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Hidden sprites draw nothing; shown ones paint themselves.
	 */
	void draw(Graphics g) {
		if (visible)
			paint(g);
	}

	/**
	 * Layers drawn through draw override this.
	 */
	void paint(Graphics g) {
	}
}
