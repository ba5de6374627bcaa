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
		Utils.sound = true;
		Utils.load();
		assertFalse(Utils.sound);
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
		for (int i = 0; i < 2000 && Phone.menuState() == 14; i++) {
			Phone.paint();
			Thread.sleep(11);
			Phone.tick(1);
		}
		assertEquals(9, Phone.menuState());
	}
}
