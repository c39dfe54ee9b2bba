/*
 * Supplies the per-state callbacks that drive a mob. Enter methods set behaviorId and start a
 * state through actionDispatcher. Update and draw methods advance the sprite animation, move the
 * actor or draw it. The handle*Event methods react to a GameEvent by its type: type 0 carries a
 * Weapon whose level is taken from health, type 3 carries an IntValue column that sets facing,
 * type 4 returns to state 1, and type 12 carries an animation group. The stun-related callbacks
 * share a Stage object held in mob.state, which enterStun creates. bindServices() must run before
 * any callback.
 */
package velmevio;

public final class MobStateHandler {

    private App game = App.instance;

    private ActionDispatcher actionDispatcher;
    private EntityManager entityManager;
    private PlayerActions playerActions;
    private SpriteRenderer spriteRenderer;
    private Camera camera;
    private GameCanvas gameCanvas;
    private ScreenRenderer screenRenderer;
    private Painter painter;
    private ActorStateMachine2 projectiles;

    public MobStateHandler() {
    }

    public final void bindServices() {
        actionDispatcher = game.actionDispatcher;
        entityManager = game.entityManager;
        playerActions = game.playerActions;
        spriteRenderer = game.spriteRenderer;
        camera = game.camera;
        gameCanvas = game.gameCanvas;
        screenRenderer = game.screenRenderer;
        painter = game.painter;
        projectiles = game.actorStateMachine2;
    }

    // === State Callbacks ===

    public final void enterIdle(Actor mob) {
        // behaviorId is set before changeState, which receives it. primary is zeroed after the
        // change, so any value changeState gave it is overwritten.
        mob.behaviorId = 3;
        actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
        mob.action.primary = 0;
    }

    /**
     * Unlike drawStep, drawAttack and drawDeath, this uses drawEntity rather than
     * drawEntityFlipped.
     */
    public final void drawTurn(Actor mob) {
        entityManager.drawEntity(mob);
    }

    public final void stopAnimation(Actor mob) {
        actionDispatcher.applyCodes(mob.behaviorId, mob.action);
    }

    public final void updateActor(Actor mob) {
        playerActions.moveActor(mob);
    }

    /**
     * Consumes only types 3, 4 and 12 and returns true for them. Any other type returns false,
     * with no change.
     */
    public final boolean handleMoveEvent(Actor mob, GameEvent evt) {
        switch (evt.type) {
            case 3:
                // The payload must be an IntValue, or the cast throws ClassCastException. The
                // value is cut to a short before the comparison.
                mob.targetCol = (short) ((IntValue) evt.payload).value;
                // Equality keeps facingRight true; only a tile strictly past targetCol clears it.
                if (mob.tile.x > mob.targetCol)
                    mob.facingRight = false;
                else
                    mob.facingRight = true;
                actionDispatcher.changeState(mob.behaviorId, mob.action, 2);
                return true;
            case 4:
                actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
                return true;
            case 12:
                // The value is cut to a byte, so 300 becomes 44. The same cut value goes into
                // anim.group below.
                EntityManager.setNextAnim(mob, (byte) ((IntValue) evt.payload).value);
                mob.anim.layer = 0;
                mob.anim.group = (byte) ((IntValue) evt.payload).value;
                return true;
        }
        return false;
    }

    /**
     * Handles types 3, 4 and 12 the same way as handleMoveEvent, and adds weapon hits of type 0.
     */
    public final boolean handleAttackEvent(Actor mob, GameEvent evt) {
        switch (evt.type) {
            case 0:
                Weapon weapon = (Weapon) evt.payload;
                // No health check follows, so a hit that takes health to 0 or below does not
                // switch to state 3 here, unlike in handleHurtEvent.
                mob.health -= weapon.level;
                switch (weapon.weaponType) {
                    // Only these four weapon types set flashing and change state. In this state
                    // event 0 returns false even when it changes health.
                    case 10: case 11: case 12: case 19:
                        mob.flashing = true;
                        actionDispatcher.changeState(mob.behaviorId, mob.action, 4);
                        break;
                }
                return false;
            case 3:
                mob.targetCol = (short) ((IntValue) evt.payload).value;
                if (mob.tile.x > mob.targetCol)
                    mob.facingRight = false;
                else
                    mob.facingRight = true;
                actionDispatcher.changeState(mob.behaviorId, mob.action, 2);
                return true;
            case 4:
                actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
                return true;
            case 12:
                EntityManager.setNextAnim(mob, (byte) ((IntValue) evt.payload).value);
                mob.anim.layer = 0;
                mob.anim.group = (byte) ((IntValue) evt.payload).value;
                return true;
        }
        return false;
    }

    /**
     * motion.step is zeroed on every tick this runs, before the frame advances.
     */
    public final void refreshSprite(Actor mob) {
        mob.motion.step = 0;
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void drawSprite(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    /**
     * Same sequence as enterIdle, with behaviorId 5.
     */
    public final void enterRun(Actor mob) {
        mob.behaviorId = 5;
        actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
        mob.action.primary = 0;
    }

    public final void drawStep(Actor mob) {
        entityManager.drawEntityFlipped(mob);
    }

    public final void sendIdle(Actor mob) {
        actionDispatcher.applyCodes(mob.behaviorId, mob.action);
    }

    public final void tickActor(Actor mob) {
        playerActions.moveActor(mob);
    }

    public final void redrawSprite(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void startDeathAnim(Actor mob) {
        // The entity speed is set to 5 again on every tick this callback runs.
        EntityManager.setEntitySpeed(mob, 5);
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void checkEnd(Actor mob) {
        // advanceLayer is called every tick. The first tick it returns true clears game.running.
        if (spriteRenderer.advanceLayer(entityManager.entityList.sprites[mob.spriteId], mob.anim))
            game.running = false;
    }

    public final void checkAttackTimer(Actor mob) {
        // The state change waits for the current frame cycle to finish. When health is still above
        // 0, the mob stays in this state and the check repeats on the next completed cycle.
        if (spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim)) {
            if (mob.health <= 0)
                actionDispatcher.changeState(mob.behaviorId, mob.action, 3);
        }
    }

    public final void drawAttack(Actor mob) {
        entityManager.drawEntityFlipped(mob);
    }

    public final void sendAttack(Actor mob) {
        actionDispatcher.applyCodes(mob.behaviorId, mob.action);
    }

    public final void updateAttack(Actor mob) {
        playerActions.moveActor(mob);
    }

    /**
     * Types 0, 3 and 4 act but then break to return false. Only type 12 returns true.
     */
    public final boolean handleHurtEvent(Actor mob, GameEvent evt) {
        switch (evt.type) {
            case 0:
                Weapon weapon = (Weapon) evt.payload;
                mob.health -= weapon.level;
                // Unlike handleAttackEvent, every weapon type sets flashing here.
                mob.flashing = true;
                // Unlike handleAttackEvent, a hit that brings health to 0 or below moves to state
                // 3, whatever the weapon type.
                if (mob.health <= 0)
                    actionDispatcher.changeState(mob.behaviorId, mob.action, 3);
                break;
            case 3:
                mob.targetCol = (short) ((IntValue) evt.payload).value;
                if (mob.tile.x > mob.targetCol)
                    mob.facingRight = false;
                else
                    mob.facingRight = true;
                actionDispatcher.changeState(mob.behaviorId, mob.action, 2);
                break;
            case 4:
                actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
                break;
            case 12:
                EntityManager.setNextAnim(mob, (byte) ((IntValue) evt.payload).value);
                mob.anim.layer = 0;
                mob.anim.group = (byte) ((IntValue) evt.payload).value;
                return true;
        }
        return false;
    }

    public final void updateHit(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void updateGuard(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    /**
     * Locks the camera, centres it on the mob and sets the canvas speed to 0. updateSkill then
     * keeps the camera locked and centred every tick until the animation's layers finish, and then
     * starts a battle with this mob.
     */
    public final void enterSkill(Actor mob) {
        EntityManager.setNextAnim(mob, 3);
        game.cameraLocked = true;
        camera.centerOn(mob.position.x, mob.position.y);
        gameCanvas.setSpeed(0);
    }

    public final void updateSkill(Actor mob) {
        game.cameraLocked = true;
        camera.centerOn(mob.position.x, mob.position.y);
        if (spriteRenderer.advanceLayer(entityManager.entityList.sprites[mob.spriteId], mob.anim))
            gameCanvas.startBattle(mob);
    }

    public final void enterDying(Actor mob) {
        // behaviorId and maxHealth are both set before changeState, so the new state already sees
        // 22 and 200.
        mob.behaviorId = 22;
        mob.maxHealth = 200;
        actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
    }

    public final void drawDeath(Actor mob) {
        entityManager.drawEntityFlipped(mob);
    }

    public final void sendDeath(Actor mob) {
        actionDispatcher.applyCodes(mob.behaviorId, mob.action);
    }

    public final void updateDeath(Actor mob) {
        playerActions.moveActor(mob);
    }

    /**
     * Same shape as handleHurtEvent: every handled type except 12 returns false. Damage goes
     * through applyDamage, so only some weapon types can change state.
     */
    public final boolean handleSkillEvent(Actor mob, GameEvent evt) {
        switch (evt.type) {
            case 0:
                applyDamage(evt.sender, mob, (Weapon) evt.payload);
                break;
            case 8:
                // Health is zeroed before the weapon damage, so it ends at minus weapon.level. For
                // example, level 15 gives -15, and for weapon types 10, 11, 12 and 19 applyDamage
                // then moves to state 3.
                mob.health = 0;
                applyDamage(evt.sender, mob, (Weapon) evt.payload);
                break;
            case 3:
                mob.targetCol = (short) ((IntValue) evt.payload).value;
                if (mob.tile.x > mob.targetCol)
                    mob.facingRight = false;
                else
                    mob.facingRight = true;
                actionDispatcher.changeState(mob.behaviorId, mob.action, 2);
                break;
            case 4:
                actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
                break;
            case 12:
                EntityManager.setNextAnim(mob, (byte) ((IntValue) evt.payload).value);
                mob.anim.layer = 0;
                mob.anim.group = (byte) ((IntValue) evt.payload).value;
                return true;
        }
        return false;
    }

    public final void updateBlock(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void updatePose(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
    }

    public final void enterFinish(Actor mob) {
        // Mirrors enterSkill with animation 2. updateFinish keeps the camera centred until the
        // layers finish, then starts a battle.
        EntityManager.setNextAnim(mob, 2);
        game.cameraLocked = true;
        camera.centerOn(mob.position.x, mob.position.y);
        gameCanvas.setSpeed(0);
    }

    public final void updateFinish(Actor mob) {
        game.cameraLocked = true;
        camera.centerOn(mob.position.x, mob.position.y);
        if (spriteRenderer.advanceLayer(entityManager.entityList.sprites[mob.spriteId], mob.anim))
            gameCanvas.startBattle(mob);
    }

    public final void enterStun(Actor mob) {
        // A fresh Stage replaces whatever mob.state held. drawActor, enterFlee, updateFlee,
        // updateFall, updatePatrol and checkTimer cast mob.state to Stage, so this must run before
        // any of them.
        Stage stage = new Stage();
        mob.state = stage;
        mob.behaviorId = 29;
        stage.hidden = false;
        actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
        mob.action.primary = 0;
    }

    public final void drawActor(Actor mob) {
        Stage stage;
        // The actor is drawn only while hidden is false.
        if (!((stage = (Stage) mob.state).hidden)) {
            // Converts world to screen by subtracting the camera's tile offset and scroll and
            // adding the origin. For example, x 300, tileCol 2, tileWidth 32, scrollX 10 and
            // originX 0 give 226.
            int x = mob.position.x - camera.map.tileCol * camera.map.tileWidth
                    - camera.map.scrollX + camera.map.originX;
            int y = mob.position.y - camera.map.tileRow * camera.map.tileHeight
                    - camera.map.scrollY + camera.map.originY + mob.offsetY;

            // Effect parts are drawn only while no next group is queued (nextGroup below 0). The
            // back effect is drawn before the body and the front effect after it, so the body sits
            // between them.
            if (mob.backEffect.group >= 0) {
                if (mob.anim.nextGroup < 0)
                    spriteRenderer.drawPartsEx(entityManager.entityList.sprites[mob.spriteId], mob.backEffect.group,
                            mob.anim.layer, x, y, mob.facingRight, 0, 32, 64);
            }

            // A red tint is used only while flashing and options.difficulty is below 2. Otherwise the
            // plain sprite is drawn.
            if (mob.flashing && screenRenderer.options.difficulty < 2) {
                // Both body draws mirror when facingRight is false, while the effect parts pass
                // facingRight unchanged.
                spriteRenderer.drawPartsTinted(entityManager.entityList.sprites[mob.spriteId], mob.anim.group,
                        mob.anim.layer, x, y, !mob.facingRight,
                        painter.rgb(255, 0, 0), 0, 0x10000010);
            } else {
                spriteRenderer.drawAnim(entityManager.entityList.sprites[mob.spriteId], mob.anim, x, y, !mob.facingRight);
            }

            if (mob.frontEffect.group >= 0) {
                if (mob.anim.nextGroup < 0)
                    spriteRenderer.drawPartsEx(entityManager.entityList.sprites[mob.spriteId], mob.frontEffect.group,
                            mob.anim.layer, x, y, mob.facingRight, 0, 32, 64);
            }
        }
    }

    public final void sendRecover(Actor mob) {
        actionDispatcher.applyCodes(mob.behaviorId, mob.action);
    }

    public final void enterFlee(Actor mob) {
        Stage stage = (Stage) mob.state;
        // Reads the Stage that enterStun stored, so a mob that never entered stun fails the cast
        // or hits a null Stage here.
        EntityManager.setNextAnim(mob, 2);
        // The number of cyclesLeft decrements updateFlee allows before the state changes.
        stage.cyclesLeft = (byte) (game.randomInt(1, 3));
    }

    public final void updateFlee(Actor mob) {
        Stage stage;
        if (spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[mob.spriteId], mob.anim)) {
            stage = (Stage) mob.state;
            stage.cyclesLeft--;
            // The change happens only once cyclesLeft drops below zero, so a starting cyclesLeft of 1 needs
            // two completed cycles.
            if (stage.cyclesLeft < 0)
                actionDispatcher.changeState(mob.behaviorId, mob.action, 3);
        } else {
            // The burst fires only on ticks where advanceFrame is false and anim.layer is 9.
            if (mob.anim.layer != 9)
                return;
            if (!game.paused) {
                // Each burst spawns randomInt(3, 5) bounce projectiles. Every one is launched 39
                // pixels toward the facing side and 32 pixels above the mob, and aimed at a random
                // column offset tx.
                int count = game.randomInt(3, 5);

                for (int i = 0; i < count; i++) {
                    int tx = game.randomInt(0, camera.map.columns);
                    // tx is clamped so the target column stays inside the board. With 10 columns,
                    // tile.x 7 and tx 5, tx becomes 2 (column 9). When the mob is beyond the
                    // last column, that spawn is skipped.
                    if (tx + mob.tile.x >= camera.map.columns) {
                        tx = camera.map.columns - mob.tile.x - 1;
                        if (tx < 0)
                            continue;
                    }
                    // The target column mob.tile.x + tx goes to camera.groundRow, and the result
                    // is cut to a byte.
                    projectiles.spawnBounce(
                            mob.position.x + 39 * (mob.facingRight ? 1 : -1),
                            mob.position.y - 32,
                            tx, (byte) camera.groundRow(mob.tile.x + tx, 1), 1,
                            mob.hostile, mob.facingRight);
                }
            }
        }
    }

    public final void updateWait(Actor mob) {
        // The frame advances even while paused, and only the change to state 2 is held back. A
        // cycle that ends during a pause is therefore not acted on later.
        boolean done = spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);

        if (game.paused)
            return;
        if (done)
            actionDispatcher.changeState(mob.behaviorId, mob.action, 2);
    }

    public final void updateFall(Actor mob) {
        // The mob rises 3 pixels per tick, since y decreases. Once y passes -20, the mob is shown
        // again, gets a random cyclesLeft for the patrol passes and a time stamp for checkTimer,
        // and moves to state 5.
        mob.position.y -= 3;
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
        if (mob.position.y < -20) {
            Stage stage = (Stage) mob.state;
            stage.hidden = false;
            stage.cyclesLeft = (byte) game.randomInt(0, 3);
            // checkTimer later tests stage.data with hasElapsed.
            App.markTime(stage.data);
            actionDispatcher.changeState(mob.behaviorId, mob.action, 5);
        }
    }

    public final void resetPatrol(Actor mob) {
        // facingRight false starts past the right edge and moves left. facingRight true starts 20 left of the
        // board and moves right.
        if (screenRenderer.hasChance(50)) {
            mob.facingRight = false;
            mob.position.x = camera.map.columns * camera.map.tileWidth + 20;
        } else {
            mob.facingRight = true;
            mob.position.x = -20;
        }
        // The patrol row is three rows above the bottom of the board. For example, 12 rows with
        // tileHeight 32 give y 288.
        mob.position.y = (camera.map.rows - 3) * camera.map.tileHeight;
        EntityManager.setNextAnim(mob, 1);
    }

    public final void updatePatrol(Actor mob) {
        Stage stage = (Stage) mob.state;

        spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[mob.spriteId], mob.anim);
        // The frame advances and collideWith runs before the move, so the collision uses the
        // position from the previous tick.
        this.entityManager.collideWith(mob, 0, 18);
        if (mob.facingRight)
            mob.position.x += 20;
        else
            mob.position.x -= 20;

        // Offscreen uses the same 20-pixel margins as resetPatrol. With 10 columns of width 32, a
        // pass that starts at -20 needs x above 340, which takes 19 steps of 20 pixels.
        boolean offscreen = mob.facingRight
                ? mob.position.x > camera.map.columns * camera.map.tileWidth + 20
                : mob.position.x < -20;

        if (offscreen) {
            // One cyclesLeft is spent per completed pass, so a cyclesLeft of 0 from updateFall
            // gives a single pass before state 7.
            stage.cyclesLeft--;
            if (stage.cyclesLeft < 0) {
                // Direction flips only when cyclesLeft drops below zero. Otherwise state 5 starts
                // another pass.
                mob.facingRight = !mob.facingRight;
                actionDispatcher.changeState(mob.behaviorId, mob.action, 7);
            } else {
                actionDispatcher.changeState(mob.behaviorId, mob.action, 5);
            }
        }
    }

    public final void checkTimer(Actor mob) {
        Stage stage = (Stage) mob.state;
        // Waits until hasElapsed reports 4000 past the stamp that updateFall stored in stage.data,
        // then shows the mob and moves to state 4.
        if (game.hasElapsed(stage.data, 4000)) {
            stage.hidden = false;
            actionDispatcher.changeState(mob.behaviorId, mob.action, 4);
        }
    }

    public final void updateDrop(Actor mob) {
        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
        // The mob rises one pixel per tick and is clamped 10 rows above the board's bottom. For
        // example, 12 rows with tileHeight 32 clamp y at 64 and then move to state 1.
        mob.position.y--;
        if (mob.position.y < (camera.map.rows - 10) * camera.map.tileHeight) {
            mob.position.y = (camera.map.rows - 10) * camera.map.tileHeight;
            actionDispatcher.changeState(mob.behaviorId, mob.action, 1);
        }
    }

    public final void updateSlide(Actor mob) {
        boolean reachedTarget = false;

        spriteRenderer.advanceFrame(entityManager.entityList.sprites[mob.spriteId], mob.anim);
        // Slides 5 pixels per tick to a stop 20 pixels inside the edge it entered from. The tests
        // are strict, so starting at -20 the 9th tick overshoots to 25, is clamped to 20 and
        // triggers state 6.
        if (mob.facingRight) {
            mob.position.x += 5;
            if (mob.position.x > 20) {
                mob.position.x = 20;
                reachedTarget = true;
            }
        } else {
            mob.position.x -= 5;
            if (mob.position.x < camera.map.columns * camera.map.tileWidth - 20) {
                mob.position.x = camera.map.columns * camera.map.tileWidth - 20;
                reachedTarget = true;
            }
        }
        if (reachedTarget)
            actionDispatcher.changeState(mob.behaviorId, mob.action, 6);
    }

    // === Static Helpers ===

    public static void applyHit(Actor mob, Weapon weapon) {
        // Static variant: it lowers health and hides the mob at 0 or below, without flashing or
        // any state change.
        mob.health -= weapon.level;
        if (mob.health <= 0)
            mob.visible = false;
    }

    // === Private Helpers ===

    private void applyDamage(Actor source, Actor target, Weapon weapon) {
        // Health always drops by weapon.level. Only weapon types 10, 11, 12 and 19 go on to set
        // flashing and possibly change state, while other types just lower health.
        target.health -= weapon.level;
        switch (weapon.weaponType) {
            case 10: case 11: case 12: case 19:
                target.flashing = true;
                // A source of kind 3 forces state 3 whatever health remains. source may be null,
                // in which case only the health check below applies.
                if (source != null && entityManager.getKind(source) == 3)
                {
                    actionDispatcher.changeState(target.behaviorId, target.action, 3);
                    return;
                }
                if (target.health <= 0)
                {
                    actionDispatcher.changeState(target.behaviorId, target.action, 3);
                }
                break;
        }
    }
}
