package velmevio;

/**
 * Per-actor status controller: the eight status slots Actor.statusEffects (0 stun, 3, 5 and 7 freeze
 * the update, 4 halves the speed). A slot runs for ticksLeft ticks; ticks counts the ticks it has run and
 * anim plays its mark, group = slot, from effect sheet 7.
 */
final class Controller {

    private App game = App.instance;

    /** Starts status slot status for 60 ticks; callers may set another duration in ticksLeft after. */
    void setState(Actor actor, int status) {
        Entry slot = actor.statusEffects[status];
        slot.active = true;
        slot.ticksLeft = 60;
        slot.ticks = 0;
        SpriteRenderer.resetState(slot.anim);
        slot.anim.group = (byte) status;
    }

    /** One tick of every running slot; a slot ends when its time is up. */
    void tick(Actor actor) {
        for (int i = 0; i < 8; i++) {
            Entry slot = actor.statusEffects[i];
            if (slot.active) {
                ++slot.ticks;
                game.spriteRenderer.advanceFrame(game.gameCanvas.battleState.frames[7], slot.anim);
                if (--slot.ticksLeft <= 0) {
                    slot.active = false;
                }
            }
        }
    }

    /** The marks of the running slots, above the actor. */
    void drawOverlay(Actor actor) {
        TileGrid map = game.camera.map;
        for (int i = 0; i < 8; i++) {
            Entry slot = actor.statusEffects[i];
            if (slot.active) {
                game.spriteRenderer.drawAnim(game.gameCanvas.battleState.frames[7], slot.anim,
                        actor.position.x - map.tileCol * map.tileWidth - map.scrollX + map.originX,
                        actor.position.y - map.tileRow * map.tileHeight - map.scrollY + map.originY + actor.offsetY - 40, false);
            }
        }
    }

    /** A rebuilt hero starts with no status running. */
    void attach(Actor player) {
        for (int i = 0; i < 8; i++) {
            player.statusEffects[i].active = false;
        }
    }

    /** A new game or leaving the stage: no live actor keeps a status running. */
    void reset() {
        ListNode list = game.entityManager.entityList.list;
        for (int i = 0; list != null && i < list.count; i++) {
            attach((Actor) list.getValueAt(i));
        }
    }

    void clear() {
        reset();
    }
}
