/**
 * Writes coins, weapon counts, skill levels, item counts and gold to the "btautosave" record
 * store, then saves and disposes it. Each indexed list is preceded by its length under its own
 * key: 14 weapons, 11 skills and 6 item types.
 */
final class AutoSaveThread extends Thread {
    public final void run() {
        RecordStorage store = new RecordStorage("btautosave", false);
        store.setLong("btcoins", GameHelper.scoreB);
        store.setByte("wtypes", (byte) 14);

        int i;
        for (i = 0; i < 14; ++i) {
            store.setLong("wcount" + i, GameHelper.btSaveWeaponCounts[i]);
            if(GameHelper.debugLevel != 0)
                break;
        }

        store.setByte("sks", (byte)11);
        for (i = 0; i < 11; ++i) {
            store.setLong("sk" + i, GameHelper.btSaveSkillLevels[i]);
            if(GameHelper.debugLevel != 0)
                break;
        }
        store.setByte("pitypes", (byte)6);

        for (i = 0; i < 6; ++i) {
            store.setLong("picount" + i, GameHelper.btSaveItemCounts[i]);
            if(GameHelper.debugLevel != 0)
                return;
        }

        store.setLong("bm", GameHelper.gold);
        store.save();
        store.dispose();
    }
}
