package velmevio;

import javax.microedition.lcdui.Canvas;

/**
 * In-game menu (screen 5), opened over play with the left soft key, and the shared HUD sheets.
 * Pages: 0 the skill slots of the three weapons (PlayerData.skillSlots, icons from pack.itemSheet),
 * 1 the items taken (options.bookFlags, names and labels of block 3), 2 the pet (battleState.hotmenuPet)
 * with the spirit stones (options.gems) and the spirits' levels (options.levels), trained with the
 * stones. Every sheet it draws is loaded by startGame.
 */
final class Assets {

    AssetPack pack = new AssetPack();
    String okLabel = "\u786e\u5b9a";

    private App game = App.instance;
    private int page;
    /** Page 0: row * 3 + slot of skillSlots; page 1: position among the items taken; page 2: the spirit. */
    private int cursor;
    private Record petAnim = new Record();

    /** Screen 5 opens on the skill page, on the row of the weapon in hand. */
    void load() {
        page = 0;
        cursor = ((PlayerData) game.playerActions.player.state).heroIndex * 3;
        SpriteRenderer.resetState(petAnim);
        petAnim.group = 0;
    }

    /**
     * Leaving the menu: the skill sheets nextSkill loaded for skills no slot holds any more go,
     * except the one the hero is drawn with (a skill under way shares its groups).
     */
    void release() {
        PlayerData data = (PlayerData) game.playerActions.player.state;
        for (int id = 0; id < 30; id++) {
            byte[] slots = data.skillSlots[id / 10];
            if (slots[0] != id && slots[1] != id && slots[2] != id
                    && game.playerActions.skillSprites[id].groups != game.entityManager.entityList.sprites[game.playerActions.player.spriteId].groups) {
                game.spriteRenderer.releaseSprite(game.playerActions.skillSprites[id]);
            }
        }
    }

    void update() {
        if (page == 2) {
            game.spriteRenderer.advanceFrame(game.gameCanvas.battleState.hotmenuPet, petAnim);
        }
    }

    void draw() {
        Painter p = game.painter;
        PlayerData data = (PlayerData) game.playerActions.player.state;
        OptionData options = game.screenRenderer.options;
        int brown = p.rgb(89, 46, 30);
        p.reset();
        p.fillRect(16, 36, 208, 248, brown);
        p.fillRect(18, 38, 204, 244, p.rgb(255, 216, 139));
        String[] tabs = {"\u6280\u80fd", "\u7269\u54c1", "\u7cbe\u7075"};
        for (int i = 0; i < 3; i++) {
            p.fillRect(22 + i * 66, 42, 64, 20, i == page ? p.rgb(254, 249, 157) : p.rgb(176, 131, 108));
            game.screenRenderer.drawAlignedText(54 + i * 66, 45, tabs[i], brown, 0, 1, false);
        }
        switch (page) {
            case 0: {
                String[] weapons = {"\u7075\u5203", "\u9b54\u67aa", "\u9b3c\u624b"};
                for (int row = 0; row < 3; row++) {
                    int y = 84 + row * 60;
                    // The weapon in hand is named in red.
                    game.screenRenderer.drawAlignedText(30, y + 4, weapons[row], row == data.heroIndex ? p.rgb(255, 0, 0) : brown, 0, 0, false);
                    for (int slot = 0; slot < 3; slot++) {
                        int x = 110 + slot * 36;
                        if (data.skillSlots[row][slot] >= 0) {
                            game.spriteRenderer.drawFrame(pack.itemSheet, data.skillSlots[row][slot], 0, x, y, false);
                        } else {
                            p.fillRect(x, y, 20, 20, 0);
                        }
                        if (row * 3 + slot == cursor) {
                            p.drawRect(x - 3, y - 3, 25, 25, p.rgb(255, 0, 0));
                        }
                    }
                }
                break;
            }
            case 1: {
                int taken = 0;
                for (int i = 0; i < 58; i++) {
                    if (options.bookFlags[i]) {
                        // Seven rows show, scrolled so that the cursor row is the last one at most.
                        int row = taken - Math.max(0, cursor - 6);
                        if (row >= 0 && row < 7) {
                            if (taken == cursor) {
                                p.fillRect(22, 70 + row * 18, 196, 18, p.rgb(254, 249, 157));
                                game.screenRenderer.drawWrappedText(game.unitBehavior.actionDefs[i].label, 26, 204, 18, 22, null, brown, 0, 0, 0, false);
                            }
                            game.screenRenderer.drawAlignedText(28, 72 + row * 18, game.unitBehavior.actionDefs[i].name, brown, 0, 0, false);
                        }
                        taken++;
                    }
                }
                game.screenRenderer.drawAlignedText(214, 264, taken + "/58", brown, 0, 2, false);
                break;
            }
            default:
                game.spriteRenderer.drawAnim(game.gameCanvas.battleState.hotmenuPet, petAnim, 120, 160, false);
                game.screenRenderer.drawAlignedText(120, 200, "\u7cbe\u7075\u77f3 " + options.gems, brown, 0, 1, false);
                for (int i = 0; i < game.playerActions.spirits.length; i++) {
                    if (i == cursor) {
                        p.fillRect(22, 216 + i * 16, 196, 16, p.rgb(254, 249, 157));
                    }
                    game.screenRenderer.drawAlignedText(120, 218 + i * 16, "\u7cbe\u7075" + (i + 1) + " \u7b49\u7ea7 " + options.levels[i], brown, 0, 1, false);
                }
                break;
        }
    }

    /** Left/right turn the page, up/down move the cursor, fire acts, either soft key returns to play. */
    boolean handleEvent(IntValue event) {
        PlayerData data = (PlayerData) game.playerActions.player.state;
        switch (event.value) {
            case -6:
            case -7:
                event.value = 0;
                game.skillCooldown.swapSlot();
                return true;
            case -3:
            case Canvas.KEY_NUM4:
                page = ScreenRenderer.wrapIndex(page, 3, false);
                cursor = page == 0 ? data.heroIndex * 3 : 0;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                page = ScreenRenderer.wrapIndex(page, 3, true);
                cursor = page == 0 ? data.heroIndex * 3 : 0;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (count() > 0) {
                    cursor = ScreenRenderer.wrapIndex(cursor, count(), false);
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (count() > 0) {
                    cursor = ScreenRenderer.wrapIndex(cursor, count(), true);
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (page == 0) {
                    nextSkill(data, cursor / 3, cursor % 3);
                } else if (page == 2) {
                    train(game.screenRenderer.options, cursor);
                }
                break;
            default:
                break;
        }
        event.value = 0;
        return false;
    }

    /** Entries the cursor runs over: the 9 skill slots, the items taken, or the spirits. */
    private int count() {
        if (page == 0) {
            return 9;
        } else if (page == 2) {
            return game.playerActions.spirits.length;
        }
        int taken = 0;
        for (int i = 0; i < 58; i++) {
            if (game.screenRenderer.options.bookFlags[i]) {
                taken++;
            }
        }
        return taken;
    }

    /**
     * A try costs one spirit stone; none is taken from a spirit at the last level of its bonus table.
     * The chance falls by 10 points a level: certain at level 0, 20 percent at level 8.
     */
    private void train(OptionData options, int spirit) {
        if (options.gems > 0 && options.levels[spirit] < game.playerActions.spirits[spirit].levelValues.length - 1) {
            --options.gems;
            if (game.screenRenderer.hasChance(100 - 10 * options.levels[spirit])) {
                ++options.levels[spirit];
            }
        }
    }

    /**
     * Puts the next learned skill of the row's weapon (ids row * 10 to row * 10 + 9, as the start
     * loadouts fill them) that the row's other slots do not hold into the slot; after the last one
     * the slot is emptied (-1). The skill's sprite is loaded as startGame loads the slotted ones.
     */
    private void nextSkill(PlayerData data, int row, int slot) {
        byte[] slots = data.skillSlots[row];
        for (int id = Math.max(row * 10, slots[slot] + 1); id < row * 10 + 10; id++) {
            if (data.skillLevels[id] > 0 && slots[(slot + 1) % 3] != id && slots[(slot + 2) % 3] != id) {
                slots[slot] = (byte) id;
                game.spriteRenderer.loadSprite("heroskill", game.screenRenderer.options.stage == 38 ? id + 30 : id, game.playerActions.skillSprites[id]);
                return;
            }
        }
        slots[slot] = -1;
    }
}
