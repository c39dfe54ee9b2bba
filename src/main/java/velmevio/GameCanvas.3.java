package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Routes key presses and releases to the handler for the current screen.
 */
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
  private SpriteEffects resources;
  private ScriptInterpreter script;
  private Battle dialog;
  private Animator animator3;
  private MapRenderer dialogSet;
  private ActionDispatcher cursor2;
  private Image[] bgImages;
  private Image background;
  private int exitStep = 0;
  private Player music;
  private String[] labels;
  public Flags battleState;
  private short phase;
  public int frameCounter;
  public int menuTicks;
  public boolean running;
  private int dialogMode;
  private int menuLevel;
  private int menuIndex;
  private int confirmIndex;
  private boolean canContinue;
  private int playTime;
  private int cursor;
  private Record dataState;
  private Scroller gameState;
  private short[][] linkTable;
  private Sprite[] spriteViews;

  /**
   * Handles one key press for the given screen. In screens 0 to 2 an event already at 0 returns
   * false at once. Most paths clear event.value to 0, and true is returned mainly where a slot or
   * screen switch was made.
   */
  public final boolean handleKeyEvent(int screen, IntValue event) {
    GameCanvas canvas = this;
    switch (screen) {
      case 0:
        if (event.value == 0) {
          return false;
        }
        // Any key moves phase 2 to 1 and leaves other phases unchanged.
        if (canvas.phase == 2) {
          canvas.phase = 1;
        }
        event.value = 0;
        break;
      case 1:
        if (event.value == 0) {
          return false;
        }
        switch (event.value) {
          case -5:
            // Confirm acts only when dataState.kind is 1, resetting cursor and count before
            // switching to slot 2.
            if (canvas.dataState.kind == 1) {
              canvas.cursor = 0;
              canvas.dataState.kind = 1;
              canvas.dataState.count = 0;
              canvas.audio.switchSlot(2);
              return true;
            }
            break;
          default:
            break;
        }
        event.value = 0;
        break;
      case 2:
        if (event.value == 0) {
          return false;
        }
        // Mute toggles, and the same key still goes through the menu switch.
        if (event.value == -10) {
          canvas.engine.muted = !canvas.engine.muted;
        }
        boolean consumed = false;
        menu:
        switch (canvas.dialogMode) {
          case 0:
            switch (event.value) {
              case -4:
              case 54:
                if (canvas.menuLevel == 0) {
                  // The main menu has six entries, 0 to 5, and the index wraps at either end.
                  canvas.menuIndex = ScreenRenderer.wrapIndex(canvas.menuIndex,
                      6, true);
                  canvas.menuTicks = 0;
                } else if (canvas.menuLevel == 1) {
                  if (canvas.canContinue) {
                    // 1 - x toggles between 0 and 1, which holds only while confirmIndex stays in
                    // that range. Without canContinue the choice stays at 1.
                    canvas.confirmIndex = 1 - canvas.confirmIndex;
                    canvas.menuTicks = 0;
                  }
                } else {
                  if (canvas.menuLevel == 2) {
                    canvas.confirmIndex = 1 - canvas.confirmIndex;
                  }
                }
                break;
              case -3:
              case 52:
                if (canvas.menuLevel == 0) {
                  canvas.menuIndex = ScreenRenderer.wrapIndex(canvas.menuIndex,
                      6, false);
                  canvas.menuTicks = 0;
                } else if (canvas.menuLevel == 1) {
                  if (canvas.canContinue) {
                    canvas.confirmIndex = 1 - canvas.confirmIndex;
                    canvas.menuTicks = 0;
                  }
                } else {
                  if (canvas.menuLevel == 2) {
                    canvas.confirmIndex = 1 - canvas.confirmIndex;
                  }
                }
                break;
              case -7:
                if (canvas.menuLevel > 0) {
                  canvas.menuLevel--;
                }
                // Dropping back to level 1 selects 0 when canContinue is set and 1 otherwise,
                // matching the entry at level 1 below.
                if (canvas.menuLevel == 1) {
                  canvas.menuLevel = 1;
                  if (!canvas.canContinue) {
                    canvas.confirmIndex = 1;
                  } else {
                    canvas.confirmIndex = 0;
                  }
                } else {
                  canvas.confirmIndex = 0;
                }
                break;
              case -5:
              case 53:
                if (canvas.menuIndex == 0) {
                  if (canvas.menuLevel == 0) {
                    canvas.menuLevel = 1;
                    canvas.menuTicks = 0;
                    if (!canvas.canContinue) {
                      canvas.confirmIndex = 1;
                    } else {
                      canvas.confirmIndex = 0;
                    }
                  } else if (canvas.menuLevel == 1) {
                    // At level 1, confirmIndex 1 asks for confirmation at level 2. Index 0
                    // resumes, using slot 3 when current is 38 (the id the new-game branch
                    // assigns) and slot 4 otherwise.
                    if (canvas.confirmIndex == 1) {
                      canvas.menuLevel = 2;
                    } else if (canvas.textRenderer.options.current == 38) {
                      canvas.audio.switchSlot(3);
                    } else {
                      canvas.audio.switchSlot(4);
                    }
                    canvas.confirmIndex = 1;
                  } else if (canvas.confirmIndex == 1) {
                    if (!App.cheatsOn) {
                      canvas.menuLevel = 1;
                    } else {
                      canvas.engine.newGame = true;
                      // reset() comes before the assignments and save() after them, so the saved
                      // options carry the stage, row 0, screen 1 and page -1. The branch below
                      // keeps the same order.
                      canvas.textRenderer.options.reset();
                      canvas.textRenderer.options.current = 20;
                      canvas.textRenderer.options.row = 0;
                      canvas.commands.reset();
                      canvas.textRenderer.options.screenId = 1;
                      canvas.textRenderer.options.page = -1;
                      canvas.textRenderer.save();
                      canvas.textRenderer.refresh();
                      canvas.batch = canvas.engine.openDialog();
                      canvas.batch.open();
                      canvas.audio.switchSlot(3);
                      canvas.engine.refresh();
                      canvas.spriteViews = new Sprite[4];
                      canvas.spriteViews[0] = canvas.resources.load(320, true);
                      canvas.spriteViews[1] = canvas.resources.load(321, true);
                      canvas.spriteViews[2] = canvas.resources.load(322, true);
                      canvas.spriteViews[3] = canvas.resources.load(323, true);
                      canvas.battleState.mode = 6;
                      consumed = true;
                      break menu;
                    }
                  } else {
                    // At level 2, confirmIndex 0 starts a new game at stage 38.
                    canvas.engine.newGame = true;
                    canvas.textRenderer.options.reset();
                    canvas.textRenderer.options.current = 38;
                    canvas.textRenderer.options.row = 0;
                    canvas.commands.reset();
                    canvas.textRenderer.options.screenId = 1;
                    canvas.textRenderer.options.page = -1;
                    canvas.textRenderer.save();
                    canvas.textRenderer.refresh();
                    canvas.batch = canvas.engine.openDialog();
                    canvas.batch.open();
                    canvas.audio.switchSlot(3);
                    canvas.engine.refresh();
                    consumed = true;
                    break menu;
                  }
                } else if (canvas.menuIndex == 5) {
                  canvas.audio.pushScreen(6);
                  consumed = true;
                  break menu;
                } else {
                  canvas.dialogMode = canvas.menuIndex;
                  // This reduces to dialogMode 1, 3 or 4, so help (2) keeps its confirmIndex.
                  // menuIndex 0 and 5 are handled above, so only 1 to 4 are assigned here.
                  if (canvas.dialogMode != 2 && (canvas.dialogMode == 4
                      || canvas.dialogMode == 3 || canvas.dialogMode == 1)) {
                    canvas.confirmIndex = 0;
                  }
                }
                break;
              default:
                break;
            }
            event.value = 0;
            return false;
          case 1:
            return canvas.handleOptionsKey(event);
          case 2:
            canvas.handleHelpKey(event);
            return true;
          case 3:
            return canvas.handleAboutKey(event);
          case 4:
            // An empty event ends here and returns false.
            if (event.value == 0) {
              consumed = false;
              break;
            }
            if (canvas.menuLevel == 0) {
              switch (event.value) {
                case -7:
                  canvas.dialogMode = 0;
                  canvas.playTime = 0;
                  break;
                default:
                  break;
              }
            } else if (canvas.menuLevel != 1) {
              if (canvas.menuLevel == 2) {
                switch (event.value) {
                  case -7:
                    canvas.menuLevel = 0;
                    canvas.dialogMode = 0;
                    canvas.playTime = 0;
                    break;
                  case -5:
                  case 53:
                    canvas.menuLevel = 5;
                    break;
                  case -2:
                  case 56:
                    // Level 2 cycles confirmIndex through six entries, and confirm moves to level
                    // 5, whose back or confirm keys return to level 2. Levels 3 and 4 go straight
                    // back to the main menu. Level 1 ignores keys.
                    canvas.confirmIndex = ScreenRenderer.wrapIndex(canvas.confirmIndex, 6, true);
                    break;
                  case -1:
                  case 50:
                    canvas.confirmIndex = ScreenRenderer.wrapIndex(canvas.confirmIndex, 6, false);
                    break;
                  default:
                    break;
                }
              } else if (canvas.menuLevel != 3 && canvas.menuLevel != 4) {
                if (canvas.menuLevel == 5) {
                  switch (event.value) {
                    case -7:
                    case -5:
                    case 53:
                      canvas.menuLevel = 2;
                      canvas.playTime = 0;
                      break;
                    default:
                      break;
                  }
                }
              } else {
                switch (event.value) {
                  case -7:
                  case -5:
                  case 53:
                    canvas.playTime = 0;
                    canvas.menuLevel = 0;
                    canvas.dialogMode = 0;
                    break;
                  default:
                    break;
                }
              }
            }
            event.value = 0;
            return false;
          case 5:
            switch (event.value) {
              case -7:
                canvas.dialogMode = 0;
                break;
              case -5:
              case 53:
                // confirmIndex 0 exits the application; any other value swaps the slot.
                if (canvas.confirmIndex == 0) {
                  App.exit();
                  consumed = true;
                  break menu;
                }
                canvas.audio.swapSlot();
                consumed = true;
                break menu;
              case -4:
              case 54:
                // The exit prompt has two choices, so the index wraps between 0 and 1.
                canvas.confirmIndex = ScreenRenderer.wrapIndex(canvas.confirmIndex, 2, true);
                break;
              case -3:
              case 52:
                canvas.confirmIndex = ScreenRenderer.wrapIndex(canvas.confirmIndex, 2, false);
                break;
              default:
                break;
            }
            event.value = 0;
            return false;
          default:
            event.value = 0;
            consumed = false;
            break;
        }
        return consumed;
      case 3:
        if (canvas.battleState.mode == 0) {
          // -6 opens screen 5 only while engine.ready is false.
          if (event.value == -6 && !canvas.engine.ready) {
            canvas.audio.pushScreen(5);
          } else if (event.value == -10) {
            canvas.engine.muted = !canvas.engine.muted;
          } else if (canvas.battleState.textActive) {
            // Confirm needs textTicks of at least 3. The first confirm shows the whole line. A
            // second one, with the cursor already at the end, closes the text, resets animator3
            // and saves.
            if (canvas.battleState.textTicks >= 3) {
              if (event.value == 53 || event.value == -5) {
                String text = canvas.battleState.lines[canvas.battleState.lineIndex].text;
                if (canvas.battleState.textCursor.pos >= text.length()) {
                  canvas.battleState.textActive = false;
                  canvas.battleState.textTicks = 0;
                  canvas.battleState.textCursor.pos = 0;
                  canvas.animator3.reset();
                  canvas.engine.save();
                } else {
                  canvas.battleState.textCursor.pos = text.length();
                }
              }
            }
          } else if (canvas.engine.menuState != 0) {
            // While audio.active is set, keys are dropped and event.value is left as it is.
            if (canvas.audio.active) {
              return false;
            }
            switch (canvas.engine.menuState) {
              case 27:
                if (event.value == 42 && canvas.script != null) {
                  canvas.script.runUntilWait();
                }
                break;
              case 20:
              case 50:
                if (canvas.engine.inputActive) {
                  if (event.value == 42) {
                    if (canvas.script != null) {
                      canvas.script.runUntilWait();
                    }
                  } else {
                    if (event.value == -5 || event.value == 53) {
                      canvas.engine.textCursor.pos = 0;
                      canvas.engine.inputActive = false;
                      if (canvas.script != null) {
                        canvas.script.execute(canvas.textRenderer.options.row, -1, false);
                      }
                    }
                  }
                } else {
                  // With no input active, any key reveals the full text at once.
                  String text = canvas.engine.text;
                  canvas.engine.textCursor.pos = text.length();
                }
                break;
              case 21:
                if (event.value == 42) {
                  if (canvas.script != null) {
                    canvas.script.runUntilWait();
                  }
                } else {
                  if (event.value == -5 || event.value == 53) {
                    if (canvas.script != null) {
                      canvas.script.execute(canvas.textRenderer.options.row, -1, false);
                    }
                  }
                }
                break;
              case 25:
                if (event.value == 42) {
                  if (canvas.script != null) {
                    canvas.script.runUntilWait();
                  }
                } else {
                  if (event.value == -5 || event.value == 53) {
                    if (canvas.engine.inputActive) {
                      // Unlike states 20 and 50, this sets subState to 1 before the script runs.
                      canvas.engine.textCursor.pos = 0;
                      canvas.engine.inputActive = false;
                      canvas.engine.subState = 1;
                      if (canvas.script != null) {
                        canvas.script.execute(canvas.textRenderer.options.row, -1, false);
                      }
                    } else {
                      String text = canvas.engine.text;
                      canvas.engine.textCursor.pos = text.length();
                    }
                  }
                }
                break;
              case 54:
              case 49:
              case 28:
                canvas.world.reset();
                canvas.world.handleEvent(event);
                break;
              default:
                break;
            }
          } else {
            // world.reset() always precedes handleEvent.
            canvas.world.reset();
            canvas.world.handleEvent(event);
          }
        } else if (canvas.battleState.mode == 1) {
          if (canvas.battleState.equipA == 0 && canvas.battleState.equipB == 0
              && canvas.battleState.equipC == 1) {
            if (event.value == -5 || event.value == 53) {
              PlayerData s = (PlayerData) canvas.world.player.state;
              s.mp = s.maxMp;
              // Sets MP to full and health to 80 percent, truncated: maxHealth 250 gives 200, and
              // 99 gives 79.
              canvas.world.player.health = (short) (canvas.world.player.maxHealth * 80 / 100);
              canvas.textRenderer.commit();
              canvas.textRenderer.refresh();
              canvas.audio.switchSlot(2);
              return true;
            }
          }
        } else if (canvas.battleState.mode == 2) {
          // Presses that arrive before timer reaches 7 only advance the timer, so confirm is
          // accepted only after that.
          if (canvas.battleState.timer >= 7) {
            if (event.value == -5 || event.value == 53) {
              GameCanvas e = canvas;
              int total = 0;
              int[] cats = new int[5];
              PlayerData s = (PlayerData) e.world.player.state;
              // Milliseconds between the stamps become whole seconds. cats[1] + cats[2] always
              // sums to 1000, so time changes only the breakdown, never the total. For example,
              // stage 2 with bonuses of 150 and 20 scores 3000 + 1000 + 150 + 20 = 4170.
              int rem = (int) ((e.battleState.endTime - e.battleState.startTime) / 1000L);
              cats[0] = (e.engine.stage + 1) * 1000;
              cats[1] = rem;
              cats[2] = 1000 - rem;
              cats[3] = e.textRenderer.options.bonus;
              cats[4] = e.battleState.bonus;
              for (int k = 0; k < 5; k++) {
                total += cats[k];
              }
              // Restores cats[4] percent of each maximum, then clamps. With maxHealth 200 and a
              // bonus of 15, health gains 30.
              e.world.player.health += e.world.player.maxHealth * cats[4] / 100;
              if (e.world.player.health > e.world.player.maxHealth) {
                e.world.player.health = e.world.player.maxHealth;
              }
              s.mp += s.maxMp * cats[4] / 100;
              if (s.mp > s.maxMp) {
                s.mp = s.maxMp;
              }
              // Overwrites the stage's score rather than keeping the best.
              e.textRenderer.options.scores[e.textRenderer.options.current] = total;
              // vary effect by stage
              switch (e.textRenderer.options.current) {
                case 4:
                  e.commands.trigger(29, rem);
                  e.commands.trigger(16, 0);
                  break;
                case 18:
                  e.commands.trigger(20, 0);
                  break;
                case 13:
                  e.commands.trigger(28, 0);
                  e.commands.trigger(18, 0);
                  break;
                case 3:
                  e.commands.trigger(26, 0);
                  break;
                case 15:
                  e.commands.trigger(27, 0);
                  break;
                case 25:
                  e.commands.trigger(22, 0);
                  break;
                case 17:
                  e.commands.trigger(30, rem);
                  break;
                case 27:
                  e.commands.trigger(31, rem);
                  break;
                case 32:
                  e.commands.trigger(45, 0);
                  break;
                case 36:
                  e.commands.trigger(24, 0);
                  break;
                default:
                  break;
              }
              canvas.battleState.mode = 3;
              canvas.battleState.delay = 10;
              canvas.battleState.timer = 0;
              // flagDirty is raised only for a stage not yet cleared.
              if (!canvas.textRenderer.options.cleared[canvas.textRenderer.options.current]) {
                canvas.engine.flagDirty = true;
              }
              // Clears the first 16 itemsSeen entries, so that array must hold at least 16.
              for (int k = 0; k < 16; k++) {
                canvas.engine.itemsSeen[k] = false;
              }
            }
          } else {
            canvas.battleState.delay = 10;
            canvas.battleState.timer++;
          }
        } else if (canvas.battleState.mode == 3) {
          if (event.value == -5 || event.value == 53) {
            // Choice 3 leaves, and the back key jumps the selection to it. Choices 0 to 2 buy.
            if (canvas.battleState.choice == 3) {
              canvas.battleState.choice = 0;
              canvas.textRenderer.refresh();
              canvas.textRenderer.commit();
              // Stage 37 goes to mode 4 with fresh input instead of opening the dialog.
              if (canvas.textRenderer.options.current == 37) {
                canvas.battleState.mode = 4;
                canvas.engine.inputActive = true;
                canvas.engine.textCursor.pos = 0;
                canvas.engine.subState = 0;
                canvas.openItems();
              } else {
                canvas.batch = canvas.engine.openDialog();
                canvas.batch.open();
                canvas.audio.switchSlot(4);
                canvas.engine.refresh();
              }
              return true;
            } else {
              PlayerData s = (PlayerData) canvas.world.player.state;
              short cost = canvas.world.getItemCost((short) canvas.battleState.choice);
              // The price is a tenth of getItemCost, truncated, so a cost of 95 charges 9. Gold
              // strictly above that pays in full. Otherwise any remaining gold is spent down to
              // zero, so gold never goes below zero here.
              if (s.gold > cost / 10) {
                canvas.world.spend((short) (cost / 10), (short) canvas.battleState.choice);
                s.gold -= cost / 10;
              } else if (s.gold > 0) {
                canvas.world.spend(s.gold, (short) (byte) canvas.battleState.choice);
                s.gold = 0;
              }
            }
          } else {
            if (event.value == -1 || event.value == 50) {
              canvas.battleState.choice = ScreenRenderer.wrapIndex(canvas.battleState.choice,
                  4, false);
            } else {
              if (event.value == -2 || event.value == 56) {
                canvas.battleState.choice = ScreenRenderer.wrapIndex(canvas.battleState.choice,
                    4, true);
              } else {
                if (event.value == -7) {
                  canvas.battleState.choice = 3;
                }
              }
            }
          }
        } else if (canvas.battleState.mode == 4) {
          // Mode 4 swallows every key until subState reaches 7. Then the dialog opens and labels 0
          // to 4 are cleared, so labels needs at least five entries.
          if (canvas.engine.subState == 7) {
            canvas.batch = canvas.engine.openDialog();
            canvas.batch.open();
            GameCanvas d = canvas;
            for (int q = 0; q < 5; q++) {
              d.labels[q] = null;
            }
            canvas.audio.switchSlot(2);
            canvas.engine.refresh();
            return true;
          }
          return true;
        } else if (canvas.battleState.mode == 5) {
          if (event.value == 53 || event.value == -5) {
            canvas.battleState.mode = 0;
          }
        }
        event.value = 0;
        break;
      case 4:
        switch (canvas.gameState.mode) {
          case 6:
            switch (event.value) {
              case -7:
                canvas.gameState.mode = 0;
                break;
              case -5:
              case 53:
                // cursorIndex 0 switches to slot 2; index 1 returns to the map.
                if (canvas.gameState.cursorIndex == 0) {
                  canvas.audio.switchSlot(2);
                  return true;
                }
                canvas.gameState.mode = 0;
                break;
              case -4:
              case 54:
                canvas.gameState.cursorIndex = ScreenRenderer.wrapIndex(canvas.gameState.cursorIndex,
                    2, true);
                break;
              case -3:
              case 52:
                canvas.gameState.cursorIndex = ScreenRenderer.wrapIndex(canvas.gameState.cursorIndex,
                    2, false);
                break;
              default:
                break;
            }
            break;
          case 0:
            switch (event.value) {
              case -10:
                canvas.engine.muted = !canvas.engine.muted;
                break;
              case -2:
              case 56:
                // linkTable has one row per stage id, and columns 2 to 5 hold the neighbour for
                // each key pair, negative meaning none. A move needs four things: a neighbour;
                // column 8 not equal to 2, or available[] set at the index in column 7; the
                // current or the target stage cleared; and the target unlocked.
                if (canvas.linkTable[canvas.textRenderer.options.current][4] >= 0
                    && (canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][4]][8] != 2
                    || canvas.textRenderer.options.available[canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][4]][7]])
                    && (canvas.textRenderer.options.cleared[canvas.textRenderer.options.current]
                    || canvas.textRenderer.options.cleared[canvas.linkTable[canvas.textRenderer.options.current][4]])
                    && canvas.textRenderer.options.unlocked[canvas.linkTable[canvas.textRenderer.options.current][4]]) {
                  canvas.textRenderer.options.current = (short) canvas.linkTable[canvas.textRenderer.options.current][4];
                }
                break;
              case -1:
              case 50:
                if (canvas.linkTable[canvas.textRenderer.options.current][2] >= 0
                    && (canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][2]][8] != 2
                    || canvas.textRenderer.options.available[canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][2]][7]])
                    && (canvas.textRenderer.options.cleared[canvas.textRenderer.options.current]
                    || canvas.textRenderer.options.cleared[canvas.linkTable[canvas.textRenderer.options.current][2]])
                    && canvas.textRenderer.options.unlocked[canvas.linkTable[canvas.textRenderer.options.current][2]]) {
                  canvas.textRenderer.options.current = (short) canvas.linkTable[canvas.textRenderer.options.current][2];
                }
                break;
              case -4:
              case 54:
                if (canvas.linkTable[canvas.textRenderer.options.current][3] >= 0
                    && (canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][3]][8] != 2
                    || canvas.textRenderer.options.available[canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][3]][7]])
                    && (canvas.textRenderer.options.cleared[canvas.textRenderer.options.current]
                    || canvas.textRenderer.options.cleared[canvas.linkTable[canvas.textRenderer.options.current][3]])
                    && canvas.textRenderer.options.unlocked[canvas.linkTable[canvas.textRenderer.options.current][3]]) {
                  canvas.textRenderer.options.current = (short) canvas.linkTable[canvas.textRenderer.options.current][3];
                }
                break;
              case -3:
              case 52:
                if (canvas.linkTable[canvas.textRenderer.options.current][5] >= 0
                    && (canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][5]][8] != 2
                    || canvas.textRenderer.options.available[canvas.linkTable[canvas.linkTable[canvas.textRenderer.options.current][5]][7]])
                    && (canvas.textRenderer.options.cleared[canvas.textRenderer.options.current]
                    || canvas.textRenderer.options.cleared[canvas.linkTable[canvas.textRenderer.options.current][5]])
                    && canvas.textRenderer.options.unlocked[canvas.linkTable[canvas.textRenderer.options.current][5]]) {
                  canvas.textRenderer.options.current = (short) canvas.linkTable[canvas.textRenderer.options.current][5];
                }
                break;
              case -5:
              case 53:
                // Confirm resets stage to 0 and starts mode 5 with timer 32.
                canvas.engine.stage = 0;
                canvas.gameState.timer = 32;
                canvas.gameState.mode = 5;
                break;
              case -7:
                canvas.gameState.mode = 6;
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      case 5:
        return canvas.assets.handleEvent(event);
      case 6:
        // exitStep is shared by screens 6 and 7. The first key arms step 1, and the second acts.
        switch (exitStep) {
          case 0:
            switch (event.value) {
              case -7:
                canvas.exitStep = 1;
                break;
              case -6:
                canvas.audio.swapSlot();
                break;
              default:
                break;
            }
            break;
          case 1:
            switch (event.value) {
              case -7:
                App.exit();
                break;
              case -6:
                // A failed platform request is ignored so that notifyDestroyed still runs.
                try {
                  ((MIDlet) cMidlet.get()).platformRequest(
                    "http://portal.example/go/more");
                } catch (Exception ex) {
                }
                ((MIDlet) cMidlet.get()).notifyDestroyed();
                break;
            }
            break;
        }
        return true;
      case 7:
        switch (exitStep) {
          case 0:
            // Either soft key sets the progress level (0 or 3) and ends the step, and only -6
            // starts the logo music. Later keys are only cleared.
            switch (event.value) {
              case -7:
                canvas.exitStep = 1;
                canvas.textRenderer.progress.level = 0;
                event.value = 0;
                return true;
              case -6:
                canvas.textRenderer.progress.level = 3;
                canvas.playLogoMusic();
                canvas.exitStep = 1;
                event.value = 0;
                return true;
            }
            event.value = 0;
            return true;
        }
        event.value = 0;
        return true;
    }
    return false;
  }

  /**
   * Handles a key release. Always returns false.
   */
  public final boolean handleKeyRelease(int screen, IntValue event) {
    GameCanvas canvas = this;
    switch (screen) {
      case 2:
        event.value = 0;
        return false;
      case 3:
        // Releases in these menu states reset world and queue action 9 for the player. Screens 2,
        // 6 and 7 only clear the event.
        if (canvas.engine.menuState == 0 || canvas.engine.menuState == 28
            || canvas.engine.menuState == 54 || canvas.engine.menuState == 49
            || canvas.engine.menuState == 37) {
          canvas.world.reset();
          canvas.dialog.queueAction(null, canvas.world.player, 9, null);
        }
        return false;
      case 6:
        event.value = 0;
        return false;
      case 7:
        event.value = 0;
        return false;
    }
    return false;
  }

}
