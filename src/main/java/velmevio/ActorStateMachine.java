package velmevio;

/**
 * Regular enemies and the boss helpers (EntityManager types 1-25, 47, 53, 60, 72-74; ActionDispatcher
 * groups 2, 4, 7, 9, 20, 24-26, 28, 30-33, 35, 39, 43, 44). The types that share a draw and update
 * handler in EntityManager share a group: 1-3 g2, 4-6 g4, 7-8 g20, 9-11 g9 (10 and 11 burrow in code
 * 8, which EntityManager draws apart and keeps out of hits), 12-13 g24, 14-16 g25, 17 g26, 18-19 g28
 * (EntityManager puts them back in 28 on removal), 20-21 g30, 22-23 g31, 24-25 g32 (turrets and
 * spikes facing left), 47 g33 (the summoner's minion), 53 g35 (the big boss's guard), 60 g39 (its
 * soldier), 72 g7 (particle, takes no events), 73 g43, 74 g44.
 * Code 0 of a group is the primary code: it moves the actor and takes the events (hits, and the
 * script's walk, idle and animation requests). The other codes are the states ActionDispatcher
 * enters with their animation. From the entity table: maxHp, pushRange..maxRange (columns at which
 * the type attacks) and width (the money it pays on death).
 */
public final class ActorStateMachine {
    private App game = App.instance;
    private ActionDispatcher dispatcher;
    private EntityManager entities;
    private SpriteRenderer renderer;
    private PlayerActions actions;
    private GameCanvas canvas;
    private ActorStateMachine2 projectiles;

    /** Must run before any handler; every field except game is null until then. */
    public final void bindServices() {
        dispatcher = game.actionDispatcher;
        entities = game.entityManager;
        renderer = game.spriteRenderer;
        actions = game.playerActions;
        canvas = game.gameCanvas;
        projectiles = game.actorStateMachine2;
    }

    public final void initType1(Actor a) {
        init(a, 2, new WaveState(), 5);
    }

    public final void drawType1(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType1(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType2(Actor a) {
        initType1(a);
    }

    public final void initType3(Actor a) {
        initType1(a);
    }

    public final void initType4(Actor a) {
        init(a, 4, new FlyState(), 9);
    }

    public final void drawType4(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType4(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType5(Actor a) {
        initType4(a);
    }

    public final void initType6(Actor a) {
        initType4(a);
    }

    public final void initType7(Actor a) {
        init(a, 20, null, 7);
    }

    public final void drawType7(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType7(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType8(Actor a) {
        initType7(a);
    }

    public final void initType9(Actor a) {
        init(a, 9, new JumpState(), 7);
    }

    public final void drawType9(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType9(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType10(Actor a) {
        initType9(a);
    }

    public final void initType11(Actor a) {
        initType9(a);
    }

    public final void initType12(Actor a) {
        init(a, 24, new TimerState(), 9);
    }

    public final void drawType12(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType12(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType13(Actor a) {
        initType12(a);
    }

    public final void initType14(Actor a) {
        init(a, 25, new Speed(), 1);
    }

    public final void drawType14(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType14(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType17(Actor a) {
        init(a, 26, null, 5);
    }

    public final void drawType17(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType17(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType18(Actor a) {
        init(a, 28, new HealthState(), 6);
    }

    public final void drawType18(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType18(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType19(Actor a) {
        initType18(a);
    }

    public final void initType20(Actor a) {
        initTurret(a, 30, new RechargeState());
    }

    public final void drawType20(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType20(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType21(Actor a) {
        initType20(a);
    }

    public final void initType22(Actor a) {
        initTurret(a, 31, new Gauge());
    }

    public final void drawType22(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType22(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType23(Actor a) {
        initType22(a);
    }

    public final void initType24(Actor a) {
        initTurret(a, 32, null);
    }

    public final void drawType24(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType24(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType25(Actor a) {
        initType24(a);
    }

    public final void initType47(Actor a) {
        initTurret(a, 33, null);
    }

    public final void drawType47(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType47(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType53(Actor a) {
        init(a, 35, new DelayState(), 1);
    }

    public final void drawType53(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType53(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType60(Actor a) {
        init(a, 39, null, 1);
    }

    public final void drawType60(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType60(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType72(Actor a) {
        a.behaviorId = 7;
        dispatcher.changeState(a.behaviorId, a.action, 0);
        a.action.primary = -1;
    }

    public final void drawType72(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType72(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType73(Actor a) {
        init(a, 43, null, 1);
    }

    public final void drawType73(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType73(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    public final void initType74(Actor a) {
        init(a, 44, null, 2);
    }

    public final void drawType74(Actor a) {
        entities.drawEntity(a);
    }

    public final void updateType74(Actor a) {
        dispatcher.applyCodes(a.behaviorId, a.action);
    }

    // === group 2 (types 1-3): 1 walk, 2 hurt, 3 death, 4 attack, 5 stand, 6 stunned ===

    public final void onUpdate2_0(Actor a) {
        base(a, 6);
    }

    public final boolean onEvent2_0(Actor a, GameEvent e) {
        return event(a, e, 1, 5, 2, -1, 3);
    }

    public final void onUpdate2_1(Actor a) {
        walk(a, 3, 5, 4);
    }

    public final void onUpdate2_2(Actor a) {
        recover(a, 5);
    }

    public final void onUpdate2_3(Actor a) {
        die(a);
    }

    public final void onUpdate2_4(Actor a) {
        attack(a, 5, 8);
    }

    public final void onUpdate2_5(Actor a) {
        idle(a, frame(a), 1, 1, 4);
    }

    public final void onUpdate2_6(Actor a) {
        stunned(a, --((WaveState) a.state).timer, 5);
    }

    // === group 4 (types 4-6): 1 walk, 2 run, 3 hurt, 4 attack, 5 knocked down, 6 death, 7 shot,
    // 8 smash (front effect 9), 9 stand, 10 stunned ===

    public final void onUpdate4_0(Actor a) {
        base(a, 10);
    }

    public final boolean onEvent4_0(Actor a, GameEvent e) {
        return event(a, e, 1, 9, 3, 5, 6);
    }

    public final void onUpdate4_1(Actor a) {
        walk(a, 2, 9, pick(4, 8));
    }

    public final void onUpdate4_2(Actor a) {
        walk(a, 5, 9, 8);
    }

    public final void onUpdate4_3(Actor a) {
        recover(a, 9);
    }

    public final void onUpdate4_4(Actor a) {
        attack(a, 9, 12);
    }

    public final void onUpdate4_5(Actor a) {
        recover(a, 9);
    }

    public final void onUpdate4_6(Actor a) {
        die(a);
    }

    public final void onEnter4_7(Actor a) {
        EntityManager.faceTarget(a, a.target);
        EntityManager.setNextAnim(a, 7);
    }

    /** The shot leaves straight ahead at the end of the animation. */
    public final void onUpdate4_7(Actor a) {
        if (layer(a)) {
            projectiles.spawnJumper(a.position.x, a.position.y - 24, 0, a.hostile, a.facingRight, 0, 0, 0);
            to(a, 9);
        }
    }

    public final void onUpdate4_8(Actor a) {
        attack(a, 9, 16);
    }

    public final void onUpdate4_9(Actor a) {
        idle(a, frame(a), 1, pick(1, pick(2, 7)), pick(4, 8));
    }

    public final void onUpdate4_10(Actor a) {
        stunned(a, --((FlyState) a.state).timer, 9);
    }

    // === group 7 (type 72, particles): 0 burst, 1 debris flying, 2 fading; no events ===

    public final void onEnter7_0(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void onUpdate7_0(Actor a) {
        if (frame(a)) {
            to(a, 1);
        }
    }

    public final void onEnter7_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
        StatusReset.launch(a.motion, game.randomInt(-4, 4), game.randomInt(20, 50), 64);
    }

    public final void onUpdate7_1(Actor a) {
        actions.moveActor(a);
        frame(a);
        if (!a.motion.airborne) {
            to(a, 2);
        }
    }

    public final void onUpdate7_2(Actor a) {
        if (layer(a)) {
            a.visible = false;
        }
    }

    // === group 9 (types 9-11): 1 walk, 2 jump, 3 attack, 4 hurt, 5 knocked down, 6 death, 7 stand,
    // 8 burrowed (types 10 and 11), 9 emerging attack, 10 bomb throw, 11 landing, 12 stunned ===

    public final void onUpdate9_0(Actor a) {
        base(a, 12);
    }

    public final boolean onEvent9_0(Actor a, GameEvent e) {
        return event(a, e, 1, 7, 4, 5, 6);
    }

    public final void onUpdate9_1(Actor a) {
        walk(a, 3, 7, 3);
    }

    /** step 0 takes off toward the facing side; the jump hurts what it touches until it lands. */
    public final void onUpdate9_2(Actor a) {
        JumpState jump = (JumpState) a.state;
        frame(a);
        if (jump.step == 0) {
            jump.step = 1;
            StatusReset.launch(a.motion, a.facingRight ? 4 : -4, 60, 64);
            return;
        }
        entities.collideWith(a, 0, 10);
        if (!a.motion.airborne) {
            to(a, 11);
        }
    }

    public final void onUpdate9_3(Actor a) {
        attack(a, 7, 10);
    }

    public final void onUpdate9_4(Actor a) {
        recover(a, 7);
    }

    public final void onUpdate9_5(Actor a) {
        recover(a, 7);
    }

    public final void onUpdate9_6(Actor a) {
        die(a);
    }

    public final void onEnter9_7(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 7);
    }

    public final void onUpdate9_7(Actor a) {
        idle(a, frame(a), 1, a.spriteId == 9 ? pick(1, pick(2, 10)) : 8, 3);
    }

    /** Moves under the ground toward the hero and comes up in attack range, or after 60 ticks. */
    public final void onUpdate9_8(Actor a) {
        frame(a);
        if (entities.findNearbyEntity(a)) {
            EntityManager.faceTarget(a, a.target);
        }
        EntityManager.setEntitySpeed(a, 4);
        if (entities.findBlockerBehind(a) || ++a.motion.timer > 60) {
            a.motion.timer = 0;
            EntityManager.setEntitySpeed(a, 0);
            to(a, 9);
        }
    }

    public final void onUpdate9_9(Actor a) {
        attack(a, 7, 14);
    }

    /** The bomb is lobbed at the target's tile at the end of the animation. */
    public final void onUpdate9_10(Actor a) {
        if (layer(a)) {
            projectiles.spawnStunned(a.position.x, a.position.y, a.target.tile.x, a.target.tile.y, a.hostile, a.facingRight, (short) 12);
            to(a, 7);
        }
    }

    public final void onUpdate9_11(Actor a) {
        recover(a, 7);
    }

    public final void onUpdate9_12(Actor a) {
        stunned(a, --((JumpState) a.state).timer, 7);
    }

    // === group 20 (types 7, 8): 1 shield walk, 2 charge, 3 walk, 4 attack, 5 hurt, 6 death, 7 stand,
    // 8 stunned, 9 blow blocked, 10 knocked down. The shield (1, 9) stops all but launching blows ===

    public final void onUpdate20_0(Actor a) {
        base(a, 8);
    }

    public final boolean onEvent20_0(Actor a, GameEvent e) {
        return event(a, e, 3, 7, 5, 10, 6);
    }

    public final void onUpdate20_1(Actor a) {
        walk(a, 1, 7, 4);
    }

    public final boolean onEvent20_1(Actor a, GameEvent e) {
        return guard(a, e, 9);
    }

    /** Charges for 20 ticks (code 2 starts the timer at 0), hurting what it runs into. */
    public final void onUpdate20_2(Actor a) {
        frame(a);
        EntityManager.setEntitySpeed(a, 6);
        entities.collideWith(a, 0, 12);
        if (++a.motion.timer > 20 || entities.isBlockedAhead(a)) {
            EntityManager.setEntitySpeed(a, 0);
            to(a, 7);
        }
    }

    public final void onUpdate20_3(Actor a) {
        walk(a, 3, 7, 4);
    }

    public final void onUpdate20_4(Actor a) {
        attack(a, 7, 10);
    }

    public final void onUpdate20_5(Actor a) {
        recover(a, 7);
    }

    public final void onEnter20_6(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 6);
    }

    public final void onUpdate20_6(Actor a) {
        die(a);
    }

    public final void onUpdate20_7(Actor a) {
        idle(a, frame(a), 3, pick(1, pick(2, 3)), 4);
    }

    public final void onUpdate20_8(Actor a) {
        stunned(a, -1, 7);
    }

    public final void onUpdate20_9(Actor a) {
        recover(a, 1);
    }

    public final boolean onEvent20_9(Actor a, GameEvent e) {
        return guard(a, e, 9);
    }

    public final void onUpdate20_10(Actor a) {
        recover(a, 7);
    }

    /** While down, blows only take hp. */
    public final boolean onEvent20_10(Actor a, GameEvent e) {
        return event(a, e, 3, 7, -1, -1, 6);
    }

    // === group 24 (types 12, 13): 1 walk, 2 punch, 3 heavy blow, 4 hurt, 5 knocked down, 6 caught
    // (event 6; each event 11 sinks it a pixel), 7 taunt, 8 death, 9 stand (5 ticks), 10 getting up,
    // 11 step back, 12 dash, 13 jump attack, 14 shot ===

    public final void onUpdate24_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent24_0(Actor a, GameEvent e) {
        if (e.type == 6) {
            to(a, 6);
            return true;
        }
        return event(a, e, 1, 9, 4, 5, 8);
    }

    public final void onUpdate24_1(Actor a) {
        walk(a, 3, 9, pick(2, 3));
    }

    public final void onUpdate24_2(Actor a) {
        attack(a, 9, 9);
    }

    public final void onUpdate24_3(Actor a) {
        attack(a, 11, 12);
    }

    public final void onUpdate24_4(Actor a) {
        recover(a, 9);
    }

    public final void onUpdate24_5(Actor a) {
        recover(a, 10);
    }

    public final void onEnter24_6(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 4);
        a.offsetY = 0;
    }

    /** Sunk 20 pixels deep, the actor is gone. */
    public final void onUpdate24_6(Actor a) {
        frame(a);
        if (a.offsetY > 20) {
            a.dead = true;
            remove(a);
        }
    }

    public final void onEnter24_7(Actor a) {
        EntityManager.faceTarget(a, a.target);
        EntityManager.setNextAnim(a, 7);
    }

    public final void onUpdate24_7(Actor a) {
        if (layer(a)) {
            to(a, 12);
        }
    }

    public final void onUpdate24_8(Actor a) {
        die(a);
    }

    public final void onUpdate24_9(Actor a) {
        frame(a);
        idle(a, --((TimerState) a.state).ticks < 0, 1, pick(1, pick(7, 13)), pick(2, pick(3, 14)));
    }

    public final void onUpdate24_10(Actor a) {
        recover(a, 9);
    }

    public final void onUpdate24_11(Actor a) {
        if (layer(a)) {
            EntityManager.setEntitySpeed(a, 0);
            to(a, 9);
        } else {
            EntityManager.setEntitySpeed(a, -4);
        }
    }

    public final void onUpdate24_12(Actor a) {
        if (layer(a)) {
            EntityManager.setEntitySpeed(a, 0);
            to(a, 9);
        } else {
            EntityManager.setEntitySpeed(a, 7);
            entities.collideWith(a, 0, 12);
        }
    }

    public final void onEnter24_13(Actor a) {
        EntityManager.setNextAnim(a, 11);
        StatusReset.launch(a.motion, a.facingRight ? 4 : -4, 60, 64);
    }

    public final void onUpdate24_13(Actor a) {
        frame(a);
        entities.collideWith(a, 0, 10);
        if (!a.motion.airborne) {
            to(a, 10);
        }
    }

    public final void onUpdate24_14(Actor a) {
        if (layer(a)) {
            fire(a);
            to(a, 9);
        }
    }

    // === group 25 (types 14-16): 1 stand, 2 charge (Speed value, slowing down), 3 walk, 4 death,
    // 5 attack, 6 hurt, 7 knocked down, 8 rolling shot, 9 stunned ===

    public final void onUpdate25_0(Actor a) {
        base(a, 9);
    }

    public final boolean onEvent25_0(Actor a, GameEvent e) {
        return event(a, e, 3, 1, 6, 7, 4);
    }

    public final void onUpdate25_1(Actor a) {
        idle(a, frame(a), 3, pick(3, pick(2, 8)), 5);
    }

    public final void onUpdate25_2(Actor a) {
        Speed speed = (Speed) a.state;
        frame(a);
        EntityManager.setEntitySpeed(a, speed.value);
        entities.collideWith(a, 0, 10);
        if (--speed.value < 0 || entities.isBlockedAhead(a)) {
            EntityManager.setEntitySpeed(a, 0);
            to(a, 1);
        }
    }

    public final void onUpdate25_3(Actor a) {
        walk(a, 2, 1, 5);
    }

    public final void onUpdate25_4(Actor a) {
        die(a);
    }

    public final void onUpdate25_5(Actor a) {
        attack(a, 1, 10);
    }

    public final void onUpdate25_6(Actor a) {
        recover(a, 1);
    }

    public final void onUpdate25_7(Actor a) {
        recover(a, 1);
    }

    public final void onUpdate25_8(Actor a) {
        if (layer(a)) {
            projectiles.spawnRoller(a.position.x, a.position.y - 8, a.hostile, a.facingRight, (short) 10);
            to(a, 1);
        }
    }

    public final void onEnter25_9(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate25_9(Actor a) {
        stunned(a, -1, 1);
    }

    // === group 26 (type 17): 1 walk, 2 attack, 3 hurt, 4 death, 5 stand, 6 stunned ===

    public final void onUpdate26_0(Actor a) {
        base(a, 6);
    }

    public final boolean onEvent26_0(Actor a, GameEvent e) {
        return event(a, e, 1, 5, 3, -1, 4);
    }

    public final void onUpdate26_1(Actor a) {
        walk(a, 4, 5, 2);
    }

    public final void onUpdate26_2(Actor a) {
        attack(a, 5, 8);
    }

    public final void onUpdate26_3(Actor a) {
        recover(a, 5);
    }

    public final void onEnter26_4(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate26_4(Actor a) {
        die(a);
    }

    public final void onUpdate26_5(Actor a) {
        idle(a, frame(a), 1, 1, 2);
    }

    public final void onUpdate26_6(Actor a) {
        stunned(a, -1, 5);
    }

    // === group 28 (types 18, 19): 1 walk, 2 attack, 3 hurt, 4 death, 5 breath (front effect 6),
    // 6 stand, 7 stunned ===

    public final void onUpdate28_0(Actor a) {
        base(a, 7);
    }

    public final boolean onEvent28_0(Actor a, GameEvent e) {
        return event(a, e, 1, 6, 3, -1, 4);
    }

    public final void onUpdate28_1(Actor a) {
        walk(a, 2, 6, pick(2, 5));
    }

    public final void onUpdate28_2(Actor a) {
        attack(a, 6, 10);
    }

    public final void onUpdate28_3(Actor a) {
        recover(a, 6);
    }

    public final void onUpdate28_4(Actor a) {
        die(a);
    }

    /** Code 5 has no exit work, so the front effect is taken off here. */
    public final void onUpdate28_5(Actor a) {
        if (layer(a)) {
            a.frontEffect.group = -1;
            to(a, 6);
        } else {
            entities.collideWith(a, 0, 14);
        }
    }

    public final void onUpdate28_6(Actor a) {
        idle(a, frame(a), 1, 1, pick(2, 5));
    }

    public final void onUpdate28_7(Actor a) {
        stunned(a, --((HealthState) a.state).timer, 6);
    }

    // === group 30 (types 20, 21): 1 shot, 2 watch, 3 reload (RechargeState, 50 ticks) ===

    public final void onUpdate30_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent30_0(Actor a, GameEvent e) {
        return event(a, e, 2, 2, -1, -1, -1);
    }

    public final void onUpdate30_1(Actor a) {
        if (layer(a)) {
            projectiles.spawnFloater(a.position.x + (a.facingRight ? 16 : -16), a.position.y - 16, a.hostile, a.facingRight, (short) 8);
            to(a, 3);
        }
    }

    /** Fires only at a hero in range in front of it. */
    public final void onUpdate30_2(Actor a) {
        if (watch(a) && !EntityManager.canAdvance(a, a.target.tile.x)) {
            to(a, 1);
        }
    }

    public final void onUpdate30_3(Actor a) {
        frame(a);
        if (--((RechargeState) a.state).ticks < 0) {
            to(a, 2);
        }
    }

    // === group 31 (types 22, 23): 1 aimed shot, 2 watch, 3 reload (Gauge, 40 ticks) ===

    public final void onUpdate31_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent31_0(Actor a, GameEvent e) {
        return event(a, e, 2, 2, -1, -1, -1);
    }

    public final void onUpdate31_1(Actor a) {
        if (layer(a)) {
            projectiles.spawnJumper(a.position.x, a.position.y - 16, 3, a.hostile, a.facingRight, 0, a.target.position.x, a.target.position.y - 16);
            to(a, 3);
        }
    }

    public final void onUpdate31_2(Actor a) {
        if (watch(a)) {
            to(a, 1);
        }
    }

    public final void onUpdate31_3(Actor a) {
        frame(a);
        if (--((Gauge) a.state).level < 0) {
            to(a, 2);
        }
    }

    // === group 32 (types 24, 25): 1 strike, 2 watch ===

    public final void onUpdate32_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent32_0(Actor a, GameEvent e) {
        return event(a, e, 2, 2, -1, -1, -1);
    }

    public final void onUpdate32_1(Actor a) {
        attack(a, 2, 10);
    }

    public final void onUpdate32_2(Actor a) {
        if (watch(a)) {
            to(a, 1);
        }
    }

    // === group 33 (type 47, the summoner's minion): 0 appears, 1 walk, 2 attack, 3 death; it does
    // not flinch ===

    public final void onEnter33_0(Actor a) {
        EntityManager.setNextAnim(a, 0);
    }

    public final void onUpdate33_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent33_0(Actor a, GameEvent e) {
        return event(a, e, 1, 1, -1, -1, 3);
    }

    public final void onEnter33_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void onUpdate33_1(Actor a) {
        walk(a, 3, 1, 2);
    }

    public final void onEnter33_2(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 2);
    }

    public final void onUpdate33_2(Actor a) {
        attack(a, 1, 8);
    }

    public final void onEnter33_3(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 3);
    }

    public final void onUpdate33_3(Actor a) {
        die(a);
    }

    // === group 35 (type 53, the big boss's guard): 1 walk, 2 guard, 3 attack, 4 hurt, 5 death,
    // 6 heavy blow (front effect 7). A blow while the guard is ready (DelayState ticks run out;
    // leaving code 2 sets 80) is guarded instead of taken ===

    public final void onUpdate35_0(Actor a) {
        base(a, -1);
        ((DelayState) a.state).ticks--;
    }

    public final boolean onEvent35_0(Actor a, GameEvent e) {
        if (!a.dead && (a.action.code == 2 || ((DelayState) a.state).ticks < 0) && guard(a, e, 2)) {
            return true;
        }
        return event(a, e, 1, 1, 4, -1, 5);
    }

    public final void onEnter35_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void onUpdate35_1(Actor a) {
        walk(a, 3, 1, pick(3, 6));
    }

    public final void onEnter35_2(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 2);
    }

    public final void onUpdate35_2(Actor a) {
        recover(a, 1);
    }

    public final void onEnter35_3(Actor a) {
        EntityManager.setNextAnim(a, 3);
    }

    public final void onUpdate35_3(Actor a) {
        attack(a, 1, 10);
    }

    public final void onEnter35_4(Actor a) {
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate35_4(Actor a) {
        recover(a, 1);
    }

    public final void onEnter35_5(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 5);
    }

    public final void onUpdate35_5(Actor a) {
        die(a);
    }

    public final void onEnter35_6(Actor a) {
        EntityManager.setNextAnim(a, 6);
        SpriteRenderer.resetState(a.frontEffect);
        a.frontEffect.group = 7;
    }

    public final void onUpdate35_6(Actor a) {
        attack(a, 1, 14);
    }

    // === group 39 (type 60, the big boss's soldier): 1 walk, 2 slash (front effect 8), 3 shot (front
    // effect 9), 4 hurt, 5 knocked down, 6 death, 7 stand, 8 stunned, 9 jump, 10 landing ===

    public final void onUpdate39_0(Actor a) {
        base(a, 8);
    }

    public final boolean onEvent39_0(Actor a, GameEvent e) {
        return event(a, e, 1, 7, 4, 5, 6);
    }

    public final void onEnter39_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void onUpdate39_1(Actor a) {
        walk(a, 3, 7, pick(2, 3));
    }

    public final void onEnter39_2(Actor a) {
        EntityManager.setNextAnim(a, 2);
        SpriteRenderer.resetState(a.frontEffect);
        a.frontEffect.group = 8;
    }

    public final void onUpdate39_2(Actor a) {
        attack(a, 7, 10);
    }

    public final void onEnter39_3(Actor a) {
        EntityManager.setNextAnim(a, 3);
        SpriteRenderer.resetState(a.frontEffect);
        a.frontEffect.group = 9;
    }

    public final void onUpdate39_3(Actor a) {
        if (layer(a)) {
            projectiles.spawnBurst(a.position.x, a.position.y - 20, a.hostile, a.facingRight, (short) 10);
            to(a, 7);
        }
    }

    public final void onEnter39_4(Actor a) {
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate39_4(Actor a) {
        recover(a, 7);
    }

    public final void onEnter39_5(Actor a) {
        EntityManager.setNextAnim(a, 5);
    }

    public final void onUpdate39_5(Actor a) {
        recover(a, 7);
    }

    public final void onEnter39_6(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 6);
    }

    public final void onUpdate39_6(Actor a) {
        die(a);
    }

    public final void onEnter39_7(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 0);
    }

    public final void onUpdate39_7(Actor a) {
        idle(a, frame(a), 1, pick(1, 9), pick(2, 3));
    }

    public final void onEnter39_8(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 7);
    }

    public final void onUpdate39_8(Actor a) {
        stunned(a, -1, 7);
    }

    public final void onEnter39_9(Actor a) {
        EntityManager.setNextAnim(a, 8);
        StatusReset.launch(a.motion, a.facingRight ? 4 : -4, 70, 64);
    }

    public final void onUpdate39_9(Actor a) {
        frame(a);
        if (!a.motion.airborne) {
            to(a, 10);
        }
    }

    public final void onEnter39_10(Actor a) {
        EntityManager.setNextAnim(a, 9);
    }

    public final void onUpdate39_10(Actor a) {
        recover(a, 7);
    }

    // === group 43 (type 73): 1 walk, 2 attack, 3 hurt, 4 death ===

    public final void onUpdate43_0(Actor a) {
        base(a, -1);
    }

    public final boolean onEvent43_0(Actor a, GameEvent e) {
        return event(a, e, 1, 1, 3, -1, 4);
    }

    public final void onEnter43_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void onUpdate43_1(Actor a) {
        walk(a, 2, 1, 2);
    }

    public final void onEnter43_2(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 2);
    }

    public final void onUpdate43_2(Actor a) {
        attack(a, 1, 12);
    }

    public final void onEnter43_3(Actor a) {
        EntityManager.setNextAnim(a, 3);
    }

    public final void onUpdate43_3(Actor a) {
        recover(a, 1);
    }

    public final void onEnter43_4(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate43_4(Actor a) {
        die(a);
    }

    // === group 44 (type 74): 1 walk, 2 stand, 3 attack, 4 shot, 5 hurt, 6 heavy blow (front effect
    // 6), 7 death, 8 stunned ===

    public final void onUpdate44_0(Actor a) {
        base(a, 8);
    }

    public final boolean onEvent44_0(Actor a, GameEvent e) {
        return event(a, e, 1, 2, 5, -1, 7);
    }

    public final void onEnter44_1(Actor a) {
        EntityManager.setNextAnim(a, 1);
    }

    public final void onUpdate44_1(Actor a) {
        walk(a, 3, 2, pick(3, 6));
    }

    public final void onEnter44_2(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 0);
    }

    public final void onUpdate44_2(Actor a) {
        idle(a, frame(a), 1, pick(1, 4), pick(3, 6));
    }

    public final void onEnter44_3(Actor a) {
        EntityManager.setNextAnim(a, 2);
    }

    public final void onUpdate44_3(Actor a) {
        attack(a, 2, 10);
    }

    public final void onEnter44_4(Actor a) {
        EntityManager.faceTarget(a, a.target);
        EntityManager.setNextAnim(a, 3);
    }

    public final void onUpdate44_4(Actor a) {
        if (layer(a)) {
            fire(a);
            to(a, 2);
        }
    }

    public final void onEnter44_5(Actor a) {
        EntityManager.setNextAnim(a, 4);
    }

    public final void onUpdate44_5(Actor a) {
        recover(a, 2);
    }

    public final void onEnter44_6(Actor a) {
        EntityManager.setNextAnim(a, 5);
        SpriteRenderer.resetState(a.frontEffect);
        a.frontEffect.group = 6;
    }

    public final void onUpdate44_6(Actor a) {
        attack(a, 2, 16);
    }

    public final void onEnter44_7(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 6);
    }

    public final void onUpdate44_7(Actor a) {
        die(a);
    }

    public final void onEnter44_8(Actor a) {
        EntityManager.setEntitySpeed(a, 0);
        EntityManager.setNextAnim(a, 7);
    }

    public final void onUpdate44_8(Actor a) {
        stunned(a, -1, 2);
    }

    // === spawners used by the bosses (UnitBehavior2); x and y are pixels, the id is returned ===

    /** An explosion particle (type 72) at x, y; the death scenes of the bosses throw several. */
    public final void spawnParticle(int x, int y) {
        Actor a = entities.spawnEntity(72, 0, 0);
        a.position.x = x;
        a.position.y = y;
        entities.clampEntityPosition(a);
    }

    public final int spawnMinion(int x, int y, boolean hostile, boolean facingRight) {
        return spawnAt(47, x, y, hostile, facingRight);
    }

    public final int spawnGuard(int x, int y, boolean hostile, boolean facingRight) {
        return spawnAt(53, x, y, hostile, facingRight);
    }

    public final int spawnSoldier(int x, int y, boolean hostile, boolean facingRight) {
        return spawnAt(60, x, y, hostile, facingRight);
    }

    // === shared steps ===

    private boolean frame(Actor a) {
        return renderer.advanceFrame(entities.entityList.sprites[a.spriteId], a.anim);
    }

    private boolean layer(Actor a) {
        return renderer.advanceLayer(entities.entityList.sprites[a.spriteId], a.anim);
    }

    private void to(Actor a, int code) {
        dispatcher.changeState(a.behaviorId, a.action, code);
    }

    private int pick(int first, int second) {
        return game.randomInt(0, 1) == 0 ? first : second;
    }

    /** Enters the first state; code 0 becomes the primary code. */
    private void init(Actor a, int group, Record2 state, int code) {
        a.state = state;
        a.behaviorId = group;
        to(a, code);
        a.action.primary = 0;
    }

    /** Groups 30-33 enter code 0 itself once (30-32 face left there), then watch (2) or walk (1). */
    private void initTurret(Actor a, int group, Record2 state) {
        a.state = state;
        a.behaviorId = group;
        to(a, 0);
        to(a, group == 33 ? 1 : 2);
        a.action.primary = 0;
    }

    private int spawnAt(int type, int x, int y, boolean hostile, boolean facingRight) {
        Actor a = entities.spawnEntity(type, 0, 0);
        a.position.x = x;
        a.position.y = y;
        a.hostile = hostile;
        a.facingRight = facingRight;
        entities.clampEntityPosition(a);
        return a.id;
    }

    /** Code 0: moves the actor; while status 0 (stun) is on, it is held in its stun code. */
    private void base(Actor a, int stun) {
        actions.moveActor(a);
        if (stun >= 0 && a.statusEffects[0].active && !a.dead && a.action.code != stun) {
            EntityManager.setEntitySpeed(a, 0);
            to(a, stun);
        }
    }

    /**
     * Stands; when ready (mostly at the end of a cycle) it looks for the hero: in attack range it
     * turns to it and attacks, in sight (9 columns) it turns to it and takes the near code (walk to
     * it, or a ranged move), and otherwise now and then it turns round and walks. The animation runs
     * on while paused; only the choice waits.
     */
    private void idle(Actor a, boolean ready, int walk, int near, int attack) {
        if (game.paused || !ready) {
            return;
        }
        if (entities.findBlockerBehind(a)) {
            EntityManager.faceTarget(a, a.target);
            to(a, attack);
        } else if (entities.findNearbyEntity(a)) {
            EntityManager.faceTarget(a, a.target);
            to(a, near);
        } else if (game.randomInt(0, 3) == 0) {
            a.facingRight = !a.facingRight;
            to(a, walk);
        }
    }

    /**
     * Walks at speed, turned to the hero while it is in sight; in attack range it stops and
     * attacks. After 40 steps, or at a wall (where it turns round), it stops and stands.
     */
    private void walk(Actor a, int speed, int stand, int attack) {
        frame(a);
        if (entities.findBlockerBehind(a)) {
            EntityManager.setEntitySpeed(a, 0);
            EntityManager.faceTarget(a, a.target);
            a.motion.timer = 0;
            to(a, attack);
            return;
        }
        if (entities.findNearbyEntity(a)) {
            EntityManager.faceTarget(a, a.target);
        }
        EntityManager.setEntitySpeed(a, speed);
        boolean blocked = entities.isBlockedAhead(a);
        if (++a.motion.timer > 40 || blocked) {
            if (blocked) {
                a.facingRight = !a.facingRight;
            }
            EntityManager.setEntitySpeed(a, 0);
            a.motion.timer = 0;
            to(a, stand);
        }
    }

    /** Turrets and spikes do not turn: true when a hero is in their attack range. */
    private boolean watch(Actor a) {
        frame(a);
        return !game.paused && entities.findBlockerBehind(a);
    }

    /** The hit cards of the animation land through collideWith on each tick they touch. */
    private void attack(Actor a, int stand, int damage) {
        if (layer(a)) {
            to(a, stand);
        } else {
            entities.collideWith(a, 0, damage);
        }
    }

    /** Hurt or knocked down: back to stand once the animation and the knockback flight are over. */
    private void recover(Actor a, int stand) {
        if (layer(a) && !a.motion.airborne) {
            to(a, stand);
        }
    }

    private void die(Actor a) {
        if (layer(a) && !a.motion.airborne) {
            remove(a);
        }
    }

    /** The actor leaves, pays its money (the table's width) and drops its item (GameCanvas). */
    private void remove(Actor a) {
        a.visible = false;
        canvas.addMoney(entities.getMoney(a));
        canvas.dropLoot(a);
    }

    /** Held until its own time (left) has run out and status 0 has ended. */
    private void stunned(Actor a, int left, int stand) {
        frame(a);
        if (left < 0 && !a.statusEffects[0].active) {
            to(a, stand);
        }
    }

    /**
     * Events of the primary code: 0 and 14 are blows and 8 and 11 kill (payload Weapon), 3 walks
     * toward column x (IntValue, script), 4 stands, 12 plays animation n (IntValue, script). The
     * codes passed are the group's walk, stand, hurt, knocked-down and death codes (-1: none).
     */
    private boolean event(Actor a, GameEvent e, int walk, int stand, int hurt, int fall, int death) {
        switch (e.type) {
            case 8:
            case 11:
                a.health = 0;
                // falls through: the blow then takes the actor below 0
            case 0:
            case 14:
                damage(a, e.sender, (Weapon) e.payload, hurt, fall, death);
                return true;
            case 3:
                a.targetCol = (short) ((IntValue) e.payload).value;
                a.facingRight = a.tile.x <= a.targetCol;
                to(a, walk);
                return true;
            case 4:
                to(a, stand);
                return true;
            case 12:
                EntityManager.setNextAnim(a, (byte) ((IntValue) e.payload).value);
                a.anim.layer = 0;
                a.anim.group = (byte) ((IntValue) e.payload).value;
                return true;
            default:
                return false;
        }
    }

    /**
     * A blow takes weapon.level hp and flashes the actor. Actors that can flinch turn to the sender
     * and are knocked back by the weapon (cooldown > 0). At 0 hp: dead, and the death code, or, with
     * none, an explosion and gone at once. A launching blow (12) knocks down where there is a code
     * for it, any other blow hurts.
     */
    private void damage(Actor a, Actor from, Weapon w, int hurt, int fall, int death) {
        a.health -= w.level;
        a.flashing = true;
        if (hurt >= 0) {
            EntityManager.faceTarget(a, from);
            if (w.cooldown > 0) {
                StatusReset.launch(a.motion, w.power, w.range, w.cooldown);
            }
        }
        if (a.health <= 0) {
            a.dead = true;
            if (death >= 0) {
                to(a, death);
            } else {
                canvas.spawnEffect(4, a.position.x, a.position.y - 16, 0, false);
                remove(a);
            }
        } else if (w.weaponType == 12 && fall >= 0) {
            to(a, fall);
        } else if (hurt >= 0) {
            to(a, hurt);
        }
    }

    /** A shield takes every blow but the launching one (12): the actor turns to it and recoils. */
    private boolean guard(Actor a, GameEvent e, int recoil) {
        if ((e.type == 0 || e.type == 14) && ((Weapon) e.payload).weaponType != 12) {
            EntityManager.faceTarget(a, e.sender);
            to(a, recoil);
            return true;
        }
        return false;
    }

    /** A straight shot (Projectile, type 61) from the actor's front. */
    private void fire(Actor a) {
        Actor shot = entities.spawnEntity(61, 0, 0);
        shot.position.x = a.position.x + (a.facingRight ? 16 : -16);
        shot.position.y = a.position.y - 16;
        shot.hostile = a.hostile;
        shot.facingRight = a.facingRight;
        entities.clampEntityPosition(shot);
        EntityManager.setEntitySpeed(shot, 8);
    }
}
