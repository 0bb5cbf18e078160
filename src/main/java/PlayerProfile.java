// The loadout that the menu's inventory, shop and skill entries edit (GameScreen.playerProfile): ammo per weapon,
// count per item, skill levels, the equipped weapon and item (item slots count on from 14), and the use limit of item 0.
public final class PlayerProfile {
   public int[] weaponCounts;
   public int[] itemCounts;
   public int[] skillLevels;
   public int equippedWeapon;
   public int equippedItem;
   /**
    * The constructor does not set it, so it starts at 0. Unit.useItem counts the hero's uses of
    * item 0 here.
    */
   public int firstItemUsed;
   public int firstItemLimit;

   /**
    * The given arrays are kept as they are, so edits show through the caller's references too.
    */
   public PlayerProfile(int[] weaponCounts, int[] itemCounts, int[] skillLevels, int equippedWeapon, int equippedItem, int firstItemLimit) {
      this.weaponCounts = weaponCounts;
      this.itemCounts = itemCounts;
      this.skillLevels = skillLevels;
      this.equippedWeapon = equippedWeapon;
      this.equippedItem = equippedItem;
      this.firstItemLimit = firstItemLimit;
   }
}
