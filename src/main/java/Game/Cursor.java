package Game;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar: two labels at the bottom corners, and the key chosen this tick.
 */
final class Cursor {

	/**
	 * 0 the left soft key, 1 the right one, -1 when neither was pressed this tick.
	 */
	public int selected;

	private boolean active;

	private boolean question;

	private String left;

	private String right;

	Cursor() {
		selected = -1;
	}

	/**
	 * A question is answered yes by FIRE as by the right key.
	 */
	final void setSoftKeys(boolean active, boolean question) {
		this.active = active;
		this.question = question;
	}

	/**
	 * A null label offers no key.
	 */
	final void setSoftKeyLabels(String left, String right) {
		this.left = left;
		this.right = right;
	}

	final boolean isActive() {
		return active;
	}

	final void update() {
		selected = -1;
		if (!active)
			return;
		if ((GameCanvas.keyCode & 32) != 0 && left != null)
			selected = 0;
		else if ((GameCanvas.keyCode & 64) != 0 && right != null
				|| question && GameCanvas.keyCode == 16)
			selected = 1;
	}

	final void paint(Graphics g) {
		if (!active)
			return;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xffffff);
		if (left != null)
			g.drawString(left, 2, GameCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		if (right != null)
			g.drawString(right, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2,
					Graphics.RIGHT | Graphics.BOTTOM);
	}
}
