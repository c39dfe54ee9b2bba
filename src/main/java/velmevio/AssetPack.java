package velmevio;

/** Assets.pack: shared HUD and menu sprite sheets and their playback records. */
final class AssetPack {

    BattleInfo hotmenuSkill = new BattleInfo();
    BattleInfo hotmenuItem = new BattleInfo();
    BattleInfo markerSprite = new BattleInfo();
    BattleInfo hudSheet = new BattleInfo();
    BattleInfo itemSheet = new BattleInfo();
    BattleInfo animation = new BattleInfo();
    Record cooldownAnim = new Record();
    Record markerAnim = new Record();
    Record animState = new Record();
}
