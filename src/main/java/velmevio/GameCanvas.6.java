package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas {
    private App app;
    private Assets assets;
    private Painter painter;
    private ScreenRenderer screen;
    private SkillCooldown cooldown;
    private DialogPanel dialog;
    private SpriteRenderer spriteRenderer;
    private UnitBehavior unitBehavior;
    private Board board;
    private PlayerActions playerActions;
    private Controller controller;
    private Camera camera;
    private EntityManager entities;
    private Battle battle;
    private Animator animator;
    private ActionDispatcher dispatcher;
    private Image logoImage;
    private Image[] titleImages;
    private Image[] spinFrames;
    private Image[] introFrames;
    private Image background;
    private Image iconImage;
    private Image panelImage;
    private int canvasW = 240;
    private int canvasH = 320;
    private int introStage = 0;
    private int introTimer = 0;
    private boolean awaitingKey = true;
    private int[] spinIndex;
    private Player logoPlayer;
    public Flags flags;
    private int counter;
    public int menuIndex;
    public int menuOffset;
    public boolean active;
    private int menuSelection;
    private Notice notice;
    private Record record;

    private void handleMenuEvent(IntValue event) {
        switch (event.value) {
            // Only -7 and -6 are handled. -7 clears the menu selection and every other value is
            // ignored.
            case -7: {
                this.menuSelection = 0;
                break;
            }
            case -6: {
                // Any failure opening the link is ignored, and the app is destroyed either way, so
                // this event always ends the MIDlet.
                try {
                    ((MIDlet) cMidlet.getInstance()).platformRequest("http://portal.example/go/more");
                }
                catch (Exception ex) {}
                ((MIDlet) cMidlet.getInstance()).notifyDestroyed();
                return;
            }
            default:
                break;
        }
    }

    private void drawIntro(int n) {
        this.app.graphics.setColor(0);
        this.app.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
        this.app.graphics.drawImage(this.background, 0, 0, 0);
        // Stage 0 waits for a key and then runs a short delay. Stage 1 plays three 20-tick phases
        // and then leaves the intro. No other stage draws anything past the background.
        switch (n) {
            case 0: {
                // This fill covers the background just drawn, so stage 0 shows only the logo and
                // the title images on black.
                this.app.graphics.setColor(0);
                this.app.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
                // Anchor 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER and 3 is HCENTER|VCENTER in MIDP
                // Graphics.
                this.app.graphics.drawImage(this.logoImage, this.canvasW >> 1, 25, 17);
                if (this.awaitingKey) {
                    this.app.graphics.drawImage(this.titleImages[0], this.canvasW >> 1, this.canvasH, 33);
                }
                this.app.graphics.drawImage(this.titleImages[1], this.canvasW >> 1, (this.canvasH >> 1) + 45, 3);
                if (!this.awaitingKey) {
                    this.screen.progress.value = 0;
                    // The delay runs only after the key is pressed. Resetting the timer to 0 and
                    // then incrementing it means stage 1 begins at tick 1, so its first phase
                    // lasts 19 ticks, not 20.
                    if (this.introTimer > 20) {
                        this.introStage = 1;
                        this.introTimer = 0;
                    }
                    ++this.introTimer;
                }
                return;
            }
            case 1: {
                if (this.introTimer < 20) {
                    this.app.graphics.drawImage(this.introFrames[0], (this.canvasW >> 1) - 50, (this.canvasH >> 1) + 11, 3);
                    this.app.graphics.drawImage(this.introFrames[1], (this.canvasW >> 1) + 2, (this.canvasH >> 1) + 8, 3);
                    this.app.graphics.drawImage(this.introFrames[2], (this.canvasW >> 1) + 55, (this.canvasH >> 1) + 8, 3);
                }
                else if (this.introTimer < 40) {
                    this.app.graphics.drawImage(this.spinFrames[this.spinIndex[0]], (this.canvasW >> 1) - 50, (this.canvasH >> 1) + 12, 3);
                    this.app.graphics.drawImage(this.spinFrames[this.spinIndex[1]], (this.canvasW >> 1) + 2, (this.canvasH >> 1) + 12, 3);
                    this.app.graphics.drawImage(this.spinFrames[this.spinIndex[2]], (this.canvasW >> 1) + 54, (this.canvasH >> 1) + 12, 3);
                    // Each index cycles 0, 1, 2, so spinFrames needs at least three entries.
                    // introFrames is indexed up to 4 and needs at least five.
                    if (++this.spinIndex[0] > 2) {
                        this.spinIndex[0] = 0;
                    }
                    if (++this.spinIndex[1] > 2) {
                        this.spinIndex[1] = 0;
                    }
                    if (++this.spinIndex[2] > 2) {
                        this.spinIndex[2] = 0;
                    }
                }
                else if (this.introTimer < 60) {
                    this.app.graphics.drawImage(this.introFrames[3], (this.canvasW >> 1) - 50, (this.canvasH >> 1) + 11, 3);
                    this.app.graphics.drawImage(this.introFrames[0], (this.canvasW >> 1) + 2, (this.canvasH >> 1) + 11, 3);
                    this.app.graphics.drawImage(this.introFrames[4], (this.canvasW >> 1) + 54, (this.canvasH >> 1) + 11, 3);
                }
                else if (this.introTimer < 80) {
                    // This branch runs on every tick from 60 to 79 while drawIntro keeps being
                    // called, so the screen change can repeat. The null check makes the player
                    // release happen only once.
                    this.introStage = 0;
                    try {
                        if (this.logoPlayer != null) {
                            this.logoPlayer.stop();
                            this.logoPlayer.close();
                            this.logoPlayer = null;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The logo player is closed before the screen changes, so the music does not
                    // keep playing into the next screen.
                    this.app.screenFlow.change(0);
                }
                ++this.introTimer;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The player is built and prefetched once, then reused on later calls. Any failure leaves the
     * intro silent instead of stopping it.
     */
    private void playLogoMusic() {
        try {
            if (this.logoPlayer == null) {
                this.logoPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/r/logo/G+.mid"), "audio/midi");
                this.logoPlayer.prefetch();
            }
            this.logoPlayer.start();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Only 1 clears record.kind. 0 and all other values leave it untouched.
     */
    public final void resetMenuFlag(int n) {
        switch (n) {
            case 0: {
                return;
            }
            case 1: {
                this.record.kind = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same behaviour as resetMenuFlag: only 1 clears record.kind.
     */
    public final void resetMenuFlagAlt(int n) {
        switch (n) {
            case 0: {
                return;
            }
            case 1: {
                this.record.kind = 0;
                break;
            }
            default:
                break;
        }
    }


    /**
     * Builds a fresh dialog and resets run state, sprites, board and camera before the player
     * entity exists. Everything after line 222 reads and writes that new player's state.
     */
    private void startGame() {
        this.dialog = this.app.createDialog();
        this.dialog.open();
        this.dialog.render();
        this.app.startTime = this.cooldown.startTime;
        this.app.paused = false;
        this.flags.mode = 0;
        this.flags.rewardCount = 0;
        this.flags.combo = 0;
        this.flags.ended = false;
        this.app.dialogActive = false;
        this.app.selectedIndex = -1;
        this.spriteRenderer.load("game_hotmenu", 0, this.assets.ui.hotmenuSkill);
        this.spriteRenderer.load("game_hotmenu", 1, this.assets.ui.hotmenuItem);
        this.spriteRenderer.load("game_hotmenu", 2, this.flags.hotmenuPet);
        this.unitBehavior.reset();
        this.board.reset();
        this.playerActions.loadPetTable();
        // Stages 32 and 33 spawn entity 49. Its data then drives hero sprite slot 3 and the
        // dispatch with code 57 further down.
        if (this.screen.options.stage == 32 || this.screen.options.stage == 33) {
            this.entities.spawn(49);
        }
        this.dialog.render();
        // Each effect is loaded at most once, and the flags keep that across repeated game starts.
        for (int i = 0; i < 8; ++i) {
            if (!this.flags.effectLoaded[i]) {
                this.flags.effectLoaded[i] = true;
                this.spriteRenderer.load("effect", i, this.flags.effectData[i]);
            }
        }
        this.controller.reset();
        this.camera.setPosition((short) 0);
        if (this.screen.options.stage == 32 || this.screen.options.stage == 33) {
            this.spriteRenderer.load("hero", 3, this.entities.entityList.data[0]);
        }
        else if (this.screen.options.stage == 38) {
            // In stage 38 the hero sprites go into slots 4 to 6, not 0 to 2.
            for (int j = 0; j < 3; ++j) {
                this.spriteRenderer.load("hero", j + 4, this.playerActions.heroData[j]);
            }
        }
        else {
            for (int k = 0; k < 3; ++k) {
                this.spriteRenderer.load("hero", k, this.playerActions.heroData[k]);
            }
        }
        this.playerActions.player = this.entities.create(0, 0, 0);
        // Saved progress is restored only for stage 38. Any other stage resets progress and clears
        // the saved flag, so a later start does not see it.
        if (this.app.loadedFromSave && this.screen.options.stage == 38) {
            this.screen.restoreSaved();
        }
        else {
            this.screen.resetProgress();
            this.app.loadedFromSave = false;
        }
        PlayerData playerData;
        (playerData = (PlayerData) this.playerActions.player.state).ready = false;
        if (this.screen.options.stage == 32 || this.screen.options.stage == 33) {
            this.dispatcher.dispatch(this.playerActions.player.frame, this.playerActions.player.inventory, 57);
        }
        else if (this.screen.options.stage == 38) {
            // Stage 38 overrides the player with a fixed loadout: 2000 health and mana, and three
            // level-3 skills in each of the three slot rows.
            this.playerActions.player.health = 2000;
            this.playerActions.player.maxHealth = 2000;
            playerData.mana = 2000;
            playerData.maxMana = 2000;
            playerData.skillLevels[0] = 3;
            playerData.skillLevels[2] = 3;
            playerData.skillLevels[5] = 3;
            playerData.skillSlots[0][0] = 0;
            playerData.skillSlots[0][1] = 2;
            playerData.skillSlots[0][2] = 5;
            playerData.skillLevels[14] = 3;
            playerData.skillLevels[13] = 3;
            playerData.skillLevels[12] = 3;
            playerData.skillSlots[1][0] = 14;
            playerData.skillSlots[1][1] = 13;
            playerData.skillSlots[1][2] = 12;
            playerData.skillLevels[21] = 3;
            playerData.skillLevels[28] = 3;
            playerData.skillLevels[25] = 3;
            playerData.skillSlots[2][0] = 21;
            playerData.skillSlots[2][1] = 28;
            playerData.skillSlots[2][2] = 25;
            for (int n2 = 0; n2 < 3; ++n2) {
                for (int n3 = 0; n3 < 3; ++n3) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[n2][n3] >= 0) {
                        // Skill sprites here are loaded at skill id + 30. This places them past
                        // the 0 to 29 range that the other branches use, where the slot equals the
                        // skill id.
                        this.spriteRenderer.load("heroskill", playerData.skillSlots[n2][n3] + 30, this.playerActions.skillData[playerData.skillSlots[n2][n3]]);
                    }
                }
            }
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.dispatcher.dispatch(this.playerActions.player.frame, this.playerActions.player.inventory, 1);
            SpriteRenderer.bind(this.playerActions.heroData[playerData.heroIndex], this.entities.entityList.data[0]);
        }
        else if (App.demoMode && this.screen.options.stage == 20 && !this.screen.options.cleared[20]) {
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.player.health = 600;
            this.playerActions.player.maxHealth = 600;
            playerData.mana = 600;
            playerData.maxMana = 600;
            playerData.gold = 10000;
            for (int n4 = 0; n4 < 3; ++n4) {
                playerData.equipment[n4].base = 0;
                playerData.equipment[n4].bonus = 0;
                playerData.equipment[n4].limit = 0;
                playerData.equipment[n4].current = 0;
            }
            for (int n5 = 0; n5 < 30; ++n5) {
                playerData.skillLevels[n5] = 0;
            }
            // Each row gets a single level-1 skill. -1 marks an empty slot, and the sprite loops
            // below skip it.
            playerData.skillLevels[0] = 1;
            playerData.skillSlots[0][0] = 0;
            playerData.skillSlots[0][1] = -1;
            playerData.skillSlots[0][2] = -1;
            playerData.skillLevels[10] = 1;
            playerData.skillSlots[1][0] = 10;
            playerData.skillSlots[1][1] = -1;
            playerData.skillSlots[1][2] = -1;
            playerData.skillLevels[20] = 1;
            playerData.skillSlots[2][0] = 20;
            playerData.skillSlots[2][1] = -1;
            playerData.skillSlots[2][2] = -1;
            for (int n6 = 0; n6 < 3; ++n6) {
                this.spriteRenderer.load("hero", n6, this.playerActions.heroData[n6]);
            }
            for (int n7 = 0; n7 < 3; ++n7) {
                for (int n8 = 0; n8 < 3; ++n8) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[n7][n8] >= 0) {
                        this.spriteRenderer.load("heroskill", playerData.skillSlots[n7][n8], this.playerActions.skillData[playerData.skillSlots[n7][n8]]);
                    }
                }
            }
            this.playerActions.resetSkills(0);
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.dispatcher.dispatch(this.playerActions.player.frame, this.playerActions.player.inventory, 1);
            SpriteRenderer.bind(this.playerActions.heroData[playerData.heroIndex], this.entities.entityList.data[0]);
        }
        else {
            for (int l2 = 0; l2 < 3; ++l2) {
                for (int n9 = 0; n9 < 3; ++n9) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[l2][n9] >= 0) {
                        this.spriteRenderer.load("heroskill", playerData.skillSlots[l2][n9], this.playerActions.skillData[playerData.skillSlots[l2][n9]]);
                    }
                }
            }
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.dispatcher.dispatch(this.playerActions.player.frame, this.playerActions.player.inventory, 1);
            SpriteRenderer.bind(this.playerActions.heroData[playerData.heroIndex], this.entities.entityList.data[0]);
        }
        this.playerActions.refreshStats();
        playerData = (PlayerData) this.playerActions.player.state;
        this.app.gold = playerData.gold;
        this.playerActions.applyStat(this.playerActions.player.exp, this.screen.options.level);
        this.flags.startTime = this.cooldown.startTime;
        // Clears all 16 key states so a key held when the game starts does not act in the first
        // frame.
        for (int n10 = 0; n10 < 16; ++n10) {
            this.app.keyStates[n10] = false;
        }
        this.startStage(0);
        this.pushItemMessage(3, this.screen.options.stage);
        this.dialog.render();
        this.app.resetInput();
        this.painter.current = null;
        this.app.pendingNotice = null;
    }


    /**
     * Reward ids start at 1, because rewardsTaken is indexed with reward - 1. A reward of 0 would
     * index -1.
     */
    public final void grantReward(short reward) {
        PlayerData playerData = (PlayerData) this.playerActions.player.state;
        int healthGain = 0;
        int manaGain = 0;
        this.pushItemMessage(2, reward);
        ++this.flags.rewardCount;
        // Reward 58 adds no score. Every other reward is scored from actionDefs.
        if (reward < 58) {
            this.screen.options.score += this.unitBehavior.actionDefs[reward].points;
        }
        this.screen.options.rewardsTaken[reward - 1] = true;
        // Ids that have no case here, such as 41 to 43, only post the message, bump rewardCount,
        // add score and mark the reward taken.
        switch (reward) {
            case 1: {
                (this.animator = this.app.createAnimator()).play(0);
                break;
            }
            case 2: {
                (this.animator = this.app.createAnimator()).play(1);
                break;
            }
            case 3: {
                (this.animator = this.app.createAnimator()).play(2);
                // The maximum rises before the refill, so the player ends at the new full value.
                // For example, 80 of 500 becomes 600 of 600.
                this.playerActions.player.maxHealth += 100;
                this.playerActions.player.health = this.playerActions.player.maxHealth;
                break;
            }
            case 4: {
                (this.animator = this.app.createAnimator()).play(3);
                playerData.maxMana += 50;
                playerData.mana = playerData.maxMana;
                break;
            }
            case 5: {
                (this.animator = this.app.createAnimator()).play(4);
                playerData.gold += 400;
                break;
            }
            case 6: {
                (this.animator = this.app.createAnimator()).play(5);
                this.board.track(15, 0);
                // Rewards 6 to 10 record themselves and set which stage comes next, for example
                // reward 6 leads to stage 4.
                this.screen.options.lastReward = (byte) reward;
                this.screen.options.nextStage = 4;
                break;
            }
            case 7: {
                (this.animator = this.app.createAnimator()).play(5);
                this.board.track(17, 0);
                this.screen.options.lastReward = (byte) reward;
                this.screen.options.nextStage = 13;
                break;
            }
            case 8: {
                (this.animator = this.app.createAnimator()).play(5);
                this.board.track(19, 0);
                this.screen.options.nextStage = 18;
                this.screen.options.lastReward = (byte) reward;
                break;
            }
            case 9: {
                (this.animator = this.app.createAnimator()).play(5);
                this.board.track(21, 0);
                this.screen.options.lastReward = (byte) reward;
                this.screen.options.nextStage = 25;
                break;
            }
            case 10: {
                (this.animator = this.app.createAnimator()).play(5);
                this.board.track(23, 0);
                this.screen.options.lastReward = (byte) reward;
                this.screen.options.nextStage = 36;
                break;
            }
            case 11: {
                healthGain = 20;
                this.board.track(47, 0);
                break;
            }
            case 12: {
                healthGain = 30;
                break;
            }
            case 13: {
                healthGain = 40;
                break;
            }
            case 14: {
                healthGain = 15;
                break;
            }
            case 15: {
                healthGain = 50;
                break;
            }
            case 16: {
                healthGain = 200;
                break;
            }
            case 17: {
                healthGain = 300;
                this.board.track(12, 0);
                break;
            }
            case 18: {
                manaGain = 20;
                break;
            }
            case 19: {
                manaGain = 80;
                break;
            }
            case 20: {
                manaGain = 140;
                break;
            }
            case 21: {
                healthGain = 80;
                manaGain = 100;
                break;
            }
            case 22: {
                healthGain = 120;
                manaGain = 120;
                break;
            }
            case 23: {
                healthGain = 30;
                manaGain = 30;
                break;
            }
            case 24: {
                healthGain = 200;
                manaGain = 200;
                this.board.track(14, 0);
                break;
            }
            case 25: {
                healthGain = 100;
                break;
            }
            case 26: {
                manaGain = 100;
                break;
            }
            case 27: {
                healthGain = 130;
                this.board.track(46, 0);
                break;
            }
            case 28: {
                manaGain = 130;
                break;
            }
            case 29: {
                manaGain = 15;
                break;
            }
            case 30: {
                manaGain = 25;
                break;
            }
            case 31: {
                this.board.track(7, 31);
                break;
            }
            case 32: {
                this.board.track(7, 32);
                break;
            }
            case 33: {
                this.board.track(7, 33);
                break;
            }
            case 34: {
                this.board.track(35, 0);
                break;
            }
            case 35: {
                this.board.track(36, 0);
                break;
            }
            case 36: {
                this.board.track(37, 0);
                break;
            }
            case 37: {
                this.board.track(38, 0);
                break;
            }
            case 38: {
                this.board.track(8, 0);
                break;
            }
            case 39: {
                this.board.track(11, 0);
                break;
            }
            case 40: {
                this.board.track(9, 0);
                this.board.track(3, 0);
                break;
            }
            case 44: {
                this.board.track(41, 0);
                break;
            }
            case 48: {
                this.board.track(42, 0);
                break;
            }
            case 49: {
                this.board.track(10, 0);
                break;
            }
            case 50: {
                this.board.track(40, 0);
                break;
            }
            case 52: {
                (this.animator = this.app.createAnimator()).play(6);
                this.screen.options.unlocked[0] = true;
                break;
            }
            case 53: {
                (this.animator = this.app.createAnimator()).play(7);
                this.screen.options.unlocked[1] = true;
                break;
            }
            case 54: {
                (this.animator = this.app.createAnimator()).play(8);
                this.screen.options.unlocked[2] = true;
                break;
            }
            case 55: {
                (this.animator = this.app.createAnimator()).play(9);
                this.screen.options.unlocked[3] = true;
                break;
            }
            case 56: {
                (this.animator = this.app.createAnimator()).play(10);
                this.screen.options.unlocked[4] = true;
                break;
            }
            case 57: {
                // The gem counter rises before the animation starts.
                ++this.screen.options.gems;
                (this.animator = this.app.createAnimator()).play(11);
                break;
            }
            case 58: {
                (this.animator = this.app.createAnimator()).play(12);
                break;
            }
            default:
                break;
        }
        // Gains are applied after the switch and capped at the maximum. applyStat still receives
        // the full nominal gain. For example, 90 of 100 health plus reward 12 (30) caps at 100,
        // but applyStat(0, 30) is still called.
        this.playerActions.player.health += healthGain;
        if (this.playerActions.player.health > this.playerActions.player.maxHealth) {
            this.playerActions.player.health = this.playerActions.player.maxHealth;
        }
        playerData.mana += manaGain;
        if (playerData.mana > playerData.maxMana) {
            playerData.mana = playerData.maxMana;
        }
        if (healthGain > 0) {
            this.playerActions.applyStat(0, healthGain);
        }
        if (manaGain > 0) {
            this.playerActions.applyStat(1, manaGain);
        }
    }

    /**
     * When b is true, 2 money and message 273 are granted before any other check, including on the
     * first call.
     */
    public final void advanceStage(final boolean b) {
        App.playSound(this.flags.soundId);
        if (b) {
            this.flags.messageId = 273;
            this.addMoney(2);
        }
        // The first call only marks the run as started and counts stage 1. It does not reset
        // kills, update the board or check milestones.
        if (!this.flags.started) {
            this.flags.started = true;
            ++this.flags.stageCount;
            this.flags.stageTimer = 0;
            return;
        }
        ++this.flags.stageCount;
        this.flags.stageTimer = 0;
        this.flags.killCount = 0;
        this.board.track(2, this.flags.stageCount);
        this.board.track(32, this.flags.stageCount);
        this.board.track(33, this.flags.stageCount);
        this.board.track(34, this.flags.stageCount);
        // Milestones use exact equality, so each one pays out once, on the call that reaches it.
        // For example, going from 49 to 50 gives 40 money and one gem.
        if (this.flags.stageCount == 10) {
            this.addMoney(5);
            this.flags.messageId = 271;
        }
        else if (this.flags.stageCount == 20) {
            this.addMoney(15);
            this.flags.messageId = 269;
        }
        else if (this.flags.stageCount == 50) {
            this.addMoney(40);
            this.flags.messageId = 268;
            ++this.screen.options.gems;
        }
        else if (this.flags.stageCount == 80) {
            this.addMoney(70);
            this.flags.messageId = 272;
            this.screen.options.gems += 2;
        }
    }

}
