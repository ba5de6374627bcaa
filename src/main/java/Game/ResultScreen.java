/*
 * Runs the end-of-stage results screen. init loads images, records the level and stage and awards
 * stars through checkStars. update drives a state machine from key code 16 and the menu Cursor,
 * and paint draws the backdrop, the menu and whichever panel the state calls for. State 0 shows
 * the item tally, state 1 a summary with a confirm branch in substates 1 and 2, and state 3 leaves
 * through GameCanvas.changeScreen. The score is summed inside paint the first time the tally is
 * drawn and then frozen by scoreSaved, so state 1 shows figures from that first paint.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen {
    /**
     * 0 is the tally, 1 the summary menu and 3 leaving; update advances it and handleState acts on
     * it.
     */
    private int state;
    /**
     * Step within state 1: 0 summary, 1 awaiting confirmation, 2 showing the confirmed message;
     * handleState resets it to 0.
     */
    private int substate;
    private Image background;
    private AnimatedSprite animSprite;
    /**
     * Index 0 is drawn for an unmet goal, index 1 for a met one.
     */
    private Image[] marks;
    private Cursor menu;
    /**
     * Set after the first tally paint, so score and totalScore are added only once.
     */
    private boolean scoreSaved;
    private int score;
    /**
     * Score scaled by elapsed time, computed once and shown in the summary.
     */
    private int roundScore;
    public int level;
    public int stage;
    private boolean isLastStage;
    private String message;

    ResultScreen() {
    }

    public final void init() {
        Backdrop.loadBackdrop(94);
        Backdrop.start(1, 1, 30L);
        state = 0;
        background = ResourceReader.loadImage(89);
        Image image = ResourceReader.loadImage(82);
        // Frames are square, as wide as the image is tall, and setFrame picks among them by index.
        animSprite = new AnimatedSprite(image, image.getHeight(), image.getHeight());
        marks = new Image[2];
        marks[0] = ResourceReader.loadImage(91);
        marks[1] = ResourceReader.loadImage(92);
        score = 0;
        scoreSaved = false;
        message = null;
        level = GameCanvas.levelIndex;
        stage = GameCanvas.stageIndex;
        checkStars();
        // Read once here; it decides the menu labels and where state 3 leads.
        isLastStage = !GameCanvas.hasNextStage();
        menu = new Cursor();
    }

    public final void dispose() {
        menu = null;
        if (marks != null) {
            marks[1] = null;
            marks[0] = null;
            marks = null;
        }
        animSprite = null;
        background = null;
    }

    // Awards a star for the stage when all three counters are complete, and marks the level done once every stage has one.
    private final void checkStars() {
        // The level's last stage earns no star, so each level owns stageCount - 1 bits of
        // starMask.
        if (stage == GameCanvas.stageCount - 1) {
            return;
        }
        int starCount = 0;
        for (int slot = 0; slot < 3; slot++) {
            int count;
            int total;
            switch (slot) {
                case 0:
                    count = Utils.lifeCount;
                    total = Utils.lifeTotal;
                    break;

                case 1:
                    count = Utils.gemCount;
                    total = Utils.gemTotal;
                    break;

                case 2:
                    count = Utils.coinCount;
                    total = Utils.coinTotal;
                    break;

                default:
                    total = -1;
                    count = -1;
                    break;
            }
            // A star needs lives, gems and coins all collected, with count equal to total in each.
            if (count != -1 && count == total) {
                starCount++;
            }
        }
        if (starCount == 3) {
            // Example: stageCount 5 gives 4 bits per level, so level 2, stage 1 sets bit 1 + 8 =
            // 9.
            int shift = level * (GameCanvas.stageCount - 1);
            GameCanvas.starMask |= 1 << stage + shift;
            int mask = 0;
            // Builds a mask of the stageCount - 1 low bits, 0b1111 for stageCount 5.
            for (int bit = 0; bit < GameCanvas.stageCount - 1; bit++) {
                mask += 1 << bit;
            }
            // The level counts as done only when every one of its star bits is set; doneMask then
            // gets bit level.
            if ((GameCanvas.starMask >> shift & mask) == mask) {
                GameCanvas.doneMask |= 1 << level;
                Utils.setFlag(1);
            }
        }
    }

    /**
     * Runs the entry work for the state just set and always clears substate, which is how
     * substates 1 and 2 return to the summary.
     */
    private final void handleState() {
        substate = 0;
        switch (state) {
            case 1:
                message = null;
                menu.setSoftKeys(true, false);
                if (isLastStage) {
                    // With isLastStage, the first menu option has no label.
                    menu.setSoftKeyLabels(null, ResourceReader.loadString(20));
                    return;
                } else {
                    menu.setSoftKeyLabels(ResourceReader.loadString(19), ResourceReader.loadString(20));
                    return;
                }

            // State 3 is reached from state 1 by state += 2; after the last stage it switches to
            // screen 1, otherwise to screen 2.
            case 3:
                if (isLastStage) {
                    GameCanvas.changeScreen(1, true);
                    return;
                } else {
                    GameCanvas.changeScreen(2, false);
                }
                break;

            default:
                break;
        }
    }

    public final void update() {
        // While a screen change is pending, nothing here moves.
        if (GameCanvas.pendingState != -1) {
            return;
        }
        Backdrop.scroll();
        if (menu != null) {
            menu.update();
        }
        switch (state) {
            case 0:
                // The tally stays until key code 16 arrives; then handleState sets up the summary
                // menu.
                if (GameCanvas.keyCode != 16) {
                    break;
                }
                state++;
                handleState();
                break;

            case 1:
                switch (substate) {
                    case 0:
                        // menu.selected 0 opens a confirmation with message 29 and two soft keys;
                        // 1 leaves the screen through state 3.
                        if (menu.selected == 0) {
                            message = ResourceReader.loadString(29);
                            substate = 1;
                            menu.setSoftKeys(true, true);
                            menu.setSoftKeyLabels(ResourceReader.loadString(1), ResourceReader.loadString(0));
                            break;
                        }
                        if (menu.selected == 1) {
                            state += 2;
                            handleState();
                        }
                        break;

                    case 1:
                        // In the confirmation, 0 goes back to the summary through handleState; 1
                        // raises Utils flag 2 and shows message 30 with one labelled key.
                        if (menu.selected == 0) {
                            handleState();
                            break;
                        }
                        if (menu.selected == 1) {
                            Utils.setFlag(2);
                            message = ResourceReader.loadString(30);
                            menu.setSoftKeys(true, false);
                            menu.setSoftKeyLabels(null, ResourceReader.loadString(8));
                            substate = 2;
                        }
                        break;

                    case 2:
                        // Any selection other than -1 dismisses the message and restores the
                        // summary.
                        if (menu.selected != -1) {
                            handleState();
                        }
                        break;

                    default:
                        return;
                }
                return;

            case 2:
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        // Skips drawing once pendingState is 1.
        if (GameCanvas.pendingState == 1) {
            return;
        }
        Backdrop.paint(graphics);
        if (menu != null) {
            menu.paint(graphics);
        }
        int w;
        // Content sits in a column at most 128 px wide, starting at x0 so that it is centred.
        if ((w = GameCanvas.screenWidth) > 128) {
            w = 128;
        }
        // Minus binds tighter than >>. Example: screenHeight 176 and a 20 px background give 24 +
        // 10 + 2 = 36.
        int y0 = (GameCanvas.screenHeight - 128 >> 1) + (background.getHeight() >> 1) + 2;
        int x0 = GameCanvas.screenWidth - w >> 1;
        // Baseline offset added to row y values, because text is drawn BOTTOM-anchored.
        int ty = (GameCanvas.font.getHeight() >> 1) + GameCanvas.textOffsetY;
        // Screens under 120 px tall skip the header banner.
        if (GameCanvas.screenHeight >= 120) {
            graphics.drawImage(background, GameCanvas.screenWidth >> 1, y0 + (background.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0);
            String s;
            // While confirming, the header shows string 19 instead of string 21.
            if (state == 1 && substate >= 1) {
                s = ResourceReader.loadString(19);
            } else {
                s = ResourceReader.loadString(21);
            }
            graphics.drawString(s, GameCanvas.screenWidth >> 1, y0 + ty, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (message != null) {
            graphics.setColor(16777215);
            Utils.drawText(message, GameCanvas.screenWidth >> 1, y0 + 32, graphics);
        }
        if (state == 0) {
            graphics.setColor(16777215);
            int rowY = (GameCanvas.screenHeight >> 1) - 20;
            for (int slot = 0; slot < 3; slot++) {
                int frameIndex;
                int count;
                int total;
                int points;
                switch (slot) {
                    case 0:
                        frameIndex = 2;
                        count = Utils.lifeCount;
                        total = Utils.lifeTotal;
                        points = 50;
                        break;

                    case 1:
                        frameIndex = 5;
                        count = Utils.gemCount;
                        total = Utils.gemTotal;
                        points = 20;
                        break;

                    case 2:
                        frameIndex = 0;
                        count = Utils.coinCount;
                        total = Utils.coinTotal;
                        points = 1;
                        break;

                    default:
                        points = 0;
                        total = 0;
                        count = 0;
                        frameIndex = 0;
                        break;
                }
                // Each slot adds count times its weight once: lives 50, gems 20, coins 1. Example:
                // 2 lives, 5 gems and 30 coins give 100 + 100 + 30 = 230.
                if (!scoreSaved) {
                    score += count * points;
                }
                animSprite.setFrame(frameIndex);
                animSprite.setPosition(x0 + (animSprite.getFrameWidth() >> 1), rowY - (animSprite.getImageHeight() >> 1));
                animSprite.draw(graphics);
                if (marks != null) {
                    // Both index expressions pick marks[1] when count equals total, so the image
                    // and the width used to place it match.
                    graphics.drawImage(marks[count == total ? 1 : 0], x0 + w - marks[count != total ? 0 : 1].getWidth(), rowY, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.drawString((new StringBuffer()).append(count).append(" / ").append(total).toString(), x0 + w / 2, rowY + ty, Graphics.HCENTER | Graphics.BOTTOM);
                rowY += 20;
            }

            if (!scoreSaved) {
                // Computed in long so that score times 1080000 does not overflow int. Example:
                // score 230 over an elapsedTime of 540000 ms gives 230 * 1080000 / 540000 = 460.
                roundScore = (int) (score * 1080000L / GameCanvas.elapsedTime);
                // The round score joins the running total once, and a new best also records the
                // stage and level where it happened.
                GameCanvas.totalScore += roundScore;
                if (GameCanvas.totalScore > GameCanvas.bestScore) {
                    GameCanvas.bestScore = GameCanvas.totalScore;
                    GameCanvas.bestStage = stage;
                    GameCanvas.bestLevel = level;
                }
                scoreSaved = true;
            }
            if (GameCanvas.screenHeight >= 120) {
                // Example: screenHeight 176 and w 128 give 152 - 10 - 2 = 140 for a 20 px
                // background.
                int bottomY = (GameCanvas.screenHeight + w >> 1) - (background.getHeight() >> 1) - 2;
                graphics.setColor(0);
                graphics.drawImage(background, x0 + w / 2, bottomY + (background.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString((new StringBuffer()).append(ResourceReader.loadString(22)).append(" ").append(score).toString(), x0 + w / 2, bottomY + ty, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else if (state == 1) {
            switch (substate) {
                case 0:
                    graphics.setColor(16777215);
                    // Example: elapsedTime 125000 ms gives 2 minutes and 5 seconds, shown as 2'5s.
                    long minutes = GameCanvas.elapsedTime / 60000L;
                    long seconds = (GameCanvas.elapsedTime - minutes * 60000L) / 1000L;
                    // Screens under 127 px use three centred rows with a line height capped at 16:
                    // score over time, then '=', then the round score.
                    if (GameCanvas.screenHeight < 127) {
                        int lineH;
                        if ((lineH = GameCanvas.font.getHeight()) > 16) {
                            lineH = 16;
                        }
                        int row1 = lineH;
                        graphics.drawString((new StringBuffer()).append(score).append(" / ").append(minutes).append("'").append(seconds).append("s").toString(), GameCanvas.screenWidth >> 1, row1 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                        int row2 = row1 + lineH;
                        graphics.drawString("=", GameCanvas.screenWidth >> 1, row2 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                        int row3 = row2 + lineH;
                        graphics.drawString((new StringBuffer()).append("").append(roundScore).toString(), GameCanvas.screenWidth >> 1, row3 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                        y0 = row3 + lineH * 2;
                    } else {
                        y0 += 16;
                        // Rows are 12 px apart; the middle pass draws nothing and leaves a gap.
                        for (int line = 0; line < 3; line++) {
                            switch (line) {
                                case 0:
                                    graphics.drawString(ResourceReader.loadString(22), x0 + 10, y0 + ty, Graphics.LEFT | Graphics.BOTTOM);
                                    graphics.drawString((new StringBuffer()).append(" ").append(score).toString(), x0 + 100, y0 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                                    break;

                                case 1:
                                    break;

                                case 2:
                                    graphics.drawString(ResourceReader.loadString(23), x0 + 10, y0 + ty, Graphics.LEFT | Graphics.BOTTOM);
                                    graphics.drawString((new StringBuffer()).append(minutes).append("'").append(seconds).append("s").toString(), x0 + 100, y0 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                                    break;
                            }
                            y0 += 12;
                        }

                        y0 += 12;
                        graphics.setColor(0);
                        graphics.drawImage(background, GameCanvas.screenWidth >> 1, y0 + (background.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawString((new StringBuffer()).append(ResourceReader.loadString(22)).append(roundScore).toString(), GameCanvas.screenWidth >> 1, y0 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                        y0 += 22;
                    }
                    if (marks != null) {
                        // One mark per non-final stage, 32 px apart and centred: with 4 stars half
                        // is 48, so they sit at centre - 48, - 16, + 16 and + 48.
                        int stars = GameCanvas.stageCount - 1;
                        int shift = level * stars;
                        int half = 16 * (stars - 1);
                        for (int star = 0; star < stars; star++) {
                            if ((GameCanvas.starMask & 1 << star + shift) != 0) {
                                graphics.drawImage(marks[1], (GameCanvas.screenWidth >> 1) - half + star * 32, y0, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                graphics.drawImage(marks[0], (GameCanvas.screenWidth >> 1) - half + star * 32, y0, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                    if ((GameCanvas.doneMask & 1 << level) != 0) {
                        String s = ResourceReader.loadString(28);
                        graphics.setColor(0);
                        // Black copies offset one pixel up-left and down-right, then white on top,
                        // give the text an outline.
                        graphics.drawString(s, (GameCanvas.screenWidth >> 1) - 1, (y0 + ty) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawString(s, (GameCanvas.screenWidth >> 1) + 1, y0 + ty + 1, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(s, GameCanvas.screenWidth >> 1, y0 + ty, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    break;

                case 1:
                default:
                    break;
            }
        }
    }
}
