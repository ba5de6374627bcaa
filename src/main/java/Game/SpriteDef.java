/*
 * Describes the game's sprite images. Each entry holds an image resource id, a frame size and an
 * anchor offset, and entries are grouped into static tables whose index 0 is an empty placeholder
 * with id 0 and zero size. load fetches the image through ResourceReader and unload drops it.
 * createSprite builds an AnimatedSprite from whatever image is held, so load must come first.
 */
package Game;

import javax.microedition.lcdui.Image;

final class SpriteDef {
    /**
     * Resource id passed to ResourceReader.loadImage.
     */
    public final int id;
    public final int[] frames;
    public final int width;
    public final int height;
    /**
     * Anchor point inside the frame; in most entries offsetY is height - 1, the bottom row.
     */
    public final int offsetX;
    public final int offsetY;
    protected Image image;
    /**
     * Real frames start at index 1. Example: entry 1 uses image 59, is 11 by 23 px and is anchored
     * at 7, 22.
     */
    public static final SpriteDef[] playerFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(59, null, 11, 23, 7, 22), new SpriteDef(60, null, 17, 22, 8, 21), new SpriteDef(61, null, 17, 12, 9, 11), new SpriteDef(62, null, 21, 24, 10, 23), new SpriteDef(63, null, 21, 18, 10, 17), new SpriteDef(64, null, 24, 24, 12, 23), new SpriteDef(65, null, 22, 24, 10, 23)};
    public static final SpriteDef[] goalFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(66, null, 10, 12, 5, 11)};
    public static final SpriteDef[] enemyFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(69, null, 22, 30, 11, 29), new SpriteDef(70, null, 23, 31, 12, 30), new SpriteDef(71, null, 20, 34, 10, 33)};
    public static final SpriteDef[] secondEnemyFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(72, null, 20, 27, 10, 26), new SpriteDef(73, null, 23, 32, 12, 31), new SpriteDef(74, null, 21, 29, 11, 28)};
    public static final SpriteDef[] itemFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(67, null, 8, 8, 4, 4)};
    public static final SpriteDef[] starFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(68, null, 16, 16, 8, 15)};
    public static final SpriteDef[] blockFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(77, null, 14, 16, 7, 15)};
    public static final SpriteDef[] platformFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(78, null, 24, 8, 12, 7)};
    public static final SpriteDef[] hazardFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(75, null, 24, 8, 12, 7)};
    public static final SpriteDef[] breakableFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(76, null, 16, 4, 7, 0)};
    public static final SpriteDef[] smallBlockFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(80, null, 12, 16, 6, 15)};
    public static final SpriteDef[] ballFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(79, null, 18, 8, 9, 7)};
    public static final SpriteDef[] springFrames = { new SpriteDef(0, null, 0, 0, 0, 0), new SpriteDef(81, null, 24, 15, 12, 14)};

    final void load() {
        image = ResourceReader.loadImage(id);
    }

    final void unload() {
        image = null;
    }

    final boolean isLoaded() {
        // True once load has run and unload has not cleared the image since.
        if (image != null) {
            return true;
        }
        return false;
    }

    public final AnimatedSprite createSprite() {
        return new AnimatedSprite(image, width, height);
    }

    /**
     * Private, so only the static tables here create entries.
     */
    private SpriteDef(int id, int[] frames, int width, int height, int offsetX, int offsetY) {
        this.id = id;
        this.frames = frames;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
