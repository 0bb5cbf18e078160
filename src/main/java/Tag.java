/**
 * Pairs a text label with a count that starts at zero.
 */
public final class Tag {
   public String label;
   public int count;

   public Tag(MessageLog log, String label) {
      this.label = label;
      this.count = 0;
   }
}
