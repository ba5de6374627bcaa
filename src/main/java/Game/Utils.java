package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The clock, the settings kept across runs, wrapped text and the stage counters.
 */
public final class Utils {

	/**
	 * Per stage: extra lives, gems and coins picked up, and how many the stage holds.
	 */
	static int lifeCount, gemCount, coinCount;

	static int lifeTotal, gemTotal, coinTotal;

	/**
	 * Flag bits kept across runs: 1 the splash was seen or a level done, 2 a game was saved.
	 */
	private static int flags;

	static boolean sound = true;

	/**
	 * The stage that the saved game goes on with.
	 */
	static int savedLevel, savedStage;

	static final long currentTime() {
		return System.currentTimeMillis();
	}

	static final boolean isSet(int n) {
		return (flags & 1 << n) != 0;
	}

	/**
	 * Flag 2 saves the game: the current position is the one Continue plays.
	 */
	static final void setFlag(int n) {
		flags |= 1 << n;
		if (n == 2) {
			savedLevel = GameCanvas.levelIndex;
			savedStage = GameCanvas.stageIndex;
		}
		save();
	}

	/**
	 * Reads the record kept across runs, if there is one.
	 */
	static final void load() {
		try {
			RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				flags = in.readInt();
				sound = in.readBoolean();
				savedLevel = in.readInt();
				savedStage = in.readInt();
				GameCanvas.starMask = in.readInt();
				GameCanvas.doneMask = in.readInt();
				GameCanvas.bestScore = in.readInt();
				GameCanvas.bestStage = in.readInt();
				GameCanvas.bestLevel = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// No record store: the defaults stand.
		}
	}

	static final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(flags);
			out.writeBoolean(sound);
			out.writeInt(savedLevel);
			out.writeInt(savedStage);
			out.writeInt(GameCanvas.starMask);
			out.writeInt(GameCanvas.doneMask);
			out.writeInt(GameCanvas.bestScore);
			out.writeInt(GameCanvas.bestStage);
			out.writeInt(GameCanvas.bestLevel);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			// Nothing is kept where there is no record store.
		}
	}

	static final int measureText(String text, Graphics g) {
		return wrap(text, 0, 0, g, false);
	}

	static final void drawText(String text, int cx, int y, Graphics g) {
		wrap(text, cx, y, g, true);
	}

	/**
	 * Breaks the text between words into lines no wider than the screen less 8 px, each centred
	 * on cx, and returns their height. A word wider than that keeps a line of its own.
	 */
	private static final int wrap(String text, int cx, int y, Graphics g, boolean draw) {
		Font font = GameCanvas.font;
		int maxWidth = GameCanvas.screenWidth - 8;
		int length = text.length();
		int lines = 0;
		int start = 0;
		while (start < length) {
			int lineEnd = start;
			int pos = start;
			while (true) {
				int next = text.indexOf(' ', pos);
				if (next == -1)
					next = length;
				if (lineEnd > start && font.substringWidth(text, start, next - start) > maxWidth)
					break;
				lineEnd = next;
				if (next == length)
					break;
				pos = next + 1;
			}
			if (draw)
				g.drawString(text.substring(start, lineEnd), cx, y + lines * font.getHeight(),
						Graphics.HCENTER | Graphics.TOP);
			lines++;
			start = lineEnd + 1;
		}
		return lines * font.getHeight();
	}

	static final void stopSound(int n) {
		try {
			if (GameCanvas.players[n] != null)
				GameCanvas.players[n].stop();
		} catch (Exception e) {
			// A machine with no audio line has nothing to stop.
		}
	}
}
