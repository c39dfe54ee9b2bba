/*
 * Runs short-lived projectile and effect actors through numbered behaviors. Each spawn method asks
 * the entity manager for an actor of a fixed entity type. It then sets position, side and facing,
 * fills per-kind values in a.state (cast to the class the matching enter step installs) and clamps
 * the position. Enter steps store behaviorId and the state object and start a phase through the
 * dispatcher. Per-tick steps move the actor by its stored speeds, advance the sprite animation and
 * test collisions, walls and tiles; each tick either returns, switches phase through
 * dispatcher.changeState, or removes the actor by clearing visible. bindServices copies the
 * services from App and must run before any step that dereferences those fields.
 */
package velmevio;

// Per-state callbacks for projectile and effect actors: each state has an
// enter, draw, reset, update and finish step plus a spawner.

public final class ActorStateMachine2 {
    /**
     * Read from App.instance when the object is built; the service fields below stay null until
     * bindServices copies them.
     */
    private App app = App.instance;
    private ActionDispatcher dispatcher;
    private Camera camera;
    private EntityManager entities;
    private SpriteRenderer renderer;
    private PlayerActions actions;
    private MapRenderer mapRenderer;
    private GameCanvas canvas;
    private Painter painter;
    private Controller controller;
    private StatusReset statusReset;

    /**
     * Reads whatever App holds at call time, so it must run after App has built these services and
     * before any draw, update, enter or spawn step that dereferences a field.
     */
    public final void bindServices() {
        this.dispatcher  = this.app.actionDispatcher;
        this.camera      = this.app.camera;
        this.entities    = this.app.entityManager;
        this.renderer    = this.app.spriteRenderer;
        this.actions     = this.app.playerActions;
        this.mapRenderer = this.app.mapRenderer;
        this.canvas      = this.app.gameCanvas;
        this.painter     = this.app.painter;
        this.controller  = this.app.controller;
        this.statusReset = this.app.statusReset;
    }

    // ------------------------------------------------------------------
    // state 0 — spawned as entity type 51
    public final void enterIdle(Actor a) {
        // The WalkState installed here is what spawnWalker and updateWalk cast a.state to.
        WalkState state = new WalkState();
        a.behaviorId = 0;
        a.state = state;
        // behaviorId is set first because it is passed to changeState as the behavior index. Phase
        // 0 starts here, and primary is set to -1 afterward, so any value changeState may leave in
        // primary is replaced.
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawActor(Actor a) {
        // Maps world to screen: subtract the camera's tile offset (tileCol * tileWidth) and pixel
        // scroll, then add the view origin. For example, x 500, tileCol 10, tileWidth 16, scrollX
        // 4 and originX 0 give 500 - 160 - 4 + 0 = 336; y also adds offsetY.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        // The flip flag is !facingRight, and the trailing 0, 32, 64 are the same fixed arguments
        // every drawPartsEx call in this class passes.
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetAnimation(Actor a) {
        // Reapplies the dispatcher's codes for this behavior and action; each reset step in this
        // class has this same one-line body.
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateWalk(Actor a) {
        WalkState state = (WalkState) a.state;
        // Moves by the signed speed from spawnWalker (20 or -20) before the bounds test, so the
        // test sees the new position.
        a.position.x += state.speed;
        // The walker keeps living only when clampEntityPosition returns false and isOffscreen
        // returns false; either returning true falls through to the visible = false at the end.
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            this.entities.clampEntityPosition(a);
            // Visible is cleared only when all three hold: collideWith with damage 100 returns
            // false, collidesWithWall returns true, and the tile fails isWalkable. Any other
            // combination returns with the walker still alive.
            if (!this.entities.collideWith(a, 0, 100)
                    && this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    && !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                a.visible = false;
            }
            return;
        }
        a.visible = false;
    }

    public final boolean handleIdleHit(Actor a, GameEvent e) {
        // Only event type 0 is consumed: it moves to phase 1 and returns true. Any other type
        // returns false and leaves the actor untouched.
        if (e.type != 0) return false;
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        return true;
    }

    public final void finishIdle(Actor a) {
        // Hides the actor on the tick advanceFrame returns true; otherwise it stays for another
        // call.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnWalker(int wx, int wy, boolean hostile, boolean facingRight,
            short param) {
        Actor a = this.entities.spawnEntity(51, 0, 0);
        WalkState state = (WalkState) a.state;
        // facingRight is the facing. True moves toward +x and draws unflipped, since draw passes
        // !facingRight as the flip flag. Speed and motion.step are mirrored together.
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // Both start at 20 and are negated together below when facing left; updateWalk reads only
        // state.speed.
        state.speed = 20;
        a.motion.step = 20;
        // Clamping runs before the sign flip, so it sees the raw spawn position; the flip touches
        // only the velocities.
        this.entities.clampEntityPosition(a);
        if (!a.facingRight) {
            a.motion.step = -a.motion.step;
            // Cast back to short because unary minus on a short yields an int.
            state.speed = (short) (-state.speed);
        }
    }

    // ------------------------------------------------------------------
    // state 1 — spawned as entity type 65
    public final void enterFall(Actor a) {
        // FallState carries the dx, dy and damage that spawnJumper fills and updateFall reads.
        FallState state = new FallState();
        a.behaviorId = 1;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawFall(Actor a) {
        // Drawn through drawEntityFlipped rather than the hand-computed screen position used by
        // drawActor.
        this.entities.drawEntityFlipped(a);
    }

    public final void resetFall(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateFall(Actor a) {
        FallState state = (FallState) a.state;
        // Both axes step each tick by the byte velocities set in spawnJumper, before the bounds
        // test.
        a.position.x += state.dx;
        a.position.y += state.dy;
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            // The frame advances on each surviving tick, and its result is ignored here; an ended
            // animation does not remove the jumper.
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            // The tests are joined by or: a landed hit with state.damage, a wall, or an unwalkable
            // tile each hide the actor and spawn effect 4 at its current position, and the first
            // true test stops the rest.
            if (this.entities.collideWith(a, 0, state.damage)
                    || this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    || !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                a.visible = false;
                this.canvas.spawnEffect(4, a.position.x, a.position.y, 0, false);
            }
            return;
        }
        a.visible = false;
    }

    public final boolean handleFallHit(Actor a, GameEvent e) {
        // Event type 0 ends the jumper at once with the same effect 4 as a collision in
        // updateFall.
        if (e.type != 0) return false;
        a.visible = false;
        this.canvas.spawnEffect(4, a.position.x, a.position.y, 0, false);
        return true;
    }

    public final void spawnJumper(int startX, int startY, int mode, boolean hostile,
            boolean facingRight, int param, int targetX, int targetY) {
        Actor a = this.entities.spawnEntity(65, 0, 0);
        FallState state = (FallState) a.state;
        a.facingRight = facingRight;
        a.position.x = startX;
        a.position.y = startY;
        a.hostile = hostile;
        // Fixed damage that updateFall passes to collideWith on each tick.
        state.damage = 10;
        this.entities.clampEntityPosition(a);

        // initial motion depends on mode
        if (mode == 0) {
            // Mode 0 moves flat at 6 per tick and does not write dy; the sign flips for a
            // left-facing jumper.
            state.dx = 6;
            if (!a.facingRight) {
                state.dx = (byte) (-state.dx);
            }
        } else if (mode == 1) {
            // Mode 1 adds a dy of +2 per tick; only dx is mirrored for facing.
            state.dx = 6;
            state.dy = 2;
            if (!a.facingRight) {
                state.dx = (byte) (-state.dx);
            }
        } else if (mode == 2) {
            // Mode 2 uses dy -2, the opposite vertical drift of mode 1, again mirroring only dx.
            state.dx = 6;
            state.dy = -2;
            if (!a.facingRight) {
                state.dx = (byte) (-state.dx);
            }
        } else if (mode == 3) {
            // velocity vector toward the target point
            int dx = targetX + 10 - startX;
            int dy = targetY - startY;
            // Each component is scaled so the vector has a length near 6, with targetX shifted by
            // 10 first. Start (0,0) and target (50,40) give dx 60 and dy 40; if App.sqrt returns
            // 72, dx becomes 360 / 72 = 5 and dy 240 / 72 = 3. A dist of 0 makes the integer
            // divisions throw ArithmeticException.
            int dist = App.sqrt(dx * dx + dy * dy);
            // Aimed motion is not mirrored on facingRight; its sign comes from the target. A mode
            // outside 0..3 leaves dx and dy as the state already had them.
            state.dx = (byte) (dx * 6 / dist);
            state.dy = (byte) (dy * 6 / dist);
        }
        // Runs for every mode, after the velocity is set.
        EntityManager.setNextAnim(a, 0);
    }

    // ------------------------------------------------------------------
    // state 6 — spawned as entity type 49
    public final void enterBounce(Actor a) {
        // BounceState carries mode, the target tile and the per-tick dx and dy that spawnBounce
        // fills.
        BounceState state = new BounceState();
        a.behaviorId = 6;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawBounce(Actor a) {
        // Drawn through drawEntity, with no flip handling in this class.
        this.entities.drawEntity(a);
    }

    public final void resetBounce(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateBounce(Actor a) {
        BounceState state = (BounceState) a.state;
        // mode is the byte copied from spawnBounce's argument; only 1 takes the aimed path, and
        // any other value moves horizontally.
        if (state.mode == 1) {
            // aimed mode
            a.position.x += state.dx;
            a.position.y += state.dy;
            // Leaving bounds hides the actor immediately, before the frame advances or any hit is
            // tested.
            if (this.entities.clampEntityPosition(a) || this.entities.isOffscreen(a, a.facingRight)) {
                a.visible = false;
                return;
            }
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            // The hit is tested before the wall and tile, so a hit on the same tick as a wall
            // still damages. A hit, a wall or an unwalkable tile each move to phase 1 instead of
            // hiding directly.
            if (this.entities.collideWith(a, 0, 50)) {
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
                return;
            }
            if (this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    || !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
                return;
            }
        } else {
            // horizontal mode
            a.position.x += state.dx;
            // Only x moves here, so any dy the state holds is ignored in this mode.
            if (this.entities.clampEntityPosition(a) || this.entities.isOffscreen(a, a.facingRight)) {
                a.visible = false;
                return;
            }
            this.entities.clampEntityPosition(a);
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            // Horizontal mode reads the raw tile value, and any tile above 0 stops it in phase 1;
            // the aimed path uses the wall check and isWalkable instead.
            short tileType = MapRenderer.getTile(this.camera.map,
                    a.tile.x, a.tile.y);
            if (tileType > 0) {
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
                return;
            }
            // The hit is tested only after the tile check, so a shot entering a nonzero tile deals
            // no damage that tick.
            if (this.entities.collideWith(a, 0, 50)) {
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
            }
        }
    }

    public final boolean handleBounceHit(Actor a, GameEvent e) {
        // Event type 0 moves to phase 1 and returns true; other types are left unhandled.
        if (e.type != 0) return false;
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        return true;
    }

    public final void finishBounce(Actor a) {
        // Hides the actor once advanceFrame returns true.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnBounce(int wx, int wy, int targetCol, int targetRow, int mode,
            boolean hostile, boolean facingRight) {
        Actor a = this.entities.spawnEntity(49, 0, 0);
        BounceState state = (BounceState) a.state;
        // Narrowed to byte, so tile indices outside -128..127 wrap before the aim math uses them.
        state.targetCol = (byte) targetCol;
        state.targetRow = (byte) targetRow;
        state.mode = (byte) mode;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        this.entities.clampEntityPosition(a);

        if (mode == 1) {
            // aim at the target tile
            int dx = state.targetCol * this.camera.map.tileWidth - a.position.x;
            int dy = state.targetRow * this.camera.map.tileHeight - a.position.y;
            int dist = App.sqrt(dx * dx + dy * dy);
            state.dx = (byte) (dx * 10 / dist);
            state.dy = (byte) (dy * 10 / dist);
            // motion.step and speedY get the same quotients as state.dx and dy, but without the
            // byte narrowing.
            a.motion.step = dx * 10 / dist;
            a.motion.speedY = dy * 10 / dist;
            // In aimed mode facing follows the aim and overrides the facingRight argument; a state.dx
            // of 0 counts as facing left.
            if (state.dx > 0) a.facingRight = true;
            else a.facingRight = false;
            // Aimed shots use sprite group 2; the horizontal path below uses group 1.
            SpriteRenderer.setGroup(this.entities.entityList.sprites[a.spriteId], a.anim, 2);
            return;
        }
        // fixed horizontal velocity, mirrored when facing left
        a.motion.step = a.facingRight ? 20 : -20;
        // state.dx is what updateBounce adds each tick; motion.step holds the same 20 or -20.
        state.dx = (byte) a.motion.step;
        SpriteRenderer.setGroup(this.entities.entityList.sprites[a.spriteId], a.anim, 1);
    }

    // ------------------------------------------------------------------
    // state 10 — spawned as entity type 55
    public final void enterPush(Actor a) {
        // PushState carries ownerId, damage and the dx and dy that spawnPusher fills.
        PushState state = new PushState();
        a.behaviorId = 10;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawPush(Actor a) {
        // Same world-to-screen mapping as drawActor, flipped when facing left.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetPush(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updatePush(Actor a) {
        PushState state = (PushState) a.state;
        // The owner is looked up by id on each tick; when findEntityById returns null, the last
        // branch below applies.
        Actor owner = this.entities.findEntityById(state.ownerId);
        // The frame advances before the move and its result is ignored, so the pusher is not
        // removed here when the animation ends.
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        a.position.x += state.dx;
        a.position.y += state.dy;
        if (this.entities.clampEntityPosition(a) || this.entities.isOffscreen(a, a.facingRight)) {
            a.visible = false;
            return;
        }
        // The hit test depends on the owner. An owner with spriteId 0 uses checkStompHit, any
        // other owner uses collideWith, and with no owner collideWith is paired with isSolid on
        // the tile. A hit, a wall or a bad tile each reach phase 1 at the end; only a fully clear
        // path returns early.
        if (owner != null) {
            if (owner.spriteId == 0) {
                if (!this.entities.checkStompHit(a, 0, state.damage)) {
                    if (!this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                            && Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                                    a.tile.x, a.tile.y))) {
                        return;
                    }
                    // Wall or unwalkable tile after a missed stomp: phase 1 without dealing
                    // damage.
                    this.dispatcher.changeState(a.behaviorId, a.action, 1);
                    return;
                }
            } else if (!this.entities.collideWith(a, 0, state.damage)) {
                if (!this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                        && Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                                a.tile.x, a.tile.y))) {
                    return;
                }
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
                return;
            }
        } else if (!this.entities.collideWith(a, 0, state.damage)
                && !this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                && !Camera.isSolid(MapRenderer.getTile(this.camera.map,
                        a.tile.x, a.tile.y))) {
            return;
        }
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
    }

    public final boolean handlePushHit(Actor a, GameEvent e) {
        if (e.type != 0) return false;
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        return true;
    }

    public final void finishPush(Actor a) {
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnPusher(int ownerId, int wx, int wy, int mode,
            boolean hostile, boolean facingRight, int damage) {
        Actor a = this.entities.spawnEntity(55, 0, 0);
        PushState state = (PushState) a.state;
        state.ownerId = ownerId;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        state.damage = (short) damage;
        this.entities.clampEntityPosition(a);
        // Mode 0 moves flat at 15; mode 1 adds a vertical -9 and uses sprite group 1. Any other
        // mode sets no speed and no animation, though the flip below still negates whatever step
        // and dx hold.
        if (mode == 0) {
            a.motion.step = 15;
            state.dx = 15;
            EntityManager.setNextAnim(a, 0);
        } else if (mode == 1) {
            a.motion.step = 15;
            a.motion.speedY = -9;
            state.dx = 15;
            state.dy = -9;
            SpriteRenderer.setGroup(this.entities.entityList.sprites[a.spriteId], a.anim, 1);
        }
        // Only x is mirrored; the -9 of mode 1 keeps its sign for either facing.
        if (!a.facingRight) {
            a.motion.step = -a.motion.step;
            state.dx = (byte) (-state.dx);
        }
    }

    // ------------------------------------------------------------------
    // state 12 — spawned as entity type 54
    public final void enterShoot(Actor a) {
        // FloatState carries the timer and damage that updateShoot reads.
        FloatState state = new FloatState();
        a.behaviorId = 12;
        a.state = state;
        // Here primary is set before changeState, the reverse of most enter steps, so a value
        // changeState writes to primary would stay.
        a.action.primary = -1;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
    }

    public final void drawShoot(Actor a) {
        this.renderer.getBounds(this.entities.entityList.sprites[a.spriteId], 0, 0, false);
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        // action.code 0 draws group 1 and any other code draws group 2; anim.group is not used by
        // this draw step.
        if (a.action.code == 0) {
            this.renderer.drawParts(this.entities.entityList.sprites[a.spriteId], 1, a.anim.layer,
                    screenX, screenY, !a.facingRight);
        } else {
            this.renderer.drawParts(this.entities.entityList.sprites[a.spriteId], 2, a.anim.layer,
                    screenX, screenY, !a.facingRight);
        }
    }

    public final void resetShoot(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateShoot(Actor a) {
        FloatState state = (FloatState) a.state;
        // timer counts down once per call. From 3 it runs at 2, 1 and 0, and on the fourth call
        // drops to -1, is reset to 0 and phase 1 begins.
        state.timer--;
        if (state.timer < 0) {
            state.timer = 0;
            this.dispatcher.changeState(a.behaviorId, a.action, 1);
            return;
        }
        // The layer advances and a hit is tried on each live tick; both results are ignored, so
        // neither ends the shooter here.
        this.renderer.advanceLayer(
                this.entities.entityList.sprites[a.spriteId], a.anim);
        this.entities.collideWith(a, 0, state.damage);
    }

    public final void finishShoot(Actor a) {
        // Unlike most finish steps, this ends on advanceLayer rather than advanceFrame.
        if (this.renderer.advanceLayer(
                this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnShooter(int topX, int topY, boolean hostile,
            boolean facingRight, short damage) {
        // No speed is set, and updateShoot never moves the actor, so a shooter stays where it
        // spawns.
        Actor a = this.entities.spawnEntity(54, 0, 0);
        FloatState state = (FloatState) a.state;
        a.facingRight = facingRight;
        a.position.x = topX;
        a.position.y = topY;
        a.hostile = hostile;
        state.damage = damage;
        this.entities.clampEntityPosition(a);
    }

    // ------------------------------------------------------------------
    // state 13 — spawned as entity type 59
    public final void enterSpin(Actor a) {
        SpinState state = new SpinState();
        a.behaviorId = 13;
        a.state = state;
        // Starts in phase 1 rather than the phase 0 most enter steps use.
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        a.action.primary = -1;
    }

    /**
     * Two draw paths. Outside phase 1, while anim.nextGroup is negative, the sprite is drawn once
     * and no hit rectangle is set. Otherwise the segment is tiled along x and hitRect is rebuilt
     * to cover the tiled length.
     */
    public final void updateSpin(Actor a) {
        Rect bounds = this.renderer.getBounds(this.entities.entityList.sprites[a.spriteId], 0, 0, false);
        // offset is the draw shift of each repeated segment and, after the loop, the signed tiled
        // length.
        int offset = 0;
        // The loops read point.x after each drawAnimationAt call, so they rely on that call
        // updating point; setPoint zeroes it first.
        Sweep point = new Sweep();
        App.setPoint(point, 0, 0);

        if (a.action.code != 1 && a.anim.nextGroup < 0) {
            int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                    - this.camera.map.scrollX + this.camera.map.originX;
            int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                    - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
            this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                    screenX, screenY, !a.facingRight, 0, 32, 64);
            return;
        }

        // state is assigned only inside the loop bodies; each do-while runs at least once, so it
        // is set before setRect reads it.
        SpinState state;
        if (a.facingRight) {
            // repeat the segment rightwards until past the visible columns
            do {
                state = (SpinState) a.state;
                this.entities.drawAnimationAt(a, 0, offset, 0, point, 0, 32, 64);
                // Segments step by bounds.height along x. The loop stops once point.x reaches the
                // right limit tileCol * tileWidth + (tileCol + viewColumns - 1) * tileWidth;
                // tileCol 2, viewColumns 10 and tileWidth 16 give 32 + 11 * 16 = 208.
                offset += bounds.height;
            } while (point.x < this.camera.map.tileCol * this.camera.map.tileWidth
                    + (this.camera.map.tileCol + this.camera.map.viewColumns - 1)
                    * this.camera.map.tileWidth);
            // offset grew by bounds.height per drawn segment, so it is the tiled length; three
            // segments of height 16 give 48.
            App.setRect(state.hitRect,
                    a.position.x, a.position.y + a.offsetY, offset, bounds.width);
            return;
        }
        // repeat the segment leftwards until off the left edge
        do {
            state = (SpinState) a.state;
            this.entities.drawAnimationAt(a, 0, offset, 0, point, 0, 32, 64);
            // The leftward loop stops when point.x is at or below -bounds.height, so with a height
            // of 16, a point.x of -16 ends it.
            offset -= bounds.height;
        } while (point.x > -bounds.height);
        // The rectangle starts at position.x + offset and spans -offset; three segments of height
        // 16 give offset = -48, so it starts 48 left of the actor with length 48.
        App.setRect(state.hitRect,
                a.position.x + offset, a.position.y + a.offsetY, -offset, bounds.width);
    }

    public final void resetSpin(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void advanceSpin(Actor a) {
        SpinState state = (SpinState) a.state;
        // The frame advances before the move; the clamp and offscreen tests then see the moved
        // position.
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        // The spinner moves by speed (40, negated when facingRight is false) and is removed once clamped
        // or off screen.
        a.position.x += state.speed;
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            return;
        }
        a.visible = false;
    }

    public final void cycleSpin(Actor a) {
        SpinState state = (SpinState) a.state;
        // ticks counts calls in this phase and returns to 0 whenever the layer reaches 2.
        state.ticks++;
        this.renderer.advanceLayer(
                this.entities.entityList.sprites[a.spriteId], a.anim);
        // The damage passed to attackNearby is getSkillValue(28), read again on each tick, so a
        // change to that value takes effect on the next call.
        this.entities.attackNearby(a, 0, this.actions.getSkillValue(28));
        // anim.layer is read after advanceLayer, so the tick that reaches layer 2 still attacks
        // before phase 0 begins.
        if (a.anim.layer == 2) {
            state.ticks = 0;
            this.dispatcher.changeState(a.behaviorId, a.action, 0);
        }
    }

    public final void spawnShooterWalker(int wx, int wy, boolean hostile,
            boolean facingRight, short damage) {
        Actor a = this.entities.spawnEntity(59, 0, 0);
        SpinState state = (SpinState) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // Unlike the other moving spawners, motion.step is not set here; only state.speed drives
        // advanceSpin.
        state.speed = 40;
        this.entities.clampEntityPosition(a);
        if (!a.facingRight) {
            state.speed = -state.speed;
        }
    }

    // ------------------------------------------------------------------
    // state 16 — spawned as entity type 56
    public final void enterFloat(Actor a) {
        // IntRecord carries the speed and damage for updateFloat; primary is not reset here,
        // unlike most enter steps.
        IntRecord state = new IntRecord();
        a.behaviorId = 16;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
    }

    public final void drawFloat(Actor a) {
        // Same world-to-screen mapping as drawActor.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetFloat(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateFloat(Actor a) {
        IntRecord state = (IntRecord) a.state;
        a.position.x += state.speed;
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            // A wall or unwalkable tile ends in phase 1 before any hit test, so a floater touching
            // a wall deals no damage that tick.
            if (this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    || !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
                return;
            }
            if (this.entities.collideWith(a, 0, state.damage)) {
                // On a hit with an owner, an owner whose spriteId is 17 is hidden; otherwise, if
                // getStance reports 2, the owner's target is set to state 6. Phase 1 follows after
                // a hit whether or not an owner is set.
                if (a.owner != null) {
                    if (a.owner.spriteId == 17) {
                        a.owner.visible = false;
                    } else if (this.entities.getStance(a.owner) == 2) {
                        this.controller.setState(a.owner.target, 6);
                    }
                }
                this.dispatcher.changeState(a.behaviorId, a.action, 1);
            }
            return;
        }
        a.visible = false;
    }

    public final void finishFloat(Actor a) {
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnFloater(int wx, int wy, boolean hostile, boolean facingRight,
            short damage) {
        Actor a = this.entities.spawnEntity(56, 0, 0);
        IntRecord state = (IntRecord) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // Speed 12 drives updateFloat; damage is stored as given.
        state.speed = 12;
        a.motion.step = 12;
        state.damage = damage;
        this.entities.clampEntityPosition(a);
        if (!a.facingRight) {
            a.motion.step = -a.motion.step;
            state.speed = -state.speed;
        }
    }

    // ------------------------------------------------------------------
    // state 17 — spawned as entity type 57
    public final void enterGrab(Actor a) {
        // No state object is installed, so a.state keeps whatever it held; the grab steps never
        // read it.
        a.behaviorId = 17;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawGrab(Actor a) {
        // Same world-to-screen mapping as drawActor.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetGrab(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateGrab(Actor a) {
        // moveActor applies the actor's motion; on the first tick it is no longer airborne, phase
        // 1 begins.
        this.actions.moveActor(a);
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        if (!a.motion.airborne) {
            this.dispatcher.changeState(a.behaviorId, a.action, 1);
        }
    }

    public final void finishGrab(Actor a) {
        // While still airborne, the motion is stepped and the position re-clamped on each tick, so
        // the actor can still land during this phase.
        if (a.motion.airborne) {
            StatusReset.step(a.motion);
            this.entities.clampEntityPosition(a);
        }
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            // With a null list nobody is notified, and the grab also stays visible, because the
            // return skips the visible = false below.
            if (this.entities.entityList.list == null) {
                return;
            }
            // notify every actor of kind 1, 2 or 4
            for (int i = 0; i < this.entities.entityList.list.count; i++) {
                Actor other = (Actor) this.entities.entityList.list.getValueAt(i);
                // getKind may be called up to three times per actor. Any listed actor whose kind
                // is 1, 2 or 4, this one included, gets state 4.
                if (this.entities.getKind(other) == 1 || this.entities.getKind(other) == 4
                        || this.entities.getKind(other) == 2) {
                    this.controller.setState(other, 4);
                }
            }
            // Hidden only after the broadcast, and only once the animation has ended.
            a.visible = false;
        }
    }

    // ------------------------------------------------------------------
    // entity type 50
    public final void spawnStriker(int wx, int wy, boolean hostile, boolean facingRight,
            short param) {
        // Sets only position, side and facing: no state values or speed, and no step of the strike
        // moves it, so it stays in place.
        Actor a = this.entities.spawnEntity(50, 0, 0);
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        this.entities.clampEntityPosition(a);
    }

    // ------------------------------------------------------------------
    // state 18 — spawned as entity type 58
    public final void enterRoll(Actor a) {
        // RollState carries the speed and damage that spawnRoller fills.
        RollState state = new RollState();
        a.behaviorId = 18;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
    }

    public final void drawRoll(Actor a) {
        // Same world-to-screen mapping as drawActor.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetRoll(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateRoll(Actor a) {
        RollState state = (RollState) a.state;
        // Moves by the signed speed of 12 or -12 before the bounds test.
        a.position.x += state.speed;
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            if (!this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    && Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                if (!this.entities.collideWith(a, 0, state.damage)) {
                    return;
                }
                // A hit needs a.owner to be set, since its stance is read here. Stance 1 sends event 5
                // and removes the roller at once, skipping the phase-1 finish; any other stance
                // plays phase 1.
                if (a.owner.stance == 1) {
                    this.controller.setState(a.owner, 5);
                    a.visible = false;
                    return;
                }
            } else {
                // A wall or unwalkable tile drops the owner link before phase 1, so later steps
                // such as followParent see no owner.
                a.owner = null;
            }
            this.dispatcher.changeState(a.behaviorId, a.action, 1);
            return;
        }
        a.visible = false;
    }

    public final void finishRoll(Actor a) {
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void followParent(Actor a) {
        // Tracks the owner's position exactly on each tick. Once the owner is null or hidden,
        // phase 3 begins instead.
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        if (a.owner != null && a.owner.visible) {
            // tied to owner — follow
            a.position.x = a.owner.position.x;
            a.position.y = a.owner.position.y;
            return;
        }
        // owner gone
        this.dispatcher.changeState(a.behaviorId, a.action, 3);
    }

    public final void guardFollow(Actor a) {
        // When the animation ends, the actor hides without moving. Otherwise it copies a live
        // owner's position, and with no owner it stays where it is.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
            return;
        }
        if (a.owner != null && a.owner.visible) {
            a.position.x = a.owner.position.x;
            a.position.y = a.owner.position.y;
        }
    }

    public final void spawnRoller(int wx, int wy, boolean hostile, boolean facingRight,
            short damage) {
        Actor a = this.entities.spawnEntity(58, 0, 0);
        RollState state = (RollState) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // Speed and step start at 12 and are mirrored together for a left-facing roller.
        state.speed = 12;
        a.motion.step = 12;
        state.damage = damage;
        this.entities.clampEntityPosition(a);
        if (!a.facingRight) {
            a.motion.step = -a.motion.step;
            state.speed = -state.speed;
        }
    }

    // ------------------------------------------------------------------
    // state 27 — spawned as entity type 63
    public final void enterBurst(Actor a) {
        // DamageInfo carries the speedX and damage for updateBurst.
        DamageInfo state = new DamageInfo();
        a.behaviorId = 27;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawBurst(Actor a) {
        this.entities.drawEntity(a);
    }

    public final void resetBurst(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateBurst(Actor a) {
        DamageInfo state = (DamageInfo) a.state;
        // Only x moves, by the byte speed of 15 or -15 from spawnBurst.
        a.position.x += state.speedX;
        a.position.y = a.position.y;
        if (!this.entities.clampEntityPosition(a) && !this.entities.isOffscreen(a, a.facingRight)) {
            this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
            // The wall and tile checks come before the hit test. Either way the burst is removed
            // with effect 4, the same outcome as handleBurstHit.
            if (this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                    || !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                            a.tile.x, a.tile.y))) {
                a.visible = false;
                this.canvas.spawnEffect(4, a.position.x, a.position.y, 0, false);
                return;
            }
            if (this.entities.collideWith(a, 0, state.damage)) {
                a.visible = false;
                this.canvas.spawnEffect(4, a.position.x, a.position.y, 0, false);
            }
            return;
        }
        a.visible = false;
    }

    public final boolean handleBurstHit(Actor a, GameEvent e) {
        if (e.type != 0) return false;
        a.visible = false;
        this.canvas.spawnEffect(4, a.position.x, a.position.y, 0, false);
        return true;
    }

    public final void spawnBurst(int wx, int wy, boolean hostile, boolean facingRight,
            short damage) {
        Actor a = this.entities.spawnEntity(63, 0, 0);
        DamageInfo state = (DamageInfo) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        state.damage = damage;
        this.entities.clampEntityPosition(a);
        // speedX is set after the clamp and, as a byte, holds 15 or -15 once mirrored below.
        state.speedX = 15;
        a.motion.step = 15;
        if (!a.facingRight) {
            a.motion.step = -a.motion.step;
            state.speedX = (byte) (-state.speedX);
        }
    }

    // ==================================================================
    // state 34 — spawned as entity type 62
    public final void enterStun(Actor a) {
        // StunState carries damage and the armed flag that updateStun and finishStun clear.
        StunState state = new StunState();
        a.behaviorId = 34;
        a.state = state;
        // Unlike most enter steps, this starts in phase 1 with primary 0.
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        a.action.primary = 0;
    }

    public final void drawStun(Actor a) {
        this.entities.drawEntity(a);
    }

    public final void resetStun(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void updateStunFx(Actor a) {
        // The whole step is moveActor; no animation or hit test happens here.
        this.actions.moveActor(a);
    }

    public final void playStun(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void updateStun(Actor a) {
        StunState state = (StunState) a.state;
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        // Damage is tried only when no wall is hit and the tile is not 2. A landed hit, a wall or
        // tile 2 all call advance(..., 1), but state.armed clears only on a landed hit.
        if (!this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                && MapRenderer.getTile(this.camera.map, a.tile.x, a.tile.y) != 2) {
            if (this.entities.collideWith(a, 0, state.damage)) {
                this.statusReset.advance(a.motion, 1);
                state.armed = false;
            }
        } else {
            this.statusReset.advance(a.motion, 1);
        }
        // advance(motion, 0) is tried only on the ground; when it returns true, phase 2 begins.
        if (!a.motion.airborne) {
            if (this.statusReset.advance(a.motion, 0)) {
                this.dispatcher.changeState(a.behaviorId, a.action, 2);
            }
        }
    }

    public final void playStunStep(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final boolean handleStunHit(Actor a, GameEvent e) {
        if (e.type != 0) return false;
        // For type 0 the payload must be a Weapon; any other object makes this cast throw
        // ClassCastException.
        Weapon w = (Weapon) e.payload;
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        // Weapon type 19, or an actor on the ground, gets the weapon's own power and cooldown. An
        // airborne actor hit by any other weapon gets both doubled by the left shift, so power 12
        // becomes 24; range is passed unchanged. The phase change happens before either launch.
        if (w.weaponType == 19 || !a.motion.airborne) {
            StatusReset.launch(a.motion, w.power, w.range, w.cooldown);
        } else {
            StatusReset.launch(a.motion, w.power << 1, w.range, w.cooldown << 1);
        }
        return true;
    }

    public final void finishStun(Actor a) {
        StunState state = (StunState) a.state;
        // Phase 3 starts when the animation ends. Landing clears armed whether or not the
        // animation ended.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            this.dispatcher.changeState(a.behaviorId, a.action, 3);
        }
        if (!a.motion.airborne) {
            state.armed = false;
        }
    }

    public final void playStunLoop(Actor a) {
        EntityManager.setNextAnim(a, 2);
    }

    public final void stunTimer(Actor a) {
        StunState state = (StunState) a.state;
        // The actor hides when advanceLayer returns true but still runs collideWith on that same
        // tick.
        if (this.renderer.advanceLayer(
                this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
        this.entities.collideWith(a, 0, state.damage);
    }

    public final void spawnStunned(int originX, int originY, int targetCol, int targetRow,
            boolean hostile, boolean facingRight, short damage) {
        Actor a = this.entities.spawnEntity(62, 0, 0);
        StunState state = (StunState) a.state;
        // The spawn point is 43 units ahead of the origin, on the side the actor faces, and 58 above
        // it. Worked: origin (100,200), facingRight true, target column 20, row 5. If the clamp keeps
        // the position at (143,142), dx = |320-143|/11 = 16 and dy = |80-142| = 62, and the launch
        // is (16, 62, 64).
        a.position.x = originX + 43 * (facingRight ? 1 : -1);
        a.position.y = originY - 58;
        a.hostile = hostile;
        a.facingRight = facingRight;
        state.damage = damage;
        this.entities.clampEntityPosition(a);
        // The shifts by 4 turn the tile indices into positions 16 per tile, independent of
        // map.tileWidth.
        int dx = App.abs((targetCol << 4) - a.position.x);
        int dy = App.abs((targetRow << 4) - a.position.y);
        // Only the horizontal distance is divided by 11, with integer division.
        dx /= 11;
        // Only this branch halves the second launch value; facingRight picks the sign of the first.
        if (a.position.y < (targetRow << 4)) {
            StatusReset.launch(a.motion, a.facingRight ? dx : -dx, dy / 2, 64);
            return;
        }
        StatusReset.launch(a.motion, a.facingRight ? dx : -dx, dy, 64);
    }

    // ------------------------------------------------------------------
    // state 37 — spawned as entity type 50
    public final void enterStrike(Actor a) {
        // Ping is installed as a.state, but no strike step in this class reads it.
        Ping state = new Ping();
        a.behaviorId = 37;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawStrike(Actor a) {
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        // Flip is always false here, so a strike draws the same whichever way it faces.
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, false, 0, 32, 64);
    }

    public final void resetStrike(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void playStrike(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void finishStrike(Actor a) {
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
        // Hits with a fixed 100 on each call, including the tick it is hidden.
        this.entities.collideWith(a, 0, 100);
    }

    // ------------------------------------------------------------------
    // entity type 75
    public final void spawnLaunched(int param, int wx, int wy, boolean hostile,
            boolean facingRight, short value) {
        // Fills the LaunchState that updateLaunch casts and reads.
        Actor a = this.entities.spawnEntity(75, 0, 0);
        LaunchState state = (LaunchState) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // damage is fixed at 15 and speed at 20, whatever the arguments.
        state.damage = 15;
        this.entities.clampEntityPosition(a);
        state.speed = 20;
        // Speed 20 becomes -20 when facingRight is false. motion.step is not set here, so the negation
        // flips whatever value the actor already had.
        if (!a.facingRight) {
            state.speed = (byte) (-state.speed);
            a.motion.step = -a.motion.step;
        }
    }

    // ------------------------------------------------------------------
    // state 38 — spawned as entity type 75
    public final void enterLaunch(Actor a) {
        // LaunchState carries the speed and damage used by updateLaunch.
        LaunchState state = new LaunchState();
        a.behaviorId = 38;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawLaunch(Actor a) {
        // Drawn through drawEntityFlipped, like the fall and spawn actors.
        this.entities.drawEntityFlipped(a);
    }

    public final void resetLaunch(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void playLaunch(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void updateLaunch(Actor a) {
        LaunchState state = (LaunchState) a.state;
        this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim);
        a.position.x += state.speed;
        // Leaving bounds, a wall or an unwalkable tile each hide the actor outright. Only a landed
        // hit goes to phase 1.
        if (this.entities.clampEntityPosition(a) || this.entities.isOffscreen(a, a.facingRight)) {
            a.visible = false;
            return;
        }
        if (this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                || !Camera.isWalkable(MapRenderer.getTile(this.camera.map,
                        a.tile.x, a.tile.y))) {
            a.visible = false;
            return;
        }
        if (this.entities.collideWith(a, 0, state.damage)) {
            this.dispatcher.changeState(a.behaviorId, a.action, 1);
            // The owner is given state 1 after this actor's own phase change.
            this.controller.setState(a.owner, 1);
        }
    }

    public final boolean handleLaunchHit(Actor a, GameEvent e) {
        if (e.type != 0) return false;
        this.dispatcher.changeState(a.behaviorId, a.action, 1);
        return true;
    }

    public final void playLaunchStep(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void checkLaunchEnd(Actor a) {
        // Hides the actor once advanceFrame returns true.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    // ------------------------------------------------------------------
    // entity type 57
    public final void spawnLauncher(int wx, int wy, boolean hostile, boolean facingRight) {
        // Motion comes from StatusReset.launch rather than a stored speed, and no state object is
        // cast.
        Actor a = this.entities.spawnEntity(57, 0, 0);
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        this.entities.clampEntityPosition(a);
        // Horizontal value 10 goes toward the side the actor faces; 50 and 64 are the other launch
        // values.
        StatusReset.launch(a.motion, a.facingRight ? 10 : -10, 50, 64);
    }

    // ------------------------------------------------------------------
    // state 40 — spawned as entity type 66
    public final void enterSlide(Actor a) {
        // SlideState carries damage, ownerId and triggerOwner for updateSlide.
        SlideState state = new SlideState();
        a.behaviorId = 40;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawSlide(Actor a) {
        // Same world-to-screen mapping as drawActor.
        int screenX = a.position.x - this.camera.map.tileCol * this.camera.map.tileWidth
                - this.camera.map.scrollX + this.camera.map.originX;
        int screenY = a.position.y - this.camera.map.tileRow * this.camera.map.tileHeight
                - this.camera.map.scrollY + this.camera.map.originY + a.offsetY;
        this.renderer.drawPartsEx(this.entities.entityList.sprites[a.spriteId], a.anim.group, a.anim.layer,
                screenX, screenY, !a.facingRight, 0, 32, 64);
    }

    public final void resetSlide(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void playSlide(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void updateSlide(Actor a) {
        SlideState state = (SlideState) a.state;
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
        // The slider is removed when its animation ends but still collides on that same tick. The
        // owner reacts only if it is type 36, not moving, and triggerOwner is set;
        // it then enters phase 4.
        Actor owner;
        // The owner lookup runs only after collideWith returns true, and triggerOwner is tested
        // last, so a hit with triggerOwner false still does the lookup.
        if (this.entities.collideWith(a, 0, state.damage)
                && (owner = this.entities.findEntityById(state.ownerId)) != null
                && owner.spriteId == 36
                && !owner.motion.airborne && state.triggerOwner) {
            this.dispatcher.changeState(owner.behaviorId, owner.action, 4);
        }
    }

    public final void spawnSlider(int ownerId, int posX, int posY, boolean hostile,
            boolean facingRight, int damage, boolean triggerOwner) {
        // No speed is stored, and updateSlide never moves it, so the slider stays where it spawns
        // and lasts only as long as its animation.
        Actor a = this.entities.spawnEntity(66, 0, 0);
        SlideState state = (SlideState) a.state;
        a.facingRight = facingRight;
        a.position.x = posX;
        a.position.y = posY;
        a.hostile = hostile;
        state.damage = (short) damage;
        state.ownerId = ownerId;
        state.triggerOwner = triggerOwner;
        this.entities.clampEntityPosition(a);
    }

    // ==================================================================
    // state 41 — spawned as entity type 64
    public final void enterSpawn(Actor a) {
        // SpawnState carries damage, ownerId and speed.
        SpawnState state = new SpawnState();
        a.behaviorId = 41;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawSpawn(Actor a) {
        this.entities.drawEntityFlipped(a);
    }

    public final void resetSpawn(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void playSpawn(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void updateSpawn(Actor a) {
        SpawnState state = (SpawnState) a.state;
        // On a hit, a.owner gets state 7 first. Then the actor found by ownerId enters phase 4 if
        // its kind is 4 and it is neither airborne nor dead. The first owner is a direct
        // reference, the second an id lookup, so they can be different actors.
        if (this.entities.collideWith(a, 0, state.damage)) {
            this.controller.setState(a.owner, 7);
            Actor owner;
            if ((owner = this.entities.findEntityById(state.ownerId)) != null
                    && this.entities.getKind(owner) == 4
                    && !owner.motion.airborne && !owner.dead) {
                this.dispatcher.changeState(owner.behaviorId, owner.action, 4);
            }
        }
        // The hit test runs before the frame advance, so the tick on which the animation ends
        // still deals damage.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnSpawner(int ownerId, int posX, int posY, boolean hostile,
            boolean facingRight, int damage) {
        Actor a = this.entities.spawnEntity(64, 0, 0);
        SpawnState state = (SpawnState) a.state;
        a.facingRight = facingRight;
        a.position.x = posX;
        a.position.y = posY;
        a.hostile = hostile;
        // damage is fixed at 15, whatever the damage argument.
        state.damage = 15;
        state.ownerId = ownerId;
        this.entities.clampEntityPosition(a);
        // step, speedY and speed are all set after the clamp; updateSpawn does not move the actor.
        a.motion.step = 45;
        // speedY 27 is not mirrored; only speed and step flip with facingRight.
        a.motion.speedY = 27;
        state.speed = 45;
        if (!a.facingRight) {
            state.speed = (byte) (-state.speed);
            a.motion.step = -a.motion.step;
        }
    }

    // ------------------------------------------------------------------
    // state 42 — spawned as entity type 67
    public final void enterDash(Actor a) {
        // DashState carries the damage that updateDash passes to collideWith.
        DashState state = new DashState();
        a.behaviorId = 42;
        a.state = state;
        this.dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawDash(Actor a) {
        this.entities.drawEntity(a);
    }

    public final void resetDash(Actor a) {
        this.dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void playDash(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void updateDash(Actor a) {
        DashState state = (DashState) a.state;
        // Any of four conditions ends the dash in phase 1: a hit, a wall, a solid tile, or not
        // being airborne. collideWith is first in the or chain, so on a hit the others are not
        // evaluated.
        this.actions.moveActor(a);
        if (this.entities.collideWith(a, 0, state.damage)
                || this.actions.collidesWithWall(a, a.position.x, a.position.y, null)
                || Camera.isSolid(MapRenderer.getTile(this.camera.map,
                        a.tile.x, a.tile.y))
                || !a.motion.airborne) {
            this.dispatcher.changeState(a.behaviorId, a.action, 1);
        }
    }

    public final void checkDashEnd(Actor a) {
        // Hides the actor once advanceFrame returns true.
        if (this.renderer.advanceFrame(this.entities.entityList.sprites[a.spriteId], a.anim)) {
            a.visible = false;
        }
    }

    public final void spawnDasher(int wx, int wy, boolean hostile, boolean facingRight,
            int damage) {
        Actor a = this.entities.spawnEntity(67, 0, 0);
        DashState state = (DashState) a.state;
        a.facingRight = facingRight;
        a.position.x = wx;
        a.position.y = wy;
        a.hostile = hostile;
        // damage is fixed at 100, and no motion or speed is set here; updateDash moves the actor
        // only through moveActor.
        state.damage = 100;
        this.entities.clampEntityPosition(a);
    }
}
