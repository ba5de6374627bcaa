/*
 * Draws a tile map through an off-screen image the size of the view, used as a wrapping cache in
 * which world point p lands at p modulo the buffer size. setScrollOffset records the new position
 * and how far it moved. paint calls scrollBuffer, which redraws only the strips the move uncovered
 * through drawTiles, and then copies the buffer to the screen. The first paint redraws the whole
 * buffer. Tile id 0 is empty; id n draws tile n - 1 of a sheet 8 tiles wide.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ulysseo.mad.Draw;

public final class TileLayer2 extends Sprite {
    private int tilesWide;
    private int tilesHigh;
    private int tileWidth;
    private int tileHeight;
    /**
     * One byte per cell in row-major order, read back as unsigned 0 to 255.
     */
    private byte[] tileIds;
    private Image tileSheet;
    private int fillColor;
    private Image buffer;
    private int scrollDeltaX;
    private int scrollDeltaY;
    private boolean firstFrame;
    protected int bufferWidth;
    protected int bufferHeight;

    final void setFillColor(Image image, int index, int fillColor) {
        this.fillColor = fillColor;
    }

    TileLayer2(int tilesWide, int tilesHigh, Image tileSheet, int tileWidth, int tileHeight) {
        super(tilesWide * tileWidth, tilesHigh * tileHeight);
        this.tilesWide = tilesWide;
        this.tilesHigh = tilesHigh;
        this.tileSheet = tileSheet;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        tileIds = new byte[this.tilesWide * this.tilesHigh];
        // GameCanvas.level must be set before construction, because the buffer takes its view
        // size.
        bufferWidth = GameCanvas.level.viewWidth;
        bufferHeight = GameCanvas.level.viewHeight;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        firstFrame = true;
    }

    final void setTile(int col, int row, int tileId) {
        tileIds[row * tilesWide + col] = (byte) tileId;
    }

    public final void setScrollOffset(int newX, int newY) {
        scrollDeltaX = newX - x;
        scrollDeltaY = newY - y;
        x = newX;
        y = newY;
    }

    // Clears a region of the wrapping buffer and redraws the tiles covering it.
    final void drawTiles(int x, int y, int width, int height) {
        if (y < 0) {
            y = 0;
        }
        Graphics graphics = buffer.getGraphics();
        int right = x + width;
        int bottom = y + height;
        graphics.setColor(fillColor);
        // Clears in full-width bands for wide regions and full-height bands for tall ones, split
        // where the buffer wraps. Example: bufferHeight 100, y 290 and height 20 clear rows 90 to
        // 99, then 0 to 9.
        if (width >= height) {
            int startY = y % bufferHeight;
            int span = Math.min(height, bufferHeight - startY);
            int remaining = height;
            while (remaining > 0) {
                graphics.fillRect(0, startY, bufferWidth, span);
                span = remaining -= span;
                startY = 0;
            }
        } else {
            int startX = x % bufferWidth;
            int span = Math.min(width, bufferWidth - startX);
            int remaining = width;
            while (remaining > 0) {
                graphics.fillRect(startX, 0, span, bufferHeight);
                span = remaining -= span;
                startX = 0;
            }
        }
        int tx = x;
        int tw;
        do {
            int ox = tx % bufferWidth;
            // Each piece stops at the nearest tile edge, buffer wrap edge or region end.
            tw = Math.min(Math.min(tileWidth - ox % tileWidth, bufferWidth - ox), right - tx);
            int tcol = ox % tileWidth;
            int sy = y;
            int idx = y / tileHeight * tilesWide + tx / tileWidth;
            int th;
            do {
                int oy = sy % bufferHeight;
                th = Math.min(Math.min(tileHeight - sy % tileHeight, bufferHeight - oy), bottom - sy);
                int trow = oy % tileHeight;
                int tileIdx;
                // Example: id 11 is sheet index 10, so column 10 & 7 = 2 and row 10 / 8 = 1.
                if ((tileIdx = tileIds[idx] & 0xff) != 0) {
                    tileIdx--;
                    Draw.drawRegion(graphics, tileSheet, (tileIdx & 7) * tileWidth + tcol, tileIdx / 8 * tileHeight + trow, tw, th, 0, ox, oy, Graphics.TOP | Graphics.LEFT);
                }
                sy += th;
                idx += tilesWide;
            } while (sy < bottom);
        } while ((tx += tw) < right);
    }

    final void scrollBuffer() {
        if (scrollDeltaX == 0 && scrollDeltaY == 0) {
            return;
        }
        if (scrollDeltaX != 0) {
            int newX = x;
            int newY = y;
            if (scrollDeltaX > 0) {
                // Moving right by d uncovers the last d columns of the view; moving left uncovers
                // the first. Example: x 200, d 5 and bufferWidth 176 redraw columns 371 to 375.
                newX += bufferWidth - scrollDeltaX;
            }
            drawTiles(newX, newY, Math.abs(scrollDeltaX), bufferHeight);
        }
        if (scrollDeltaY != 0) {
            int newX = x;
            int newY = y;
            if (scrollDeltaY > 0) {
                newY += bufferHeight - scrollDeltaY;
            }
            drawTiles(newX, newY, bufferWidth, Math.abs(scrollDeltaY));
        }
    }

    // Copies the wrapping buffer to the screen in up to four pieces.
    final void paint(Graphics graphics) {
        if (firstFrame) {
            firstFrame = false;
            // Pretends a full-buffer scroll so that the first scrollBuffer repaints every cell.
            scrollDeltaX = bufferWidth;
            scrollDeltaY = bufferHeight;
        }
        scrollBuffer();
        // Example: bufferHeight 100 and y 130 copy rows 30 to 99 to the top of the view, then rows
        // 0 to 29 below them; when y is a multiple of the height, the second pass has zero rows
        // and the loop ends.
        int srcY = y % bufferHeight;
        int rows = bufferHeight - srcY;
        int dstY = GameCanvas.level.viewY;
        while (rows != 0) {
            int srcX = x % bufferWidth;
            int cols = bufferWidth - srcX;
            int dstX = GameCanvas.level.viewX;
            while (cols != 0) {
                Draw.drawRegion(graphics, buffer, srcX, srcY, cols, rows, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
                dstX += cols;
                cols = srcX;
                srcX = 0;
            }
            dstY += rows;
            rows = srcY;
            srcY = 0;
        }
    }
}
