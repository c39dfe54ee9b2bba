package velmevio;

/** Regular enemies (EM types 1-25 and others; AD groups 2, 4, 7, 9, 20, 24-26, 28, 30-33, 35, 39, 43, 44). */
public final class ActorStateMachine {
    public final void initType1(Actor actor) {
    }

    public final void drawType1(Actor actor) {
    }

    public final void updateType1(Actor actor) {
    }

    public final void initType2(Actor actor) {
    }

    public final void initType3(Actor actor) {
    }

    public final void initType4(Actor actor) {
    }

    public final void drawType4(Actor actor) {
    }

    public final void updateType4(Actor actor) {
    }

    public final void initType5(Actor actor) {
    }

    public final void initType6(Actor actor) {
    }

    public final void initType7(Actor actor) {
    }

    public final void drawType7(Actor actor) {
    }

    public final void updateType7(Actor actor) {
    }

    public final void initType8(Actor actor) {
    }

    public final void initType9(Actor actor) {
    }

    public final void drawType9(Actor actor) {
    }

    public final void updateType9(Actor actor) {
    }

    public final void initType10(Actor actor) {
    }

    public final void initType11(Actor actor) {
    }

    public final void initType12(Actor actor) {
    }

    public final void drawType12(Actor actor) {
    }

    public final void updateType12(Actor actor) {
    }

    public final void initType13(Actor actor) {
    }

    public final void initType14(Actor actor) {
    }

    public final void drawType14(Actor actor) {
    }

    public final void updateType14(Actor actor) {
    }

    public final void initType17(Actor actor) {
    }

    public final void drawType17(Actor actor) {
    }

    public final void updateType17(Actor actor) {
    }

    public final void initType18(Actor actor) {
    }

    public final void drawType18(Actor actor) {
    }

    public final void updateType18(Actor actor) {
    }

    public final void initType19(Actor actor) {
    }

    public final void initType20(Actor actor) {
    }

    public final void drawType20(Actor actor) {
    }

    public final void updateType20(Actor actor) {
    }

    public final void initType21(Actor actor) {
    }

    public final void initType22(Actor actor) {
    }

    public final void drawType22(Actor actor) {
    }

    public final void updateType22(Actor actor) {
    }

    public final void initType23(Actor actor) {
    }

    public final void initType24(Actor actor) {
    }

    public final void drawType24(Actor actor) {
    }

    public final void updateType24(Actor actor) {
    }

    public final void initType25(Actor actor) {
    }

    public final void initType47(Actor actor) {
    }

    public final void drawType47(Actor actor) {
    }

    public final void updateType47(Actor actor) {
    }

    public final void initType53(Actor actor) {
    }

    public final void drawType53(Actor actor) {
    }

    public final void updateType53(Actor actor) {
    }

    public final void initType60(Actor actor) {
    }

    public final void drawType60(Actor actor) {
    }

    public final void updateType60(Actor actor) {
    }

    public final void initType72(Actor actor) {
    }

    public final void drawType72(Actor actor) {
    }

    public final void updateType72(Actor actor) {
    }

    public final void initType73(Actor actor) {
    }

    public final void drawType73(Actor actor) {
    }

    public final void updateType73(Actor actor) {
    }

    public final void initType74(Actor actor) {
    }

    public final void drawType74(Actor actor) {
    }

    public final void updateType74(Actor actor) {
    }

    public final void onUpdate2_0(Actor actor) {
    }

    public final boolean onEvent2_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate2_1(Actor actor) {
    }

    public final void onUpdate2_2(Actor actor) {
    }

    public final void onUpdate2_3(Actor actor) {
    }

    public final void onUpdate2_4(Actor actor) {
    }

    public final void onUpdate2_5(Actor actor) {
    }

    public final void onUpdate2_6(Actor actor) {
    }

    public final void onUpdate4_0(Actor actor) {
    }

    public final boolean onEvent4_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate4_1(Actor actor) {
    }

    public final void onUpdate4_2(Actor actor) {
    }

    public final void onUpdate4_3(Actor actor) {
    }

    public final void onUpdate4_4(Actor actor) {
    }

    public final void onUpdate4_5(Actor actor) {
    }

    public final void onUpdate4_6(Actor actor) {
    }

    public final void onEnter4_7(Actor actor) {
    }

    public final void onUpdate4_7(Actor actor) {
    }

    public final void onUpdate4_8(Actor actor) {
    }

    public final void onUpdate4_9(Actor actor) {
    }

    public final void onUpdate4_10(Actor actor) {
    }

    public final void onEnter7_0(Actor actor) {
    }

    public final void onUpdate7_0(Actor actor) {
    }

    public final void onEnter7_1(Actor actor) {
    }

    public final void onUpdate7_1(Actor actor) {
    }

    public final void onUpdate7_2(Actor actor) {
    }

    public final void onUpdate9_0(Actor actor) {
    }

    public final boolean onEvent9_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate9_1(Actor actor) {
    }

    public final void onUpdate9_2(Actor actor) {
    }

    public final void onUpdate9_3(Actor actor) {
    }

    public final void onUpdate9_4(Actor actor) {
    }

    public final void onUpdate9_5(Actor actor) {
    }

    public final void onUpdate9_6(Actor actor) {
    }

    public final void onEnter9_7(Actor actor) {
    }

    public final void onUpdate9_7(Actor actor) {
    }

    public final void onUpdate9_8(Actor actor) {
    }

    public final void onUpdate9_9(Actor actor) {
    }

    public final void onUpdate9_10(Actor actor) {
    }

    public final void onUpdate9_11(Actor actor) {
    }

    public final void onUpdate9_12(Actor actor) {
    }

    public final void onUpdate20_0(Actor actor) {
    }

    public final boolean onEvent20_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate20_1(Actor actor) {
    }

    public final boolean onEvent20_1(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate20_2(Actor actor) {
    }

    public final void onUpdate20_3(Actor actor) {
    }

    public final void onUpdate20_4(Actor actor) {
    }

    public final void onUpdate20_5(Actor actor) {
    }

    public final void onEnter20_6(Actor actor) {
    }

    public final void onUpdate20_6(Actor actor) {
    }

    public final void onUpdate20_7(Actor actor) {
    }

    public final void onUpdate20_8(Actor actor) {
    }

    public final void onUpdate20_9(Actor actor) {
    }

    public final boolean onEvent20_9(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate20_10(Actor actor) {
    }

    public final boolean onEvent20_10(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate24_0(Actor actor) {
    }

    public final boolean onEvent24_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate24_1(Actor actor) {
    }

    public final void onUpdate24_2(Actor actor) {
    }

    public final void onUpdate24_3(Actor actor) {
    }

    public final void onUpdate24_4(Actor actor) {
    }

    public final void onUpdate24_5(Actor actor) {
    }

    public final void onEnter24_6(Actor actor) {
    }

    public final void onUpdate24_6(Actor actor) {
    }

    public final void onEnter24_7(Actor actor) {
    }

    public final void onUpdate24_7(Actor actor) {
    }

    public final void onUpdate24_8(Actor actor) {
    }

    public final void onUpdate24_9(Actor actor) {
    }

    public final void onUpdate24_10(Actor actor) {
    }

    public final void onUpdate24_11(Actor actor) {
    }

    public final void onUpdate24_12(Actor actor) {
    }

    public final void onEnter24_13(Actor actor) {
    }

    public final void onUpdate24_13(Actor actor) {
    }

    public final void onUpdate24_14(Actor actor) {
    }

    public final void onUpdate25_0(Actor actor) {
    }

    public final boolean onEvent25_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate25_1(Actor actor) {
    }

    public final void onUpdate25_2(Actor actor) {
    }

    public final void onUpdate25_3(Actor actor) {
    }

    public final void onUpdate25_4(Actor actor) {
    }

    public final void onUpdate25_5(Actor actor) {
    }

    public final void onUpdate25_6(Actor actor) {
    }

    public final void onUpdate25_7(Actor actor) {
    }

    public final void onUpdate25_8(Actor actor) {
    }

    public final void onEnter25_9(Actor actor) {
    }

    public final void onUpdate25_9(Actor actor) {
    }

    public final void onUpdate26_0(Actor actor) {
    }

    public final boolean onEvent26_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate26_1(Actor actor) {
    }

    public final void onUpdate26_2(Actor actor) {
    }

    public final void onUpdate26_3(Actor actor) {
    }

    public final void onEnter26_4(Actor actor) {
    }

    public final void onUpdate26_4(Actor actor) {
    }

    public final void onUpdate26_5(Actor actor) {
    }

    public final void onUpdate26_6(Actor actor) {
    }

    public final void onUpdate28_0(Actor actor) {
    }

    public final boolean onEvent28_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate28_1(Actor actor) {
    }

    public final void onUpdate28_2(Actor actor) {
    }

    public final void onUpdate28_3(Actor actor) {
    }

    public final void onUpdate28_4(Actor actor) {
    }

    public final void onUpdate28_5(Actor actor) {
    }

    public final void onUpdate28_6(Actor actor) {
    }

    public final void onUpdate28_7(Actor actor) {
    }

    public final void onUpdate30_0(Actor actor) {
    }

    public final boolean onEvent30_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate30_1(Actor actor) {
    }

    public final void onUpdate30_2(Actor actor) {
    }

    public final void onUpdate30_3(Actor actor) {
    }

    public final void onUpdate31_0(Actor actor) {
    }

    public final boolean onEvent31_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate31_1(Actor actor) {
    }

    public final void onUpdate31_2(Actor actor) {
    }

    public final void onUpdate31_3(Actor actor) {
    }

    public final void onUpdate32_0(Actor actor) {
    }

    public final boolean onEvent32_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onUpdate32_1(Actor actor) {
    }

    public final void onUpdate32_2(Actor actor) {
    }

    public final void onEnter33_0(Actor actor) {
    }

    public final void onUpdate33_0(Actor actor) {
    }

    public final boolean onEvent33_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onEnter33_1(Actor actor) {
    }

    public final void onUpdate33_1(Actor actor) {
    }

    public final void onEnter33_2(Actor actor) {
    }

    public final void onUpdate33_2(Actor actor) {
    }

    public final void onEnter33_3(Actor actor) {
    }

    public final void onUpdate33_3(Actor actor) {
    }

    public final void onUpdate35_0(Actor actor) {
    }

    public final boolean onEvent35_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onEnter35_1(Actor actor) {
    }

    public final void onUpdate35_1(Actor actor) {
    }

    public final void onEnter35_2(Actor actor) {
    }

    public final void onUpdate35_2(Actor actor) {
    }

    public final void onEnter35_3(Actor actor) {
    }

    public final void onUpdate35_3(Actor actor) {
    }

    public final void onEnter35_4(Actor actor) {
    }

    public final void onUpdate35_4(Actor actor) {
    }

    public final void onEnter35_5(Actor actor) {
    }

    public final void onUpdate35_5(Actor actor) {
    }

    public final void onEnter35_6(Actor actor) {
    }

    public final void onUpdate35_6(Actor actor) {
    }

    public final void onUpdate39_0(Actor actor) {
    }

    public final boolean onEvent39_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onEnter39_1(Actor actor) {
    }

    public final void onUpdate39_1(Actor actor) {
    }

    public final void onEnter39_2(Actor actor) {
    }

    public final void onUpdate39_2(Actor actor) {
    }

    public final void onEnter39_3(Actor actor) {
    }

    public final void onUpdate39_3(Actor actor) {
    }

    public final void onEnter39_4(Actor actor) {
    }

    public final void onUpdate39_4(Actor actor) {
    }

    public final void onEnter39_5(Actor actor) {
    }

    public final void onUpdate39_5(Actor actor) {
    }

    public final void onEnter39_6(Actor actor) {
    }

    public final void onUpdate39_6(Actor actor) {
    }

    public final void onEnter39_7(Actor actor) {
    }

    public final void onUpdate39_7(Actor actor) {
    }

    public final void onEnter39_8(Actor actor) {
    }

    public final void onUpdate39_8(Actor actor) {
    }

    public final void onEnter39_9(Actor actor) {
    }

    public final void onUpdate39_9(Actor actor) {
    }

    public final void onEnter39_10(Actor actor) {
    }

    public final void onUpdate39_10(Actor actor) {
    }

    public final void onUpdate43_0(Actor actor) {
    }

    public final boolean onEvent43_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onEnter43_1(Actor actor) {
    }

    public final void onUpdate43_1(Actor actor) {
    }

    public final void onEnter43_2(Actor actor) {
    }

    public final void onUpdate43_2(Actor actor) {
    }

    public final void onEnter43_3(Actor actor) {
    }

    public final void onUpdate43_3(Actor actor) {
    }

    public final void onEnter43_4(Actor actor) {
    }

    public final void onUpdate43_4(Actor actor) {
    }

    public final void onUpdate44_0(Actor actor) {
    }

    public final boolean onEvent44_0(Actor actor, GameEvent event) {
        return false;
    }

    public final void onEnter44_1(Actor actor) {
    }

    public final void onUpdate44_1(Actor actor) {
    }

    public final void onEnter44_2(Actor actor) {
    }

    public final void onUpdate44_2(Actor actor) {
    }

    public final void onEnter44_3(Actor actor) {
    }

    public final void onUpdate44_3(Actor actor) {
    }

    public final void onEnter44_4(Actor actor) {
    }

    public final void onUpdate44_4(Actor actor) {
    }

    public final void onEnter44_5(Actor actor) {
    }

    public final void onUpdate44_5(Actor actor) {
    }

    public final void onEnter44_6(Actor actor) {
    }

    public final void onUpdate44_6(Actor actor) {
    }

    public final void onEnter44_7(Actor actor) {
    }

    public final void onUpdate44_7(Actor actor) {
    }

    public final void onEnter44_8(Actor actor) {
    }

    public final void onUpdate44_8(Actor actor) {
    }

    public final void spawnParticle(int x, int y) {
    }

    public final int spawnMinion(int x, int y, boolean team, boolean facingRight) {
        return 0;
    }

    public final int spawnGuard(int x, int y, boolean team, boolean facingRight) {
        return 0;
    }

    public final int spawnSoldier(int x, int y, boolean team, boolean facingRight) {
        return 0;
    }
}
