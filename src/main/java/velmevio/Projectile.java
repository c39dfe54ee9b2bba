package velmevio;

/**
 * Straight shot (EntityManager type 61, ActionDispatcher group 14). The shooter places it and gives
 * it its speed in motion.step (ActorStateMachine.fire); code 0 plays ProjectileState.offset.
 */
public final class Projectile {
    private App game = App.instance;
    private ActionDispatcher dispatcher;
    private EntityManager entities;
    private SpriteRenderer renderer;
    private PlayerActions actions;
    private GameCanvas canvas;

    /** Must run before any handler; every field except game is null until then. */
    public final void bindServices() {
        dispatcher = game.actionDispatcher;
        entities = game.entityManager;
        renderer = game.spriteRenderer;
        actions = game.playerActions;
        canvas = game.gameCanvas;
    }

    public final void initType61(Actor actor) {
        actor.state = new ProjectileState();
        actor.behaviorId = 14;
        dispatcher.changeState(actor.behaviorId, actor.action, 0);
        actor.action.primary = -1;
    }

    public final void drawType61(Actor actor) {
        entities.drawEntity(actor);
    }

    public final void updateType61(Actor actor) {
        dispatcher.applyCodes(actor.behaviorId, actor.action);
    }

    /**
     * Flies by its step; leaving the map or the screen ends it, and so does a wall or a hit (12
     * damage), which leave effect 4 where it was.
     */
    public final void onUpdate14_0(Actor actor) {
        actor.position.x += actor.motion.step;
        if (entities.clampEntityPosition(actor) || entities.isOffscreen(actor, actor.facingRight)) {
            actor.visible = false;
            return;
        }
        renderer.advanceFrame(entities.entityList.sprites[actor.spriteId], actor.anim);
        if (entities.collideWith(actor, 0, 12) || actions.collidesWithWall(actor, actor.position.x, actor.position.y, null)) {
            actor.visible = false;
            canvas.spawnEffect(4, actor.position.x, actor.position.y, 0, false);
        }
    }
}
