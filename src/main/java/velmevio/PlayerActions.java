package velmevio;

import javax.microedition.lcdui.Canvas;

/**
 * The hero's handler: movement and wall collision, skills and party, hero actions (groups 11 and
 * 15, types 0 and 26).
 * Keys (handleEvent): 4/6 walk, twice quickly a dash, 1/2/3 jump left/up/right (once more in the
 * air), 5 attack (again during a swing for the next blow), * 0 # take weapon 0/1/2 (the three
 * heroes: blade, gun, ghost hand), 7/8/9 use the skill in slot 0/1/2 of the current weapon.
 * Group 11 codes: 1 stand, 2 walk, 3 land, 5 jump, 6 fall, 7 die, 20 dash, 62 hurt, the weapon
 * combos in COMBO and AIR_ATTACK, the skills in SKILL_CODE (chained in nextSkillCode), 0 and the
 * rest play their animation once and return to standing.
 */
final class PlayerActions {

    Actor player;
    SkillInfo[] spirits;
    BattleInfo[] heroSprites = new BattleInfo[3];
    BattleInfo[] skillSprites = new BattleInfo[30];
    IconRow[] rows = new IconRow[5];

    /** Blows 1 to 3 of the attack key per weapon. */
    private static final short[][] COMBO = {{10, 8, 9}, {11, 12, 13}, {24, 25, 26}};
    private static final short[] AIR_ATTACK = {45, 46, 44};
    /** The action of each skill id; -1 for skills without one (6 and 7 start buffs 0 and 1). */
    private static final short[] SKILL_CODE = {14, 15, 19, -1, -1, 22, -1, -1, -1, -1, 27, 28, 33, 29, 34, 30, 40, -1, -1, -1,
            47, 48, 49, 50, 51, 52, 53, 54, 55, -1};
    /** Damage of a blow per weapon at proficiency level 0; each level adds the same again. */
    private static final int[] WEAPON_DAMAGE = {10, 6, 8};

    private App game = App.instance;
    /** Horizontal step of the next jump. */
    private int jumpStep;
    private int airJumps;
    private int lastKey;
    private long lastKeyTime;
    /** The attack key was pressed again during a blow. */
    private boolean queued;
    /** The current action has landed its hit. */
    private boolean struck;
    /** The skill whose action runs. */
    private int skill;

    PlayerActions() {
        for (int i = 0; i < 3; i++) {
            heroSprites[i] = new BattleInfo();
        }
        for (int i = 0; i < 30; i++) {
            skillSprites[i] = new BattleInfo();
        }
        for (int i = 0; i < 5; i++) {
            rows[i] = new IconRow();
        }
        // The profile saved from the menu before the first stage spawns the hero.
        player = new Actor();
        player.state = new PlayerData();
    }

    static boolean hasBuff(Actor actor, int buff) {
        return ((PlayerData) actor.state).buffs[buff].active;
    }

    /** Ends every buff and cooldown. */
    static void resetSkillFlags(Actor actor) {
        PlayerData data = (PlayerData) actor.state;
        for (int i = 0; i < 11; i++) {
            data.buffs[i].active = false;
        }
        for (int i = 0; i < 30; i++) {
            data.cooldowns[i] = 0;
        }
    }

    /**
     * One tick of motion: the horizontal step unless a wall or the map edge is there, then the
     * flight (StatusReset) above the ground below; walking off an edge starts a fall. groundY keeps
     * the ground y, motion.height the height above it.
     */
    void moveActor(Actor actor) {
        TileGrid map = game.camera.map;
        if (actor.motion.step != 0) {
            int x = actor.position.x + actor.motion.step;
            if (x >= 0 && x <= (map.columns - 1) * map.tileWidth
                    && !Camera.isSolid(MapRenderer.getTile(map, x / map.tileWidth, (actor.position.y - 1) / map.tileHeight))
                    && (!collidesWithWall(actor, x, actor.position.y, null) || collidesWithWall(actor, actor.position.x, actor.position.y, null))) {
                actor.position.x = x;
            }
        }
        int ground = game.camera.groundRow(actor.position.x / map.tileWidth, (actor.position.y + map.tileHeight - 1) / map.tileHeight) * map.tileHeight;
        if (!actor.motion.airborne && ground > actor.position.y) {
            StatusReset.launch(actor.motion, actor.motion.step, 0, 192);
        }
        if (actor.motion.airborne) {
            actor.motion.height = ground - actor.position.y;
            StatusReset.step(actor.motion);
            actor.position.y = ground - actor.motion.height;
        }
        actor.groundY = ground;
        game.entityManager.clampEntityPosition(actor);
    }

    /**
     * True when the actor's box at (x, y) meets another entity whose type has a layer (crates,
     * doors, switches); hit, when given, gets that entity.
     */
    boolean collidesWithWall(Actor actor, int x, int y, FleeState hit) {
        EntityManager em = game.entityManager;
        if (em.entityList.list == null) {
            return false;
        }
        Rect own = game.spriteRenderer.getBoundsAt(em.entityList.sprites[actor.spriteId], actor.anim, false);
        Rect box = new Rect();
        Rect other = new Rect();
        App.setRect(box, x + own.x, y + own.y, own.width, own.height);
        for (int i = 0; i < em.entityList.list.count; i++) {
            Actor wall = (Actor) em.entityList.list.getValueAt(i);
            if (wall != actor && wall.visible && !wall.dead && em.getLayer(wall) != 0) {
                Rect wallBounds = game.spriteRenderer.getBoundsAt(em.entityList.sprites[wall.spriteId], wall.anim, false);
                App.setRect(other, wall.position.x + wallBounds.x, wall.position.y + wallBounds.y, wallBounds.width, wallBounds.height);
                if (App.intersect(new Rect(), box, other)) {
                    if (hit != null) {
                        hit.found = wall;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The floor for a step to column x: the same row, one up or one down. ground gets its y, or
     * fromY when there is none.
     */
    boolean snapToGround(Actor actor, int fromY, int x, int y, IntValue ground) {
        TileGrid map = game.camera.map;
        int row = y / map.tileHeight;
        for (int r = row - 1; r <= row + 1; r++) {
            short tile = MapRenderer.getTile(map, x / map.tileWidth, r);
            if (tile != 0 && !Camera.isSolid(tile)) {
                ground.value = r * map.tileHeight;
                return true;
            }
        }
        ground.value = fromY;
        return false;
    }

    boolean isBlocked(Actor actor, int x, int y) {
        TileGrid map = game.camera.map;
        return collidesWithWall(actor, x, y, null) || Camera.isSolid(MapRenderer.getTile(map, x / map.tileWidth, y / map.tileHeight));
    }

    /** A layered entity stands in the column. */
    boolean isColumnBlocked(int column) {
        EntityManager em = game.entityManager;
        for (int i = 0; em.entityList.list != null && i < em.entityList.list.count; i++) {
            Actor wall = (Actor) em.entityList.list.getValueAt(i);
            if (wall.visible && em.getLayer(wall) != 0 && wall.tile.x == column) {
                return true;
            }
        }
        return false;
    }

    /** Spirit i is owned once it has a level. */
    boolean hasSpirit(int spirit) {
        byte[] levels = game.screenRenderer.options.levels;
        return spirit < levels.length && levels[spirit] > 0;
    }

    /** A skill's power at the hero's level of it: 20 per level above a base of 20. */
    int getSkillValue(int skill) {
        return 20 * (((PlayerData) player.state).skillLevels[skill] + 1);
    }

    /** Percent chance: 10 per level. */
    int getSkillChance(short skill) {
        return 10 * ((PlayerData) player.state).skillLevels[skill];
    }

    /** Ticks: 40 per level. */
    int getSkillDuration(int skill) {
        return 40 * ((PlayerData) player.state).skillLevels[skill];
    }

    int getSkillBonus(int skill) {
        return 10 * ((PlayerData) player.state).skillLevels[skill];
    }

    /** The item-get effect plays (script opcode 52 waits for it) and item n is granted. */
    void loadItems(int reward) {
        PlayerData data = (PlayerData) player.state;
        SpriteRenderer.resetState(data.effect);
        data.effect.group = 0;
        data.effect.layer = 1;
        game.gameCanvas.grantReward((short) reward);
    }

    /** The hero and skill sheets go, so the next loadSprite reads them again. */
    void refreshHeroes() {
        for (int i = 0; i < 3; i++) {
            game.spriteRenderer.releaseSprite(heroSprites[i]);
        }
        for (int i = 0; i < 30; i++) {
            game.spriteRenderer.releaseSprite(skillSprites[i]);
        }
    }

    /** Takes weapon (hero) i: its sheet becomes the hero's. */
    void selectHero(int hero) {
        ((PlayerData) player.state).heroIndex = (byte) hero;
        SpriteRenderer.copySpriteData(heroSprites[hero], game.entityManager.entityList.sprites[player.spriteId]);
    }

    /** The spirits: levelValues[level] is each one's bonus (0 damage, 2 money %, 3 life steal %). */
    void loadPetTable() {
        int[] step = {5, 5, 10, 5};
        spirits = new SkillInfo[4];
        for (int i = 0; i < 4; i++) {
            spirits[i] = new SkillInfo();
            spirits[i].levelValues = new int[10];
            for (int level = 0; level < 10; level++) {
                spirits[i].levelValues[level] = level * step[i];
            }
        }
    }

    /** The saved record follows the hero's hit points. */
    void refreshStats() {
        PlayerData data = (PlayerData) player.state;
        data.health = player.health;
        data.maxHealth = player.maxHealth;
    }

    /** The skills in the weapon's slots are ready again. */
    void resetSkills(int hero) {
        PlayerData data = (PlayerData) player.state;
        for (int i = 0; i < 3; i++) {
            if (data.skillSlots[hero][i] >= 0) {
                data.cooldowns[data.skillSlots[hero][i]] = 0;
            }
        }
    }

    /**
     * The nominal gain of stat 0 (health) or 1 (mana) pops up as a number above the hero, in the
     * number effect of the same type.
     */
    void applyStat(int stat, int value) {
        if (stat < 2) {
            game.gameCanvas.spawnEffect(stat, player.position.x, player.position.y - 40, value, false);
        }
    }

    /** Every key press and release starts from a clear jump direction. */
    void reset() {
        jumpStep = 0;
    }

    void handleEvent(IntValue event) {
        PlayerData data = (PlayerData) player.state;
        int key = event.value;
        short code = player.action.code;
        boolean ground = code == 1 || code == 2 || code == 3;
        boolean air = code == 5 || code == 6;
        if (data.frozen) {
            return;
        }
        if (key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
            if (ground) {
                player.facingRight = key == Canvas.KEY_NUM6;
                if (code != 2 && key == lastKey && App.now() - lastKeyTime < 300) {
                    game.actionDispatcher.changeState(player.behaviorId, player.action, 20);
                } else if (code != 2) {
                    game.actionDispatcher.changeState(player.behaviorId, player.action, 2);
                }
            }
        } else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM3) {
            if (ground || air && airJumps == 0) {
                if (air) {
                    ++airJumps;
                }
                jumpStep = (key - Canvas.KEY_NUM2) * 4;
                if (key != Canvas.KEY_NUM2) {
                    player.facingRight = key == Canvas.KEY_NUM3;
                }
                game.actionDispatcher.changeState(player.behaviorId, player.action, 5);
            }
        } else if (key == Canvas.KEY_NUM5) {
            if (ground || code == 20) {
                game.actionDispatcher.changeState(player.behaviorId, player.action, COMBO[data.heroIndex][0]);
            } else if (air) {
                game.actionDispatcher.changeState(player.behaviorId, player.action, AIR_ATTACK[data.heroIndex]);
            } else {
                queued = true;
            }
        } else if (key == Canvas.KEY_STAR || key == Canvas.KEY_NUM0 || key == Canvas.KEY_POUND) {
            if (ground) {
                selectHero(key == Canvas.KEY_STAR ? 0 : key == Canvas.KEY_NUM0 ? 1 : 2);
                game.actionDispatcher.changeState(player.behaviorId, player.action, 1);
            }
        } else if (key >= Canvas.KEY_NUM7 && key <= Canvas.KEY_NUM9 && ground) {
            int skillId = data.skillSlots[data.heroIndex][key - Canvas.KEY_NUM7];
            if (skillId < 0 || data.cooldowns[skillId] > 0 || SKILL_CODE[skillId] < 0 && skillId != 6 && skillId != 7) {
                game.gameCanvas.pushMessage(1, 0);
            } else if (data.mana < 10 * data.skillLevels[skillId]) {
                game.gameCanvas.pushMessage(0, 0);
            } else {
                data.mana -= 10 * data.skillLevels[skillId];
                data.cooldowns[skillId] = maxCooldown(skillId);
                if (SKILL_CODE[skillId] < 0) {
                    data.buffs[skillId - 6].active = true;
                    data.buffs[skillId - 6].ticksLeft = (short) getSkillDuration(skillId);
                } else {
                    skill = skillId;
                    game.actionDispatcher.changeState(player.behaviorId, player.action, SKILL_CODE[skillId]);
                }
            }
        }
        lastKey = key;
        lastKeyTime = App.now();
    }

    /** Ten times what one press on the proficiency panel pays for the weapon. */
    short getItemCost(short weapon) {
        return (short) levelExp(weapon);
    }

    /** Adds exp to the weapon; a full bar raises its level. */
    void spend(int amount, short weapon) {
        Slot slot = ((PlayerData) player.state).weapons[weapon];
        slot.exp += amount;
        while (slot.exp >= levelExp(weapon)) {
            slot.exp -= levelExp(weapon);
            ++slot.level;
        }
    }

    /** Direction 0 faces right, any other left. */
    void face(Actor actor, int direction) {
        actor.facingRight = direction == 0;
    }

    /** Exp of the weapon's next proficiency level: 100 per level. */
    int levelExp(int weapon) {
        return 100 * (((PlayerData) player.state).weapons[weapon].level + 1);
    }

    /** Ticks: 20 per level. */
    int maxCooldown(int skillId) {
        return 20 * ((PlayerData) player.state).skillLevels[skillId];
    }

    /**
     * Starts animation anim of the hero's sheet, or of skill id's sheet when isSkill is set; that
     * sheet becomes the one drawn for the actor.
     */
    void beginAction(Actor actor, int anim, boolean isSkill, int id) {
        BattleInfo sheet = game.entityManager.entityList.sprites[actor.spriteId];
        SpriteRenderer.copySpriteData(isSkill ? skillSprites[id] : heroSprites[((PlayerData) actor.state).heroIndex], sheet);
        SpriteRenderer.resetState(actor.anim);
        SpriteRenderer.setGroup(sheet, actor.anim, anim);
        struck = false;
        queued = false;
    }

    void initType0(Actor actor) {
        actor.behaviorId = 11;
        actor.state = new PlayerData();
        actor.action.primary = -1;
    }

    void drawType0(Actor actor) {
        game.entityManager.drawEntity(actor);
    }

    /** The action ticks, then the skill cooldowns and buffs run down. */
    void updateType0(Actor actor) {
        PlayerData data = (PlayerData) actor.state;
        game.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
        for (int i = 0; i < 30; i++) {
            if (data.cooldowns[i] > 0) {
                --data.cooldowns[i];
            }
        }
        for (int i = 0; i < 11; i++) {
            if (data.buffs[i].active && --data.buffs[i].ticksLeft <= 0) {
                data.buffs[i].active = false;
            }
        }
    }

    /** Type 26, the spirit: group 15, code 0 follows the hero. */
    void initType26(Actor actor) {
        actor.behaviorId = 15;
        game.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
        actor.action.primary = -1;
    }

    void drawType26(Actor actor) {
        game.entityManager.drawEntity(actor);
    }

    void updateType26(Actor actor) {
        game.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
    }

    // ---- group 11, the hero -------------------------------------------------------------------

    /** Animation of the current action; true once it has played through. */
    private boolean animate(Actor actor) {
        return game.spriteRenderer.advanceLayer(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
    }

    private void change(Actor actor, int code) {
        game.actionDispatcher.changeState(actor.behaviorId, actor.action, code);
    }

    /** Standing or walking: touching a dropped item ahead collects it; a fall starts once the ground is gone. */
    private void onGround(Actor actor) {
        game.entityManager.checkMeleeHit(actor, 0, 0);
        moveActor(actor);
        game.spriteRenderer.advanceFrame(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
        if (actor.motion.airborne) {
            change(actor, 6);
        }
    }

    /** Jumping or falling until the hero lands. */
    private void inAir(Actor actor) {
        moveActor(actor);
        game.spriteRenderer.advanceFrame(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
        if (!actor.motion.airborne) {
            change(actor, 3);
        }
    }

    /** An action played once, moving with its speed; then standing, or falling in the air. */
    private void act(Actor actor) {
        moveActor(actor);
        if (animate(actor)) {
            EntityManager.setEntitySpeed(actor, 0);
            change(actor, actor.motion.airborne ? 6 : 1);
        }
    }

    /** The hit of an action lands once, on whatever its attack boxes meet. */
    private void strike(Actor actor, int damage) {
        if (!struck && game.entityManager.checkStompHit(actor, 0, damage)) {
            struck = true;
        }
    }

    /** Blow of the weapon combo: another press of 5 during it goes on to the next blow. */
    private void blow(Actor actor) {
        PlayerData data = (PlayerData) actor.state;
        short[] combo = COMBO[data.heroIndex];
        moveActor(actor);
        strike(actor, WEAPON_DAMAGE[data.heroIndex] * (data.weapons[data.heroIndex].level + 1));
        if (animate(actor)) {
            if (queued && actor.action.code != combo[2] && (actor.action.code == combo[0] || actor.action.code == combo[1])) {
                change(actor, actor.action.code == combo[0] ? combo[1] : combo[2]);
            } else {
                change(actor, 1);
            }
        }
    }

    private void airBlow(Actor actor) {
        PlayerData data = (PlayerData) actor.state;
        moveActor(actor);
        strike(actor, WEAPON_DAMAGE[data.heroIndex] * (data.weapons[data.heroIndex].level + 1));
        if (!actor.motion.airborne) {
            change(actor, 3);
        } else if (animate(actor)) {
            change(actor, 6);
        }
    }

    /** The next action of a chained skill, or -1 when the skill ends. */
    private int nextSkillCode(int code) {
        switch (code) {
            case 15: return 16;
            case 16: return 17;
            case 17: return 18;
            case 22: return 23;
            case 33: return 31;
            case 30: return 38;
            case 38: return skill == 15 ? 39 : -1;
            case 40: return 41;
            case 41: return 34;
            case 34: return skill == 16 ? 29 : 35;
            case 29: return skill == 16 ? 38 : -1;
            case 35: return 36;
            case 36: return 37;
            default: return -1;
        }
    }

    /** An action of the running skill: its hit deals the skill's value. */
    private void skillAction(Actor actor) {
        moveActor(actor);
        strike(actor, getSkillValue(skill));
        if (animate(actor)) {
            int next = nextSkillCode(actor.action.code);
            if (actor.action.code == 55) {
                game.actorStateMachine2.spawnShooterWalker(actor.position.x, actor.position.y, actor.hostile, actor.facingRight, (short) getSkillValue(28));
            }
            change(actor, next >= 0 ? next : actor.motion.airborne ? 6 : 1);
        }
    }

    /**
     * Events the hero answers in most actions: 0 a hit (hurt, or dying at no health), 3 a scripted
     * walk to column value, 4 stop, 12 play animation value.
     */
    private boolean react(Actor actor, GameEvent event) {
        switch (event.type) {
            case 0: {
                Weapon weapon = (Weapon) event.payload;
                actor.health -= weapon.level;
                actor.flashing = true;
                if (actor.health <= 0) {
                    change(actor, 7);
                } else {
                    EntityManager.faceTarget(actor, event.sender);
                    StatusReset.launch(actor.motion, weapon.power, weapon.range, weapon.cooldown);
                    change(actor, 62);
                }
                return true;
            }
            case 3:
                actor.targetCol = (short) ((IntValue) event.payload).value;
                actor.facingRight = actor.tile.x < actor.targetCol;
                change(actor, 2);
                return true;
            case 4:
                change(actor, 1);
                return true;
            case 12:
                SpriteRenderer.setGroup(game.entityManager.entityList.sprites[actor.spriteId], actor.anim, ((IntValue) event.payload).value);
                return true;
            default:
                return false;
        }
    }

    /** Code 0: held by a script, only physics and the animation run. */
    void onUpdate11_0(Actor actor) {
        moveActor(actor);
        game.spriteRenderer.advanceFrame(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
    }

    boolean onEvent11_0(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    /** Code 1: standing. */
    void onEnter11_1(Actor actor) {
        beginAction(actor, 0, false, 0);
        EntityManager.setEntitySpeed(actor, 0);
        airJumps = 0;
    }

    void onUpdate11_1(Actor actor) {
        onGround(actor);
    }

    boolean onEvent11_1(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    /** Code 2: walking while the key is held. */
    void onUpdate11_2(Actor actor) {
        EntityManager.setEntitySpeed(actor, 4);
        onGround(actor);
    }

    boolean onEvent11_2(Actor actor, GameEvent event) {
        if (event.type == 9) {
            change(actor, 1);
            return true;
        }
        return react(actor, event);
    }

    /** Code 3: landing. */
    void onEnter11_3(Actor actor) {
        beginAction(actor, 5, false, 0);
        EntityManager.setEntitySpeed(actor, 0);
        airJumps = 0;
    }

    void onUpdate11_3(Actor actor) {
        moveActor(actor);
        if (animate(actor)) {
            change(actor, 1);
        }
    }

    boolean onEvent11_3(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onUpdate11_4(Actor actor) {
        act(actor);
    }

    /** Code 5: jumping, jumpStep to the side. */
    void onEnter11_5(Actor actor) {
        beginAction(actor, 3, false, 0);
        StatusReset.launch(actor.motion, jumpStep, 112, 192);
    }

    void onUpdate11_5(Actor actor) {
        inAir(actor);
    }

    boolean onEvent11_5(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    /** Code 6: falling. */
    void onUpdate11_6(Actor actor) {
        inAir(actor);
    }

    boolean onEvent11_6(GameEvent event) {
        return react(player, event);
    }

    /** Code 7: dying; the death sequence starts when the animation ends. */
    void onEnter11_7(Actor actor) {
        beginAction(actor, 7, false, 0);
        EntityManager.setEntitySpeed(actor, 0);
    }

    void onUpdate11_7(Actor actor) {
        moveActor(actor);
        if (animate(actor) && game.gameCanvas.battleState.mode == 0) {
            game.gameCanvas.startBattle(actor);
        }
    }

    void onExit11_7() {
        player.offsetY = 0;
    }

    void onUpdate11_8(Actor actor) {
        blow(actor);
    }

    boolean onEvent11_8(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_9(Actor actor) {
        blow(actor);
    }

    void onUpdate11_10(Actor actor) {
        blow(actor);
    }

    void onUpdate11_11(Actor actor) {
        blow(actor);
    }

    boolean onEvent11_11(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_12(Actor actor) {
        blow(actor);
    }

    boolean onEvent11_12(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_13(Actor actor) {
        blow(actor);
    }

    void onUpdate11_14(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_14(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_15(Actor actor) {
        skillAction(actor);
    }

    void onUpdate11_16(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_16(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_17(Actor actor) {
        skillAction(actor);
    }

    void onUpdate11_18(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_18(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_19(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_19(GameEvent event) {
        return react(player, event);
    }

    /** Code 20: the dash. */
    void onUpdate11_20(Actor actor) {
        act(actor);
    }

    boolean onEvent11_20(GameEvent event) {
        return react(player, event);
    }

    void onEnter11_21(Actor actor) {
        beginAction(actor, 10, false, 0);
    }

    void onUpdate11_21(Actor actor) {
        act(actor);
    }

    boolean onEvent11_21(GameEvent event) {
        return react(player, event);
    }

    void onExit11_21(Actor actor) {
        EntityManager.setEntitySpeed(actor, 0);
    }

    void onUpdate11_22(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_22(GameEvent event) {
        return react(player, event);
    }

    /** Code 23 waits delay ticks before its hit. */
    void onUpdate11_23(Actor actor) {
        PlayerData data = (PlayerData) actor.state;
        if (data.delay > 0) {
            --data.delay;
        } else {
            skillAction(actor);
        }
    }

    boolean onEvent11_23(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onUpdate11_24(Actor actor) {
        blow(actor);
    }

    boolean onEvent11_24(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_25(Actor actor) {
        blow(actor);
    }

    boolean onEvent11_25(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_26(Actor actor) {
        blow(actor);
    }

    void onUpdate11_27(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_27(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_28(Actor actor) {
        skillAction(actor);
    }

    void onUpdate11_29(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_29(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_30(Actor actor) {
        skillAction(actor);
    }

    void onUpdate11_31(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_31(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_32(Actor actor) {
        act(actor);
    }

    boolean onEvent11_32(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onUpdate11_33(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_33(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onUpdate11_34(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_34(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_35(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_35(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_36(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_36(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_37(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_37(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_38(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_38(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_39(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_39(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_40(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_40(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_41(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_41(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_42(Actor actor) {
        act(actor);
    }

    boolean onEvent11_42(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_43(Actor actor) {
        act(actor);
    }

    boolean onEvent11_43(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_44(Actor actor) {
        airBlow(actor);
    }

    boolean onEvent11_44(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_45(Actor actor) {
        airBlow(actor);
    }

    boolean onEvent11_45(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_46(Actor actor) {
        airBlow(actor);
    }

    void onUpdate11_47(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_47(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_48(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_48(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_49(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_49(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_50(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_50(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_51(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_51(GameEvent event) {
        return react(player, event);
    }

    /** Code 52, skill 25. */
    void onEnter11_52(Actor actor) {
        beginAction(actor, 0, true, 25);
    }

    void onUpdate11_52(Actor actor) {
        skillAction(actor);
    }

    void onExit11_52(Actor actor) {
        EntityManager.setEntitySpeed(actor, 0);
    }

    void onUpdate11_53(Actor actor) {
        skillAction(actor);
    }

    boolean onEvent11_53(GameEvent event) {
        return react(player, event);
    }

    void onUpdate11_54(Actor actor) {
        skillAction(actor);
    }

    void onUpdate11_55(Actor actor) {
        skillAction(actor);
    }

    void onEnter11_56(Actor actor) {
        beginAction(actor, 18, false, 0);
    }

    void onUpdate11_56(Actor actor) {
        act(actor);
    }

    void onExit11_56() {
        EntityManager.setEntitySpeed(player, 0);
    }

    void onUpdate11_57(Actor actor) {
        moveActor(actor);
        game.spriteRenderer.advanceFrame(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
    }

    boolean onEvent11_57(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onUpdate11_58(Actor actor) {
        onUpdate11_57(actor);
    }

    /** Primary code 59 counts the ticks since it was entered. */
    void onUpdate11_59(Actor actor) {
        ++((PlayerData) actor.state).counter;
    }

    boolean onEvent11_59(Actor actor, GameEvent event) {
        return react(actor, event);
    }

    void onEnter11_61(Actor actor) {
        beginAction(actor, 21, false, 0);
    }

    void onUpdate11_61(Actor actor) {
        act(actor);
    }

    /** Code 62: hurt, knocked back; hits meanwhile only cost health. */
    void onUpdate11_62(Actor actor) {
        moveActor(actor);
        if (animate(actor) && !actor.motion.airborne) {
            change(actor, 1);
        }
    }

    boolean onEvent11_62(Actor actor, GameEvent event) {
        if (event.type == 0) {
            actor.health -= ((Weapon) event.payload).level;
            if (actor.health <= 0) {
                change(actor, 7);
            }
            return true;
        }
        return false;
    }

    void onUpdate11_63(Actor actor) {
        act(actor);
    }

    void onExit11_63(Actor actor) {
        ((PlayerData) actor.state).effect.layer = -1;
    }

    void onUpdate11_64(Actor actor) {
        act(actor);
    }

    void onUpdate11_65(Actor actor) {
        onUpdate11_0(actor);
    }

    // ---- group 15, the spirit -----------------------------------------------------------------

    /** Code 0: floats behind the hero. */
    void onUpdate15_0(Actor actor) {
        actor.facingRight = player.facingRight;
        actor.position.x += (player.position.x + (player.facingRight ? -24 : 24) - actor.position.x) / 4;
        actor.position.y += (player.position.y - 32 - actor.position.y) / 4;
        game.entityManager.clampEntityPosition(actor);
        game.spriteRenderer.advanceFrame(game.entityManager.entityList.sprites[actor.spriteId], actor.anim);
    }

    void onUpdate15_1(Actor actor) {
        if (animate(actor)) {
            change(actor, 0);
        }
    }

    void onUpdate15_2(Actor actor) {
        onUpdate15_1(actor);
    }
}
