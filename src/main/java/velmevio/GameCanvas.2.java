package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Sets up and tears down screen states 0 to 7 through matching loadState and unloadState calls;
 * state 6 and any other number do nothing.
 */
public final class GameCanvas {
  private Game         engine;
  private Assets       assets;
  private Painter      painter;

  private ScreenRenderer         textRenderer;
  private LevelLoader          audio;

  private HudState        batch;
  private SpriteRenderer         spriteRenderer;
  private Switch      effects;
  private Overlay      commands;
  private BattleFactory    world;
  private ActorSignals  cacheManager;
  private Camera         camera;
  private ActorManager       animator;
  private SpriteEffects          resources;
  private ActionDispatcher		cursor2;
  private Image backdrop;			// 225.png
  private Image[] bgImages;			// s0.png~s1.png
  private Image[] iconImages;			// 5.png~7.png
  private Image[] barImages;			// 0.png~4.png

  private Image background;			// bg.png
  private Image background2;		// exit.png
  private Image arrowImage;			// more.png
  private Image[] buttonImages;		// 00.png~03.png
  public Flags         battleState;
  private short    phase;
  private BattleInfo          homeScreen;
  private Record          heroStats;
  private int camX;

  public int frameCounter;
  public int          coinCount;
  public boolean          paused;

  private int          elapsed;
  private int          pageTimer;
  private int          exitCode;
  private int          dialogMode;
  private int          bossTimer;
  private int          confirmIndex;
  private boolean canContinue; // 是否有上一次的游戏进度


  private Sprite				activeSprite;
  private int 					frameTicks;
  private int 					cursor;
  private Record          	dataState;
  private Sprite[]         	mainImages;
  private Scroller        gameState;

  public final void loadState(int state) {
    switch (state) {
    case 0:
      // 屏幕尺寸
      this.textRenderer.width = 240;
      this.textRenderer.height = 320;
      this.textRenderer.centerX = this.textRenderer.width / 2;
      this.textRenderer.centerY = this.textRenderer.height / 2;
      final SpritePool pool = this.resources.pool;
      // After these loops every one of the 512 entries is inactive, count ends at 512, and all 324
      // index slots hold -1.
      pool.count = 0;
      for (int i = 0; i < 512; i ++) {
        pool.entries[i].active = false;
      }
      for (int i = 0; i < 324; i ++) {
        pool.indices[i] = 0;
      }
      this.resources.pool.count = 512;
      for (int i = 0; i < 324; i ++) {
        this.resources.pool.indices[i] = -1;
      }
      // A level already above zero restores progress before the saved record is read.
      if (this.textRenderer.progress.level > 0) {
        this.restoreProgress();
      }
      // 没有存档时写入默认进度
      if (!this.textRenderer.loadProgress()) {
        this.textRenderer.progress.enabled = true;
        this.textRenderer.progress.level = 3;
        this.textRenderer.progress.stage = 1;
        this.textRenderer.progress.mode = 2;
        this.textRenderer.progress.score = 0;
        this.textRenderer.saveProgress();
      }
      this.spriteRenderer.loadSprite("bi", 0, this.homeScreen);
      SpriteRenderer.resetRecord(this.heroStats);
      // The difficulty follows the saved mode here, and unloadState(0) puts it back to 3.
      this.setDifficulty(this.textRenderer.progress.mode);
      this.animator.init();
      this.phase = 3;
      this.painter.current = null;
      this.engine.pendingSprite = null;
      break;
    case 1:
    	this.frameTicks = 0;
    	this.mainImages = new Sprite[2];
    	this.mainImages[0] = this.resources.spawn(224, true);
    	this.mainImages[1] = this.resources.spawn(225, true);
    	SpriteRenderer.resetRecord(this.dataState);
    	this.dataState.state = 0;
    	this.dataState.step = 0;
    	this.cursor = 0;
      	this.resources.spawn(290, false);
      	this.painter.current = null;
      	this.engine.pendingSprite = null;
      	break;
    case 2:
        this.exitCode = -1;
        this.confirmIndex = 0;
        this.pageTimer = 0;
        this.elapsed = 0;
        this.bossTimer = 0;
        this.dialogMode = 0;
       	this.resources.spawn(226, false);
       	this.resources.spawn(227, false);

       	this.activeSprite = this.resources.spawn(224, true);
       	if (this.textRenderer.loadOptions()) {
       		this.canContinue = true;
       	} else {
       		this.canContinue = false;
       	}

		// An IOException stops loading at the failing file and is only printed, so that image and
		// any later ones stay null.
		try {
			this.arrowImage = Image.createImage("/r/img2/more.png");
			this.background2 = Image.createImage("/r/logo/exit.png");
			this.buttonImages = new Image[4];
			for (int i = 0; i < this.buttonImages.length; i ++) {
				// Loads 00.png through 03.png, since the index is appended after a literal 0.
				this.buttonImages[i] = Image.createImage("/r/logo/0"+ i + ".png");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		this.dataState.state = 3;
		this.dataState.step = 0;
        this.coinCount = 4;
        this.spriteRenderer.loadSprite("game_hotmenu", 0, this.assets.store.hotMenu);
        this.loadStages();
        this.enterWorldMap();
        // 设置难度
        this.setDifficulty(this.textRenderer.progress.mode);
        this.resources.spawn(290, false);
        this.painter.current = null;
        this.engine.pendingSprite = null;
      break;
    case 3:
      this.startGame();
      break;
    case 4:
      this.enterWorldMap();
      break;
    case 5:
      this.assets.load();
      break;
    case 6:
      break;
    case 7:
		try {
			// backdrop is assigned first and marks the whole set as loaded, so a repeat call loads
			// nothing while it is non-null.
			if (this.backdrop == null) {
				this.backdrop = Image.createImage("/r/img2/225.png");
			    this.bgImages = new Image[2];
		    	for (int i = 0; i < this.bgImages.length; i ++) {
		    		this.bgImages[i] = Image.createImage("/r/logo/s" + i + ".png");
		    	}
		    	this.iconImages = new Image[3];
			    for (int i = 0; i < this.iconImages.length; i ++) {
				    // Icons come from 5.png to 7.png, which is why the index is offset by 5.
				    this.iconImages[i] = Image.createImage("/r/logo/" + (i + 5) + ".png");
			    }
			    this.barImages = new Image[5];
			    for (int i = 0; i < this.barImages.length; i ++) {
			    	this.barImages[i] = Image.createImage("/r/logo/" + i + ".png");
			    }
			    this.background = Image.createImage("/r/logo/bg.png");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
      break;
    default:
      break;
    }
  }

  public final void unloadState(int state) {
    switch (state) {
    case 0:
		this.spriteRenderer.releaseSprite(this.homeScreen);
		this.resources.clear();
		this.setDifficulty(3);
      break;
    case 1:
    	this.resources.clear();
    	// Requires loadState(1) to have run, since mainImages is only created there.
    	this.mainImages[0] = null;
    	this.mainImages[1] = null;
      break;
    case 2:
	    this.batch.clear();
	    this.resources.clear();
	    this.spriteRenderer.releaseSprite(this.assets.store.hotMenu);
        this.activeSprite = null;
        this.unloadStages();
        // Only the button images are dropped; arrowImage and background2 stay loaded.
        if (this.buttonImages != null) {
        	this.buttonImages = null;
        }
      break;
    case 3:
        // The HUD is fetched again from the engine before flushing rather than reusing the stored
        // batch.
        this.batch = this.engine.getHud();
        this.batch.flush();
        this.batch.clear();
        this.spriteRenderer.releaseSprite(this.assets.store.hotMenu);
        this.spriteRenderer.releaseSprite(this.assets.store.pauseMenu);
        this.spriteRenderer.releaseSprite(this.battleState.mainMenu);
        for (int i = 0; i < 8; i ++) {
        	this.battleState.slots[i].active = false;
            // A pending sprite is released only when its flag is set, and the flag is cleared
            // first so each slot releases at most once.
            if (this.battleState.pendingFlags[i]) {
            	this.battleState.pendingFlags[i] = false;
            	this.spriteRenderer.releaseSprite(this.battleState.pendingSprites[i]);
            }
        }

        this.cacheManager.clear();
        this.camera.clear();
        this.releaseResources();
        this.animator.clear();
        this.animator.reset();
        this.resources.clear();
        this.engine.reset();
        this.batch.clear();
        final Switch switches = this.effects;
        // Sizes are fixed: 58 switch items, 50 overlay entries and 5 rows of 6 factory sprites.
        for (int i = 0; i < 58; i ++) {
        	switches.items[i].sprite = null;
        }
        final Overlay overlay = this.commands;
        for (int i = 0; i < 50; i ++) {
            overlay.entries[i].sprite = null;
        }
        final BattleFactory factory = this.world;
        for (int i = 0; i < 5; i ++) {
          for (int j = 0; j < 6; j ++) {
            factory.rows[i].sprite[j] = null;
          }
        }
        this.engine.stopBgm();
        this.painter.current = null;
        this.engine.pendingSprite = null;
      break;
    case 4:
	    this.batch = this.engine.getHud();
	    this.batch.flush();
	    this.batch.clear();
	    // Options are saved before the five game-state sprite slots are released.
	    this.textRenderer.saveOptions();
	    this.batch.clear();

	    for (int i = 0; i < 5; i ++) {
	    	this.spriteRenderer.releaseSprite(this.gameState.slots[i]);
	    }

	    this.batch.clear();
	    this.resources.clear();
	    this.batch.clear();
	    this.batch.clear();
	    this.engine.stopBgm();
		break;
    case 5:
      this.assets.release();
      break;
    case 6:
      break;
    case 7:
    	// backdrop decides whether anything is dropped, matching its use as the loaded marker in
    	// loadState(7).
    	if (this.backdrop != null) {
			this.bgImages = null;
			this.backdrop = null;
			this.iconImages = null;
			this.barImages = null;
			this.background = null;
    	}
      break;
    default:
      break;
    }
  }
}
