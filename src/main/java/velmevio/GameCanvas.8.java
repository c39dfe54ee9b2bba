package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas {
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
    private EntityManager animator;
    private ImageLoader resources;
    private ScriptInterpreter animator2;
    private Battle dialog;
    private Animator animator3;
    private MapRenderer dialogSet;
    private ActionDispatcher cursor2;
    private ByteReader byteUtil;
    private Image backdrop;
    private Image[] bgImages;
    private Image[] iconImages;
    private Image[] barImages;
    private Image background;
    private Image background2;
    private Image arrowImage;
    private Image[] buttonImages;
    private String[] labels;
    public Flags battleState;
    public int frameCounter;
    public int coinCount;
    public boolean paused;
    private Sprite activeSprite;
    private VolumeControl volumeControl;
    private short[][] linkTable;

    private void drawBattle() {
        // Transitions 0 to 3 keep the scroll locked while the view is recentred; any other value,
        // including -1, lets it follow scrolling.
        if (engine.transition != 0 && engine.transition != 3 && engine.transition != 2 && engine.transition != 1) {
            camera.updateScroll();
            camera.centerOn(camera.view.focusX, camera.view.focusY);
        } else {
            camera.lockScroll();
            camera.centerOn(camera.view.focusX, camera.view.focusY);
        }
        if (textRenderer.stage.id != 37 && textRenderer.stage.id != 38) {
            if (!battleState.redrawAll) {
                camera.drawMap();
            } else {
                applyFade();
            }
            animator.updateUnits();
            animator.drawShadows();
            animator.drawUnits();
            drawEffects();
            // on higher difficulties the overlay is only drawn where the stage table allows it
            if (!battleState.redrawAll
                    && (textRenderer.profile.difficulty < 2 || linkTable[textRenderer.stage.id][7] == 2)) {
                dialogSet.drawOverlay(camera.view.originX - camera.view.scrollX, camera.view.originY - camera.view.scrollY,
                        camera.view, camera.view.startCol, camera.view.startRow, camera.view.endCol, camera.view.endRow);
            }
            animator.drawTop();
            if (engine.transition >= 0) {
                drawTransition();
            }
        } else {
            // In stages 37 and 38 redrawAll is reset inside this branch, so the HUD test below
            // still passes and the HUD is drawn in the same frame as the fade; the other branch
            // keeps redrawAll set until the end and skips the HUD for that frame.
            if (!battleState.redrawAll) {
                painter.clear();
                camera.drawMap();
                animator.drawIntro();
                dialogSet.drawOverlay(camera.view.originX - camera.view.scrollX, camera.view.originY - camera.view.scrollY,
                        camera.view, camera.view.startCol, camera.view.startRow, camera.view.endCol, camera.view.endRow);
            } else {
                applyFade();
                battleState.redrawAll = false;
            }
            animator.updateUnits();
            animator.drawShadows();
            animator.drawUnits();
            drawEffects();
            animator.drawTop();
            if (engine.transition >= 0) {
                drawTransition();
            }
        }
        if (!engine.hudHidden && !battleState.redrawAll && !battleState.hideHud) {
            BattleData data = (BattleData) world.hero.data;
            // The HUD strip occupies rows 301 to 319 of the 240 by 320 screen: dark line, grey
            // line, dark line, then a 16-pixel grey band.
            painter.fillRect(0, 301, 240, 1, 0);
            painter.fillRect(0, 302, 240, 1, painter.rgb(66, 66, 66));
            painter.fillRect(0, 303, 240, 1, 0);
            painter.fillRect(0, 304, 240, 16, painter.rgb(66, 66, 66));

            // equipped item slots with their cooldown shading
            short weaponSet = data.weaponSet;
            int slotY = 281;
            int slotX = 145;
            // Slots are 32 pixels apart (slot << 5), so their left edges are at 145, 177 and 209.
            for (int slot = 0; slot < 3; slot++) {
                painter.drawRect(slotX + (slot << 5) - 1, slotY - 1, 21, 21, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 2, 23, 23, painter.rgb(255, 255, 255));
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 3, 23, 0, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3, slotY - 2, 0, 23, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3 + 20 + 5, slotY - 2, 0, 23, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3, slotY - 3 + 20 + 5, 25, 0, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3 + 20 + 6, slotY - 1, 0, 23, 0);
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 3 + 20 + 6, 24, 0, 0);
                if (data.equipped[weaponSet][slot] >= 0) {
                    if (data.cooldowns[data.equipped[weaponSet][slot]] > 0) {
                        // Shade height scales the remaining cooldown onto the 20-pixel slot, e.g.
                        // cooldown 30 of a maximum of 60 gives a 10-pixel dark band from the top
                        // of the icon.
                        short shade = (short) (data.cooldowns[data.equipped[weaponSet][slot]] * 20
                                / world.maxCooldown(data.equipped[weaponSet][slot]));
                        spriteRenderer.drawFrame(assets.pack.itemSheet, data.equipped[weaponSet][slot], 0, slotX + (slot << 5), slotY, false);
                        painter.fillAlpha(slotX + (slot << 5), slotY, 20, shade, 0, 0, 256);
                        spriteRenderer.drawFrame(assets.pack.hudSheet, 36, assets.pack.cooldownAnim.frame, slotX + (slot << 5) - 1, slotY - 1, false);
                    } else {
                        spriteRenderer.drawFrame(assets.pack.itemSheet, data.equipped[weaponSet][slot], 0, slotX + (slot << 5), slotY, false);
                        spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (slot + 21), 0, slotX + (slot << 5) + 12, slotY + 12, false);
                    }
                } else {
                    painter.fillRect(slotX + (slot << 5), slotY, 20, 20, 0);
                    spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (slot + 21), 0, slotX + (slot << 5) + 12, slotY + 12, false);
                }
            }

            // health and mana bars
            short hp = world.hero.hp;
            short mp = data.mp;
            short maxHp = world.hero.maxHp;
            short maxMp = data.maxMp;
            // The widths are taken from the raw values before the clamp below, so a negative hp or
            // mp gives a negative width; the hp > 0 and mp > 0 guards keep those from being drawn.
            // Example: hp 120 of maxHp 200 gives 120 * 83 / 200 = 49 pixels.
            int hpWidth = hp * 83 / maxHp;
            int mpWidth = mp * 83 / maxMp;
            // The clamp writes back to the hero, so later frames and other readers never see a
            // negative value, even though this frame already used the raw one.
            if (world.hero.hp < 0) {
                world.hero.hp = 0;
            }
            if (data.mp < 0) {
                data.mp = 0;
            }
            spriteRenderer.drawFrame(assets.pack.hudSheet, 61, 0, 8, 307, false);
            painter.fillRect(33, 308, 83, 6, painter.rgb(182, 182, 171));
            if (hp > 0) {
                painter.fillRect(33, 308, hpWidth, 6, painter.rgb(255, 0, 0));
            }
            painter.fillRect(33, 308, 1, 1, painter.rgb(66, 66, 66));
            painter.fillRect(33, 313, 1, 1, 0);
            painter.fillRect(115, 313, 2, 1, 0);
            painter.fillRect(115, 308, 1, 1, 0);
            painter.fillRect(116, 309, 1, 5, 0);
            painter.fillRect(34, 314, 82, 1, 0);
            spriteRenderer.drawFrame(assets.pack.hudSheet, 62, 0, 125, 307, false);
            painter.fillRect(150, 308, 83, 6, painter.rgb(182, 182, 171));
            if (mp > 0) {
                painter.fillRect(150, 308, mpWidth, 6, painter.rgb(0, 0, 255));
            }
            painter.fillRect(150, 308, 1, 1, painter.rgb(66, 66, 66));
            painter.fillRect(150, 313, 1, 1, 0);
            painter.fillRect(232, 313, 2, 1, 0);
            painter.fillRect(232, 308, 1, 1, 0);
            painter.fillRect(233, 309, 1, 5, 0);
            painter.fillRect(151, 314, 82, 1, 0);

            // active buff icons, right to left
            int iconX = camera.view.originX + 240 - 11;
            // Each active buff takes a 17-pixel step leftwards from the right edge, so inactive
            // buffs leave no gap.
            for (int i = 0; i < 11; i++) {
                if (data.buffs[i].active) {
                    spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (i + 26), 0, iconX, 270, false);
                    iconX -= 17;
                }
            }

            // map markers, clamped to the screen outside stages 32 and 33
            if (!engine.hudHidden && engine.showMarkers && camera.view.markers != null) {
                int count = camera.view.markers.size;
                for (int i = 0; i < count; i++) {
                    Sprite2 marker = (Sprite2) camera.view.markers.get(i);
                    // Markers on a tile reading 10000 are skipped entirely; a cleared marker is
                    // drawn blended unless its tile reads 20000.
                    if (MapRenderer.tileAt(camera.view, marker.x, marker.y) != 10000) {
                        int markerX = marker.x * camera.view.tileSize - camera.view.startCol * camera.view.tileWidth
                                - camera.view.scrollX + camera.view.originX;
                        int markerY = marker.y * camera.view.tileSize - camera.view.startRow * camera.view.tileSize
                                - camera.view.scrollY + camera.view.originY - 30;
                        // Stages 32 and 33 leave markers at their true position, possibly off
                        // screen; elsewhere they are pinned inside x 0 to 240 and y 20 to 260.
                        if (textRenderer.stage.id != 32 && textRenderer.stage.id != 33) {
                            if (markerX < 0) {
                                markerX = 0;
                            }
                            if (markerX > 240) {
                                markerX = 240;
                            }
                            if (markerY < 20) {
                                markerY = 20;
                            }
                            if (markerY > 260) {
                                markerY = 260;
                            }
                        }
                        // The marker sprite depends on which half of the 240-pixel screen it sits
                        // in.
                        if (markerX < 120) {
                            assets.pack.markerAnim.sprite = 60;
                        } else {
                            assets.pack.markerAnim.sprite = 59;
                        }
                        if (engine.cleared[marker.stageId]
                                && MapRenderer.tileAt(camera.view, marker.x, marker.y) != 20000) {
                            spriteRenderer.drawFrameBlend(assets.pack.hudSheet, assets.pack.markerAnim.sprite,
                                    assets.pack.markerAnim.frame, markerX, markerY, false, 0, 16, 268435712);
                        } else {
                            spriteRenderer.drawAnim(assets.pack.hudSheet, assets.pack.markerAnim, markerX, markerY, false);
                        }
                    }
                }
            }
        }
        // redrawAll lasts exactly one frame: the fade replaces the map draw and the HUD is skipped
        // once, then normal drawing resumes.
        if (battleState.redrawAll) {
            battleState.redrawAll = false;
        }
    }

    private void drawResultPanel() {
        BattleData data = (BattleData) world.hero.data;
        SpriteFrame digits = spriteRenderer.getFrame(assets.pack.hudSheet, 7, 0, 0);
        int[] scores = new int[5];
        int seconds = (int) ((battleState.endTime - battleState.startTime) / 1000L);
        int total = 0;
        // Stage score is (stageIndex + 1) * 1000, e.g. 3000 for the third stage. Time bonus is
        // 1000 minus elapsed seconds, so 95 seconds gives 905.
        scores[0] = (engine.stageIndex + 1) * 1000;
        scores[1] = seconds;
        scores[2] = 1000 - seconds;
        scores[3] = textRenderer.stage.bonus;
        scores[4] = battleState.bonusPercent;
        painter.drawRect(40, 75, 160, 164, painter.rgb(89, 46, 30));
        painter.drawRect(41, 76, 158, 162, painter.rgb(89, 46, 30));
        painter.drawRect(42, 77, 156, 160, painter.rgb(89, 46, 30));
        painter.fillRect(43, 78, 155, 159, painter.rgb(203, 160, 98));
        painter.drawRect(96, 79, 48, 16, painter.rgb(255, 216, 139));
        painter.fillRect(97, 80, 47, 15, painter.rgb(207, 129, 90));
        painter.drawRect(48, 97, 144, 87, painter.rgb(89, 46, 30));
        painter.fillRect(49, 98, 143, 86, painter.rgb(176, 131, 108));
        painter.drawRect(48, 186, 144, 32, painter.rgb(255, 216, 139));
        painter.fillRect(49, 187, 143, 31, painter.rgb(207, 129, 90));
        if (battleState.revealStep >= 5) {
            // Steps 5 and 6 show bonusPercent of max hp and max mp, e.g. maxHp 250 at 20 gives 50.
            textRenderer.drawNumber(world.hero.maxHp * scores[4] / 100, 188, 190, resources.get(278, true), digits, 0, 2);
        }
        if (battleState.revealStep >= 6) {
            textRenderer.drawNumber(data.maxMp * scores[4] / 100, 188, 206, resources.get(278, true), digits, 0, 2);
        }
        painter.fillRect(48, 221, 145, 14, painter.rgb(255, 216, 139));
        spriteRenderer.drawFrame(assets.pack.hudSheet, 47, 0, 132, 158, false);
        for (int row = 0; row < 5; row++) {
            painter.fillRect(133, 100 + row * 17, 51, 14, painter.rgb(236, 171, 107));
            // the row being revealed counts up towards its value
            if (battleState.revealStep == row && battleState.countStep > 0) {
                // The row being counted shows its value divided by countStep, e.g. 3000 with
                // countStep 3 shows 1000 and countStep 1 shows the full 3000; rows with a lower
                // index show their final value.
                textRenderer.drawNumber(scores[row] / battleState.countStep, 181, 102 + row * 17, resources.get(278, true), digits, 0, 2);
            } else if (battleState.revealStep > row) {
                textRenderer.drawNumber(scores[row], 181, 102 + row * 17, resources.get(278, true), digits, 0, 2);
            }
            // The total always sums all five rows, whatever revealStep is, so it is complete once
            // step 7 shows it.
            total += scores[row];
        }
        if (battleState.revealStep >= 7) {
            textRenderer.drawNumber(total, 188, 223, resources.get(252, true), null, 0, 2);
        }
    }

    public final void clearBattleResources() {
        if (this.world.hero == null) {
            return;
        }
        BattleData data;
        if ((data = (BattleData) this.world.hero.data) == null) {
            return;
        }
        // Image and mask are dropped for each of the 30 slots before the slot array itself, and
        // both loops assume exactly 30 item icons and 3 skill icons.
        for (int i = 0; i < 30; i++) {
            data.slots[i].image = null;
            data.slots[i].mask = null;
        }
        ((BattleData) world.hero.data).slots = null;
        for (int i = 0; i < 3; i++) {
            spriteRenderer.release(this.world.skillIcons[i]);
        }
        animator.party.members[0].active = false;
        for (int i = 0; i < 30; i++) {
            spriteRenderer.release(this.world.itemIcons[i]);
        }
    }

    private void initStage(int stage) {
        animator.reserve(70);
        camera.scrollTo(world.hero.spawn.x, world.hero.spawn.y);
        animator.focus(world.hero);
        applyLevel(textRenderer.profile.level);
        battleState.messageCount = 0;
        battleState.stage = (short) stage;
        battleState.finished = false;
        battleState.messageIds[0] = -1;
        battleState.messageIds[1] = -1;
        battleState.locked = false;
        // A script is only created on entering stage 0 of an uncleared, unscripted map; for later
        // stages the interpreter already held in animator2 is reused, and nothing runs if none was
        // ever created.
        if (!textRenderer.stage.scripted[textRenderer.stage.id] && stage == 0 && !engine.cleared[stage]) {
            animator2 = engine.createScript();
            animator2.load(textRenderer.stage.id);
        }
        if (!textRenderer.stage.scripted[textRenderer.stage.id] && !engine.cleared[stage]) {
            if (animator2 != null) {
                animator2.run(stage, -1, false);
            }
        } else {
            camera.skipEvents();
        }
        // In stage 14 the hero starts one tile right of and one tile above its exit point.
        if (textRenderer.stage.id == 14) {
            animator.moveTo(world.hero, world.hero.exit.x + 1, world.hero.exit.y - 1);
            world.refresh(world.hero);
        }
        StatRecord stats = commands.stats;
        // Play time grows by the time spent since the stage began and is stored under key 39.
        stats.playTime = (int) (stats.playTime + (audio.time - engine.stageStartTime));
        commands.setValue(39, commands.stats.playTime);
    }

    public final void enterStage(int stage, int entry) {
        // Each batch.step between the loading phases advances the panel created here.
        batch = engine.createPanel();
        batch.reset();
        batch.step();
        for (int i = 0; i < 8; i++) {
            battleState.triggers[i].active = false;
        }
        battleState.turnCount = 0;
        battleState.killCount = 0;
        battleState.locked = false;
        battleState.target = -1;
        engine.transition = -1;
        engine.showMarkers = false;
        engine.fadeCount = 0;
        // battleState.stage still holds the stage being left at this point, since initStage
        // overwrites it further down, so this marks the previous stage as cleared before the new
        // stage checks its own cleared flag.
        engine.cleared[battleState.stage] = true;
        animator.register(world.hero);
        animator.selectMode(0);
        camera.reset();
        dialogSet.attach(camera.view);
        resources.flush();
        dialogSet.loadStage(textRenderer.stage.id, stage, camera.view);
        batch.step();
        camera.loadTiles();
        camera.loadObjects();
        camera.updateScroll();
        camera.placeActor(world.hero, entry);
        // initStage needs the tiles, objects and hero placement loaded above, because it scrolls
        // to the spawn point and may move the hero.
        initStage(stage);
        if (textRenderer.stage.id != 32 && textRenderer.stage.id != 33) {
            cursor2.spawn(world.hero.gridX, world.hero.gridY, 1);
            spriteRenderer.bindSkin(animator.party.members[world.hero.memberIndex], world.hero.costume);
        } else {
            cursor2.spawn(world.hero.gridX, world.hero.gridY, 57);
        }
        batch.step();
        world.face(world.hero.facing, textRenderer.stage.spawnDir);
        world.refresh(world.hero);
        engine.finishLoading();
        // Dropped only after finishLoading, so loading can still use them.
        painter.cache = null;
        engine.pendingData = null;
    }

    private void drawProficiencyPanel() {
        SpriteFrame digits = spriteRenderer.getFrame(assets.pack.hudSheet, 7, 0, 0);
        painter.drawRect(40, 75, 160, 179, painter.rgb(89, 46, 30));
        painter.drawRect(41, 76, 158, 177, painter.rgb(89, 46, 30));
        painter.drawRect(42, 77, 156, 175, painter.rgb(89, 46, 30));
        painter.fillRect(43, 78, 155, 174, painter.rgb(203, 160, 98));
        painter.drawRect(96, 79, 48, 16, painter.rgb(255, 216, 139));
        painter.fillRect(97, 80, 47, 15, painter.rgb(207, 129, 90));
        painter.drawRect(48, 97, 144, 152, painter.rgb(89, 46, 30));
        painter.fillRect(49, 98, 143, 151, painter.rgb(176, 131, 108));
        textRenderer.drawText("\u5206\u914d\u7ecf\u9a8c\u503c\u63d0\u9ad8\u6b66\u5668\u719f\u7ec3\u5ea6", 122, 100, 18, 12, null,
                painter.rgb(255, 255, 255), 0, 16, 1, false);
        painter.fillRect(57, 135, 127, 13, painter.rgb(206, 212, 123));
        BattleData data = (BattleData) world.hero.data;
        textRenderer.drawNumber(data.exp, 179, 138, resources.get(278, true), digits, 0, 2);
        for (int i = 0; i < 3; i++) {
            // Selections 0 to 2 highlight a weapon row and selection 3 highlights the back button
            // at the bottom.
            if (battleState.selection == i) {
                painter.drawRect(49, 148 + i * 27, 142, 25, painter.rgb(255, 255, 171));
                painter.fillRect(51, 148 + i * 27 + 2, 139, 22, painter.rgb(255, 255, 171));
                painter.fillRect(71, 148 + i * 27 + 14, 112, 8, painter.rgb(76, 26, 20));
                // Bar width scales experience onto 112 pixels, e.g. exp 50 of a level requirement
                // of 200 gives 28.
                painter.fillRect(71, 148 + i * 27 + 14, data.weapons[i].exp * 112 / world.levelExp((short) i), 8, painter.rgb(255, 109, 0));
            } else {
                painter.drawRect(49, 148 + i * 27, 142, 25, painter.rgb(89, 46, 30));
                painter.fillRect(51, 148 + i * 27 + 2, 139, 22, painter.rgb(89, 46, 30));
                painter.fillRect(71, 148 + i * 27 + 14, 112, 8, painter.rgb(76, 26, 20));
                painter.fillRect(71, 148 + i * 27 + 14, data.weapons[i].exp * 112 / world.levelExp((short) i), 8, painter.rgb(255, 255, 85));
            }
            data = (BattleData) world.hero.data;
            textRenderer.drawNumber(data.weapons[i].level + 1, 100, 148 + i * 27 + 4, resources.get(278, true), digits, 0, 0);
            textRenderer.drawNumber(data.weapons[i].exp, 148, 148 + i * 27 + 4, resources.get(278, true), digits, 0, 2);
            textRenderer.drawNumber(world.levelCap((byte) i), 183, 148 + i * 27 + 4, resources.get(278, true), digits, 0, 2);
            painter.fillRect(56, 147 + i * 27 + 8, 11, 13, painter.rgb(206, 160, 99));
            painter.fillRect(55, 147 + i * 27 + 8 + 1, 13, 11, painter.rgb(206, 160, 99));
        }
        if (battleState.selection != 3) {
            painter.drawRect(49, 229, 142, 21, painter.rgb(89, 46, 30));
            painter.fillRect(51, 231, 139, 18, painter.rgb(89, 46, 30));
            textRenderer.drawLabel(120, 231, "\u8fd4\u56de", painter.rgb(255, 255, 171), 0, 1, true);
        } else {
            painter.drawRect(49, 229, 142, 21, painter.rgb(255, 255, 171));
            painter.fillRect(51, 231, 139, 18, painter.rgb(255, 255, 171));
            textRenderer.drawLabel(120, 231, "\u8fd4\u56de", painter.rgb(89, 46, 30), 0, 1, true);
        }
        spriteRenderer.drawFrame(assets.pack.hudSheet, 58, 0, 120, 158, false);
    }

    private void drawTransition() {
        if (engine.transition == 0) {
            painter.clear();
            return;
        }
        if (engine.transition == 1) {
            // Transition 1 draws black bars above and below the view's vertical middle, each edge
            // moving 16 pixels away from the middle per fadeStep.
            painter.fillRect(camera.view.originX, 0, 240, camera.view.originY + 16 * camera.view.rows / 2 - (engine.fadeStep << 4), 0);
            painter.fillRect(camera.view.originX, camera.view.originY + 16 * camera.view.rows / 2 + (engine.fadeStep << 4), 240,
                    320 - camera.view.originY + 16 * camera.view.rows / 2 + (engine.fadeStep << 4), 0);
            return;
        }
        if (engine.transition == 2) {
            painter.fillRect(camera.view.originX, 0, 240, camera.view.originY, 0);
            painter.fillRect(camera.view.originX, camera.view.originY + 16 * camera.view.rows - 16, 240,
                    320 - camera.view.originY + 16 * camera.view.rows + 16, 0);
            return;
        }
        if (engine.transition == 3) {
            painter.fillRect(camera.view.originX, 0, 240, camera.view.originY, 0);
            painter.fillRect(camera.view.originX, camera.view.originY + 16 * camera.view.rows, 240,
                    320 - camera.view.originY + 16 * camera.view.rows, 0);
            return;
        }
        if (engine.transition == 4) {
            painter.clear();
        }
    }

    private void drawStageIntro() {
        TextEffect effect = new TextEffect(engine.timer.ticks);
        if (engine.transition == 0) {
            drawBattle();
            // Transition 0 draws the battle under a black overlay whose alpha follows the timer
            // ticks.
            painter.fillAlpha(0, 0, 240, 320, painter.rgb(0, 0, 0), engine.timer.ticks, 48);
            return;
        }
        if (engine.transition == 1) {
            String text = labels[0];
            painter.clear();
            textRenderer.drawText(text, 120, 130, 18, 22, effect, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (engine.transition == 2) {
            String text = labels[1];
            painter.clear();
            textRenderer.drawText(text, 120, 130, 18, 22, effect, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (engine.transition == 3) {
            String text = labels[2];
            painter.clear();
            textRenderer.drawText(text, 120, 130, 18, 22, effect, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (engine.transition == 4) {
            Sprite logo = resources.get(225, true);
            String text = labels[3];
            painter.clear();
            if (engine.plainBackground) {
                textRenderer.drawImage(120, 140, logo.width, logo.height, logo, 0, 0, 0, engine.timer.ticks, 32, 4);
                // Text alpha is 32 minus ticks, so the label fades out as the logo fades in.
                textRenderer.drawText(text, 120, 220, 18, 22, null, painter.rgb(255, 255, 255), 32 - engine.timer.ticks, 32, 1, false);
                return;
            }
            textRenderer.drawImage(120, 140, logo.width, logo.height, logo, 0, 0, painter.rgb(0, 0, 0), engine.timer.ticks, 32, 4);
            textRenderer.drawText(text, 120, 220, 18, 22, null, painter.rgb(255, 255, 255), 32 - engine.timer.ticks, 32, 1, false);
            return;
        }
        if (engine.transition == 5) {
            painter.clear();
            return;
        }
        if (engine.transition == 6 || engine.transition == 7) {
            Sprite logo = resources.get(225, true);
            painter.clear();
            // The text rises from the bottom as ticks grow, and the black band over the top 170
            // pixels hides it once it passes under the logo area.
            textRenderer.drawText(labels[4], 120, 320 - engine.timer.ticks, 18, 22, null, painter.rgb(255, 255, 255), 0, 16, 1, false);
            painter.fillRect(0, 0, 240, 170, painter.rgb(0, 0, 0));
            textRenderer.drawImage(120, 110, logo.width, logo.height, logo, 0, 0, painter.rgb(0, 0, 0), engine.timer.ticks, 0, 4);
        }
    }

    public final void loadLabels() {
        byte[] bytes = byteUtil.load(0);
        // The first two bytes are skipped. Example: a length of 6 read at offset 2 means the
        // string spans bytes 4 to 9 and the next length is at 10.
        int offset = 2;
        // each entry is a two-byte length followed by the string data
        for (int i = 0; i < 5; i++) {
            int length = ByteReader.readInt(bytes, offset, 2);
            offset += 2;
            labels[i] = ByteReader.readString(bytes, offset, length);
            offset += length;
        }
    }

    private void drawMessages() {
        String text = "";
        int y = 286;
        // Slot 0 is drawn at y 287 and slot 1 fifteen pixels above it; only filled slots move y.
        for (int i = 0; i < 2; i++) {
            if (battleState.messageIds[i] >= 0) {
                switch (battleState.messageTypes[i]) {
                    case 0:
                        text = "\u9b54\u6cd5\u4e0d\u8db3.";
                        break;
                    case 1:
                        text = "\u73b0\u5728\u8fd8\u4e0d\u80fd\u4f7f\u7528.";
                        break;
                    case 2:
                        // Item ids are 1-based here, so id n names items[n - 1].
                        text = new StringBuffer("\u83b7\u5f97[").append(effects.items[battleState.messageIds[i] - 1].name).append("]").toString();
                        break;
                    case 3:
                        text = camera.messages[battleState.messageIds[i]];
                        break;
                    default:
                        break;
                }
                textRenderer.drawLabel(5, y + 1, text, painter.rgb(255, 255, 255), 0, 0, false);
                battleState.messageTimers[i]++;
                // A message stays for 21 frames after it is pushed, then its slot is emptied.
                if (battleState.messageTimers[i] > 20) {
                    battleState.messageTimers[i] = 0;
                    battleState.messageIds[i] = -1;
                }
                y -= 15;
            }
        }
    }

    public final void pushMessage(int type, int id) {
        battleState.messageCount++;
        // The count never exceeds the two slots.
        if (battleState.messageCount >= 2) {
            battleState.messageCount = 2;
        }
        // move the current message into the second slot
        for (int i = 0; i <= 0; i++) {
            battleState.messageIds[1] = battleState.messageIds[0];
            battleState.messageTypes[1] = battleState.messageTypes[0];
            battleState.messageTimers[1] = battleState.messageTimers[0];
        }
        // Ids are stored as bytes and a negative id marks an empty slot, so only ids 0 to 127 are
        // ever shown.
        battleState.messageIds[0] = (byte) id;
        battleState.messageTypes[0] = (short) type;
        battleState.messageTimers[0] = 0;
    }

    private void drawCornerIcon() {
        Sprite icon = resources.get(297, true);
        int offset = 0;
        // Screen mode 25 moves the icon 20 pixels lower.
        if (engine.screenMode == 25) {
            offset = 20;
        }
        // The icon sits just above the last tile row of the view.
        painter.fillRect(0, camera.view.originY + (camera.view.rows - 1) * camera.view.tileSize - 11 + offset, 36, 1, 0);
        painter.fillRect(0, camera.view.originY + (camera.view.rows - 1) * camera.view.tileSize - 10 + offset, 37, 10, 0);
        textRenderer.drawImage(1, camera.view.originY + (camera.view.rows - 1) * camera.view.tileSize - 9 + offset,
                icon.width, icon.height, icon, 0, 0, 0, 0, 0, 0);
    }
}
