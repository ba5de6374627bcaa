/*
 * Drives the main menu with Phone's key presses and checks the menu's private state number after
 * each step, the sound setting read back from the record store, and line wrapping measured without
 * drawing.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

	@Test
	public void soundAnswerIsKeptAcrossRuns() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		assertEquals(17, Phone.menuState());
		Phone.press(-6);
		assertFalse(Utils.sound);
		assertEquals(9, Phone.menuState());
		// Setting true first shows that the false read after load comes from the record that
		// setSound saved.
		Utils.sound = true;
		Utils.load();
		assertFalse(Utils.sound);
		// Turns the sound back on and saves it, so later tests in this JVM start with it on.
		GameCanvas.setSound(true);
	}

	@Test
	public void helpScrollsUpAndReturnsByItself() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		assertEquals(14, Phone.menuState());
		// Each pass paints, waits 11 ms and ticks, for up to 2000 passes, until the menu leaves
		// state 14 by itself.
		for (int i = 0; i < 2000 && Phone.menuState() == 14; i++) {
			Phone.paint();
			Thread.sleep(11);
			Phone.tick(1);
		}
		assertEquals(9, Phone.menuState());
	}

	@Test
	public void fireAnswersYesToAQuestion() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		assertEquals(4, Phone.menuState());
		// Only FIRE is newly pressed here, so keyCode is exactly 16 and the question's yes is
		// chosen; the next tick applies screen 2.
		Phone.press(Canvas.FIRE);
		Phone.tick(1);
		assertEquals(2, GameCanvas.screen);
	}

	@Test
	public void textWrapsBetweenWordsToTheScreenWidth() throws Exception {
		Phone.start();
		int line = GameCanvas.font.getHeight();
		// Measuring never touches the Graphics, so null works; the long single word still counts
		// one line, because a line's first word is always taken.
		assertEquals(line, Utils.measureText("Help", null));
		assertTrue(Utils.measureText("Words that make a line far wider than the screen", null) > line);
		assertEquals(line, Utils.measureText("Wordwiderthanthescreenwordwiderthanthescreenword", null));
	}
}
