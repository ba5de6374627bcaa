/*
 * Holds the running level: a tile layer, a 2-bit collision grid, a circular doubly linked actor
 * list around a sentinel, and a camera that follows the player. setTileImages supplies the tile
 * images, then loadLevel builds everything from resources. updateEntities moves on-screen actors
 * and the camera each tick, and paint draws the tiles and then the actors inside a letterboxed
 * view. Actor positions are fixed point, and shifting right by 16 gives pixels.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

	/**
	 * Marks both ends of the actor list; when the list is empty, the sentinel points at itself.
	 */
	private Actor sentinel = new Actor(-1);

	private TileLayer tileMap;

	private Image tileSheet;

	private Image fillImage;

	private int fillIndex;

	private int fillColor;

	private int mapSkip;

	protected byte[] collisionMap;

	public Follower camera;

	private boolean shaking;

	private long shakeEnd;

	public int cameraX;

	public int cameraY;

	public int viewWidth;

	public int viewHeight;

	public int viewY;

	public int viewX;

	public int halfViewWidth;

	public int cameraOffsetY;

	public Level() {

		sentinel.prev = sentinel.next = sentinel;

		camera = new Follower();
		shaking = false;
		shakeEnd = -1;

		viewWidth = GameCanvas.screenWidth;
		// The view spans the full screen width, so viewX is 0. The 96-pixel height is centred, so
		// a 128-pixel screen gives viewY 16.
		viewX = (GameCanvas.screenWidth - viewWidth) >> 1;

		viewHeight = 96;
		viewY = (GameCanvas.screenHeight - viewHeight) >> 1;

		halfViewWidth = viewWidth / 2;
		cameraOffsetY = viewHeight - 10;
	}

	final int getMapHeight() {
		return tileMap.getHeight();
	}

	public final void unload() {

		for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next)
			actor.unlink();
		sentinel.prev = sentinel.next = sentinel;

		GameCanvas.player = null;
		collisionMap = null;
		tileMap = null;
		tileSheet = null;
		fillImage = null;

		for (int i = 0; i < ActionTable.definitions.length; i++) {
			if (ActionTable.definitions[i] != null) {
				ActionTable.definitions[i].unloadImages();
			}
		}
	}

	/**
	 * Resource layout: [0] tile sheet, [1] fill image or -1 for none, [2] fill index, [3] fill
	 * colour, [4] map skip. This must run before loadLevel, which passes these fields to the tile
	 * layer.
	 */
	public final void setTileImages(int[] resource) {

		tileSheet = ResourceReader.loadImage(resource[0]);
		if (resource[1] != -1)
			fillImage = ResourceReader.loadImage(resource[1]);
		fillIndex = resource[2];
		fillColor = resource[3];
		mapSkip = resource[4];
	}

	public final void loadLevel(int[] level) {
		try {

			tileMap = new TileLayer(level[0], fillImage, fillIndex, fillColor, mapSkip, tileSheet, 16, 16);
			collisionMap = ResourceReader.loadBytes(level[1]);

			// The sprite stream holds a short count, then for each record: a type byte, x and y
			// shorts, item type and flags bytes, a range short, and a length-prefixed extra block.
			ResourceReader spriteInfo = new ResourceReader(level[2]);
			short spriteCount = spriteInfo.readShort();

			// Table 7 is loaded up front, whatever types the records name.
			ActionTable.definitions[7].loadImages();

			for (int i = 0; i < spriteCount; i++) {

				int spriteType = spriteInfo.readUnsignedByte();

				short posX = spriteInfo.readShort();
				short posY = spriteInfo.readShort();
				byte itemType = spriteInfo.readByte();
				byte flags = spriteInfo.readByte();
				short range = spriteInfo.readShort();

				short extraLength = spriteInfo.readShort();
				byte[] extra = null;
				if (extraLength != 0) {

					extra = new byte[extraLength];

					spriteInfo.read(extra);
				}

				// A record whose type is past the table end has still been read in full above,
				// which keeps the stream aligned for the next record.
				if (spriteType < ActionTable.definitions.length) {
					ActionTable.definitions[spriteType].loadImages();

					Actor actor = new Actor(spriteType);

					actor.setPosition(posX >> 1, posY >> 1);
					actor.flags = flags;
					actor.params = extra;
					actor.itemType = itemType;
					actor.velocityX = range;

					addEntity(actor);

					// Type 0 becomes the player and gets flag 4, which makes updateEntities update
					// it even off screen. A level needs one, because the camera setup below reads
					// GameCanvas.player.
					if (spriteType == 0) {
						actor.flags |= 4;
						GameCanvas.player = actor;
					}
				}
			}

			// run each counter down, then reset every actor's counter to 0
			for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next) {
				if (actor.velocityX != -1) {
					while (actor.velocityX-- != 0) {
					}
				}
				actor.velocityX = 0;
			}

			for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next)
				actor.setState(0);

			// 1 << 21 is 32 pixels in this 16.16 form, so the camera starts 32 pixels to the right
			// of and above the player.
			camera.posX = (GameCanvas.player.x + (1 << 21));
			camera.posY = GameCanvas.player.y - (1 << 21);
			camera.setTarget(GameCanvas.player);
		} catch (Exception e) {
			throw new RuntimeException(new StringBuffer().append(
					"Unable to load: ").append(e).toString());
		}
	}

	/**
	 * Sets the counters by tallying what the loaded level holds: items 0 and 2 add one coin or
	 * extra life, item 4 adds ten coins, types 2 and 9 add one gem and type 17 adds five.
	 */
	public final void resetCounters() {

		GameCanvas.elapsedTime = 0;
		GameCanvas.lives = 3;
		GameCanvas.phase = 0;
		Utils.gemCount = 0;
		Utils.gemTotal = 0;
		Utils.coinCount = 0;
		Utils.lifeTotal = 0;
		Utils.lifeCount = 0;
		Utils.coinTotal = 0;
		for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next) {
			if (actor.typeId == 4) {
				switch (actor.itemType) {
				case 0:
					Utils.coinTotal++;
					break;
				case 2:
					Utils.lifeTotal++;
					break;
				case 4:
					Utils.coinTotal += 10;
					break;
				default:
					break;
				}
			} else if (actor.typeId != 2 && actor.typeId != 9) {
				if (actor.typeId == 17)
					Utils.gemTotal += 5;
			} else {
				Utils.gemTotal++;
			}
		}
	}

	final byte getTile(int x, int y) {

		if (x < 0 || y < 0 || x >= tileMap.getWidth()
				|| y >= tileMap.getHeight())
			return 0;

		// Doubling and then dividing by 16 makes each collision cell 8 pixels square, and each
		// byte packs four 2-bit cells, lowest bits first. Example: x 20, y 5 on a 160-wide map
		// gives col 2, row 0 and cell 2, which is bits 4-5 of byte 0. Coordinates outside the map
		// read as 0.
		x <<= 1;
		y <<= 1;
		int col = x / 16;
		int row = y / 16;
		int cell = col + row * ((tileMap.getWidth() << 1) / 16);
		return (byte) ((collisionMap[cell / 4] >> (cell % 4) * 2) & 0x03);
	}

	public final void insertEntity(Actor actor) {
		// Links the actor at the head, so it is updated first and, because paint walks backwards,
		// drawn last, on top.
		actor.prev = sentinel;
		actor.next = sentinel.next;
		actor.prev.next = actor;
		actor.next.prev = actor;
	}

	public final void addEntity(Actor actor) {
		// Appends at the tail, so actors added by loadLevel keep their file order.
		actor.prev = sentinel.prev;
		actor.next = sentinel;
		actor.prev.next = actor;
		actor.next.prev = actor;
	}

	public final void positionSprite(AnimatedSprite sprite, int posX, int posY) {
		sprite.setPosition((posX >> 16) - cameraX + viewX, (posY >> 16)
				- cameraY + viewY);
	}

	public final void updateEntities() {
		for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next) {
			// An actor without flag 4 is skipped when it has no sprite, or when its sprite's last
			// screen box lies fully outside the view.
			if ((actor.flags & 4) == 0) {

				AnimatedSprite sprite;
				if ((sprite = actor.sprite) == null)
					continue;

				int left = sprite.getLeft();
				int top = sprite.getTop();
				int right = left + sprite.getFrameWidth() - 1;
				int bottom = top + sprite.getImageHeight() - 1;

				if (right < viewX || left > viewX + viewWidth - 1
						|| bottom < viewY || top > viewY + viewHeight - 1)
					continue;
			}

			switch (actor.typeId) {
			case 0:
				actor.update();
				break;
			case 1:
				actor.checkPlayerNear();
				break;
			case 2:
			case 9:
				actor.updateEnemy();
				break;
			case 4:
				actor.collect();
				break;
			case 6:
				actor.updateSlide();
				break;
			case 7:
				actor.countdownRemove();
				break;
			case 8:
				actor.updateHazard();
				break;
			case 10:
				actor.updateBreakable();
				break;
			case 12:
				actor.updateBall();
				break;
			case 13:
				actor.updateSpring();
				break;
			case 3:
			case 11:
				actor.updateBlock();
				break;
			}

			if (actor.sprite != null) {
				// Flag bit 0 selects the 8192 flip value. The sprite is then placed using the
				// camera from the previous tick, because the camera moves only after this loop.
				actor.sprite.flipFlag = (actor.flags & 1) != 0 ? 8192 : 0;
				actor.sprite.setPosition((actor.x >> 16) - cameraX + viewX, (actor.y >> 16) - cameraY + viewY);
			}
		}
		camera.update();

		cameraX = (camera.posX >> 16) - this.halfViewWidth;
		cameraY = (camera.posY >> 16) - this.cameraOffsetY;

		// While shaking, each axis is offset by random(0, 10) minus 5 until shakeEnd passes.
		if (shaking) {
			if (Utils.currentTime() >= shakeEnd) {
				shaking = false;
			} else {
				cameraX += GameCanvas.random(0, 10) - 5;
				cameraY += GameCanvas.random(0, 10) - 5;
			}
		}
		int maxX = tileMap.getWidth() - this.viewWidth;
		int maxY = tileMap.getHeight() - this.viewHeight;
		// Clamping keeps the view inside the map. On a map narrower than the view, maxX is
		// negative and the second clamp wins.
		if (cameraX < 0)
			cameraX = 0;
		if (cameraX > maxX)
			cameraX = maxX;
		if (cameraY < 0)
			cameraY = 0;
		if (cameraY > maxY)
			cameraY = maxY;
	}

	public final void paint(Graphics canvas) {

		canvas.setClip(viewX, viewY, viewWidth, viewHeight);

		tileMap.setView(cameraX, cameraY);
		tileMap.paint(canvas);

		// Walks from the tail back to the sentinel, so head actors are drawn over tail actors.
		// Screen positions are recomputed here so that sprites use the camera as clamped at the
		// end of updateEntities.
		for (Actor actor = sentinel.prev; actor != sentinel; actor = actor.prev) {
			AnimatedSprite sprite;
			if ((sprite = actor.sprite) == null)
				continue;

			int anchor;
			if (sprite.flipFlag == 8192)
				anchor = sprite.getFrameWidth() - sprite.anchorX - 1;
			else
				anchor = sprite.anchorX;
			sprite.screenX = (actor.x >> 16) - GameCanvas.level.cameraX + GameCanvas.level.viewX - anchor;
			sprite.screenY = (actor.y >> 16) - GameCanvas.level.cameraY + GameCanvas.level.viewY - sprite.anchorY;

			int left = sprite.getLeft();
			int top = sprite.getTop();
			int right = left + sprite.getFrameWidth() - 1;
			int bottom = top + sprite.getImageHeight() - 1;

			if (right >= viewX && left <= viewX + viewWidth - 1 && bottom >= viewY && top <= viewY + viewHeight - 1) {
				sprite.draw(canvas);
			}
		}

		if (viewHeight < GameCanvas.screenHeight) {
			// The clip is widened first so the black bars above and below the view can be filled
			// outside the view's clip.
			canvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			canvas.setColor(0x000000);
			canvas.fillRect(0, 0, GameCanvas.screenWidth, viewY);
			canvas.fillRect(0, viewY + viewHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - (viewY + viewHeight));
		}
	}
}
