package velmevio;

/**
 * Straight shot (EntityManager type 61, ActionDispatcher group 14). The shooter places it and gives
 * it its speed in animation.step (ActorStateMachine.fire); code 0 plays ProjectileState.offset.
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
        actor.frame = 14;
        dispatcher.changeState(actor.frame, actor.inventory, 0);
        actor.inventory.primary = -1;
    }

    public final void drawType61(Actor actor) {
        entities.drawEntity(actor);
    }

    public final void updateType61(Actor actor) {
        dispatcher.applyCodes(actor.frame, actor.inventory);
    }

    /**
     * Flies by its step; leaving the map or the screen ends it, and so does a wall or a hit (12
     * damage), which leave effect 4 where it was.
     */
    public final void onUpdate14_0(Actor actor) {
        actor.velocity.x += actor.animation.step;
        if (entities.clampEntityPosition(actor) || entities.isOffscreen(actor, actor.alive)) {
            actor.visible = false;
            return;
        }
        renderer.advanceFrame(entities.entityList.sprites[actor.gold], actor.statsC);
        if (entities.collideWith(actor, 0, 12) || actions.collidesWithWall(actor, actor.velocity.x, actor.velocity.y, null)) {
            actor.visible = false;
            canvas.spawnEffect(4, actor.velocity.x, actor.velocity.y, 0, false);
        }
    }
}
