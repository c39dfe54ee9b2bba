/*
 * Runs four enemy kinds as state machines: numbered states are entered through
 * actionDispatcher.changeState, and each per-tick handler advances the actor's animation through
 * renderer and uses the result to move to the next state. Command handlers switch on
 * GameEvent.type. Damage events go to an applyDamage method, which subtracts hit.level, picks a
 * hurt or death state from the weapon type and may launch the unit through StatusReset.launch.
 * Idle handlers take a target from entityManager's actor list and then pick the next state by
 * random roll and distance (melee and shooter), by cooldown and distance (summoner) or by a phase
 * counter (boss). Per-unit progress is kept in the data object in self.state and in the actor's
 * anim, frontEffect and backEffect fields.
 */
package velmevio;

/**
 * Per-state handlers for four unit kinds: melee (kind 19, Bounce data), shooter (21, ScrollState),
 * summoner (23, SummonerState) and boss (36, BossState). Each init stores its data object in
 * self.state, and the other handlers cast it back, so a handler may only run on its own kind.
 */
public final class UnitBehavior2 {
    /**
     * Read when this object is constructed, so App.instance must already be assigned by then; the
     * other fields stay null until bindReferences runs.
     */
    private App game = App.instance;
    private EntityManager entityManager;
    private SpriteRenderer renderer;
    private ActionDispatcher actionDispatcher;
    private Board board;
    private Battle battle;
    private StatusReset statusReset;
    private ActorStateMachine actorStateMachine;
    private ActorStateMachine2 projectiles;
    private PlayerActions playerActions;
    private GameCanvas gameCanvas;
    private ScreenRenderer screenRenderer;
    private StateTracker tracker;
    private Camera camera;
    private Painter painter;

    /**
     * Copies the subsystem references out of game. It must run before any handler below, because
     * each handler dereferences these fields. It takes whatever App holds at the moment of the
     * call, so calling it before App has filled its own fields leaves the matching fields here
     * null.
     */
    public final void bindReferences() {
        actionDispatcher = game.actionDispatcher;
        entityManager = game.entityManager;
        renderer = game.spriteRenderer;
        camera = game.camera;
        painter = game.painter;
        playerActions = game.playerActions;
        statusReset = game.statusReset;
        screenRenderer = game.screenRenderer;
        gameCanvas = game.gameCanvas;
        board = game.board;
        actorStateMachine = game.actorStateMachine;
        battle = game.battle;
        tracker = game.stateTracker;
        projectiles = game.actorStateMachine2;
    }

    /**
     * behaviorId is written before changeState because changeState is passed self.behaviorId.
     * action.primary is cleared after the call, so it ends at 0 whatever changeState left there.
     * firstPhase true with pattern -1 makes the first completed idle animation choose a new
     * pattern in updateMeleeIdle.
     */
    public final void initMeleeUnit(Actor self) {
        Bounce data = new Bounce();
        self.state = data;
        self.behaviorId = 19;
        self.facingRight = false;
        data.firstPhase = true;
        data.pattern = -1;
        actionDispatcher.changeState(self.behaviorId, self.action, 6);
        self.action.primary = 0;
    }

    /**
     * Draw order is: optional effect under the body, then the body (red-tinted on the draw after a
     * hit), then the beam in beam frames, and last the overlay groups 14 or 7. Each part uses the
     * same world-to-screen transform, with offsetY added to y only.
     */
    public final void drawUnit(Actor self) {
        Bounce data = (Bounce) self.state;
        renderer.getBounds(entityManager.entityList.sprites[self.spriteId], 0, 0, false);
        // showEffect is raised by command 12 for anims 10 and 15 and lowered in updateMeleeWait
        // and updateMeleeJump. The effect is drawn only in actions 8 and 1, using its own group
        // and layer.
        if ((self.action.code == 8 || self.action.code == 1) && data.showEffect) {
            // world position to screen position
            int effectX = self.position.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
            int effectY = self.position.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
            renderer.drawPartsEx(entityManager.entityList.sprites[self.spriteId], data.effect.group, data.effect.layer, effectX, effectY, self.facingRight, 0, 32, 64);
        }
        // Worked example: position.x 500, tileCol 10, tileWidth 16, scrollX 4, originX 0 gives 500
        // - 160 - 4 + 0 = 336 on screen.
        int bodyX = self.position.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
        int bodyY = self.position.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
        // applyDamageMelee sets hurtFlash and this draw clears it, so each hit tints one draw
        // only; later draws go back to drawAnim until the next hit.
        if (data.hurtFlash) {
            data.hurtFlash = false;
            renderer.drawPartsTinted(entityManager.entityList.sprites[self.spriteId], self.anim.group, self.anim.layer, bodyX, bodyY, self.facingRight, painter.rgb(255, 0, 0), 0, 268435472);
        } else {
            renderer.drawAnim(entityManager.entityList.sprites[self.spriteId], self.anim, bodyX, bodyY, self.facingRight);
        }
        // && binds tighter than ||, so the anim group test (3 or 8, the beam anims) applies only
        // to action 8; actions 4 and 10 need no group check. The parentheses make layer 2 a
        // requirement for all three cases.
        if ((self.action.code == 4 || self.action.code == 10 || self.action.code == 8 && (self.anim.group == 3 || self.anim.group == 8))
                && self.anim.layer == 2) {
            // beamStart and beamEnd are world points written by updateMeleeJump when the beam
            // starts and moved left by the slash, jump and countdown handlers; they use the same
            // transform as the body.
            int x1 = data.beamStart.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
            int y1 = data.beamStart.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
            int x2 = data.beamEnd.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
            int y2 = data.beamEnd.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
            // beam drawn as a band of lines, red edges around a white core
            painter.drawLine(x1, y1, x2, y2, painter.rgb(255, 0, 0));
            // Offsets run from 0 to 10. The start point moves k pixels right and k down, the end
            // point only k right. That gives 11 lines: offsets 0 to 3 red, 4 to 6 white, 7 to 10
            // red.
            painter.drawLine(x1 + 1, y1 + 1, x2 + 1, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 2, y1 + 2, x2 + 2, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 3, y1 + 3, x2 + 3, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 4, y1 + 4, x2 + 4, y2, painter.rgb(255, 255, 255));
            painter.drawLine(x1 + 5, y1 + 5, x2 + 5, y2, painter.rgb(255, 255, 255));
            painter.drawLine(x1 + 6, y1 + 6, x2 + 6, y2, painter.rgb(255, 255, 255));
            painter.drawLine(x1 + 7, y1 + 7, x2 + 7, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 8, y1 + 8, x2 + 8, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 9, y1 + 9, x2 + 9, y2, painter.rgb(255, 0, 0));
            painter.drawLine(x1 + 10, y1 + 10, x2 + 10, y2, painter.rgb(255, 0, 0));
            // beamActive is set when the beam starts and after a missed hit test, and cleared by a
            // hit in applyHitMelee. The impact frame of group 4 at the beam end (5 pixels lower)
            // therefore shows only while the latest test missed.
            if (data.beamActive) {
                renderer.drawFrame(entityManager.entityList.sprites[self.spriteId], 4, data.beamAnim.layer, x2, y2 + 5, self.facingRight);
            }
        }
        int overlayX = self.position.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
        int overlayY = self.position.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
        // These overlays take their frame from data.effect.layer, not from the body anim. So they
        // follow whatever the handler for that action advances on data.effect.
        if (self.action.code == 7 || self.action.code == 5) {
            renderer.drawPartsEx(entityManager.entityList.sprites[self.spriteId], 14, data.effect.layer, overlayX, overlayY, self.facingRight, 0, 32, 64);
        } else if (self.action.code == 3) {
            renderer.drawPartsEx(entityManager.entityList.sprites[self.spriteId], 7, data.effect.layer, overlayX, overlayY, self.facingRight, 0, 32, 64);
        }
    }

    public final void onDefault(Actor self) {
        // Hands the action's codes for this behavior id to the dispatcher; the shooter, summoner
        // and boss versions below do the same.
        actionDispatcher.applyCodes(self.behaviorId, self.action);
    }

    /**
     * Given precedence, the unit moves unless it is in action 8 while playing anim 3 or 8, so a
     * beam in action 8 holds the unit in place.
     */
    public final void updateMeleeAttack(Actor self) {
        if (self.action.code != 8 || self.anim.group != 3 && self.anim.group != 8) {
            playerActions.moveActor(self);
        }
    }

    /**
     * Returns true for the types it handles (0, 14, 8, 11, 12) and false for any other type. Types
     * 8 and 11 zero health before applying damage. In the first phase that only triggers the phase
     * change, because applyDamageMelee then restores health to half.
     */
    public final boolean handleCommandMelee(Actor self, GameEvent cmd) {
        switch (cmd.type) {
            case 0:
            case 14:
                applyDamageMelee(self, (Weapon) cmd.payload);
                return true;
            case 8:
            case 11:
                self.health = 0;
                applyDamageMelee(self, (Weapon) cmd.payload);
                return true;
            case 12:
                // The payload carries the anim number as an IntValue; it is narrowed to a byte
                // here and again at the group assignment below.
                byte anim = (byte) ((IntValue) cmd.payload).value;
                Bounce data = (Bounce) self.state;
                EntityManager.setNextAnim(self, anim);
                // The effect group is cleared before the switch, so any anim not listed leaves the
                // effect at group -1.
                data.effect.group = -1;
                switch (anim) {
                    case 3:
                    case 8:
                        // Anims 3 and 8 are the beam anims that updateMeleeJump enters; restarting
                        // beamAnim on group 4 matches the group that drawUnit uses for the impact
                        // frame.
                        SpriteRenderer.resetState(data.beamAnim);
                        data.beamAnim.group = 4;
                        break;
                    case 6:
                        SpriteRenderer.resetState(data.effect);
                        data.effect.group = 7;
                        break;
                    case 10:
                    case 15:
                        // Anims 10 and 15 are the launch anims handled in updateMeleeWait and
                        // updateMeleeJump; showEffect stays on until those handlers see the unit
                        // land.
                        data.showEffect = true;
                        SpriteRenderer.resetState(data.effect);
                        data.effect.group = 1;
                        break;
                    case 11:
                    case 16:
                        SpriteRenderer.resetState(data.effect);
                        data.effect.group = 2;
                        break;
                    case 13:
                        SpriteRenderer.resetState(data.effect);
                        data.effect.group = 14;
                        break;
                    default:
                        break;
                }
                // Layer and group are written after setNextAnim, so the body anim starts at layer
                // 0 of the payload group whatever setNextAnim left.
                self.anim.layer = 0;
                self.anim.group = (byte) ((IntValue) cmd.payload).value;
                return true;
            default:
                return false;
        }
    }

    /**
     * Each completed layer moves a chain forward. 15 launches into 16 and 16 lands into 17; 10
     * launches into 11 and 11 lands into 12. A completed 17 or 12 returns to state 6. After that
     * step, the landing anims deal contact damage on layer 1.
     */
    public final void updateMeleeWait(Actor self) {
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            Bounce data = (Bounce) self.state;
            if (self.anim.group == 15) {
                SpriteRenderer.resetState(data.effect);
                data.effect.group = 2;
                EntityManager.setNextAnim(self, 16);
                // data.step is counted in updateMeleeIdle, so step 3 marks the third action of the
                // current pattern; that action launches with 150 and 64 instead of 100 and 85.
                if (data.step == 3) {
                    StatusReset.launch(self.motion, 0, 150, 64);
                } else {
                    StatusReset.launch(self.motion, 0, 100, 85);
                }
            } else if (self.anim.group == 10) {
                SpriteRenderer.resetState(data.effect);
                data.effect.group = 2;
                EntityManager.setNextAnim(self, 11);
                if (data.step == 3) {
                    StatusReset.launch(self.motion, 0, 150, 64);
                } else {
                    StatusReset.launch(self.motion, 0, 100, 85);
                }
            } else if (self.anim.group == 16) {
                renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
                // 16 and 11 wait for motion.airborne to go false; until then each completed layer
                // also advances the effect.
                if (!self.motion.airborne) {
                    data.showEffect = false;
                    EntityManager.setNextAnim(self, 17);
                }
            } else if (self.anim.group == 11) {
                renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
                if (!self.motion.airborne) {
                    data.showEffect = false;
                    EntityManager.setNextAnim(self, 12);
                }
            } else if (self.anim.group == 17) {
                actionDispatcher.changeState(self.behaviorId, self.action, 6);
            } else if (self.anim.group == 12) {
                actionDispatcher.changeState(self.behaviorId, self.action, 6);
            }
        }
        // Contact damage is checked only while a landing anim (17 or 12) is on layer 1, and it is
        // checked again on each call made on that layer.
        if (!(self.anim.group == 17 || (self.anim.group == 12))) {
            return;
        }
        if (self.anim.layer != 1) {
            return;
        }
        if (entityManager.entityList.list == null) {
            return;
        }
        // The scan returns after the first actor that qualifies, so one call queues at most one
        // hit.
        int i = 0;
        int len = entityManager.entityList.list.count;
        while (true) {
            if (i < len) {
                Actor enemy = (Actor) entityManager.entityList.list.getValueAt(i);
                // The result is true when facingRight equals the sprite's mirrored flag. For
                // example, facing right with mirrored false gives false.
                boolean enemyFlipped = enemy.facingRight ? entityManager.entityList.sprites[enemy.spriteId].mirrored : !entityManager.entityList.sprites[enemy.spriteId].mirrored;
                // A candidate must be another actor with the opposite hostile flag and a kind
                // other than 3 or 5, and it must stand lower than 16 above this unit's ground.
                // With groundY 200 the enemy's y must exceed 184.
                if (self.id != enemy.id && self.hostile != enemy.hostile && entityManager.getKind(enemy) != 3 && entityManager.getKind(enemy) != 5 && enemy.position.y > (self.groundY - 16)) {
                    Weapon attack = new Weapon();
                    Rect enemyBounds = renderer.getBoundsAt(entityManager.entityList.sprites[enemy.spriteId], enemy.anim, enemyFlipped);
                    // Sprite 32 hits harder: 20 instead of 14. The same power sets the weapon
                    // level and the number passed to the spawned effect.
                    int attackPower = 14;
                    if (self.spriteId == 32) {
                        attackPower = 20;
                    }
                    painter.flash(1, 4);
                    Battle.setWeaponStats(attack, 12, attackPower, self.facingRight);
                    self.target = enemy;
                    battle.queueAction(self, enemy, 0, attack);
                    // The effect appears at a random point inside the enemy's bounds box shifted
                    // to its world position, chosen separately in x and y.
                    gameCanvas.spawnEffect(2, game.randomInt(enemy.position.x + enemyBounds.x, enemy.position.x + enemyBounds.x + enemyBounds.width), game.randomInt(enemy.position.y + enemyBounds.y, enemy.position.y + enemyBounds.y + enemyBounds.height), attackPower, false);
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Sprite 32 uses speed 33 instead of 14. collideWith runs after the state check, so it still
     * runs on the call that returns to state 6.
     */
    public final void updateMeleeKnockback(Actor self) {
        int speed = 14;
        if (self.spriteId == 32) {
            speed = 33;
        }
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
        entityManager.collideWith(self, 0, speed);
    }

    /**
     * Both the effect and the body advance. Clearing pattern when the body finishes makes the next
     * idle pick a fresh pattern instead of continuing the old one.
     */
    public final void updateMeleeStance(Actor self) {
        Bounce data = (Bounce) self.state;
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            data.pattern = -1;
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    /**
     * Returning on the finishing call means no hit test runs on the frame that leaves the state.
     */
    public final void updateMeleeSlash(Actor self) {
        Bounce data = (Bounce) self.state;
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
            return;
        }
        if (self.anim.layer == 2) {
            int damage = 14;
            if (self.spriteId == 32) {
                damage = 17;
            }
            // On each call spent on layer 2, the beam end slides 30 pixels left whatever the
            // facing, and the hit test is run again with the moved beam.
            data.beamEnd.x -= 30;
            renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.beamAnim);
            applyHitMelee(self, 0, damage);
        }
    }

    /**
     * Unlike the stance handler, this one leaves pattern as it is and moves to state 7.
     */
    public final void updateMeleePhaseChange(Actor self) {
        Bounce data = (Bounce) self.state;
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 7);
        }
    }

    /**
     * The anim advances even while the game is paused; only the choice of the next action waits
     * for an unpaused call on which the anim reports done.
     */
    public final void updateMeleeIdle(Actor self) {
        boolean done = renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (game.paused) {
            return;
        }
        if (!done) {
            return;
        }
        // The first actor in list order with a kind other than 3 or 5 and the opposite hostile
        // flag becomes the target, with no distance check. If none is found the call does nothing.
        boolean found = false;
        if (entityManager.entityList.list != null) {
            for (int i = 0; i < entityManager.entityList.list.count; i++) {
                Actor other = (Actor) entityManager.entityList.list.getValueAt(i);
                if (entityManager.getKind(other) != 3 && entityManager.getKind(other) != 5 && self.hostile != other.hostile && self != other) {
                    self.target = other;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return;
        }
        Bounce data = (Bounce) self.state;
        // roll comes from randomInt(0, 99).
        byte roll = (byte) game.randomInt(0, 99);
        // step is incremented before the pattern test and reset to 0 when a new pattern is chosen.
        // So the call that chooses a pattern changes no state, and the next completed idle runs
        // step 1.
        data.step++;
        if (data.pattern == -1) {
            data.step = 0;
            // First phase: roll below 80 picks pattern 1, otherwise 0. Second phase: roll below 50
            // picks pattern 3, otherwise 2.
            if (data.firstPhase) {
                if (roll < 80) {
                    data.pattern = 1;
                    return;
                }
                data.pattern = 0;
                return;
            }
            if (roll < 50) {
                data.pattern = 3;
                return;
            }
            data.pattern = 2;
            return;
        }
        // Pattern 1 runs state 4, then state 2, then state 2 again, and on step 3 it clears the
        // pattern. If the first phase has ended while pattern 1 is still set, none of these
        // branches runs, so the call changes no state.
        if (data.pattern == 1) {
            if (data.firstPhase) {
                if (data.step == 1) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 4);
                    return;
                }
                if (data.step == 2) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 2);
                    return;
                }
                if (data.step == 3) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 2);
                    data.pattern = -1;
                    return;
                }
            }
        } else {
            // Pattern 0 is a single state-1 action. Pattern 2 is three state-1 actions then state
            // 8 on step 4. Pattern 3 is two state-1 actions then state 8 on step 3. Each ends by
            // clearing the pattern.
            if (data.pattern == 0) {
                actionDispatcher.changeState(self.behaviorId, self.action, 1);
                data.pattern = -1;
                return;
            }
            if (data.pattern == 2) {
                if (data.step == 1 || data.step == 2) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 1);
                    return;
                }
                if (data.step == 3) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 1);
                    return;
                }
                if (data.step == 4) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 8);
                    data.pattern = -1;
                    return;
                }
            } else if (data.pattern == 3) {
                if (data.step == 1 || data.step == 2) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 1);
                    return;
                }
                if (data.step == 3) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 8);
                    data.pattern = -1;
                }
            }
        }
    }

    /**
     * deathTimer counts completions of the effect anim. The fourth completion hides the unit, pays
     * its money and calls board.track(1, 0). Particles come only while the counter reads 5, three
     * per call, until the next completion moves it past 5.
     */
    public final void updateMeleeDeath(Actor self) {
        Bounce data = (Bounce) self.state;
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect)) {
            data.deathTimer++;
            if (data.deathTimer == 4) {
                self.visible = false;
                gameCanvas.addMoney(entityManager.getMoney(self));
                board.track(1, 0);
            }
        }
        if (data.deathTimer == 5) {
            actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y - 50 + game.randomInt(0, 20));
            actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y - 50 + game.randomInt(0, 20));
            actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y - 50 + game.randomInt(0, 20));
        }
    }

    /**
     * During a beam anim (3 or 8) on layer 2, each call moves the beam end 10 pixels left,
     * advances the effect and impact frames, and runs the hit test with damage 17, or 20 for
     * sprite 32. The layer-completion chain below launches, fires and lands the unit.
     */
    public final void updateMeleeJump(Actor self) {
        Bounce data = (Bounce) self.state;
        if ((self.anim.group == 3 || self.anim.group == 8) && self.anim.layer == 2) {
            int damage = 17;
            data.beamEnd.x -= 10;
            renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
            renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.beamAnim);
            if (self.spriteId == 32) {
                damage = 20;
            }
            applyHitMelee(self, 0, damage);
        }
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            if (self.anim.group == 15) {
                SpriteRenderer.resetState(data.effect);
                data.effect.group = 2;
                EntityManager.setNextAnim(self, 16);
                // These launches use 50 and 32 on step 3 and 50 and 85 otherwise, lower values
                // than updateMeleeWait passes for the same anims.
                if (data.step == 3) {
                    StatusReset.launch(self.motion, 0, 50, 32);
                } else {
                    StatusReset.launch(self.motion, 0, 50, 85);
                }
            } else if (self.anim.group == 10) {
                SpriteRenderer.resetState(data.effect);
                data.effect.group = 2;
                EntityManager.setNextAnim(self, 11);
                if (data.step == 3) {
                    StatusReset.launch(self.motion, 0, 50, 32);
                } else {
                    StatusReset.launch(self.motion, 0, 50, 85);
                }
            } else if (self.anim.group == 16) {
                renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
                // The beam fires only when y is exactly groundY minus motion.height. For example,
                // groundY 200 and height 60 need position.y 140. Otherwise the unit keeps its anim
                // until it lands.
                if (self.groundY - self.motion.height == self.position.y) {
                    SpriteRenderer.resetState(data.beamAnim);
                    data.beamAnim.group = 4;
                    data.beamActive = true;
                    // With position (300, 140) and groundY 200, the beam runs from (293, 5) down
                    // to (340, 200).
                    data.beamStart.x = self.position.x - 7;
                    data.beamStart.y = self.position.y - 135;
                    data.beamEnd.y = self.groundY;
                    data.beamEnd.x = self.position.x + 40;
                    EntityManager.setNextAnim(self, 3);
                } else if (!self.motion.airborne) {
                    EntityManager.setNextAnim(self, 17);
                }
            } else if (self.anim.group == 11) {
                renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.effect);
                if (self.groundY - self.motion.height == self.position.y) {
                    data.beamActive = true;
                    SpriteRenderer.resetState(data.beamAnim);
                    data.beamAnim.group = 4;
                    data.beamStart.x = self.position.x - 7;
                    data.beamStart.y = self.position.y - 135;
                    data.beamEnd.y = self.groundY;
                    data.beamEnd.x = self.position.x + 40;
                    EntityManager.setNextAnim(self, 8);
                } else if (!self.motion.airborne) {
                    EntityManager.setNextAnim(self, 12);
                }
            } else if (self.anim.group != 3 && self.anim.group != 8) {
                if (self.anim.group == 17) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 6);
                } else if (self.anim.group == 12) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 6);
                }
            } else {
                // End of a beam action. gravity is set to 85 and the unit returns to the airborne
                // action: 16 in the first phase, 11 in the second.
                self.motion.gravity = 85;
                data.showEffect = false;
                if (data.firstPhase) {
                    EntityManager.setNextAnim(self, 16);
                } else {
                    EntityManager.setNextAnim(self, 11);
                }
            }
        }
        // Movement collision runs only outside the beam anims. Sprite 32 uses speed 20 instead of
        // 14.
        if (self.anim.group != 3 && self.anim.group != 8) {
            int speed = 14;
            if (self.spriteId == 32) {
                speed = 20;
            }
            entityManager.collideWith(self, 0, speed);
        }
    }

    /**
     * Tests every actor against the line of the beam and queues a hit for each one it crosses.
     * Unlike the landing scan it does not stop at the first hit, so one beam can strike several
     * enemies in one call.
     */
    private void applyHitMelee(Actor self, int mode, int damage) {
        Bounce data = (Bounce) self.state;
        if (entityManager.entityList.list == null) {
            return;
        }
        int count = entityManager.entityList.list.count;
        for (int n = 0; n < count; n++) {
            Actor enemy = (Actor) entityManager.entityList.list.getValueAt(n);
            Rect box = new Rect();
            Sweep hitPoint = new Sweep();
            boolean flipped = enemy.facingRight ? entityManager.entityList.sprites[enemy.spriteId].mirrored : !entityManager.entityList.sprites[enemy.spriteId].mirrored;
            // Given precedence, sprite-0 actors in actions 52, 56 or 21 are skipped; any other
            // opposing actor is tested.
            if (self.id != enemy.id && self.hostile != enemy.hostile
                    && (enemy.spriteId != 0 || enemy.action.code != 52 && enemy.action.code != 56 && enemy.action.code != 21)) {
                Rect bounds = renderer.getBoundsAt(entityManager.entityList.sprites[enemy.spriteId], enemy.anim, flipped);
                // The enemy's bounds are moved to world coordinates, and negative x or y is raised
                // to 0.
                App.setRect(box, bounds.x + enemy.position.x, bounds.y + enemy.position.y, bounds.width, bounds.height);
                if (box.x < 0) {
                    box.x = 0;
                }
                if (box.y < 0) {
                    box.y = 0;
                }
                Sweep start = data.beamStart;
                Sweep end = data.beamEnd;
                // beam slope in 8-bit fixed point
                int slope;
                // A vertical or horizontal beam gets slope 0, and slope 0 skips the crossing test,
                // so such a beam never hits. Worked example for the beam above: dy 195, dx 47
                // gives (195 << 8) / 47 = 49920 / 47 = 1062.
                if (end.x - start.x != 0 && end.y - start.y != 0) {
                    slope = ((end.y - start.y) << 8) / (end.x - start.x);
                } else {
                    slope = 0;
                }
                Sweep[] crossings = new Sweep[4];
                boolean hit;
                if (slope != 0) {
                    for (int k = 0; k < crossings.length; k++) {
                        crossings[k] = new Sweep();
                    }
                    // The intercept is y at x = 0, with the fixed-point product shifted back down.
                    // Example: (1062 * 293) >> 8 = 311166 >> 8 = 1215, so the intercept is 5 -
                    // 1215 = -1210.
                    int intercept = start.y - ((slope * start.x) >> 8);
                    hitPoint.reset();
                    // crossing points of the beam with the box edges
                    crossings[0].x = ((box.y - intercept) << 8) / slope;
                    crossings[0].y = box.y;
                    crossings[1].x = ((box.y + box.height - intercept) << 8) / slope;
                    crossings[1].y = box.y + box.height;
                    crossings[2].x = box.x;
                    crossings[2].y = ((box.x * slope) >> 8) + intercept;
                    crossings[3].x = box.x + box.width;
                    crossings[3].y = (((box.x + box.width) * slope) >> 8) + intercept;
                    hit = false;
                    // The first crossing that App.contains places inside the box becomes the hit
                    // point and the effect position.
                    for (int k = 0; k < 4; k++) {
                        if (App.contains(box, crossings[k])) {
                            hitPoint.x = crossings[k].x;
                            hitPoint.y = crossings[k].y;
                            hit = true;
                            break;
                        }
                    }
                } else {
                    hit = false;
                }
                if (hit) {
                    Weapon attack = new Weapon();
                    // The weapon is type 11, with the damage passed in as its level and the unit's
                    // facing.
                    Battle.setWeaponStats(attack, 11, damage, self.facingRight);
                    data.beamActive = false;
                    // Effect 0 above the enemy appears only when battle.queueAction returns true. Effect
                    // 4 at the hit point is spawned either way.
                    if (battle.queueAction(self, enemy, 0, attack)) {
                        gameCanvas.spawnEffect(0, enemy.position.x + bounds.x + (bounds.width >> 1), enemy.position.y + bounds.y, damage, false);
                    }
                    gameCanvas.spawnEffect(4, hitPoint.x, hitPoint.y, damage, false);
                } else {
                    // beamActive is rewritten for each tested enemy, so after the loop it reflects
                    // the last opposing actor in list order.
                    data.beamActive = true;
                }
            }
        }
    }

    /**
     * A hit in the first phase cannot kill. Once health falls below half of maxHealth, it is set
     * back to exactly half and state 3 starts the second phase. Example: maxHealth 100, health 60,
     * a hit of 15 leaves 45, which is below 50, so health becomes 50. In the second phase, health
     * at or below 0 marks the unit dead and enters state 5.
     */
    private void applyDamageMelee(Actor self, Weapon hit) {
        Bounce data = (Bounce) self.state;
        self.health = (short) (self.health - hit.level);
        data.hurtFlash = true;
        if (data.firstPhase) {
            if (self.health < self.maxHealth / 2) {
                data.firstPhase = false;
                self.health = (short) (self.maxHealth / 2);
                actionDispatcher.changeState(self.behaviorId, self.action, 3);
            }
        } else if (self.health <= 0) {
            self.dead = true;
            actionDispatcher.changeState(self.behaviorId, self.action, 5);
        }
    }

    /**
     * Shares deathTimer with updateMeleeDeath and increments it once per call. Call 0 fades to
     * black, calls 1 to 5 start no fade, call 6 fades to white, calls 7 to 11 step through greys
     * from 180 down to 20, and later calls fade to black. The call that raises the counter from 50
     * to 51 sets finished; counting from 0, that is the 51st call.
     */
    public final void updateFadeColors(Actor self) {
        Bounce data = (Bounce) self.state;
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        switch (data.deathTimer) {
            case 0:
                gameCanvas.startFadeOut(painter.rgb(0, 0, 0));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6:
                gameCanvas.startFadeOut(painter.rgb(255, 255, 255));
                break;
            case 7:
                gameCanvas.startFadeOut(painter.rgb(180, 180, 180));
                break;
            case 8:
                gameCanvas.startFadeOut(painter.rgb(163, 163, 163));
                break;
            case 9:
                gameCanvas.startFadeOut(painter.rgb(92, 92, 92));
                break;
            case 10:
                gameCanvas.startFadeOut(painter.rgb(50, 50, 50));
                break;
            case 11:
                gameCanvas.startFadeOut(painter.rgb(20, 20, 20));
                break;
            default:
                gameCanvas.startFadeOut(painter.rgb(0, 0, 0));
                break;
        }
        data.deathTimer++;
        if (data.deathTimer > 50) {
            data.finished = true;
            gameCanvas.startFadeOut(painter.rgb(0, 0, 0));
        }
    }

    /**
     * Each completed anim uses one shot and moves the beam end 60 pixels left. Between
     * completions, layer 2 advances the impact frame and runs the hit test with 14, or 17 for
     * sprite 32. Example: shotsLeft 2 drops to 1, 0 and then -1, and that third completion returns
     * to state 6.
     */
    public final void updateCountdown(Actor self) {
        Bounce data = (Bounce) self.state;
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            data.shotsLeft--;
            data.beamEnd.x -= 60;
            if (data.shotsLeft < 0) {
                actionDispatcher.changeState(self.behaviorId, self.action, 6);
            }
        } else if (self.anim.layer == 2) {
            int damage = 14;
            if (self.spriteId == 32) {
                damage = 17;
            }
            renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], data.beamAnim);
            applyHitMelee(self, 0, damage);
        }
    }

    /**
     * behaviorId is set before changeState, which reads it. Both overlay layers are restarted and
     * then set to group -1, which drawShooterUnit treats as hidden through its group >= 0 test.
     * Like the melee init, action.primary is zeroed after the state change.
     */
    public final void initShooterUnit(Actor self) {
        ScrollState data = new ScrollState();
        self.state = data;
        self.behaviorId = 21;
        SpriteRenderer.resetState(data.backLayer);
        SpriteRenderer.resetState(data.frontLayer);
        data.backLayer.group = -1;
        data.frontLayer.group = -1;
        actionDispatcher.changeState(self.behaviorId, self.action, 12);
        self.action.primary = 0;
    }

    /**
     * This kind draws with facingRight inverted everywhere. The back and front layers use the
     * body's frame and show only while anim.nextGroup is negative.
     */
    public final void drawShooterUnit(Actor self) {
        ScrollState data = (ScrollState) self.state;
        renderer.getBounds(entityManager.entityList.sprites[self.spriteId], 0, 0, false);
        int x = self.position.x - camera.map.tileCol * camera.map.tileWidth - camera.map.scrollX + camera.map.originX;
        int y = self.position.y - camera.map.tileRow * camera.map.tileHeight - camera.map.scrollY + camera.map.originY + self.offsetY;
        // The overlays are drawn only while anim.nextGroup is negative, one behind the body and
        // one in front.
        if (data.backLayer.group >= 0 && self.anim.nextGroup < 0) {
            renderer.drawPartsEx(entityManager.entityList.sprites[self.spriteId], data.backLayer.group, self.anim.layer, x, y, !self.facingRight, 0, 32, 64);
        }
        // flash is flipped at the end of each draw while enraged, so the red tint appears on
        // alternate draws. When not enraged, flash keeps its last value.
        if (data.flash) {
            renderer.drawPartsTinted(entityManager.entityList.sprites[self.spriteId], self.anim.group, self.anim.layer, x, y, !self.facingRight, painter.rgb(255, 0, 0), 0, 268435472);
        } else {
            // The untinted path also goes through drawPartsTinted, with color and extra arguments
            // 0.
            renderer.drawPartsTinted(entityManager.entityList.sprites[self.spriteId], self.anim.group, self.anim.layer, x, y, !self.facingRight, 0, 0, 0);
        }
        if (data.frontLayer.group >= 0 && self.anim.nextGroup < 0) {
            renderer.drawPartsEx(entityManager.entityList.sprites[self.spriteId], data.frontLayer.group, self.anim.layer, x, y, !self.facingRight, 0, 32, 64);
        }
        if (data.enraged) {
            data.flash = !data.flash;
        }
    }

    public final void onDefaultShooter(Actor self) {
        actionDispatcher.applyCodes(self.behaviorId, self.action);
    }

    public final void updateShooterMove(Actor self) {
        playerActions.moveActor(self);
    }

    /**
     * Type 3 carries a target column. The unit faces right when the column is equal to its own or
     * greater, faces left otherwise, and enters state 13. Type 4 returns to state 12. Types 8 and
     * 11 zero health first, so any damage they add leaves it at or below 0.
     */
    public final boolean handleCommandShooter(Actor self, GameEvent cmd) {
        switch (cmd.type) {
            case 0:
            case 14:
                applyDamageShooter(self, (Weapon) cmd.payload);
                return true;
            case 3:
                self.targetCol = (short) ((IntValue) cmd.payload).value;
                if (self.tile.x > self.targetCol) {
                    self.facingRight = false;
                } else {
                    self.facingRight = true;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 13);
                return true;
            case 4:
                actionDispatcher.changeState(self.behaviorId, self.action, 12);
                return true;
            case 8:
            case 11:
                self.health = 0;
                applyDamageShooter(self, (Weapon) cmd.payload);
                return true;
            case 12:
                // setShooterAnim picks the overlay groups for the new anim; layer and group are
                // then written directly, so the anim starts at layer 0.
                setShooterAnim(self, (byte) ((IntValue) cmd.payload).value);
                self.anim.layer = 0;
                self.anim.group = (byte) ((IntValue) cmd.payload).value;
                return true;
            default:
                return false;
        }
    }

    /**
     * In anim 10 the unit moves at speed 50 on layers 5 and 9 and stands still on other layers. A
     * completed anim 7 turns to the target and starts anim 10 with overlays 11 and 12. A completed
     * anim 10 turns again and returns to state 12. Collision at 18 runs on each call.
     */
    public final void updateShooterDash(Actor self) {
        ScrollState data = (ScrollState) self.state;
        if (self.anim.group == 10) {
            if (self.anim.layer != 5 && self.anim.layer != 9) {
                EntityManager.setEntitySpeed(self, 0);
            } else {
                EntityManager.setEntitySpeed(self, 50);
            }
        }
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            switch (self.anim.group) {
                case 7:
                    EntityManager.faceTarget(self, self.target);
                    EntityManager.setNextAnim(self, 10);
                    // Only the overlay groups are written; drawShooterUnit draws both layers at
                    // the body's layer, not at their own.
                    data.backLayer.group = 11;
                    data.frontLayer.group = 12;
                    break;
                case 10:
                    EntityManager.faceTarget(self, self.target);
                    actionDispatcher.changeState(self.behaviorId, self.action, 12);
                    break;
                default:
                    break;
            }
        }
        entityManager.collideWith(self, 0, 18);
    }

    public final void updateShooterFire(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
            return;
        }
        // A shot spawns on each call made while the anim is on layer 6, from data.muzzleX and
        // data.muzzleY, with the value 40.
        if (self.anim.layer == 6) {
            ScrollState data = (ScrollState) self.state;
            projectiles.spawnShooter(data.muzzleX, data.muzzleY, self.hostile, self.facingRight, (short) 40);
        }
    }

    /**
     * The completion check comes first, so no burst is fired on the call that clamps the position
     * and returns to state 12.
     */
    public final void updateShooterBurst(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            entityManager.clampEntityPosition(self);
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
            return;
        }
        // Layer 10 moves at speed 15 and fires a burst from the unit's own position on each call;
        // layer 7 moves at speed 15 without firing; other layers stop the unit.
        if (self.anim.layer == 10) {
            EntityManager.setEntitySpeed(self, 15);
            projectiles.spawnBurst(self.position.x, self.position.y, self.hostile, self.facingRight, (short) 30);
            return;
        }
        if (self.anim.layer == 7) {
            EntityManager.setEntitySpeed(self, 15);
            return;
        }
        EntityManager.setEntitySpeed(self, 0);
    }

    public final void updateShooterTeleport(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            int oldX = self.tile.x;
            int oldY = self.tile.y;
            // appear on the far side of the target unless that would leave the field
            boolean toRight;
            // Example with 40 columns: a target at column 20 and this unit at 10 gives toRight
            // false, so it appears at 5 and faces right. A target at 3 gives toRight true, so it
            // appears at 18 and faces left. A target at 36 is past 33, so it appears at 21.
            if (self.target.tile.x >= 7) {
                if (self.target.tile.x > camera.map.columns - 7) {
                    toRight = false;
                } else if (self.target.tile.x > self.tile.x) {
                    toRight = false;
                } else {
                    toRight = true;
                }
            } else {
                toRight = true;
            }
            if (toRight) {
                // Capped at the last column, columns - 1; the left-hand placement is floored at
                // column 1.
                self.tile.x = self.target.tile.x + 15;
                if (self.tile.x > camera.map.columns - 1) {
                    self.tile.x = camera.map.columns - 1;
                }
                self.facingRight = false;
            } else {
                self.tile.x = self.target.tile.x - 15;
                if (self.tile.x <= 0) {
                    self.tile.x = 1;
                }
                self.facingRight = true;
            }
            entityManager.setEntityPosition(self, self.tile.x, self.tile.y);
            // If tryMove refuses the spot, the old tile is restored and the unit is placed back
            // there; either way it then goes to state 6.
            if (!entityManager.tryMove(self, self.facingRight, 0)) {
                self.tile.x = oldX;
                self.tile.y = oldY;
                entityManager.setEntityPosition(self, self.tile.x, self.tile.y);
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    public final void updateShooterFinish(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
        }
    }

    /**
     * Places the unit two columns past the target, on the side away from where it stood. Example:
     * this unit at 10 and target at 14 gives column 16, facing left. Equal columns take the second
     * branch, target - 2. The right cap is columns and the left floor is 0, unlike the teleport
     * bounds.
     */
    public final void updateShooterStep(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            int oldX = self.tile.x;
            int oldY = self.tile.y;
            if (self.target.tile.x > self.tile.x) {
                self.tile.x = self.target.tile.x + 2;
                if (self.tile.x > camera.map.columns) {
                    self.tile.x = camera.map.columns;
                }
                self.facingRight = false;
            } else {
                self.tile.x = self.target.tile.x - 2;
                if (self.tile.x < 0) {
                    self.tile.x = 0;
                }
                self.facingRight = true;
            }
            entityManager.setEntityPosition(self, self.tile.x, self.tile.y);
            if (!entityManager.tryMove(self, self.facingRight, 0)) {
                self.tile.x = oldX;
                self.tile.y = oldY;
                entityManager.setEntityPosition(self, self.tile.x, self.tile.y);
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    /**
     * Acts only when a layer completes while the unit is on the ground. If enraged, a roll below
     * 60 (from randomInt(0, 100)) goes to state 4; every other case goes to state 12.
     */
    public final void updateShooterLand(Actor self) {
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim) && !self.motion.airborne) {
            byte roll = (byte) game.randomInt(0, 100);
            ScrollState data = (ScrollState) self.state;
            if (data.enraged && roll < 60) {
                actionDispatcher.changeState(self.behaviorId, self.action, 4);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
        }
    }

    /**
     * Does not wait for the layer to complete: as soon as the unit is grounded it leaves. A
     * living, enraged unit goes to state 4 on a roll below 60; otherwise it goes to state 10.
     * updateShooterHurtAlt below is identical.
     */
    public final void updateShooterHurt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            byte roll = (byte) game.randomInt(0, 100);
            ScrollState data = (ScrollState) self.state;
            if (self.health > 0 && data.enraged && roll < 60) {
                actionDispatcher.changeState(self.behaviorId, self.action, 4);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 10);
        }
    }

    public final void updateShooterHurtAlt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            byte roll = (byte) game.randomInt(0, 100);
            ScrollState data = (ScrollState) self.state;
            if (self.health > 0 && data.enraged && roll < 60) {
                actionDispatcher.changeState(self.behaviorId, self.action, 4);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 10);
        }
    }

    /**
     * Acts when a layer completes on the ground. A unit at zero health dies and enters state 11;
     * otherwise enrage is checked before the roll.
     */
    public final void updateShooterFall(Actor self) {
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim) && !self.motion.airborne) {
            byte roll = (byte) game.randomInt(0, 100);
            ScrollState data = (ScrollState) self.state;
            if (self.health <= 0) {
                self.dead = true;
                actionDispatcher.changeState(self.behaviorId, self.action, 11);
                return;
            }
            // enrage below 40% health
            if (!data.enraged && self.health < (self.maxHealth << 2) / 10) {
                data.enraged = true;
            }
            // An enraged unit with roll 60 or more cannot pass the roll < 30 test, so it goes only
            // to state 5 or state 12.
            if (data.enraged && roll < 60) {
                actionDispatcher.changeState(self.behaviorId, self.action, 5);
                return;
            }
            if (roll < 30) {
                actionDispatcher.changeState(self.behaviorId, self.action, 4);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
        }
    }

    public final void startShooterDeath(Actor self) {
        // Anim 31 is set directly without setShooterAnim, so the overlay groups keep whatever they
        // held.
        EntityManager.setNextAnim(self, 31);
        gameCanvas.spawnEffect(7, self.position.x, self.position.y, 0, false);
    }

    /**
     * Locks and centers the camera on each call. On completion it pays money, calls board.track(1,
     * 0), hides the unit and unlocks the camera. Four particles spawn per call in a band 5 to 15
     * pixels right of the unit.
     */
    public final void updateShooterDeath(Actor self) {
        game.cameraLocked = true;
        camera.centerOn(self.position.x, self.position.y);
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            gameCanvas.addMoney(entityManager.getMoney(self));
            board.track(1, 0);
            self.visible = false;
            game.cameraLocked = false;
        }
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
    }

    /**
     * The target must stand on the same groundY as this unit as well as pass the kind and
     * hostility tests. The unit turns to face the target before deciding.
     */
    public final void updateShooterIdle(Actor self) {
        boolean done = renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (game.paused) {
            return;
        }
        if (!done) {
            return;
        }
        boolean found = false;
        if (entityManager.entityList.list != null) {
            for (int i = 0; i < entityManager.entityList.list.count; i++) {
                Actor other = (Actor) entityManager.entityList.list.getValueAt(i);
                if (entityManager.getKind(other) != 3 && entityManager.getKind(other) != 5 && self.hostile != other.hostile
                        && self.groundY == other.groundY && self != other) {
                    self.target = other;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return;
        }
        ScrollState data = (ScrollState) self.state;
        int distance = App.abs(self.tile.x - self.target.tile.x);
        byte roll = (byte) game.randomInt(0, 100);
        EntityManager.faceTarget(self, self.target);
        // More than 12 columns away: enraged, or status effect 6 active, gives state 5; otherwise
        // state 3.
        if (distance > 12) {
            if (data.enraged) {
                actionDispatcher.changeState(self.behaviorId, self.action, 5);
                return;
            }
            if (self.statusEffects[6].active) {
                actionDispatcher.changeState(self.behaviorId, self.action, 5);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 3);
            return;
        }
        // 5 to 12 columns away: when enraged, status effect 6 gives state 5, otherwise a roll
        // below 50 gives state 2 and any other roll state 5. When not enraged without effect 6, a
        // roll below 50 gives 2 and any other roll 3. When not enraged with effect 6, the call
        // falls through to state 1.
        if (distance > 4) {
            if (data.enraged) {
                if (self.statusEffects[6].active) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 5);
                    return;
                }
                if (roll < 50) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 2);
                    return;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 5);
                return;
            }
            if (!self.statusEffects[6].active) {
                if (roll < 50) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 2);
                    return;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 3);
                return;
            }
        } else if (data.enraged && !self.statusEffects[6].active && roll >= 50) {
            actionDispatcher.changeState(self.behaviorId, self.action, 3);
            return;
        }
        actionDispatcher.changeState(self.behaviorId, self.action, 1);
    }

    /**
     * Type 10 goes to state 10 with the dead flag when lethal, otherwise to state 7. Types 11 and
     * 19 go to state 9 and type 12 to state 8, without setting dead here. Type 21 changes state
     * only when lethal. Any other type just lowers health.
     */
    private void applyDamageShooter(Actor self, Weapon hit) {
        self.health -= hit.level;
        switch (hit.weaponType) {
            case 10:
                if (self.health <= 0) {
                    self.dead = true;
                    actionDispatcher.changeState(self.behaviorId, self.action, 10);
                    break;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 7);
                break;
            case 11:
            case 19:
                actionDispatcher.changeState(self.behaviorId, self.action, 9);
                break;
            case 12:
                actionDispatcher.changeState(self.behaviorId, self.action, 8);
                break;
            case 21:
                if (self.health <= 0) {
                    self.dead = true;
                    actionDispatcher.changeState(self.behaviorId, self.action, 10);
                }
                break;
            default:
                break;
        }
        // A hit with positive cooldown launches the unit, passing the weapon's power, range and
        // cooldown.
        if (hit.cooldown > 0) {
            StatusReset.launch(self.motion, hit.power, hit.range, hit.cooldown);
        }
    }

    public final void updateShooterWalk(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            // The unit jumps to the column recorded by command 3 on its current row and then goes
            // to state 6.
            entityManager.setEntityPosition(self, self.targetCol, self.tile.y);
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    /**
     * Both overlay groups are cleared first, so an anim not listed shows neither. The listed anims
     * use groups numbered right after themselves: 5 uses front 6; 7 uses back 8 and front 9; 13
     * uses back 14 and front 15; 21 uses front 22.
     */
    public final void setShooterAnim(Actor self, int anim) {
        ScrollState data = (ScrollState) self.state;
        EntityManager.setNextAnim(self, anim);
        data.frontLayer.group = -1;
        data.backLayer.group = -1;
        switch (anim) {
            case 5:
                SpriteRenderer.resetState(data.frontLayer);
                data.frontLayer.group = 6;
                return;
            case 7:
                SpriteRenderer.resetState(data.backLayer);
                SpriteRenderer.resetState(data.frontLayer);
                data.backLayer.group = 8;
                data.frontLayer.group = 9;
                return;
            case 13:
                SpriteRenderer.resetState(data.backLayer);
                SpriteRenderer.resetState(data.frontLayer);
                data.backLayer.group = 14;
                data.frontLayer.group = 15;
                return;
            case 21:
                SpriteRenderer.resetState(data.frontLayer);
                data.frontLayer.group = 22;
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three minion slots starts at -1, the empty marker that updateSummonerSpawn fills
     * and updateSummonerCheckMinions restores.
     */
    public final void initSummonerUnit(Actor self) {
        SummonerState data = new SummonerState();
        self.behaviorId = 23;
        self.state = data;
        actionDispatcher.changeState(self.behaviorId, self.action, 12);
        self.action.primary = 0;
        for (int i = 0; i < 3; i++) {
            data.minionIds[i] = -1;
        }
    }

    public final void drawSummonerUnit(Actor self) {
        entityManager.drawEntity(self);
    }

    public final void onDefaultSummoner(Actor self) {
        actionDispatcher.applyCodes(self.behaviorId, self.action);
    }

    public final void updateSummonerMove(Actor self) {
        playerActions.moveActor(self);
    }

    /**
     * Damage types return applyDamageSummoner's result, so a dodged or blocked hit reports false,
     * unlike the other kinds. Type 3 turns toward the given column and enters state 1 rather than
     * the shooter's 13.
     */
    public final boolean handleCommandSummoner(Actor self, GameEvent cmd) {
        switch (cmd.type) {
            case 0:
            case 14:
                return applyDamageSummoner(self, (Weapon) cmd.payload);
            case 3:
                self.targetCol = (short) ((IntValue) cmd.payload).value;
                if (self.tile.x > self.targetCol) {
                    self.facingRight = false;
                } else {
                    self.facingRight = true;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 1);
                return true;
            case 4:
                actionDispatcher.changeState(self.behaviorId, self.action, 12);
                return true;
            case 8:
            case 11:
                self.health = 0;
                return applyDamageSummoner(self, (Weapon) cmd.payload);
            case 12:
                setSummonerAnim(self, (byte) ((IntValue) cmd.payload).value);
                self.anim.layer = 0;
                self.anim.group = (byte) ((IntValue) cmd.payload).value;
                return true;
            default:
                return false;
        }
    }

    public final void updateSummonerAnim(Actor self) {
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
    }

    /**
     * While the anim is on layer 3 and a target is set, each call spawns at the target's position,
     * passing this unit's id and the value 15. The completion check returns before the spawn.
     */
    public final void updateSummonerCast(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
            return;
        }
        if (self.anim.layer == 3 && self.target != null) {
            projectiles.spawnSpawner(self.id, self.target.position.x, self.target.position.y, self.hostile, self.facingRight, 15);
        }
    }

    /**
     * Frees the first slot that is empty or whose id no longer finds an entity, and stops there,
     * so at most one slot is cleared per call. Any free slot starts anim 17 with front effect 18;
     * with all three minions alive it goes to state 14.
     */
    public final void updateSummonerCheckMinions(Actor self) {
        SummonerState data = (SummonerState) self.state;
        boolean freeSlot = false;
        for (int i = 0; i < 3; i++) {
            if (data.minionIds[i] == -1 || entityManager.findEntityById(data.minionIds[i]) == null) {
                data.minionIds[i] = -1;
                freeSlot = true;
                break;
            }
        }
        if (freeSlot) {
            setSummonerAnim(self, 17);
            return;
        }
        actionDispatcher.changeState(self.behaviorId, self.action, 14);
    }

    public final void updateSummonerSpawn(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 14);
            return;
        }
        // On each call made on layer 5, the first empty slot is filled with a minion 20 pixels
        // ahead of the unit on its ground line. Slots holding gone minions are not reused until
        // updateSummonerCheckMinions resets them.
        if (self.anim.layer == 5) {
            SummonerState data = (SummonerState) self.state;
            for (int i = 0; i < 3; i++) {
                if (data.minionIds[i] == -1) {
                    data.minionIds[i] = actorStateMachine.spawnMinion(self.position.x + 20 * (self.facingRight ? 1 : -1), self.groundY, self.hostile, self.facingRight);
                    return;
                }
            }
        }
    }

    /**
     * Hides both effect layers and releases the camera lock.
     */
    public final void resetSummonerOverlays(Actor self) {
        self.backEffect.group = -1;
        self.frontEffect.group = -1;
        game.cameraLocked = false;
    }

    public final void updateSummonerStrike(Actor self) {
        SummonerState data = (SummonerState) self.state;
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
            return;
        }
        // alternate flips before each spawn, so consecutive sliders get opposite values. The
        // slider's y is the target's ground row times the tile height.
        if (self.anim.layer == 6) {
            data.alternate = !data.alternate;
            projectiles.spawnSlider(self.id, self.target.position.x, camera.groundRow(self.target.tile.x, self.target.tile.y) * camera.map.tileHeight, self.hostile, self.facingRight, 23, data.alternate);
        }
    }

    public final void updateSummonerLanding(Actor self) {
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        // The unit leaves for state 6 as soon as motion.speedY is positive.
        if (self.motion.speedY > 0) {
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    public final void startSummonerEntrance(Actor self) {
        // The unit faces the middle of the field. With 40 columns, column 21 faces left and column
        // 20 faces right.
        if (self.tile.x > camera.map.columns / 2) {
            self.facingRight = false;
        } else {
            self.facingRight = true;
        }
        self.locked = false;
        EntityManager.setEntitySpeed(self, 10);
        setSummonerAnim(self, 12);
    }

    public final void updateSummonerCharge(Actor self) {
        // Three dashers spawn on each non-final call on layer 6, at offsets (-30, -80), (0, -50)
        // and (+30, -120) from the unit.
        if (!renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim) && self.anim.layer == 6) {
            projectiles.spawnDasher(self.position.x - 30, self.position.y - 80, self.hostile, self.facingRight, 100);
            projectiles.spawnDasher(self.position.x, self.position.y - 50, self.hostile, self.facingRight, 100);
            projectiles.spawnDasher(self.position.x + 30, self.position.y - 120, self.hostile, self.facingRight, 100);
        }
        // The charge ends within five columns of the edge it faces: with 40 columns, at column 35
        // or more going right, or at 4 or less going left. Sprite 36 then enters state 3; other
        // sprites enter state 14.
        if (self.facingRight) {
            if (self.tile.x >= camera.map.columns - 5) {
                if (self.spriteId == 36) {
                    actionDispatcher.changeState(self.behaviorId, self.action, 3);
                    return;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 14);
            }
        } else if (self.tile.x <= 4) {
            if (self.spriteId == 36) {
                actionDispatcher.changeState(self.behaviorId, self.action, 3);
                return;
            }
            actionDispatcher.changeState(self.behaviorId, self.action, 14);
        }
    }

    /**
     * Waits for a completed layer with the unit on the ground and then returns to state 12.
     */
    public final void updateSummonerLand(Actor self) {
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim) && !self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
        }
    }

    /**
     * Leaves for state 10 as soon as the unit is grounded, whether or not the layer has completed;
     * updateSummonerHurtAlt below is identical.
     */
    public final void updateSummonerHurt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 10);
        }
    }

    public final void updateSummonerHurtAlt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 10);
        }
    }

    /**
     * Acts on a completed layer with the unit grounded. A unit at zero health hides its minions,
     * is counted, pays out and enters state 11; a living unit enters state 13. While health is at
     * or below zero, one particle spawns on each call, including calls before the layer completes.
     */
    public final void updateSummonerFall(Actor self) {
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim) && !self.motion.airborne) {
            if (self.health <= 0) {
                SummonerState data = (SummonerState) self.state;
                self.dead = true;
                // minions disappear with their summoner
                for (int i = 0; i < 3; i++) {
                    Actor minion = entityManager.findEntityById(data.minionIds[i]);
                    if (minion != null) {
                        minion.visible = false;
                    }
                }
                board.track(1, 0);
                gameCanvas.addMoney(entityManager.getMoney(self));
                actionDispatcher.changeState(self.behaviorId, self.action, 11);
            } else {
                actionDispatcher.changeState(self.behaviorId, self.action, 13);
            }
        }
        if (self.health <= 0) {
            actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
        }
    }

    public final void startSummonerDeath(Actor self) {
        // Anim 21 is set directly, so the effect layers keep whatever setSummonerAnim last gave
        // them.
        EntityManager.setNextAnim(self, 21);
        gameCanvas.spawnEffect(7, self.position.x, self.position.y, 0, false);
    }

    /**
     * Ends the boss fight flag and clears visible, as the other deaths do, when the death
     * animation finishes.
     */
    public final void updateSummonerDeath(Actor self) {
        game.cameraLocked = true;
        camera.centerOn(self.position.x, self.position.y);
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            game.cameraLocked = false;
            game.bossFight = false;
            self.visible = false;
        }
    }

    public final void startSummonerIdle(Actor self) {
        // The player becomes the target before facing it, so the idle decision below has a target
        // even if findNearbyEntity finds nothing.
        self.target = playerActions.player;
        EntityManager.setNextAnim(self, 0);
        EntityManager.faceTarget(self, playerActions.player);
    }

    /**
     * cooldown drops once per unpaused call; once it goes below zero with the unit grounded, it
     * acts. A target more than 9 columns away gives state 4 with cooldown 20; otherwise state 2
     * with cooldown 10. Example: cooldown 10 reaches -1 on the 11th call. While the unit is
     * airborne the count keeps falling, so it acts on the first grounded call.
     */
    public final void updateSummonerIdle(Actor self) {
        SummonerState data = (SummonerState) self.state;
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (game.paused) {
            return;
        }
        data.cooldown--;
        if (data.cooldown < 0 && !self.motion.airborne) {
            data.cooldown = 0;
            // A true result from findNearbyEntity turns the unit toward its target before the
            // distance test.
            if (entityManager.findNearbyEntity(self)) {
                EntityManager.faceTarget(self, self.target);
            }
            if (App.abs(self.tile.x - self.target.tile.x) > 9) {
                data.cooldown = 20;
                actionDispatcher.changeState(self.behaviorId, self.action, 4);
                return;
            }
            data.cooldown = 10;
            actionDispatcher.changeState(self.behaviorId, self.action, 2);
        }
    }

    /**
     * A completed anim moves to state 5.
     */
    public final void updateSummonerPrepare(Actor self) {
        if (renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 5);
        }
    }

    /**
     * The anim advances on each call, and state 12 follows as soon as the unit is grounded.
     */
    public final void updateSummonerRecover(Actor self) {
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 12);
        }
    }

    /**
     * Takes no damage in states 13, 3, 6 and 5 and returns false. Other hits can be dodged through
     * screenRenderer.hasChance(10) unless the kind is 21; a dodge enters state 13, which is itself immune. True
     * means the damage was applied.
     */
    private boolean applyDamageSummoner(Actor self, Weapon hit) {
        if (self.action.code != 13 && self.action.code != 3 && self.action.code != 6 && self.action.code != 5) {
            // occasionally dodges instead of taking the hit
            if (hit.weaponType != 21 && screenRenderer.hasChance(10)) {
                actionDispatcher.changeState(self.behaviorId, self.action, 13);
                return false;
            }
            // From here the handling matches applyDamageShooter: the same weapon types map to the
            // same states and the same launch rule.
            self.health -= hit.level;
            switch (hit.weaponType) {
                case 10:
                    if (self.health <= 0) {
                        self.dead = true;
                        actionDispatcher.changeState(self.behaviorId, self.action, 10);
                        break;
                    }
                    actionDispatcher.changeState(self.behaviorId, self.action, 7);
                    break;
                case 11:
                case 19:
                    actionDispatcher.changeState(self.behaviorId, self.action, 9);
                    break;
                case 12:
                    actionDispatcher.changeState(self.behaviorId, self.action, 8);
                    break;
                case 21:
                    if (self.health <= 0) {
                        self.dead = true;
                        actionDispatcher.changeState(self.behaviorId, self.action, 10);
                    }
                    break;
                default:
                    break;
            }
            if (hit.cooldown > 0) {
                StatusReset.launch(self.motion, hit.power, hit.range, hit.cooldown);
            }
            return true;
        }
        return false;
    }

    /**
     * Both effect groups are cleared first. For anims 6, 8, 10, 15, 17, 19 and 22 the front effect
     * takes the next group number; anim 12 uses back 13 and front 14; other anims show no effect.
     */
    public final void setSummonerAnim(Actor self, int anim) {
        EntityManager.setNextAnim(self, anim);
        self.frontEffect.group = -1;
        self.backEffect.group = -1;
        switch (anim) {
            case 6:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 7;
                return;
            case 8:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 9;
                return;
            case 10:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 11;
                return;
            case 12:
                SpriteRenderer.resetState(self.backEffect);
                SpriteRenderer.resetState(self.frontEffect);
                self.backEffect.group = 13;
                self.frontEffect.group = 14;
                return;
            case 15:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 16;
                return;
            case 17:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 18;
                return;
            case 19:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 20;
                return;
            case 22:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 23;
                break;
            default:
                break;
        }
    }

    /**
     * Only frontEffect is cleared here, before the state data is stored. Both helper slots start
     * at -1 so chooseBossAction counts them as absent. behaviorId is set before changeState reads
     * it, and the boss starts in state 9.
     */
    public final void initBossUnit(Actor self) {
        BossState data = new BossState();
        self.frontEffect.group = -1;
        self.state = data;
        self.behaviorId = 36;
        data.helperIds[0] = -1;
        data.helperIds[1] = -1;
        actionDispatcher.changeState(self.behaviorId, self.action, 9);
        self.action.primary = 0;
    }

    public final void drawBossUnit(Actor self) {
        entityManager.drawEntity(self);
    }

    public final void onDefaultBoss(Actor self) {
        actionDispatcher.applyCodes(self.behaviorId, self.action);
    }

    public final void updateBossMove(Actor self) {
        playerActions.moveActor(self);
    }

    public final boolean handleCommandBoss(Actor self, GameEvent cmd) {
        switch (cmd.type) {
            case 0:
            case 14:
                // The sender of a damage event becomes the target, so the next chooseBossAction
                // turns toward whoever last hit the boss.
                self.target = cmd.sender;
                applyDamageBoss(self, (Weapon) cmd.payload);
                return true;
            case 3:
                self.targetCol = (short) ((IntValue) cmd.payload).value;
                if (self.tile.x > self.targetCol) {
                    self.facingRight = false;
                } else {
                    self.facingRight = true;
                }
                actionDispatcher.changeState(self.behaviorId, self.action, 1);
                return true;
            case 4:
                actionDispatcher.changeState(self.behaviorId, self.action, 9);
                return true;
            case 8:
            case 11:
                self.health = 0;
                applyDamageBoss(self, (Weapon) cmd.payload);
                return true;
            case 12:
                setBossAnim(self, (byte) ((IntValue) cmd.payload).value);
                self.anim.layer = 0;
                self.anim.group = (byte) ((IntValue) cmd.payload).value;
                return true;
            default:
                return false;
        }
    }

    /**
     * Walk speed is 5, using anim 1.
     */
    public final void startBossWalk(Actor self) {
        EntityManager.setEntitySpeed(self, 5);
        EntityManager.setNextAnim(self, 1);
    }

    public final void updateBossAnim(Actor self) {
        renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
    }

    public final void startBossAttack(Actor self) {
        setBossAnim(self, (byte) 6);
    }

    /**
     * Sprite 34 moves at 30 instead of 15. A completed layer returns to state 9, and collision
     * still runs on that call.
     */
    public final void updateBossAttack(Actor self) {
        int speed = 15;
        if (self.spriteId == 34) {
            speed = 30;
        }
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 9);
        }
        entityManager.collideWith(self, 0, speed);
    }

    public final void startBossSweep(Actor self) {
        setBossAnim(self, (byte) 8);
    }

    /**
     * Movement speed is 30 on layers 4 to 9 and 0 on other layers; the collision speed is 22, or
     * 40 for sprite 34. The completing call leaves the speed unchanged.
     */
    public final void updateBossSweep(Actor self) {
        int speed = 22;
        if (self.spriteId == 34) {
            speed = 40;
        }
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 9);
        } else if (self.anim.layer > 3 && self.anim.layer < 10) {
            EntityManager.setEntitySpeed(self, 30);
        } else {
            EntityManager.setEntitySpeed(self, 0);
        }
        entityManager.collideWith(self, 0, speed);
    }

    public final void startBossSummon(Actor self) {
        setBossAnim(self, (byte) 10);
    }

    /**
     * The screen shakes on each call. The layer-3 test runs even on the call that completes the
     * anim, and each call on layer 3 overwrites both helper ids with newly spawned helpers.
     */
    public final void updateBossSummon(Actor self) {
        BossState data = (BossState) self.state;
        gameCanvas.shake(0);
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            actionDispatcher.changeState(self.behaviorId, self.action, 9);
        }
        if (self.anim.layer == 3) {
            // helpers enter from both edges of the field
            if (screenRenderer.hasChance(50)) {
                // (columns - 2) << 4 is (columns - 2) * 16; with 40 columns the right helper
                // starts at x 608. The left helper faces right and the right one faces left.
                data.helperIds[0] = actorStateMachine.spawnGuard(16, self.position.y, self.hostile, true);
                data.helperIds[1] = actorStateMachine.spawnGuard((camera.map.columns - 2) << 4, self.position.y, self.hostile, false);
            } else {
                data.helperIds[0] = actorStateMachine.spawnSoldier(16, self.position.y, self.hostile, true);
                data.helperIds[1] = actorStateMachine.spawnSoldier((camera.map.columns - 2) << 4, self.position.y, self.hostile, false);
            }
        }
        entityManager.collideWith(self, 0, 100);
    }

    public final void startBossHurt(Actor self) {
        EntityManager.setNextAnim(self, 3);
    }

    public final void updateBossHurt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    public final void startBossFall(Actor self) {
        EntityManager.setNextAnim(self, 4);
    }

    /**
     * On a completed layer with the unit grounded, a dead boss enters state 7. Otherwise phase is
     * set to 7, so the next choice is state 10, followed by the state-3 run of phases 8 to 12.
     */
    public final void updateBossFall(Actor self) {
        BossState data = (BossState) self.state;
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim) && !self.motion.airborne) {
            if (self.health <= 0) {
                self.dead = true;
                actionDispatcher.changeState(self.behaviorId, self.action, 7);
                return;
            }
            data.phase = 7;
            chooseBossAction(self);
        }
    }

    /**
     * Unlike the other deaths, this one locks the camera already when the death starts and spawns
     * one particle at the unit's position.
     */
    public final void startBossDeath(Actor self) {
        game.cameraLocked = true;
        camera.centerOn(self.position.x, self.position.y);
        EntityManager.setNextAnim(self, 14);
        actorStateMachine.spawnParticle(self.position.x, self.position.y);
    }

    /**
     * The camera stays locked and centered until the anim completes. Then the boss is hidden and
     * paid out and the lock is released. Two particles spawn on each call.
     */
    public final void updateBossDeath(Actor self) {
        game.cameraLocked = true;
        camera.centerOn(self.position.x, self.position.y);
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            game.cameraLocked = false;
            self.visible = false;
            gameCanvas.addMoney(entityManager.getMoney(self));
            board.track(1, 0);
        }
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
        actorStateMachine.spawnParticle(self.position.x + 5 + game.randomInt(0, 10), self.position.y + game.randomInt(0, 20));
    }

    public final void startBossHurtAlt(Actor self) {
        EntityManager.setNextAnim(self, 3);
    }

    public final void updateBossHurtAlt(Actor self) {
        renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (!self.motion.airborne) {
            actionDispatcher.changeState(self.behaviorId, self.action, 6);
        }
    }

    public final void startBossIdle(Actor self) {
        EntityManager.setNextAnim(self, 0);
    }

    /**
     * As in the other idles, the anim advances while paused, but the next action is chosen only on
     * an unpaused call on which the anim reports done.
     */
    public final void updateBossIdle(Actor self) {
        boolean done = renderer.advanceFrame(entityManager.entityList.sprites[self.spriteId], self.anim);
        if (game.paused) {
            return;
        }
        if (done) {
            chooseBossAction(self);
        }
    }

    public final void startBossSummonAlt(Actor self) {
        setBossAnim(self, (byte) 10);
    }

    /**
     * Unlike updateBossSummon, no helpers spawn and no state-9 pause follows: a completed layer
     * goes straight to chooseBossAction. Collision runs only on calls that do not complete.
     */
    public final void updateBossSummonAlt(Actor self) {
        gameCanvas.shake(0);
        if (renderer.advanceLayer(entityManager.entityList.sprites[self.spriteId], self.anim)) {
            chooseBossAction(self);
            return;
        }
        entityManager.collideWith(self, 0, 100);
    }

    private void chooseBossAction(Actor self) {
        BossState data = (BossState) self.state;
        // Within four columns of either edge the boss faces inward; elsewhere it faces its target.
        // With 40 columns, column 3 faces right and column 37 faces left.
        if (self.tile.x < 4) {
            self.facingRight = true;
        } else if (self.tile.x > camera.map.columns - 4) {
            self.facingRight = false;
        } else {
            EntityManager.faceTarget(self, self.target);
        }
        switch (data.phase) {
            // Sprite 34 first counts living helpers and clears slots whose entity is gone. With
            // none left it enters state 4, and phase ends at 1. Otherwise phase 0 is raised to 1
            // here and again after the switch, so it ends at 2.
            case 0:
                if (self.spriteId == 34) {
                    int alive = 0;
                    for (int i = 0; i < 2; i++) {
                        if (data.helperIds[i] != -1 && entityManager.findEntityById(data.helperIds[i]) != null) {
                            alive++;
                        } else {
                            data.helperIds[i] = -1;
                        }
                    }
                    if (alive == 0) {
                        actionDispatcher.changeState(self.behaviorId, self.action, 4);
                        break;
                    }
                }
                data.phase++;
                // falls through
            case 1:
            // One cycle from phase 0 with helpers alive runs states 2, 3, 2, 3, 3, 3, leaving
            // phase 2, 3, 4, 5, 6 and then 0. Phase 1 is reached only after the no-helper branch.
            case 3:
                actionDispatcher.changeState(self.behaviorId, self.action, 2);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                actionDispatcher.changeState(self.behaviorId, self.action, 3);
                break;
            case 7:
                actionDispatcher.changeState(self.behaviorId, self.action, 10);
                break;
            // Phases 8 to 12 follow only the fall's phase 7: five state-3 actions, after which
            // phase 13 wraps to 0.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                actionDispatcher.changeState(self.behaviorId, self.action, 3);
                break;
            default:
                break;
        }
        if (data.phase == 6) {
            data.phase = 0;
            return;
        }
        data.phase++;
        if (data.phase > 12) {
            data.phase = 0;
        }
    }

    /**
     * Type 10 changes state only when lethal, clamping health to 0 and entering state 6; a
     * non-lethal type-10 hit only lowers health. Types 11 and 19 go to state 5 and type 12 to
     * state 8. Type 21 is lethal at or below zero without clamping. A hit with positive cooldown
     * also launches the boss.
     */
    private void applyDamageBoss(Actor self, Weapon hit) {
        self.health -= hit.level;
        switch (hit.weaponType) {
            case 10:
                if (self.health <= 0) {
                    self.dead = true;
                    self.health = 0;
                    actionDispatcher.changeState(self.behaviorId, self.action, 6);
                }
                break;
            case 11:
            case 19:
                actionDispatcher.changeState(self.behaviorId, self.action, 5);
                break;
            case 12:
                actionDispatcher.changeState(self.behaviorId, self.action, 8);
                break;
            case 21:
                if (self.health <= 0) {
                    self.dead = true;
                    actionDispatcher.changeState(self.behaviorId, self.action, 6);
                }
                break;
            default:
                break;
        }
        if (hit.cooldown > 0) {
            StatusReset.launch(self.motion, hit.power, hit.range, hit.cooldown);
        }
    }

    /**
     * Both effect groups are cleared before the new anim. Anims 6, 8 and 10 show front effect
     * groups 7, 9 and 11; any other anim shows neither.
     */
    private void setBossAnim(Actor self, byte anim) {
        self.frontEffect.group = -1;
        self.backEffect.group = -1;
        EntityManager.setNextAnim(self, anim);
        switch (anim) {
            case 6:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 7;
                return;
            case 8:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 9;
                return;
            case 10:
                SpriteRenderer.resetState(self.frontEffect);
                self.frontEffect.group = 11;
                break;
            default:
                break;
        }
    }
}
