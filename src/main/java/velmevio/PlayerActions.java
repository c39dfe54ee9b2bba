package velmevio;

/** The hero's handler: movement and wall collision, skills and party, hero actions (groups 11 and 15, types 0 and 26). */
final class PlayerActions {

    Actor player;
    SkillInfo[] skills;
    BattleInfo[] heroSprites = new BattleInfo[3];
    BattleInfo[] skillSprites = new BattleInfo[30];
    IconRow[] rows = new IconRow[5];

    PlayerActions() {
        for (int i = 0; i < 3; i++) {
            heroSprites[i] = new BattleInfo();
        }
        for (int i = 0; i < 30; i++) {
            skillSprites[i] = new BattleInfo();
        }
        for (int i = 0; i < 5; i++) {
            rows[i] = new IconRow();
        }
    }

    static boolean hasBuff(Actor actor, int buff) {
        return false;
    }

    static void resetSkillFlags(Actor actor) {
    }

    void moveActor(Actor actor) {
    }

    boolean collidesWithWall(Actor actor, int x, int y, FleeState hit) {
        return false;
    }

    boolean snapToGround(Actor actor, int fromY, int x, int y, IntValue ground) {
        return false;
    }

    boolean isBlocked(Actor actor, int x, int y) {
        return false;
    }

    boolean isColumnBlocked(int column) {
        return false;
    }

    boolean hasSkill(int skill) {
        return false;
    }

    int getSkillValue(int skill) {
        return 0;
    }

    int getSkillChance(short skill) {
        return 0;
    }

    int getSkillDuration(int skill) {
        return 0;
    }

    int getSkillBonus(int skill) {
        return 0;
    }

    void loadItems(int count) {
    }

    void refreshHeroes() {
    }

    void selectHero(int hero) {
    }

    void loadPetTable() {
    }

    void refreshStats() {
    }

    void resetSkills(int hero) {
    }

    void applyStat(int stat, int value) {
    }

    void reset() {
    }

    void handleEvent(IntValue event) {
    }

    short getItemCost(short item) {
        return 0;
    }

    void spend(int amount, short item) {
    }

    void face(Actor actor, int direction) {
    }

    int levelCap(int weapon) {
        return 0;
    }

    int levelExp(int weapon) {
        return 0;
    }

    int maxCooldown(int item) {
        return 0;
    }

    void beginAction(Actor actor, int anim, boolean flag, int value) {
    }

    void initType0(Actor actor) {
    }

    void drawType0(Actor actor) {
    }

    void updateType0(Actor actor) {
    }

    void initType26(Actor actor) {
    }

    void drawType26(Actor actor) {
    }

    void updateType26(Actor actor) {
    }

    void onUpdate11_0(Actor actor) {
    }

    boolean onEvent11_0(Actor actor, GameEvent event) {
        return false;
    }

    void onEnter11_1(Actor actor) {
    }

    void onUpdate11_1(Actor actor) {
    }

    boolean onEvent11_1(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_2(Actor actor) {
    }

    boolean onEvent11_2(Actor actor, GameEvent event) {
        return false;
    }

    void onEnter11_3(Actor actor) {
    }

    void onUpdate11_3(Actor actor) {
    }

    boolean onEvent11_3(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_4(Actor actor) {
    }

    void onEnter11_5(Actor actor) {
    }

    void onUpdate11_5(Actor actor) {
    }

    boolean onEvent11_5(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_6(Actor actor) {
    }

    boolean onEvent11_6(GameEvent event) {
        return false;
    }

    void onEnter11_7(Actor actor) {
    }

    void onUpdate11_7(Actor actor) {
    }

    void onExit11_7() {
    }

    void onUpdate11_8(Actor actor) {
    }

    boolean onEvent11_8(GameEvent event) {
        return false;
    }

    void onUpdate11_9(Actor actor) {
    }

    void onUpdate11_10(Actor actor) {
    }

    void onUpdate11_11(Actor actor) {
    }

    boolean onEvent11_11(GameEvent event) {
        return false;
    }

    void onUpdate11_12(Actor actor) {
    }

    boolean onEvent11_12(GameEvent event) {
        return false;
    }

    void onUpdate11_13(Actor actor) {
    }

    void onUpdate11_14(Actor actor) {
    }

    boolean onEvent11_14(GameEvent event) {
        return false;
    }

    void onUpdate11_15(Actor actor) {
    }

    void onUpdate11_16(Actor actor) {
    }

    boolean onEvent11_16(GameEvent event) {
        return false;
    }

    void onUpdate11_17(Actor actor) {
    }

    void onUpdate11_18(Actor actor) {
    }

    boolean onEvent11_18(GameEvent event) {
        return false;
    }

    void onUpdate11_19(Actor actor) {
    }

    boolean onEvent11_19(GameEvent event) {
        return false;
    }

    void onUpdate11_20(Actor actor) {
    }

    boolean onEvent11_20(GameEvent event) {
        return false;
    }

    void onEnter11_21(Actor actor) {
    }

    void onUpdate11_21(Actor actor) {
    }

    boolean onEvent11_21(GameEvent event) {
        return false;
    }

    void onExit11_21(Actor actor) {
    }

    void onUpdate11_22(Actor actor) {
    }

    boolean onEvent11_22(GameEvent event) {
        return false;
    }

    void onUpdate11_23(Actor actor) {
    }

    boolean onEvent11_23(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_24(Actor actor) {
    }

    boolean onEvent11_24(GameEvent event) {
        return false;
    }

    void onUpdate11_25(Actor actor) {
    }

    boolean onEvent11_25(GameEvent event) {
        return false;
    }

    void onUpdate11_26(Actor actor) {
    }

    void onUpdate11_27(Actor actor) {
    }

    boolean onEvent11_27(GameEvent event) {
        return false;
    }

    void onUpdate11_28(Actor actor) {
    }

    void onUpdate11_29(Actor actor) {
    }

    boolean onEvent11_29(GameEvent event) {
        return false;
    }

    void onUpdate11_30(Actor actor) {
    }

    void onUpdate11_31(Actor actor) {
    }

    boolean onEvent11_31(GameEvent event) {
        return false;
    }

    void onUpdate11_32(Actor actor) {
    }

    boolean onEvent11_32(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_33(Actor actor) {
    }

    boolean onEvent11_33(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_34(Actor actor) {
    }

    boolean onEvent11_34(GameEvent event) {
        return false;
    }

    void onUpdate11_35(Actor actor) {
    }

    boolean onEvent11_35(GameEvent event) {
        return false;
    }

    void onUpdate11_36(Actor actor) {
    }

    boolean onEvent11_36(GameEvent event) {
        return false;
    }

    void onUpdate11_37(Actor actor) {
    }

    boolean onEvent11_37(GameEvent event) {
        return false;
    }

    void onUpdate11_38(Actor actor) {
    }

    boolean onEvent11_38(GameEvent event) {
        return false;
    }

    void onUpdate11_39(Actor actor) {
    }

    boolean onEvent11_39(GameEvent event) {
        return false;
    }

    void onUpdate11_40(Actor actor) {
    }

    boolean onEvent11_40(GameEvent event) {
        return false;
    }

    void onUpdate11_41(Actor actor) {
    }

    boolean onEvent11_41(GameEvent event) {
        return false;
    }

    void onUpdate11_42(Actor actor) {
    }

    boolean onEvent11_42(GameEvent event) {
        return false;
    }

    void onUpdate11_43(Actor actor) {
    }

    boolean onEvent11_43(GameEvent event) {
        return false;
    }

    void onUpdate11_44(Actor actor) {
    }

    boolean onEvent11_44(GameEvent event) {
        return false;
    }

    void onUpdate11_45(Actor actor) {
    }

    boolean onEvent11_45(GameEvent event) {
        return false;
    }

    void onUpdate11_46(Actor actor) {
    }

    void onUpdate11_47(Actor actor) {
    }

    boolean onEvent11_47(GameEvent event) {
        return false;
    }

    void onUpdate11_48(Actor actor) {
    }

    boolean onEvent11_48(GameEvent event) {
        return false;
    }

    void onUpdate11_49(Actor actor) {
    }

    boolean onEvent11_49(GameEvent event) {
        return false;
    }

    void onUpdate11_50(Actor actor) {
    }

    boolean onEvent11_50(GameEvent event) {
        return false;
    }

    void onUpdate11_51(Actor actor) {
    }

    boolean onEvent11_51(GameEvent event) {
        return false;
    }

    void onEnter11_52(Actor actor) {
    }

    void onUpdate11_52(Actor actor) {
    }

    void onExit11_52(Actor actor) {
    }

    void onUpdate11_53(Actor actor) {
    }

    boolean onEvent11_53(GameEvent event) {
        return false;
    }

    void onUpdate11_54(Actor actor) {
    }

    void onUpdate11_55(Actor actor) {
    }

    void onEnter11_56(Actor actor) {
    }

    void onUpdate11_56(Actor actor) {
    }

    void onExit11_56() {
    }

    void onUpdate11_57(Actor actor) {
    }

    boolean onEvent11_57(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_58(Actor actor) {
    }

    void onUpdate11_59(Actor actor) {
    }

    boolean onEvent11_59(Actor actor, GameEvent event) {
        return false;
    }

    void onEnter11_61(Actor actor) {
    }

    void onUpdate11_61(Actor actor) {
    }

    void onUpdate11_62(Actor actor) {
    }

    boolean onEvent11_62(Actor actor, GameEvent event) {
        return false;
    }

    void onUpdate11_63(Actor actor) {
    }

    void onExit11_63(Actor actor) {
    }

    void onUpdate11_64(Actor actor) {
    }

    void onUpdate11_65(Actor actor) {
    }

    void onUpdate15_0(Actor actor) {
    }

    void onUpdate15_1(Actor actor) {
    }

    void onUpdate15_2(Actor actor) {
    }
}
