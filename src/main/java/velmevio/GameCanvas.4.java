package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas {
    private App app;
    private Assets assets;
    private Painter painter;
    private ScreenRenderer screenRenderer;
    private SkillCooldown audio;
    private Level level;
    private SpriteRenderer spriteRenderer;
    private SoundBank soundBank;
    private UnitBehavior unitBehavior;
    private MapRenderer mapRenderer;
    private StatusPanel statusPanel;
    private ByteReader byteReader;
    private EntityManager entityManager;
    private ImageCache imageCache;
    private ScriptInterpreter scriptInterpreter;
    private MenuPanel menuPanel;
    private Cutscene cutscene;
    private OptionsPanel optionsPanel;
    private EffectLayer effectLayer;
    private ItemStore itemStore;
    private Image backgroundImage;
    private Image[] frameImages;
    private Image[] iconImages;
    private Image[] digitImages;
    private Image logoImage;
    private int screenHeight = 320;
    private int viewX = 0;
    private int viewY = 0;
    private boolean soundOn = true;
    private int[] colors;
    private Player musicPlayer;
    private String[] storyLines;
    public Battle battle;
    private short gamePhase;
    private Record auxRecord;
    private int power;
    private int rank;
    public int elapsedTicks;
    public int charge;
    public boolean visible;
    private int rankMode;
    private Record menuRecord;
    private short blinkFrame;
    private Scroller scroller;
    private short[][] linkTable;

    /**
     * Advances one tick of whichever screen is active; state selects it (0 to 5), and any other
     * value does nothing.
     */
    public final void updateState(int state) {
        switch(state) {
            case 0:
                // Audio slot 1 is selected on every call except in game phase 2.
                if(this.gamePhase != 2) {
                    this.audio.setSlot(1);
                }
                return;
            case 1:
                // Only a menu record still in state 0 is started; later calls leave a running
                // timer alone.
                if(this.menuRecord.state == 0) {
                    this.menuRecord.state = 1;
                    this.menuRecord.timer = 0;
                }
                return;
            case 2:
                // Power is capped at 10 and charge at 4, but elapsedTicks grows without a limit.
                ++this.power;
                if(this.power > 10) {
                    this.power = 10;
                }

                // Rank climbs only while rankMode is -1; reaching the cap of 7 sets rankMode to 0,
                // so it stops climbing until rankMode is set back to -1.
                if(this.rankMode == -1) {
                    ++this.rank;
                    if(this.rank > 7) {
                        this.rank = 7;
                        this.rankMode = 0;
                    }
                }

                ++this.elapsedTicks;
                ++this.charge;
                if(this.charge > 4) {
                    this.charge = 4;
                }
                return;
            case 3:
                if(this.battle.mode == 0) {
                    if(this.battle.cutsceneActive) {
                        this.cutscene.update();
                    } else {
                        // App phases: 0 goes straight to 2, 1 counts up to 5 then goes to 2, 3
                        // counts down then goes to -1, and 4 goes straight to -1.
                        if(this.app.phase == 0) {
                            this.app.counter = 0;
                            this.app.phase = 2;
                        } else if(this.app.phase == 1) {
                            ++this.app.counter;
                            if(this.app.counter > 5) {
                                this.app.counter = 5;
                                this.app.phase = 2;
                            }
                        } else if(this.app.phase == 3) {
                            --this.app.countdown;
                            if(this.app.countdown < 0) {
                                this.app.countdown = 0;
                                this.app.phase = -1;
                                // When the countdown ends, the view is recentred on the player.
                                this.byteReader.centerOn(this.mapRenderer.player.position.x, this.mapRenderer.player.position.y);
                            }
                        } else if(this.app.phase == 4) {
                            this.app.phase = -1;
                        }

                        // The flash is requested on every tick in this mode and stage, whatever
                        // the app phase.
                        if(this.app.specialMode != 0 && this.screenRenderer.options.stage == 21) {
                            this.painter.flash(3, 16);
                        }

                        // This return leaves updateState entirely, so the stage-cleared check
                        // below is also skipped in the other phases.
                        if(this.app.phase != 2 && this.app.phase != -1) {
                            return;
                        }

                        // Stages 32 and 33 scroll the player forward, kept inside the visible columns and below the top row
                        if(!this.app.freeMode && (this.screenRenderer.options.stage == 32 || this.screenRenderer.options.stage == 33)) {
                            // The player and the scroll target both move 3 pixels, so the player
                            // keeps pace with the view. With firstColumn 10, tileWidth 16, offsetX
                            // 0 and 14 columns, x is kept between 176 and 384.
                            this.mapRenderer.player.position.x += 3;
                            this.byteReader.scrollTo(this.byteReader.view.targetX + 3, this.byteReader.view.targetY, 16);
                            if(this.mapRenderer.player.position.x < (this.byteReader.view.firstColumn + 1) * this.byteReader.view.tileWidth + this.byteReader.view.offsetX) {
                                this.mapRenderer.player.position.x = (this.byteReader.view.firstColumn + 1) * this.byteReader.view.tileWidth + this.byteReader.view.offsetX;
                            } else if(this.mapRenderer.player.position.x > (this.byteReader.view.firstColumn + this.byteReader.view.columns) * this.byteReader.view.tileWidth + this.byteReader.view.offsetX) {
                                this.mapRenderer.player.position.x = (this.byteReader.view.firstColumn + this.byteReader.view.columns) * this.byteReader.view.tileWidth + this.byteReader.view.offsetX;
                            }

                            if(this.mapRenderer.player.position.y < this.byteReader.view.firstRow * this.byteReader.view.tileHeight + this.byteReader.view.offsetY + this.byteReader.view.scrollY) {
                                this.mapRenderer.player.position.y = this.byteReader.view.firstRow * this.byteReader.view.tileHeight + this.byteReader.view.offsetY + this.byteReader.view.scrollY;
                            }

                            this.entityManager.clampEntityPosition(this.mapRenderer.player);
                        }

                        // Units are updated only when there is no script or the script's update
                        // returns true.
                        if(this.scriptInterpreter == null || this.scriptInterpreter.update()) {
                            if(!this.battle.finished) {
                                this.entityManager.updateAllStates();

                                // All 64 unit slots are scanned; inactive ones are skipped.
                                for(int index = 0; index < 64; ++index) {
                                    if(this.battle.units[index].active) {
                                        Player2 unit;
                                        switch((unit = this.battle.units[index]).type) {
                                            case 0:
                                            case 1:
                                                ++unit.timer;
                                                break;
                                            default:
                                                // Types 0 and 1 only count ticks; other types play
                                                // their animation and are deactivated once advance
                                                // reports true.
                                                if(this.spriteRenderer.advance(this.battle.unitAnimations[unit.type], unit.anim)) {
                                                    unit.active = false;
                                                }

                                                // A queued animation is switched in only after this
                                                // tick's advance, and the queue is cleared with -1.
                                                if(unit.anim.next >= 0) {
                                                    unit.anim.current = unit.anim.next;
                                                    unit.anim.next = -1;
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // Once the battle is finished, only the player is processed, under
                                // a fade to black.
                                this.startFadeOut(this.painter.color(0, 0, 0));
                                this.entityManager.processEntity(this.mapRenderer.player);
                                if(this.mapRenderer.player.anim.next >= 0) {
                                    SpriteRenderer.setAnimation(this.entityManager.entityList.sprites[this.mapRenderer.player.spriteIndex], this.mapRenderer.player.anim, this.mapRenderer.player.anim.next);
                                    SpriteRenderer.refresh(this.mapRenderer.player.anim);
                                }
                            }
                        }

                        if(this.battle.comboActive) {
                            // After 2000 on the app clock a combo ends. comboFrame 4 marks a
                            // normal end, and 0 marks a new best score, which is stored before
                            // event 15 fires.
                            if(this.app.hasElapsed(this.battle.comboTime, 2000)) {
                                this.battle.comboFrame = 4;
                                this.battle.comboActive = false;
                                if(this.battle.comboCount > this.screenRenderer.options.bestScore) {
                                    this.battle.comboFrame = 0;
                                    this.battle.recordTimer = 0;
                                    this.battle.recordDisplay = 270;
                                    this.screenRenderer.options.bestScore = this.battle.comboCount;
                                    this.triggerEvent(15);
                                }

                                if(this.battle.comboCount > this.battle.maxCombo) {
                                    this.battle.maxCombo = this.battle.comboCount;
                                }

                                // comboCount is cleared only after both the best-score and
                                // maxCombo comparisons have used it.
                                this.battle.comboCount = 0;
                            } else {
                                // While the combo runs, comboFrame climbs to 3 and holds there.
                                ++this.battle.comboFrame;
                                if(this.battle.comboFrame > 3) {
                                    this.battle.comboFrame = 3;
                                }
                            }
                        }

                        // recordTimer runs while recordDisplay is positive; recordDisplay is not
                        // lowered here.
                        if(this.battle.recordDisplay > 0) {
                            ++this.battle.recordTimer;
                        }

                        if(this.unitBehavior.active) {
                            ++this.unitBehavior.timer;
                            // The behaviour stays active for 31 ticks, then switches itself off.
                            if(this.unitBehavior.timer > 30) {
                                this.unitBehavior.timer = 0;
                                this.unitBehavior.active = false;
                            }
                        }
                    }

                    // This check also runs while a cutscene plays. Outside free mode, no active
                    // entities means the stage is cleared, and so does an already completed stage.
                    if(!this.app.freeMode && this.entityManager.getActiveCount() == 0) {
                        this.app.stageCleared = true;
                    } else if(this.screenRenderer.options.completedStages[this.screenRenderer.options.stage]) {
                        this.app.stageCleared = true;
                    } else {
                        this.app.stageCleared = false;
                    }

                    if(this.app.stageCleared) {
                        this.spriteRenderer.advance(this.assets.hero.animation, this.assets.hero.animState);
                        break;
                    }
                } else if(this.battle.mode == 1) {
                    // Intro phase 0 lowers introStep by 3 per tick until it goes negative, then
                    // sets up the four-step slide.
                    if(this.battle.introPhase == 0) {
                        this.battle.introStep -= 3;
                        if(this.battle.introStep >= 0) {
                            break;
                        }

                        this.battle.introDelay = 4;
                        this.battle.introStep = 4;
                        ++this.battle.introPhase;
                    } else {
                        int centerX = this.byteReader.view.scrollX + 120;
                        int centerY = this.byteReader.view.scrollY + 160;
                        --this.battle.introDelay;
                        if(this.battle.introDelay >= 0) {
                            break;
                        }

                        // introDelay is kept at 0, so only the first wait takes five ticks and
                        // every later tick goes on at once.
                        this.battle.introDelay = 0;
                        // With centreX 120 and startX 200, steps 3, 2, 1 and 0 place currentX at
                        // 180, 160, 140 and 120.
                        --this.battle.introStep;
                        if(this.battle.introStep >= 0) {
                            // Slide from the start point towards the screen centre in four steps
                            this.battle.currentX = (short)(centerX + (this.battle.startX - centerX) * this.battle.introStep / 4);
                            this.battle.currentY = (short)(centerY + (this.battle.startY - centerY) * this.battle.introStep / 4);
                            break;
                        }

                        this.battle.introStep = 0;
                        // hitCount is raised only once, the first time this animation finishes.
                        if(this.spriteRenderer.advance(this.battle.introAnimation, this.battle.introStates[0]) && this.battle.hitCount == 0) {
                            ++this.battle.hitCount;
                        }

                        this.spriteRenderer.advanceLoop(this.battle.introAnimation, this.battle.introStates[2]);
                    }
                } else {
                    if(this.battle.mode == 2) {
                        // The countdown moves one step every 11 ticks and stops at step 7.
                        if(this.battle.countdownStep < 7) {
                            --this.battle.countdownDelay;
                            if(this.battle.countdownDelay < 0) {
                                this.battle.countdownDelay = 10;
                                ++this.battle.countdownStep;
                            }
                        }
                        break;
                    }

                    if(this.battle.mode == 4) {
                        if(this.app.phase == 0) {
                            // Story phase 0 is a pause of 17 ticks.
                            if(this.app.textTimer.value < 16) {
                                ++this.app.textTimer.value;
                                break;
                            }

                            this.app.textTimer.value = 0;
                            ++this.app.phase;
                            break;
                        }

                        if(this.app.phase == 1) {
                            // Each story line is held for its length plus 20 ticks, so a
                            // 30-character line lasts 50 ticks. storyLines needs at least three
                            // entries.
                            String line = this.storyLines[0];
                            ++this.app.textTimer.value;
                            if(this.app.textTimer.value >= line.length() + 20) {
                                this.app.textTimer.value = 0;
                                ++this.app.phase;
                                break;
                            }
                        } else if(this.app.phase == 2) {
                            String line = this.storyLines[1];
                            ++this.app.textTimer.value;
                            if(this.app.textTimer.value >= line.length() + 20) {
                                this.app.textTimer.value = 0;
                                ++this.app.phase;
                                break;
                            }
                        } else if(this.app.phase == 3) {
                            String line = this.storyLines[2];
                            ++this.app.textTimer.value;
                            if(this.app.textTimer.value >= line.length() + 20) {
                                this.app.textTimer.value = 0;
                                ++this.app.phase;
                                break;
                            }
                        } else if(this.app.phase == 4) {
                            // Phase 4 fades up to 32 and then back down to 0. If fadingIn is
                            // already false when it starts, the timer is 0 and the phase ends on
                            // its first tick.
                            if(this.app.fadingIn) {
                                ++this.app.textTimer.value;
                                if(this.app.textTimer.value > 32) {
                                    this.app.fadingIn = false;
                                    this.app.textTimer.value = 32;
                                    break;
                                }
                            } else {
                                --this.app.textTimer.value;
                                if(this.app.textTimer.value < 0) {
                                    this.app.textTimer.value = 0;
                                    ++this.app.phase;
                                    break;
                                }
                            }
                        } else if(this.app.phase == 5) {
                            ++this.app.textTimer.value;
                            if(this.app.textTimer.value > 15) {
                                this.app.textTimer.value = 0;
                                ++this.app.phase;
                                break;
                            }
                        } else if(this.app.phase == 6) {
                            // The timer is not reset when phase 6 ends.
                            ++this.app.textTimer.value;
                            if(this.app.textTimer.value > 620) {
                                ++this.app.phase;
                            }
                        }
                    }
                }
                return;
            case 4:
                short nodeX = this.linkTable[this.screenRenderer.options.stage][0];
                short nodeY = this.linkTable[this.screenRenderer.options.stage][1];
                Sprite mapImage;
                // Centre the view on the current stage node, clamped to the map image
                short maxOffsetX = (short)((mapImage = this.imageCache.get(214, true)).width - 240 >> 1);
                short maxOffsetY = (short)(mapImage.height - 320 >> 1);
                if(maxOffsetX < 0) {
                    maxOffsetX = 0;
                }

                if(maxOffsetY < 0) {
                    maxOffsetY = 0;
                }

                // An offset of 120 minus nodeX puts the node at the centre of the view. A node at
                // x 300 would ask for -180 and is clamped to -80 above.
                this.scroller.offsetX = (short)(120 - nodeX);
                this.scroller.offsetY = (short)(160 - nodeY);
                if(this.scroller.offsetX < -maxOffsetX) {
                    this.scroller.offsetX = (short)(-maxOffsetX);
                }

                if(this.scroller.offsetX > maxOffsetX) {
                    this.scroller.offsetX = maxOffsetX;
                }

                if(this.scroller.offsetY < -maxOffsetY) {
                    this.scroller.offsetY = (short)(-maxOffsetY);
                }

                if(this.scroller.offsetY > maxOffsetY) {
                    this.scroller.offsetY = maxOffsetY;
                }

                switch(this.scroller.state) {
                    case 0:
                    case 1:
                        this.updateMapCursor();
                        break;
                    case 2:
                        this.updateMapCursor();
                        byte group = this.scroller.pendingGroup;
                        // Reveals happen on every second tick, one node at a time, so each node in
                        // a group plays its reveal animation in turn.
                        ++this.scroller.tick;
                        boolean finished;
                        if(this.scroller.tick > 1) {
                            this.scroller.tick = 0;
                            // Reveal the next node of the pending group; once none is left, move to the furthest reachable stage
                            finished = true;
                            for(int node = 0; node < 38; ++node) {
                                // Column 7 of linkTable is the node's group, and column 8 picks
                                // its entry in nodeAnimations.
                                if(this.linkTable[node][7] == group && !this.screenRenderer.options.revealedStages[node]) {
                                    this.screenRenderer.options.revealedStages[node] = true;
                                    SpriteRenderer.setAnimation(this.scroller.nodeAnimations[this.linkTable[node][8]], this.scroller.nodeStates[node], 2);
                                    finished = false;
                                    break;
                                }
                            }

                            if(finished) {
                                // Every completed stage from the current one upward is checked,
                                // and each qualifying link overwrites the stage, so the last one
                                // found wins. Links not above their stage, such as negative ones,
                                // are ignored. A target whose column 8 is 2 counts only when its
                                // group is unlocked.
                                for(int stage = this.screenRenderer.options.stage; stage < 38; ++stage) {
                                    if(this.screenRenderer.options.completedStages[stage]) {
                                        for(int link = 2; link <= 5; ++link) {
                                            short next;
                                            if((next = this.linkTable[stage][link]) > stage
                                                    && (this.linkTable[next][8] != 2 || this.screenRenderer.options.unlockedGroups[this.linkTable[next][7]])) {
                                                this.screenRenderer.options.stage = next;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // On ticks without a reveal the group is never treated as finished.
                            finished = false;
                        }

                        if(finished) {
                            this.scroller.pendingGroup = -1;
                            this.scroller.state = 0;
                            this.endMapAnimation();
                        }
                        break;
                    case 3:
                        this.updateMapCursor();
                        break;
                    case 4:
                        // The fade takes 7 ticks (5, 10 ... 35) to pass 32.
                        this.scroller.fade += 5;
                        if(this.scroller.fade > 32) {
                            // A pending clear marks the stage completed and plays its animation 3,
                            // then returns to state 0 without ending the map animation. That
                            // ending happens only on a later pass with no clear pending.
                            if(this.screenRenderer.options.stage < 39 && this.app.pendingClear) {
                                short stage = this.screenRenderer.options.stage;
                                this.screenRenderer.options.completedStages[stage] = true;
                                SpriteRenderer.setAnimation(this.scroller.nodeAnimations[this.linkTable[stage][8]], this.scroller.nodeStates[stage], 3);
                                this.app.pendingClear = false;
                                this.scroller.state = 0;
                                break;
                            }

                            this.scroller.state = 0;
                            this.endMapAnimation();
                        }
                        break;
                    case 5:
                        this.scroller.fade -= 5;
                        if(this.scroller.fade < 0) {
                            // The level is created and initialised before audio slot 3 is chosen
                            // and the level begins.
                            this.level = this.app.createLevel();
                            this.level.init();
                            this.audio.setSlot(3);
                            this.app.beginLevel();
                        }
                        break;
                    default:
                        break;
                }

                // blinkFrame cycles through 0 to 31.
                ++this.blinkFrame;
                if(this.blinkFrame >= 32) {
                    this.blinkFrame = 0;
                }
                return;
            case 5:
                this.assets.update();
                break;
            default:
                break;
        }
    }
}
