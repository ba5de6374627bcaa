/*
 * Runs the front-end menu as a small state machine over a scrolling backdrop. setState builds each
 * screen as either a list of text items or a message with two soft-key choices. update moves the
 * selection and calls updateState on confirm. updateState maps the current state plus the chosen
 * item or soft key to the next state, or hands off to GameCanvas to leave the menu. States 14 and
 * 16 scroll a message upward and move on by themselves once it has passed.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	private Image logo;

	private Image banner;

	private String[] menuItems;

	private byte itemCount;

	private byte maxItems;

	private byte selected;

	private Cursor cursor;

	private String message;

	private boolean messageVisible;

	private int scrollOffset;

	private int messageHeight;

	private long messageTime;

	private byte menuState;

	private boolean hasSavedGame;

	public final void enter() {
		// The logo is loaded only on screens at least 112 pixels tall; when it is null, paint
		// leaves out its space.
		if (GameCanvas.screenHeight >= 112)
			logo = ResourceReader.loadImage(93);
		else
			logo = null;
		banner = ResourceReader.loadImage(90);
		cursor = new Cursor();
		message = null;
		messageVisible = false;
		Backdrop.loadBackdrop(94);
		Backdrop.start(1, 1, 30L);
		// Whether flag 2 is set decides if state 1 offers a third item.
		hasSavedGame = Utils.isSet(2);
		setState((byte) 0);
	}

	public final void exit() {
		banner = null;
		logo = null;
		cursor = null;
		message = null;
		clearItems();
	}

	/**
	 * Resets the count and selection and makes capacity slots; addItem drops anything past
	 * capacity.
	 */
	private final void allocItems(int capacity) {

		itemCount = 0;
		selected = 0;
		maxItems = (byte) capacity;
		menuItems = new String[capacity];
		for (byte i = 0; i < capacity; i++)
			menuItems[i] = new String();
	}

	private final void setState(byte state) {
		clearItems();

		cursor.setSoftKeys(false, false);
		menuState = state;
		switch (state) {
		case 0:

			allocItems(4);

			addItem(ResourceReader.loadString(2));
			addItem(ResourceReader.loadString(3));
			addItem(ResourceReader.loadString(4));
			addItem(ResourceReader.loadString(5));
			break;
		case 1:
			int capacity = 2;
			if (hasSavedGame)
				capacity++;

			allocItems(capacity);

			addItem(ResourceReader.loadString(6));
			if (hasSavedGame)
				addItem(ResourceReader.loadString(7));
			addItem(ResourceReader.loadString(8));
			break;
		case 2:
			message = ResourceReader.loadString(31);
			cursor.setSoftKeys(true, true);
			cursor.setSoftKeyLabels(ResourceReader.loadString(1),
					ResourceReader.loadString(0));
			break;
		case 4:
			message = ResourceReader.loadString(11);
			cursor.setSoftKeys(true, true);
			cursor.setSoftKeyLabels(ResourceReader.loadString(1),
					ResourceReader.loadString(0));
			break;
		case 5:
			message = ResourceReader.loadString(12);
			cursor.setSoftKeys(true, true);
			cursor.setSoftKeyLabels(ResourceReader.loadString(1),
					ResourceReader.loadString(0));
			break;
		case 9:
			allocItems(3);

			addItem(ResourceReader.loadString(9));
			addItem(ResourceReader.loadString(33));
			addItem(ResourceReader.loadString(8));
			break;
		case 14:
			showMessage(24);
			break;
		case 15:
			allocItems(2);
			addItem(ResourceReader.loadString(10));
			addItem(ResourceReader.loadString(8));
			break;
		case 16:
			showMessage(32);
			break;
		case 17:
			message = ResourceReader.loadString(34);
			cursor.setSoftKeys(true, true);
			cursor.setSoftKeyLabels(ResourceReader.loadString(1),
					ResourceReader.loadString(0));
			break;
		}

	}

	private final void updateState() {
		message = null;
		cursor.setSoftKeys(false, false);
		hideMessage();
		switch (menuState) {
		case 0:
			switch (selected) {
			case 0:
				setState((byte) 1);
				break;
			case 1:
				setState((byte) 9);
				break;
			case 2:
				setState((byte) 15);
				break;
			case 3:
				setState((byte) 2);
				break;
			}
			break;
		case 1:
			// Item indices depend on the saved game: with one, index 1 is the extra item, and
			// without one, index 1 is the back item.
			if (hasSavedGame) {
				switch (selected) {
				case 0:
					setState((byte) 4);
					break;
				case 1:
					setState((byte) 5);
					break;
				case 2:
					setState((byte) 0);
					break;
				}
			} else {
				switch (selected) {
				case 0:
					setState((byte) 4);
					break;
				case 1:
					setState((byte) 0);
					break;
				}
			}
			break;
		case 2:
			// cursor.selected holds the chosen soft key and is -1 when none is chosen. Here 0
			// returns to the main list, and the other key sets GameCanvas.pendingState to 4.
			if (cursor.selected == 0)
				setState((byte) 0);
			else
				GameCanvas.pendingState = 4;
			break;
		case 4:
			if (cursor.selected == 0) {
				setState((byte) 1);
				break;
			}

			GameCanvas.setMusic(true);
			GameCanvas.changeScreen(5, false);
			break;
		case 5:
			if (cursor.selected == 1) {
				GameCanvas.playSound(2);
				GameCanvas.changeScreen(2, false);
			} else
				setState((byte) 1);
			break;
		case 9:
			switch (selected) {
			case 0:
				setState((byte) 14);
				break;
			case 1:
				setState((byte) 17);
				break;
			case 2:
				setState((byte) 0);
				break;
			}
			break;
		case 14:
			setState((byte) 9);
			break;
		case 15:
			if (selected == 0)
				setState((byte) 16);
			else
				setState((byte) 0);
			break;
		case 16:
			setState((byte) 15);
			break;
		case 17:
			// Soft key 0 turns sound off and the other turns it on. Sound 1 is stopped either way
			// before returning to state 9.
			if (cursor.selected == 0)
				GameCanvas.setSound(false);
			else
				GameCanvas.setSound(true);
			Utils.stopSound(1);
			setState((byte) 9);
			break;
		}
	}

	private final void addItem(String text) {

		if (itemCount >= maxItems)
			return;
		menuItems[itemCount] = text;
		itemCount++;
	}

	private final void showMessage(int resource) {
		message = ResourceReader.loadString(resource);
		messageVisible = true;
		scrollOffset = 0;
		messageHeight = 0;
		messageTime = Utils.currentTime();
	}

	private final void hideMessage() {
		message = null;
		messageVisible = false;
	}

	private final void clearItems() {

		// maxItems 0 means no list was allocated, as in the message states, so there is nothing to
		// clear.
		if (maxItems > 0) {
			for (byte i = 0; i < maxItems; i++)
				menuItems[i] = null;
			menuItems = null;
			maxItems = itemCount = 0;
		}
		selected = 0;
	}

	public final void update() {
		Backdrop.scroll();
		// Input is ignored while GameCanvas has a pending screen change, but the backdrop keeps
		// scrolling.
		if (GameCanvas.pendingState != -1)
			return;
		if (cursor != null)
			cursor.update();

		if (GameCanvas.keyCode == 4) {
			// Key code 4 steps the selection back and key code 8 steps it forward, both wrapping:
			// with 3 items, stepping back from 0 gives 2.
			if (--selected < 0)
				selected = (byte) (itemCount - 1);
		} else if (GameCanvas.keyCode == 8)
			if (++selected >= itemCount)
				selected = 0;

		// Key code 16, or any soft-key choice, confirms the current state.
		if (GameCanvas.keyCode == 16
				|| (cursor.isActive() && cursor.selected != -1))
			updateState();

		if (messageVisible) {
			// Every 10 ms the message rises half a pixel (32768 in 16.16). Once it has risen its
			// full measured height the state advances, which cannot happen before paint has
			// measured it.
			if (Utils.currentTime() >= messageTime + 10L) {
				messageTime = Utils.currentTime();

				scrollOffset += 32768;
				if (messageHeight != 0 && scrollOffset >> 16 >= messageHeight)
					updateState();
			}
		}
	}

	public final void paint(Graphics canvas) {
		int centerY = 0, lineBase = 0, textHeight = 0, lineHeight = 0;

		Backdrop.paint(canvas);

		// On screens taller than 120 the layout is centred as a 128-pixel block, so a height of
		// 208 gives a top of 40.
		if (GameCanvas.screenHeight > 120)
			centerY = GameCanvas.screenHeight / 2 - 64;

		if (logo != null) {
			// Short screens get a smaller gap around the logo, 18 above and 16 below instead of 24
			// each. The bottom anchor at half the logo's height below centerY centres the logo on
			// centerY.
			if (GameCanvas.screenHeight < 127)

				centerY += 18;
			else

				centerY += 24;
			canvas.drawImage(logo, GameCanvas.screenWidth / 2, centerY
					+ (logo.getHeight() / 2), Graphics.HCENTER
					| Graphics.BOTTOM);

			if (GameCanvas.screenHeight < 127)
				centerY += 16;
			else

				centerY += 24;
		}

		textHeight = GameCanvas.font.getHeight();
		lineHeight = 13;
		lineBase = lineHeight;

		lineBase += centerY;
		for (int i = 0; i < itemCount; i++) {
			if (i == selected) {
				if (GameCanvas.screenWidth > 128) {

					// On screens wider than 128, two banner images flank the selected item. With
					// width 176, text 60 and banner 10, bannerWidth is 90, which puts their
					// centres at 43 and 133.
					int bannerWidth = GameCanvas.font
							.stringWidth(menuItems[i])
							+ banner.getWidth() + 20;
					canvas.drawImage(banner, (GameCanvas.screenWidth - bannerWidth) >> 1,
							lineBase, Graphics.HCENTER | Graphics.VCENTER);
					canvas.drawImage(banner, (GameCanvas.screenWidth + bannerWidth) >> 1,
							lineBase, Graphics.HCENTER | Graphics.VCENTER);
				}
				canvas.setColor(255, 255, 255);
			} else
				canvas.setColor(128, 128, 128);

			canvas.drawString(menuItems[i], GameCanvas.screenWidth / 2, lineBase
					+ textHeight / 2 + GameCanvas.textOffsetY,
					Graphics.HCENTER | Graphics.BOTTOM);
			// Rows stay at least 13 pixels apart even with a smaller font.
			lineBase += textHeight > 13 ? textHeight : 13;
		}

		if (message != null) {
			lineBase += 4;

			// The height is measured only while it is zero, and showMessage resets it to zero.
			if (messageHeight == 0) {
				messageHeight = Utils.measureText(message, canvas);
			}

			canvas.setColor(0xffffff);
			// The clip starts just above the message's first line, so text scrolled upward is cut
			// off there and does not overdraw the item list.
			canvas.setClip(0, lineBase - textHeight + 1, GameCanvas.screenWidth,
					GameCanvas.screenHeight - (lineBase - textHeight + 1));

			lineBase = lineBase - (messageVisible ? scrollOffset >> 16 : 0);
			Utils.drawText(message, GameCanvas.screenWidth / 2, lineBase, canvas);
		}

		if (cursor != null)
			cursor.paint(canvas);
	}
}
