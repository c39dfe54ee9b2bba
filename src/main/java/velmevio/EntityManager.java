/*
 * Keeps the game's entities: it reads a 76-record attribute table, creates Actors in a linked-list
 * registry, and each frame routes init, update and draw work through switch tables keyed on
 * entity.type to handler objects taken from App. Around that routing sit pixel-to-tile position
 * helpers, row scans for line of sight, target searches, and hit tests that build a Weapon, call
 * Battle.queueAction and spawn number popups through GameCanvas. The expected order is
 * loadEntityTable and bindHandlers first, then spawnEntity, then per frame updateAllStates, which
 * also drops invisible entities, and the draw passes, which between them cover the types
 * drawEntities skips. Most searches report the entity they pick by writing entity.target rather
 * than returning it.
 */
package velmevio;

/**
 * Holds the per-type table of 76 entries, indexed by an entity's spriteId, and the live entity list.
 * Per-type init, update and draw calls are routed to the handlers taken from App. The scratch
 * rectangles are shared, so a Rect filled by one query is overwritten by the next.
 */
public final class EntityManager {
    /**
     * Stays filled with nulls until loadEntityTable runs, and every getter such as getKind indexes
     * it with spriteId, so a spawn or query before loading throws NullPointerException.
     */
    public EntityType[] entityTypes = new EntityType[76];
    /**
     * Captured from App.instance in the constructor; bindHandlers reads every handler from it, and
     * dispatchHit, the draw passes and the searches use it for intersect, randomInt and the
     * peaceful flag.
     */
    private App game;
    private PlayerActions playerActions;
    private ActorStateMachine actorStateMachine;
    private MobStateHandler mobStateHandler;
    /**
     * Not assigned by bindHandlers: only the type 31 to 37 branches of dispatchInit set it, so it
     * stays null until the first such spawn, and dispatchDraw and dispatchUpdate for those types
     * depend on that spawn having happened.
     */
    private UnitBehavior2 skillManager;
    private UnitBehavior unitBehavior;
    private ActorStateMachine2 actorStateMachine2;
    private Projectile projectiles;
    private SpriteRenderer renderer;
    private ScreenRenderer screenRenderer;
    private Battle battle;
    private Controller controller;
    private ActionDispatcher actionDispatcher;
    private Camera camera;
    private Painter painter;
    private MapRenderer mapRenderer;
    private ByteReader byteReader;
    private EmoteController emoteController;
    private GameCanvas gameCanvas;
    private Board board;
    /**
     * Holds the list head, the nextId counter used by registerEntity, and the sprites array that
     * every draw, bounds and collision call indexes by spriteId.
     */
    public EntityRegistry entityList;
    /**
     * Serves as the camera view rectangle in the draw passes, as the overlap output in the
     * searches and hit tests, and as the victim box in attackNearby, so a caller cannot keep its
     * contents across two of these calls.
     */
    private Rect scratchRect;
    /**
     * rectA, rectB and rectC are reused by every bounds and overlap test in this class in place of
     * new Rect objects per test; the same rule as scratchRect applies to each of them.
     */
    private Rect rectA;
    private Rect rectB;
    private Rect rectC;

    /**
     * Builds the empty registry and the four scratch rectangles and captures App.instance; every
     * handler field stays null until bindHandlers is called.
     */
    public EntityManager() {
        this.entityList = new EntityRegistry();
        this.scratchRect = new Rect();
        this.rectA = new Rect();
        this.rectB = new Rect();
        this.rectC = new Rect();
        new Rect();
        this.game = App.instance;
    }

    /**
     * Must run after App has built these subsystems and before any spawn, update or draw.
     * skillManager is not bound here; dispatchInit fetches it for skill types.
     */
    public final void bindHandlers() {
        this.playerActions = this.game.playerActions;
        this.actorStateMachine = this.game.actorStateMachine;
        this.mobStateHandler = this.game.mobStateHandler;
        this.unitBehavior = this.game.unitBehavior;
        this.actorStateMachine2 = this.game.actorStateMachine2;
        this.projectiles = this.game.projectiles;
        this.renderer = this.game.spriteRenderer;
        this.screenRenderer = this.game.screenRenderer;
        this.battle = this.game.battle;
        this.controller = this.game.controller;
        this.actionDispatcher = this.game.actionDispatcher;
        this.camera = this.game.camera;
        this.painter = this.game.painter;
        this.mapRenderer = this.game.mapRenderer;
        this.byteReader = this.game.byteReader;
        this.emoteController = this.game.emoteController;
        this.gameCanvas = this.game.gameCanvas;
        this.board = this.game.board;
    }

    /**
     * type is the type id; spawnEntity passes entity.type, which equals the type. Ids outside
     * 0 to 75 do nothing.
     */
    public final void dispatchInit(final int type, final Actor entity) {
        // The branches are keyed on the type id; several ids share one initializer, and the skill
        // types fetch a fresh manager from App before use, so this switch must stay in step with
        // dispatchDraw, dispatchUpdate and resetEntity.
        switch (type) {
            case 0:
                this.playerActions.initType0(entity);
                return;
            case 1:
                this.actorStateMachine.initType1(entity);
                return;
            case 2:
                this.actorStateMachine.initType2(entity);
                return;
            case 3:
                this.actorStateMachine.initType3(entity);
                return;
            case 4:
                this.actorStateMachine.initType4(entity);
                return;
            case 5:
                this.actorStateMachine.initType5(entity);
                return;
            case 6:
                this.actorStateMachine.initType6(entity);
                return;
            case 7:
                this.actorStateMachine.initType7(entity);
                return;
            case 8:
                this.actorStateMachine.initType8(entity);
                return;
            case 9:
                this.actorStateMachine.initType9(entity);
                return;
            case 10:
                this.actorStateMachine.initType10(entity);
                return;
            case 11:
                this.actorStateMachine.initType11(entity);
                return;
            case 12:
                this.actorStateMachine.initType12(entity);
                return;
            case 13:
                this.actorStateMachine.initType13(entity);
                return;
            // Types 15 and 16 reuse the type 14 initializer, and they share its draw and update
            // handlers too.
            case 14:
            case 15:
            case 16:
                this.actorStateMachine.initType14(entity);
                return;
            case 17:
                this.actorStateMachine.initType17(entity);
                return;
            case 18:
                this.actorStateMachine.initType18(entity);
                return;
            case 19:
                this.actorStateMachine.initType19(entity);
                return;
            case 20:
                this.actorStateMachine.initType20(entity);
                return;
            case 21:
                this.actorStateMachine.initType21(entity);
                return;
            case 22:
                this.actorStateMachine.initType22(entity);
                return;
            case 23:
                this.actorStateMachine.initType23(entity);
                return;
            case 24:
                this.actorStateMachine.initType24(entity);
                return;
            case 25:
                this.actorStateMachine.initType25(entity);
                return;
            case 26:
                this.playerActions.initType26(entity);
                return;
            case 27:
                this.mobStateHandler.enterIdle(entity);
                return;
            case 28:
                this.mobStateHandler.enterRun(entity);
                return;
            case 29:
                this.mobStateHandler.enterStun(entity);
                return;
            // Type 30 has no init handler; it only sets behaviorId to 8, the value handleMessage
            // later passes to actionDispatcher.checkCondition for this entity.
            case 30:
                entity.behaviorId = 8;
                return;
            // Every skill-type spawn asks App for the skill manager again and overwrites the
            // cached field, so the draw and update routes for types 31 to 37 use whatever object
            // the most recent skill spawn obtained.
            case 31:
            case 32:
                this.skillManager = this.game.obtainSkillManager();
                this.skillManager.initMeleeUnit(entity);
                return;
            case 33:
            case 34:
                this.skillManager = this.game.obtainSkillManager();
                this.skillManager.initBossUnit(entity);
                return;
            case 35:
            case 36:
                this.skillManager = this.game.obtainSkillManager();
                this.skillManager.initSummonerUnit(entity);
                return;
            case 37:
                this.skillManager = this.game.obtainSkillManager();
                this.skillManager.initShooterUnit(entity);
                return;
            case 38:
                this.unitBehavior.enterIdle(entity);
                return;
            case 39:
                this.unitBehavior.beginGrabbing(entity);
                return;
            case 40:
                this.unitBehavior.beginCarry(entity);
                return;
            case 41:
                this.unitBehavior.beginRoll(entity);
                return;
            case 42:
                this.unitBehavior.beginBuild(entity);
                return;
            case 43:
                this.unitBehavior.beginSummon(entity);
                return;
            case 44:
                this.unitBehavior.beginWait(entity);
                return;
            case 45:
                this.unitBehavior.beginStun(entity);
                return;
            case 46:
                this.unitBehavior.beginThrow(entity);
                return;
            case 47:
                this.actorStateMachine.initType47(entity);
                return;
            case 48:
                this.unitBehavior.beginPatrol(entity);
                return;
            case 49:
                this.actorStateMachine2.enterBounce(entity);
                return;
            case 50:
                this.actorStateMachine2.enterStrike(entity);
                return;
            case 51:
                this.actorStateMachine2.enterIdle(entity);
                return;
            case 52:
                this.mobStateHandler.enterDying(entity);
                return;
            case 53:
                this.actorStateMachine.initType53(entity);
                return;
            case 54:
                this.actorStateMachine2.enterShoot(entity);
                return;
            case 55:
                this.actorStateMachine2.enterPush(entity);
                return;
            case 56:
                this.actorStateMachine2.enterFloat(entity);
                return;
            case 57:
                this.actorStateMachine2.enterGrab(entity);
                return;
            case 58:
                this.actorStateMachine2.enterRoll(entity);
                return;
            case 59:
                this.actorStateMachine2.enterSpin(entity);
                return;
            case 60:
                this.actorStateMachine.initType60(entity);
                return;
            case 61:
                this.projectiles.initType61(entity);
                return;
            case 62:
                this.actorStateMachine2.enterStun(entity);
                return;
            case 63:
                this.actorStateMachine2.enterBurst(entity);
                return;
            case 64:
                this.actorStateMachine2.enterSpawn(entity);
                return;
            case 65:
                this.actorStateMachine2.enterFall(entity);
                return;
            case 66:
                this.actorStateMachine2.enterSlide(entity);
                return;
            case 67:
                this.actorStateMachine2.enterDash(entity);
                return;
            case 68:
                this.unitBehavior.enterCooldown(entity);
                return;
            case 69:
                this.unitBehavior.beginGuard(entity);
                return;
            case 70:
                this.unitBehavior.beginHeal(entity);
                return;
            case 71:
                this.unitBehavior.beginFlee(entity);
                return;
            case 72:
                this.actorStateMachine.initType72(entity);
                return;
            case 73:
                this.actorStateMachine.initType73(entity);
                return;
            case 74:
                this.actorStateMachine.initType74(entity);
                return;
            // break and return have the same effect here, since nothing follows the switch.
            case 75:
                this.actorStateMachine2.enterLaunch(entity);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the draw passes with entity.type. Neighbouring ids often share one handler, for
     * example 1 to 3 all use drawType1. Ids outside 0 to 75 draw nothing, and types 31 to 37 go
     * through skillManager, which must already be set by dispatchInit.
     */
    private void dispatchDraw(final int type, final Actor entity) {
        switch (type) {
            case 0:
                this.playerActions.drawType0(entity);
                return;
            case 1:
            case 2:
            case 3:
                this.actorStateMachine.drawType1(entity);
                return;
            case 4:
            case 5:
            case 6:
                this.actorStateMachine.drawType4(entity);
                return;
            case 7:
            case 8:
                this.actorStateMachine.drawType7(entity);
                return;
            case 9:
            case 10:
            case 11:
                this.actorStateMachine.drawType9(entity);
                return;
            case 12:
            case 13:
                this.actorStateMachine.drawType12(entity);
                return;
            case 14:
            case 15:
            case 16:
                this.actorStateMachine.drawType14(entity);
                return;
            case 17:
                this.actorStateMachine.drawType17(entity);
                return;
            case 18:
            case 19:
                this.actorStateMachine.drawType18(entity);
                return;
            case 20:
            case 21:
                this.actorStateMachine.drawType20(entity);
                return;
            case 22:
            case 23:
                this.actorStateMachine.drawType22(entity);
                return;
            case 24:
            case 25:
                this.actorStateMachine.drawType24(entity);
                return;
            case 26:
                this.playerActions.drawType26(entity);
                return;
            case 27:
                this.mobStateHandler.drawTurn(entity);
                return;
            case 28:
                this.mobStateHandler.drawStep(entity);
                return;
            case 29:
                this.mobStateHandler.drawActor(entity);
                return;
            case 30:
                this.mobStateHandler.drawAttack(entity);
                return;
            // These four skill branches dereference skillManager, which is null unless some type
            // 31 to 37 entity has been spawned before this draw.
            case 31:
            case 32:
                this.skillManager.drawUnit(entity);
                return;
            case 33:
            case 34:
                this.skillManager.drawBossUnit(entity);
                return;
            case 35:
            case 36:
                this.skillManager.drawSummonerUnit(entity);
                return;
            case 37:
                this.skillManager.drawShooterUnit(entity);
                return;
            case 38:
                this.unitBehavior.drawUnit(entity);
                return;
            case 39:
                this.unitBehavior.tickUnit(entity);
                return;
            case 40:
                this.unitBehavior.drawCarry(entity);
                return;
            case 41:
                this.unitBehavior.drawRoll(entity);
                return;
            case 42:
                this.unitBehavior.drawBuild(entity);
                return;
            case 43:
                this.unitBehavior.drawSummon(entity);
                return;
            case 44:
            case 45:
                this.unitBehavior.drawStun(entity);
                return;
            case 46:
                this.unitBehavior.drawThrow(entity);
                return;
            case 47:
                this.actorStateMachine.drawType47(entity);
                return;
            case 48:
                this.unitBehavior.drawPatrol(entity);
                return;
            case 49:
                this.actorStateMachine2.drawBounce(entity);
                return;
            case 50:
                this.actorStateMachine2.drawStrike(entity);
                return;
            case 51:
                this.actorStateMachine2.drawActor(entity);
                return;
            case 52:
                this.mobStateHandler.drawDeath(entity);
                return;
            case 53:
                this.actorStateMachine.drawType53(entity);
                return;
            case 54:
                this.actorStateMachine2.drawShoot(entity);
                return;
            case 55:
                this.actorStateMachine2.drawPush(entity);
                return;
            case 56:
                this.actorStateMachine2.drawFloat(entity);
                return;
            case 57:
                this.actorStateMachine2.drawGrab(entity);
                return;
            case 58:
                this.actorStateMachine2.drawRoll(entity);
                return;
            case 59:
                this.actorStateMachine2.updateSpin(entity);
                return;
            case 60:
                this.actorStateMachine.drawType60(entity);
                return;
            case 61:
                this.projectiles.drawType61(entity);
                return;
            case 62:
                this.actorStateMachine2.drawStun(entity);
                return;
            case 63:
                this.actorStateMachine2.drawBurst(entity);
                return;
            case 64:
                this.actorStateMachine2.drawSpawn(entity);
                return;
            case 65:
                this.actorStateMachine2.drawFall(entity);
                return;
            case 66:
                this.actorStateMachine2.drawSlide(entity);
                return;
            case 67:
                this.actorStateMachine2.drawDash(entity);
                return;
            case 68:
                this.unitBehavior.drawCooldown(entity);
                return;
            case 69:
                this.unitBehavior.drawGuard(entity);
                return;
            case 70:
                this.unitBehavior.drawHeal(entity);
                return;
            case 71:
                this.unitBehavior.drawFlee(entity);
                return;
            case 72:
                this.actorStateMachine.drawType72(entity);
                return;
            case 73:
                this.actorStateMachine.drawType73(entity);
                return;
            case 74:
                this.actorStateMachine.drawType74(entity);
                return;
            case 75:
                this.actorStateMachine2.drawLaunch(entity);
                break;
            default:
                break;
        }
    }

    /**
     * A negative type returns null and creates nothing. Any other type must be below 76, because
     * it indexes entityTypes and the sprite table. The type is stored twice: type drives the
     * init, update and draw switches, and spriteId drives every table lookup.
     */
    public final Actor spawnEntity(final int type, final int tileX, final int tileY) {
        if (type < 0) {
            return null;
        }
        // The Actor is registered before any field is set, so it already has its id and list slot
        // when the initializer and moveActor run further down.
        final Actor entity = new Actor();
        this.registerEntity(entity);
        // A new entity starts as its own owner; checkMeleeHit and findOverlappingTarget decide
        // eligibility by other.owner, so they read the entity's own type and kind unless a handler
        // changes owner.
        entity.owner = entity;
        entity.type = type;
        entity.spriteId = type;
        entity.visible = true;
        entity.motion.airborne = false;
        entity.locked = true;
        entity.dead = false;
        // action.actor points back at the entity, and handleMessage passes it to
        // actionDispatcher.checkCondition, so behaviour checks refer to this Actor.
        entity.action.actor = entity;
        // maxHealth, kind and stance come from the type record through spriteId, and health is
        // copied from maxHealth only after it is set, so a new entity starts at full health.
        entity.maxHealth = this.getMaxHp(entity);
        entity.kind = this.getKind(entity);
        entity.stance = this.getStance(entity);
        // Any non-zero hostileFlag byte counts as hostile; the searches and hit tests compare this
        // flag between two entities to tell opposing sides apart.
        entity.hostile = this.entityTypes[entity.spriteId].hostileFlag != 0;
        entity.health = entity.maxHealth;
        // setEntityPosition puts x at the centre of the tile and y on its top edge, and also
        // stores the tile coordinates.
        this.setEntityPosition(entity, tileX, tileY);
        SpriteRenderer.resetState(entity.backEffect);
        SpriteRenderer.resetState(entity.frontEffect);
        // A group of -1 means no effect; the draw routines only draw an effect layer whose group
        // is 0 or more.
        entity.frontEffect.group = -1;
        entity.backEffect.group = -1;
        // Kinds 3 and 7 always start facing right; any other kind gets a random facing from
        // screenRenderer.hasChance(50).
        if (this.getKind(entity) != 3 && this.getKind(entity) != 7) {
            entity.facingRight = this.screenRenderer.hasChance(50);
        } else {
            entity.facingRight = true;
        }
        // The body animation is reset just before dispatchInit, so each initializer starts from a
        // cleared animation state.
        SpriteRenderer.resetState(entity.anim);
        this.dispatchInit(entity.type, entity);
        // The eight status slots are rebuilt after the initializer runs, so anything dispatchInit
        // wrote into statusEffects is replaced by fresh inactive entries.
        for (int i = 0; i < 8; ++i) {
            entity.statusEffects[i] = new Entry();
            final Entry effect = entity.statusEffects[i];
            effect.active = false;
            effect.type = 0;
            effect.ticks = 0;
            effect.tier = 0;
            effect.ticksLeft = 0;
            effect.anim.reset();
        }
        // Types 0 and 26 skip sprite loading and the first move. Every other type reloads the
        // shared sprite for its type on each spawn and is then moved once by moveActor.
        if (type != 0 && type != 26) {
            this.refreshEntity(type);
            this.playerActions.moveActor(entity);
        }
        return entity;
    }

    /**
     * Runs just before an entity leaves the list in updateAllStates and clearAllEntities. Type 0
     * clears playerActions.player, which dispatchHit reads, skill types hand the skill manager
     * back to App, types 18 and 19 only get behaviorId 28, and types 26, 27, 28, 30, 38 and 52 are
     * left untouched.
     */
    private void resetEntity(final Actor entity) {
        switch (entity.type) {
            case 0:
                entity.state = null;
                this.playerActions.player = null;
                return;
            case 18:
            case 19:
                entity.behaviorId = 28;
                return;
            case 26:
            case 27:
            case 28:
            case 30:
            case 38:
            case 52:
                return;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // Types 31 to 36 release the skill manager once per removed entity and clear their
                // state; type 37 does the same through the fall-through below.
                this.game.releaseSkillManager();
                entity.state = null;
                return;
            case 37:
                this.game.releaseSkillManager();
                // falls through to clear the state
            case 75:
                entity.state = null;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
                entity.state = null;
                return;
            default:
                break;
        }
    }

    /**
     * Per-frame update, routed by entity.type. Types 31 to 37 use the skill manager cached by the
     * last skill spawn.
     */
    public final void dispatchUpdate(final Actor entity) {
        // Ids outside 0 to 75 update nothing. Neighbouring ids often share a handler just as in
        // dispatchDraw, for example 7 and 8 both use updateType7.
        switch (entity.type) {
            case 0:
                this.playerActions.updateType0(entity);
                return;
            case 1:
            case 2:
            case 3:
                this.actorStateMachine.updateType1(entity);
                return;
            case 4:
            case 5:
            case 6:
                this.actorStateMachine.updateType4(entity);
                return;
            case 7:
            case 8:
                this.actorStateMachine.updateType7(entity);
                return;
            case 9:
            case 10:
            case 11:
                this.actorStateMachine.updateType9(entity);
                return;
            case 12:
            case 13:
                this.actorStateMachine.updateType12(entity);
                return;
            case 14:
            case 15:
            case 16:
                this.actorStateMachine.updateType14(entity);
                return;
            case 17:
                this.actorStateMachine.updateType17(entity);
                return;
            case 18:
            case 19:
                this.actorStateMachine.updateType18(entity);
                return;
            case 20:
            case 21:
                this.actorStateMachine.updateType20(entity);
                return;
            case 22:
            case 23:
                this.actorStateMachine.updateType22(entity);
                return;
            case 24:
            case 25:
                this.actorStateMachine.updateType24(entity);
                return;
            case 26:
                this.playerActions.updateType26(entity);
                return;
            case 27:
                this.mobStateHandler.stopAnimation(entity);
                return;
            case 28:
                this.mobStateHandler.sendIdle(entity);
                return;
            case 29:
                this.mobStateHandler.sendRecover(entity);
                return;
            case 30:
                this.mobStateHandler.sendAttack(entity);
                return;
            // skillManager is only assigned inside dispatchInit, so these branches need a skill
            // type to have been spawned earlier.
            case 31:
            case 32:
                this.skillManager.onDefault(entity);
                return;
            case 33:
            case 34:
                this.skillManager.onDefaultBoss(entity);
                return;
            case 35:
            case 36:
                this.skillManager.onDefaultSummoner(entity);
                return;
            case 37:
                this.skillManager.onDefaultShooter(entity);
                return;
            case 38:
                this.unitBehavior.finishMove(entity);
                return;
            case 39:
                this.unitBehavior.idleTick(entity);
                return;
            case 40:
                this.unitBehavior.finishCarry(entity);
                return;
            case 41:
                this.unitBehavior.finishRoll(entity);
                return;
            case 42:
                this.unitBehavior.finishBuild(entity);
                return;
            case 43:
                this.unitBehavior.finishSummon(entity);
                return;
            case 44:
            case 45:
                this.unitBehavior.finishStun(entity);
                return;
            case 46:
                this.unitBehavior.finishThrow(entity);
                return;
            case 47:
                this.actorStateMachine.updateType47(entity);
                return;
            case 48:
                this.unitBehavior.finishPatrol(entity);
                return;
            case 49:
                this.actorStateMachine2.resetBounce(entity);
                return;
            case 50:
                this.actorStateMachine2.resetStrike(entity);
                return;
            case 51:
                this.actorStateMachine2.resetAnimation(entity);
                return;
            case 52:
                this.mobStateHandler.sendDeath(entity);
                return;
            case 53:
                this.actorStateMachine.updateType53(entity);
                return;
            case 54:
                this.actorStateMachine2.resetShoot(entity);
                return;
            case 55:
                this.actorStateMachine2.resetPush(entity);
                return;
            case 56:
                this.actorStateMachine2.resetFloat(entity);
                return;
            case 57:
                this.actorStateMachine2.resetGrab(entity);
                return;
            case 58:
                this.actorStateMachine2.resetRoll(entity);
                return;
            case 59:
                this.actorStateMachine2.resetSpin(entity);
                return;
            case 60:
                this.actorStateMachine.updateType60(entity);
                return;
            case 61:
                this.projectiles.updateType61(entity);
                return;
            case 62:
                this.actorStateMachine2.resetStun(entity);
                return;
            case 63:
                this.actorStateMachine2.resetBurst(entity);
                return;
            case 64:
                this.actorStateMachine2.resetSpawn(entity);
                return;
            case 65:
                this.actorStateMachine2.resetFall(entity);
                return;
            case 66:
                this.actorStateMachine2.resetSlide(entity);
                return;
            case 67:
                this.actorStateMachine2.resetDash(entity);
                return;
            case 68:
                this.unitBehavior.finishCooldownApply(entity);
                return;
            case 69:
                this.unitBehavior.finishGuard(entity);
                return;
            case 70:
                this.unitBehavior.finishHeal(entity);
                return;
            case 71:
                this.unitBehavior.finishFlee(entity);
                return;
            case 72:
                this.actorStateMachine.updateType72(entity);
                return;
            case 73:
                this.actorStateMachine.updateType73(entity);
                return;
            case 74:
                this.actorStateMachine.updateType74(entity);
                return;
            case 75:
                this.actorStateMachine2.resetLaunch(entity);
                break;
            default:
                break;
        }
    }

    /**
     * A null entity returns false. GameEvent 0 clears the freezing effects and then still falls
     * through to the behaviour handlers. Messages 7 and 10 are consumed here and always return
     * true.
     */
    public final boolean handleMessage(final Actor entity, final GameEvent message) {
        if (entity == null) {
            return false;
        }
        switch (message.type) {
            // Slots 3, 5 and 7 are the same three that make updateAllStates skip dispatchUpdate
            // and only call moveActor, so this message lets a frozen entity update again.
            case 0: {
                if (entity.statusEffects[3].active) {
                    entity.statusEffects[3].active = false;
                }
                if (entity.statusEffects[5].active) {
                    entity.statusEffects[5].active = false;
                }
                if (entity.statusEffects[7].active) {
                    entity.statusEffects[7].active = false;
                }
                break;
            }
            case 7: {
                // A type 7 message must carry an Effect payload, and a type 10 message an
                // IntValue, or the casts throw ClassCastException.
                final Effect move = (Effect) message.payload;
                // Kind 3 entities are not walked. They are pushed through queueAction with hit type 5
                // after an isBlocked check on the target x.
                if (this.getKind(entity) == 3) {
                    // The move's active flag picks the direction, true meaning right. Example: x
                    // 100, phase 4, active false tests x 96 on the same y.
                    if (!this.playerActions.isBlocked(entity, entity.position.x + (move.active ? 1 : -1) * move.phase, entity.position.y)) {
                        // The push carries the same direction flag and a signed phase: phase as
                        // given when moving right, negated when moving left, cast back to a byte.
                        final Shot push = new Shot();
                        push.active = move.active;
                        if (move.active) {
                            push.phase = move.phase;
                        } else {
                            push.phase = (byte) -move.phase;
                        }
                        // Only when queueAction accepts the push does the entity move: speed 2 in
                        // its facing direction, halved to 1 under status effect 4, one moveActor
                        // step, then the speed goes back to 0.
                        if (this.battle.queueAction(entity, entity, 5, push)) {
                            setEntitySpeed(entity, 2);
                            this.playerActions.moveActor(entity);
                            setEntitySpeed(entity, 0);
                        }
                    }
                } else {
                    // tryMove checks bounds, walls and ground but does not move; on success the
                    // entity turns toward the move, gets a signed step of phase pixels and takes
                    // one moveActor step.
                    if (this.tryMove(entity, move.active, (int) move.phase)) {
                        entity.facingRight = move.active;
                        if (move.active) {
                            entity.motion.step = move.phase;
                        } else {
                            entity.motion.step = -move.phase;
                        }
                        this.playerActions.moveActor(entity);
                    }
                    // The step is cleared and the controller put in state 3 whether or not tryMove
                    // succeeded.
                    entity.motion.step = 0;
                    this.controller.setState(entity, 3);
                }
                return true;
            }
            case 10: {
                // A type 10 message sets x directly to the carried value and stops horizontal and
                // vertical motion; y is kept, and clampEntityPosition pulls x back inside the map
                // and recomputes the tile.
                entity.motion.step = 0;
                entity.motion.speedY = 0;
                entity.position.x = ((IntValue) message.payload).value;
                this.clampEntityPosition(entity);
                return true;
            }
            default:
                break;
        }
        // Every message not consumed above, including type 0 after its clearing, is offered first
        // to the current action code and then to the primary one; a negative code skips that
        // check, and the result is true as soon as one check accepts.
        if (entity.action.code >= 0 && this.actionDispatcher.checkCondition(entity.behaviorId, entity.action.code, entity.action.actor, message)) {
            return true;
        }
        if (entity.action.primary >= 0 && this.actionDispatcher.checkCondition(entity.behaviorId, entity.action.primary, entity.action.actor, message)) {
            return true;
        }
        return false;
    }

    /**
     * Same steps as drawEntity, except that the body, tinted or not, is drawn with the facing
     * inverted, while both effect layers still use facingRight.
     */
    public final void drawEntityFlipped(final Actor entity) {
        // The sprite's mirrored flag is kept when facing right and inverted when facing left; the
        // same rule appears in every bounds and collision call below.
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, mirrored);
        // World to screen conversion: x minus tileCol * tileWidth minus scrollX plus originX.
        // Example: x 500, tileCol 10, tile 16, scrollX 4, origin 0 gives 336. y also adds offsetY.
        final int x = entity.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
        final int y = entity.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + entity.offsetY;
        // Effects are drawn only while anim.nextGroup is negative. The back effect goes under the
        // body and the front effect over it.
        if (entity.backEffect.group >= 0 && entity.anim.nextGroup < 0) {
            this.renderer.drawPartsEx(this.entityList.sprites[entity.spriteId], entity.backEffect.group, entity.anim.layer, x, y, entity.facingRight, 0, 32, 64);
        }
        // A flashing entity is drawn tinted red only when difficulty is 0 or 1. From 2 up it draws
        // normally.
        if (entity.flashing && this.screenRenderer.options.difficulty < 2) {
            this.renderer.drawPartsTinted(this.entityList.sprites[entity.spriteId], entity.anim.group, entity.anim.layer, x, y, !entity.facingRight,
                    this.painter.rgb(255, 0, 0), 0, 268435472);
        } else {
            this.renderer.drawAnim(this.entityList.sprites[entity.spriteId], entity.anim, x, y, !entity.facingRight);
        }
        if (entity.frontEffect.group >= 0 && entity.anim.nextGroup < 0) {
            this.renderer.drawPartsEx(this.entityList.sprites[entity.spriteId], entity.frontEffect.group, entity.anim.layer, x, y, entity.facingRight, 0, 32, 64);
        }
    }

    /**
     * Draws the back effect, the body and the front effect at the entity's screen position, all
     * using facingRight as the flip; the screen conversion and the flash rule match
     * drawEntityFlipped.
     */
    public final void drawEntity(final Actor entity) {
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, mirrored);
        final int x = entity.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
        final int y = entity.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + entity.offsetY;
        if (entity.backEffect.group >= 0 && entity.anim.nextGroup < 0) {
            this.renderer.drawPartsEx(this.entityList.sprites[entity.spriteId], entity.backEffect.group, entity.anim.layer, x, y, entity.facingRight, 0, 32, 64);
        }
        if (entity.flashing && this.screenRenderer.options.difficulty < 2) {
            this.renderer.drawPartsTinted(this.entityList.sprites[entity.spriteId], entity.anim.group, entity.anim.layer, x, y, entity.facingRight,
                    this.painter.rgb(255, 0, 0), 0, 268435472);
        } else {
            this.renderer.drawAnim(this.entityList.sprites[entity.spriteId], entity.anim, x, y, entity.facingRight);
        }
        if (entity.frontEffect.group >= 0 && entity.anim.nextGroup < 0) {
            this.renderer.drawPartsEx(this.entityList.sprites[entity.spriteId], entity.frontEffect.group, entity.anim.layer, x, y, entity.facingRight, 0, 32, 64);
        }
    }

    /**
     * Draws frame group 3 of the entity's sprite at its screen position, flipped opposite to
     * facingRight, with no effects and no tint.
     */
    public final void drawAlternateAnimation(final Actor entity, final short variant) {
        final int x = entity.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
        final int y = entity.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + entity.offsetY;
        this.renderer.drawFrame(this.entityList.sprites[entity.spriteId], 3, entity.anim.layer, x, y, !entity.facingRight);
    }

    /**
     * Draws one animation group at a screen offset with tint 0 and the given transform and anchor,
     * then writes the drawn screen point into point. Example: screen x 336 and dx 5 give point.x
     * 341; y also gets offsetY plus dy.
     */
    public final void drawAnimationAt(final Actor entity, final int animation, final int dx, final int dy, final Sweep point, final int order, final int transform, final int anchor) {
        final int x = entity.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
        final int y = entity.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY;
        this.renderer.drawPartsTinted(this.entityList.sprites[entity.spriteId], animation, entity.anim.layer, x + dx, y + entity.offsetY + dy, !entity.facingRight, 0, transform, anchor);
        point.x = x + dx;
        point.y = y + entity.offsetY + dy;
    }

    /**
     * x goes to the tile centre and y to the tile's top edge. Example: tile (3, 2) with 16 by 16
     * tiles gives position (56, 32).
     */
    public final void setEntityPosition(final Actor entity, final int tileX, final int tileY) {
        entity.tile.x = tileX;
        entity.tile.y = tileY;
        entity.position.x = tileX * this.camera.map.tileWidth + (this.camera.map.tileWidth >> 1);
        entity.position.y = tileY * this.camera.map.tileHeight;
    }

    public static void setFacing(final Actor entity, final boolean facingRight) {
        entity.facingRight = facingRight;
    }

    /**
     * Clamps x to 0 through (columns - 1) * tileWidth, and y likewise with rows and tileHeight.
     * Example: 20 columns of 16 pixels cap x at 304. x exactly at the cap also reports clamped.
     * tile is recomputed every call, clamped or not.
     */
    public final boolean clampEntityPosition(final Actor entity) {
        boolean clamped = false;
        if (entity.position.x < 0) {
            entity.position.x = 0;
            clamped = true;
        }
        if (entity.position.x >= (this.camera.map.columns - 1) * this.camera.map.tileWidth) {
            entity.position.x = (this.camera.map.columns - 1) * this.camera.map.tileWidth;
            clamped = true;
        }
        if (entity.position.y < 0) {
            entity.position.y = 0;
            clamped = true;
        }
        if (entity.position.y > (this.camera.map.rows - 1) * this.camera.map.tileHeight) {
            entity.position.y = (this.camera.map.rows - 1) * this.camera.map.tileHeight;
            clamped = true;
        }
        // tile comes from integer division of the clamped position. Example: x 304 with 16-pixel
        // tiles gives column 19.
        entity.tile.x = entity.position.x / this.camera.map.tileWidth;
        entity.tile.y = entity.position.y / this.camera.map.tileHeight;
        return clamped;
    }

    /**
     * Sets a signed horizontal step from the facing: positive when facing right, negative when
     * facing left. Example: speed 3 with status effect 4 active becomes 1, and facing left that is
     * a step of -1. A speed of 0 stays 0.
     */
    public static void setEntitySpeed(final Actor entity, int speed) {
        // status effect 4 halves the speed
        if (speed != 0 && entity.statusEffects[4].active) {
            speed >>= 1;
        }
        if (entity.facingRight) {
            entity.motion.step = speed;
            return;
        }
        entity.motion.step = -speed;
    }

    /**
     * True when column is at or behind the entity's tile on the side it faces. Example: tile.x 5
     * facing right gives true for column 5 and false for column 6; facing left it is the other way
     * round.
     */
    public static boolean canAdvance(final Actor entity, final int column) {
        if (entity.facingRight && column <= entity.tile.x) {
            return true;
        }
        if (!entity.facingRight && column >= entity.tile.x) {
            return true;
        }
        return false;
    }

    /**
     * Scans tile cells along one row, from the smaller tile.x to the larger one inclusive,
     * starting at the row of whichever entity is on the left. Peaceful mode returns false.
     * Reaching past the last column returns true; tile type 0, 2 or 3, or a column that
     * isColumnBlocked reports, returns false.
     */
    public final boolean canSeeEntity(final Actor entity, final Actor other) {
        final TileCell[] tiles = this.camera.map.cells;
        if (this.game.peaceful) {
            return false;
        }
        int column;
        int lastColumn;
        int index;
        if (entity.tile.x > other.tile.x) {
            column = other.tile.x;
            lastColumn = entity.tile.x;
            // The cell index is row times map columns plus column. Example: row 2, 20 columns,
            // column 5 gives index 45, and each step right adds 1.
            index = other.tile.y * this.camera.map.columns + other.tile.x;
        } else {
            column = entity.tile.x;
            lastColumn = other.tile.x;
            index = entity.tile.y * this.camera.map.columns + entity.tile.x;
        }
        while (true) {
            if (column > lastColumn) {
                return true;
            }
            if (tiles[index].tileType == 0) {
                return false;
            }
            if (tiles[index].tileType == 2) {
                return false;
            }
            // A type 3 tile also ends the scan with false, by leaving the loop and reaching the
            // final return.
            if (tiles[index].tileType == 3) {
                break;
            }
            if (this.playerActions.isColumnBlocked(column)) {
                return false;
            }
            ++index;
            ++column;
        }
        return false;
    }

    /**
     * Walks the same row span as canSeeEntity, also starting from the left entity's row; peaceful
     * mode returns false, and only tile type 2 or a wall hit for this entity ends it with false.
     */
    public final boolean hasClearPath(final Actor entity, final Actor other) {
        final TileCell[] tiles = this.camera.map.cells;
        if (this.game.peaceful) {
            return false;
        }
        int column;
        int lastColumn;
        int index;
        if (entity.tile.x > other.tile.x) {
            column = other.tile.x;
            lastColumn = entity.tile.x;
            index = 0 + (other.tile.y * this.camera.map.columns + other.tile.x);
        } else {
            column = entity.tile.x;
            lastColumn = other.tile.x;
            index = 0 + (entity.tile.y * this.camera.map.columns + entity.tile.x);
        }
        for (; column <= lastColumn; ++column) {
            if (tiles[index].tileType == 2) {
                return false;
            }
            // The wall probe sits at column << 4, column times 16, at the entity's own y. Example:
            // column 7 is probed at x 112.
            if (this.playerActions.collidesWithWall(entity, column << 4, entity.position.y, null)) {
                return false;
            }
            ++index;
        }
        return true;
    }

    /**
     * The offset is cast to a byte, so 200 is stored as -56. A negative nextGroup is what lets the
     * draw routines draw the effect layers.
     */
    public static void setNextAnim(final Actor entity, final int offset) {
        entity.anim.nextGroup = (byte) offset;
    }

    /**
     * Checks a move of distance pixels without changing x. The target must lie strictly between 0
     * and (columns - 1) * tileWidth, for example 1 to 303 with 20 columns of 16 pixels, and must
     * not hit a wall.
     */
    public final boolean tryMove(final Actor entity, final boolean right, final int distance) {
        int target;
        if (right) {
            target = entity.position.x + distance;
        } else {
            target = entity.position.x - distance;
        }
        if (target > 0 && target < (this.camera.map.columns - 1) * this.camera.map.tileWidth) {
            if (this.playerActions.collidesWithWall(entity, target, entity.position.y, null)) {
                return false;
            }
            // The tile under the target column on the entity's current row decides whether ground
            // is searched: tile 1, or any value of 10000 or more, accepts the move at once.
            final short tile = MapRenderer.getTile(this.camera.map, target / this.camera.map.tileWidth, entity.tile.y);
            if (tile != 1 && tile < 10000) {
                final IntValue ground = new IntValue(entity.position.y);
                // snapToGround writes the found ground height into ground, and position.y takes
                // that value whether or not ground was found; only the result decides if the move
                // is allowed.
                final boolean found = this.playerActions.snapToGround(entity, entity.position.y, target, entity.position.y, ground);
                entity.position.y = ground.value;
                if (found) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True for exactly seven sprite ids: 38, 40, 41, 44, 45, 54 and 68.
     */
    public static boolean isSpecialEntity(final Actor entity) {
        return entity.spriteId == 38 || entity.spriteId == 45 || entity.spriteId == 44 || entity.spriteId == 41 || entity.spriteId == 40 || entity.spriteId == 54 || entity.spriteId == 68;
    }

    /**
     * Turns the entity toward the target by tile column; when both stand in the same column the
     * facing is left as it was. A null on either side does nothing.
     */
    public static void faceTarget(final Actor entity, final Actor target) {
        if (entity == null || target == null) {
            return;
        }
        if (entity.tile.x > target.tile.x) {
            entity.facingRight = false;
        } else if (entity.tile.x < target.tile.x) {
            entity.facingRight = true;
        }
    }

    /**
     * A null entity returns false. The type 0 entity in action 52 or 21 tests for a wall at its
     * own x; every other entity tests one tile width ahead on its facing side. Example: x 100,
     * 16-pixel tiles, facing left tests x 84.
     */
    public final boolean isBlockedAhead(final Actor entity) {
        if (entity == null) {
            return false;
        }
        if (entity.spriteId == 0 && (entity.action.code == 52 || entity.action.code == 21)) {
            if (entity.facingRight) {
                return this.camera.isWallAt(entity.position.x, entity.position.y, 16);
            }
            return this.camera.isWallAt(entity.position.x, entity.position.y, 16);
        }
        if (entity.facingRight) {
            return this.camera.isWallAt(entity.position.x + 1 * this.camera.map.tileWidth, entity.position.y, 16);
        }
        return this.camera.isWallAt(entity.position.x - 1 * this.camera.map.tileWidth, entity.position.y, 16);
    }

    /**
     * This lookup and the ones below read the record for spriteId, so they need loadEntityTable to
     * have run and a spriteId from 0 to 75.
     */
    public final String getEntityName(final Actor entity) {
        return this.entityTypes[entity.spriteId].name;
    }

    public final byte getKind(final Actor entity) {
        return this.entityTypes[entity.spriteId].kind;
    }

    public final short getMoney(final Actor entity) {
        return this.entityTypes[entity.spriteId].money;
    }

    public final byte getStance(final Actor entity) {
        return this.entityTypes[entity.spriteId].stance;
    }

    public final short getMaxHp(final Actor entity) {
        return this.entityTypes[entity.spriteId].maxHp;
    }

    public final byte getLayer(final Actor entity) {
        return this.entityTypes[entity.spriteId].layer;
    }

    private byte getPushRange(final Actor entity) {
        return this.entityTypes[entity.spriteId].pushRange;
    }

    /**
     * The horizontal test only looks at the side given by lookRight, while the vertical test
     * checks both edges. Example: tileCol 10 with 15 view columns shows columns 10 to 24, so column
     * 25 counts as off screen when looking right.
     */
    public final boolean isOffscreen(final Actor entity, final boolean lookRight) {
        if (lookRight) {
            if (entity.tile.x > this.camera.map.tileCol + this.camera.map.viewColumns - 1) {
                return true;
            }
        } else if (entity.tile.x < this.camera.map.tileCol) {
            return true;
        }
        // The entity must also lie within the visible rows. Example: tileRow 5 with 20 view rows
        // accepts rows 5 to 24 and reports row 25 as off screen.
        if (entity.tile.y >= this.camera.map.tileRow && entity.tile.y <= this.camera.map.tileRow + this.camera.map.viewRows - 1) {
            return false;
        }
        return true;
    }

    /**
     * Layout: a 2-byte header, then 76 records of 32 bytes each. Each record holds name 20, kind
     * 1, stance 1, maxHp 2, money 2, layer 1, hostile 1, maxRange 1, pushRange 1, mirrored 1, and
     * 1 spare byte. Record i starts at 2 + 32 * i, so record 3 starts at 98, and the data must
     * hold at least 2434 bytes.
     */
    public final void loadEntityTable() {
        // Reads block 1 from the byte reader; the loop starts at offset 2, so the two header bytes
        // are skipped and never read.
        final byte[] data = this.byteReader.readBlock(1);
        int offset = 2;
        for (int i = 0; i < 76; ++i) {
            this.entityTypes[i] = new EntityType();
            this.entityTypes[i].name = ByteReader.readString(data, offset, 20);
            offset += 20;
            this.entityTypes[i].kind = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            this.entityTypes[i].stance = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            this.entityTypes[i].maxHp = (short) ByteReader.readInt(data, offset, 2);
            offset += 2;
            this.entityTypes[i].money = (short) ByteReader.readInt(data, offset, 2);
            offset += 2;
            this.entityTypes[i].layer = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            this.entityTypes[i].hostileFlag = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            this.entityTypes[i].maxRange = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            this.entityTypes[i].pushRange = (byte) ByteReader.readInt(data, offset, 1);
            offset++;
            final int mirroredFlag = ByteReader.readInt(data, offset, 1);
            offset++;
            // Any non-zero byte sets mirrored; refreshEntity later copies this flag onto the
            // loaded sprite.
            if (mirroredFlag == 0) {
                this.entityTypes[i].mirrored = false;
            } else {
                this.entityTypes[i].mirrored = true;
            }
            // one unused byte closes each record
            offset++;
        }
    }

    /**
     * Unlike tryMove, this tests for walls before the bounds check, and it never changes y or
     * looks for ground. Example: step 4 to the right from x 100 checks x 104.
     */
    public final boolean tryMoveBy(final Actor entity, final boolean right, final byte step) {
        final int target = entity.position.x + (right ? (int) step : -step);
        if (this.playerActions.collidesWithWall(entity, target, entity.position.y, null)) {
            return false;
        }
        if (target > 0 && target < (this.camera.map.columns - 1) * this.camera.map.tileWidth) {
            final short tile = MapRenderer.getTile(this.camera.map, target / this.camera.map.tileWidth, entity.tile.y);
            // Tile 0, tile 1, and any value of 10000 or more let the move through; tiles from 2 to
            // 9999 block it.
            if (tile > 1 && tile < 10000) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Ids come from a counter that only ever goes up here, so an id is not handed out twice within
     * one registry. push returns the new list, which must be stored back.
     */
    public final void registerEntity(final Actor entity) {
        entity.id = this.entityList.nextId;
        this.entityList.list = ListNode.push(this.entityList.list, entity);
        this.entityList.nextId++;
    }

    /**
     * Loads the "entity" sprite for this type into the shared per-type slot and copies the table's
     * mirrored flag onto it, so every entity of that type shares the sprite and its flag.
     */
    public final void refreshEntity(final int type) {
        this.renderer.loadSprite("entity", type, this.entityList.sprites[type]);
        this.entityList.sprites[type].mirrored = this.entityTypes[type].mirrored;
    }

    /**
     * Releases the sprites of all 76 types but leaves the entity list as it is.
     */
    public final void resetAllEntities() {
        for (int i = 0; i < 76; ++i) {
            this.renderer.releaseSprite(this.entityList.sprites[i]);
        }
    }

    /**
     * Releases every type's sprite except slot 0, so the type 0 sprite stays loaded; the entity
     * list is not changed.
     */
    public final void resetOtherEntities(final int type) {
        for (int i = 0; i < 76; ++i) {
            if (i != 0) {
                this.renderer.releaseSprite(this.entityList.sprites[i]);
            }
        }
    }

    /**
     * Linear search by position in the list; returns null when the list is empty or no entity has
     * that id.
     */
    public final Actor findEntityById(final int id) {
        if (this.entityList.list != null) {
            for (int i = 0; i < this.entityList.list.count; ++i) {
                final Actor entity;
                if ((entity = (Actor) this.entityList.list.getValueAt(i)).id == id) {
                    return entity;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Callers pass the 0-based index they used with getValueAt, and index + 1 is passed on to
     * remove. The result replaces the list and may be null, which every caller checks.
     */
    private void removeEntityAt(final int index) {
        this.entityList.list = this.entityList.list.remove(index + 1);
    }

    /**
     * This is the main draw pass. The view is 240 by 320 world pixels starting at the view tile's
     * top-left corner; for example tileCol 10 with 16-pixel tiles starts at x 160. Type 70, and
     * types 10 and 11 in behaviour state 8, are skipped here, because drawType70Entities and
     * drawSpecialEntities draw them.
     */
    public final void drawEntities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.count;
            final Rect view = this.scratchRect;
            App.setRect(view, this.camera.map.tileCol * this.camera.map.tileWidth, this.camera.map.tileRow * this.camera.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Actor entity;
                if ((entity = (Actor) this.entityList.list.getValueAt(i)).spriteId != 70) {
                    if (entity.action.code != 8 || entity.spriteId != 11 && entity.spriteId != 10) {
                        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
                        // The box is the entity's current animation bounds moved to its world
                        // position, and the draw goes ahead when that box meets the 240 by 320
                        // view.
                        final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, mirrored);
                        final Rect box = this.rectA;
                        final Rect overlap = this.rectB;
                        App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                        // Read with Java precedence: on screen and not type 71 and not kind 3, or
                        // type 31, or type 32. Types 31 and 32 are therefore drawn even when off
                        // screen, and type 71 and kind 3 entities are left to their own passes.
                        if (this.game.intersect(overlap, box, view) && entity.spriteId != 71 && this.getKind(entity) != 3 || entity.spriteId == 31 || entity.spriteId == 32) {
                            this.dispatchDraw(entity.type, entity);
                            // The overlay and emote are drawn only here, so entities drawn by the
                            // other passes get neither.
                            this.controller.drawOverlay(entity);
                            this.emoteController.drawEmote(entity);
                        }
                        // flashing (the flash) is cleared for every entity this loop reaches, drawn or not. A
                        // flash therefore lasts one draw unless it is set again.
                        entity.flashing = false;
                    }
                }
            }
        }
    }

    /**
     * This pass draws only types 10 and 11 while in behaviour state 8, the ones drawEntities
     * leaves out. The visibility test matches drawEntities.
     */
    public final void drawSpecialEntities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.count;
            final Rect view = this.scratchRect;
            App.setRect(view, this.camera.map.tileCol * this.camera.map.tileWidth, this.camera.map.tileRow * this.camera.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Actor entity;
                final boolean mirrored = (entity = (Actor) this.entityList.list.getValueAt(i)).facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, mirrored);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                // Bounds are computed for every entity, but only types 10 and 11 in behaviour
                // state 8 go on to the visibility test.
                if (entity.spriteId == 11 || entity.spriteId == 10) {
                    if (entity.action.code == 8) {
                        App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                        // For types 10 and 11 the parts about 71, 31 and 32 never change the
                        // outcome, so this reduces to being on screen and not kind 3.
                        if (this.game.intersect(overlap, box, view) && entity.spriteId != 71 && this.getKind(entity) != 3 || entity.spriteId == 31 || entity.spriteId == 32) {
                            this.dispatchDraw(entity.type, entity);
                        }
                        entity.flashing = false;
                    }
                }
            }
        }
    }

    /**
     * Runs in two passes: the first ticks and updates every entity, and the second removes the
     * ones whose visible flag is false. Handlers can add or remove entities during the first pass.
     */
    public final void updateAllStates() {
        if (this.entityList.list == null) {
            return;
        }
        ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.count; ++i) {
            final Actor entity = (Actor) this.entityList.list.getValueAt(i);
            // controller.tick runs for every entity on each call, frozen or not, before any other
            // check.
            this.controller.tick(entity);
            // Status effects 3, 5 and 7 each freeze an entity: its dispatchUpdate is skipped, and
            // only moveActor runs for it.
            if (!entity.statusEffects[3].active && !entity.statusEffects[5].active && !entity.statusEffects[7].active) {
                // While the script opcode is 30, the script's own actor is not updated by this
                // loop.
                if (this.game.scriptOpcode != 30 || entity != this.game.scriptActor) {
                    // In stages 32 and 33, only entities left of the view's right edge are
                    // updated. Elsewhere an entity must be under 30 tiles from the view centre on
                    // both axes, except type 26, which always updates. Example: tileCol 10 and
                    // viewColumns 15 put the centre at column 17, so column 46 (29 away) updates
                    // and column 47 does not.
                    if (this.screenRenderer.options.stage != 32 && this.screenRenderer.options.stage != 33) {
                        if (entity.spriteId == 26
                                || App.abs(entity.tile.x - (this.camera.map.tileCol + this.camera.map.viewColumns / 2)) < 30
                                && App.abs(entity.tile.y - (this.camera.map.tileRow + this.camera.map.viewRows / 2)) < 30) {
                            this.dispatchUpdate(entity);
                        }
                    } else if (entity.tile.x < this.camera.map.tileCol + this.camera.map.viewColumns) {
                        this.dispatchUpdate(entity);
                    }
                }
            } else {
                this.playerActions.moveActor(entity);
            }
            // A handler can empty the list, so both the loop bound and the list are read again
            // after each entity.
            if (this.entityList.list == null) {
                return;
            }
            if ((nodes = this.entityList.list) == null) {
                break;
            }
        }
        ListNode remaining = this.entityList.list;
        int index = 0;
        // The index only moves on when the entity is kept; after a removal the next entity has
        // moved down into the same slot. Example: with A invisible and B visible, A is removed, B
        // moves to index 0 and is checked next.
        while (index < remaining.count) {
            final Actor entity;
            if (!(entity = (Actor) this.entityList.list.getValueAt(index)).visible) {
                // resetEntity runs before the removal, so the type-specific cleanup, such as
                // clearing playerActions.player, still sees the entity.
                this.resetEntity(entity);
                this.removeEntityAt(index);
                if (this.entityList.list == null) {
                    return;
                }
            } else {
                ++index;
            }
            if (this.entityList.list == null) {
                return;
            }
            if ((remaining = this.entityList.list) == null) {
                break;
            }
        }
    }

    /**
     * Removes the head entry again and again, resetting each entity first, until the list is empty
     * or null; any list left over is then cleared.
     */
    public final void clearAllEntities() {
        if (this.entityList.list == null) {
            return;
        }
        for (ListNode nodes = this.entityList.list; nodes.count > 0; nodes = this.entityList.list) {
            this.resetEntity((Actor) this.entityList.list.getValueAt(0));
            this.removeEntityAt(0);
            if (this.entityList.list == null) {
                break;
            }
        }
        if (this.entityList.list != null) {
            this.entityList.list = this.entityList.list.clear();
        }
    }

    /**
     * Removes every entity except keep and releases the sprite of each removed entity's type.
     * Unlike clearAllEntities it calls no resetEntity, so per-type cleanup such as releasing the
     * skill manager does not happen here.
     */
    public final void removeOthers(final Actor keep) {
        ListNode nodes = null;
        if (this.entityList.list != null) {
            nodes = this.entityList.list;
        }
        if (nodes == null) {
            return;
        }
        int index = 0;
        for (; index < nodes.count; nodes = this.entityList.list) {
            final Actor other = (Actor) this.entityList.list.getValueAt(index);
            if (keep != other) {
                final int type = other.spriteId;
                this.renderer.releaseSprite(this.entityList.sprites[type]);
                this.removeEntityAt(index);
            } else {
                // The index only moves past the kept entity, because each removal moves the next
                // entity into the current slot.
                ++index;
            }
            if (this.entityList.list == null) {
                break;
            }
        }
    }

    /**
     * Picks the first opposing entity on the same groundY, other than kinds 3 and 5, whose column
     * distance lies between the entity's pushRange and its maxRange inclusive. Example: pushRange
     * 2 and maxRange 6 skip an entity 1 column away and pick one 4 away. Peaceful mode or an empty
     * list returns false.
     */
    public final boolean findBlockerBehind(final Actor entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.game.peaceful) {
            return false;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            byte distance;
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.groundY == other.groundY && entity != other
                    && (distance = (byte) App.abs(entity.tile.x - other.tile.x)) >= this.getPushRange(entity)) {
                if (distance <= this.entityTypes[entity.spriteId].maxRange) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same filter as findBlockerBehind, but the upper limit is a fixed 9 columns instead of the
     * type's maxRange.
     */
    public final boolean findAdjacentEntity(final Actor entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.game.peaceful) {
            return false;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            byte distance;
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.groundY == other.groundY && entity != other
                    && (distance = (byte) App.abs(entity.tile.x - other.tile.x)) >= this.getPushRange(entity) && distance <= 9) {
                entity.target = other;
                return true;
            }
        }
        return false;
    }

    /**
     * Same side, kind and groundY filter with no lower limit: the first candinate within 9 columns
     * becomes the target.
     */
    public final boolean findNearbyEntity(final Actor entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.game.peaceful) {
            return false;
        }
        ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.groundY == other.groundY && entity != other) {
                final byte distance;
                if ((distance = (byte) App.abs(entity.tile.x - other.tile.x)) <= 9) {
                    entity.target = other;
                    return true;
                }
                nodes = this.entityList.list;
            }
        }
        return false;
    }

    /**
     * Finds a type 38 or 40 entity at exactly the same y, strictly to the right when ahead is true
     * or strictly to the left otherwise, whose padded box meets the entity's widened box.
     */
    public final boolean findEntityAhead(final Actor entity, final boolean ahead) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.spriteId], entity.anim.group, 0, mirrored);
        // The box is pushed 3 pixels left and made 7 pixels wider, so it reaches 3 pixels behind
        // and 4 beyond the sprite bounds. Example: bounds x -8 width 16 at x 100 give a box from
        // 89 spanning 23 pixels.
        App.setRect(box, bounds.x + entity.position.x - 3, bounds.y + entity.position.y, bounds.width + 7, bounds.height);
        if (this.entityList.list == null) {
            return true;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            if (entity.id != other.id && (ahead && entity.position.x < other.position.x || !ahead && entity.position.x > other.position.x)
                    && (other.spriteId == 38 || other.spriteId == 40) && entity.position.y == other.position.y) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
                final Rect otherBounds = this.renderer.getBounds(this.entityList.sprites[other.spriteId], other.anim.group, 0, otherMirrored);
                // The candidate's box is one pixel wider and taller than its sprite bounds.
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width + 1, otherBounds.height + 1);
                if (this.game.intersect(overlap, box, otherBox)) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the entity's group 0 bounds, not its current animation, and picks the first other kind
     * 3 entity whose current bounds overlap them.
     */
    public final boolean findEntityBelow(final Actor entity) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.spriteId], 0, 0, mirrored);
        App.setRect(box, bounds.x + entity.position.x, bounds.y + entity.position.y, bounds.width, bounds.height);
        if (this.entityList.list == null) {
            return false;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            if (entity.id != other.id && this.getKind(other) == 3) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
                final Rect otherBounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                if (this.game.intersect(overlap, box, otherBox)) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for a type 70 entity on the same row or a lower one, tile.y at least the entity's,
     * that is not yet in action 2 and whose box meets the entity's group 0 box. The first match is
     * switched to state 2; entity.target is not set.
     */
    public final boolean findFollower(final Actor entity) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.spriteId], 0, 0, mirrored);
        App.setRect(box, bounds.x + entity.position.x, bounds.y + entity.position.y, bounds.width, bounds.height);
        if (this.entityList.list == null) {
            return false;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Actor other;
            if ((other = (Actor) this.entityList.list.getValueAt(i)).spriteId == 70 && other.tile.y >= entity.tile.y && other.action.code != 2) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
                final Rect otherBounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                if (this.game.intersect(overlap, box, otherBox)) {
                    this.actionDispatcher.changeState(other.behaviorId, other.action, 2);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches against type names from the table, so the first entity whose type carries that name
     * is returned. One fixed name is replaced by another before the search.
     */
    public final Actor findEntityByName(String name) {
        if (this.entityList.list == null) {
            return null;
        }
        if (name.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
            name = "\u5361\u8fea";
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Actor entity = (Actor) this.entityList.list.getValueAt(i);
            if (name.compareTo(this.getEntityName(entity)) == 0) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Counts entities whose kind is 1, 2, 4 or 5; other kinds, including 3, are not counted. An
     * empty list gives 0.
     */
    public final int countActiveEntities() {
        int active = 0;
        if (this.entityList.list == null) {
            return 0;
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Actor entity = (Actor) this.entityList.list.getValueAt(i);
            if (this.getKind(entity) == 1 || this.getKind(entity) == 2 || this.getKind(entity) == 5 || this.getKind(entity) == 4) {
                ++active;
            }
        }
        return active;
    }

    /**
     * attacker.state must be a SpinState. Every opposing, targetable entity whose current bounds
     * meet that area is hit, not just the first, through dispatchHit with hit code 11 as an area
     * hit. Types 10 and 11 in behaviour state 8 are exempt.
     */
    public final void attackNearby(final Actor attacker, final int hitType, final int damage) {
        // The cast happens before the empty-list check, so an attacker without a SpinState throws
        // even when there are no entities.
        final SpinState area = (SpinState) attacker.state;
        if (this.entityList.list == null) {
            return;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final Rect box = this.scratchRect;
            final Rect overlap = this.rectA;
            final boolean mirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            if (!other.dead && attacker.id != other.id && attacker.hostile != other.hostile) {
                if (other.spriteId == 11 || other.spriteId == 10) {
                    if (other.action.code == 8) {
                        continue;
                    }
                }
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, mirrored);
                App.setRect(box, bounds.x + other.position.x, bounds.y + other.position.y, bounds.width, bounds.height);
                if (this.game.intersect(overlap, box, area.hitRect)) {
                    // dispatchHit gets hit code 11 and hit type 0, so the hitType argument does
                    // not reach queueAction here.
                    this.dispatchHit(attacker, other, (short) 11, 0, damage, true);
                }
            }
        }
    }

    /**
     * Stops at the first opposing, non kind 5 entity that the pixel test hits and queueAction
     * accepts. Untargetable entities are not excluded here. A type 0 victim gets no header popup.
     */
    public final boolean collideWith(final Actor attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.spriteId].mirrored : !this.entityList.sprites[attacker.spriteId].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            short hit;
            if (attacker.id != other.id && attacker.hostile != other.hostile && this.getKind(other) != 5
                    && (hit = this.renderer.checkCollision(this.entityList.sprites[other.spriteId], other.position.x, other.position.y, other.anim.group,
                            other.anim.layer, otherMirrored, this.entityList.sprites[attacker.spriteId], attacker.position.x, attacker.position.y,
                            attacker.anim.group, attacker.anim.layer, mirrored, overlap)) > 0) {
                final Weapon weapon = new Weapon();
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                Battle.setWeaponStats(weapon, hit, damage, attacker.facingRight);
                attacker.target = other;
                // The hit goes to queueAction with type 0 and a weapon built from the collision
                // code and damage; if it is refused, the search goes on to later entities.
                if (this.battle.queueAction(attacker, other, 0, weapon)) {
                    if (other.spriteId != 0) {
                        // Effect 0 appears at the top centre of the victim's bounds and effect 2
                        // at a random point inside them, both showing the damage argument.
                        this.gameCanvas.spawnEffect(0, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                    }
                    this.gameCanvas.spawnEffect(2, this.game.randomInt(other.position.x + bounds.x, other.position.x + bounds.x + bounds.width),
                            this.game.randomInt(other.position.y + bounds.y, other.position.y + bounds.y + bounds.height), damage, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every living entity other than the attacker that the pixel test hits goes to queueAction
     * with the given hitType; sides and kinds are not filtered, and all hits are processed. The
     * result says whether any hit was accepted.
     */
    public final boolean collideAll(final Actor attacker, final int hitType, final int damage) {
        boolean hitAny = false;
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.spriteId].mirrored : !this.entityList.sprites[attacker.spriteId].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.count; ++i) {
            final Rect overlap = this.scratchRect;
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            short hit;
            if (!other.dead && attacker.id != other.id
                    && (hit = this.renderer.checkCollision(this.entityList.sprites[other.spriteId], other.position.x, other.position.y, other.anim.group,
                            other.anim.layer, otherMirrored, this.entityList.sprites[attacker.spriteId], attacker.position.x, attacker.position.y,
                            attacker.anim.group, attacker.anim.layer, mirrored, overlap)) > 0) {
                final Weapon weapon = new Weapon();
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                Battle.setWeaponStats(weapon, hit, damage, attacker.facingRight);
                attacker.target = other;
                if (this.battle.queueAction(attacker, other, hitType, weapon)) {
                    // Only a type 69 attacker adds the top-centre popup; every accepted hit gets
                    // the random-point one.
                    if (attacker.spriteId == 69) {
                        this.gameCanvas.spawnEffect(0, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                    }
                    this.gameCanvas.spawnEffect(2, other.position.x + this.game.randomInt(bounds.x, bounds.width),
                            other.position.y + this.game.randomInt(bounds.y, bounds.height), damage, false);
                    hitAny = true;
                }
            }
        }
        return hitAny;
    }

    /**
     * Only entities at or in front of the attacker's x count. For a kind 3 entity, box overlap is
     * enough: type 70 not yet in state 2 is switched to state 2 and the method returns false.
     * Other entities need a pixel hit and an owner of type 38, type 40 or kind 1. The method
     * returns true whether or not queueAction accepts.
     */
    public final boolean checkMeleeHit(final Actor attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.spriteId].mirrored : !this.entityList.sprites[attacker.spriteId].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            if (!other.dead && attacker.id != other.id) {
                if (other.spriteId == 11 || other.spriteId == 10) {
                    if (other.action.code == 8) {
                        continue;
                    }
                }
                if (attacker.facingRight ? attacker.position.x <= other.position.x : attacker.position.x >= other.position.x) {
                    if (this.getKind(other) == 3) {
                        final Rect box = this.rectA;
                        final Rect otherBox = this.rectB;
                        final Rect result = this.rectC;
                        final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[attacker.spriteId], attacker.anim, mirrored);
                        App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        final Rect otherBounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                        App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                        if (this.game.intersect(result, box, otherBox)) {
                            // Such a type 70 entity is switched to state 2 and the call returns
                            // false without setting a target; an entity already in state 2 becomes
                            // the target with no damage queued.
                            if (other.spriteId == 70 && other.action.code != 2) {
                                this.actionDispatcher.changeState(other.behaviorId, other.action, 2);
                                return false;
                            }
                            attacker.target = other;
                            return true;
                        }
                    } else {
                        short hit;
                        if ((hit = this.renderer.checkCollision(this.entityList.sprites[other.spriteId], other.position.x, other.position.y, other.anim.group,
                                other.anim.layer, otherMirrored, this.entityList.sprites[attacker.spriteId], attacker.position.x,
                                attacker.position.y, attacker.anim.group, attacker.anim.layer, mirrored, overlap)) > 0) {
                            final Actor owner = other.owner;
                            // A pixel hit only counts when the victim's owner is type 38 or type
                            // 40 or has kind 1; otherwise the loop goes on to later entities.
                            if (owner.spriteId == 38 || owner.spriteId == 40 || this.getKind(owner) == 1) {
                                final Weapon weapon = new Weapon();
                                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, otherMirrored);
                                Battle.setWeaponStats(weapon, hit, damage, attacker.facingRight);
                                attacker.target = other;
                                this.battle.queueAction(attacker, other, 0, weapon);
                                this.gameCanvas.spawnEffect(2, this.game.randomInt(bounds.x, bounds.x + bounds.width),
                                        this.game.randomInt(bounds.y, bounds.y + bounds.height), 0, false);
                                // Effect 1 appears at the top centre of the victim's bounds with
                                // the damage argument, after an effect 2 popup showing 0.
                                this.gameCanvas.spawnEffect(1, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true for the first living opposing entity whose sprite pixels meet the entity's and
     * whose owner is type 62 or has kind 1 or 4, storing it in entity.target; no damage is dealt.
     */
    public final boolean findOverlappingTarget(final Actor entity) {
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.spriteId].mirrored : !this.entityList.sprites[entity.spriteId].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        for (int i = 0; i < this.entityList.list.count; ++i) {
            final Rect overlap = this.scratchRect;
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            if (!other.dead && entity.id != other.id && entity.hostile != other.hostile
                    && this.renderer.checkCollision(this.entityList.sprites[other.spriteId], other.position.x, other.position.y, other.anim.group,
                            other.anim.layer, otherMirrored, this.entityList.sprites[entity.spriteId], entity.position.x, entity.position.y,
                            entity.anim.group, entity.anim.layer, mirrored, overlap) > 0) {
                final Actor owner = other.owner;
                if (owner.spriteId == 62 || this.getKind(owner) == 1 || this.getKind(owner) == 4) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 41 is tested against its Slot2 target instead of its sprite, whatever side it is
     * on, and a hit returns at once. Other entities need to be on the other side, or be type 38.
     * Every pixel hit goes through dispatchHit, and all of them are processed.
     */
    public final boolean checkStompHit(final Actor attacker, final int hitType, final int damage) {
        boolean hitAny = false;
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.spriteId].mirrored : !this.entityList.sprites[attacker.spriteId].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            if (!other.dead && attacker.id != other.id) {
                if (other.spriteId == 41) {
                    // For type 41 the state must be a Slot2; its target rectangle is tested in
                    // world coordinates against the attacker's current bounds.
                    final Slot2 barrier = (Slot2) other.state;
                    final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[attacker.spriteId], attacker.anim, mirrored);
                    final Rect box = this.rectA;
                    App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                    if (this.game.intersect(overlap, box, barrier.target)) {
                        attacker.target = other;
                        // The hit is queued with type 0 and no weapon, and the popup shows the
                        // damage argument at a random point inside the overlap.
                        this.battle.queueAction(attacker, other, 0, null);
                        this.gameCanvas.spawnEffect(2, this.game.randomInt(overlap.x, overlap.x + overlap.width),
                                this.game.randomInt(overlap.y, overlap.y + overlap.height), damage, false);
                        return true;
                    }
                } else {
                    short hit;
                    if ((attacker.hostile != other.hostile || other.spriteId == 41 || other.spriteId == 38)
                            && (hit = this.renderer.checkCollision(this.entityList.sprites[other.spriteId], other.position.x, other.position.y,
                                    other.anim.group, other.anim.layer, otherMirrored, this.entityList.sprites[attacker.spriteId],
                                    attacker.position.x, attacker.position.y, attacker.anim.group, attacker.anim.layer, mirrored, overlap)) > 0) {
                        // Collision codes 12 and 11 each play their own sound before the hit;
                        // other codes play none.
                        if (hit == 12) {
                            App.playSound(44);
                        } else if (hit == 11) {
                            App.playSound(43);
                        }
                        // The collision code becomes the weapon's hit code, the hit type is 0, and
                        // it is not an area hit.
                        this.dispatchHit(attacker, other, hit, 0, damage, false);
                        hitAny = true;
                    }
                }
            }
        }
        return hitAny;
    }

    /**
     * Requires playerActions.player to be set and to hold a PlayerData, because the bonuses are
     * read from the player and not from the attacker. resetEntity clears that reference when the
     * type 0 entity is removed. The order of the damage steps matters. The stance buff replaces
     * the base damage, then the talent steps run, then skill 0 adds a flat amount, and only after
     * that do buff 3 and the weapon crit each double it. Example: base 10, skill 0 adds 5 to give
     * 15, buff 3 gives 30, a crit gives 60. Doing the flat add after the doublings would give 45
     * instead.
     */
    private void dispatchHit(final Actor attacker, final Actor victim, final short hit, final int hitType, final int damage, final boolean areaHit) {
        final Weapon weapon = new Weapon();
        final boolean mirrored = victim.facingRight ? this.entityList.sprites[victim.spriteId].mirrored : !this.entityList.sprites[victim.spriteId].mirrored;
        final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[victim.spriteId], victim.anim, mirrored);
        // The cast throws NullPointerException when playerActions.player is null, which is the
        // case after resetEntity has removed the type 0 entity.
        final PlayerData playerState = (PlayerData) this.playerActions.player.state;
        boolean critical = false;
        Battle.setWeaponStats(weapon, hit, damage, attacker.facingRight);
        attacker.target = victim;
        // Stance 0 with buff 0 takes skill value 6, and stance 1 with buff 1 takes skill value 7,
        // as the new weapon level; other stances keep the level from setWeaponStats.
        if (victim.stance == 0 && PlayerActions.hasBuff(this.playerActions.player, 0)) {
            weapon.level = this.playerActions.getSkillValue(6);
        } else if (victim.stance == 1 && PlayerActions.hasBuff(this.playerActions.player, 1)) {
            weapon.level = this.playerActions.getSkillValue(7);
        }
        // For hero 0 the two procs are exclusive. When skill 9 is learned, the victim is kind 1 or
        // 4, not stance 1 and not already under effect 0, and the chance roll passes, the owner's
        // controller goes to state 0 and effect 0 gets the skill 9 duration. Otherwise skill 11,
        // on its own roll, marks a critical and adds the skill 8 bonus.
        if (playerState.heroIndex == 0 && victim.stance != 1 && (victim.kind == 1 || victim.kind == 4) && !victim.statusEffects[0].active
                && playerState.skillLevels[9] > 0 && this.screenRenderer.hasChance(this.playerActions.getSkillChance((short) 9))) {
            this.controller.setState(victim.owner, 0);
            victim.statusEffects[0].ticksLeft = (short) this.playerActions.getSkillDuration(9);
        } else if (playerState.heroIndex == 0 && playerState.skillLevels[11] != 0 && this.screenRenderer.hasChance(this.playerActions.getSkillChance((short) 8))) {
            critical = true;
            weapon.level += this.playerActions.getSkillBonus(8);
        }
        final PlayerData currentState = (PlayerData) this.playerActions.player.state;
        if (this.playerActions.hasSpirit(0)) {
            // The flat amount is the spirit's value for the level stored in options.levels[0].
            weapon.level += this.playerActions.spirits[0].levelValues[this.screenRenderer.options.levels[0]];
        }
        if (PlayerActions.hasBuff(this.playerActions.player, 3)) {
            weapon.level <<= 1;
        }
        // The weapon crit uses the current hero's weapon chance and also needs chargeLevel to be 0
        // or more; it sets critical even when the skill 11 proc already did.
        if (this.screenRenderer.hasChance(currentState.weapons[currentState.heroIndex].critChance) && currentState.chargeLevel >= 0) {
            critical = true;
            weapon.level <<= 1;
        }
        // The number popups appear before queueAction runs, so they show even when the hit is then
        // refused. An area hit shows the damage argument as passed in. The other two popups show
        // weapon.level after all the bonuses.
        if (areaHit) {
            this.gameCanvas.spawnEffect(4, this.game.randomInt(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.game.randomInt(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), damage, critical);
        } else if (critical) {
            this.gameCanvas.spawnEffect(3, this.game.randomInt(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.game.randomInt(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), weapon.level, false);
        } else {
            this.gameCanvas.spawnEffect(2, this.game.randomInt(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.game.randomInt(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), weapon.level, false);
        }
        // The header popup, the sound, the flash and the heal only happen when queueAction accepts
        // the hit. Type 38 never gets the header popup.
        if (this.battle.queueAction(attacker, victim, hitType, weapon)) {
            if (victim.spriteId != 38) {
                this.gameCanvas.spawnEffect(1, victim.position.x + bounds.x + (bounds.width >> 1), victim.position.y + bounds.y, weapon.level, critical);
            }
            if (critical) {
                this.painter.flash(1, 4);
            }
            // Only accepted hits add to the combo count, with the critical flag passed along.
            this.gameCanvas.countComboHit(critical);
            // skill 3 heals the attacker by a share of the damage dealt
            if (this.playerActions.hasSpirit(3)) {
                // The value is a percentage, with integer division. Example: level 60 and a value
                // of 10 heal 6; health is then capped at maxHealth.
                attacker.health += weapon.level * this.playerActions.spirits[3].levelValues[this.screenRenderer.options.levels[3]] / 100;
                if (attacker.health > attacker.maxHealth) {
                    attacker.health = attacker.maxHealth;
                }
            }
        }
    }

    /**
     * Only kind 5 entities of seven sprite ids can be hit, and only through a plain box overlap
     * with the front half of the attacker. The first overlap queues one hit with collision code 10
     * and hit type 0, and ends the search.
     */
    public final boolean checkChargeHit(final Actor attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.spriteId].mirrored : !this.entityList.sprites[attacker.spriteId].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        final int count = this.entityList.list.count;
        for (int i = 0; i < count; ++i) {
            final Actor other = (Actor) this.entityList.list.getValueAt(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.spriteId].mirrored : !this.entityList.sprites[other.spriteId].mirrored;
            if (!other.dead && attacker.id != other.id && other.kind == 5) {
                if (other.spriteId == 11 || other.spriteId == 10) {
                    if (other.action.code == 8) {
                        continue;
                    }
                }
                if (other.spriteId == 55 || other.spriteId == 62 || other.spriteId == 63 || other.spriteId == 51 || other.spriteId == 64 || other.spriteId == 49
                        || other.spriteId == 65) {
                    final Rect box = this.scratchRect;
                    final Rect otherBox = this.rectA;
                    final Rect overlap = this.rectB;
                    final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[attacker.spriteId], attacker.anim, false);
                    // only the front half of the attacker's box counts
                    if (mirrored) {
                        // Both boxes are built from unmirrored bounds and flipped by hand.
                        // Example: bounds x -10 width 20 at x 100 give 90 to 110; facing one way
                        // the front half is 100 to 110, and mirrored the box is placed at 90 and
                        // then cut to 90 to 100.
                        final int left = -bounds.x + attacker.position.x;
                        App.setRect(box, left - bounds.width, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        box.width -= box.width / 2;
                    } else {
                        App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        box.x += box.width / 2;
                        box.width -= box.width / 2;
                    }
                    final Rect otherBounds = this.renderer.getBoundsAt(this.entityList.sprites[other.spriteId], other.anim, false);
                    if (otherMirrored) {
                        final int left = -otherBounds.x + other.position.x;
                        App.setRect(otherBox, left - otherBounds.width, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                    } else {
                        App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                    }
                    if (this.game.intersect(overlap, box, otherBox)) {
                        final Weapon weapon = new Weapon();
                        Battle.setWeaponStats(weapon, 10, damage, attacker.facingRight);
                        // An accepted hit shows the damage at a random point inside the overlap
                        // and adds one non-critical combo hit.
                        if (this.battle.queueAction(attacker, other, 0, weapon)) {
                            this.gameCanvas.spawnEffect(2, this.game.randomInt(overlap.x, overlap.x + overlap.width),
                                    this.game.randomInt(overlap.y, overlap.y + overlap.height), damage, false);
                            this.gameCanvas.countComboHit(false);
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws only on-screen type 71 entities, which drawEntities leaves out. Culling uses the
     * unmirrored bounds, whatever the facing.
     */
    public final void drawType71Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.count;
            final Rect view = this.scratchRect;
            App.setRect(view, this.camera.map.tileCol * this.camera.map.tileWidth, this.camera.map.tileRow * this.camera.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Actor entity = (Actor) this.entityList.list.getValueAt(i);
                // Unmirrored bounds are used for culling here and in the two passes below; none of
                // these passes clears flashing or draws the overlay and emote.
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, false);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                if (this.game.intersect(overlap, box, view) && entity.spriteId == 71) {
                    this.dispatchDraw(entity.type, entity);
                }
            }
        }
    }

    /**
     * Draws on-screen kind 3 entities other than type 70, the ones drawEntities leaves out.
     */
    public final void drawKind3Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.count;
            final Rect view = this.scratchRect;
            App.setRect(view, this.camera.map.tileCol * this.camera.map.tileWidth, this.camera.map.tileRow * this.camera.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Actor entity = (Actor) this.entityList.list.getValueAt(i);
                // Kind 3 entities other than type 70 are culled against the same 240 by 320 view
                // as drawEntities.
                if (this.getKind(entity) == 3 && entity.spriteId != 70) {
                    final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, false);
                    final Rect box = this.rectA;
                    final Rect overlap = this.rectB;
                    App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                    if (this.game.intersect(overlap, box, view)) {
                        this.dispatchDraw(entity.type, entity);
                    }
                }
            }
        }
    }

    /**
     * Draws on-screen type 70 entities, which drawEntities and drawKind3Entities both leave out.
     */
    public final void drawType70Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.count;
            final Rect view = this.scratchRect;
            App.setRect(view, this.camera.map.tileCol * this.camera.map.tileWidth, this.camera.map.tileRow * this.camera.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Actor entity = (Actor) this.entityList.list.getValueAt(i);
                final Rect bounds = this.renderer.getBoundsAt(this.entityList.sprites[entity.spriteId], entity.anim, false);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                // The spriteId test comes after the intersect, so the bounds and overlap are
                // worked out for every entity before the type 70 filter applies.
                if (this.game.intersect(overlap, box, view) && entity.spriteId == 70) {
                    this.dispatchDraw(entity.type, entity);
                }
            }
        }
    }
}
