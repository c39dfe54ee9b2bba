/*
 * Shows and draws an emote next to an actor. showEmote() stores the emote id on the actor and
 * restarts its emote animation at that group. It also loads the shared emoticon sprite into the
 * entity list the first time any emote is shown. For actors with a shown emote, drawEmote() turns
 * the actor's world position into screen space using the camera map's tile offset, scroll and
 * origin. It then draws the emote 20 pixels toward the facing side. bindServices() must run first.
 */
package velmevio;

public final class EmoteController {

    private App game = App.instance;

    private SpriteRenderer renderer;
    private EntityManager entityManager;
    private Camera camera;

    public EmoteController() {
    }

    public final void bindServices() {
        renderer = game.spriteRenderer;
        entityManager = game.entityManager;
        camera = game.camera;
    }

    public final void showEmote(Actor actor, byte emoteId) {
        actor.emote.shown = true;
        actor.emote.emoteId = emoteId;

        // group is set after the reset so the reset cannot clear it.
        SpriteRenderer.resetState(actor.emote.anim);
        actor.emote.anim.group = emoteId;

        // The emoticon sprite is loaded once and shared by every actor, so emoteLoaded stays true
        // after the first call.
        if (!entityManager.entityList.emoteLoaded) {
            renderer.loadSprite("emoticon", 0, entityManager.entityList.emoteInfo);
            entityManager.entityList.emoteLoaded = true;
        }
    }

    public final void drawEmote(Actor actor) {
        
        if (actor.emote.shown) {

            // Equals mirrored when facingRight, its negation otherwise.
            boolean flip = actor.facingRight  ? entityManager.entityList.sprites[actor.spriteId].mirrored : !entityManager.entityList.sprites[actor.spriteId].mirrored;
            Rect rect = renderer.getBounds(entityManager.entityList.sprites[actor.spriteId] ,0,0, flip);

            int x;
            int y;
            // x is the horizontal centre of the actor's bounds, converted to screen space. For
            // example, position 100, rect.x -10, width 20, tileCol 2, tileWidth 32, scroll 0 and
            // origin 0 give 100 - 10 + 10 - 64 = 36.
            x = actor.position.x + rect.x + (rect.width >> 1) - (camera.map.tileCol * camera.map.tileWidth)
                    - camera.map.scrollX + camera.map.originX;
            y = actor.position.y + rect.y - (camera.map.tileRow * camera.map.tileHeight)
                    - camera.map.scrollY + camera.map.originY + actor.offsetY;

            int code;
            // Emote ids 3 and 4 always get code 1, so they are drawn unmirrored. Other ids get
            // code 0, and so are mirrored, only when flip is true.
            code = actor.emote.emoteId != 3 && actor.emote.emoteId != 4 ? (flip ? 0 : 1) : 1;

            // Offset 20 to the right when facingRight, to the left otherwise.
            renderer.drawAnim(entityManager.entityList.emoteInfo, actor.emote.anim, x + 20 * (actor.facingRight ? 1 : -1), y, code == 0);
        }
    }
}
