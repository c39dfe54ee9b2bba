/*
 * Runs the state callbacks for a family of units. Each begin method sets a behaviorId from 45 to
 * 57, and most also attach a fresh state record to actor.state, then pass a starting state index
 * to ActionDispatcher.changeState. The play, update, draw, finish and handle methods are the
 * per-animation, per-tick, drawing and per-event steps that read that record and move the actor to
 * other state indices. Subsystem references are copied from the App singleton by bindSubsystems,
 * which has to run before any method that uses them, and actionDefs must be filled by
 * loadActionTable before spawnUnit runs. Units signal neighbours by queueing action 6 through
 * Battle, usually with an IntValue of 0 or 1, and handlers such as checkBuildOk read that IntValue
 * from event type 6.
 */
package velmevio;

public final class UnitBehavior {
   /**
    * Taken from App.instance when the object is built, and the source of every subsystem reference
    * that bindSubsystems copies.
    */
   private App game;
   private ActionDispatcher actionDispatcher;
   private EntityManager entityManager;
   private SpriteRenderer spriteRenderer;
   private Camera camera;
   private PlayerActions playerActions;
   private Battle battle;
   private ScreenRenderer screenRenderer;
   private GameCanvas gameCanvas;
   private ByteReader byteReader;
   private StatusReset statusReset;
   private MapRenderer mapRenderer;
   private SkillCooldown skillCooldown;
   /**
    * One LabelEntry per action kind, 58 in all. Entries stay null until loadActionTable fills
    * them, so a spawnUnit call made before loading fails when it reads actionDefs[kind - 1].kind.
    */
   LabelEntry[] actionDefs = new LabelEntry[58];

   /**
    * Only the App reference is captured here. Every subsystem field stays null until
    * bindSubsystems runs, so App.instance must already exist when this object is built.
    */
   public UnitBehavior() {
      this.game = App.instance;
   }

   /**
    * Copies the current references once. If a subsystem on App is replaced later, this object
    * keeps using the old one until this method is called again.
    */
   public final void bindSubsystems() {
      this.actionDispatcher = this.game.actionDispatcher;
      this.entityManager = this.game.entityManager;
      this.spriteRenderer = this.game.spriteRenderer;
      this.camera = this.game.camera;
      this.playerActions = this.game.playerActions;
      this.battle = this.game.battle;
      this.screenRenderer = this.game.screenRenderer;
      this.gameCanvas = this.game.gameCanvas;
      this.byteReader = this.game.byteReader;
      this.statusReset = this.game.statusReset;
      this.mapRenderer = this.game.mapRenderer;
      this.skillCooldown = this.game.skillCooldown;
   }

   public final void enterIdle(Actor actor) {
      // The behaviorId must be stored before changeState because it is the first argument. No new
      // state record is attached here, so actor.state keeps whatever an earlier behaviour left in
      // it.
      actor.behaviorId = 45;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      // Runs after changeState, so any value changeState put into primary is replaced with 0.
      actor.action.primary = 0;
   }

   public final void drawUnit(Actor actor) {
      // World to screen: subtract the scrolled tile offset and offsetX, add marginX. With x 200,
      // scrollCol 3 and tileWidth 16, this gives 152 before offset and margin. The y term also
      // adds offsetY, which finishMove and finishGuard reset to 0.
      int screenX = actor.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
      int screenY = actor.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + actor.offsetY;
      // Sequences 0 and 1 draw parts set 1 and later sequences draw set 2. The mirror flag is the
      // inverse of facingRight.
      if (actor.anim.group <= 1) {
         this.spriteRenderer.drawParts(this.entityManager.entityList.sprites[actor.spriteId], 1, actor.anim.layer, screenX, screenY, !actor.facingRight);
      } else {
         this.spriteRenderer.drawParts(this.entityManager.entityList.sprites[actor.spriteId], 2, actor.anim.layer, screenX, screenY, !actor.facingRight);
      }
   }

   public final void finishMove(Actor actor) {
      // applyCodes runs before offsetY is cleared, so whatever offset these codes produce is gone
      // by the next drawUnit.
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
      actor.offsetY = 0;
   }

   public final void updatePhysics(Actor actor) {
      // Delegates all movement for this state to PlayerActions. Motion fields are used as they
      // stand, with no reset first.
      this.playerActions.moveActor(actor);
   }

   public final void playStanding(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   /**
    * Type 5 moves the unit by the shot's phase, then clears the step so the shift applies once. It
    * returns false if the position cannot be set. Type 0 lowers health by the weapon level,
    * moves to state 2 at zero or below, and returns true even when the unit survives.
    */
   public final boolean handleDamage(Actor actor, GameEvent event) {
      if (event.type == 5) {
         Shot shot = (Shot)event.payload;
         if (this.entityManager.tryMoveBy(actor, shot.active, shot.phase)) {
            actor.motion.step = shot.phase;
            this.playerActions.moveActor(actor);
            actor.motion.step = 0;
            return true;
         }
      } else if (event.type == 0) {
         Weapon weapon = (Weapon)event.payload;
         actor.health -= weapon.level;
         if (actor.health <= 0) {
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
         }

         return true;
      }

      return false;
   }

   public final void playWalking(Actor actor) {
      EntityManager.setNextAnim(actor, 2);
   }

   public final void endAnimation(Actor actor) {
      // advanceLayer returning true hides the unit. Nothing in this method sets visible back to
      // true.
      if (this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
         actor.visible = false;
      }

   }

   /**
    * Collects the ids of the consecutive entities just below this one's id, as long as each has
    * spriteId 42 to 45. Scanning stops at the first null, gap or other spriteId value. With id 10, and
    * ids 9, 8 and 7 matching but 6 not, size is 3 and values is {7, 8, 9}. With no match the array
    * is empty and later loops send nothing.
    */
   public final void beginGrabbing(Actor actor) {
      Link link = new Link();
      int index = actor.id - 1;
      actor.behaviorId = 46;
      actor.state = link;
      actor.facingRight = true;

      // count the directly preceding entities of kinds 42 to 45
      Actor other;
      for(; index >= 0 && (other = this.entityManager.findEntityById(index)) != null
            && (other.spriteId == 42 || other.spriteId == 43 || other.spriteId == 44 || other.spriteId == 45); index--) {
         ++link.size;
      }

      link.values = new int[link.size];
      if (link.size > 0) {
         // The count loop exits with index on the first id that failed, one below the lowest
         // match. Stepping up once points at the lowest match: with id 10 and id 6 failing, index
         // goes from 6 to 7, so the copy loop writes 7, 8 and 9.
         ++index;

         // The copy stops at the unit's own id, so exactly size slots are written in ascending id
         // order.
         for(int slot = 0; index < actor.id; ++slot) {
            link.values[slot] = index;
            ++index;
         }
      }

      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      // Set after changeState, so any primary value from state 0 is replaced with -1.
      actor.action.primary = -1;
   }

   public final void tickUnit(Actor actor) {
      // Drawing for this state goes through the shared entity drawer instead of drawUnit.
      this.entityManager.drawEntity(actor);
   }

   public final void idleTick(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playAttack(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void releaseGrab(Actor actor) {
      // The advanceLayer result is ignored here. The collision check alone decides whether the
      // grab ends.
      this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      // While the unit touches another entity on the same y, each collected id gets action 6 with
      // value 1 and the unit moves to state 1. If nothing touches, this tick does nothing else.
      if (this.checkCollidesWithOther(actor)) {
         Link link = (Link)actor.state;

         for(int i = 0; i < link.size; ++i) {
            // Ids come from link.values, which beginGrabbing filled. A Link whose size is 0 queues
            // nothing but still allows the state change.
            Actor other = this.entityManager.findEntityById(link.values[i]);
            IntValue value = new IntValue(1);
            this.battle.queueAction(actor, other, 6, value);
         }

         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      }
   }

   public final void playHurt(Actor actor) {
      EntityManager.setNextAnim(actor, 3);
   }

   public final void finishRelease(Actor actor) {
      this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      // The reverse of releaseGrab: once contact ends, every collected id gets action 6 with value
      // 0 and the unit moves to state 2.
      if (!this.checkCollidesWithOther(actor)) {
         Link link = (Link)actor.state;

         for(int i = 0; i < link.size; ++i) {
            IntValue value = new IntValue(0);
            Actor other = this.entityManager.findEntityById(link.values[i]);
            this.battle.queueAction(actor, other, 6, value);
         }

         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
      }
   }

   public final void playDeath(Actor actor) {
      EntityManager.setNextAnim(actor, 2);
   }

   public final void updateDying(Actor actor) {
      // State 0 is chosen only on the tick where advanceFrame returns true. Earlier ticks only
      // advance the frame.
      if (this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      }

   }

   public final void playJump(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   public final void updateFalling(Actor actor) {
      if (this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
         // The same as updateDying except that the state index reached is 3.
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 3);
      }

   }

   /**
    * Tests layer-0 bounds against every other entity on exactly the same y; self is skipped by
    * comparing id. An entity's mirroring is its def's mirrored flag when facingRight and the inverse
    * when not. A null entity list counts as no collision.
    */
   private boolean checkCollidesWithOther(Actor actor) {
      Rect overlap = new Rect();
      Rect ownBounds = new Rect();
      Rect otherBounds = new Rect();
      boolean flipped = actor.facingRight ? this.entityManager.entityList.sprites[actor.spriteId].mirrored : !this.entityManager.entityList.sprites[actor.spriteId].mirrored;
      Rect bounds = this.spriteRenderer.getBounds(this.entityManager.entityList.sprites[actor.spriteId], 0, 0, flipped);
      // getBounds returns a box relative to the sprite origin, so the unit's world position is
      // added to compare both boxes in world space.
      App.setRect(ownBounds, bounds.x + actor.position.x, bounds.y + actor.position.y, bounds.width, bounds.height);
      if (this.entityManager.entityList.list == null) {
         return false;
      } else {
         for(int i = 0; i < this.entityManager.entityList.list.count; ++i) {
            Actor other = (Actor)this.entityManager.entityList.list.peekAt(i);
            if (actor.id != other.id && actor.position.y == other.position.y) {
               boolean otherFlipped = other.facingRight ? this.entityManager.entityList.sprites[other.spriteId].mirrored : !this.entityManager.entityList.sprites[other.spriteId].mirrored;
               bounds = this.spriteRenderer.getBounds(this.entityManager.entityList.sprites[other.spriteId], 0, 0, otherFlipped);
               App.setRect(otherBounds, bounds.x + other.position.x, bounds.y + other.position.y, bounds.width, bounds.height);
               // Returns at the first overlap, so later entities in the list are not tested.
               if (this.game.intersect(overlap, ownBounds, otherBounds)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   public final void drawThrow(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   /**
    * Same collection as beginGrabbing, but only for spriteId 42 and 43, stored in a Pool instead of a
    * Link.
    */
   public final void beginThrow(Actor actor) {
      Pool pool = new Pool();
      int index = actor.id - 1;
      // A different behaviorId from beginGrabbing, with a Pool record in place of Link.
      // handleTrigger and handleSpecial cast actor.state to Pool.
      actor.behaviorId = 47;
      actor.state = pool;
      actor.facingRight = true;

      // count the directly preceding entities of kinds 42 and 43
      Actor other;
      for(; index >= 0 && (other = this.entityManager.findEntityById(index)) != null
            && (other.spriteId == 42 || other.spriteId == 43); index--) {
         ++pool.count;
      }

      pool.values = new int[pool.count];
      if (pool.count > 0) {
         // The same adjustment as in beginGrabbing: index moves from the first failing id up to
         // the lowest match.
         ++index;

         for(int slot = 0; index < actor.id; ++slot) {
            pool.values[slot] = index;
            ++index;
         }
      }

      // Unlike beginGrabbing, which starts in state 0, the throw starts in state 1, with primary
      // again forced to -1 afterwards.
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = -1;
   }

   public final void finishThrow(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playThrow(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void updateCharge(Actor actor) {
      // The frame advances with no end check, so this state only leaves through an event.
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final boolean handleTrigger(Actor actor, GameEvent event) {
      // On action 6, every pooled id gets value 0 and the unit moves to state 1. Both branches
      // return false, so the result never shows whether the event was handled.
      if (event.type == 6) {
         Pool pool = (Pool)actor.state;

         for(int i = 0; i < pool.count; ++i) {
            Actor other = this.entityManager.findEntityById(pool.values[i]);
            IntValue value = new IntValue(0);
            this.battle.queueAction(actor, other, 6, value);
         }

         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
         return false;
      } else {
         return false;
      }
   }

   public final void playSlide(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   public final void updateStep(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final boolean handleSpecial(Actor actor, GameEvent event) {
      // Mirrors handleTrigger with value 1 and state 0. Unlike handleTrigger, it returns true when
      // type 6 is handled.
      if (event.type == 6) {
         Pool pool = (Pool)actor.state;

         for(int i = 0; i < pool.count; ++i) {
            Actor other = this.entityManager.findEntityById(pool.values[i]);
            IntValue value = new IntValue(1);
            this.battle.queueAction(actor, other, 6, value);
         }

         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Saves the tile type under the unit into counter.savedTile and marks the tile as 1. finishRepair
    * restores the saved type; updateSpin sets the tile to 1 again. Tiles are row-major: with 40
    * columns, position (5, 3) is index 125.
    */
   public final void beginBuild(Actor actor) {
      Counter counter = new Counter();
      actor.behaviorId = 48;
      actor.state = counter;
      actor.facingRight = true;
      // The same row-major index is rebuilt in finishRepair and updateSpin from actor.tile. If the
      // unit changes tile between these calls, a different cell is restored.
      TileCell cell = this.camera.map.cells[actor.tile.y * this.camera.map.columns + actor.tile.x];
      counter.savedTile = cell.tileType;
      cell.tileType = 1;
      // State 0 starts with the tile already marked 1, and the saved type stays in counter until
      // finishRepair.
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      actor.action.primary = -1;
   }

   public final void drawBuild(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishBuild(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playBuild(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   public final void updateBuild(Actor actor) {
      // The layer result is ignored. Leaving this state depends on checkBuildOk or checkBuildFail
      // receiving action 6.
      this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final boolean checkBuildOk(Actor actor, GameEvent event) {
      // The payload is cast to IntValue, so a type 6 event must carry an IntValue here. A value of
      // 0 leads to state 2 and any other value is left to checkBuildFail.
      if (event.type == 6) {
         int value = ((IntValue)event.payload).value;
         if (value == 0) {
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
            return true;
         }
      }

      return false;
   }

   public final void playIdleBuild(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void updateBuildEnd(Actor actor) {
      this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final boolean checkBuildFail(Actor actor, GameEvent event) {
      if (event.type == 6) {
         int value = ((IntValue)event.payload).value;
         // Any nonzero value, such as the 1 sent by handleSpecial or releaseGrab, moves the unit
         // to state 3 and reports the event handled.
         if (value != 0) {
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 3);
            return true;
         }
      }

      return false;
   }

   public final void playRepair(Actor actor) {
      EntityManager.setNextAnim(actor, 3);
   }

   public final void finishRepair(Actor actor) {
      // Only when the layer sequence reports its end is the saved tile type written back and state
      // 1 entered. Until then the cell keeps type 1.
      if (this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
         Counter counter = (Counter)actor.state;
         TileCell cell = this.camera.map.cells[actor.tile.y * this.camera.map.columns + actor.tile.x];
         cell.tileType = counter.savedTile;
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      }

   }

   public final boolean checkRepairOk(Actor actor, GameEvent event) {
      if (event.type == 6) {
         int value = ((IntValue)event.payload).value;
         // The same rule as checkBuildOk: value 0 means state 2, and anything else returns false
         // without a state change.
         if (value == 0) {
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
            return true;
         }
      }

      return false;
   }

   public final void playSpinning(Actor actor) {
      EntityManager.setNextAnim(actor, 2);
   }

   public final void updateSpin(Actor actor) {
      // On the layer's last step the cell is marked 1 again and the cycle restarts at state 0,
      // where beginBuild first marked it.
      if (this.spriteRenderer.advanceLayer(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
         TileCell cell = this.camera.map.cells[actor.tile.y * this.camera.map.columns + actor.tile.x];
         cell.tileType = 1;
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      }

   }

   public final boolean checkSpinFail(Actor actor, GameEvent event) {
      if (event.type == 6) {
         int value = ((IntValue)event.payload).value;
         // The same rule as checkBuildFail, for the spin state.
         if (value != 0) {
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 3);
            return true;
         }
      }

      return false;
   }

   public final void beginHeal(Actor actor) {
      // Uses behaviorId 49 with no new state record, so actor.state is left as it was.
      actor.behaviorId = 49;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = 0;
   }

   public final void drawHeal(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishHeal(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void handleSpawnCheck(Actor actor) {
      // In stages 32 and 33 the unit is only clamped to the map instead of being moved.
      if (this.screenRenderer.options.stage != 32 && this.screenRenderer.options.stage != 33) {
         this.playerActions.moveActor(actor);
      } else {
         this.entityManager.clampEntityPosition(actor);
      }

   }

   public final void updateHeal(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final void handleAim(Actor actor) {
      // actor.state must be the ByteRecord that spawnUnit attaches, or the cast fails.
      ByteRecord record = (ByteRecord)actor.state;
      if (this.screenRenderer.options.stage != 32 && this.screenRenderer.options.stage != 33) {
         // updateAim divides by this divisor, so this starting value of 2 is what gives the 2, 4,
         // 6 sequence.
         record.divisor = 2;
      } else {
         actor.visible = false;
         // In stages 32 and 33 the approach is skipped and the reward is granted at once.
         this.gameCanvas.grantReward(record.rewardKind);
      }

   }

   /**
    * Each tick closes 1/record.divisor of the gap to a point 30 above the player, then raises the
    * divisor by 2. From 2 the divisors run 2, 4, 6, and the unit is hidden and its reward granted
    * once the divisor passes 7. For an x gap of 120, the moves are 60, then 15, then 7, with
    * integer division.
    */
   public final void updateAim(Actor actor) {
      ByteRecord record = (ByteRecord)actor.state;
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      actor.position.x += (this.playerActions.player.position.x - actor.position.x) / record.divisor;
      // The y target sits 30 pixels above the player: with the player at y 200 and the unit at y
      // 80, the first move at divisor 2 is (200 - 80 - 30) / 2 = 45.
      actor.position.y += (this.playerActions.player.position.y - actor.position.y - 30) / record.divisor;
      record.divisor += 2;
      if (record.divisor > 7) {
         actor.visible = false;
         this.gameCanvas.grantReward(record.rewardKind);
      }

   }

   /**
    * The kind is 1-based into actionDefs: kind 1 reads actionDefs[0] and kind 58 reads
    * actionDefs[57]. A kind of 0 or one above 58 throws. The state record must be assigned before
    * rewardKind is written through the cast.
    */
   public final Actor spawnUnit(int x, int y, byte kind) {
      ByteRecord record = new ByteRecord();
      Actor actor = new Actor();
      // The unit is registered before its fields are set, so the entity manager holds it from the
      // start.
      this.entityManager.registerEntity(actor);
      actor.owner = actor;
      actor.spriteId = 70;
      actor.visible = true;
      actor.motion.airborne = false;
      actor.locked = true;
      actor.dead = false;
      actor.action.actor = actor;
      // Health starts at maxHealth, whatever value the new Actor holds there.
      actor.health = actor.maxHealth;
      this.entityManager.setEntityPosition(actor, x, y);
      actor.state = record;
      SpriteRenderer.resetState(actor.backEffect);
      SpriteRenderer.resetState(actor.frontEffect);
      // Both effect states are reset and then given group -1. activateTile later sets the front
      // effect to group 1.
      actor.frontEffect.group = -1;
      actor.backEffect.group = -1;
      ((ByteRecord)actor.state).rewardKind = kind;
      actor.type = 70;
      // Type 70 selects the init routine that dispatchInit runs, and refreshEntity is passed the
      // same 70.
      this.entityManager.dispatchInit(actor.type, actor);
      this.entityManager.refreshEntity(70);
      actor.facingRight = true;
      SpriteRenderer.resetState(actor.anim);
      // The animation group comes from the kind field of the chosen LabelEntry, read after anim
      // has been reset.
      SpriteRenderer.setGroup(this.entityManager.entityList.sprites[actor.spriteId], actor.anim, this.actionDefs[kind - 1].kind);
      return actor;
   }

   public final Actor spawnUnitKind(int x, int y, int kind) {
      // The int is cast to byte, so values above 127 wrap: 257 becomes 1 and reads actionDefs[0],
      // while 130 becomes -126 and throws on the negative index.
      Actor actor = this.spawnUnit(x, y, (byte)kind);
      // Overrides spawnUnit's grounded start with an airborne one: vertical speed 128, height 15,
      // gravity 64, and motion active.
      actor.motion.speedY = 128;
      actor.motion.airborne = true;
      actor.motion.height = 15;
      actor.motion.gravity = 64;
      actor.motion.active = true;
      return actor;
   }

   public final void loadActionTable() {
      byte[] data = this.byteReader.readBlock(3);
      // Reading starts at offset 2, so the first two bytes of block 3 are skipped.
      int offset = 2;

      // Records have variable length and must be read in order. Each is a 20-byte name, a 2-byte
      // size, a 1-byte kind, a 1-byte label length and then that many label bytes. A first record
      // with a 5-byte label spans offsets 2 to 30, and the next starts at 31.
      for(int i = 0; i < 58; ++i) {
         this.actionDefs[i] = new LabelEntry();
         this.actionDefs[i].name = ByteReader.readString(data, offset, 20);
         offset += 20;
         this.actionDefs[i].size = (short)ByteReader.readInt(data, offset, 2);
         offset += 2;
         this.actionDefs[i].kind = (byte)ByteReader.readInt(data, offset, 1);
         ++offset;
         int length = ByteReader.readInt(data, offset, 1);
         ++offset;
         this.actionDefs[i].label = ByteReader.readString(data, offset, length);
         offset += length;
      }

   }

   public final void enterCooldown(Actor actor) {
      actor.behaviorId = 50;
      // Starts with state index -1 and then forces primary to 0. No state record is attached.
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, -1);
      actor.action.primary = 0;
   }

   public final void drawCooldown(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishCooldownApply(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void activateTile(Actor actor) {
      // The reset is followed by group 1, the opposite of the -1 that spawnUnit sets.
      SpriteRenderer.resetState(actor.frontEffect);
      actor.frontEffect.group = 1;
   }

   public final void updateTile(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final void beginCarry(Actor actor) {
      Marker carry = new Marker();
      actor.behaviorId = 51;
      actor.state = carry;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, -1);
      actor.action.primary = 0;
   }

   public final void drawCarry(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishCarry(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void updateLaunch(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      // A hit from collideWith with arguments 0 and 10 hides the unit and spawns effect 4 at its
      // position. Otherwise only the frame advances.
      if (this.entityManager.collideWith(actor, 0, 10)) {
         actor.visible = false;
         this.gameCanvas.spawnEffect(4, actor.position.x, actor.position.y, 0, false);
      }

   }

   public final boolean handleLaunch(Actor actor, GameEvent event) {
      switch (event.type) {
         // Event type 0 hides the unit, spawns the same effect 4 as updateLaunch and adds
         // getMoney(actor) to the money total. Only this case returns true.
         case 0:
            actor.visible = false;
            this.gameCanvas.spawnEffect(4, actor.position.x, actor.position.y, 0, false);
            this.gameCanvas.addMoney(this.entityManager.getMoney(actor));
            return true;
         default:
            return false;
      }
   }

   public final void beginWait(Actor actor) {
      ValueCounter counter = new ValueCounter();
      actor.behaviorId = 52;
      actor.state = counter;
      // beginWait and beginStun share behaviorId 52, a fresh ValueCounter and state 1. They differ
      // only in the starting facing: false here and true in beginStun.
      actor.facingRight = false;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = -1;
   }

   public final void beginStun(Actor actor) {
      ValueCounter counter = new ValueCounter();
      actor.behaviorId = 52;
      actor.state = counter;
      actor.facingRight = true;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = -1;
   }

   public final void drawStun(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishStun(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void updateStun(Actor actor) {
      ValueCounter counter = (ValueCounter)actor.state;
      FleeState hit = new FleeState(null);
      // The counter counts ticks: calls 1 to 5 do nothing, and the sixth pushes value past 5,
      // resets it to 0 and takes one step. Movement therefore happens on every sixth call.
      ++counter.value;
      if (counter.value > 5) {
         counter.value = 0;
         EntityManager.setEntitySpeed(actor, 3);
         // The step is applied first and then tested against walls. On a hit it is subtracted
         // again, so a blocked unit stays put for that tick.
         actor.position.x += actor.motion.step;
         if (this.playerActions.collidesWithWall(actor, actor.position.x, actor.position.y, hit)) {
            actor.position.x -= actor.motion.step;
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
            IntValue value = new IntValue(0);
            // Value 0 goes to whatever collidesWithWall left in hit.found, and the unit moves to
            // state 1.
            this.battle.queueAction(actor, (Actor)hit.found, 6, value);
         } else {
            // Collision with other entities is checked only on steps that did not hit a wall.
            this.entityManager.collideAll(actor, 0, 100);
         }
      }

   }

   public final boolean handleStunHit(Actor actor, GameEvent event) {
      if (event.type == 6) {
         // Any action 6 sends the unit to state 1, but false is returned either way.
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      }

      return false;
   }

   public final void playStunned(Actor actor) {
      this.playerActions.moveActor(actor);
   }

   public final boolean handleStunEnd(Actor actor, GameEvent event) {
      if (event.type == 6) {
         // Action 6 here ends the state with index 0 and is reported handled, unlike
         // handleStunHit.
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
         return true;
      } else {
         return false;
      }
   }

   public final void beginRoll(Actor actor) {
      Slot2 beam = new Slot2();
      actor.behaviorId = 53;
      // Slot2 holds both the beam rectangle that drawRoll fills and the tick index that updateRun
      // counts.
      actor.state = beam;
      actor.facingRight = true;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = -1;
   }

   /**
    * For actions 1 and 4, part 2 is stacked upward, one part height at a time. It is drawn at
    * least once and repeats while the drawn y (sweep.y) stays above 0. Then the beam rectangle spans from
    * y 0 down to the unit's y, at the part's width. handleRoll and handleRun clear it to zero on
    * event type 0.
    */
   public final void drawRoll(Actor actor) {
      Slot2 beam = (Slot2)actor.state;
      boolean flipped = actor.facingRight ? this.entityManager.entityList.sprites[actor.spriteId].mirrored : !this.entityManager.entityList.sprites[actor.spriteId].mirrored;
      Rect bounds = this.spriteRenderer.getBounds(this.entityManager.entityList.sprites[actor.spriteId], 2, 0, flipped);
      int partOffset = 0;
      Sweep sweep = new Sweep();
      int screenX = actor.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
      int screenY = actor.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + actor.offsetY;
      App.setPoint(sweep, 0, 0);
      if (actor.action.code != 1 && actor.action.code != 4) {
         if (actor.action.code == 2) {
            this.entityManager.drawAlternateAnimation(actor, (short)3);
         }
      } else {
         // stack parts upwards until a part reaches the screen top
         do {
            this.entityManager.drawAnimationAt(actor, 2, 0, partOffset, sweep, 0, 0, 0);
            // Each pass moves the next part up by one part height. partOffset only decreases, so
            // the loop ends when drawAnimationAt reports a sweep.y of 0 or below.
            partOffset -= bounds.height;
         } while(sweep.y > 0);

         App.setRect(beam.target, actor.position.x + bounds.x, 0, bounds.width, actor.position.y);
      }

      // Parts set 1 is drawn on top for every action code, after any beam or alternate animation.
      this.spriteRenderer.drawParts(this.entityManager.entityList.sprites[actor.spriteId], 1, 0, screenX, screenY, !actor.facingRight);
   }

   public final void finishRoll(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final boolean handleRoll(Actor actor, GameEvent event) {
      if (event.type == 0) {
         Slot2 beam = (Slot2)actor.state;
         // Type 0 empties the beam, moves to state 2 and forces primary to 0. Type 6 moves to
         // state 4. The result is false in every case.
         App.setRect(beam.target, 0, 0, 0, 0);
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
         actor.action.primary = 0;
      } else if (event.type == 6) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 4);
      }

      return false;
   }

   public final void playRoll(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void updateRoll(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
      // Motion is reset before every move, so each tick starts from the reset motion values.
      StatusReset.reset(actor.motion);
      this.playerActions.moveActor(actor);
   }

   /**
    * Any pending reset request is cleared before moving to state 3, once movement leaves motion
    * not airborne.
    */
   public final void updateIdle(Actor actor) {
      this.playerActions.moveActor(actor);
      this.entityManager.collideAll(actor, 8, 50);
      if (!actor.motion.airborne) {
         if (this.game.resetRequested) {
            this.game.resetRequested = false;
         }

         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 3);
      }

   }

   public final void playIdleSway(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void checkEnd(Actor actor) {
      this.playerActions.moveActor(actor);
      // The reverse of updateIdle: once movement leaves the unit airborne, it returns to state 2.
      if (actor.motion.airborne) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
      }

   }

   public final void playRun(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   /**
    * Acts on every 31st tick, when the index passes 30. Action 6 is queued with no sender when
    * movement leaves motion not airborne.
    */
   public final void updateRun(Actor actor) {
      Slot2 beam = (Slot2)actor.state;
      // Counts from its current value, with the first action coming when index reaches 31. It is
      // reset to 0 each time, so later actions come every 31 ticks.
      ++beam.index;
      if (beam.index > 30) {
         beam.index = 0;
         StatusReset.reset(actor.motion);
         this.playerActions.moveActor(actor);
         if (!actor.motion.airborne) {
            if (this.game.resetRequested) {
               this.game.resetRequested = false;
            }

            this.battle.queueAction(null, actor, 6, null);
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
         }

         // Runs on every acting tick, whether or not the unit landed.
         this.entityManager.collideAll(actor, 0, 50);
      }

   }

   public final boolean handleRun(Actor actor, GameEvent event) {
      // The same handling as handleRoll: type 0 clears the beam and moves to state 2 with primary
      // 0, type 6 moves to state 4, and false is returned.
      if (event.type == 0) {
         Slot2 beam = (Slot2)actor.state;
         App.setRect(beam.target, 0, 0, 0, 0);
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
         actor.action.primary = 0;
      } else if (event.type == 6) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 4);
      }

      return false;
   }

   public final void beginPatrol(Actor actor) {
      // The Pickup record is reused by updateMarch: amount keeps the y of the last turn and kind
      // counts turns repeated at that y.
      Pickup pickup = new Pickup();
      actor.behaviorId = 54;
      actor.state = pickup;
      actor.facingRight = true;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      actor.action.primary = 0;
   }

   public final void drawPatrol(Actor actor) {
      // Uses the flipped drawer rather than drawEntity.
      this.entityManager.drawEntityFlipped(actor);
   }

   public final void finishPatrol(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playPatrol(Actor actor) {
      this.playerActions.moveActor(actor);
   }

   /**
    * The first spriteId-0 entity within 13 tile rows and 9 tile columns becomes the target. Nothing
    * runs while the game is paused.
    */
   public final void scanTargets(Actor actor) {
      if (!this.game.paused) {
         boolean found = false;
         if (this.entityManager.entityList.list != null) {
            // look for a kind-0 entity close enough in tile distance
            for(int i = 0; i < this.entityManager.entityList.list.count; ++i) {
               Actor other = (Actor)this.entityManager.entityList.list.peekAt(i);
               if (other.spriteId == 0 && actor != other && App.abs(actor.tile.y - other.tile.y) < 14 && App.abs(actor.tile.x - other.tile.x) <= 9) {
                  actor.target = other;
                  found = true;
                  break;
               }
            }
         }

         if (found) {
            // The unit faces its target before moving to state 2. When nothing matches, target
            // keeps its previous value and the state does not change.
            EntityManager.faceTarget(actor, actor.target);
            this.actionDispatcher.changeState(actor.behaviorId, actor.action, 2);
         }

      }
   }

   public final void playAttackPrep(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
      // Sets speed 1 here, and updateMarch raises it to 10 on each unpaused tick.
      EntityManager.setEntitySpeed(actor, 1);
   }

   public final void updateMarch(Actor actor) {
      if (!this.game.paused) {
         EntityManager.setEntitySpeed(actor, 10);
         int nextX = actor.position.x + actor.motion.step;
         boolean canWalk;
         // Both map edges block: with 40 columns of width 16 the limit is 624, so nextX values of
         // 0 or 624 end the walk and only 1 to 623 can pass.
         if (nextX > 0 && nextX < (this.camera.map.columns - 1) * this.camera.map.tileWidth) {
            if (this.playerActions.collidesWithWall(actor, nextX, actor.position.y, null)) {
               IntValue newY = new IntValue(actor.position.y);
               // At a wall the unit may still continue if snapToGround finds footing. Its y is
               // taken from newY either way, and the return value decides canWalk.
               boolean slid = this.playerActions.snapToGround(actor, actor.position.y, nextX, actor.position.y, newY);
               actor.position.y = newY.value;
               canWalk = slid;
            } else {
               // The tile ahead is looked up in the column of nextX and the unit's current row.
               // Types 0 and 1 and anything 10000 or above are walkable, so a tile of 5 turns the
               // unit around.
               short tile = MapRenderer.getTile(this.camera.map, nextX / this.camera.map.tileWidth, actor.tile.y);
               if (tile <= 1) {
                  canWalk = true;
               } else {
                  canWalk = tile >= 10000;
               }
            }
         } else {
            canWalk = false;
         }

         if (!canWalk) {
            Pickup pickup = (Pickup)actor.state;
            actor.motion.step = -actor.motion.step;
            actor.facingRight = !actor.facingRight;
            // turning around repeatedly at the same height ends the march
            if (pickup.amount == actor.position.y) {
               // Only turns made at the same y as the previous turn count. Once kind passes 3 the
               // unit moves to state 3, so if kind starts at 0 that is the fourth repeat.
               ++pickup.kind;
               if (pickup.kind > 3) {
                  this.actionDispatcher.changeState(actor.behaviorId, actor.action, 3);
               }
            } else {
               // A turn at a new height records that height and does not count.
               pickup.amount = actor.position.y;
            }
         } else if (this.entityManager.collideAll(actor, 0, 15)) {
            actor.motion.step = -actor.motion.step;
            actor.facingRight = !actor.facingRight;
         }

         // The frame advances on every unpaused tick, including ticks where the unit turned.
         this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      }
   }

   public final void playMarch(Actor actor) {
      EntityManager.setNextAnim(actor, 2);
   }

   public final void updateWait(Actor actor) {
      if (!this.game.paused) {
         // Hides the unit when the animation reports its end. Nothing advances while the game is
         // paused.
         if (this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim)) {
            actor.visible = false;
         }

      }
   }

   public final void beginSummon(Actor actor) {
      Trail trail = new Trail();
      actor.behaviorId = 55;
      actor.state = trail;
      actor.facingRight = true;
      // Starts in state 0 with primary set to -1 afterwards, and attaches a fresh Trail.
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      actor.action.primary = -1;
   }

   public final void drawSummon(Actor actor) {
      this.entityManager.drawEntity(actor);
   }

   public final void finishSummon(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playSummon(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
   }

   public final void updateSummon(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
      // The collision check with arguments 8 and 300 runs on every tick, along with the frame
      // advance.
      this.entityManager.collideAll(actor, 8, 300);
   }

   public final boolean handleSummon(Actor actor, GameEvent event) {
      // Action 6 moves to state 1 and handleGuard moves back to state 0, yet both return false.
      if (event.type == 6) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      }

      return false;
   }

   public final void playGuard(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   public final void updateGuard(Actor actor) {
      this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
   }

   public final boolean handleGuard(Actor actor, GameEvent event) {
      if (event.type == 6) {
         this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      }

      return false;
   }

   public final void beginGuard(Actor actor) {
      GuardState guard = new GuardState();
      actor.behaviorId = 56;
      actor.state = guard;
      actor.facingRight = true;
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 1);
      // Starts in state 1 with primary 0 and a fresh GuardState.
      actor.action.primary = 0;
   }

   public final void drawGuard(Actor actor) {
      int screenX = actor.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
      int screenY = actor.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + actor.offsetY;
      // Unlike drawUnit, this always draws layer 0 of parts set 1, whatever the animation group or
      // layer.
      this.spriteRenderer.drawParts(this.entityManager.entityList.sprites[actor.spriteId], 1, 0, screenX, screenY, !actor.facingRight);
   }

   public final void finishGuard(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
      actor.offsetY = 0;
   }

   public final void endGuard(Actor actor) {
      this.playerActions.moveActor(actor);
      // The step is cleared after one move, so the next move starts from a zero step unless
      // something sets it again.
      actor.motion.step = 0;
   }

   public final void playGuardStep(Actor actor) {
      EntityManager.setNextAnim(actor, 1);
   }

   public final void checkFlee(Actor actor) {
      if (actor.motion.airborne) {
         // Collision with other entities is checked only while airborne, with arguments 8 and 28.
         this.entityManager.collideAll(actor, 8, 28);
      }

   }

   public final boolean handleFlee(Actor actor, GameEvent event) {
      // The same shot-driven shift as type 5 in handleDamage. Every other event type returns
      // false.
      if (event.type == 5) {
         Shot shot = (Shot)event.payload;
         if (this.entityManager.tryMoveBy(actor, shot.active, shot.phase)) {
            actor.motion.step = shot.phase;
            this.playerActions.moveActor(actor);
            actor.motion.step = 0;
            return true;
         }
      }

      return false;
   }

   public final void beginFlee(Actor actor) {
      SlideState slide = new SlideState();
      actor.behaviorId = 57;
      actor.state = slide;
      actor.facingRight = true;
      // Starts in state 0 with a fresh SlideState, whose triggerOwner flag and delay updateFlee
      // and pushNeighbors share.
      this.actionDispatcher.changeState(actor.behaviorId, actor.action, 0);
      actor.action.primary = -1;
   }

   public final void drawFlee(Actor actor) {
      int screenX = actor.position.x - this.camera.map.tileCol * this.camera.map.tileWidth - this.camera.map.scrollX + this.camera.map.originX;
      int screenY = actor.position.y - this.camera.map.tileRow * this.camera.map.tileHeight - this.camera.map.scrollY + this.camera.map.originY + actor.offsetY;
      // The mirror flag is always false here, so facingRight has no effect on how this state is
      // drawn.
      this.spriteRenderer.drawParts(this.entityManager.entityList.sprites[actor.spriteId], 1, actor.anim.layer, screenX, screenY, false);
   }

   public final void finishFlee(Actor actor) {
      this.actionDispatcher.applyCodes(actor.behaviorId, actor.action);
   }

   public final void playFlee(Actor actor) {
      EntityManager.setNextAnim(actor, 0);
      // Speed 1 is set together with the animation, so the slide moves by that step in updateFlee.
      EntityManager.setEntitySpeed(actor, 1);
   }

   public final void updateFlee(Actor actor) {
      SlideState slide = (SlideState)actor.state;
      if (!this.game.paused) {
         this.spriteRenderer.advanceFrame(this.entityManager.entityList.sprites[actor.spriteId], actor.anim);
         // After delay is reset to 0, each tick takes it to 1, which is above 0. The slide
         // therefore steps on every unpaused tick, and a negative starting delay only postpones
         // the first step.
         ++slide.delay;
         if (slide.delay > 0) {
            slide.delay = 0;
            actor.position.x += actor.motion.step;
            // x is clamped to the range 0 to (columns - 1) * tileWidth: with 40 columns of width
            // 16, a move to 630 is pulled back to 624.
            if (actor.position.x < 0) {
               actor.position.x = 0;
            } else if (actor.position.x >= (this.camera.map.columns - 1) * this.camera.map.tileWidth) {
               actor.position.x = (this.camera.map.columns - 1) * this.camera.map.tileWidth;
            }

            this.entityManager.clampEntityPosition(actor);
            short tile = MapRenderer.getTile(this.camera.map, actor.tile.x, actor.tile.y);
            // Tile 20000 and any tile from 10000 up stop the slide by zeroing the step. The push
            // below still runs with that zero step.
            if (tile == 20000) {
               actor.motion.step = 0;
            } else {
               if (tile >= 10000) {
                  actor.motion.step = 0;
               }
            }

            // Labelled block. If the last push touched a spriteId-0 entity whose action is 1, 2 or 3,
            // and the tile is a stopping tile (20000, or 10000 and up), the slide stops. On 20000
            // with allowExit set, the battle state becomes 2 and no push happens. Any other tile
            // breaks out to the ordinary push below.
            pushCheck: {
               if (slide.triggerOwner && (this.playerActions.player.action.code == 3 || this.playerActions.player.action.code == 1 || this.playerActions.player.action.code == 2)) {
                  if (tile != 20000) {
                     if (tile < 10000) {
                        break pushCheck;
                     }
                  }

                  actor.motion.step = 0;
                  if (tile == 20000 && this.game.allowExit) {
                     this.gameCanvas.battleState.mode = 2;
                     // The battle end time is copied from the skill cooldown's start time before
                     // returning, so no push happens on this tick.
                     this.gameCanvas.battleState.endTime = this.skillCooldown.startTime;
                     return;
                  }

                  this.pushNeighbors(actor);
                  return;
               }
            }

            // With a step of 0 the push moves nothing, but it still rewrites triggerOwner for the
            // next tick.
            this.pushNeighbors(actor);
         }
      }
   }

   /**
    * Pushes every other entity whose top matches this unit's box top, or whose bounds overlap it,
    * by this unit's step. It records whether the pushed set included a spriteId-0 entity in the same
    * tile column. That flag drives the exit check on the next updateFlee tick. When the entity
    * list is null, the method returns early and the previous flag is kept.
    */
   private void pushNeighbors(Actor actor) {
      Rect ownBounds = new Rect();
      boolean pushedPlayer = false;
      SlideState slide = (SlideState)actor.state;
      boolean flipped = actor.facingRight ? this.entityManager.entityList.sprites[actor.spriteId].mirrored : !this.entityManager.entityList.sprites[actor.spriteId].mirrored;
      // Uses the current animation group for the box, where checkCollidesWithOther always uses
      // group 0.
      Rect bounds = this.spriteRenderer.getBounds(this.entityManager.entityList.sprites[actor.spriteId], actor.anim.group, 0, flipped);
      App.setRect(ownBounds, bounds.x + actor.position.x, bounds.y + actor.position.y, bounds.width, bounds.height);
      if (this.entityManager.entityList.list == null) {
         return;
      } else {
         for(int i = 0; i < this.entityManager.entityList.list.count; ++i) {
            Rect otherBounds = new Rect();
            Rect overlap = new Rect();
            Actor other = (Actor)this.entityManager.entityList.list.peekAt(i);
            boolean otherFlipped = other.facingRight ? this.entityManager.entityList.sprites[other.spriteId].mirrored : !this.entityManager.entityList.sprites[other.spriteId].mirrored;
            if (actor.id != other.id) {
               bounds = this.spriteRenderer.getBounds(this.entityManager.entityList.sprites[other.spriteId], other.anim.group, 0, otherFlipped);
               App.setRect(otherBounds, bounds.x + other.position.x, bounds.y + other.position.y, bounds.width, bounds.height);
               if (other.position.y == ownBounds.y || this.game.intersect(overlap, ownBounds, otherBounds)) {
                  // Each matching entity moves by the full step in the same direction, in list
                  // order. There is no check for walls or map edges.
                  other.position.x += actor.motion.step;
                  // A spriteId-0 entity counts as pushed only when it shares this unit's tile column.
                  if (other.spriteId == 0 && other.tile.x == actor.tile.x) {
                     pushedPlayer = true;
                  }
               }
            }
         }

         // The flag is replaced on each completed pass, so it shows only the latest push.
         slide.triggerOwner = pushedPlayer;
      }
   }
}
