package Game;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, then stops its loop so that a test
 * drives the ticks and keys itself.
 */
final class Phone {

	static Asterix2 midlet;

	static GameCanvas canvas;

	static synchronized GameCanvas start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game.Asterix2" });
			for (int i = 0; i < 100 && (midlet = (Asterix2) MIDletBridge.getCurrentMIDlet()) == null; i++)
				Thread.sleep(50);
			for (int i = 0; i < 100 && midlet.game == null; i++)
				Thread.sleep(50);
		}
		canvas = midlet.game;
		canvas.pause();
		Thread.sleep(200);
		return canvas;
	}

	/**
	 * Ticks and paints, as the game loop does, with a ms between ticks so that play time passes.
	 */
	static void tick(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			synchronized (canvas) {
				canvas.tick();
			}
			paint();
			Thread.sleep(1);
		}
	}

	/**
	 * Presses a game action (Canvas.FIRE, ...) or a soft key (-6, -7) for one tick.
	 */
	static void press(int action) throws InterruptedException {
		hold(action, 1);
	}

	static void hold(int action, int ticks) throws InterruptedException {
		int code = action < 0 ? action : canvas.getKeyCode(action);
		canvas.keyPressed(code);
		tick(ticks);
		canvas.keyReleased(code);
	}

	static Image paint() {
		Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(image.getGraphics());
		return image;
	}

	/**
	 * From any screen to the main menu, its first item selected.
	 */
	static void toMenu() throws InterruptedException {
		GameCanvas.changeScreen(1, true);
		tick(1);
	}

	/**
	 * Plays the stage from the menu's New game, past its dialog.
	 */
	static void play(int levelIndex, int stageIndex) throws InterruptedException {
		toMenu();
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(-7);
		tick(1);
		GameCanvas.levelIndex = levelIndex;
		GameCanvas.stageIndex = stageIndex;
		GameCanvas.changeScreen(2, false);
		tick(1);
		press(Canvas.FIRE);
		tick(1);
	}

	/**
	 * Puts the player at a spot of the stage, standing and facing right.
	 */
	static Actor place(int x, int y) {
		Actor player = GameCanvas.player;
		player.setPosition(x, y);
		player.flags &= ~1;
		player.velocityX = player.velocityY = 0;
		return player;
	}

	static Actor find(int type) throws Exception {
		Actor sentinel = (Actor) field(GameCanvas.level, "sentinel");
		for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next)
			if (actor.typeId == type)
				return actor;
		return null;
	}

	/**
	 * Every actor type in the current stage, and every item type as 100 + item.
	 */
	static Set types() throws Exception {
		Set types = new HashSet();
		Actor sentinel = (Actor) field(GameCanvas.level, "sentinel");
		for (Actor actor = sentinel.next; actor != sentinel; actor = actor.next)
			types.add(Integer.valueOf(actor.typeId == 4 ? 100 + actor.itemType : actor.typeId));
		return types;
	}

	/**
	 * A private field's value, for the state that a screen keeps to itself.
	 */
	static Object field(Object owner, String name) throws Exception {
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	static int menuState() throws Exception {
		return ((Byte) field(field(GameCanvas.class, "menu"), "menuState")).intValue();
	}
}
