/*
 * Loads a tile map resource, expands its run-length-coded cells into a TileLayer2 at half the
 * given tile size, and draws it at the view offset that Level sets each frame.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileLayer {

	private TileLayer2 layer;

	private int viewX;

	private int viewY;

	/**
	 * An escape byte is followed by a count. A count above 2 takes the next byte as the value,
	 * while a count of 2 or less repeats the escape byte itself. With escape 0xFF, FF 05 07 yields
	 * five 7s, FF 02 yields two FF bytes, and FF 00 yields nothing.
	 */
	final byte[] decodeRle(byte[] data, int offset, int size, byte escapeByte) {
		byte[] buffer = new byte[size];

		int read = offset;
		int write = 0;
		while (read < data.length) {
			byte b;
			if ((b = data[read++]) != escapeByte)
				buffer[write++] = b;
			else {

				short count;
				if ((count = (short) (0xff & data[read++])) > 2)
					b = data[read++];
				else
					b = escapeByte;
				for (int j = 0; j < count; j++)
					buffer[write++] = b;
			}
		}

		return buffer;
	}

	TileLayer(int map, Image fillImage, int fillIndex, int fillColor, int mapSkip, Image tileSheet, int tileWidth, int tileHeight) {

		try {

			byte[] mapData = ResourceReader.loadBytes(map);

			// The header holds big-endian column and row counts, and the coded cells follow from
			// byte 4 with escape -1 (0xFF).
			int cols = ((mapData[0] & 0xff) << 8) + (mapData[1] & 0xff);
			int rows = ((mapData[2] & 0xff) << 8) + (mapData[3] & 0xff);

			byte[] cells = decodeRle(mapData, 4, cols * rows, (byte) -1);

			layer = new TileLayer2(cols, rows, tileSheet, tileWidth >> 1, tileHeight >> 1);

			layer.setFillColor(fillImage, fillIndex, fillColor);

			for (int x = 0; x < cols; x++) {
				for (int y = 0; y < rows; y++) {
					layer.setTile(x, y, cells[y * cols + x] & 0xff);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(new StringBuffer().append(
					"Unable to load: ").append(e).toString());
		}
	}

	public final int getWidth() {
		return layer.getFrameWidth();
	}

	public final int getHeight() {
		return layer.getImageHeight();
	}

	public final void setView(int x, int y) {
		viewX = x;
		viewY = y;
	}

	public final void paint(Graphics canvas) {
		layer.setScrollOffset(viewX, viewY);
		layer.draw(canvas);
	}
}
