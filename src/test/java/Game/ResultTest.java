/*
 * Finishes stages by putting the player just before the goal, then steps through the results
 * screen with FIRE and the soft keys and checks the score, the stage totals, where the next stage
 * is, and the saved game and star kept in the record store.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ResultTest {

	/**
	 * Walks the player into the stage's goal and waits for the results.
	 */
	private static void finish(int goalX) throws InterruptedException {
		// Ten pixels before the goal, the player reaches it within 40 ticks, and finishStage opens
		// screen 3.
		Phone.place(goalX - 10, 79);
		for (int i = 0; i < 40 && GameCanvas.screen == 2; i++)
			Phone.tick(1);
		assertEquals(3, GameCanvas.screen);
	}

	private static int state() throws Exception {
		// The results screen keeps its step in a private int field.
		return ((Integer) Phone.field(Phone.field(GameCanvas.class, "results"), "state")).intValue();
	}

	@Test
	public void resultsTallyTheStageThenNextPlaysTheNextOne() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		// Forty slot-0 items at 50 points each score 2000.
		Utils.lifeCount = 40;
		finish(480);
		// The asserted score scales the items' points by 1080000 over the ms played: 2000 points
		// in 540000 ms give 4000.
		assertEquals(2000L * 1080000 / GameCanvas.elapsedTime, ((Integer) Phone.field(Phone.field(GameCanvas.class, "results"), "roundScore")).intValue());
		// Stage 0 holds no extra life, one gem and five coins.
		assertEquals(0, Utils.lifeTotal);
		assertEquals(1, Utils.gemTotal);
		assertEquals(5, Utils.coinTotal);
		assertEquals(0, state());
		Phone.press(Canvas.FIRE);
		assertEquals(1, state());
		// FIRE answers no soft key outside a question.
		Phone.press(Canvas.FIRE);
		assertEquals(1, state());
		assertEquals(-1, GameCanvas.pendingState);
		// finishStage already moved the position to stage 1, so the right key starts it with its
		// dialog.
		Phone.press(-7);
		Phone.tick(1);
		assertEquals(2, GameCanvas.screen);
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(1, GameCanvas.stageIndex);
		assertEquals(0, GameCanvas.phase);
	}

	@Test
	public void aSavedGameContinuesAfterARestart() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		finish(480);
		Phone.press(Canvas.FIRE);
		Phone.press(-6);
		// Saving records the position that finishStage advanced, level 0 stage 1.
		Phone.press(-7);
		assertTrue(Utils.isSet(2));
		Phone.midlet.destroyApp(true);
		// Zeroing the value in memory means the 1 seen after the restart must come from the record
		// read by the new canvas.
		Utils.savedStage = 0;
		Phone.midlet.startApp();
		Phone.start();
		assertEquals(1, GameCanvas.stageIndex);
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		// DOWN then FIRE chooses the menu item that goes on with the saved game.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.press(-7);
		Phone.tick(1);
		assertEquals(2, GameCanvas.screen);
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(1, GameCanvas.stageIndex);
	}

	@Test
	public void aLevelsLastStageLeadsToTheNextLevelsFirst() throws Exception {
		Phone.start();
		Phone.play(0, 1);
		// stageIndex goes from 1 to 2, which equals stageCount, so it wraps to 0 and levelIndex
		// goes from 0 to 1.
		finish(600);
		assertEquals(1, GameCanvas.levelIndex);
		assertEquals(0, GameCanvas.stageIndex);
	}

	@Test
	public void afterTheLastStageOnlyTheMenuIsOffered() throws Exception {
		Phone.start();
		Phone.play(1, 1);
		finish(600);
		Phone.press(Canvas.FIRE);
		Phone.press(-6);
		// With no stage left the position stays, and this step offers no message.
		assertNull(Phone.field(Phone.field(GameCanvas.class, "results"), "message"));
		Phone.press(-7);
		Phone.tick(1);
		assertEquals(1, GameCanvas.screen);
		assertNull(GameCanvas.level);
	}

	@Test
	public void aStageWithEveryCounterCompleteEarnsAStarKeptAcrossRuns() throws Exception {
		Phone.start();
		Phone.play(1, 0);
		// Every counter equal to its total earns the stage's star.
		Utils.lifeCount = Utils.lifeTotal;
		Utils.gemCount = Utils.gemTotal;
		Utils.coinCount = Utils.coinTotal;
		finish(600);
		assertEquals(2, GameCanvas.starMask & 2);
		assertEquals(2, GameCanvas.doneMask & 2);
		// Leaving the results saves the record, so the star bit comes back after load.
		Phone.toMenu();
		GameCanvas.starMask = 0;
		Utils.load();
		assertEquals(2, GameCanvas.starMask & 2);
	}
}
