/*
 * Routes a game actor's numeric state codes to the work each one needs: enter work when a code
 * starts, exit work when it ends, per-tick work while it runs, and an event test that reports
 * whether an incoming GameEvent matches. A code only has meaning within its group, and the same
 * group and code pair selects the matching branch in every dispatch method, many of which forward
 * to one of seven handler objects taken from App. An ActionSlot carries the state: its actor, a
 * current code, a primary code ticked alongside it, and the previous code. bindHandlers must run
 * before any branch that reaches a handler; after that, changeState moves a slot between codes and
 * applyCodes ticks it.
 */
package velmevio;

/**
 * Maps numeric action/condition codes to the concrete implementation methods.
 */
public final class ActionDispatcher {
    /**
     * App.instance is read once, when this dispatcher is constructed, so it must already be set by
     * then; bindHandlers later reads every handler from this stored reference rather than from
     * App.instance again.
     */
    private App game = App.instance;
    /**
     * This field and the six below stay null until bindHandlers fills them, so any enter, exit,
     * tick or event branch that calls a handler throws a NullPointerException if it is reached
     * first; branches that only use EntityManager, SpriteRenderer, StatusReset or actor fields
     * work without binding.
     */
    private ActorStateMachine2 actorStateMachine2;
    private ActorStateMachine actorStateMachine;
    private MobStateHandler mobStateHandler;
    private PlayerActions playerActions;
    /**
     * Used by a single branch in this class, tick group 14 code 0.
     */
    private Projectile projectiles;
    private UnitBehavior2 unitBehavior2;
    private UnitBehavior unitBehavior;

    /**
     * Copies the seven handler references out of the App stored at construction. The copy is a
     * snapshot: if App later points one of its fields at a new object, this dispatcher keeps
     * calling the old one until bindHandlers runs again. Calling it again only reassigns the same
     * seven fields.
     */
    public final void bindHandlers() {
        actorStateMachine2 = game.actorStateMachine2;
        actorStateMachine = game.actorStateMachine;
        mobStateHandler = game.mobStateHandler;
        playerActions = game.playerActions;
        projectiles = game.projectiles;
        unitBehavior = game.unitBehavior;
        unitBehavior2 = game.unitBehavior2;
    }

    /**
     * Writes the primary code straight into the slot with no exit or enter work and without
     * touching previous or code. The cast keeps the low 16 bits, so 59 stays 59 but 40000 becomes
     * -25536, which applyCodes then treats as no primary code. Group 11 enter codes 57 and 58 use
     * it to install tick code 59.
     */
    public static void setPrimaryCode(ActionSlot slot, int value) {
        slot.primary = (short) value;
    }

    /**
     * Runs one tick for the slot: the primary code's tick work first, then the current code's,
     * both in the given group and on slot.actor. A negative value skips that half, so primary -1
     * with code 4 ticks code 4 alone, and equal values tick the same code twice. slot.code is read
     * only after the first tick returns, so if that tick changes the slot's code, the second call
     * uses the new value.
     */
    public final void applyCodes(int group, ActionSlot slot) {
        if (slot.primary >= 0) {
            runTickAction(group, slot.primary, slot.actor);
        }
        if (slot.code >= 0) {
            runTickAction(group, slot.code, slot.actor);
        }
    }

    // Runs the exit work of the current code, then switches to the new code and runs its enter work.
    public final void changeState(int group, ActionSlot slot, int newCode) {
        // previous is written first, before any exit work and before code changes, so it always
        // holds the code being left, even a negative one. Enter work for group 11 codes 29, 34 and
        // 38 reads actor.action.previous, so when slot is actor.action those branches see
        // the code that was just exited. Passing a newCode equal to the current code still runs
        // the exit work and then the enter work, so the state restarts instead of being left
        // alone.
        slot.previous = slot.code;
        // A negative current code means there is nothing to exit, and the whole exit switch is
        // skipped. A group or code not listed below has no exit work. Most listed exits undo
        // something the matching enter set, for example clearing an effect sprite id, zeroing speed
        // or resetting the motion timer.
        if (slot.code >= 0)
            switch (group) {
            // Each case below reads slot.code before it is overwritten further down, so it sees
            // the code being left, and every listed exit needs a non-null slot.actor. Group 2's
            // only exit is for code 1; its codes 2 to 6, including code 6, which sets a WaveState
            // timer on entry, have nothing undone here.
            case 2:
                switch (slot.code) {
                    case 1:
                        // Leaving code 1 resets the motion timer. Groups 9, 20, 24, 26, 28, 39,
                        // 43 and 44 do the same for their code 1.
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // Group 4 has exits only for codes 1 and 8. Code 10's entry sets a FlyState timer to
            // 15 and leaving code 10 does not reset it, so only the next entry to 10 reloads it.
            case 4:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                    case 8:
                        // This clears the frontEffect sprite id that entering group 4 code 8 set to 9.
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            // Codes 2 and 4 reset the motion timer on the way out although their enter work only
            // picks offsets 0 and 2, so for these codes the timer is cleared at exit rather than
            // at entry.
            case 5:
                switch (slot.code) {
                    case 2:
                        slot.actor.motion.timer = 0;
                        break;
                    case 4:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // Entering group 8 code 2 sets speed 10 and this exit sets it back to 0. Example: code
            // 2 followed by code 1 leaves the actor at speed 0 with offset 0, while changeState(8,
            // slot, 2) on a slot already at 2 drops the speed to 0 and raises it to 10 again in
            // one call.
            case 8:
                switch (slot.code) {
                    case 2:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                }
                break;
            // Group 9 has exit work only for code 1; codes 2, 8 and 12, whose entries choose
            // offsets by kind and JumpState.special, leave their step and timer fields as they are
            // on the way out.
            case 9:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // Group 11 has exits for more codes than any other group. Codes 3, 11 to 16, 20, 22,
            // 29, 31, 34 to 44, 46 to 51 and 55 clear the front effect id; 19 and 26 clear both
            // effects; 25 and 32 zero the speed; 6 resets the motion timer. Entries 4 and 20 set
            // speeds 2 and 20 and their exits do not zero them, unlike 32, whose entry speed 5 is
            // cleared here.
            case 11:
                switch (slot.code) {
                    case 3:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 6:
                        slot.actor.motion.timer = 0;
                        break;
                    case 7:
                        // Codes 7, 21, 52, 56 and 63 hand their exit work to playerActions. The calls for
                        // 7 and 56 pass no actor.
                        playerActions.onExit11_7();
                        break;
                    case 11:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 12:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 13:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 14:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 15:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 16:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 19:
                        slot.actor.frontEffect.group = (-1);
                        slot.actor.backEffect.group = (-1);
                        break;
                    case 20:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 21:
                        playerActions.onExit11_21(slot.actor);
                        break;
                    case 22:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 25:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                    case 26:
                        slot.actor.frontEffect.group = (-1);
                        slot.actor.backEffect.group = (-1);
                        break;
                    case 29:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 31:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 32:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                    case 34:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 35:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 36:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 37:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 38:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 39:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 40:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 41:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 42:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 43:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 44:
                        System.out.println("11111111111111111111111");
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 46:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 47:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 48:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 49:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 50:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 51:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 52:
                        playerActions.onExit11_52(slot.actor);
                        break;
                    case 55:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 56:
                        playerActions.onExit11_56();
                        break;
                    case 63:
                        playerActions.onExit11_63(slot.actor);
                        break;
                }
                break;
            // Group 20's only exit resets the timer for code 1, and code 2 resets the same timer
            // on entry, so changing from 1 to 2 sets it to 0 twice, once on each side.
            case 20:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // These exits clear layer ids held in the ScrollState, not the actor's own effects, so
            // actor.state must be a ScrollState whenever code 1, 2 or 3 is left, or the cast
            // throws ClassCastException. Code 2 clears only the back layer and leaves the front
            // layer id as it was.
            case 21:
                switch (slot.code) {
                    case 1:
                        ((ScrollState) slot.actor.state).frontLayer.group = (-1);
                        ((ScrollState) slot.actor.state).backLayer.group = (-1);
                        break;
                    case 2:
                        ((ScrollState) slot.actor.state).backLayer.group = (-1);
                        break;
                    case 3:
                        ((ScrollState) slot.actor.state).frontLayer.group = (-1);
                        ((ScrollState) slot.actor.state).backLayer.group = (-1);
                        break;
                }
                break;
            // Codes 0 and 7 to 12 of group 23 have no exit work, so leaving 11 or 12 keeps
            // whatever effect ids startSummonerDeath or startSummonerIdle set. Code 1 zeroes speed
            // on exit even though its entry only picks offset 1.
            case 23:
                switch (slot.code) {
                    case 1:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                    case 2:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 3:
                        // Code 3 hands its exit to unitBehavior2. The other listed codes clear both
                        // effect sprite ids, and code 6 also zeroes speed.
                        unitBehavior2.resetSummonerOverlays(slot.actor);
                        break;
                    case 4:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 5:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 6:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                    case 13:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 14:
                        slot.actor.backEffect.group = (-1);
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            // Groups 24, 26 and 28 share one shape of exit: code 1 resets the motion timer, and no
            // other code in these groups has exit work.
            case 24:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // Group 25 resets the timer when leaving 3 or 5, the codes entered with offsets 2 and
            // 3. Code 1 zeroes speed on entry instead, and code 2's entry writes Speed.value,
            // which no exit restores.
            case 25:
                switch (slot.code) {
                    case 3:
                        slot.actor.motion.timer = 0;
                        break;
                    case 5:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            case 26:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            case 28:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            // Leaving code 2 loads 80 into DelayState.ticks instead of clearing anything, so
            // whatever code follows 2 starts with ticks at 80. actor.state must be a DelayState at
            // that moment, or the cast throws ClassCastException.
            case 35:
                switch (slot.code) {
                    case 2:
                        ((DelayState) slot.actor.state).ticks = 80;
                        break;
                    case 6:
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            // Leaving code 1 zeroes the speed whatever startBossWalk did on entry; codes 2, 3, 4
            // and 10 clear the front effect id, and codes 0 and 5 to 9 have no exit work.
            case 36:
                switch (slot.code) {
                    case 1:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                    case 2:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 3:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 4:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 10:
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            // Group 39 resets the timer when leaving 1 and clears the front effect when leaving 2
            // or 3. Groups 43 and 44 follow with a code 1 timer reset, and group 44 also clears
            // the front effect for code 6.
            case 39:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                    case 2:
                        slot.actor.frontEffect.group = (-1);
                        break;
                    case 3:
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            case 43:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                }
                break;
            case 44:
                switch (slot.code) {
                    case 1:
                        slot.actor.motion.timer = 0;
                        break;
                    case 6:
                        slot.actor.frontEffect.group = (-1);
                        break;
                }
                break;
            // Each of groups 52, 54 and 57 has a single exit that zeroes speed: group 52 code 0,
            // which has no enter work, group 54 code 2, entered through playAttackPrep, and group
            // 57 code 0, entered through playFlee.
            case 52:
                switch (slot.code) {
                    case 0:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                }
                break;
            case 54:
                switch (slot.code) {
                    case 2:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                }
                break;
            case 57:
                switch (slot.code) {
                    case 0:
                        EntityManager.setEntitySpeed(slot.actor, 0);
                        break;
                }
                break;
            }
        // The new code is narrowed to short before it is tested: 12 stays 12, 70000 becomes 4464,
        // and 40000 becomes -25536, which skips enter work and makes later ticks and exits treat
        // the slot as empty.
        slot.code = (short) newCode;
        // A negative newCode such as -1 leaves the slot with no current code: no enter work runs,
        // applyCodes skips its second half, and the next changeState skips exit work, while
        // previous still records the code that was left.
        if (slot.code >= 0)
            runEnterAction(group, slot.code, slot.actor);
    }

    /**
     * Starts the given code: depending on the pair it picks an animation offset through
     * EntityManager.setNextAnim, seeds a timer, speed or effect id, or hands the whole entry to a
     * handler. It is called only from changeState after slot.code has been replaced, so when slot
     * is actor.action, actor.action.code already holds the new code and actor.action.previous the
     * old one. Pairs not listed do nothing, and a break in an inner switch falls to its group's
     * trailing return.
     */
    private void runEnterAction(int group, int code, Actor actor) {
        switch (group) {
        // Group 0 sets the offset equal to the code, 0 or 1. Code 0 has no enter work in groups 1
        // to 6, 8 to 11, 15, 19 to 26, 28, 29, 34 to 36, 39, 43 to 45, 49, 51 to 54 and 56, so
        // entering it there only records the code for ticks and event tests.
        case 0:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 0);
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    return;
            }
            return;
        case 1:
            switch (code) {
                case 0:
                    return;
            }
            return;
        // Codes 2 and 3 both give offset 4, except that a kind 24 actor entering code 3 gets 5.
        // Code 6 reloads the WaveState timer to 15 before choosing offset 0, so actor.state must
        // be a WaveState for that entry.
        case 2:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 3:
                    if (actor.kind == 24) {
                        EntityManager.setNextAnim(actor, 5);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 4);
                    }
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 6:
                    ((WaveState) actor.state).timer = 15;
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        // Code 2 is the only group 3 entry that sets a speed, 5, and group 3 has no exit work, so
        // that speed stays after the actor moves on to code 0 or 1.
        case 3:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 0);
                    EntityManager.setEntitySpeed(actor, 5);
                    break;
            }
            return;
        // Codes 3 and 5 share offset 6. Code 7 is the only group 4 entry handed to
        // actorStateMachine; the others pick offsets directly, and codes 8 and 10 also set an
        // effect id or a timer.
        case 4:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 6);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 6);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 7:
                    actorStateMachine.onEnter4_7(actor);
                    break;
                case 8:
                    // Unlike the group 11 entries that set a front effect, this one does not call
                    // SpriteRenderer.resetState first, so the record's other fields carry over and
                    // only its group id becomes 9.
                    EntityManager.setNextAnim(actor, 8);
                    actor.frontEffect.group = 9;
                    break;
                case 9:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 10:
                    // The FlyState cast happens before setNextAnim, so a wrong state type throws
                    // before the offset changes, and the timer gets 15 only after the offset is
                    // set.
                    FlyState fly = (FlyState) actor.state;
                    EntityManager.setNextAnim(actor, 0);
                    fly.timer = 15;
                    break;
            }
            return;
        // Codes 1 and 2 both set offset 0 and only 2 has exit work; code 3 uses offset 5 and code
        // 4 offset 2.
        case 5:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 2);
                    break;
            }
            return;
        case 6:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        // Group 7 has no exit work and checkCondition returns false for every group 7 code, so no
        // event matches a group 7 state. Codes 0 and 1 start through actorStateMachine, and code 2
        // picks offset 2 directly.
        case 7:
            switch (code) {
                case 0:
                    actorStateMachine.onEnter7_0(actor);
                    break;
                case 1:
                    actorStateMachine.onEnter7_1(actor);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 2);
                    break;
            }
            return;
        // Code 2 is paired with its exit: entry sets offset 1 and speed 10, leaving sets speed 0.
        // Code 3 hands entry to mobStateHandler.enterSkill, and code 4, entered with offset 4, has
        // no tick work at all.
        case 8:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 1);
                    EntityManager.setEntitySpeed(actor, 10);
                    break;
                case 3:
                    mobStateHandler.enterSkill(actor);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 4);
                    break;
            }
            return;
        // Group 9 maps most codes to fixed offsets: 3 to 2, 4 to 3, 5 to 4, 6 to 5, 9 to 10, 10 to
        // 9 and 11 to 8. Codes 2, 8 and 12 decide by actor kind and JumpState.special, and code 7
        // goes to actorStateMachine.
        case 9:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    // Codes 2, 8 and 12 choose a special offset only for kind 3 actors whose
                    // JumpState.special is false, namely 11, 8 and 12, and otherwise 1, 6 and 6.
                    // Example: a kind 3 actor with special false entering code 2 gets offset 11,
                    // while the same actor with special true, or an actor of any other kind, gets
                    // 1.
                    JumpState js = (JumpState) actor.state;
                    if (actor.kind == 3 && !js.special) {
                        EntityManager.setNextAnim(actor, 11);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 1);
                    }
                    // step is cleared after the offset choice on both branches, so every entry to
                    // code 2 starts with step 0; codes 8 and 12 do not touch step.
                    js.step = 0;
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 7:
                    actorStateMachine.onEnter9_7(actor);
                    break;
                case 8:
                    JumpState js2 = (JumpState) actor.state;
                    if (actor.kind == 3 && !js2.special) {
                        EntityManager.setNextAnim(actor, 8);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 6);
                    }
                    break;
                case 9:
                    EntityManager.setNextAnim(actor, 10);
                    break;
                case 10:
                    EntityManager.setNextAnim(actor, 9);
                    break;
                case 11:
                    EntityManager.setNextAnim(actor, 8);
                    break;
                case 12:
                    ((JumpState) actor.state).timer = 15;
                    JumpState js3 = (JumpState) actor.state;
                    if (actor.kind == 3 && !js3.special) {
                        EntityManager.setNextAnim(actor, 12);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 6);
                    }
                    break;
            }
            return;
        // Group 10 has a single entry with work, code 1 setting offset 3; code 0 goes straight to
        // ticking updatePush.
        case 10:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 3);
                    break;
            }
            return;
        // Nearly every group 11 entry calls playerActions.beginAction(actor, a, flag, b); wherever
        // flag is false b is 0, and where flag is true b runs from 0 to 28. Codes 0, 57 to 60 and
        // 65 call no playerActions method, and codes 1, 3, 5, 7, 21, 52, 56 and 61 call a
        // dedicated onEnter method instead.
        case 11:
            switch (code) {
                case 0:
                    return;
                case 1:
                    playerActions.onEnter11_1(actor);
                    break;
                case 2:
                    // The first beginAction argument is shared across several codes: 13 is passed
                    // by codes 11, 32, 42 and 64, 15 by codes 12, 25 and 43, and 0 by most
                    // flag-true entries, so the second and third arguments are what tell many of
                    // those entries apart.
                    playerActions.beginAction(actor, 1, false, 0);
                    break;
                case 3:
                    playerActions.onEnter11_3(actor);
                    break;
                case 4:
                    playerActions.beginAction(actor, 4, false, 0);
                    // Speed is written after beginAction, so 2 is the value left even if
                    // beginAction sets a speed, and group 11 has no exit work for code 4, so
                    // leaving 4 does not reset it.
                    EntityManager.setEntitySpeed(actor, 2);
                    break;
                case 5:
                    playerActions.onEnter11_5(actor);
                    break;
                case 6:
                    playerActions.beginAction(actor, 8, false, 0);
                    break;
                case 7:
                    playerActions.onEnter11_7(actor);
                    break;
                case 8:
                    playerActions.beginAction(actor, 11, false, 0);
                    break;
                case 9:
                    playerActions.beginAction(actor, 12, false, 0);
                    break;
                case 10:
                    playerActions.beginAction(actor, 9, false, 0);
                    break;
                case 11:
                    playerActions.beginAction(actor, 13, false, 0);
                    break;
                case 12:
                    playerActions.beginAction(actor, 15, false, 0);
                    break;
                case 13:
                    playerActions.beginAction(actor, 17, false, 0);
                    // frontEffect is reset before its group is set to 18, and leaving code 13 sets the
                    // id back to -1. Codes 14, 16, 19 and 22 follow the same pairing with ids 1,
                    // 2, 1 and 1. The exit for 19 also clears backEffect.
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 18;
                    break;
                case 14:
                    playerActions.beginAction(actor, 0, true, 0);
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 1;
                    break;
                case 15:
                    playerActions.beginAction(actor, 0, true, 1);
                    break;
                case 16:
                    // The motion reset (0, 50, 64) runs before beginAction, so beginAction sees
                    // the motion already reset.
                    StatusReset.launch(actor.motion, 0, 50, 64);
                    playerActions.beginAction(actor, 1, true, 1);
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 2;
                    break;
                case 17:
                    playerActions.beginAction(actor, 3, true, 1);
                    break;
                case 18:
                    playerActions.beginAction(actor, 4, true, 1);
                    break;
                case 19:
                    playerActions.beginAction(actor, 0, true, 2);
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 1;
                    break;
                case 20:
                    playerActions.beginAction(actor, 2, false, 0);
                    // As with code 4, the speed of 20 is written after beginAction; leaving code
                    // 20 clears the front effect id but keeps this speed.
                    EntityManager.setEntitySpeed(actor, 20);
                    break;
                case 21:
                    playerActions.onEnter11_21(actor);
                    break;
                case 22:
                    playerActions.beginAction(actor, 0, true, 5);
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 1;
                    break;
                case 23:
                    // The cast to PlayerData comes before beginAction, so a wrong state type fails
                    // before any action starts, and delay is written afterwards, so 10 is the
                    // value that remains. Code 22 passes the same beginAction arguments but sets
                    // the front effect instead of delay.
                    PlayerData playerData = (PlayerData) actor.state;
                    playerActions.beginAction(actor, 0, true, 5);
                    playerData.delay = 10;
                    break;
                case 24:
                    playerActions.beginAction(actor, 14, false, 0);
                    break;
                case 25:
                    playerActions.beginAction(actor, 15, false, 0);
                    break;
                case 26:
                    playerActions.beginAction(actor, 16, false, 0);
                    break;
                case 27:
                    playerActions.beginAction(actor, 0, true, 10);
                    break;
                case 28:
                    playerActions.beginAction(actor, 0, true, 11);
                    break;
                case 29:
                    // Example: leaving 34 for 29 gives beginAction(actor, 3, true, 16), while
                    // arriving from any other code, including -1, gives (0, true, 13). The test
                    // reads actor.action rather than the slot passed to changeState, so it
                    // reflects this change only when that slot is actor.action.
                    if (actor.action.previous == 34) {
                        playerActions.beginAction(actor, 3, true, 16);
                    }
                    else {
                        playerActions.beginAction(actor, 0, true, 13);
                    }
                    break;
                case 30:
                    playerActions.beginAction(actor, 6, true, 15);
                    break;
                case 31:
                    playerActions.beginAction(actor, 2, true, 12);
                    break;
                case 32:
                    playerActions.beginAction(actor, 13, false, 0);
                    EntityManager.setEntitySpeed(actor, 5);
                    break;
                case 33:
                    playerActions.beginAction(actor, 0, true, 12);
                    break;
                case 34:
                    // Example: 41 followed by 34 gives beginAction(actor, 2, true, 16), and any
                    // other predecessor gives (0, true, 14), the same last value that codes 35 to
                    // 37 pass.
                    if (actor.action.previous == 41) {
                        playerActions.beginAction(actor, 2, true, 16);
                    }
                    else {
                        playerActions.beginAction(actor, 0, true, 14);
                    }
                    break;
                case 35:
                    playerActions.beginAction(actor, 1, true, 14);
                    break;
                case 36:
                    playerActions.beginAction(actor, 2, true, 14);
                    break;
                case 37:
                    playerActions.beginAction(actor, 5, true, 14);
                    break;
                case 38:
                    // Example: 29 followed by 38 gives (5, true, 16), otherwise (2, true, 15).
                    // With codes 34 and 29 this forms the chain 41, 34, 29, 38, in which each step
                    // uses the b = 16 variant only when it directly follows the step before it.
                    if (actor.action.previous == 29) {
                        playerActions.beginAction(actor, 5, true, 16);
                    }
                    else {
                        playerActions.beginAction(actor, 2, true, 15);
                    }
                    break;
                case 39:
                    playerActions.beginAction(actor, 3, true, 15);
                    break;
                case 40:
                    playerActions.beginAction(actor, 0, true, 16);
                    break;
                case 41:
                    playerActions.beginAction(actor, 1, true, 16);
                    break;
                case 42:
                    playerActions.beginAction(actor, 13, false, 0);
                    break;
                case 43:
                    playerActions.beginAction(actor, 15, false, 0);
                    break;
                case 44:
                    System.out.println("11111111111111111111111");
                    playerActions.beginAction(actor, 22, false, 0);
                    break;
                case 45:
                    playerActions.beginAction(actor, 19, false, 0);
                    break;
                case 46:
                    playerActions.beginAction(actor, 20, false, 0);
                    break;
                case 47:
                    System.out.println("2222222222222222222222222222");
                    playerActions.beginAction(actor, 0, true, 20);
                    break;
                case 48:
                    playerActions.beginAction(actor, 0, true, 21);
                    break;
                case 49:
                    playerActions.beginAction(actor, 0, true, 22);
                    break;
                case 50:
                    playerActions.beginAction(actor, 0, true, 23);
                    break;
                case 51:
                    playerActions.beginAction(actor, 0, true, 24);
                    break;
                case 52:
                    playerActions.onEnter11_52(actor);
                    break;
                case 53:
                    playerActions.beginAction(actor, 0, true, 26);
                    break;
                case 54:
                    playerActions.beginAction(actor, 0, true, 27);
                    break;
                case 55:
                    playerActions.beginAction(actor, 0, true, 28);
                    break;
                case 56:
                    playerActions.onEnter11_56(actor);
                    break;
                case 57:
                    actor.facingRight = true;
                    // Codes 57 and 58 both put 59 into the action slot's primary code, so every
                    // later applyCodes on that slot also runs tick code 59 in the slot's group.
                    // setPrimaryCode runs no enter work, so PlayerData.counter is not reset by
                    // this, and code 59's reset happens only when 59 itself is entered through
                    // changeState. Code 57 also sets facingRight to true, and code 58 leaves facingRight as it
                    // is.
                    ActionDispatcher.setPrimaryCode(actor.action, 59);
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 58:
                    ActionDispatcher.setPrimaryCode(actor.action, 59);
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 59:
                    ((PlayerData) actor.state).counter = 0;
                    break;
                case 60:
                    return;
                case 61:
                    playerActions.onEnter11_61(actor);
                    break;
                case 62:
                    playerActions.beginAction(actor, 6, false, 0);
                    break;
                case 63:
                    // The state is captured before beginAction, and data.effect is reset only
                    // after beginAction has run. Leaving this code goes through playerActions.onExit11_63.
                    PlayerData data = (PlayerData) actor.state;
                    playerActions.beginAction(actor, 0, false, 0);
                    SpriteRenderer.resetState(data.effect);
                    break;
                case 64:
                    playerActions.beginAction(actor, 13, false, 0);
                    break;
                case 65:
                    return;
                case 66:
                    // Codes 66 to 69 pass their own number as beginAction's first argument, and
                    // their tick work and event tests do nothing, so while one of them is current
                    // the only tick work applyCodes does for the slot comes from its primary code.
                    playerActions.beginAction(actor, 66, false, 0);
                    break;
                case 67:
                    playerActions.beginAction(actor, 67, false, 0);
                    break;
                case 68:
                    playerActions.beginAction(actor, 68, false, 0);
                    break;
                case 69:
                    playerActions.beginAction(actor, 69, false, 0);
                    break;
            }
            return;
        case 12:
            switch (code) {
                // FloatState timer starts at 100 each time code 0 is entered, and then offset 0
                // is applied.
                case 0:
                    ((FloatState) actor.state).timer = 100;
                    EntityManager.setNextAnim(actor, 0);
                    break;
                // Code 1 picks offset 0 like code 0 but leaves the FloatState timer as it is, and
                // group 12 has no exit work, so the timer keeps its last value across the change.
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        // The offsets are crossed: code 0 plays offset 1 and code 1 plays offset 0.
        case 13:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 14:
            switch (code) {
                case 0:
                    // The offset comes from ProjectileState.offset narrowed to byte, which keeps
                    // the low 8 bits: 5 stays 5, while 200 becomes -56.
                    EntityManager.setNextAnim(actor, (byte) ((ProjectileState) actor.state).offset);
                    return;
            }
            return;
        // Group 15's entries only choose offsets 1 and 2 and code 0 has none, while all three of
        // its codes tick through playerActions.
        case 15:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    return;
                case 2:
                    EntityManager.setNextAnim(actor, 2);
                    break;
            }
            return;
        case 16:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 1:
                    // Speed is zeroed before offset 1 is set, and group 16 has no exit work, so
                    // the zero speed stays in place after leaving code 1.
                    EntityManager.setEntitySpeed(actor, 0);
                    EntityManager.setNextAnim(actor, 1);
                    break;
            }
            return;
        case 17:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
            }
            return;
        // Codes 2 and 3 are crossed: code 2 plays offset 3 and code 3 plays offset 2.
        case 18:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 2);
                    break;
            }
            return;
        // Codes 1, 3 to 6 and 8 to 10 read actor.state as a Bounce, so a group 19 actor entering
        // any of them needs that state type; codes 0, 2 and 7 use no state. Group 19 has no exit
        // work, so the effect ids, beam fields and flags set below stay in place after the code
        // changes.
        case 19:
            switch (code) {
                case 0:
                    return;
                case 1:
                    Bounce b1 = (Bounce) actor.state;
                    if (b1.firstPhase) {
                        EntityManager.setNextAnim(actor, 15);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 10);
                    }
                    // showEffect is set here and again in code 8, whose body repeats this branch
                    // exactly: the firstPhase test picks offset 15 or 10, then effect is reset
                    // and given group 1.
                    b1.showEffect = true;
                    // The effect record is reset before its group is replaced. Codes 3, 5
                    // and 8 follow the same order, with ids 7, 14 and 1.
                    SpriteRenderer.resetState(b1.effect);
                    b1.effect.group = 1;
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 3:
                    Bounce b2 = (Bounce) actor.state;
                    EntityManager.setNextAnim(actor, 6);
                    SpriteRenderer.resetState(b2.effect);
                    b2.effect.group = 7;
                    break;
                case 4:
                    Bounce b3 = (Bounce) actor.state;
                    if (b3.firstPhase) {
                        EntityManager.setNextAnim(actor, 3);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 8);
                    }
                    // beamAnim is reset before its group is overwritten with 4, and beamActive
                    // is set only after the new group is in place.
                    SpriteRenderer.resetState(b3.beamAnim);
                    b3.beamAnim.group = 4;
                    b3.beamActive = true;
                    // Launch geometry is taken from actor.position: beamStart is offset by (-10,
                    // -133) and beamEnd by (+40, 0). Example: position (100, 200) gives beamStart
                    // (90, 67) and target (140, 200). Code 10 below uses the same numbers.
                    b3.beamStart.x = actor.position.x - 10;
                    b3.beamStart.y = actor.position.y - 133;
                    b3.beamEnd.y = actor.position.y;
                    b3.beamEnd.x = actor.position.x + 40;
                    break;
                case 5:
                    Bounce b4 = (Bounce) actor.state;
                    EntityManager.setNextAnim(actor, 13);
                    SpriteRenderer.resetState(b4.effect);
                    b4.effect.group = 14;
                    break;
                // Both branches end in break, so firstPhase or not, control never falls through into
                // code 7. Flipped actors get offset 0, and the rest get 9.
                case 6:
                    Bounce b5 = (Bounce) actor.state;
                    // The choice depends on Bounce.firstPhase alone: true gives offset 0 and false
                    // gives offset 9.
                    if (b5.firstPhase) {
                        EntityManager.setNextAnim(actor, 0);
                        break;
                    }
                    else {
                        EntityManager.setNextAnim(actor, 9);
                        break;
                    }
                case 7:
                    EntityManager.setNextAnim(actor, 13);
                    break;
                case 8:
                    Bounce b6 = (Bounce) actor.state;
                    if (b6.firstPhase) {
                        EntityManager.setNextAnim(actor, 15);
                    }
                    else {
                        EntityManager.setNextAnim(actor, 10);
                    }
                    b6.showEffect = true;
                    SpriteRenderer.resetState(b6.effect);
                    b6.effect.group = 1;
                    break;
                case 9:
                    // Code 9 clears finished and resets deathTimer to 0 before setting offset 13, so
                    // the next tick starts from a stopped bounce.
                    Bounce b7 = (Bounce) actor.state;
                    b7.finished = false;
                    b7.deathTimer = 0;
                    EntityManager.setNextAnim(actor, 13);
                    break;
                case 10:
                    // Code 10 sets up the launch like code 4 but makes no firstPhase choice. Its
                    // offset is always 20, and it also sets shotsLeft to 5.
                    Bounce b8 = (Bounce) actor.state;
                    EntityManager.setNextAnim(actor, 20);
                    SpriteRenderer.resetState(b8.beamAnim);
                    b8.beamAnim.group = 4;
                    b8.beamActive = true;
                    b8.beamStart.x = actor.position.x - 10;
                    b8.beamStart.y = actor.position.y - 133;
                    b8.beamEnd.y = actor.position.y;
                    b8.beamEnd.x = actor.position.x + 40;
                    // shotsLeft is written only by code 10 in this class; code 4 sets up the same
                    // beam but leaves shotsLeft unchanged.
                    b8.shotsLeft = 5;
                    break;
            }
            return;
        case 20:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 2:
                    // Code 2 resets the motion timer on entry, before offset 5, whereas code 1
                    // resets it on exit; the other group 20 entries choose offsets or, for code 6,
                    // go to actorStateMachine.
                    actor.motion.timer = 0;
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 6:
                    actorStateMachine.onEnter20_6(actor);
                    break;
                case 7:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 8:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 9:
                    EntityManager.setNextAnim(actor, 7);
                    break;
                case 10:
                    EntityManager.setNextAnim(actor, 8);
                    break;
            }
            return;
        case 21:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // The motion timer is reset before setShooterAnim(actor, 7) runs, so the phase
                    // starts from timer 0.
                    actor.motion.timer = 0;
                    unitBehavior2.setShooterAnim(actor, 7);
                    break;
                case 2:
                    // The muzzle is copied from actor.owner's position x and groundY, so owner must
                    // be non-null on entry. The reset strength follows facingRight. Example: facingRight gives
                    // launch(motion, 5, 50, 64), and not facingRight gives launch(motion, -5, 50,
                    // 64).
                    ScrollState data = (ScrollState) actor.state;
                    data.muzzleX = actor.owner.position.x;
                    data.muzzleY = actor.owner.groundY;
                    // The owner's position is read into the muzzle before faceTarget is called, and
                    // setShooterAnim runs only after it.
                    EntityManager.faceTarget(actor, actor.owner);
                    unitBehavior2.setShooterAnim(actor, 5);
                    // The motion reset is applied last, after the phase has started.
                    StatusReset.launch(actor.motion, actor.facingRight ? 5 : -5, 50, 64);
                    break;
                case 3:
                    unitBehavior2.setShooterAnim(actor, 13);
                    break;
                case 4:
                    // Codes 4, 5 and 13 share offset 16 through setNextAnim, whereas code 3 passes
                    // 13 to a different call, setShooterAnim.
                    EntityManager.setNextAnim(actor, 16);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 16);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 17);
                    break;
                case 7:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 8:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 9:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 10:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 11:
                    unitBehavior2.startShooterDeath(actor);
                    break;
                case 12:
                    // Speed is zeroed before offset 0, and no group 21 exit touches speed, so this
                    // entry is the only place in this class where a group 21 actor's speed is set.
                    EntityManager.setEntitySpeed(actor, 0);
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 13:
                    EntityManager.setNextAnim(actor, 16);
                    break;
            }
            return;
        case 22:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 3:
                    // Only code 3 of group 22 is handed off, to mobStateHandler.enterFinish; codes
                    // 1 and 2 pick offsets 0 and 1, and group 22 has no exit work.
                    mobStateHandler.enterFinish(actor);
                    break;
            }
            return;
        case 23:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    // Group 23 starts its moves through unitBehavior2.setSummonerAnim with 8, 6,
                    // 12, 12 and 0 for codes 2, 4, 5, 13 and 14, and uses plain offsets 1, 2, 3, 5
                    // and 4 for codes 1 and 7 to 10.
                    unitBehavior2.setSummonerAnim(actor, 8);
                    break;
                case 3:
                    unitBehavior2.updateSummonerCheckMinions(actor);
                    break;
                case 4:
                    unitBehavior2.setSummonerAnim(actor, 6);
                    break;
                case 5:
                    unitBehavior2.setSummonerAnim(actor, 12);
                    // Code 5 starts move 12 and then resets the motion with (0, 100, 32). Code
                    // 13 starts the same move with no reset.
                    StatusReset.launch(actor.motion, 0, 100, 32);
                    break;
                case 6:
                    unitBehavior2.startSummonerEntrance(actor);
                    break;
                case 7:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 8:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 9:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 10:
                    EntityManager.setNextAnim(actor, 4);
                    // dead is set only when health is 0 or below at entry: health 3 leaves dead
                    // unchanged, while health 0 or -2 sets it true. Nothing in this class sets
                    // dead back to false.
                    if (actor.health <= 0) actor.dead = true;
                    break;
                case 11:
                    unitBehavior2.startSummonerDeath(actor);
                    break;
                case 12:
                    unitBehavior2.startSummonerIdle(actor);
                    break;
                case 13:
                    unitBehavior2.setSummonerAnim(actor, 12);
                    break;
                case 14:
                    // Code 14 marks the actor dead whatever its health, after setSummonerAnim(actor, 0),
                    // and then resets the motion with (0, 1, 256).
                    unitBehavior2.setSummonerAnim(actor, 0);
                    actor.dead = true;
                    StatusReset.launch(actor.motion, 0, 1, 256);
                    break;
            }
            return;
        case 24:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 6:
                    actorStateMachine.onEnter24_6(actor);
                    break;
                case 7:
                    actorStateMachine.onEnter24_7(actor);
                    break;
                case 8:
                    EntityManager.setNextAnim(actor, 8);
                    break;
                case 9:
                    // The TimerState cast comes before the offset is set, and ticks is reloaded to
                    // 5 after it on every entry to code 9. Codes 10 and 11 share offset 9, and
                    // codes 6, 7 and 13 go to actorStateMachine.
                    TimerState timer = (TimerState) actor.state;
                    EntityManager.setNextAnim(actor, 0);
                    timer.ticks = 5;
                    break;
                case 10:
                    EntityManager.setNextAnim(actor, 9);
                    break;
                case 11:
                    EntityManager.setNextAnim(actor, 9);
                    break;
                case 12:
                    EntityManager.setNextAnim(actor, 10);
                    break;
                case 13:
                    actorStateMachine.onEnter24_13(actor);
                    break;
                case 14:
                    EntityManager.setNextAnim(actor, 12);
                    break;
            }
            return;
        case 25:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    EntityManager.setEntitySpeed(actor, 0);
                    break;
                case 2:
                    Speed speed = (Speed) actor.state;
                    // Kind 23 actors enter code 2 with Speed.value 0 and all other kinds with 10.
                    // This writes the state's own field, unlike code 1, which goes through
                    // setEntitySpeed.
                    if (actor.kind == 23) {
                        speed.value = 0;
                    }
                    else {
                        speed.value = 10;
                    }
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 6);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 7:
                    EntityManager.setNextAnim(actor, 5);
                    break;
                case 8:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 9:
                    actorStateMachine.onEnter25_9(actor);
                    break;
            }
            return;
        case 26:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 4:
                    // Codes 5 and 6 both set offset 0, and code 4 is the only group 26 entry
                    // handed to actorStateMachine.
                    actorStateMachine.onEnter26_4(actor);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 27:
            switch (code) {
                case 0:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 28:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 4);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 2);
                    break;
                case 4:
                    EntityManager.setNextAnim(actor, 3);
                    break;
                case 5:
                    EntityManager.setNextAnim(actor, 5);
                    // The front effect is reset before it gets id 6, and group 28 only resets a
                    // timer on exit, so id 6 stays after leaving code 5.
                    SpriteRenderer.resetState(actor.frontEffect);
                    actor.frontEffect.group = 6;
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 7:
                    // HealthState is cast first and its timer is set to 15 after offset 0, on
                    // every entry to code 7.
                    HealthState health = (HealthState) actor.state;
                    EntityManager.setNextAnim(actor, 0);
                    health.timer = 15;
                    break;
            }
            return;
        case 29:
            switch (code) {
                case 0:
                    return;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    mobStateHandler.enterFlee(actor);
                    break;
                case 3:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 4:
                    mobStateHandler.resetPatrol(actor);
                    break;
                // visible is already true when App.markTime stamps the Stage's data.
                case 5:
                    ((Stage) actor.state).hidden = true;
                    App.markTime(((Stage) actor.state).data);
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 6:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 7:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 30:
            switch (code) {
                case 0:
                    // Code 0 of groups 30, 31 and 32 calls setFacing(actor, false) instead of
                    // choosing an offset.
                    EntityManager.setFacing(actor, false);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 3:
                    ((RechargeState) actor.state).ticks = 50;
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 31:
            switch (code) {
                case 0:
                    EntityManager.setFacing(actor, false);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 1);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 3:
                    ((Gauge) actor.state).level = 40;
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 32:
            switch (code) {
                case 0:
                    EntityManager.setFacing(actor, false);
                    break;
                case 1:
                    EntityManager.setNextAnim(actor, 0);
                    break;
                case 2:
                    EntityManager.setNextAnim(actor, 0);
                    break;
            }
            return;
        case 33:
            switch (code) {
                case 0:
                    // Every group 33 entry is delegated to actorStateMachine, one method per code,
                    // and group 33 has no exit work.
                    actorStateMachine.onEnter33_0(actor);
                    break;
                case 1:
                    actorStateMachine.onEnter33_1(actor);
                    break;
                case 2:
                    actorStateMachine.onEnter33_2(actor);
                    break;
                case 3:
                    actorStateMachine.onEnter33_3(actor);
                    break;
            }
            return;
        case 34:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // Group 34 codes 1 to 3 start through actorStateMachine2; code 0 has no entry
                    // work but still ticks through updateStunFx.
                    actorStateMachine2.playStun(actor);
                    return;
                case 2:
                    actorStateMachine2.playStunStep(actor);
                    return;
                case 3:
                    actorStateMachine2.playStunLoop(actor);
                    return;
            }
            return;
        case 35:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // Codes 1 to 6 start through actorStateMachine; leaving 2 loads DelayState
                    // ticks with 80 and leaving 6 clears the front effect, both in changeState.
                    actorStateMachine.onEnter35_1(actor);
                    break;
                case 2:
                    actorStateMachine.onEnter35_2(actor);
                    break;
                case 3:
                    actorStateMachine.onEnter35_3(actor);
                    break;
                case 4:
                    actorStateMachine.onEnter35_4(actor);
                    break;
                case 5:
                    actorStateMachine.onEnter35_5(actor);
                    break;
                case 6:
                    actorStateMachine.onEnter35_6(actor);
                    break;
            }
            return;
        case 36:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // For codes 2 to 10 the start method called here and the update method ticked
                    // in runTickAction share a suffix, from Attack to SummonAlt; code 1 starts
                    // with startBossWalk but ticks with updateBossAnim, and code 0 ticks with
                    // updateBossMove.
                    unitBehavior2.startBossWalk(actor);
                    break;
                case 2:
                    unitBehavior2.startBossAttack(actor);
                    break;
                case 3:
                    unitBehavior2.startBossSweep(actor);
                    break;
                case 4:
                    unitBehavior2.startBossSummon(actor);
                    break;
                case 5:
                    unitBehavior2.startBossHurt(actor);
                    break;
                case 6:
                    unitBehavior2.startBossFall(actor);
                    break;
                case 7:
                    unitBehavior2.startBossDeath(actor);
                    break;
                case 8:
                    unitBehavior2.startBossHurtAlt(actor);
                    break;
                case 9:
                    unitBehavior2.startBossIdle(actor);
                    break;
                case 10:
                    unitBehavior2.startBossSummonAlt(actor);
                    break;
            }
            return;
        case 37:
            switch (code) {
                case 0:
                    // Groups 37, 40 and 41 each have a single code 0 that starts through
                    // actorStateMachine2, and their event tests all return false.
                    actorStateMachine2.playStrike(actor);
                    return;
            }
            return;
        case 38:
            switch (code) {
                case 0:
                    // Both group 38 codes start through actorStateMachine2, and only code 0 has an
                    // event test.
                    actorStateMachine2.playLaunch(actor);
                    break;
                case 1:
                    actorStateMachine2.playLaunchStep(actor);
                    break;
            }
            return;
        case 39:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // Codes 1 to 10 start through actorStateMachine with one method per code; code
                    // 0 has no entry work but still ticks and tests events.
                    actorStateMachine.onEnter39_1(actor);
                    return;
                case 2:
                    actorStateMachine.onEnter39_2(actor);
                    return;
                case 3:
                    actorStateMachine.onEnter39_3(actor);
                    return;
                case 4:
                    actorStateMachine.onEnter39_4(actor);
                    return;
                case 5:
                    actorStateMachine.onEnter39_5(actor);
                    return;
                case 6:
                    actorStateMachine.onEnter39_6(actor);
                    return;
                case 7:
                    actorStateMachine.onEnter39_7(actor);
                    return;
                case 8:
                    actorStateMachine.onEnter39_8(actor);
                    return;
                case 9:
                    actorStateMachine.onEnter39_9(actor);
                    return;
                case 10:
                    actorStateMachine.onEnter39_10(actor);
                    return;
            }
            return;
        case 40:
            switch (code) {
                case 0:
                    actorStateMachine2.playSlide(actor);
                    return;
            }
            return;
        case 41:
            switch (code) {
                case 0:
                    actorStateMachine2.playSpawn(actor);
                    return;
            }
            return;
        case 42:
            switch (code) {
                case 0:
                    // Code 0 starts through playDash; code 1 has no entry work and ticks through
                    // checkDashEnd.
                    actorStateMachine2.playDash(actor);
                    return;
                case 1:
                    return;
            }
            return;
        case 43:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // Groups 43 and 44 hand codes 1 and up to actorStateMachine and leave code 0
                    // without entry work, the same layout as group 39.
                    actorStateMachine.onEnter43_1(actor);
                    return;
                case 2:
                    actorStateMachine.onEnter43_2(actor);
                    return;
                case 3:
                    actorStateMachine.onEnter43_3(actor);
                    return;
                case 4:
                    actorStateMachine.onEnter43_4(actor);
                    return;
            }
            return;
        case 44:
            switch (code) {
                case 0:
                    return;
                case 1:
                    actorStateMachine.onEnter44_1(actor);
                    return;
                case 2:
                    actorStateMachine.onEnter44_2(actor);
                    return;
                case 3:
                    actorStateMachine.onEnter44_3(actor);
                    return;
                case 4:
                    actorStateMachine.onEnter44_4(actor);
                    return;
                case 5:
                    actorStateMachine.onEnter44_5(actor);
                    return;
                case 6:
                    actorStateMachine.onEnter44_6(actor);
                    return;
                case 7:
                    actorStateMachine.onEnter44_7(actor);
                    return;
                case 8:
                    actorStateMachine.onEnter44_8(actor);
                    return;
            }
            return;
        case 45:
            switch (code) {
                case 0:
                    return;
                case 1:
                    // Groups 45 to 57 route every entry, tick and event test that does anything to
                    // unitBehavior, except group 45 tick code 1, which resets the motion timer
                    // directly.
                    unitBehavior.playStanding(actor);
                    return;
                case 2:
                    unitBehavior.playWalking(actor);
                    return;
            }
            return;
        case 46:
            switch (code) {
                case 0:
                    unitBehavior.playAttack(actor);
                    return;
                case 1:
                    unitBehavior.playHurt(actor);
                    return;
                case 2:
                    unitBehavior.playDeath(actor);
                    return;
                case 3:
                    unitBehavior.playJump(actor);
                    return;
            }
            return;
        case 47:
            switch (code) {
                case 0:
                    unitBehavior.playThrow(actor);
                    return;
                case 1:
                    unitBehavior.playSlide(actor);
                    return;
            }
            return;
        case 48:
            switch (code) {
                case 0:
                    unitBehavior.playBuild(actor);
                    return;
                case 1:
                    unitBehavior.playIdleBuild(actor);
                    return;
                case 2:
                    unitBehavior.playRepair(actor);
                    return;
                case 3:
                    unitBehavior.playSpinning(actor);
                    return;
            }
            return;
        case 49:
            switch (code) {
                case 0:
                    return;
                case 1:
                    return;
                case 2:
                    // Group 49 codes 0 and 1 have no entry work; code 2 starts through handleAim
                    // and ticks through updateAim.
                    unitBehavior.handleAim(actor);
                    return;
            }
            return;
        case 50:
            switch (code) {
                case 0:
                    // Group 50's single code starts through activateTile and ticks through
                    // updateTile, and its event test returns false.
                    unitBehavior.activateTile(actor);
                    return;
            }
            return;
        // Groups 51 and 52 have no entry work at all, yet their codes still tick through
        // unitBehavior and test events through it.
        case 51:
            switch (code) {
                case 0:
                    return;
            }
            return;
        case 52:
            switch (code) {
                case 0:
                    return;
                case 1:
                    return;
            }
            return;
        case 53:
            switch (code) {
                case 0:
                    return;
                case 1:
                    unitBehavior.playRoll(actor);
                    return;
                case 2:
                    // Entry to code 2 calls updateRoll while tick code 2 calls updateIdle, so for
                    // this code entry and tick use different methods; codes 0 and 1 have neither
                    // entry nor tick work.
                    unitBehavior.updateRoll(actor);
                    return;
                case 3:
                    unitBehavior.playIdleSway(actor);
                    return;
                case 4:
                    unitBehavior.playRun(actor);
                    return;
            }
            return;
        case 54:
            switch (code) {
                case 0:
                    return;
                case 1:
                    return;
                case 2:
                    // Group 54 codes 0 and 1 have no entry work but tick through playPatrol and
                    // scanTargets.
                    unitBehavior.playAttackPrep(actor);
                    return;
                case 3:
                    unitBehavior.playMarch(actor);
                    return;
            }
            return;
        case 55:
            switch (code) {
                case 0:
                    // Both group 55 codes start, tick and test events through unitBehavior, one
                    // method each.
                    unitBehavior.playSummon(actor);
                    return;
                case 1:
                    unitBehavior.playGuard(actor);
                    return;
            }
            return;
        case 56:
            switch (code) {
                case 0:
                    return;
                case 1:
                    unitBehavior.playGuardStep(actor);
                    return;
            }
            return;
        case 57:
            switch (code) {
                case 0:
                    // Group 57's only code starts through playFlee, ticks through updateFlee,
                    // never matches an event, and zeroes speed on exit.
                    unitBehavior.playFlee(actor);
                    return;
            }
            return;
        }
    }

    /**
     * Runs one frame of a code's ongoing work, called from applyCodes once for each non-negative
     * code in the slot. Almost every pair forwards the actor to one handler method. Group 11 code
     * 60 and group 45 code 1 write actor fields directly, and group 8 code 4, group 11 codes 66 to
     * 69, group 29 code 0, group 53 codes 0 and 1 and unlisted pairs do nothing.
     */
    private void runTickAction(int group, int code, Actor actor) {
        switch (group) {
        // Groups 0, 1, 6, 10, 12, 13, 16 to 18, 27, 34, 37, 38 and 40 to 42 tick through
        // actorStateMachine2; 2, 4, 7, 9, 20, 24 to 26, 28, 30 to 33, 35, 39, 43 and 44 through
        // actorStateMachine; 3, 5, 8, 22 and 29 through mobStateHandler; 11 and 15 through
        // playerActions; 19, 21, 23 and 36 through unitBehavior2; 14 through projectiles; and 45
        // to 57 through unitBehavior.
        case 0:
            switch (code) {
                case 0:
                    // Group 0 code 0 ticks updateWalk after entering with offset 0, and code 1
                    // ticks finishIdle after entering with offset 1.
                    actorStateMachine2.updateWalk(actor);
                    return;
                case 1:
                    actorStateMachine2.finishIdle(actor);
                    return;
            }
            return;
        case 1:
            switch (code) {
                case 0:
                    // Group 1 has one code, with no entry work, a tick through updateFall and an
                    // event test through handleFallHit.
                    actorStateMachine2.updateFall(actor);
                    return;
            }
            return;
        case 2:
            switch (code) {
                case 0:
                    // Ticks 0 to 6 line up one to one with group 2's entry codes; code 0 has no
                    // entry work but still ticks here.
                    actorStateMachine.onUpdate2_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate2_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate2_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate2_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate2_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate2_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate2_6(actor);
                    return;
            }
            return;
        case 3:
            switch (code) {
                case 0:
                    // Group 3 ticks through mobStateHandler while its entries only set offsets or,
                    // for code 2, a speed.
                    mobStateHandler.updateActor(actor);
                    return;
                case 1:
                    mobStateHandler.refreshSprite(actor);
                    return;
                case 2:
                    mobStateHandler.drawSprite(actor);
                    return;
            }
            return;
        case 4:
            switch (code) {
                case 0:
                    // Group 4 ticks codes 0 to 10 through actorStateMachine, matching its entry
                    // codes; code 7 is the only one whose entry also goes through
                    // actorStateMachine.
                    actorStateMachine.onUpdate4_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate4_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate4_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate4_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate4_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate4_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate4_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate4_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate4_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate4_9(actor);
                    return;
                case 10:
                    actorStateMachine.onUpdate4_10(actor);
                    return;
            }
            return;
        case 5:
            switch (code) {
                case 0:
                    // Group 5's five codes tick through mobStateHandler, and only code 0 has an
                    // event test.
                    mobStateHandler.tickActor(actor);
                    return;
                case 1:
                    mobStateHandler.redrawSprite(actor);
                    return;
                case 2:
                    mobStateHandler.startDeathAnim(actor);
                    return;
                case 3:
                    mobStateHandler.checkEnd(actor);
                    return;
                case 4:
                    mobStateHandler.checkAttackTimer(actor);
                    return;
            }
            return;
        case 6:
            switch (code) {
                case 0:
                    // Group 6 code 1 is entered with offset 0 and then ticks through finishBounce;
                    // code 0 has no entry work and ticks updateBounce.
                    actorStateMachine2.updateBounce(actor);
                    return;
                case 1:
                    actorStateMachine2.finishBounce(actor);
                    return;
            }
            return;
        case 7:
            switch (code) {
                case 0:
                    // Group 7 ticks all three codes through actorStateMachine, and none of them
                    // matches an event.
                    actorStateMachine.onUpdate7_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate7_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate7_2(actor);
                    return;
            }
            return;
        case 8:
            switch (code) {
                case 0:
                    // Group 8 code 4 has no tick work, so after its offset 4 entry applyCodes does
                    // nothing for it.
                    mobStateHandler.updateAttack(actor);
                    return;
                case 1:
                    mobStateHandler.updateHit(actor);
                    return;
                case 2:
                    mobStateHandler.updateGuard(actor);
                    return;
                case 3:
                    mobStateHandler.updateSkill(actor);
                    return;
                case 4:
                    return;
            }
            return;
        case 9:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate9_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate9_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate9_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate9_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate9_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate9_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate9_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate9_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate9_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate9_9(actor);
                    return;
                case 10:
                    actorStateMachine.onUpdate9_10(actor);
                    return;
                case 11:
                    actorStateMachine.onUpdate9_11(actor);
                    return;
                case 12:
                    actorStateMachine.onUpdate9_12(actor);
                    return;
            }
            return;
        case 10:
            switch (code) {
                case 0:
                    // Group 10 code 0 ticks updatePush with no entry work, and code 1 enters with
                    // offset 3 before ticking finishPush.
                    actorStateMachine2.updatePush(actor);
                    return;
                case 1:
                    actorStateMachine2.finishPush(actor);
                    return;
            }
            return;
        case 11:
            switch (code) {
                case 0:
                    // Every group 11 code from 0 to 65 except 60 forwards to
                    // playerActions.onUpdate11_N with the same N, and 66 to 69 do nothing. When a
                    // slot holds primary 59 from entry 57 or 58, onUpdate11_59 runs here on each
                    // tick in addition to the current code's method.
                    playerActions.onUpdate11_0(actor);
                    return;
                case 1:
                    playerActions.onUpdate11_1(actor);
                    return;
                case 2:
                    playerActions.onUpdate11_2(actor);
                    return;
                case 3:
                    playerActions.onUpdate11_3(actor);
                    return;
                case 4:
                    playerActions.onUpdate11_4(actor);
                    return;
                case 5:
                    playerActions.onUpdate11_5(actor);
                    return;
                case 6:
                    playerActions.onUpdate11_6(actor);
                    return;
                case 7:
                    playerActions.onUpdate11_7(actor);
                    return;
                case 8:
                    playerActions.onUpdate11_8(actor);
                    return;
                case 9:
                    playerActions.onUpdate11_9(actor);
                    return;
                case 10:
                    playerActions.onUpdate11_10(actor);
                    return;
                case 11:
                    playerActions.onUpdate11_11(actor);
                    return;
                case 12:
                    playerActions.onUpdate11_12(actor);
                    return;
                case 13:
                    playerActions.onUpdate11_13(actor);
                    return;
                case 14:
                    playerActions.onUpdate11_14(actor);
                    return;
                case 15:
                    playerActions.onUpdate11_15(actor);
                    return;
                case 16:
                    playerActions.onUpdate11_16(actor);
                    return;
                case 17:
                    playerActions.onUpdate11_17(actor);
                    return;
                case 18:
                    playerActions.onUpdate11_18(actor);
                    return;
                case 19:
                    playerActions.onUpdate11_19(actor);
                    return;
                case 20:
                    playerActions.onUpdate11_20(actor);
                    return;
                case 21:
                    playerActions.onUpdate11_21(actor);
                    return;
                case 22:
                    playerActions.onUpdate11_22(actor);
                    return;
                case 23:
                    playerActions.onUpdate11_23(actor);
                    return;
                case 24:
                    playerActions.onUpdate11_24(actor);
                    return;
                case 25:
                    playerActions.onUpdate11_25(actor);
                    return;
                case 26:
                    playerActions.onUpdate11_26(actor);
                    return;
                case 27:
                    playerActions.onUpdate11_27(actor);
                    return;
                case 28:
                    playerActions.onUpdate11_28(actor);
                    return;
                case 29:
                    playerActions.onUpdate11_29(actor);
                    return;
                case 30:
                    playerActions.onUpdate11_30(actor);
                    return;
                case 31:
                    playerActions.onUpdate11_31(actor);
                    return;
                case 32:
                    playerActions.onUpdate11_32(actor);
                    return;
                case 33:
                    playerActions.onUpdate11_33(actor);
                    return;
                case 34:
                    playerActions.onUpdate11_34(actor);
                    return;
                case 35:
                    playerActions.onUpdate11_35(actor);
                    return;
                case 36:
                    playerActions.onUpdate11_36(actor);
                    return;
                case 37:
                    playerActions.onUpdate11_37(actor);
                    return;
                case 38:
                    playerActions.onUpdate11_38(actor);
                    return;
                case 39:
                    playerActions.onUpdate11_39(actor);
                    return;
                case 40:
                    playerActions.onUpdate11_40(actor);
                    return;
                case 41:
                    playerActions.onUpdate11_41(actor);
                    return;
                case 42:
                    playerActions.onUpdate11_42(actor);
                    return;
                case 43:
                    playerActions.onUpdate11_43(actor);
                    return;
                case 44:
                    playerActions.onUpdate11_44(actor);
                    return;
                case 45:
                    playerActions.onUpdate11_45(actor);
                    return;
                case 46:
                    playerActions.onUpdate11_46(actor);
                    return;
                case 47:
                    playerActions.onUpdate11_47(actor);
                    return;
                case 48:
                    playerActions.onUpdate11_48(actor);
                    return;
                case 49:
                    playerActions.onUpdate11_49(actor);
                    return;
                case 50:
                    playerActions.onUpdate11_50(actor);
                    return;
                case 51:
                    playerActions.onUpdate11_51(actor);
                    return;
                case 52:
                    playerActions.onUpdate11_52(actor);
                    return;
                case 53:
                    playerActions.onUpdate11_53(actor);
                    return;
                case 54:
                    playerActions.onUpdate11_54(actor);
                    return;
                case 55:
                    playerActions.onUpdate11_55(actor);
                    return;
                case 56:
                    playerActions.onUpdate11_56(actor);
                    return;
                case 57:
                    playerActions.onUpdate11_57(actor);
                    return;
                case 58:
                    playerActions.onUpdate11_58(actor);
                    return;
                case 59:
                    playerActions.onUpdate11_59(actor);
                    return;
                case 60:
                    // Tick code 60 sets facingRight to true on every tick, while entering 60 does
                    // nothing. facingRight therefore becomes true on the first applyCodes after the
                    // change, not at the moment of entry, unlike code 57.
                    actor.facingRight = true;
                    return;
                case 61:
                    playerActions.onUpdate11_61(actor);
                    return;
                case 62:
                    playerActions.onUpdate11_62(actor);
                    return;
                case 63:
                    playerActions.onUpdate11_63(actor);
                    return;
                case 64:
                    playerActions.onUpdate11_64(actor);
                    return;
                case 65:
                    playerActions.onUpdate11_65(actor);
                    return;
                case 66:
                    return;
                case 67:
                    return;
                case 68:
                    return;
                case 69:
                    return;
            }
            return;
        case 12:
            switch (code) {
                case 0:
                    // Groups 12 and 13 tick through actorStateMachine2 and never match an event.
                    actorStateMachine2.updateShoot(actor);
                    return;
                case 1:
                    actorStateMachine2.finishShoot(actor);
                    return;
            }
            return;
        case 13:
            switch (code) {
                case 0:
                    actorStateMachine2.advanceSpin(actor);
                    return;
                case 1:
                    actorStateMachine2.cycleSpin(actor);
                    return;
            }
            return;
        case 14:
            switch (code) {
                case 0:
                    // The only use of the projectiles handler; group 14's entry takes its offset
                    // from ProjectileState, and its event test returns false.
                    projectiles.onUpdate14_0(actor);
                    return;
            }
            return;
        case 15:
            switch (code) {
                case 0:
                    // Group 15 ticks through playerActions even though its entries only pick
                    // offsets and its event tests all return false.
                    playerActions.onUpdate15_0(actor);
                    return;
                case 1:
                    playerActions.onUpdate15_1(actor);
                    return;
                case 2:
                    playerActions.onUpdate15_2(actor);
                    return;
            }
            return;
        case 16:
            switch (code) {
                case 0:
                    // Groups 16 and 17 both tick through actorStateMachine2, with code 1's entry
                    // setting offset 1 and, in group 16 only, speed 0.
                    actorStateMachine2.updateFloat(actor);
                    return;
                case 1:
                    actorStateMachine2.finishFloat(actor);
                    return;
            }
            return;
        case 17:
            switch (code) {
                case 0:
                    actorStateMachine2.updateGrab(actor);
                    return;
                case 1:
                    actorStateMachine2.finishGrab(actor);
                    return;
            }
            return;
        case 18:
            switch (code) {
                case 0:
                    actorStateMachine2.updateRoll(actor);
                    return;
                case 1:
                    actorStateMachine2.finishRoll(actor);
                    return;
                case 2:
                    // Codes 2 and 3 tick followParent and guardFollow after entries that set
                    // offsets 3 and 2.
                    actorStateMachine2.followParent(actor);
                    return;
                case 3:
                    actorStateMachine2.guardFollow(actor);
                    return;
            }
            return;
        case 19:
            switch (code) {
                case 0:
                    // Group 19 ticks through unitBehavior2 while its entries set up the Bounce
                    // state in runEnterAction; codes 3, 7 and 9 also match events of types 0, 8,
                    // 11 and 14.
                    unitBehavior2.updateMeleeAttack(actor);
                    return;
                case 1:
                    unitBehavior2.updateMeleeWait(actor);
                    return;
                case 2:
                    unitBehavior2.updateMeleeKnockback(actor);
                    return;
                case 3:
                    unitBehavior2.updateMeleeStance(actor);
                    return;
                case 4:
                    unitBehavior2.updateMeleeSlash(actor);
                    return;
                case 5:
                    unitBehavior2.updateMeleePhaseChange(actor);
                    return;
                case 6:
                    unitBehavior2.updateMeleeIdle(actor);
                    return;
                case 7:
                    unitBehavior2.updateMeleeDeath(actor);
                    return;
                case 8:
                    unitBehavior2.updateMeleeJump(actor);
                    return;
                case 9:
                    unitBehavior2.updateFadeColors(actor);
                    return;
                case 10:
                    unitBehavior2.updateCountdown(actor);
                    return;
            }
            return;
        case 20:
            switch (code) {
                case 0:
                    // Group 20 ticks codes 0 to 10 through actorStateMachine, matching its entry
                    // codes one to one.
                    actorStateMachine.onUpdate20_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate20_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate20_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate20_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate20_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate20_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate20_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate20_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate20_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate20_9(actor);
                    return;
                case 10:
                    actorStateMachine.onUpdate20_10(actor);
                    return;
            }
            return;
        case 21:
            switch (code) {
                case 0:
                    // Group 21 ticks codes 0 to 13 through unitBehavior2; code 0 has no entry work
                    // and is the only group 21 code with an event test.
                    unitBehavior2.updateShooterMove(actor);
                    return;
                case 1:
                    unitBehavior2.updateShooterDash(actor);
                    return;
                case 2:
                    unitBehavior2.updateShooterFire(actor);
                    return;
                case 3:
                    unitBehavior2.updateShooterBurst(actor);
                    return;
                case 4:
                    unitBehavior2.updateShooterTeleport(actor);
                    return;
                case 5:
                    unitBehavior2.updateShooterFinish(actor);
                    return;
                case 6:
                    unitBehavior2.updateShooterStep(actor);
                    return;
                case 7:
                    unitBehavior2.updateShooterLand(actor);
                    return;
                case 8:
                    unitBehavior2.updateShooterHurt(actor);
                    return;
                case 9:
                    unitBehavior2.updateShooterHurtAlt(actor);
                    return;
                case 10:
                    unitBehavior2.updateShooterFall(actor);
                    return;
                case 11:
                    unitBehavior2.updateShooterDeath(actor);
                    return;
                case 12:
                    unitBehavior2.updateShooterIdle(actor);
                    return;
                case 13:
                    unitBehavior2.updateShooterWalk(actor);
                    return;
            }
            return;
        case 22:
            switch (code) {
                case 0:
                    // Group 22 ticks through mobStateHandler, and its only event test is code 0's
                    // handleSkillEvent.
                    mobStateHandler.updateDeath(actor);
                    return;
                case 1:
                    mobStateHandler.updateBlock(actor);
                    return;
                case 2:
                    mobStateHandler.updatePose(actor);
                    return;
                case 3:
                    mobStateHandler.updateFinish(actor);
                    return;
            }
            return;
        case 23:
            switch (code) {
                case 0:
                    // Group 23 ticks codes 0 to 14 through unitBehavior2; code 3's entry calls
                    // updateSummonerCheckMinions while its tick calls updateSummonerSpawn.
                    unitBehavior2.updateSummonerMove(actor);
                    return;
                case 1:
                    unitBehavior2.updateSummonerAnim(actor);
                    return;
                case 2:
                    unitBehavior2.updateSummonerCast(actor);
                    return;
                case 3:
                    unitBehavior2.updateSummonerSpawn(actor);
                    return;
                case 4:
                    unitBehavior2.updateSummonerStrike(actor);
                    return;
                case 5:
                    unitBehavior2.updateSummonerLanding(actor);
                    return;
                case 6:
                    unitBehavior2.updateSummonerCharge(actor);
                    return;
                case 7:
                    unitBehavior2.updateSummonerLand(actor);
                    return;
                case 8:
                    unitBehavior2.updateSummonerHurt(actor);
                    return;
                case 9:
                    unitBehavior2.updateSummonerHurtAlt(actor);
                    return;
                case 10:
                    unitBehavior2.updateSummonerFall(actor);
                    return;
                case 11:
                    unitBehavior2.updateSummonerDeath(actor);
                    return;
                case 12:
                    unitBehavior2.updateSummonerIdle(actor);
                    return;
                case 13:
                    unitBehavior2.updateSummonerPrepare(actor);
                    return;
                case 14:
                    unitBehavior2.updateSummonerRecover(actor);
                    return;
            }
            return;
        case 24:
            switch (code) {
                case 0:
                    // Group 24 ticks codes 0 to 14 through actorStateMachine; its code 6 event
                    // test is inline and raises offsetY on type 11.
                    actorStateMachine.onUpdate24_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate24_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate24_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate24_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate24_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate24_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate24_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate24_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate24_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate24_9(actor);
                    return;
                case 10:
                    actorStateMachine.onUpdate24_10(actor);
                    return;
                case 11:
                    actorStateMachine.onUpdate24_11(actor);
                    return;
                case 12:
                    actorStateMachine.onUpdate24_12(actor);
                    return;
                case 13:
                    actorStateMachine.onUpdate24_13(actor);
                    return;
                case 14:
                    actorStateMachine.onUpdate24_14(actor);
                    return;
            }
            return;
        case 25:
            switch (code) {
                case 0:
                    // Group 25 ticks one actorStateMachine method per code from 0 to 9, and only
                    // code 0 tests events.
                    actorStateMachine.onUpdate25_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate25_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate25_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate25_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate25_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate25_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate25_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate25_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate25_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate25_9(actor);
                    return;
            }
            return;
        case 26:
            switch (code) {
                case 0:
                    // Groups 26 and 28 tick every code through actorStateMachine, and in both only
                    // code 0 tests events and only code 1 has exit work.
                    actorStateMachine.onUpdate26_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate26_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate26_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate26_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate26_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate26_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate26_6(actor);
                    return;
            }
            return;
        case 27:
            switch (code) {
                case 0:
                    // Group 27 has one code: entry offset 0, tick updateBurst and event test
                    // handleBurstHit, with no exit work.
                    actorStateMachine2.updateBurst(actor);
                    return;
            }
            return;
        case 28:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate28_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate28_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate28_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate28_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate28_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate28_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate28_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate28_7(actor);
                    return;
            }
            return;
        // Code 0 has no tick work, while codes 1 to 7 go to mobStateHandler.
        case 29:
            switch (code) {
                case 0:
                    return;
                case 1:
                    mobStateHandler.updateWait(actor);
                    return;
                case 2:
                    mobStateHandler.updateFlee(actor);
                    return;
                case 3:
                    mobStateHandler.updateFall(actor);
                    return;
                case 4:
                    mobStateHandler.updatePatrol(actor);
                    return;
                case 5:
                    mobStateHandler.checkTimer(actor);
                    return;
                case 6:
                    mobStateHandler.updateDrop(actor);
                    return;
                case 7:
                    mobStateHandler.updateSlide(actor);
                    return;
            }
            return;
        case 30:
            switch (code) {
                case 0:
                    // Groups 30 to 33 tick every code through actorStateMachine and test events
                    // only in code 0.
                    actorStateMachine.onUpdate30_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate30_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate30_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate30_3(actor);
                    return;
            }
            return;
        case 31:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate31_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate31_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate31_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate31_3(actor);
                    return;
            }
            return;
        case 32:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate32_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate32_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate32_2(actor);
                    return;
            }
            return;
        case 33:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate33_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate33_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate33_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate33_3(actor);
                    return;
            }
            return;
        case 34:
            switch (code) {
                case 0:
                    // Group 34 code 0 has no entry work but ticks through updateStunFx; code 2's
                    // event test sets StunState.armed inline in checkCondition.
                    actorStateMachine2.updateStunFx(actor);
                    return;
                case 1:
                    actorStateMachine2.updateStun(actor);
                    return;
                case 2:
                    actorStateMachine2.finishStun(actor);
                    return;
                case 3:
                    actorStateMachine2.stunTimer(actor);
                    return;
            }
            return;
        case 35:
            switch (code) {
                case 0:
                    // Group 35 ticks codes 0 to 6 through actorStateMachine, while only codes 1 to
                    // 6 have entry work.
                    actorStateMachine.onUpdate35_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate35_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate35_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate35_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate35_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate35_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate35_6(actor);
                    return;
            }
            return;
        case 36:
            switch (code) {
                case 0:
                    // Code 0 ticks updateBossMove with no entry work and is also the only group 36
                    // code with an event test.
                    unitBehavior2.updateBossMove(actor);
                    return;
                case 1:
                    unitBehavior2.updateBossAnim(actor);
                    return;
                case 2:
                    unitBehavior2.updateBossAttack(actor);
                    return;
                case 3:
                    unitBehavior2.updateBossSweep(actor);
                    return;
                case 4:
                    unitBehavior2.updateBossSummon(actor);
                    return;
                case 5:
                    unitBehavior2.updateBossHurt(actor);
                    return;
                case 6:
                    unitBehavior2.updateBossFall(actor);
                    return;
                case 7:
                    unitBehavior2.updateBossDeath(actor);
                    return;
                case 8:
                    unitBehavior2.updateBossHurtAlt(actor);
                    return;
                case 9:
                    unitBehavior2.updateBossIdle(actor);
                    return;
                case 10:
                    unitBehavior2.updateBossSummonAlt(actor);
                    return;
            }
            return;
        case 37:
            switch (code) {
                case 0:
                    // Group 37 code 0 enters through playStrike and ticks through finishStrike.
                    actorStateMachine2.finishStrike(actor);
                    return;
            }
            return;
        case 38:
            switch (code) {
                case 0:
                    actorStateMachine2.updateLaunch(actor);
                    return;
                case 1:
                    actorStateMachine2.checkLaunchEnd(actor);
                    return;
            }
            return;
        case 39:
            switch (code) {
                case 0:
                    // Group 39 ticks codes 0 to 10 through actorStateMachine, with entry work only
                    // for 1 to 10.
                    actorStateMachine.onUpdate39_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate39_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate39_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate39_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate39_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate39_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate39_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate39_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate39_8(actor);
                    return;
                case 9:
                    actorStateMachine.onUpdate39_9(actor);
                    return;
                case 10:
                    actorStateMachine.onUpdate39_10(actor);
                    return;
            }
            return;
        case 40:
            switch (code) {
                case 0:
                    actorStateMachine2.updateSlide(actor);
                    return;
            }
            return;
        case 41:
            switch (code) {
                case 0:
                    actorStateMachine2.updateSpawn(actor);
                    return;
            }
            return;
        case 42:
            switch (code) {
                case 0:
                    // Group 42 code 0 ticks updateDash and code 1 ticks checkDashEnd, and neither
                    // matches an event.
                    actorStateMachine2.updateDash(actor);
                    return;
                case 1:
                    actorStateMachine2.checkDashEnd(actor);
                    return;
            }
            return;
        case 43:
            switch (code) {
                case 0:
                    // Groups 43 and 44 tick every code, including code 0, through
                    // actorStateMachine.
                    actorStateMachine.onUpdate43_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate43_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate43_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate43_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate43_4(actor);
                    return;
            }
            return;
        case 44:
            switch (code) {
                case 0:
                    actorStateMachine.onUpdate44_0(actor);
                    return;
                case 1:
                    actorStateMachine.onUpdate44_1(actor);
                    return;
                case 2:
                    actorStateMachine.onUpdate44_2(actor);
                    return;
                case 3:
                    actorStateMachine.onUpdate44_3(actor);
                    return;
                case 4:
                    actorStateMachine.onUpdate44_4(actor);
                    return;
                case 5:
                    actorStateMachine.onUpdate44_5(actor);
                    return;
                case 6:
                    actorStateMachine.onUpdate44_6(actor);
                    return;
                case 7:
                    actorStateMachine.onUpdate44_7(actor);
                    return;
                case 8:
                    actorStateMachine.onUpdate44_8(actor);
                    return;
            }
            return;
        case 45:
            switch (code) {
                case 0:
                    // Group 45 code 0 ticks updatePhysics with no entry work; code 1, entered
                    // through playStanding, is the only group 45 code with an event test.
                    unitBehavior.updatePhysics(actor);
                    return;
                case 1:
                    // Code 1 of this group sets the motion timer back to 0 on every tick
                    // instead of calling a handler.
                    actor.motion.timer = 0;
                    return;
                case 2:
                    unitBehavior.endAnimation(actor);
                    return;
            }
            return;
        case 46:
            switch (code) {
                case 0:
                    // Group 46 enters and ticks through different unitBehavior methods for each
                    // code, for example playAttack then releaseGrab for code 0, and none of its
                    // codes matches an event.
                    unitBehavior.releaseGrab(actor);
                    return;
                case 1:
                    unitBehavior.finishRelease(actor);
                    return;
                case 2:
                    unitBehavior.updateDying(actor);
                    return;
                case 3:
                    unitBehavior.updateFalling(actor);
                    return;
            }
            return;
        case 47:
            switch (code) {
                case 0:
                    unitBehavior.updateCharge(actor);
                    return;
                case 1:
                    unitBehavior.updateStep(actor);
                    return;
            }
            return;
        case 48:
            switch (code) {
                case 0:
                    // Group 48 pairs each code's entry, tick and event test; for code 0 these are
                    // playBuild, updateBuild and checkBuildOk.
                    unitBehavior.updateBuild(actor);
                    return;
                case 1:
                    unitBehavior.updateBuildEnd(actor);
                    return;
                case 2:
                    unitBehavior.finishRepair(actor);
                    return;
                case 3:
                    unitBehavior.updateSpin(actor);
                    return;
            }
            return;
        case 49:
            switch (code) {
                case 0:
                    // Group 49 codes 0 and 1 tick without entry work, and only code 2 has both.
                    unitBehavior.handleSpawnCheck(actor);
                    return;
                case 1:
                    unitBehavior.updateHeal(actor);
                    return;
                case 2:
                    unitBehavior.updateAim(actor);
                    return;
            }
            return;
        case 50:
            switch (code) {
                case 0:
                    unitBehavior.updateTile(actor);
                    return;
            }
            return;
        case 51:
            switch (code) {
                case 0:
                    // Group 51 has no entry work, so its single code goes straight to ticking
                    // updateLaunch and matches events through handleLaunch.
                    unitBehavior.updateLaunch(actor);
                    return;
            }
            return;
        case 52:
            switch (code) {
                case 0:
                    // Group 52 code 0 ticks updateStun with no entry work and zeroes speed on
                    // exit; code 1 ticks playStunned.
                    unitBehavior.updateStun(actor);
                    return;
                case 1:
                    unitBehavior.playStunned(actor);
                    return;
            }
            return;
        case 53:
            switch (code) {
                case 0:
                    return;
                case 1:
                    return;
                case 2:
                    // Group 53 codes 0 and 1 have no tick work, although code 1 still tests events
                    // through handleRoll.
                    unitBehavior.updateIdle(actor);
                    return;
                case 3:
                    unitBehavior.checkEnd(actor);
                    return;
                case 4:
                    unitBehavior.updateRun(actor);
                    return;
            }
            return;
        case 54:
            switch (code) {
                case 0:
                    // Group 54 codes 0 to 3 all tick, though only 2 and 3 have entry work and none
                    // tests events.
                    unitBehavior.playPatrol(actor);
                    return;
                case 1:
                    unitBehavior.scanTargets(actor);
                    return;
                case 2:
                    unitBehavior.updateMarch(actor);
                    return;
                case 3:
                    unitBehavior.updateWait(actor);
                    return;
            }
            return;
        case 55:
            switch (code) {
                case 0:
                    unitBehavior.updateSummon(actor);
                    return;
                case 1:
                    unitBehavior.updateGuard(actor);
                    return;
            }
            return;
        case 56:
            switch (code) {
                case 0:
                    // Group 56 code 0 ticks endGuard with no entry work; code 1 enters with
                    // playGuardStep, ticks checkFlee and tests events through handleFlee.
                    unitBehavior.endGuard(actor);
                    return;
                case 1:
                    unitBehavior.checkFlee(actor);
                    return;
            }
            return;
        case 57:
            switch (code) {
                case 0:
                    // The last group handled; a group above 57 falls out of the outer switch and
                    // does nothing.
                    unitBehavior.updateFlee(actor);
                    return;
            }
            return;
        }
    }

    /**
     * Reports whether the event satisfies the condition for this group and code. Every group or
     * code with no handler returns false, and so do the many codes listed with an explicit false.
     * Several branches change the actor while answering (offsetY, health, hit flags, knockback), so
     * asking twice about one event is not free of side effects.
     */
    public final boolean checkCondition(int group, int code, Actor actor, GameEvent event) {
        // The outer switch has no default, so a group outside 0 to 57 falls to the final false.
        // Group 19 codes 3, 7 and 9, group 23 codes 5, 6 and 13, group 29 code 0 and group 34 code
        // 2 read event.type with no null check and need a non-null event; only group 11 code 7 and
        // group 24 code 6 test for null.
        switch (group) {
            case 0:
                switch (code) {
                    case 0:
                        // Code 0 is the usual place for an event test: groups 0 to 6, 8 to 11, 19
                        // to 33, 35, 36, 38, 39, 43, 44, 47, 48, 51, 52 and 55 give code 0 a
                        // handler or an inline test.
                        return actorStateMachine2.handleIdleHit(actor, event);
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 1:
                switch (code) {
                    case 0:
                        return actorStateMachine2.handleFallHit(actor, event);
                    default:
                        return false;
                }
            case 2:
                switch (code) {
                    case 0:
                        // In groups 2, 4, 9, 25, 26, 28, 30 to 33, 35, 39, 43 and 44 only code 0
                        // reaches actorStateMachine, and every other code returns false.
                        return actorStateMachine.onEvent2_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    default:
                        return false;
                }
            case 3:
                switch (code) {
                    case 0:
                        // Groups 3, 5, 8 and 22 test events only in code 0, each through a
                        // different mobStateHandler method; group 29 tests inline instead.
                        return mobStateHandler.handleMoveEvent(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 4:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent4_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    default:
                        return false;
                }
            case 5:
                switch (code) {
                    case 0:
                        return mobStateHandler.handleAttackEvent(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    default:
                        return false;
                }
            case 6:
                switch (code) {
                    case 0:
                        // Groups 0, 1, 6, 10, 27 and 38 test events only in code 0, through
                        // actorStateMachine2; group 34 uses codes 1 and 2 instead.
                        return actorStateMachine2.handleBounceHit(actor, event);
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 7:
                // Every group 7 code returns false, so no event matches a group 7 state here.
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 8:
                switch (code) {
                    case 0:
                        return mobStateHandler.handleHurtEvent(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    default:
                        return false;
                }
            case 9:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent9_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    case 11:
                        return false;
                    case 12:
                        return false;
                    default:
                        return false;
                }
            case 10:
                switch (code) {
                    case 0:
                        return actorStateMachine2.handlePushHit(actor, event);
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 11:
                switch (code) {
                    case 0:
                        // Codes 0 to 3, 5, 23, 32, 33, 57, 59 and 62 pass the actor to
                        // playerActions, while the other delegated codes pass only the event.
                        return playerActions.onEvent11_0(actor, event);
                    case 1:
                        return playerActions.onEvent11_1(actor, event);
                    case 2:
                        return playerActions.onEvent11_2(actor, event);
                    case 3:
                        return playerActions.onEvent11_3(actor, event);
                    case 4:
                        // In group 11, codes 4, 9, 10, 13, 15, 17, 26, 28, 30, 46, 52, 54 to 56,
                        // 58, 60, 61 and 63 to 69 never match.
                        return false;
                    case 5:
                        return playerActions.onEvent11_5(actor, event);
                    case 6:
                        return playerActions.onEvent11_6(event);
                    case 7:
                        // Code 7 treats a null event as not matched. Type 11 increments
                        // actor.offsetY before returning true, so each matching call advances
                        // offsetY by one. Type 1 matches only once health is 0 or below. Example: a
                        // type-1 event at health 5 returns false, and at health 0 returns true
                        // without touching offsetY.
                        if (event != null) {
                            if (event.type == 11) {
                                actor.offsetY++;
                                return true;
                            }
                            if (event.type == 1 && actor.health <= 0) {
                                return true;
                            }
                        }
                        return false;
                    case 8:
                        return playerActions.onEvent11_8(event);
                    case 9:
                        return false;
                    case 10:
                        return false;
                    case 11:
                        return playerActions.onEvent11_11(event);
                    case 12:
                        return playerActions.onEvent11_12(event);
                    case 13:
                        return false;
                    case 14:
                        return playerActions.onEvent11_14(event);
                    case 15:
                        return false;
                    case 16:
                        return playerActions.onEvent11_16(event);
                    case 17:
                        return false;
                    case 18:
                        return playerActions.onEvent11_18(event);
                    case 19:
                        return playerActions.onEvent11_19(event);
                    case 20:
                        return playerActions.onEvent11_20(event);
                    case 21:
                        return playerActions.onEvent11_21(event);
                    case 22:
                        return playerActions.onEvent11_22(event);
                    case 23:
                        return playerActions.onEvent11_23(actor, event);
                    case 24:
                        return playerActions.onEvent11_24(event);
                    case 25:
                        return playerActions.onEvent11_25(event);
                    case 26:
                        return false;
                    case 27:
                        return playerActions.onEvent11_27(event);
                    case 28:
                        return false;
                    case 29:
                        return playerActions.onEvent11_29(event);
                    case 30:
                        return false;
                    case 31:
                        return playerActions.onEvent11_31(event);
                    case 32:
                        return playerActions.onEvent11_32(actor, event);
                    case 33:
                        return playerActions.onEvent11_33(actor, event);
                    case 34:
                        return playerActions.onEvent11_34(event);
                    case 35:
                        return playerActions.onEvent11_35(event);
                    case 36:
                        return playerActions.onEvent11_36(event);
                    case 37:
                        return playerActions.onEvent11_37(event);
                    case 38:
                        return playerActions.onEvent11_38(event);
                    case 39:
                        return playerActions.onEvent11_39(event);
                    case 40:
                        return playerActions.onEvent11_40(event);
                    case 41:
                        return playerActions.onEvent11_41(event);
                    case 42:
                        return playerActions.onEvent11_42(event);
                    case 43:
                        return playerActions.onEvent11_43(event);
                    case 44:
                        return playerActions.onEvent11_44(event);
                    case 45:
                        return playerActions.onEvent11_45(event);
                    case 46:
                        return false;
                    case 47:
                        return playerActions.onEvent11_47(event);
                    case 48:
                        return playerActions.onEvent11_48(event);
                    case 49:
                        return playerActions.onEvent11_49(event);
                    case 50:
                        return playerActions.onEvent11_50(event);
                    case 51:
                        return playerActions.onEvent11_51(event);
                    case 52:
                        return false;
                    case 53:
                        return playerActions.onEvent11_53(event);
                    case 54:
                        return false;
                    case 55:
                        return false;
                    case 56:
                        return false;
                    case 57:
                        return playerActions.onEvent11_57(actor, event);
                    case 58:
                        return false;
                    case 59:
                        return playerActions.onEvent11_59(actor, event);
                    case 60:
                        return false;
                    case 61:
                        return false;
                    case 62:
                        return playerActions.onEvent11_62(actor, event);
                    case 63:
                        return false;
                    case 64:
                        return false;
                    case 65:
                        return false;
                    case 66:
                        return false;
                    case 67:
                        return false;
                    case 68:
                        return false;
                    case 69:
                        return false;
                    default:
                        return false;
                }
            // Groups 12 to 18 return false for every code, so none of their states is matched by
            // an event here.
            case 12:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 13:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 14:
                switch (code) {
                    case 0:
                        return false;
                    default:
                        return false;
                }
            case 15:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 16:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 17:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 18:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 19:
                switch (code) {
                    case 0:
                        // Code 0 is group 19's only handler call; codes 3, 7 and 9 match below
                        // without one.
                        return unitBehavior2.handleCommandMelee(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        // Codes 3, 7 and 9 match the same four event types, 0, 8, 11 and 14,
                        // without calling a handler or changing the actor. Example: a type 8 event
                        // returns true, and a type 1 event returns false.
                        switch (event.type) {
                            case 0:
                            case 8:
                            case 11:
                            case 14:
                                return true;
                        }
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        switch (event.type) {
                            case 0:
                            case 8:
                            case 11:
                            case 14:
                                return true;
                        }
                        return false;
                    case 8:
                        return false;
                    case 9:
                        switch (event.type) {
                            case 0:
                            case 8:
                            case 11:
                            case 14:
                                return true;
                        }
                        return false;
                    case 10:
                        return false;
                    default:
                        return false;
                }
            case 20:
                switch (code) {
                    case 0:
                        // Group 20 is the only actorStateMachine group with event tests in several
                        // codes: 0, 1, 9 and 10.
                        return actorStateMachine.onEvent20_0(actor, event);
                    case 1:
                        return actorStateMachine.onEvent20_1(actor, event);
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return actorStateMachine.onEvent20_9(actor, event);
                    case 10:
                        return actorStateMachine.onEvent20_10(actor, event);
                    default:
                        return false;
                }
            case 21:
                switch (code) {
                    case 0:
                        // Group 21 tests events only in code 0, through handleCommandShooter.
                        return unitBehavior2.handleCommandShooter(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    case 11:
                        return false;
                    case 12:
                        return false;
                    case 13:
                        return false;
                    default:
                        return false;
                }
            case 22:
                switch (code) {
                    case 0:
                        return mobStateHandler.handleSkillEvent(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 23:
                switch (code) {
                    case 0:
                        // Group 23 tests code 0 through handleCommandSummoner and codes 5, 6 and
                        // 13 inline.
                        return unitBehavior2.handleCommandSummoner(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        // Codes 5, 6 and 13 match only types 0 and 14, a narrower set than group
                        // 19's four, and change nothing. Example: a type 8 event returns true in
                        // group 19 code 3 but false here.
                        switch (event.type) {
                            case 0:
                            case 14:
                                return true;
                        }
                        return false;
                    case 6:
                        switch (event.type) {
                            case 0:
                            case 14:
                                return true;
                        }
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    case 11:
                        return false;
                    case 12:
                        return false;
                    case 13:
                        switch (event.type) {
                            case 0:
                            case 14:
                                return true;
                        }
                        return false;
                    case 14:
                        return false;
                    default:
                        return false;
                }
            case 24:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent24_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        // Same type-11 rule as group 11 code 7: offsetY goes up by one on every
                        // matching call, and a null event returns false. There is no type-1 branch
                        // here.
                        if (event != null && event.type == 11) {
                            actor.offsetY++;
                            return true;
                        }
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    case 11:
                        return false;
                    case 12:
                        return false;
                    case 13:
                        return false;
                    case 14:
                        return false;
                    default:
                        return false;
                }
            case 25:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent25_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    default:
                        return false;
                }
            case 26:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent26_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    default:
                        return false;
                }
            case 27:
                switch (code) {
                    case 0:
                        return actorStateMachine2.handleBurstHit(actor, event);
                    default:
                        return false;
                }
            case 28:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent28_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    default:
                        return false;
                }
            case 29:
                switch (code) {
                    case 0:
                        // Types 0 and 14 apply the hit as it is. Types 8 and 11 set health to 0
                        // first, so applyHit sees an actor already at zero health. While
                        // actor.action.code is 5, all four types return false and no hit is
                        // applied. The payload is cast to Weapon for all four types, so those
                        // events must carry a Weapon. Any other type returns false with no
                        // effect, and event must be non-null.
                        switch (event.type) {
                            case 0:
                            case 14:
                                if (actor.action.code != 5) {
                                    MobStateHandler.applyHit(actor, (Weapon) event.payload);
                                    return true;
                                }
                                return false;
                            case 8:
                            case 11:
                                if (actor.action.code != 5) {
                                    // Example: a type 8 event on an actor at health 40 sets health
                                    // to 0 before applyHit, while a type 0 event at health 40
                                    // reaches applyHit with health still 40.
                                    actor.health = 0;
                                    MobStateHandler.applyHit(actor, (Weapon) event.payload);
                                    return true;
                                }
                                return false;
                        }
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    default:
                        return false;
                }
            case 30:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent30_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 31:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent31_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 32:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent32_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 33:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent33_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 34:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        // Only codes 1 and 2 of group 34 can return true: code 1 through
                        // actorStateMachine2.handleStunHit and code 2 through the inline test
                        // below.
                        return actorStateMachine2.handleStunHit(actor, event);
                    case 2:
                        // Code 2 reacts only to the first type-0 event while knockback.armed is
                        // still false. It sets armed before applying the push. Nothing in this class
                        // clears armed again, so later type-0 events return false until something
                        // else resets the flag. The payload is cast to Weapon, so a type-0 event
                        // reaching this code must carry a Weapon. event.type is read without a
                        // null check, so this code expects a non-null event.
                        StunState knockback = (StunState) actor.state;
                        if (event.type == 0 && !knockback.armed) {
                            Weapon attack = (Weapon) event.payload;
                            // armed is set before StatusReset runs, so a second type-0 event
                            // dispatched during the reset already sees the flag and returns false.
                            knockback.armed = true;
                            // When the motion is airborne (in flight) and the attack type is anything but
                            // 19, power and cooldown are shifted left one bit, which doubles them,
                            // and range passes through unchanged. Example: power 3, range 7, cooldown
                            // 10 becomes launch(6, 7, 20) on an actor in flight. An attack of type
                            // 19 on the same actor gets launch(3, 7, 10), as does any attack on an
                            // actor that isn't in flight.
                            if (attack.weaponType != 19 && actor.motion.airborne) {
                                StatusReset.launch(actor.motion, attack.power << 1, attack.range, attack.cooldown << 1);
                            } else {
                                StatusReset.launch(actor.motion, attack.power, attack.range, attack.cooldown);
                            }
                            return true;
                        }
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 35:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent35_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    default:
                        return false;
                }
            case 36:
                switch (code) {
                    case 0:
                        // Group 36 tests events only in code 0, through handleCommandBoss.
                        return unitBehavior2.handleCommandBoss(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    default:
                        return false;
                }
            case 37:
                switch (code) {
                    case 0:
                        // Groups 37 and 40 to 42 never match an event.
                        return false;
                    default:
                        return false;
                }
            case 38:
                switch (code) {
                    case 0:
                        return actorStateMachine2.handleLaunchHit(actor, event);
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 39:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent39_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    case 9:
                        return false;
                    case 10:
                        return false;
                    default:
                        return false;
                }
            case 40:
                switch (code) {
                    case 0:
                        return false;
                    default:
                        return false;
                }
            case 41:
                switch (code) {
                    case 0:
                        return false;
                    default:
                        return false;
                }
            case 42:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            case 43:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent43_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    default:
                        return false;
                }
            case 44:
                switch (code) {
                    case 0:
                        return actorStateMachine.onEvent44_0(actor, event);
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    case 5:
                        return false;
                    case 6:
                        return false;
                    case 7:
                        return false;
                    case 8:
                        return false;
                    default:
                        return false;
                }
            case 45:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        // Group 45 tests events only in code 1, through handleDamage, and codes 0
                        // and 2 return false.
                        return unitBehavior.handleDamage(actor, event);
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 46:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 47:
                switch (code) {
                    case 0:
                        // Both group 47 codes test events, code 0 through handleTrigger and code 1
                        // through handleSpecial.
                        return unitBehavior.handleTrigger(actor, event);
                    case 1:
                        return unitBehavior.handleSpecial(actor, event);
                    default:
                        return false;
                }
            case 48:
                switch (code) {
                    case 0:
                        // Every group 48 code from 0 to 3 has its own unitBehavior test, so any of
                        // them can match.
                        return unitBehavior.checkBuildOk(actor, event);
                    case 1:
                        return unitBehavior.checkBuildFail(actor, event);
                    case 2:
                        return unitBehavior.checkRepairOk(actor, event);
                    case 3:
                        return unitBehavior.checkSpinFail(actor, event);
                    default:
                        return false;
                }
            case 49:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    default:
                        return false;
                }
            case 50:
                switch (code) {
                    case 0:
                        return false;
                    default:
                        return false;
                }
            case 51:
                switch (code) {
                    case 0:
                        // Group 51 matches through handleLaunch and group 52 through handleStunHit
                        // and handleStunEnd, although neither group has entry work.
                        return unitBehavior.handleLaunch(actor, event);
                    default:
                        return false;
                }
            case 52:
                switch (code) {
                    case 0:
                        return unitBehavior.handleStunHit(actor, event);
                    case 1:
                        return unitBehavior.handleStunEnd(actor, event);
                    default:
                        return false;
                }
            case 53:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        // Group 53 tests only codes 1 and 4, the codes that enter through playRoll
                        // and playRun.
                        return unitBehavior.handleRoll(actor, event);
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return unitBehavior.handleRun(actor, event);
                    default:
                        return false;
                }
            case 54:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    default:
                        return false;
                }
            case 55:
                switch (code) {
                    case 0:
                        // Both group 55 codes test events, whereas group 54 never does.
                        return unitBehavior.handleSummon(actor, event);
                    case 1:
                        return unitBehavior.handleGuard(actor, event);
                    default:
                        return false;
                }
            case 56:
                switch (code) {
                    case 0:
                        return false;
                    case 1:
                        // Group 56 tests events only in code 1, and group 57's single code returns
                        // false.
                        return unitBehavior.handleFlee(actor, event);
                    default:
                        return false;
                }
            case 57:
                switch (code) {
                    case 0:
                        return false;
                    default:
                        return false;
                }
        }
        // Reached only when group is outside 0 to 57, since every listed group returns from its
        // inner switch, each of which ends in a default.
        return false;
    }
}
