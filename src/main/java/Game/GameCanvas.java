package Game;

import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full-screen canvas: the game loop, the keys, the screens and the play state. Screens: 0
 * splash, 1 menu, 2 play the current stage, 3 results, 4 exit, 5 new game.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * A tick lasts 50 ms.
	 */
	private static final int TICK = 50;

	public static int screenWidth, screenHeight;

	public static Font font;

	public static int textOffsetY;

	/**
	 * Keys held, and keys newly pressed this tick. Bits: 1 LEFT, 2 RIGHT, 4 UP, 8 DOWN, 16 FIRE,
	 * 32 the left soft key, 64 the right one.
	 */
	public static int input, keyCode;

	private static int pressed;

	/**
	 * The screen asked for, applied at the next tick; -1 when none.
	 */
	public static int pendingState;

	/**
	 * Set where play or results are left for the menu: the stage's Level is unloaded then.
	 */
	private static boolean unloadLevel;

	static int screen;

	public static Actor player;

	public static Level level;

	public static int health, lives, boostTimer, coins;

	/**
	 * Ms played in the current stage.
	 */
	public static long elapsedTime;

	/**
	 * The play screen's phase: 0 the stage's dialog, then play.
	 */
	public static int phase;

	public static int levelIndex, stageIndex;

	public static final int stageCount = 2;

	private static final int levelCount = 2;

	/**
	 * Per level, for Level.setTileImages: the tile sheet, no second image, an unused index and
	 * the colour of empty cells.
	 */
	private static final int[][] tileImages = { { 95, -1, 0, 0x6090e0, 0 }, { 96, -1, 0, 0x402060, 0 } };

	/**
	 * Per stage, for Level.loadLevel: the map, the collision map and the actor list.
	 */
	private static final int[][] stages = { { 100, 101, 102 }, { 103, 104, 105 },
			{ 106, 107, 108 }, { 109, 110, 111 } };

	public static int starMask, doneMask, totalScore, bestScore, bestStage, bestLevel;

	/**
	 * Sounds 0 pickup, 1 enemy beaten, 2 continue, 3 the music.
	 */
	static Player[] players = new Player[4];

	private static boolean music;

	private static Random randomizer = new Random();

	private static SplashScreen splash;

	private static MenuScreen menu;

	private static ResultScreen results;

	private static DialogBox dialog;

	private static Asterix2 midlet;

	/**
	 * The loop runs while this is its thread.
	 */
	private volatile Thread thread;

	private long lastTick;

	GameCanvas(Asterix2 midlet) {
		GameCanvas.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Half the descent: text drawn on its bottom edge then looks centred.
		textOffsetY = (font.getHeight() - font.getBaselinePosition()) >> 1;
		splash = new SplashScreen();
		menu = new MenuScreen();
		results = new ResultScreen();
		dialog = new DialogBox();
		Utils.load();
		levelIndex = Utils.savedLevel;
		stageIndex = Utils.savedStage;
		screen = -1;
		pendingState = 0;
	}

	/**
	 * Starts the loop, or resumes it on the screen it was on.
	 */
	public final void start() {
		Display.getDisplay(midlet).setCurrent(this);
		if (thread != null)
			return;
		lastTick = Utils.currentTime();
		thread = new Thread(this);
		thread.start();
	}

	public final void pause() {
		thread = null;
	}

	public final void shutdown() {
		thread = null;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null)
				players[i].close();
			players[i] = null;
		}
	}

	public final void run() {
		while (thread == Thread.currentThread()) {
			long begin = Utils.currentTime();
			synchronized (this) {
				tick();
			}
			repaint();
			serviceRepaints();
			long wait = TICK - (Utils.currentTime() - begin);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				// The loop goes on.
			}
		}
	}

	/**
	 * Applies the screen asked for, then updates the current one.
	 */
	final void tick() {
		long now = Utils.currentTime();
		if (pendingState != -1)
			applyScreen();
		keyCode = pressed;
		pressed = 0;
		switch (screen) {
		case 0:
			splash.update();
			break;
		case 1:
			menu.update();
			break;
		case 2:
			if (phase == 0) {
				if (dialog.advance())
					phase = 1;
			} else {
				level.updateEntities();
				elapsedTime += now - lastTick;
			}
			break;
		case 3:
			results.update();
			break;
		}
		lastTick = now;
	}

	private final void applyScreen() {
		int id = pendingState;
		pendingState = -1;
		switch (screen) {
		case 0:
			splash.releaseImages();
			break;
		case 1:
			menu.exit();
			break;
		case 3:
			results.dispose();
			// The stars and the best score are kept across runs.
			Utils.save();
			break;
		}
		if (unloadLevel && level != null) {
			level.unload();
			level = null;
		}
		unloadLevel = false;
		switch (id) {
		case 0:
			splash.start();
			break;
		case 1:
			menu.enter();
			break;
		case 4:
			midlet.quit();
			break;
		case 5:
			levelIndex = 0;
			stageIndex = 0;
			totalScore = 0;
			coins = 0;
			id = 2;
			// A new game plays its first stage.
		case 2:
			startStage();
			break;
		}
		screen = id;
	}

	private final void startStage() {
		if (level != null)
			level.unload();
		level = new Level();
		int index = levelIndex * stageCount + stageIndex;
		level.setTileImages(tileImages[levelIndex]);
		level.loadLevel(stages[index]);
		level.resetCounters();
		health = 3;
		boostTimer = 0;
		dialog.start(ResourceReader.loadString(13 + index),
				ResourceReader.loadImage(levelIndex == 0 ? 86 : 88), 2000);
	}

	/**
	 * Asks for a screen; with unload set the stage's Level is unloaded when it opens.
	 */
	static final void changeScreen(int id, boolean unload) {
		pendingState = id;
		unloadLevel = unload;
	}

	/**
	 * True while a stage follows the current one.
	 */
	static final boolean hasNextStage() {
		return levelIndex < levelCount - 1 || stageIndex < stageCount - 1;
	}

	/**
	 * The stage is over: its results open and the position moves on to the next stage.
	 */
	static final void finishStage() {
		results.init();
		if (hasNextStage()) {
			if (++stageIndex == stageCount) {
				stageIndex = 0;
				levelIndex++;
			}
		}
		changeScreen(3, false);
	}

	/**
	 * A number from lo to hi, both included.
	 */
	static final int random(int lo, int hi) {
		return lo + randomizer.nextInt(hi - lo + 1);
	}

	static final void playSound(int n) {
		if (!Utils.sound)
			return;
		try {
			if (players[n] == null) {
				players[n] = Manager.createPlayer(new ByteArrayInputStream(ResourceReader.loadBytes(120 + n)), "audio/x-wav");
				players[n].setLoopCount(n == 3 ? -1 : 1);
			}
			players[n].stop();
			players[n].setMediaTime(0);
			players[n].start();
		} catch (Exception e) {
			// A machine with no audio line plays nothing, and the game goes on.
		}
	}

	/**
	 * The music loops from a new game on, while the sound is on.
	 */
	static final void setMusic(boolean on) {
		music = on;
		if (on)
			playSound(3);
		else
			Utils.stopSound(3);
	}

	/**
	 * Kept across runs; turning it off stops every sound.
	 */
	static final void setSound(boolean on) {
		Utils.sound = on;
		Utils.save();
		if (!on) {
			for (int i = 0; i < players.length; i++)
				Utils.stopSound(i);
		} else if (music)
			playSound(3);
	}

	protected final synchronized void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		switch (screen) {
		case 0:
			splash.paint(g);
			break;
		case 1:
			menu.paint(g);
			break;
		case 2:
			if (phase == 0) {
				dialog.paint(g);
				break;
			}
			level.paint(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString(new StringBuffer().append(ResourceReader.loadString(25)).append(' ')
					.append(health).append("  ").append(ResourceReader.loadString(26)).append(' ')
					.append(lives).append("  ").append(ResourceReader.loadString(27)).append(' ')
					.append(coins).toString(), screenWidth >> 1, level.viewY - 4,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 3:
			results.paint(g);
			break;
		}
	}

	protected final void keyPressed(int code) {
		int bit = keyBit(code);
		input |= bit;
		pressed |= bit;
	}

	protected final void keyReleased(int code) {
		input &= ~keyBit(code);
	}

	private final int keyBit(int code) {
		if (code == -6)
			return 32;
		if (code == -7)
			return 64;
		switch (getGameAction(code)) {
		case LEFT:
			return 1;
		case RIGHT:
			return 2;
		case UP:
			return 4;
		case DOWN:
			return 8;
		case FIRE:
			return 16;
		}
		return 0;
	}
}
