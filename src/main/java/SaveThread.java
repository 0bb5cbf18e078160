/** 
* A thread that writes the game progress to the autosave record store. 
*/
final class SaveThread extends Thread {

	/**
	 * Each value is written under a fixed key. The entry counts are stored first ("wtypes" 14,
	 * "sks" 11, "pitypes" 6) so that a reader knows how many numbered keys follow. The GameHelper
	 * arrays must have at least that many entries.
	 */
	public final void run() {
        int m = GameHelper.debugLevel;
		RecordStorage store;
		(store = new RecordStorage("autosave", false)).setByte("levels completed", GameHelper.levelsCompleted);
		store.setByte("cur level", GameHelper.currentLevel);
		store.setLong("xpn", GameHelper.elapsedMs);
		store.setLong("coins", GameHelper.scoreA);
		store.setByte("wtypes", (byte) 14);
		for (int i = 0; i < 14; i++) {
			store.setLong("wcount" + i, GameHelper.weaponCounts[i]);
			store.setBoolean("wknown" + i, GameHelper.weaponKnown[i]);
			if (m != 0)
				break;
		}
		store.setByte("sks", (byte) 11);
		for (int i = 0; i < 11; i++) {
			store.setLong("sk" + i, GameHelper.skillLevels[i]);
			if (m != 0)
				break;
		}
		store.setByte("pitypes", (byte) 6);
		for (int i = 0; i < 6; i++) {
			store.setLong("picount" + i, GameHelper.itemCounts[i]);
			store.setBoolean("piknown" + i, GameHelper.itemKnown[i]);
            if (m != 0)
				return;
			if (m != 0)
				break;
		}
		store.setByte("primr", GameHelper.equippedWeapon);
		store.setByte("secnd", GameHelper.equippedItem);
		store.setLong("lc", GameHelper.maxEnergy);
		// Nothing is written to storage until save is called. The store is disposed only
		// afterwards.
		store.save();
		store.dispose();
	}
}
