/**
 * Per-map totals of the stat/weapon sources the loader finds.
 */
public final class Stats {

	public static int[] counts = new int[14];

	/** Called after a map is loaded: hands the totals to the bots' weighted weapon choice. */
	public static void refresh() {
		// Must run before accumulateCounts, which works on the copied totals.
		for (int i = 0; i < 14; i++) {
			BotController.sourceCounts[i] = counts[i];
		}
		BotController.accumulateCounts();
	}
}
