/*
 * Plays stages through the real game loop, one tick at a time, after starting them with Phone.play
 * or through the menu, and checks movement, pickups, damage, falls, lost lives and the actor types
 * each stage holds. Positions are read as x >> 16 in pixels, and players are put at y 79, just
 * above the ground's top at 80. Each test waits in bounded loops of single ticks for the event it
 * checks, so a failure shows as a wrong value rather than a hang.
 */
package Game;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The first stage: the player at x 16, coins at 48, 64 and 80, an enemy patrolling 160 to 208, a
 * pit from 240 to 255 and the goal at 480, on ground whose top is y 80.
 */
public class PlayTest {

	@Test
	public void newGameShowsTheDialogThenWalkingPicksUpCoins() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		// The right soft key answers the New game question, and the next tick applies screen 2
		// with its dialog as phase 0.
		Phone.press(-7);
		Phone.tick(1);
		assertEquals(2, GameCanvas.screen);
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(0, GameCanvas.stageIndex);
		assertEquals(0, GameCanvas.phase);
		Phone.paint();
		Phone.press(Canvas.FIRE);
		Phone.tick(1);
		assertEquals(1, GameCanvas.phase);
		// Sixty ticks walking right pass the coins at 48, 64 and 80, so both the game's coin total
		// and the stage counter reach 3.
		Phone.hold(Canvas.RIGHT, 60);
		assertTrue(GameCanvas.player.x >> 16 > 100);
		assertEquals(3, GameCanvas.coins);
		assertEquals(3, Utils.coinCount);
		assertTrue(GameCanvas.level.cameraX > 0);
		// The heads-up line is drawn in the bar above the view.
		Image screen = Phone.paint();
		// One int per pixel of the rows above the view; the heads-up text is drawn in 0xffffff, so
		// any pure white pixel there counts as text.
		int[] bar = new int[GameCanvas.screenWidth * GameCanvas.level.viewY];
		screen.getRGB(bar, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.level.viewY);
		boolean text = false;
		for (int i = 0; i < bar.length; i++)
			text |= (bar[i] & 0xffffff) == 0xffffff;
		assertTrue(text);
	}

	@Test
	public void upJumpsDownCrouchesFireAttacks() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		// Ten ticks let the player settle before the jump; the twenty after it let it land before
		// crouching.
		Phone.tick(10);
		Phone.press(Canvas.UP);
		assertEquals(3, GameCanvas.player.state);
		assertTrue(GameCanvas.player.velocityY < 0);
		Phone.tick(20);
		Phone.hold(Canvas.DOWN, 3);
		assertEquals(2, GameCanvas.player.state);
		assertEquals(12, GameCanvas.player.sprite.getImageHeight());
		Phone.tick(2);
		Phone.press(Canvas.FIRE);
		assertEquals(6, GameCanvas.player.state);
	}

	@Test
	public void anEnemysHitLowersHealthKnocksBackAndBlinks() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		Actor enemy = Phone.find(2);
		// Eight pixels left of the enemy, the player is caught by its patrol within 40 ticks.
		Actor player = Phone.place((enemy.x >> 16) - 8, 79);
		for (int i = 0; i < 40 && GameCanvas.health == 3; i++)
			Phone.tick(1);
		assertEquals(2, GameCanvas.health);
		assertEquals(7, player.state);
		// Negative velocityX pushes the player left, away from the enemy on its right.
		assertTrue(player.velocityX < 0);
		boolean shown = player.sprite.isVisible();
		Phone.tick(1);
		// The visibility flips between two ticks while the hit state lasts.
		assertTrue(shown != player.sprite.isVisible());
	}

	@Test
	public void aBeatenEnemyDropsAGem() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		Actor enemy = Phone.find(2);
		// Eighteen pixels leaves room for the attack to reach the enemy without touching it first.
		Phone.place((enemy.x >> 16) - 18, 79);
		Phone.tick(2);
		Phone.press(Canvas.FIRE);
		for (int i = 0; i < 10 && enemy.state != 8; i++)
			Phone.tick(1);
		assertEquals(8, enemy.state);
		Actor gem = Phone.find(4);
		assertEquals(5, gem.itemType);
		Phone.tick(20);
		Phone.place(gem.x >> 16, 79);
		Phone.tick(2);
		assertEquals(1, Utils.gemCount);
	}

	@Test
	public void fallingOffTheMapCostsALifeAndRespawns() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		// The player stands two ticks at x 230, before the pit at 240, then drops into it at 250;
		// the respawn point is then compared with Actor.savedX.
		Phone.place(230, 79);
		Phone.tick(2);
		Phone.place(250, 79);
		for (int i = 0; i < 60 && GameCanvas.lives == 3; i++)
			Phone.tick(1);
		assertEquals(2, GameCanvas.lives);
		assertEquals(3, GameCanvas.health);
		assertEquals(Actor.savedX, GameCanvas.player.x);
		assertEquals(79, GameCanvas.player.y >> 16);
	}

	@Test
	public void withNoLivesLeftTheMenuComesBack() throws Exception {
		Phone.start();
		Phone.play(0, 0);
		GameCanvas.lives = 0;
		Phone.place(250, 79);
		// The loop stops as soon as a screen is asked for; the Level still exists, because the
		// change and its unload are only applied at the next tick.
		for (int i = 0; i < 60 && GameCanvas.pendingState == -1; i++)
			Phone.tick(1);
		assertNotNull(GameCanvas.level);
		Phone.tick(1);
		assertEquals(1, GameCanvas.screen);
		assertNull(GameCanvas.level);
	}

	@Test
	public void theFallingHazardDropsOnThePlayerBelowIt() throws Exception {
		Phone.start();
		Phone.play(1, 0);
		Actor hazard = Phone.find(8);
		Phone.place(hazard.x >> 16, 79);
		for (int i = 0; i < 30 && GameCanvas.health == 3; i++)
			Phone.tick(1);
		// One hit from this hazard takes health from 3 to 1.
		assertEquals(1, GameCanvas.health);
		Phone.tick(10);
		assertNull(Phone.find(8));
	}

	@Test
	public void theStagesHoldEveryActorAndItemType() throws Exception {
		Phone.start();
		Set types = new HashSet();
		for (int i = 0; i < 4; i++) {
			// i / 2 and i % 2 give level and stage: (0,0), (0,1), (1,0), (1,1).
			Phone.play(i / 2, i % 2);
			assertTrue(Phone.types().contains(Integer.valueOf(0)));
			types.addAll(Phone.types());
		}
		// Items count as 100 + item type, as Phone.types reports them.
		int[] all = { 0, 1, 2, 3, 6, 8, 9, 10, 11, 12, 13, 100, 101, 102, 103, 104 };
		for (int i = 0; i < all.length; i++)
			assertTrue(String.valueOf(all[i]), types.contains(Integer.valueOf(all[i])));
	}
}
