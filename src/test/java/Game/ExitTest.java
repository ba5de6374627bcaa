package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Closes the MIDlet, so it runs in a JVM of its own.
 */
public class ExitTest {

	@Test
	public void upWrapsToExitWhoseNoReturnsAndYesCloses() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		assertEquals(2, Phone.menuState());
		Phone.press(-6);
		assertEquals(0, Phone.menuState());
		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		Phone.press(-7);
		Phone.tick(1);
		assertNull(Phone.midlet.game);
	}
}
