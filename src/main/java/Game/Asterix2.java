/*
 * Lifecycle entry: startApp builds the game canvas once and starts it on each call, pauseApp
 * pauses it, and quit shuts it down and exits.
 */
package Game;

import javax.microedition.midlet.MIDlet;

public final class Asterix2 extends MIDlet {

	GameCanvas game;

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	protected final void startApp() {
		if (game == null)
			game = new GameCanvas(this);
		game.start();
	}

	protected final void pauseApp() {
		if (game != null)
			game.pause();
	}

	protected final void destroyApp(boolean isSystem) {
		if (isSystem) {
			game.shutdown();
			game = null;
		}
	}
}
