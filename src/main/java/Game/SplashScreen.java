/*
 * Plays the startup sequence. State 0 shows full-screen images on white, switching every 1500 ms.
 * State 1 slides a logo down and a second image in from the right, then waits 2500 ms. State 2
 * asks for a screen change by setting GameCanvas.pendingState to 1. update is called every frame
 * and returns early once pendingState is no longer -1; key code 16 jumps straight to state 2.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    private int state;
    private int index;
    private Image currentImage;
    private Image logoImage;
    private Image birdImage;
    private long timer;
    private int offsetY;
    private int offsetX;

    /**
     * Raises Utils flag 1 if it is not already set, then restarts at the first image.
     */
    public final void start() {
        releaseImages();
        if (!Utils.isSet(1)) {
            Utils.setFlag(1);
        }
        state = 0;
        index = 0;
        setupState();
        timer = Utils.currentTime();
    }

    public final void releaseImages() {
        currentImage = null;
        birdImage = null;
        logoImage = null;
    }

    public final void setupState() {
        switch (state) {
            case 0:
                switch (index) {
                    case 0:
                        currentImage = ResourceReader.loadImage(83);
                        break;

                    case 1:
                        currentImage = ResourceReader.loadImage(84);
                        break;

                    case 2:
                        currentImage = ResourceReader.loadImage(85);
                        break;

                    // Index 3 loads nothing, so currentImage keeps the index 2 image for one more
                    // period.
                    default:
                        break;
                }
                return;

            case 1:
                currentImage = null;
                logoImage = ResourceReader.loadImage(93);
                birdImage = ResourceReader.loadImage(87);
                // The logo is drawn BOTTOM-anchored at top + offsetY, so -1 starts it just above
                // the logo band.
                offsetY = -1;
                // Drawn centred on offsetX, the bird image starts just past the right edge.
                offsetX = GameCanvas.screenWidth + birdImage.getWidth() / 2;
                break;

            default:
                break;
        }
    }

    public final void update() {
        if (GameCanvas.pendingState != -1) {
            return;
        }
        switch (state) {
            case 0:
                if (Utils.currentTime() < timer + 1500L) {
                    break;
                }
                index++;
                // After index 3 the sequence enters state 1, and index is reused for that state's
                // three phases.
                if (index == 4) {
                    state++;
                    index = 0;
                }
                setupState();
                timer = Utils.currentTime();
                break;

            case 1:
                switch (index) {
                    case 0:
                        offsetY += 4;
                        int gap = logoImage.getHeight() / 3;
                        // The logo slides down 4 px per update and stops one third of its height
                        // below its own height.
                        if (offsetY >= logoImage.getHeight() + gap) {
                            offsetY = logoImage.getHeight() + gap;
                            index++;
                        }
                        break;

                    case 1:
                        // Slides 8 px per update and stops centred, which starts the 2500 ms wait.
                        offsetX -= 8;
                        if (offsetX <= GameCanvas.screenWidth / 2) {
                            offsetX = GameCanvas.screenWidth / 2;
                            timer = Utils.currentTime();
                            index++;
                        }
                        break;

                    case 2:
                        if (Utils.currentTime() >= timer + 2500L) {
                            state++;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                // Reached in state 2, after the wait or a key 16 skip; with pendingState set,
                // later updates return early.
                GameCanvas.pendingState = 1;
                break;
        }
        // Checked after the state switch, so a skip takes effect on the next update.
        if (GameCanvas.keyCode == 16) {
            state = 2;
        }
    }

    public final void paint(Graphics graphics) {
        if (currentImage != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // + binds tighter than >>, so with HCENTER | BOTTOM the image is centred
            // vertically.
            graphics.drawImage(currentImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight + currentImage.getHeight() >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int clipH;
        // The logo band is at most 128 px tall and is centred vertically.
        if ((clipH = GameCanvas.screenHeight) > 128) {
            clipH = 128;
        }
        int top = GameCanvas.screenHeight - clipH >> 1;
        graphics.drawImage(logoImage, GameCanvas.screenWidth / 2, top + offsetY, Graphics.HCENTER | Graphics.BOTTOM);
        int birdY;
        // Short screens put the bird image near the bottom, 8 px clear of it; taller ones centre
        // it.
        if (GameCanvas.screenHeight < 127) {
            birdY = GameCanvas.screenHeight - (birdImage.getHeight() >> 1) - 8;
        } else {
            birdY = GameCanvas.screenHeight >> 1;
        }
        graphics.drawImage(birdImage, offsetX, birdY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
