package velmevio;

/** Assets.pack: the HUD sheet ("game_hotmenu" 0), the skill-icon sheet ("game_hotmenu" 1) and their playback records. */
final class AssetPack {

    BattleInfo hudSheet = new BattleInfo();
    BattleInfo itemSheet = new BattleInfo();
    Record cooldownAnim = new Record();
    Record markerAnim = new Record();
}
