/*
 * Draws one frame of a horizontal strip image, where every frame has the same width, at an anchor
 * point with an optional flip flag. It also keeps an inclusive bounding box for overlap tests.
 * Frame indices may go through a sequence array to pick a strip column, and Level sets flipFlag
 * and the position on each tick before calling draw.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite {

	private Image image;

	private int frameWidth;

	public int flipFlag;

	private int frame;

	private int[] sequence;

	public int anchorX;

	public int anchorY;

	public final void setFrame(int idx) {
		frame = idx;
	}

	public final int getFrame() {
		return frame;
	}

	/**
	 * With a sequence, frame indexes into it, so sequence {2,0} at frame 0 draws column 2.
	 */
	public final int getSequenceFrame() {
		if (sequence == null)
			return frame;
		return sequence[frame];
	}

	public final void nextFrame() {
		int i;
		if ((i = frame + 1) == getFrameCount())
			i = 0;
		setFrame(i);
	}

	public final void setSequence(int[] seq) {
		sequence = seq;
		setFrame(0);
	}

	public final int getFrameCount() {
		if (sequence != null)
			return sequence.length;
		return getColumns();
	}

	/**
	 * Uses integer division, so a 70-pixel strip with 16-pixel frames gives 4 columns.
	 */
	public final int getColumns() {
		return image.getWidth() / frameWidth;
	}

	public final int getFrameWidth() {
		return frameWidth;
	}

	public final int getImageHeight() {
		return image.getHeight();
	}

	public final void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
	}

	AnimatedSprite(Image image, int frameWidth, int frameHeight) {
		super(image.getWidth(), image.getHeight());
		this.image = image;
		this.frameWidth = frameWidth;

		frame = 0;
		anchorX = anchorY = 0;
		sequence = null;
		flipFlag = 0;
	}

	public final void setPosition(int x, int y) {
		int i;
		// When flipFlag is 8192 the anchor is measured from the right edge: frameWidth 16 and
		// anchorX 4 give an offset of 11.
		if (flipFlag == 8192)
			i = getFrameWidth() - anchorX - 1;
		else
			i = anchorX;
		screenX = x - i;
		screenY = y - anchorY;
	}

	protected int boundLeft;
	protected int boundTop;
	protected int boundRight;
	protected int boundBottom;

	final void setBounds(int x, int y, int width, int height) {
		boundLeft = x;
		boundTop = y;
		// Right and bottom are inclusive, so width 10 at x 3 spans 3..12, and collides treats
		// touching edges as overlap.
		boundRight = x + width - 1;
		boundBottom = y + height - 1;
	}

	final boolean collides(AnimatedSprite other, boolean ignored) {
		if (screenX + boundLeft <= other.screenX + other.boundRight
				&& screenX + boundRight >= other.screenX + other.boundLeft
				&& screenY + boundTop <= other.screenY + other.boundBottom
				&& screenY + boundBottom >= other.screenY + other.boundTop)
			return true;
		return false;
	}

	final void draw(Graphics canvas) {
		if (!isVisible())
			return;
		com.ulysseo.mad.Draw.drawRegion(canvas, image, getSequenceFrame() * frameWidth, 0,
				frameWidth, image.getHeight(), flipFlag, screenX, screenY,
				Graphics.TOP | Graphics.LEFT);
	}
}
