/** 
* A thread that writes the game progress to the autosave record store. 
*/
final class SaveThread extends Thread {

	public final void run() {
        int m = GameHelper.debugLevel;
		RecordStorage recordstorage;
		(recordstorage = new RecordStorage("autosave", false)).setByte("levels completed", GameHelper.flagByteA);
		recordstorage.setByte("cur level", GameHelper.flagByteB);
		recordstorage.setLong("xpn", GameHelper.elapsedMs);
		recordstorage.setLong("coins", GameHelper.scoreA);
		recordstorage.setByte("wtypes", (byte) 14);
		for (int i = 0; i < 14; i++) {
			recordstorage.setLong("wcount" + i, GameHelper.itemCounts[i]);
			recordstorage.setBoolean("wknown" + i, GameHelper.itemUnlocked[i]);
			if (m != 0)
				break;
		}
		recordstorage.setByte("sks", (byte) 11);
		for (int i = 0; i < 11; i++) {
			recordstorage.setLong("sk" + i, GameHelper.statCounts[i]);
			if (m != 0)
				break;
		}
		recordstorage.setByte("pitypes", (byte) 6);
		for (int i = 0; i < 6; i++) {
			recordstorage.setLong("picount" + i, GameHelper.tierCounts[i]);
			recordstorage.setBoolean("piknown" + i, GameHelper.tierUnlocked[i]);
            if (m!= 0)
				return;
			if (m != 0)
				break;
		}
		recordstorage.setByte("primr", GameHelper.modeByte);
		recordstorage.setByte("secnd", GameHelper.selectedSlot);
		recordstorage.setLong("lc", GameHelper.maxEnergy);
		recordstorage.save();
		recordstorage.dispose();
	}
}
