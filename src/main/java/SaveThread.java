/** 
* A thread that writes the game progress to the autosave record store. 
*/
final class SaveThread extends Thread {

	public final void run() {
        int debugLevel = GameHelper.debugLevel;
		RecordStorage recordstorage;
		(recordstorage = new RecordStorage("autosave", false)).setByte("levels completed", GameHelper.levelsCompleted);
		recordstorage.setByte("cur level", GameHelper.currentLevel);
		recordstorage.setLong("xpn", GameHelper.elapsedMs);
		recordstorage.setLong("coins", GameHelper.coins);
		recordstorage.setByte("wtypes", (byte) 14);
		for (int i = 0; i < 14; i++) {
			recordstorage.setLong("wcount" + i, GameHelper.weaponCounts[i]);
			recordstorage.setBoolean("wknown" + i, GameHelper.weaponKnown[i]);
			if (debugLevel != 0)
				break;
		}
		recordstorage.setByte("sks", (byte) 11);
		for (int i = 0; i < 11; i++) {
			recordstorage.setLong("sk" + i, GameHelper.skillLevels[i]);
			if (debugLevel != 0)
				break;
		}
		recordstorage.setByte("pitypes", (byte) 6);
		for (int i = 0; i < 6; i++) {
			recordstorage.setLong("picount" + i, GameHelper.itemCounts[i]);
			recordstorage.setBoolean("piknown" + i, GameHelper.itemKnown[i]);
            if (debugLevel != 0)
				return;
			if (debugLevel != 0)
				break;
		}
		recordstorage.setByte("primr", GameHelper.equippedWeapon);
		recordstorage.setByte("secnd", GameHelper.equippedItem);
		recordstorage.setLong("lc", GameHelper.maxEnergy);
		recordstorage.save();
		recordstorage.dispose();
	}
}
