/*
 * Shows a portrait image with a string revealed one character every 50 ms, then held for a set
 * time. start resets the reveal and toggles the portrait's side. advance is polled each frame to
 * step the reveal, and it reports when the dialog is over, either after the hold or on key code
 * 16. paint clears the screen, draws the portrait and word-wraps the revealed prefix below it,
 * scrolling through lineOffset.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
    private AnimatedSprite portrait;
    private String text;
    /**
     * Count of characters shown; paint draws the text up to this index, capped at the text length.
     */
    private int charIndex;
    /**
     * Vertical shift added to every text line; start sets it to GameCanvas.textOffsetY and paint
     * only ever lowers it.
     */
    private int lineOffset;
    private long lastStepTime;
    /**
     * Zero while characters are still being revealed; otherwise the time at which advance reports
     * the dialog finished.
     */
    private long endTime;
    private int holdDuration;
    private boolean flipped;
    private boolean finished;

    DialogBox() {
        text = null;
        portrait = null;
        flipped = false;
        finished = true;
        lastStepTime = Utils.currentTime();
    }

    public final void start(String text, Image image, int holdDuration) {
        // Toggled on every start, so successive dialogs alternate: true puts the portrait at x 0,
        // false against the right edge.
        flipped = !flipped;
        this.text = text;
        portrait = new AnimatedSprite(image, image.getWidth(), image.getHeight());
        lastStepTime = Utils.currentTime();
        endTime = 0L;
        this.holdDuration = holdDuration;
        // Starts at 1 so the first character shows at once.
        charIndex = 1;
        lineOffset = GameCanvas.textOffsetY;
        finished = false;
    }

    public final boolean advance() {
        if (text != null) {
            if (endTime != 0L) {
                if (Utils.currentTime() >= endTime) {
                    finished = true;
                }
            } else if (Utils.currentTime() >= lastStepTime + 50L) {
                charIndex++;
                if (charIndex >= text.length()) {
                    endTime = Utils.currentTime() + holdDuration;
                } else {
                    lastStepTime = Utils.currentTime();
                }
            }
            // Key code 16 ends the dialog at once, even mid-reveal.
            if (GameCanvas.keyCode == 16) {
                finished = true;
            }
        }
        return finished;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (portrait == null) {
            return;
        }
        portrait.setPosition(flipped ? 0 : GameCanvas.screenWidth - portrait.getFrameWidth(), 0);
        portrait.draw(graphics);
        if (text != null) {
            int textTop = portrait.getImageHeight();
            int lineHeight = GameCanvas.font.getHeight();
            int x = 0;
            graphics.setColor(16777215);
            // The clip starts at the portrait's bottom, so lines that scroll upward disappear
            // there instead of covering the portrait.
            graphics.setClip(0, textTop, GameCanvas.screenWidth, GameCanvas.screenHeight - textTop);
            int y = textTop + lineHeight / 2;
            int pos = 0;
            int end;
            if (charIndex < text.length()) {
                end = charIndex;
            } else {
                end = text.length();
            }
            // Draws the revealed text word by word, wrapping and scrolling up as lines fill the screen.
            do {
                int spare = 0;
                int lineBegin = pos;
                int newLine = 0;
                char ch;
                // Scans one word: it stops after a space, which stays in the word, after a
                // newline, or at the reveal end.
                do {
                    ch = text.charAt(pos++);
                } while (pos != end && ch != '\n' && ch != ' ');
                String line = text.substring(lineBegin, ch == '\n' ? pos - 1 : pos);
                // A word that would reach past 8 px short of the right edge moves to a new line;
                // it is still drawn whole.
                if (x + GameCanvas.font.stringWidth(line) > GameCanvas.screenWidth - 8) {
                    x = 0;
                    // lineOffset survives between paints, so once the text grows past the bottom
                    // it is lowered a line at a time and later paints draw everything higher.
                    if ((y += lineHeight) + lineHeight + lineOffset >= GameCanvas.screenHeight) {
                        lineOffset -= lineHeight;
                    }
                }
                graphics.drawString(line, x, y + lineHeight / 2 + lineOffset, Graphics.LEFT | Graphics.BOTTOM);
                if (ch == '\n') {
                    x = 0;
                    if ((y += lineHeight) + lineHeight + lineOffset >= GameCanvas.screenHeight) {
                        lineOffset -= lineHeight;
                    }
                } else {
                    x += GameCanvas.font.stringWidth(line);
                }
            } while (pos != end);
        }
    }
}
