/*
 * Holds one sprite frame table per actor type, indexed by the type number read from level data,
 * and loads or frees a table's frames on demand. Level loads the tables a level's records name
 * while building it, and unloads every non-null table when the level is dropped.
 */
package Game;

public final class ActionTable {

	public final SpriteDef[] actions;

	public static final ActionTable[] definitions = {
			new ActionTable(SpriteDef.playerFrames, 1, 0),
			new ActionTable(SpriteDef.goalFrames, 0, 0),
			new ActionTable(SpriteDef.enemyFrames, 0, 0),
			new ActionTable(SpriteDef.blockFrames, 0, 0),
			new ActionTable(SpriteDef.itemFrames, 0, 0),
			null,
			new ActionTable(SpriteDef.platformFrames, 0, 0),
			new ActionTable(SpriteDef.starFrames, 0, 0),
			new ActionTable(SpriteDef.hazardFrames, 0, 0),
			new ActionTable(SpriteDef.secondEnemyFrames, 0, 0),
			new ActionTable(SpriteDef.breakableFrames, 0, 0),
			new ActionTable(SpriteDef.smallBlockFrames, 0, 0),
			new ActionTable(SpriteDef.ballFrames, 0, 0),
			new ActionTable(SpriteDef.springFrames, 0, 0), null, null, null,
			null, null };

	public ActionTable(SpriteDef[] options, int order, int source) {
		actions = options;
	}

	/**
	 * Frames with id 0 are skipped, and System.gc runs after each frame that is actually loaded.
	 */
	public final void loadImages() {
		int i = 0;
		while (i < actions.length) {
			if (actions[i].id != 0 && !actions[i].isLoaded()) {
				actions[i].load();
				System.gc();
			}
			i++;
		}
	}

	public final void unloadImages() {
		int i = 0;
		while (i < actions.length) {
			if (actions[i].id != 0 && actions[i].isLoaded())
				actions[i].unload();
			i++;
		}
	}
}
