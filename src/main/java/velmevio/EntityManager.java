package velmevio;

/**
 * Holds the per-type table of 76 entries, indexed by an entity's gold, and the live entity list.
 * Per-type init, update and draw calls are routed to the handlers taken from App. The scratch
 * rectangles are shared, so a Rect filled by one query is overwritten by the next.
 */
public final class EntityManager {
    public EntityType[] entityTypes = new EntityType[76];
    private App gameState;
    private PlayerHandler moverHandlers;
    private ActorStateMachine unitHandlers;
    private MobStateHandler terrainHandlers;
    private SkillManager skillHandlers;
    private UnitBehavior trapHandlers;
    private ActorStateMachine2 itemHandlers;
    private Projectile projectileHandlers;
    private SpriteRenderer renderer;
    private ScreenRenderer mapData;
    private Battle collisionChecker;
    private Controller objectHandlers;
    private ActionDispatcher moveChecker;
    private Camera tileMap;
    private Painter soundPlayer;
    private MapRenderer tileSystem;
    private ByteReader dataReader;
    private EmoteController effectHandlers;
    private GameCanvas textRenderer;
    private Board animator;
    public EntityRegistry entityList;
    private Rect scratchRect;
    private Rect rectA;
    private Rect rectB;
    private Rect rectC;

    /**
     * Reads App.instance, so App must already exist. The handlers stay null until bindHandlers
     * runs.
     */
    public EntityManager() {
        this.entityList = new EntityRegistry();
        this.scratchRect = new Rect();
        this.rectA = new Rect();
        this.rectB = new Rect();
        this.rectC = new Rect();
        new Rect();
        this.gameState = App.instance;
    }

    /**
     * Must run after App has built these subsystems and before any spawn, update or draw.
     * skillHandlers is not bound here; dispatchEvent fetches it for skill types.
     */
    public final void bindHandlers() {
        this.moverHandlers = this.gameState.playerHandler;
        this.unitHandlers = this.gameState.actorStates;
        this.terrainHandlers = this.gameState.mobStates;
        this.trapHandlers = this.gameState.unitBehavior;
        this.itemHandlers = this.gameState.itemStates;
        this.projectileHandlers = this.gameState.projectiles;
        this.renderer = this.gameState.spriteRenderer;
        this.mapData = this.gameState.screenRenderer;
        this.collisionChecker = this.gameState.battle;
        this.objectHandlers = this.gameState.controller;
        this.moveChecker = this.gameState.actionDispatcher;
        this.tileMap = this.gameState.camera;
        this.soundPlayer = this.gameState.painter;
        this.tileSystem = this.gameState.mapRenderer;
        this.dataReader = this.gameState.byteReader;
        this.effectHandlers = this.gameState.emoteController;
        this.textRenderer = this.gameState.gameCanvas;
        this.animator = this.gameState.board;
    }

    /**
     * eventId is the type id; spawnEntity passes entity.timer, which equals the type. Ids outside
     * 0 to 75 do nothing.
     */
    public final void dispatchEvent(final int eventId, final Entity entity) {
        switch (eventId) {
            case 0:
                this.moverHandlers.initType0(entity);
                return;
            case 1:
                this.unitHandlers.initType1(entity);
                return;
            case 2:
                this.unitHandlers.initType2(entity);
                return;
            case 3:
                this.unitHandlers.initType3(entity);
                return;
            case 4:
                this.unitHandlers.initType4(entity);
                return;
            case 5:
                this.unitHandlers.initType5(entity);
                return;
            case 6:
                this.unitHandlers.initType6(entity);
                return;
            case 7:
                this.unitHandlers.initType7(entity);
                return;
            case 8:
                this.unitHandlers.initType8(entity);
                return;
            case 9:
                this.unitHandlers.initType9(entity);
                return;
            case 10:
                this.unitHandlers.initType10(entity);
                return;
            case 11:
                this.unitHandlers.initType11(entity);
                return;
            case 12:
                this.unitHandlers.initType12(entity);
                return;
            case 13:
                this.unitHandlers.initType13(entity);
                return;
            case 14:
            case 15:
            case 16:
                this.unitHandlers.initType14(entity);
                return;
            case 17:
                this.unitHandlers.initType17(entity);
                return;
            case 18:
                this.unitHandlers.initType18(entity);
                return;
            case 19:
                this.unitHandlers.initType19(entity);
                return;
            case 20:
                this.unitHandlers.initType20(entity);
                return;
            case 21:
                this.unitHandlers.initType21(entity);
                return;
            case 22:
                this.unitHandlers.initType22(entity);
                return;
            case 23:
                this.unitHandlers.initType23(entity);
                return;
            case 24:
                this.unitHandlers.initType24(entity);
                return;
            case 25:
                this.unitHandlers.initType25(entity);
                return;
            case 26:
                this.moverHandlers.initType26(entity);
                return;
            case 27:
                this.terrainHandlers.initType27(entity);
                return;
            case 28:
                this.terrainHandlers.initType28(entity);
                return;
            case 29:
                this.terrainHandlers.initType29(entity);
                return;
            case 30:
                // Type 30 has no init handler; it only gets behaviour 8.
                entity.behaviorId = 8;
                return;
            case 31:
            case 32:
                // A skill manager is obtained for every skill-type spawn, and resetEntity releases
                // one per removal. Update and draw use the cached field, so a skill type must have
                // passed through here before it is updated or drawn.
                this.skillHandlers = this.gameState.obtainSkillManager();
                this.skillHandlers.initType31(entity);
                return;
            case 33:
            case 34:
                this.skillHandlers = this.gameState.obtainSkillManager();
                this.skillHandlers.initType33(entity);
                return;
            case 35:
            case 36:
                this.skillHandlers = this.gameState.obtainSkillManager();
                this.skillHandlers.initType35(entity);
                return;
            case 37:
                this.skillHandlers = this.gameState.obtainSkillManager();
                this.skillHandlers.initType37(entity);
                return;
            case 38:
                this.trapHandlers.initType38(entity);
                return;
            case 39:
                this.trapHandlers.initType39(entity);
                return;
            case 40:
                this.trapHandlers.initType40(entity);
                return;
            case 41:
                this.trapHandlers.initType41(entity);
                return;
            case 42:
                this.trapHandlers.initType42(entity);
                return;
            case 43:
                this.trapHandlers.initType43(entity);
                return;
            case 44:
                this.trapHandlers.initType44(entity);
                return;
            case 45:
                this.trapHandlers.initType45(entity);
                return;
            case 46:
                this.trapHandlers.initType46(entity);
                return;
            case 47:
                this.unitHandlers.initType47(entity);
                return;
            case 48:
                this.trapHandlers.initType48(entity);
                return;
            case 49:
                this.itemHandlers.initType49(entity);
                return;
            case 50:
                this.itemHandlers.initType50(entity);
                return;
            case 51:
                this.itemHandlers.initType51(entity);
                return;
            case 52:
                this.terrainHandlers.initType52(entity);
                return;
            case 53:
                this.unitHandlers.initType53(entity);
                return;
            case 54:
                this.itemHandlers.initType54(entity);
                return;
            case 55:
                this.itemHandlers.initType55(entity);
                return;
            case 56:
                this.itemHandlers.initType56(entity);
                return;
            case 57:
                this.itemHandlers.initType57(entity);
                return;
            case 58:
                this.itemHandlers.initType58(entity);
                return;
            case 59:
                this.itemHandlers.initType59(entity);
                return;
            case 60:
                this.unitHandlers.initType60(entity);
                return;
            case 61:
                this.projectileHandlers.initType61(entity);
                return;
            case 62:
                this.itemHandlers.initType62(entity);
                return;
            case 63:
                this.itemHandlers.initType63(entity);
                return;
            case 64:
                this.itemHandlers.initType64(entity);
                return;
            case 65:
                this.itemHandlers.initType65(entity);
                return;
            case 66:
                this.itemHandlers.initType66(entity);
                return;
            case 67:
                this.itemHandlers.initType67(entity);
                return;
            case 68:
                this.trapHandlers.initType68(entity);
                return;
            case 69:
                this.trapHandlers.initType69(entity);
                return;
            case 70:
                this.trapHandlers.initType70(entity);
                return;
            case 71:
                this.trapHandlers.initType71(entity);
                return;
            case 72:
                this.unitHandlers.initType72(entity);
                return;
            case 73:
                this.unitHandlers.initType73(entity);
                return;
            case 74:
                this.unitHandlers.initType74(entity);
                return;
            case 75:
                this.itemHandlers.initType75(entity);
                break;
            default:
                break;
        }
    }

    /**
     * Routes to the per-type draw handlers and is used by every draw pass. Grouping differs from
     * init: for example types 1 to 3 share one draw handler.
     */
    private void dispatchCancel(final int type, final Entity entity) {
        switch (type) {
            case 0:
                this.moverHandlers.drawType0(entity);
                return;
            case 1:
            case 2:
            case 3:
                this.unitHandlers.drawType1(entity);
                return;
            case 4:
            case 5:
            case 6:
                this.unitHandlers.drawType4(entity);
                return;
            case 7:
            case 8:
                this.unitHandlers.drawType7(entity);
                return;
            case 9:
            case 10:
            case 11:
                this.unitHandlers.drawType9(entity);
                return;
            case 12:
            case 13:
                this.unitHandlers.drawType12(entity);
                return;
            case 14:
            case 15:
            case 16:
                this.unitHandlers.drawType14(entity);
                return;
            case 17:
                this.unitHandlers.drawType17(entity);
                return;
            case 18:
            case 19:
                this.unitHandlers.drawType18(entity);
                return;
            case 20:
            case 21:
                this.unitHandlers.drawType20(entity);
                return;
            case 22:
            case 23:
                this.unitHandlers.drawType22(entity);
                return;
            case 24:
            case 25:
                this.unitHandlers.drawType24(entity);
                return;
            case 26:
                this.moverHandlers.drawType26(entity);
                return;
            case 27:
                this.terrainHandlers.drawType27(entity);
                return;
            case 28:
                this.terrainHandlers.drawType28(entity);
                return;
            case 29:
                this.terrainHandlers.drawType29(entity);
                return;
            case 30:
                this.terrainHandlers.drawType30(entity);
                return;
            case 31:
            case 32:
                this.skillHandlers.drawType31(entity);
                return;
            case 33:
            case 34:
                this.skillHandlers.drawType33(entity);
                return;
            case 35:
            case 36:
                this.skillHandlers.drawType35(entity);
                return;
            case 37:
                this.skillHandlers.drawType37(entity);
                return;
            case 38:
                this.trapHandlers.drawType38(entity);
                return;
            case 39:
                this.trapHandlers.drawType39(entity);
                return;
            case 40:
                this.trapHandlers.drawType40(entity);
                return;
            case 41:
                this.trapHandlers.drawType41(entity);
                return;
            case 42:
                this.trapHandlers.drawType42(entity);
                return;
            case 43:
                this.trapHandlers.drawType43(entity);
                return;
            case 44:
            case 45:
                this.trapHandlers.drawType44(entity);
                return;
            case 46:
                this.trapHandlers.drawType46(entity);
                return;
            case 47:
                this.unitHandlers.drawType47(entity);
                return;
            case 48:
                this.trapHandlers.drawType48(entity);
                return;
            case 49:
                this.itemHandlers.drawType49(entity);
                return;
            case 50:
                this.itemHandlers.drawType50(entity);
                return;
            case 51:
                this.itemHandlers.drawType51(entity);
                return;
            case 52:
                this.terrainHandlers.drawType52(entity);
                return;
            case 53:
                this.unitHandlers.drawType53(entity);
                return;
            case 54:
                this.itemHandlers.drawType54(entity);
                return;
            case 55:
                this.itemHandlers.drawType55(entity);
                return;
            case 56:
                this.itemHandlers.drawType56(entity);
                return;
            case 57:
                this.itemHandlers.drawType57(entity);
                return;
            case 58:
                this.itemHandlers.drawType58(entity);
                return;
            case 59:
                this.itemHandlers.drawType59(entity);
                return;
            case 60:
                this.unitHandlers.drawType60(entity);
                return;
            case 61:
                this.projectileHandlers.drawType61(entity);
                return;
            case 62:
                this.itemHandlers.drawType62(entity);
                return;
            case 63:
                this.itemHandlers.drawType63(entity);
                return;
            case 64:
                this.itemHandlers.drawType64(entity);
                return;
            case 65:
                this.itemHandlers.drawType65(entity);
                return;
            case 66:
                this.itemHandlers.drawType66(entity);
                return;
            case 67:
                this.itemHandlers.drawType67(entity);
                return;
            case 68:
                this.trapHandlers.drawType68(entity);
                return;
            case 69:
                this.trapHandlers.drawType69(entity);
                return;
            case 70:
                this.trapHandlers.drawType70(entity);
                return;
            case 71:
                this.trapHandlers.drawType71(entity);
                return;
            case 72:
                this.unitHandlers.drawType72(entity);
                return;
            case 73:
                this.unitHandlers.drawType73(entity);
                return;
            case 74:
                this.unitHandlers.drawType74(entity);
                return;
            case 75:
                this.itemHandlers.drawType75(entity);
                break;
            default:
                break;
        }
    }

    /**
     * A negative type returns null and creates nothing. Any other type must be below 76, because
     * it indexes entityTypes and the sprite table. The type is stored twice: timer drives the
     * init, update and draw switches, and gold drives every table lookup.
     */
    public final Entity spawnEntity(final int type, final int tileX, final int tileY) {
        if (type < 0) {
            return null;
        }
        final Entity entity = new Entity();
        // The entity is registered before its init handler runs, so the handler already sees an id
        // and finds the entity in the list.
        this.registerEntity(entity);
        // The entity starts as its own owner. The hit code dereferences owner, so it must never be
        // left null.
        entity.owner = entity;
        entity.timer = type;
        entity.gold = type;
        entity.alive = true;
        entity.motion.jumping = false;
        entity.visible = true;
        entity.untargetable = false;
        entity.inventory.entity = entity;
        entity.maxHp = this.getMaxHp(entity);
        entity.kind = this.getKind(entity);
        entity.stance = this.getStance(entity);
        entity.hostile = this.entityTypes[entity.gold].hostileFlag != 0;
        entity.hp = entity.maxHp;
        // The position is set before the init handler runs, so the handler sees the final pixel
        // position.
        this.setEntityPosition(entity, tileX, tileY);
        SpriteRenderer.resetState(entity.backEffect);
        SpriteRenderer.resetState(entity.frontEffect);
        // An animation of -1 means no effect. The draw methods only draw an effect when its
        // animation is 0 or more.
        entity.frontEffect.animation = -1;
        entity.backEffect.animation = -1;
        // Kinds 3 and 7 always start facing right. Every other kind gets a 50 percent chance of
        // each side.
        if (this.getKind(entity) != 3 && this.getKind(entity) != 7) {
            entity.facingRight = this.mapData.chance(50);
        } else {
            entity.facingRight = true;
        }
        SpriteRenderer.resetState(entity.sprite);
        // The init handler runs after facing and the sprite reset so it can override them. The
        // status effects are replaced by fresh objects right after it, so anything an init handler
        // writes to them is discarded.
        this.dispatchEvent(entity.timer, entity);
        // There are eight status slots, 0 to 7. This class reads 0 (stun), 3, 5 and 7 (freeze the
        // update), and 4 (halves speed).
        for (int i = 0; i < 8; ++i) {
            entity.statusEffects[i] = new StatusEffect();
            final StatusEffect effect = entity.statusEffects[i];
            effect.active = false;
            effect.strength = 0;
            effect.elapsed = 0;
            effect.interval = 0;
            effect.duration = 0;
            effect.cooldown.reset();
        }
        // Types 0 and 26 skip the sprite load and the position sync here. Every other spawn
        // reloads its type's sprite, even when one is already loaded.
        if (type != 0 && type != 26) {
            this.refreshEntity(type);
            this.moverHandlers.syncPosition(entity);
        }
        return entity;
    }

    /**
     * Runs when an entity leaves the list. Removing type 0 also clears the player reference that
     * dispatchHit needs.
     */
    private void resetEntity(final Entity entity) {
        switch (entity.timer) {
            case 0:
                entity.state = null;
                this.moverHandlers.player = null;
                return;
            // Types 18 and 19 keep their state and switch to behaviour 28.
            case 18:
            case 19:
                entity.behaviorId = 28;
                return;
            // These types keep their state object on removal.
            case 26:
            case 27:
            case 28:
            case 30:
            case 38:
            case 52:
                return;
            // Each release balances the obtain made when the skill entity was spawned.
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                this.gameState.releaseSkillManager();
                entity.state = null;
                return;
            case 37:
                this.gameState.releaseSkillManager();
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
     * Per-frame update, routed by entity.timer. Types 31 to 37 use the skill manager cached by the
     * last skill spawn.
     */
    public final void dispatchUpdate(final Entity entity) {
        switch (entity.timer) {
            case 0:
                this.moverHandlers.updateType0(entity);
                return;
            case 1:
            case 2:
            case 3:
                this.unitHandlers.updateType1(entity);
                return;
            case 4:
            case 5:
            case 6:
                this.unitHandlers.updateType4(entity);
                return;
            case 7:
            case 8:
                this.unitHandlers.updateType7(entity);
                return;
            case 9:
            case 10:
            case 11:
                this.unitHandlers.updateType9(entity);
                return;
            case 12:
            case 13:
                this.unitHandlers.updateType12(entity);
                return;
            case 14:
            case 15:
            case 16:
                this.unitHandlers.updateType14(entity);
                return;
            case 17:
                this.unitHandlers.updateType17(entity);
                return;
            case 18:
            case 19:
                this.unitHandlers.updateType18(entity);
                return;
            case 20:
            case 21:
                this.unitHandlers.updateType20(entity);
                return;
            case 22:
            case 23:
                this.unitHandlers.updateType22(entity);
                return;
            case 24:
            case 25:
                this.unitHandlers.updateType24(entity);
                return;
            case 26:
                this.moverHandlers.updateType26(entity);
                return;
            case 27:
                this.terrainHandlers.updateType27(entity);
                return;
            case 28:
                this.terrainHandlers.updateType28(entity);
                return;
            case 29:
                this.terrainHandlers.updateType29(entity);
                return;
            case 30:
                this.terrainHandlers.updateType30(entity);
                return;
            case 31:
            case 32:
                this.skillHandlers.updateType31(entity);
                return;
            case 33:
            case 34:
                this.skillHandlers.updateType33(entity);
                return;
            case 35:
            case 36:
                this.skillHandlers.updateType35(entity);
                return;
            case 37:
                this.skillHandlers.updateType37(entity);
                return;
            case 38:
                this.trapHandlers.updateType38(entity);
                return;
            case 39:
                this.trapHandlers.updateType39(entity);
                return;
            case 40:
                this.trapHandlers.updateType40(entity);
                return;
            case 41:
                this.trapHandlers.updateType41(entity);
                return;
            case 42:
                this.trapHandlers.updateType42(entity);
                return;
            case 43:
                this.trapHandlers.updateType43(entity);
                return;
            case 44:
            case 45:
                this.trapHandlers.updateType44(entity);
                return;
            case 46:
                this.trapHandlers.updateType46(entity);
                return;
            case 47:
                this.unitHandlers.updateType47(entity);
                return;
            case 48:
                this.trapHandlers.updateType48(entity);
                return;
            case 49:
                this.itemHandlers.updateType49(entity);
                return;
            case 50:
                this.itemHandlers.updateType50(entity);
                return;
            case 51:
                this.itemHandlers.updateType51(entity);
                return;
            case 52:
                this.terrainHandlers.updateType52(entity);
                return;
            case 53:
                this.unitHandlers.updateType53(entity);
                return;
            case 54:
                this.itemHandlers.updateType54(entity);
                return;
            case 55:
                this.itemHandlers.updateType55(entity);
                return;
            case 56:
                this.itemHandlers.updateType56(entity);
                return;
            case 57:
                this.itemHandlers.updateType57(entity);
                return;
            case 58:
                this.itemHandlers.updateType58(entity);
                return;
            case 59:
                this.itemHandlers.updateType59(entity);
                return;
            case 60:
                this.unitHandlers.updateType60(entity);
                return;
            case 61:
                this.projectileHandlers.updateType61(entity);
                return;
            case 62:
                this.itemHandlers.updateType62(entity);
                return;
            case 63:
                this.itemHandlers.updateType63(entity);
                return;
            case 64:
                this.itemHandlers.updateType64(entity);
                return;
            case 65:
                this.itemHandlers.updateType65(entity);
                return;
            case 66:
                this.itemHandlers.updateType66(entity);
                return;
            case 67:
                this.itemHandlers.updateType67(entity);
                return;
            case 68:
                this.trapHandlers.updateType68(entity);
                return;
            case 69:
                this.trapHandlers.updateType69(entity);
                return;
            case 70:
                this.trapHandlers.updateType70(entity);
                return;
            case 71:
                this.trapHandlers.updateType71(entity);
                return;
            case 72:
                this.unitHandlers.updateType72(entity);
                return;
            case 73:
                this.unitHandlers.updateType73(entity);
                return;
            case 74:
                this.unitHandlers.updateType74(entity);
                return;
            case 75:
                this.itemHandlers.updateType75(entity);
                break;
            default:
                break;
        }
    }

    /**
     * A null entity returns false. Message 0 clears the freezing effects and then still falls
     * through to the behaviour handlers. Messages 7 and 10 are consumed here and always return
     * true.
     */
    public final boolean handleMessage(final Entity entity, final Message message) {
        if (entity == null) {
            return false;
        }
        switch (message.type) {
            case 0: {
                // These are the three effects that make updateAllStates skip the type update.
                // Clearing them lets the entity update again from the next frame.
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
                // A type 7 message must carry a MoveCommand payload, and a type 10 message an
                // IntValue, or the casts throw ClassCastException.
                final MoveCommand move = (MoveCommand) message.payload;
                // Kind 3 entities are not walked. They are pushed through applyHit with hit type 5
                // after an isBlocked check on the target x.
                if (this.getKind(entity) == 3) {
                    if (!this.moverHandlers.isBlocked(entity, entity.position.x + (move.right ? 1 : -1) * move.distance, entity.position.y)) {
                        final PushData push = new PushData();
                        push.right = move.right;
                        if (move.right) {
                            push.distance = move.distance;
                        } else {
                            // Example: a distance of 4 to the left gives a push of -4. The value
                            // is stored as a byte, so it must stay within -128 to 127.
                            push.distance = (byte) -move.distance;
                        }
                        if (this.collisionChecker.applyHit(entity, entity, 5, push)) {
                            // Speed 2 is applied only for the sync and then zeroed, so the push
                            // does not carry into later frames. With status effect 4 active,
                            // setEntitySpeed halves it to 1.
                            setEntitySpeed(entity, 2);
                            this.moverHandlers.syncPosition(entity);
                            setEntitySpeed(entity, 0);
                        }
                    }
                } else {
                    // Facing changes only when the move succeeds. Speed is zeroed and state 3 is
                    // set whether or not it moves.
                    if (this.tryMove(entity, move.right, (int) move.distance)) {
                        entity.facingRight = move.right;
                        if (move.right) {
                            entity.motion.speedX = move.distance;
                        } else {
                            entity.motion.speedX = -move.distance;
                        }
                        this.moverHandlers.syncPosition(entity);
                    }
                    entity.motion.speedX = 0;
                    this.objectHandlers.setState(entity, 3);
                }
                return true;
            }
            case 10: {
                entity.motion.speedX = 0;
                entity.motion.speedY = 0;
                // Only x is set. clampEntityPosition then keeps it on the map and recomputes both
                // tile coordinates.
                entity.position.x = ((IntValue) message.payload).value;
                this.clampEntityPosition(entity);
                return true;
            }
            default:
                break;
        }
        // The current behaviour gets the message first, then the secondary one. A negative index
        // skips that slot, and the first handler that accepts the message wins.
        final BehaviorState behavior = entity.inventory;
        if (behavior.current >= 0 && this.moveChecker.handle(entity.behaviorId, behavior.current, behavior.entity, message)) {
            return true;
        }
        if (behavior.secondary >= 0 && this.moveChecker.handle(entity.behaviorId, behavior.secondary, behavior.entity, message)) {
            return true;
        }
        return false;
    }

    /**
     * This matches drawEntity except that the body is drawn with the opposite facing flag. The
     * back and front effects still use the entity's own facing.
     */
    public final void drawEntityFlipped(final Entity entity) {
        // mirrored is true exactly when facingRight equals the type's mirrored flag.
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, mirrored);
        // World to screen conversion: x minus viewX * tileWidth minus scrollX plus originX.
        // Example: x 500, viewX 10, tile 16, scrollX 4, origin 0 gives 336. y also adds offsetY.
        final int x = entity.position.x - this.tileMap.map.viewX * this.tileMap.map.tileWidth - this.tileMap.map.scrollX + this.tileMap.map.originX;
        final int y = entity.position.y - this.tileMap.map.viewY * this.tileMap.map.tileHeight - this.tileMap.map.scrollY + this.tileMap.map.originY + entity.offsetY;
        // Effects are drawn only while sprite.offset is negative. The back effect goes under the
        // body and the front effect over it.
        if (entity.backEffect.animation >= 0 && entity.sprite.offset < 0) {
            this.renderer.drawEffect(this.entityList.sprites[entity.gold], entity.backEffect.animation, entity.sprite.frame, x, y, entity.facingRight, 0, 32, 64);
        }
        // A flashing entity is drawn tinted red only when flashMode is 0 or 1. From 2 up it draws
        // normally.
        if (entity.flashing && this.mapData.options.flashMode < 2) {
            this.renderer.drawFrameEx(this.entityList.sprites[entity.gold], entity.sprite.animation, entity.sprite.frame, x, y, !entity.facingRight,
                    this.soundPlayer.rgb(255, 0, 0), 0, 268435472);
        } else {
            this.renderer.draw(this.entityList.sprites[entity.gold], entity.sprite, x, y, !entity.facingRight);
        }
        if (entity.frontEffect.animation >= 0 && entity.sprite.offset < 0) {
            this.renderer.drawEffect(this.entityList.sprites[entity.gold], entity.frontEffect.animation, entity.sprite.frame, x, y, entity.facingRight, 0, 32, 64);
        }
    }

    public final void drawEntity(final Entity entity) {
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, mirrored);
        final int x = entity.position.x - this.tileMap.map.viewX * this.tileMap.map.tileWidth - this.tileMap.map.scrollX + this.tileMap.map.originX;
        final int y = entity.position.y - this.tileMap.map.viewY * this.tileMap.map.tileHeight - this.tileMap.map.scrollY + this.tileMap.map.originY + entity.offsetY;
        if (entity.backEffect.animation >= 0 && entity.sprite.offset < 0) {
            this.renderer.drawEffect(this.entityList.sprites[entity.gold], entity.backEffect.animation, entity.sprite.frame, x, y, entity.facingRight, 0, 32, 64);
        }
        if (entity.flashing && this.mapData.options.flashMode < 2) {
            this.renderer.drawFrameEx(this.entityList.sprites[entity.gold], entity.sprite.animation, entity.sprite.frame, x, y, entity.facingRight,
                    this.soundPlayer.rgb(255, 0, 0), 0, 268435472);
        } else {
            this.renderer.draw(this.entityList.sprites[entity.gold], entity.sprite, x, y, entity.facingRight);
        }
        if (entity.frontEffect.animation >= 0 && entity.sprite.offset < 0) {
            this.renderer.drawEffect(this.entityList.sprites[entity.gold], entity.frontEffect.animation, entity.sprite.frame, x, y, entity.facingRight, 0, 32, 64);
        }
    }

    /**
     * Always draws animation 3 at the current frame, with the same flipped facing as
     * drawEntityFlipped.
     */
    public final void drawAlternateAnimation(final Entity entity, final short variant) {
        final int x = entity.position.x - this.tileMap.map.viewX * this.tileMap.map.tileWidth - this.tileMap.map.scrollX + this.tileMap.map.originX;
        final int y = entity.position.y - this.tileMap.map.viewY * this.tileMap.map.tileHeight - this.tileMap.map.scrollY + this.tileMap.map.originY + entity.offsetY;
        this.renderer.drawFrame(this.entityList.sprites[entity.gold], 3, entity.sprite.frame, x, y, !entity.facingRight);
    }

    /**
     * Draws the given animation displaced by dx and dy, and writes the screen point it used into
     * point so the caller can place something else there.
     */
    public final void drawAnimationAt(final Entity entity, final int animation, final int dx, final int dy, final Point point, final int order, final int transform, final int anchor) {
        final int x = entity.position.x - this.tileMap.map.viewX * this.tileMap.map.tileWidth - this.tileMap.map.scrollX + this.tileMap.map.originX;
        final int y = entity.position.y - this.tileMap.map.viewY * this.tileMap.map.tileHeight - this.tileMap.map.scrollY + this.tileMap.map.originY;
        this.renderer.drawFrameEx(this.entityList.sprites[entity.gold], animation, entity.sprite.frame, x + dx, y + entity.offsetY + dy, !entity.facingRight, 0, transform, anchor);
        point.x = x + dx;
        point.y = y + entity.offsetY + dy;
    }

    /**
     * x lands on the tile's horizontal centre and y on its top edge. With 16-pixel tiles, tile (3,
     * 2) gives x 56 and y 32.
     */
    public final void setEntityPosition(final Entity entity, final int tileX, final int tileY) {
        entity.tilePos.x = tileX;
        entity.tilePos.y = tileY;
        entity.position.x = tileX * this.tileMap.map.tileWidth + (this.tileMap.map.tileWidth >> 1);
        entity.position.y = tileY * this.tileMap.map.tileHeight;
    }

    public static void setFacing(final Entity entity, final boolean facingRight) {
        entity.facingRight = facingRight;
    }

    /**
     * Clamps x to 0 through (columns - 1) * tileWidth, and y likewise with rows and tileHeight.
     * Example: 20 columns of 16 pixels cap x at 304. x exactly at the cap also reports clamped.
     * tilePos is recomputed every call, clamped or not.
     */
    public final boolean clampEntityPosition(final Entity entity) {
        boolean clamped = false;
        if (entity.position.x < 0) {
            entity.position.x = 0;
            clamped = true;
        }
        if (entity.position.x >= (this.tileMap.map.columns - 1) * this.tileMap.map.tileWidth) {
            entity.position.x = (this.tileMap.map.columns - 1) * this.tileMap.map.tileWidth;
            clamped = true;
        }
        if (entity.position.y < 0) {
            entity.position.y = 0;
            clamped = true;
        }
        if (entity.position.y > (this.tileMap.map.rows - 1) * this.tileMap.map.tileHeight) {
            entity.position.y = (this.tileMap.map.rows - 1) * this.tileMap.map.tileHeight;
            clamped = true;
        }
        entity.tilePos.x = entity.position.x / this.tileMap.map.tileWidth;
        entity.tilePos.y = entity.position.y / this.tileMap.map.tileHeight;
        return clamped;
    }

    /**
     * The caller passes a magnitude, and the sign comes from facing. Zero is left alone, and
     * halving rounds down, so 3 becomes 1 and 1 becomes 0.
     */
    public static void setEntitySpeed(final Entity entity, int speed) {
        // status effect 4 halves the speed
        if (speed != 0 && entity.statusEffects[4].active) {
            speed >>= 1;
        }
        if (entity.facingRight) {
            entity.motion.speedX = speed;
            return;
        }
        entity.motion.speedX = -speed;
    }

    /**
     * True when the column is at or behind the entity relative to its facing. Facing right at
     * column 5, columns 5 and below give true. The entity's own column is true for both facings.
     */
    public static boolean canAdvance(final Entity entity, final int column) {
        if (entity.facingRight && column <= entity.tilePos.x) {
            return true;
        }
        if (!entity.facingRight && column >= entity.tilePos.x) {
            return true;
        }
        return false;
    }

    /**
     * Peaceful mode always returns false. The scan runs along the row of whichever entity is
     * further left, from its column through the other's column inclusive. The other entity's row
     * is ignored. Tile types 0 and 2, a tile of type 3, or a blocked column each end the scan with
     * false.
     */
    public final boolean canSeeEntity(final Entity entity, final Entity other) {
        final Tile[] tiles = this.tileMap.map.tiles;
        if (this.gameState.peaceful) {
            return false;
        }
        int column;
        int lastColumn;
        int index;
        if (entity.tilePos.x > other.tilePos.x) {
            column = other.tilePos.x;
            lastColumn = entity.tilePos.x;
            // The tile index is row major: y * columns + x. With 50 columns, tile (4, 2) is index
            // 104.
            index = other.tilePos.y * this.tileMap.map.columns + other.tilePos.x;
        } else {
            column = entity.tilePos.x;
            lastColumn = other.tilePos.x;
            index = entity.tilePos.y * this.tileMap.map.columns + entity.tilePos.x;
        }
        while (true) {
            if (column > lastColumn) {
                return true;
            }
            if (tiles[index].type == 0) {
                return false;
            }
            if (tiles[index].type == 2) {
                return false;
            }
            if (tiles[index].type == 3) {
                break;
            }
            if (this.moverHandlers.isColumnBlocked(column)) {
                return false;
            }
            ++index;
            ++column;
        }
        return false;
    }

    /**
     * Peaceful mode always returns false. Only tile type 2 blocks here, plus a collision probe at
     * column << 4, which is column * 16 (column 5 probes x 80), at the entity's own y.
     */
    public final boolean hasClearPath(final Entity entity, final Entity other) {
        final Tile[] tiles = this.tileMap.map.tiles;
        if (this.gameState.peaceful) {
            return false;
        }
        int column;
        int lastColumn;
        int index;
        if (entity.tilePos.x > other.tilePos.x) {
            column = other.tilePos.x;
            lastColumn = entity.tilePos.x;
            index = 0 + (other.tilePos.y * this.tileMap.map.columns + other.tilePos.x);
        } else {
            column = entity.tilePos.x;
            lastColumn = other.tilePos.x;
            index = 0 + (entity.tilePos.y * this.tileMap.map.columns + entity.tilePos.x);
        }
        for (; column <= lastColumn; ++column) {
            if (tiles[index].type == 2) {
                return false;
            }
            if (this.moverHandlers.collidesAt(entity, column << 4, entity.position.y, null)) {
                return false;
            }
            ++index;
        }
        return true;
    }

    /**
     * Stored as a byte, so values outside -128 to 127 wrap. A negative offset is what lets the
     * effects be drawn.
     */
    public static void setEntityOffset(final Entity entity, final int offset) {
        entity.sprite.offset = (byte) offset;
    }

    /**
     * The target must lie strictly between 0 and (columns - 1) * tileWidth, and a collision there
     * refuses the move. Tile value 1, or 10000 and above, accepts without ground snapping. Any
     * other tile writes the snapped ground y back even when no ground is found and the move fails.
     */
    public final boolean tryMove(final Entity entity, final boolean right, final int distance) {
        int target;
        if (right) {
            target = entity.position.x + distance;
        } else {
            target = entity.position.x - distance;
        }
        if (target > 0 && target < (this.tileMap.map.columns - 1) * this.tileMap.map.tileWidth) {
            if (this.moverHandlers.collidesAt(entity, target, entity.position.y, null)) {
                return false;
            }
            final short tile = MapRenderer.tileAt(this.tileMap.map, target / this.tileMap.map.tileWidth, entity.tilePos.y);
            if (tile != 1 && tile < 10000) {
                final IntValue ground = new IntValue(entity.position.y);
                final boolean found = this.moverHandlers.snapToGround(entity, entity.position.y, target, entity.position.y, ground);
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

    public static boolean isSpecialEntity(final Entity entity) {
        return entity.gold == 38 || entity.gold == 45 || entity.gold == 44 || entity.gold == 41 || entity.gold == 40 || entity.gold == 54 || entity.gold == 68;
    }

    /**
     * Facing is left unchanged when both entities share a column or either is null.
     */
    public static void faceTarget(final Entity entity, final Entity target) {
        if (entity == null || target == null) {
            return;
        }
        if (entity.tilePos.x > target.tilePos.x) {
            entity.facingRight = false;
        } else if (entity.tilePos.x < target.tilePos.x) {
            entity.facingRight = true;
        }
    }

    /**
     * Type 0 in behaviour state 52 or 21 probes at its own x. Everything else probes one tile
     * ahead in its facing direction.
     */
    public final boolean isBlockedAhead(final Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.gold == 0 && (entity.inventory.current == 52 || entity.inventory.current == 21)) {
            if (entity.facingRight) {
                return this.tileMap.isWallAt(entity.position.x, entity.position.y, 16);
            }
            return this.tileMap.isWallAt(entity.position.x, entity.position.y, 16);
        }
        if (entity.facingRight) {
            return this.tileMap.isWallAt(entity.position.x + 1 * this.tileMap.map.tileWidth, entity.position.y, 16);
        }
        return this.tileMap.isWallAt(entity.position.x - 1 * this.tileMap.map.tileWidth, entity.position.y, 16);
    }

    public final String getEntityName(final Entity entity) {
        return this.entityTypes[entity.gold].name;
    }

    /**
     * These getters read the type table, not the entity. spawnEntity copies kind, stance and maxHp
     * into the entity, but later changes to those fields are not seen here, and dispatchHit reads
     * the copied fields.
     */
    public final byte getKind(final Entity entity) {
        return this.entityTypes[entity.gold].kind;
    }

    public final short getWidth(final Entity entity) {
        return this.entityTypes[entity.gold].width;
    }

    public final byte getStance(final Entity entity) {
        return this.entityTypes[entity.gold].stance;
    }

    public final short getMaxHp(final Entity entity) {
        return this.entityTypes[entity.gold].maxHp;
    }

    public final byte getLayer(final Entity entity) {
        return this.entityTypes[entity.gold].layer;
    }

    private byte getPushRange(final Entity entity) {
        return this.entityTypes[entity.gold].pushRange;
    }

    /**
     * The horizontal test only looks at the side given by lookRight, while the vertical test
     * checks both edges. Example: viewX 10 with 15 view columns shows columns 10 to 24, so column
     * 25 counts as off screen when looking right.
     */
    public final boolean isOffscreen(final Entity entity, final boolean lookRight) {
        if (lookRight) {
            if (entity.tilePos.x > this.tileMap.map.viewX + this.tileMap.map.viewColumns - 1) {
                return true;
            }
        } else if (entity.tilePos.x < this.tileMap.map.viewX) {
            return true;
        }
        if (entity.tilePos.y >= this.tileMap.map.viewY && entity.tilePos.y <= this.tileMap.map.viewY + this.tileMap.map.viewRows - 1) {
            return false;
        }
        return true;
    }

    /**
     * Layout: a 2-byte header, then 76 records of 32 bytes each. Each record holds name 20, kind
     * 1, stance 1, maxHp 2, width 2, layer 1, hostile 1, maxRange 1, pushRange 1, mirrored 1, and
     * 1 spare byte. Record i starts at 2 + 32 * i, so record 3 starts at 98, and the data must
     * hold at least 2434 bytes.
     */
    public final void loadEntityTable() {
        final byte[] data = this.dataReader.load(1);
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
            this.entityTypes[i].width = (short) ByteReader.readInt(data, offset, 2);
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
            // Any nonzero byte counts as mirrored.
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
     * Unlike tryMove, the collision probe runs before the bounds check, and y is never changed.
     * Tile values from 2 to 9999 block the step. 1, values at or below 0, and values of 10000 and
     * above pass.
     */
    public final boolean tryMoveBy(final Entity entity, final boolean right, final byte step) {
        final int target = entity.position.x + (right ? (int) step : -step);
        if (this.moverHandlers.collidesAt(entity, target, entity.position.y, null)) {
            return false;
        }
        if (target > 0 && target < (this.tileMap.map.columns - 1) * this.tileMap.map.tileWidth) {
            final short tile = MapRenderer.tileAt(this.tileMap.map, target / this.tileMap.map.tileWidth, entity.tilePos.y);
            if (tile > 1 && tile < 10000) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * nextId only grows, so ids are not reused while this registry lives. findEntityById relies on
     * that to return a single entity.
     */
    public final void registerEntity(final Entity entity) {
        entity.id = this.entityList.nextId;
        this.entityList.list = ListNode.append(this.entityList.list, entity);
        this.entityList.nextId++;
    }

    /**
     * Requires loadEntityTable to have run, because it copies the table's mirrored flag onto the
     * loaded sprite.
     */
    public final void refreshEntity(final int type) {
        this.renderer.load("entity", type, this.entityList.sprites[type]);
        this.entityList.sprites[type].mirrored = this.entityTypes[type].mirrored;
    }

    /**
     * Only the sprites are unloaded. The entities stay in the list.
     */
    public final void resetAllEntities() {
        for (int i = 0; i < 76; ++i) {
            this.renderer.unload(this.entityList.sprites[i]);
        }
    }

    /**
     * Slot 0 keeps its sprite. Every other slot is unloaded.
     */
    public final void resetOtherEntities(final int type) {
        for (int i = 0; i < 76; ++i) {
            if (i != 0) {
                this.renderer.unload(this.entityList.sprites[i]);
            }
        }
    }

    /**
     * Linear scan that returns the first entity with the id, or null.
     */
    public final Entity findEntityById(final int id) {
        if (this.entityList.list != null) {
            final ListNode nodes = this.entityList.list;
            for (int i = 0; i < nodes.size; ++i) {
                final Entity entity;
                if ((entity = (Entity) this.entityList.list.get(i)).id == id) {
                    return entity;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Callers pass the same index they read with get. The +1 is applied only here. The list head
     * is reassigned because remove returns it, and it can become null when the last entity goes,
     * which callers check.
     */
    private void removeEntityAt(final int index) {
        this.entityList.list = this.entityList.list.remove(index + 1);
    }

    /**
     * This is the main draw pass. The view is 240 by 320 world pixels starting at the view tile's
     * top-left corner; for example viewX 10 with 16-pixel tiles starts at x 160. Type 70, and
     * types 10 and 11 in behaviour state 8, are skipped here, because drawType70Entities and
     * updateSpecialEntities draw them.
     */
    public final void updateEntities() {
        if (this.entityList.list != null) {
            // The count is taken once, so draw handlers must not add or remove entities during the
            // pass.
            final int count = this.entityList.list.size;
            final Rect view = this.scratchRect;
            App.setRect(view, this.tileMap.map.viewX * this.tileMap.map.tileWidth, this.tileMap.map.viewY * this.tileMap.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Entity entity;
                if ((entity = (Entity) this.entityList.list.get(i)).gold != 70) {
                    final short state = entity.inventory.current;
                    if (state != 8 || entity.gold != 11 && entity.gold != 10) {
                        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
                        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, mirrored);
                        final Rect box = this.rectA;
                        final Rect overlap = this.rectB;
                        App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                        // The && terms bind first. An on-screen entity is drawn unless it is type
                        // 71 or kind 3, and types 31 and 32 are drawn even when off screen. Type
                        // 71 and kind 3 entities are drawn by their own passes.
                        if (this.gameState.intersect(overlap, box, view) && entity.gold != 71 && this.getKind(entity) != 3 || entity.gold == 31 || entity.gold == 32) {
                            this.dispatchCancel(entity.timer, entity);
                            this.objectHandlers.drawOverlay(entity);
                            this.effectHandlers.draw(entity);
                        }
                        // flashing is cleared for every entity this loop reaches, drawn or not. A
                        // flash therefore lasts one draw unless it is set again.
                        entity.flashing = false;
                    }
                }
            }
        }
    }

    /**
     * This pass draws only types 10 and 11 while in behaviour state 8, the ones updateEntities
     * leaves out. The visibility test matches updateEntities.
     */
    public final void updateSpecialEntities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.size;
            final Rect view = this.scratchRect;
            App.setRect(view, this.tileMap.map.viewX * this.tileMap.map.tileWidth, this.tileMap.map.viewY * this.tileMap.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Entity entity;
                final boolean mirrored = (entity = (Entity) this.entityList.list.get(i)).facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, mirrored);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                if (entity.gold == 11 || entity.gold == 10) {
                    final short state = entity.inventory.current;
                    if (state == 8) {
                        App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                        if (this.gameState.intersect(overlap, box, view) && entity.gold != 71 && this.getKind(entity) != 3 || entity.gold == 31 || entity.gold == 32) {
                            this.dispatchCancel(entity.timer, entity);
                        }
                        entity.flashing = false;
                    }
                }
            }
        }
    }

    /**
     * This is the per-frame logic pass. Every entity is ticked first. An entity with status effect
     * 3, 5 or 7 active only has its position synced and skips its type update. In mode 30 the
     * focus entity is ticked but not updated.
     */
    public final void updateAllStates() {
        if (this.entityList.list == null) {
            return;
        }
        ListNode nodes = this.entityList.list;
        // The loop bound and nodes are re-read after each entity, so entities spawned by an update
        // are visited in the same frame. If the list head becomes null the method returns at once.
        for (int i = 0; i < nodes.size; ++i) {
            final Entity entity = (Entity) this.entityList.list.get(i);
            this.objectHandlers.tick(entity);
            if (!entity.statusEffects[3].active && !entity.statusEffects[5].active && !entity.statusEffects[7].active) {
                if (this.gameState.mode != 30 || entity != this.gameState.focusEntity) {
                    // In stages 32 and 33, only entities left of the view's right edge are
                    // updated. Elsewhere an entity must be under 30 tiles from the view centre on
                    // both axes, except type 26, which always updates. Example: viewX 10 and
                    // viewColumns 15 put the centre at column 17, so column 46 (29 away) updates
                    // and column 47 does not.
                    if (this.mapData.progress.stage != 32 && this.mapData.progress.stage != 33) {
                        if (entity.gold == 26
                                || App.abs(entity.tilePos.x - (this.tileMap.map.viewX + this.tileMap.map.viewColumns / 2)) < 30
                                && App.abs(entity.tilePos.y - (this.tileMap.map.viewY + this.tileMap.map.viewRows / 2)) < 30) {
                            this.dispatchUpdate(entity);
                        }
                    } else if (entity.tilePos.x < this.tileMap.map.viewX + this.tileMap.map.viewColumns) {
                        this.dispatchUpdate(entity);
                    }
                }
            } else {
                this.moverHandlers.syncPosition(entity);
            }
            if (this.entityList.list == null) {
                return;
            }
            if ((nodes = this.entityList.list) == null) {
                break;
            }
        }
        // Dead entities are removed only after every update has run, so an update never sees a
        // list shortened under it. The index advances only when an entity is kept, so runs of dead
        // entities all go. Example: dead, dead, alive removes index 0 twice, then steps past the
        // survivor.
        ListNode remaining = this.entityList.list;
        int index = 0;
        while (index < remaining.size) {
            final Entity entity;
            if (!(entity = (Entity) this.entityList.list.get(index)).alive) {
                // resetEntity must run before removal so that skill managers are released and the
                // player reference is cleared while the entity is still reachable.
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
     * Each entity goes through resetEntity, so skill managers are released and the player
     * reference is cleared, unlike removeOthers.
     */
    public final void clearAllEntities() {
        if (this.entityList.list == null) {
            return;
        }
        for (ListNode nodes = this.entityList.list; nodes.size > 0; nodes = this.entityList.list) {
            this.resetEntity((Entity) this.entityList.list.get(0));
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
     * keep is compared by reference, and a null keep removes everything. No resetEntity runs here,
     * so skill managers and the player reference are left as they were. The sprite of each removed
     * entity's type is unloaded.
     */
    public final void removeOthers(final Entity keep) {
        ListNode nodes = null;
        if (this.entityList.list != null) {
            nodes = this.entityList.list;
        }
        if (nodes == null) {
            return;
        }
        int index = 0;
        for (; index < nodes.size; nodes = this.entityList.list) {
            final Entity other = (Entity) this.entityList.list.get(index);
            if (keep != other) {
                final int type = other.gold;
                this.renderer.unload(this.entityList.sprites[type]);
                this.removeEntityAt(index);
            } else {
                ++index;
            }
            if (this.entityList.list == null) {
                break;
            }
        }
    }

    /**
     * Takes the first match in list order. The other entity must not be kind 3 or 5, must be on
     * the other side, in the same lane, and between this type's pushRange and maxRange columns
     * away, both ends inclusive. target is set only on success. Peaceful mode returns false.
     */
    public final boolean findBlockerBehind(final Entity entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.gameState.peaceful) {
            return false;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            byte distance;
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.lane == other.lane && entity != other
                    && (distance = (byte) App.abs(entity.tilePos.x - other.tilePos.x)) >= this.getPushRange(entity)) {
                if (distance <= this.entityTypes[entity.gold].maxRange) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same filters as findBlockerBehind, with a fixed upper bound of 9 columns instead of the
     * type's maxRange.
     */
    public final boolean findAdjacentEntity(final Entity entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.gameState.peaceful) {
            return false;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            byte distance;
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.lane == other.lane && entity != other
                    && (distance = (byte) App.abs(entity.tilePos.x - other.tilePos.x)) >= this.getPushRange(entity) && distance <= 9) {
                entity.target = other;
                return true;
            }
        }
        return false;
    }

    /**
     * Same side, kind and lane filters, with no lower bound: anything 0 to 9 columns away matches.
     */
    public final boolean findNearbyEntity(final Entity entity) {
        if (this.entityList.list == null) {
            return false;
        }
        if (this.gameState.peaceful) {
            return false;
        }
        ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            if (this.getKind(other) != 3 && this.getKind(other) != 5 && entity.hostile != other.hostile && entity.lane == other.lane && entity != other) {
                final byte distance;
                if ((distance = (byte) App.abs(entity.tilePos.x - other.tilePos.x)) <= 9) {
                    entity.target = other;
                    return true;
                }
                nodes = this.entityList.list;
            }
        }
        return false;
    }

    /**
     * The probe box comes from frame 0 of the current animation, widened 3 pixels to the left and
     * 4 to the right. Example: bounds x -8 and width 16 at x 100 give 89 to 112. Only types 38 and
     * 40 on exactly the same y, in front of the entity (ahead) or behind it, are tested. Their
     * boxes grow by one pixel so touching edges count.
     */
    public final boolean findEntityAhead(final Entity entity, final boolean ahead) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        final Rect bounds = this.renderer.getFrameBounds(this.entityList.sprites[entity.gold], entity.sprite.animation, 0, mirrored);
        App.setRect(box, bounds.x + entity.position.x - 3, bounds.y + entity.position.y, bounds.width + 7, bounds.height);
        if (this.entityList.list == null) {
            return true;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            if (entity.id != other.id && (ahead && entity.position.x < other.position.x || !ahead && entity.position.x > other.position.x)
                    && (other.gold == 38 || other.gold == 40) && entity.position.y == other.position.y) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
                final Rect otherBounds = this.renderer.getFrameBounds(this.entityList.sprites[other.gold], other.sprite.animation, 0, otherMirrored);
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width + 1, otherBounds.height + 1);
                if (this.gameState.intersect(overlap, box, otherBox)) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses animation 0 frame 0 for this entity and the current frame for the others. Any kind 3
     * entity it overlaps matches, whatever its relative position.
     */
    public final boolean findEntityBelow(final Entity entity) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        final Rect bounds = this.renderer.getFrameBounds(this.entityList.sprites[entity.gold], 0, 0, mirrored);
        App.setRect(box, bounds.x + entity.position.x, bounds.y + entity.position.y, bounds.width, bounds.height);
        if (this.entityList.list == null) {
            return false;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            if (entity.id != other.id && this.getKind(other) == 3) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
                final Rect otherBounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                if (this.gameState.intersect(overlap, box, otherBox)) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only type 70 entities at or below this entity's row and not already in behaviour state 2 are
     * tested. The first overlapping one is switched to state 2.
     */
    public final boolean findFollower(final Entity entity) {
        final Rect overlap = this.scratchRect;
        final Rect box = this.rectA;
        final Rect otherBox = this.rectB;
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        final Rect bounds = this.renderer.getFrameBounds(this.entityList.sprites[entity.gold], 0, 0, mirrored);
        App.setRect(box, bounds.x + entity.position.x, bounds.y + entity.position.y, bounds.width, bounds.height);
        if (this.entityList.list == null) {
            return false;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other;
            if ((other = (Entity) this.entityList.list.get(i)).gold == 70 && other.tilePos.y >= entity.tilePos.y && other.inventory.current != 2) {
                final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
                final Rect otherBounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                if (this.gameState.intersect(overlap, box, otherBox)) {
                    this.moveChecker.changeState(other.behaviorId, other.inventory, 2);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the type name from the table, so it returns the first entity of that type in list
     * order. One name is replaced by another before the search.
     */
    public final Entity findEntityByName(String s) {
        if (this.entityList.list == null) {
            return null;
        }
        if (s.compareTo("\u5c11\u5e74\u9b54\u738b") == 0) {
            s = "\u5361\u8fea";
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Entity entity = (Entity) this.entityList.list.get(i);
            if (s.compareTo(this.getEntityName(entity)) == 0) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Counts entities of kinds 1, 2, 4 and 5.
     */
    public final int countActiveEntities() {
        int active = 0;
        if (this.entityList.list == null) {
            return 0;
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Entity entity = (Entity) this.entityList.list.get(i);
            if (this.getKind(entity) == 1 || this.getKind(entity) == 2 || this.getKind(entity) == 5 || this.getKind(entity) == 4) {
                ++active;
            }
        }
        return active;
    }

    /**
     * attacker.state must be an AttackArea. Every opposing, targetable entity whose current bounds
     * meet that area is hit, not just the first, through dispatchHit with hit code 11 as an area
     * hit. Types 10 and 11 in behaviour state 8 are exempt.
     */
    public final void attackNearby(final Entity attacker, final int hitType, final int damage) {
        final AttackArea area = (AttackArea) attacker.state;
        if (this.entityList.list == null) {
            return;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            final Rect box = this.scratchRect;
            final Rect overlap = this.rectA;
            final boolean mirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            if (!other.untargetable && attacker.id != other.id && attacker.hostile != other.hostile) {
                if (other.gold == 11 || other.gold == 10) {
                    if (other.inventory.current == 8) {
                        continue;
                    }
                }
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, mirrored);
                App.setRect(box, bounds.x + other.position.x, bounds.y + other.position.y, bounds.width, bounds.height);
                if (this.gameState.intersect(overlap, box, area.area)) {
                    this.dispatchHit(attacker, other, (short) 11, 0, damage, true);
                }
            }
        }
    }

    /**
     * Stops at the first opposing, non kind 5 entity that the pixel test hits and applyHit
     * accepts. Untargetable entities are not excluded here. A type 0 victim gets no header popup.
     */
    public final boolean collideWith(final Entity attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.gold].mirrored : !this.entityList.sprites[attacker.gold].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            short hit;
            if (attacker.id != other.id && attacker.hostile != other.hostile && this.getKind(other) != 5
                    && (hit = this.renderer.checkHit(this.entityList.sprites[other.gold], other.position.x, other.position.y, other.sprite.animation,
                            other.sprite.frame, otherMirrored, this.entityList.sprites[attacker.gold], attacker.position.x, attacker.position.y,
                            attacker.sprite.animation, attacker.sprite.frame, mirrored, overlap)) > 0) {
                final Weapon weapon = new Weapon();
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                Battle.setupDamage(weapon, hit, damage, attacker.facingRight);
                attacker.target = other;
                if (this.collisionChecker.applyHit(attacker, other, 0, weapon)) {
                    if (other.gold != 0) {
                        this.textRenderer.showPopup(0, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                    }
                    this.textRenderer.showPopup(2, this.gameState.randomBetween(other.position.x + bounds.x, other.position.x + bounds.x + bounds.width),
                            this.gameState.randomBetween(other.position.y + bounds.y, other.position.y + bounds.y + bounds.height), damage, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hits every overlapping targetable entity, whichever side it is on, using the caller's
     * hitType. Only attacker type 69 adds the header popup.
     */
    public final boolean collideAll(final Entity attacker, final int hitType, final int damage) {
        boolean hitAny = false;
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.gold].mirrored : !this.entityList.sprites[attacker.gold].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Rect overlap = this.scratchRect;
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            short hit;
            if (!other.untargetable && attacker.id != other.id
                    && (hit = this.renderer.checkHit(this.entityList.sprites[other.gold], other.position.x, other.position.y, other.sprite.animation,
                            other.sprite.frame, otherMirrored, this.entityList.sprites[attacker.gold], attacker.position.x, attacker.position.y,
                            attacker.sprite.animation, attacker.sprite.frame, mirrored, overlap)) > 0) {
                final Weapon weapon = new Weapon();
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                Battle.setupDamage(weapon, hit, damage, attacker.facingRight);
                attacker.target = other;
                if (this.collisionChecker.applyHit(attacker, other, hitType, weapon)) {
                    if (attacker.gold == 69) {
                        this.textRenderer.showPopup(0, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                    }
                    this.textRenderer.showPopup(2, other.position.x + this.gameState.randomBetween(bounds.x, bounds.width),
                            other.position.y + this.gameState.randomBetween(bounds.y, bounds.height), damage, false);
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
     * returns true whether or not applyHit accepts.
     */
    public final boolean checkMeleeHit(final Entity attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.gold].mirrored : !this.entityList.sprites[attacker.gold].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            if (!other.untargetable && attacker.id != other.id) {
                if (other.gold == 11 || other.gold == 10) {
                    if (other.inventory.current == 8) {
                        continue;
                    }
                }
                if (attacker.facingRight ? attacker.position.x <= other.position.x : attacker.position.x >= other.position.x) {
                    if (this.getKind(other) == 3) {
                        final Rect box = this.rectA;
                        final Rect otherBox = this.rectB;
                        final Rect result = this.rectC;
                        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[attacker.gold], attacker.sprite, mirrored);
                        App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        final Rect otherBounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                        App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                        if (this.gameState.intersect(result, box, otherBox)) {
                            if (other.gold == 70 && other.inventory.current != 2) {
                                this.moveChecker.changeState(other.behaviorId, other.inventory, 2);
                                return false;
                            }
                            attacker.target = other;
                            return true;
                        }
                    } else {
                        short hit;
                        if ((hit = this.renderer.checkHit(this.entityList.sprites[other.gold], other.position.x, other.position.y, other.sprite.animation,
                                other.sprite.frame, otherMirrored, this.entityList.sprites[attacker.gold], attacker.position.x,
                                attacker.position.y, attacker.sprite.animation, attacker.sprite.frame, mirrored, overlap)) > 0) {
                            final Entity owner = other.owner;
                            if (owner.gold == 38 || owner.gold == 40 || this.getKind(owner) == 1) {
                                final Weapon weapon = new Weapon();
                                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, otherMirrored);
                                Battle.setupDamage(weapon, hit, damage, attacker.facingRight);
                                attacker.target = other;
                                this.collisionChecker.applyHit(attacker, other, 0, weapon);
                                this.textRenderer.showPopup(2, this.gameState.randomBetween(bounds.x, bounds.x + bounds.width),
                                        this.gameState.randomBetween(bounds.y, bounds.y + bounds.height), 0, false);
                                this.textRenderer.showPopup(1, other.position.x + bounds.x + (bounds.width >> 1), other.position.y + bounds.y, damage, false);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean findOverlappingTarget(final Entity entity) {
        final boolean mirrored = entity.facingRight ? this.entityList.sprites[entity.gold].mirrored : !this.entityList.sprites[entity.gold].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        final ListNode nodes = this.entityList.list;
        for (int i = 0; i < nodes.size; ++i) {
            final Rect overlap = this.scratchRect;
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            if (!other.untargetable && entity.id != other.id && entity.hostile != other.hostile
                    && this.renderer.checkHit(this.entityList.sprites[other.gold], other.position.x, other.position.y, other.sprite.animation,
                            other.sprite.frame, otherMirrored, this.entityList.sprites[entity.gold], entity.position.x, entity.position.y,
                            entity.sprite.animation, entity.sprite.frame, mirrored, overlap) > 0) {
                final Entity owner = other.owner;
                if (owner.gold == 62 || this.getKind(owner) == 1 || this.getKind(owner) == 4) {
                    entity.target = other;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 41 is tested against its BarrierState bounds instead of its sprite, whatever side it is
     * on, and a hit returns at once. Other entities need to be on the other side, or be type 38.
     * Every pixel hit goes through dispatchHit, and all of them are processed.
     */
    public final boolean checkStompHit(final Entity attacker, final int hitType, final int damage) {
        boolean hitAny = false;
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.gold].mirrored : !this.entityList.sprites[attacker.gold].mirrored;
        if (this.entityList.list == null) {
            return true;
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Rect overlap = this.scratchRect;
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            if (!other.untargetable && attacker.id != other.id) {
                if (other.gold == 41) {
                    final BarrierState barrier = (BarrierState) other.state;
                    final Rect bounds = this.renderer.getBounds(this.entityList.sprites[attacker.gold], attacker.sprite, mirrored);
                    final Rect box = this.rectA;
                    App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                    if (this.gameState.intersect(overlap, box, barrier.bounds)) {
                        attacker.target = other;
                        this.collisionChecker.applyHit(attacker, other, 0, null);
                        this.textRenderer.showPopup(2, this.gameState.randomBetween(overlap.x, overlap.x + overlap.width),
                                this.gameState.randomBetween(overlap.y, overlap.y + overlap.height), damage, false);
                        return true;
                    }
                } else {
                    short hit;
                    if ((attacker.hostile != other.hostile || other.gold == 41 || other.gold == 38)
                            && (hit = this.renderer.checkHit(this.entityList.sprites[other.gold], other.position.x, other.position.y,
                                    other.sprite.animation, other.sprite.frame, otherMirrored, this.entityList.sprites[attacker.gold],
                                    attacker.position.x, attacker.position.y, attacker.sprite.animation, attacker.sprite.frame, mirrored, overlap)) > 0) {
                        // Hit code 12 plays sound 44 and hit code 11 plays sound 43. Other codes
                        // play nothing.
                        if (hit == 12) {
                            this.animator.playSound(44, 0);
                        } else if (hit == 11) {
                            this.animator.playSound(43, 0);
                        }
                        this.dispatchHit(attacker, other, hit, 0, damage, false);
                        hitAny = true;
                    }
                }
            }
        }
        return hitAny;
    }

    /**
     * Requires moverHandlers.player to be set and to hold a PlayerState, because the bonuses are
     * read from the player and not from the attacker. resetEntity clears that reference when the
     * type 0 entity is removed. The order of the damage steps matters. The stance buff replaces
     * the base damage, then the talent steps run, then skill 0 adds a flat amount, and only after
     * that do buff 3 and the weapon crit each double it. Example: base 10, skill 0 adds 5 to give
     * 15, buff 3 gives 30, a crit gives 60. Doing the flat add after the doublings would give 45
     * instead.
     */
    private void dispatchHit(final Entity attacker, final Entity victim, final short hit, final int hitType, final int damage, final boolean areaHit) {
        final Weapon weapon = new Weapon();
        final boolean mirrored = victim.facingRight ? this.entityList.sprites[victim.gold].mirrored : !this.entityList.sprites[victim.gold].mirrored;
        final Rect bounds = this.renderer.getBounds(this.entityList.sprites[victim.gold], victim.sprite, mirrored);
        final PlayerState playerState = (PlayerState) this.moverHandlers.player.state;
        boolean critical = false;
        Battle.setupDamage(weapon, hit, damage, attacker.facingRight);
        attacker.target = victim;
        if (victim.stance == 0 && PlayerHandler.hasBuff(this.moverHandlers.player, 0)) {
            weapon.damage = this.moverHandlers.getSkillValue(6);
        } else if (victim.stance == 1 && PlayerHandler.hasBuff(this.moverHandlers.player, 1)) {
            weapon.damage = this.moverHandlers.getSkillValue(7);
        }
        // The stun step and the talent 11 crit bonus are exclusive: when the stun fires, the
        // talent bonus is not rolled on this hit. The stun needs weapon 0, a victim of kind 1 or 4
        // with stance other than 1, effect 0 not already active, talent 9 above zero, and a
        // successful chance roll.
        if (playerState.currentWeapon == 0 && victim.stance != 1 && (victim.kind == 1 || victim.kind == 4) && !victim.statusEffects[0].active
                && playerState.talents[9] > 0 && this.mapData.chance(this.moverHandlers.getSkillChance((short) 9))) {
            // The state change goes to the victim's owner, but the effect 0 duration is written on
            // the victim itself. For an entity whose owner is itself these are the same object.
            this.objectHandlers.setState(victim.owner, 0);
            victim.statusEffects[0].duration = (short) this.moverHandlers.getSkillDuration(9);
        } else if (playerState.currentWeapon == 0 && playerState.talents[11] != 0 && this.mapData.chance(this.moverHandlers.getSkillChance((short) 8))) {
            critical = true;
            weapon.damage += this.moverHandlers.getSkillBonus(8);
        }
        final PlayerState currentState = (PlayerState) this.moverHandlers.player.state;
        if (this.moverHandlers.hasSkill(0)) {
            weapon.damage += this.moverHandlers.skills[0].levelValues[this.mapData.progress.skillLevels[0]];
        }
        if (PlayerHandler.hasBuff(this.moverHandlers.player, 3)) {
            weapon.damage <<= 1;
        }
        // This second crit roll is separate from the talent 11 roll above. Both can set critical
        // on the same hit, but only this one doubles the damage.
        if (this.mapData.chance(currentState.weapons[currentState.currentWeapon].critChance) && currentState.chargeLevel >= 0) {
            critical = true;
            weapon.damage <<= 1;
        }
        // The number popups appear before applyHit runs, so they show even when the hit is then
        // refused. An area hit shows the damage argument as passed in. The other two popups show
        // weapon.damage after all the bonuses.
        if (areaHit) {
            this.textRenderer.showPopup(4, this.gameState.randomBetween(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.gameState.randomBetween(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), damage, critical);
        } else if (critical) {
            this.textRenderer.showPopup(3, this.gameState.randomBetween(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.gameState.randomBetween(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), weapon.damage, false);
        } else {
            this.textRenderer.showPopup(2, this.gameState.randomBetween(victim.position.x + bounds.x, victim.position.x + bounds.x + bounds.width),
                    this.gameState.randomBetween(victim.position.y + bounds.y, victim.position.y + bounds.y + bounds.height), weapon.damage, false);
        }
        // The header popup, the sound, the flash and the heal only happen when applyHit accepts
        // the hit. Type 38 never gets the header popup.
        if (this.collisionChecker.applyHit(attacker, victim, hitType, weapon)) {
            if (victim.gold != 38) {
                this.textRenderer.showPopup(1, victim.position.x + bounds.x + (bounds.width >> 1), victim.position.y + bounds.y, weapon.damage, critical);
            }
            if (critical) {
                this.soundPlayer.play(1, 4);
            }
            this.textRenderer.flash(critical);
            // skill 3 heals the attacker by a share of the damage dealt
            if (this.moverHandlers.hasSkill(3)) {
                // Example: 60 damage with a level value of 10 heals 60 * 10 / 100 = 6 hp. Integer
                // division rounds the share down, so a hit of 9 at 10 percent heals nothing.
                attacker.hp += weapon.damage * this.moverHandlers.skills[3].levelValues[this.mapData.progress.skillLevels[3]] / 100;
                if (attacker.hp > attacker.maxHp) {
                    attacker.hp = attacker.maxHp;
                }
            }
        }
    }

    /**
     * Only kind 5 targets of types 49, 51, 55, 62, 63, 64 and 65 are tested. Scanning stops at the
     * first overlap, and the method always returns false, so callers cannot use the result to
     * detect a hit.
     */
    public final boolean checkChargeHit(final Entity attacker, final int hitType, final int damage) {
        final boolean mirrored = attacker.facingRight ? this.entityList.sprites[attacker.gold].mirrored : !this.entityList.sprites[attacker.gold].mirrored;
        if (this.entityList.list == null) {
            return false;
        }
        final int count = this.entityList.list.size;
        for (int i = 0; i < count; ++i) {
            final Entity other = (Entity) this.entityList.list.get(i);
            final boolean otherMirrored = other.facingRight ? this.entityList.sprites[other.gold].mirrored : !this.entityList.sprites[other.gold].mirrored;
            if (!other.untargetable && attacker.id != other.id && other.kind == 5) {
                if (other.gold == 11 || other.gold == 10) {
                    if (other.inventory.current == 8) {
                        continue;
                    }
                }
                if (other.gold == 55 || other.gold == 62 || other.gold == 63 || other.gold == 51 || other.gold == 64 || other.gold == 49
                        || other.gold == 65) {
                    final Rect box = this.scratchRect;
                    final Rect otherBox = this.rectA;
                    final Rect overlap = this.rectB;
                    // Bounds are fetched unmirrored and mirrored by hand: the left edge becomes x
                    // - bounds.x - width. Example: bounds x -10 and width 30 at x 100 give 90 to
                    // 120 unmirrored and 80 to 110 mirrored. The front half is then 105 to 120 or
                    // 80 to 95. With an odd width such as 31, the kept part is 16 wide.
                    final Rect bounds = this.renderer.getBounds(this.entityList.sprites[attacker.gold], attacker.sprite, false);
                    // only the front half of the attacker's box counts
                    if (mirrored) {
                        final int left = -bounds.x + attacker.position.x;
                        App.setRect(box, left - bounds.width, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        box.width -= box.width / 2;
                    } else {
                        App.setRect(box, bounds.x + attacker.position.x, bounds.y + attacker.position.y, bounds.width, bounds.height);
                        box.x += box.width / 2;
                        box.width -= box.width / 2;
                    }
                    final Rect otherBounds = this.renderer.getBounds(this.entityList.sprites[other.gold], other.sprite, false);
                    if (otherMirrored) {
                        final int left = -otherBounds.x + other.position.x;
                        App.setRect(otherBox, left - otherBounds.width, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                    } else {
                        App.setRect(otherBox, otherBounds.x + other.position.x, otherBounds.y + other.position.y, otherBounds.width, otherBounds.height);
                    }
                    if (this.gameState.intersect(overlap, box, otherBox)) {
                        final Weapon weapon = new Weapon();
                        // Charge hits always use hit code 10, whatever hitType is passed.
                        Battle.setupDamage(weapon, 10, damage, attacker.facingRight);
                        if (this.collisionChecker.applyHit(attacker, other, 0, weapon)) {
                            this.textRenderer.showPopup(2, this.gameState.randomBetween(overlap.x, overlap.x + overlap.width),
                                    this.gameState.randomBetween(overlap.y, overlap.y + overlap.height), damage, false);
                            this.textRenderer.flash(false);
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws only on-screen type 71 entities, which updateEntities leaves out. Culling uses the
     * unmirrored bounds, whatever the facing.
     */
    public final void drawType71Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.size;
            final Rect view = this.scratchRect;
            App.setRect(view, this.tileMap.map.viewX * this.tileMap.map.tileWidth, this.tileMap.map.viewY * this.tileMap.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Entity entity = (Entity) this.entityList.list.get(i);
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, false);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                if (this.gameState.intersect(overlap, box, view) && entity.gold == 71) {
                    this.dispatchCancel(entity.timer, entity);
                }
            }
        }
    }

    /**
     * Draws on-screen kind 3 entities other than type 70, the ones updateEntities leaves out.
     */
    public final void drawKind3Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.size;
            final Rect view = this.scratchRect;
            App.setRect(view, this.tileMap.map.viewX * this.tileMap.map.tileWidth, this.tileMap.map.viewY * this.tileMap.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Entity entity = (Entity) this.entityList.list.get(i);
                if (this.getKind(entity) == 3 && entity.gold != 70) {
                    final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, false);
                    final Rect box = this.rectA;
                    final Rect overlap = this.rectB;
                    App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                    if (this.gameState.intersect(overlap, box, view)) {
                        this.dispatchCancel(entity.timer, entity);
                    }
                }
            }
        }
    }

    /**
     * Draws on-screen type 70 entities, which updateEntities and drawKind3Entities both leave out.
     */
    public final void drawType70Entities() {
        if (this.entityList.list != null) {
            final int count = this.entityList.list.size;
            final Rect view = this.scratchRect;
            App.setRect(view, this.tileMap.map.viewX * this.tileMap.map.tileWidth, this.tileMap.map.viewY * this.tileMap.map.tileHeight, 240, 320);
            for (int i = 0; i < count; ++i) {
                final Entity entity = (Entity) this.entityList.list.get(i);
                final Rect bounds = this.renderer.getBounds(this.entityList.sprites[entity.gold], entity.sprite, false);
                final Rect box = this.rectA;
                final Rect overlap = this.rectB;
                App.setRect(box, entity.position.x + bounds.x, entity.position.y + bounds.y, bounds.width, bounds.height);
                if (this.gameState.intersect(overlap, box, view) && entity.gold == 70) {
                    this.dispatchCancel(entity.timer, entity);
                }
            }
        }
    }
}
