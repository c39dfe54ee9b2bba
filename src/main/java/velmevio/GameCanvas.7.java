package velmevio;

import javax.microedition.lcdui.Image;

/**
 * Holds the battle HUD, the pooled floating effects, the screen fades, money gain and the drop
 * table applied to actors.
 */
public final class GameCanvas {
    public Flags battleState;

    public int coinCount;

    private App engine;

    private Assets assets;

    private Painter painter;

    private ScreenRenderer textRenderer;

    private SkillCooldown audio;

    private DialogPanel batch;

    private SpriteRenderer spriteRenderer;

    private UnitBehavior effects;

    private Board commands;

    private PlayerActions world;

    private Controller cacheManager;

    private Camera camera;

    private ImageLoader resources;

    private MapRenderer dialogSet;

    private Image[] barImages;

    private Image background2;

    public int frameCounter;

    public boolean paused;

    /**
     * Draws the counter frame and value for the active HUD variant, then the icon for the current
     * icon slot. A variant outside 0 to 4 draws no counter.
     */
    private void drawHud() {
        resources.load(231, true);
        // Image 232 is a strip of ten digit cells. Its width / 10 is the width of one digit, so a
        // 120-pixel strip gives 12. The added 0 / 100 and 0 / 10 terms are integer zero.
        Sprite numbers = resources.load(232, true);
        if (battleState.hudOn)
            switch (battleState.variant) {
                case 0: {
                    Sprite frame = resources.load(231, true);
                    textRenderer.drawClippedImage(209, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 8, 32, 0);
                    textRenderer.drawCountedNumber(battleState.value, 216, 162, numbers.width / 10 + 0 / 100, numbers.height + 0 / 10, numbers, null, 0, 2, 0, 8, 32);
                    break;
                }
                case 1: {
                    Sprite frame = resources.load(231, true);
                    Sprite digits = resources.load(232, true);
                    textRenderer.drawClippedImage(173, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 16, 268435488, 0);
                    textRenderer.drawCountedNumber(battleState.value, 190, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 16, 268435488);
                    break;
                }
                case 2: {
                    Sprite frame = resources.load(231, true);
                    Sprite digits = resources.load(232, true);
                    textRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 0, 0, 0);
                    textRenderer.drawCountedNumber(battleState.value, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 0, 0);
                    break;
                }
                case 3: {
                    Sprite frame = resources.load(231, true);
                    Sprite digits = resources.load(232, true);
                    // Variant 3 passes white to both the frame and the number, where the other
                    // variants pass 0.
                    textRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, painter.colorOf(255, 255, 255), 32, 16, 0);
                    textRenderer.drawCountedNumber(battleState.value, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, painter.colorOf(255, 255, 255), 32, 16);
                    break;
                }
                case 4: {
                    Sprite frame = resources.load(231, true);
                    Sprite digits = resources.load(232, true);
                    textRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 0, 0, 0);
                    textRenderer.drawCountedNumber(battleState.value, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 0, 0);
                    break;
                }
            }
        // An iconId of 0 or less means no icon is shown.
        if (battleState.iconId > 0) {
            Sprite icon = resources.load(battleState.iconId, true);
            // Icon variants 0 to 9 step left by 15 pixels each, from x 180 down to x 45, all at y
            // 130.
            switch (battleState.iconVariant) {
                case 0:
                    textRenderer.drawClippedImage(180, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 1);
                    break;
                case 1:
                    textRenderer.drawClippedImage(165, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 1);
                    break;
                case 2:
                    textRenderer.drawClippedImage(150, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 3:
                    textRenderer.drawClippedImage(135, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 4:
                    textRenderer.drawClippedImage(120, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 7);
                    break;
                case 5:
                    textRenderer.drawClippedImage(105, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 7);
                    break;
                case 6:
                    textRenderer.drawClippedImage(90, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 7:
                    textRenderer.drawClippedImage(75, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 8:
                    textRenderer.drawClippedImage(60, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 9:
                    textRenderer.drawClippedImage(45, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                default:
                    // Any other icon variant clears iconId, so the icon stops being drawn from the
                    // next frame on.
                    battleState.iconId = 0;
                    break;
            }
        }
    }

    public final void addMoney(int amount) {
        // The player's state is read as PlayerData, so it must be of that type when money is
        // added.
        PlayerData data = (PlayerData) world.player.state;
        // unlocked bonus 2 adds a percentage on top of the amount
        if (world.isUnlocked(2)) {
            data.gold += amount + amount * world.petStats[2].bonus[textRenderer.options.levels[2]] / 100;
        } else {
            data.gold += amount;
        }
    }

    public final void spawnEffect(int type, int x, int y, int value, boolean highlighted) {
        // Effects live in a fixed pool of 64 slots and the first slot not marked loaded is reused.
        // When all 64 are loaded the new effect is dropped without any signal to the caller.
        for (int i = 0; i < 64; i++) {
            if (!battleState.slots[i].loaded) {
                Player2 slot;
                (slot = battleState.slots[i]).reset();
                slot.loaded = true;
                slot.score = type;
                slot.lives = value;
                slot.stash.x = x;
                slot.stash.y = y;
                slot.dirty = highlighted;
                // Releasing the sprite and zeroing its frame makes a reused slot start its
                // animation from the first frame rather than where the old effect stopped.
                SpriteRenderer.releaseSprite(slot.stats);
                slot.stats.frame = 0;
                break;
            }
        }
    }

    /**
     * Draws every loaded pool slot. A type 0 or 1 effect whose state falls outside its switch
     * marks its own slot as free here, and that is how such a slot returns to spawnEffect.
     */
    private void drawEffects() {
        for (int i = 0; i < 64; i++) {
            if (battleState.slots[i].loaded) {
                Player2 effect = battleState.slots[i];
                int screenX;
                int screenY;
                switch (effect.score) {
                    case 0:
                    case 1:
                        // World to screen: subtract the camera's unit size times its factor and
                        // its offset, then add the padding. For example x 300, unitW 16, factorX
                        // 10, offsetX 4, padX 8 gives 300 - 160 - 4 + 8 = 144.
                        screenX = effect.stash.x - camera.view.unitW * camera.view.factorX - camera.view.offsetX + camera.view.padX;
                        screenY = effect.stash.y - camera.view.unitH * camera.view.factorY - camera.view.offsetY + camera.view.padY;
                        Sprite digits;
                        // Type 1 numbers use image 233 and type 0 numbers use 234. Both types
                        // share the same state handling below.
                        if (effect.score == 1) {
                            digits = resources.load(233, true);
                        } else {
                            digits = resources.load(234, true);
                        }
                        // Highlighted numbers run through states 0 to 8, with state 8 drawn two
                        // pixels higher. Plain numbers run only through states 0 to 7, so the two
                        // kinds are released at different states.
                        if (effect.dirty) {
                            switch (effect.state) {
                                case 0:
                                case 1:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, painter.colorOf(255, 255, 255), 32, 16);
                                    break;
                                case 2:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                case 8:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY - 2, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                default:
                                    // Freeing the slot here means this effect draws nothing this
                                    // frame and its slot can be taken by the next spawnEffect
                                    // call.
                                    effect.loaded = false;
                                    break;
                            }

                        } else {
                            switch (effect.state) {
                                case 0:
                                case 1:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                case 7:
                                    textRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                default:
                                    effect.loaded = false;
                                    break;
                            }
                        }
                        break;
                    case 2:
                        screenX = effect.stash.x - camera.view.unitW * camera.view.factorX - camera.view.offsetX + camera.view.padX;
                        screenY = effect.stash.y - camera.view.unitH * camera.view.factorY - camera.view.offsetY + camera.view.padY;
                        if (effect.dirty) {
                            // Type 2 and higher draw part-based frames picked by the effect type,
                            // so battleState.frames must have an entry for every type that is
                            // spawned. A highlighted effect goes through the text variant, with 2
                            // passed here and 1 for higher types.
                            spriteRenderer.drawPartsText(battleState.frames[effect.score], (int) effect.stats.x, (int) effect.stats.y, screenX, screenY, 2, false, 0, 32, 64);
                        } else {
                            spriteRenderer.drawPartsEx(battleState.frames[effect.score], effect.stats.x, effect.stats.y, screenX, screenY, false, 0, 32, 64);
                        }
                        break;
                    default:
                        screenX = effect.stash.x - camera.view.unitW * camera.view.factorX - camera.view.offsetX + camera.view.padX;
                        screenY = effect.stash.y - camera.view.unitH * camera.view.factorY - camera.view.offsetY + camera.view.padY;
                        if (effect.dirty) {
                            spriteRenderer.drawPartsText(battleState.frames[effect.score], effect.stats.x, effect.stats.y, screenX, screenY, 1, false, 0, 32, 64);
                        } else {
                            spriteRenderer.drawPartsEx(battleState.frames[effect.score], effect.stats.x, effect.stats.y, screenX, screenY, false, 0, 32, 64);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fade out and fade in share one fadeColor, so whichever of the two is called last sets the
     * colour.
     */
    public final void startFadeOut(int color) {
        battleState.fadingOut = true;
        battleState.fadeColor = color;
    }

    public final void startFadeIn(int color) {
        battleState.fadingIn = true;
        battleState.fadeColor = color;
    }

    private void applyFade() {
        // Colour 0 clears the tint and pure white uses a full white fill. Any other colour is
        // applied as a tint.
        if (battleState.fadeColor == 0) {
            painter.resetTint();
        } else if (battleState.fadeColor == painter.colorOf(255, 255, 255)) {
            painter.fillWhite();
        } else {
            painter.setTint(battleState.fadeColor);
        }
    }

    /**
     * Sends command 48, clears the engine's busy flag and the menu focus, and puts the battle into
     * state 1 on step 0.
     */
    public final void startBattle(Actor actor) {
        commands.send(48, 0);
        textRenderer.options.cursor = 0;
        engine.busy = false;
        textRenderer.options.focus = -1;
        battleState.delay = 4;
        battleState.timer = 4;
        battleState.actor = actor;
        textRenderer.options.cursor = 0;
        // The screen position is stored as a short, so values outside the short range wrap. posY
        // also adds actor.facing on top of the usual world-to-screen offset.
        battleState.posX = (short) (actor.velocity.x - camera.view.unitW * camera.view.factorX - camera.view.offsetX + camera.view.padX);
        battleState.posY = (short) (actor.velocity.y - camera.view.unitH * camera.view.factorY - camera.view.offsetY + camera.view.padY + actor.facing);
        // The last position starts equal to the current one, so the first step sees no movement.
        battleState.lastX = battleState.posX;
        battleState.lastY = battleState.posY;
        battleState.state = 1;
        battleState.timer = 32;
        battleState.step = 0;

        // Each of the three records is released and then tagged with its index, 0 to 2, as its
        // kind.
        for (int i = 0; i < 3; i++) {
            SpriteRenderer.releaseSprite(battleState.records[i]);
            battleState.records[i].kind = (byte) i;
        }

        // Difficulty is applied last, once the actor, position and records above are all in place.
        setDifficulty(textRenderer.progress.chapter);
    }

    // Picks a drop for the given actor by its kind.
    public final void triggerEvent(Actor actor) {
        int roll = engine.roll(99);
        int rareRoll;
        // very rare special drop, never on stage 38
        if ((rareRoll = engine.roll(100000)) < 10 && textRenderer.options.stage != 38) {
            effects.spawnUnitKind(actor.position.x, actor.position.y, 57);
        } else {
            // Within each kind the thresholds are tested in order and the first one passed wins,
            // so a later threshold only matters for rolls that missed every earlier one. A kind
            // outside 1 to 25 gets no drop.
            switch (actor.gold) {
                case 1:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 18);
                        return;
                    }

                    if (roll < 15) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 2:
                    if (roll < 30) {
                        int pick;
                        // rollBetween result 0 gives kind 13, 1 gives kind 29, and any other
                        // result gives kind 30.
                        if ((pick = engine.rollBetween(0, 2)) == 0) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 13);
                            return;
                        }

                        if (pick == 1) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 29);
                            return;
                        }

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 30);
                        return;
                    }

                    if (roll < 15) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 3:
                    if (roll < 3) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 40);
                        return;
                    }

                    if (roll < 15) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 4:
                    if (roll < 20) {
                        int pick;
                        if ((pick = engine.rollBetween(0, 2)) == 0) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 13);
                            return;
                        }

                        if (pick == 1) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 29);
                            return;
                        }

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 30);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 5:
                    if (roll < 25) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 23);
                        return;
                    }

                    if (roll < 5) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 39);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 6:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 23);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;

                case 7:
                    if (roll < 20) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 32);
                        return;
                    }

                    // For kind 7, rolls below 20 give kind 32 and rolls from 20 up to 26 give kind
                    // 50.
                    if (roll < 27) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 8:
                    if (roll < 40) {

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 32);
                        return;
                    }

                    if (roll < 47) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 9:
                    if (roll < 10) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 25);
                        return;
                    }

                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 42);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 10:
                    if (roll < 20) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 25);
                        return;
                    }

                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 43);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 11:
                    if (roll < 10) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 44);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 12:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 15);
                        return;
                    }

                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 37);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 13:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 15);
                        return;
                    }

                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 48);
                        return;
                    }

                    if (roll < 5) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 49);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 14:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 19);
                        return;
                    }

                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 34);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 15:
                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 36);
                        return;
                    }

                    if (roll < 5) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 47);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 16:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 19);
                        return;
                    }

                    if (roll < 50) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 35);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 17:
                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 18:
                    if (roll < 20) {
                        int pick;
                        // Here a result of 1 gives kind 16 and any other result gives kind 20.
                        if ((pick = engine.rollBetween(0, 1)) == 1) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 16);
                            return;
                        }

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 20);
                        return;
                    }

                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 31);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 19:
                    if (roll < 20) {
                        int pick;
                        if ((pick = engine.rollBetween(0, 1)) == 1) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 16);
                            return;
                        }

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 27);
                        return;
                    }

                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 20);
                        return;
                    }

                    if (roll < 10) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 33);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 20:
                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 11);
                        return;
                    }

                    if (roll < 20) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 45);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 21:
                    if (roll < 40) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 45);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 22:
                    if (roll < 10) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 12);
                        return;
                    }

                    if (roll < 30) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 46);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 23:
                    if (roll < 30) {
                        int pick;
                        if ((pick = engine.rollBetween(0, 1)) == 1) {
                            effects.spawnUnitKind(actor.position.x, actor.position.y, 12);
                            return;
                        }

                        effects.spawnUnitKind(actor.position.x, actor.position.y, 46);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 24:
                    if (roll < 33) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 41);
                        return;
                    }

                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
                case 25:
                    if (roll < 7) {
                        effects.spawnUnitKind(actor.position.x, actor.position.y, 50);
                        return;
                    }
                    break;
            }

        }
    }
}
