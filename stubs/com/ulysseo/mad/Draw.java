/*
 * Stand-in for the maker's drawing helper, which is served nowhere: MIDP's Graphics.drawRegion,
 * with the flag 8192 for a mirrored frame.
 */
package com.ulysseo.mad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Draw {

	public static void drawRegion(Graphics g, Image src, int srcX, int srcY, int width, int height,
			int flag, int x, int y, int anchor) {
		g.drawRegion(src, srcX, srcY, width, height, flag == 8192 ? Sprite.TRANS_MIRROR
				: Sprite.TRANS_NONE, x, y, anchor);
	}
}
