/*
 * Checks that the splash gives way to the menu on FIRE, and that pausing and restarting the MIDlet
 * keep the same canvas and its screen.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashComesFirstAndFireSkipsToMenu() throws Exception {
		Phone.start();
		GameCanvas.changeScreen(0, false);
		Phone.tick(1);
		assertEquals(0, GameCanvas.screen);
		Phone.paint();
		Phone.press(Canvas.FIRE);
		// FIRE asks for the menu, and it opens on a later tick.
		Phone.tick(2);
		assertEquals(1, GameCanvas.screen);
		Phone.paint();
	}

	@Test
	public void pauseThenStartGoesOnOnTheSameScreen() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.midlet.pauseApp();
		Phone.midlet.startApp();
		assertSame(Phone.canvas, Phone.midlet.game);
		// The restarted loop runs a few ticks of its own here.
		Thread.sleep(150);
		assertEquals(1, GameCanvas.screen);
		// Stops the loop again, so the next test drives the ticks itself.
		Phone.start();
	}
}
