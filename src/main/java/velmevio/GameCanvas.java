/*
 * Runs a 240x320 game's screens from one object. loadState and unloadState bracket a screen,
 * handleKeyEvent and handleKeyRelease consume an IntValue key code, updateState advances timers
 * once per tick, and dispatch draws; each of these switches on the same screen number. State that
 * outlives a call lives in fields here (menu page and level, selection, title and world-map
 * scroller, intro frame) and in shared objects such as battleState, screenRenderer.options and
 * screenRenderer.progress, which several screens read and write. The constructor captures
 * App.instance, and bindHostFields must run before anything else because every helper reference is
 * copied from it. Screen changes are requested through skillCooldown.setSlot, switchSlot and
 * swapSlot; battle, reward, combo, loot, HUD, message and world-map work sits in helpers called
 * from those switches.
 */
package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the menu, help, map-selection and audio state for the screen, plus local copies of the
 * shared helpers owned by App.
 */
public final class GameCanvas {
    /**
     * The App captured once in the constructor. Besides supplying the helpers, it carries flags
     * that several screens share through this object, such as muted, sceneStage, counter,
     * fadingIn, scriptOpcode and cleared. A value the key handler writes is what updateState and
     * dispatch read on their next call.
     */
    private App game;
    private Assets assets;
    private Painter painter;
    private ScreenRenderer screenRenderer;
    /**
     * Used for more than timing. setSlot, switchSlot and swapSlot are how each screen here asks to
     * move on, setSpeed rewrites its framePeriod, and startGame copies its startTime into
     * game.startTime and battleState.startTime.
     */
    private SkillCooldown skillCooldown;
    /**
     * Not copied by bindHostFields. The paths that need a panel assign game.createPanel() and open
     * it first, except unloadState(2), which calls render on whatever panel an earlier path left
     * here.
     */
    private DialogPanel dialogPanel;
    private SpriteRenderer spriteRenderer;
    private UnitBehavior unitBehavior;
    private Board board;
    private PlayerActions playerActions;
    private Controller controller;
    private Camera camera;
    private EntityManager entityManager;
    private ImageLoader imageLoader;
    /**
     * Created only by initStage, and only for part 0 of a stage whose scripted flag and
     * part-cleared flag are both false. Each use tests it for null first. While it is null,
     * updateState treats the script step as done and runs the entity step every tick.
     */
    private ScriptInterpreter scriptInterpreter;
    private Battle battle;
    /**
     * Assigned by grantReward for the rewards that play an animation. handleKeyEvent and
     * updateState touch it only while battleState.overlayActive is set, and dispatch then draws it
     * in place of the script visuals.
     */
    private Animator animator;
    private MapRenderer mapRenderer;
    private ActionDispatcher actionDispatcher;
    private ByteReader byteReader;
    /**
     * Loaded together by loadState(7) and cleared together by unloadState(7). backdrop doubles as
     * the loaded flag for the whole group, so the files are read once per load and unload cycle.
     */
    private Image backdrop;
    private Image[] backgroundImages;
    private Image[] iconImages;
    private Image[] barImages;
    private Image background;
    private Image secondaryBackground;
    /**
     * Drawn in place of a sprite-sheet label when the main strip points at menuChoice 2;
     * loadState(2) reads it from the resources.
     */
    private Image arrowImage;
    /**
     * Four button images, 00.png to 03.png, loaded by loadState(2). Menu page 2 draws entries 1
     * and 0 in the bottom corners, and dispatch(6) draws 0 and 1 in exit step 0, then 3 and 2 in
     * step 1.
     */
    private Image[] buttonImages;
    /**
     * Fixed at 240 by 320. The full-screen fills and centred images of the exit screen, logo
     * screen and menu page 2 use these rather than screenRenderer.centerX and centerY.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Step shared by screen 6 and screen 7: 0 is the first prompt and 1 the second. drawIntro puts
     * it back to 0 when its step-1 sequence reaches the end, so the next screen that reads it
     * starts at step 0.
     */
    private int exitStep = 0;
    /**
     * Frame count for drawIntro. Step 0 uses it only while active is false, waiting until it
     * passes 20 before moving to step 1. Step 1 then runs bars, spinning icons and closing bars in
     * bands of 20 frames each.
     */
    private int introTimer = 0;
    /**
     * Read only by drawIntro step 0. While it is true, backgroundImages[0] is drawn and the step
     * does not advance by itself, so exitStep leaves 0 only through the soft keys in
     * handleKeyEvent case 7.
     */
    private boolean active = true;
    /**
     * drawIntro advances all three entries by one each frame while introTimer is 20 to 39,
     * wrapping 2 back to 0. The three icon positions therefore cycle through iconImages out of
     * step with each other: 0,1,2 then 1,2,0 then 2,0,1.
     */
    private int[] spinIndices;
    /**
     * Logo jingle player. playLogoMusic creates it on first use, and drawIntro stops, closes and
     * drops it when its sequence ends. It is separate from bgmPlayer, so stopBgm leaves it alone.
     */
    private Player music;
    /**
     * Five labels read by loadLabels. The closing sequence of battle mode 4 shows entries 0 to 2
     * as typed lines, entry 3 under the logo and entry 4 as the rising text. Leaving that sequence
     * sets every entry back to null.
     */
    private String[] textLines;
    /**
     * Battle state shared by the key handler, updateState and dispatch for screen 3. Its mode
     * picks the sub-screen: 0 play, 1 the sequence startBattle begins, 2 drawResultPanel, 3
     * drawProficiencyPanel, 4 drawStageIntro, 5 drawStatusDialog and 6 the opening story.
     */
    public Flags battleState;
    /**
     * Step of screen 0. loadState(0) sets it to 3, the key handler turns 2 into 1, and
     * updateState(0) calls skillCooldown.setSlot(1) on any tick where it is not 2.
     */
    private short phase;
    /**
     * Receives the "bi" sprite in loadState(0) and is released in unloadState(0), so both calls
     * must use this same object.
     */
    private BattleInfo homeScreen;
    private Record heroStats;
    private int menuTicks;
    private int credits;
    /**
     * Height, in 10-pixel steps, of the black bands that close in from the top and bottom of the
     * menu. updateState(2) stops it at 7, and passing 7 is what moves menuPage from -1 to 0.
     */
    private int borderStep;
    /**
     * Menu tick count. frameCounter % 3 picks an arrow gap of 12, 17 or 13 pixels, which makes the
     * side arrows jitter from tick to tick.
     */
    public int frameCounter;
    /**
     * Nudge step for the menu and settings arrows. Each key that moves a selection sets it to 0,
     * and updateState(2) adds one per tick, holding it at 4. Steps 1 to 3 draw the shifted or
     * tinted frames; 0 and 4 draw the resting one.
     */
    public int arrowStep;
    public boolean paused;
    /**
     * Raised by dispatch(2) whenever ScreenRenderer.tickCounter reports a full period of 30, and
     * by tick(); dispatch wraps it at 1000000.
     */
    private int elapsed;
    /**
     * Carries tickCounter's accumulator from one dispatch(2) call to the next, as frameTickCounter
     * does for the title.
     */
    private int elapsedTickCounter;
    /**
     * Menu page. It is -1 while the bands close in, 0 for the main strip, and 1 to 4 for the page
     * chosen by menuChoice; the key handler and dispatch(2) both switch on it.
     */
    private int menuPage;
    /**
     * Depth within a page. On page 0, 0 is the strip, 1 the two-way choice under entry 0 and 2 the
     * confirm box. On page 4 it selects which keys close the page.
     */
    private int menuLevel;
    /**
     * Entry of the main strip, moved through six entries by wrapIndex. Entry 0 opens the nested
     * levels, entry 5 calls skillCooldown.switchSlot(6), and entries 1 to 4 become menuPage.
     */
    private int menuChoice;
    /**
     * Cursor reused by every menu page: the two-way choice, the confirm box, the help page number
     * and the settings row. Pages set it back to 0 when they are entered or left.
     */
    private int selectedItem;
    /**
     * Result of screenRenderer.loadOptions in loadState(2). While false, the two-way choice under
     * entry 0 is pinned to item 1 and left or right cannot move it.
     */
    private boolean canContinue;
    /**
     * Thirteen records built by loadStages from block 2 and dropped by unloadStages.
     */
    private StageData[] stages;
    private Sprite menuBackground;
    private String[] helpTexts;
    private String[] helpTitles;
    /**
     * Pixel offset of the credits list. dispatch(2) adds 2 per frame and resets it to 0 past
     * 60000. The page-4 exit keys also set it to 0, so the list starts again from the bottom on
     * the next visit.
     */
    private int creditsScroll;
    private Player bgmPlayer;
    private VolumeControl volumeControl;
    /**
     * Title blink counter, wrapping at 1000000. frameTicks % 8 < 5 decides whether the prompt
     * shows.
     */
    private int frameTicks;
    private int cursor;
    private int frameTickCounter;
    /**
     * Group and layer record for the title and menu. loadState(1) sets group 0, and the first
     * updateState(1) raises it to 1, which enables confirm and the blinking prompt. loadState(2)
     * sets 3, which dispatch(2) answers with nextGroup 4.
     */
    private Record titleState;
    private Sprite[] titleSprites;
    /**
     * World-map frame index, advanced on each updateState(4) call and wrapped from 32 back to 0.
     */
    private short frameIndex;
    /**
     * World-map state machine. Its state is 0 for browsing, 2 while a group of nodes is revealed,
     * 3 while a locked node opens, 4 while fading in after load, 5 while fading out into battle
     * and 6 for the return-to-menu box.
     */
    private Scroller scroller;
    private short[][] mapNodes;
    /**
     * Frame of the opening story. Reaching 240 resets it to 0 and switches battleState.mode from 6
     * to 0, which ends the story.
     */
    private int introFrame;
    private Sprite[] introSprites;
    /**
     * Width of the top wipe band in the opening story. It restarts at 0 on the first frame of each
     * wipe and grows by 24 per frame.
     */
    private int wipeWidth;

    /**
     * Builds only tables and state objects; no helper is usable until bindHostFields runs. The
     * spin indices, help pages and world-map node table are fixed here, and no load step rebuilds
     * them.
     */
    public GameCanvas() {
        // Each entry in spinIndices starts equal to its own position.
        spinIndices = new int[]{0, 1, 2};
        String[] exitPromptLines = {"\u8981\u7ed3\u675f", "\u6e38\u620f\u5417\uff1f"};
        // One slot for each of the five labels loadLabels reads; the closing sequence indexes 0 to
        // 4.
        textLines = new String[5];
        battleState = new Flags();
        phase = 0;
        homeScreen = new BattleInfo();
        heroStats = new Record();
        credits = 0;
        paused = false;
        short[][] menuItemRects = {{1, 69, 62, 13}, {1, 98, 60, 13}, {1, 125, 60, 13}, {1, 154, 60, 13}, {1, 182, 61, 13},
                {1, 210, 60, 13}, {1, 238, 60, 13}, {1, 263, 60, 13}, {1, 290, 60, 13}};
        short[][] titleRects = {
                {-40, -20, 0, 0, 80, 19},
                {-39, -23, 0, 21, 78, 22},
                {-38, -23, 0, 44, 77, 22}};
        new Sprite();
        new Sprite();
        // Thirteen help pages, paired by index with helpTitles. Inside an entry, '|' ends a line:
        // drawHelpPage draws one character per 16-pixel column and drops 17 pixels at each '|'.
        helpTexts = new String[]{"\u534e\u4e3d\u7684\u4e00\u767e\u8fde\u51fb|\u6700\u5f3a\u89d2\u8272\u7c7b\u6e38\u620f|\u9690\u85cf\u7684\u6e38\u620f\u6a21\u5f0f|\u7cbe\u5f69\u7684\u6545\u4e8b\u60c5\u8282",
                " \u9664\u6389\u5173\u5361\u4e0a\u7684| \u6240\u6709\u654c\u4eba\u624d\u53ef| \u4ee5\u8fdb\u5165\u4e0b\u4e00\u4e2a| \u5173\u5361",
                "\u79fb\u52a8\uff1a\u5de64\u53f36|\u8df3\u8dc3\uff1a1\uff1a\u5de6\u8df3|   2\uff1a\u4e0a\u8df3|   3\uff1a\u53f3\u8df3|\u53d8\u66f4\u6b66\u5668\uff1a*0#",
                "\u8fd4\u56de\u83dc\u5355\uff1a|    \u5de6\u8f6f\u952e",
                "\u8fde\u8df3\uff1a|  \u8fde\u51fb\u8df3\u8dc3\u952e|\u5feb\u901f\u79fb\u52a8\uff1a|    \u5de6\u5de644|    \u53f3\u53f366",
                "\u7075\u5203\uff1a\u8fd1\u6218\u653b\u51fb|\u9b54\u67aa\uff1a\u8fdc\u7a0b\u653b\u51fb|\u9b3c\u624b\uff1a\u8fd1\u6218\u653b\u51fb|   \u53ef\u63a8\u62c9\u7269|   \u4f53",
                " \u901a\u8fc7\u7ecf\u9a8c\u503c\u63d0| \u5347\u6b66\u5668\u719f\u7ec3\u5ea6| \u7b49\u7ea7\u8d8a\u9ad8,\u653b| \u51fb\u529b\u8d8a\u5f3a",
                " \u901a\u8fc7\u8fde\u51fb\u53ef\u4ee5| \u83b7\u5f97\u5206\u6570\u548c\u7ecf| \u9a8c\u503c\uff0c\u53d8\u6362\u6b66| \u5668\u6280\u80fd\u521b\u9020\u81ea| \u5df1\u7684\u8fde\u51fb\u5427\u3002",
                " \u6e38\u620f\u4e2d\u83b7\u5f97\u7684| \u7269\u54c1\u4f1a\u6253\u5f00\u5bf9| \u5e94\u6210\u5c31,\u5171\u4e00| \u767e\u79cd,\u52aa\u529b\u53bb| \u627e\u5427\uff01",
                " \u795e\u6bbf\u53ef\u4ee5\u53cd\u590d| \u901a\u5173\u4ece\u800c\u83b7\u5f97| \u60f3\u8981\u7684\u7269\u54c1\u3002",
                " \u901a\u8fc7\u94a5\u5319\u6253\u5f00| \u9690\u85cf\u7684\u795e\u6bbf,| \u91cc\u9762\u7684\u602a\u7269\u66f4| \u5f3a,\u4f46\u7ecf\u9a8c\u4e5f| \u66f4\u591a\u3002",
                " \u751f\u547d\u503c\u3001\u9b54\u6cd5| \u503c\u53ef\u4ee5\u901a\u8fc7\u7269| \u54c1\u6062\u590d,\u4e5f\u53ef| \u901a\u8fc7\u8fde\u51fb\u6062\u590d",
                " \u53ef\u4ee5\u7528\u7cbe\u7075\u77f3| \u57f9\u517b\u7cbe\u7075,\u57f9| \u517b\u6210\u529f\u7387\u4f1a\u968f| \u7740\u7cbe\u7075\u7b49\u7ea7\u7684| \u5347\u9ad8\u800c\u4e0b\u964d\u3002"};
        // The same count as helpTexts. handleNavigation wraps selectedItem over 13, so both arrays
        // must keep 13 entries.
        helpTitles = new String[]{"\u6e38\u620f\u7279\u70b9", "\u8fc7\u5173\u6761\u4ef6", "\u64cd\u4f5c\u65b9\u6cd5",
                "\u64cd\u4f5c\u65b9\u6cd5", "\u8fdb\u9636\u64cd\u4f5c", "\u6b66\u5668",
                "\u6b66\u5668\u719f\u7ec3\u5ea6", "\u8fde\u51fb", "\u6210\u5c31", "\u795e\u6bbf",
                "\u9690\u85cf\u7684\u795e\u6bbf", "\u6062\u590d", "\u7cbe\u7075"};
        int[][] helpPanelRects = {
                {-88, -110, 0, 0, 176, 220},
                {-80, 30, 0, 0, 101, 71},
                {-74, -110, 393, 0, 77, 146},
                {-74, -110, 158, 0, 76, 146},
                {-74, -110, 0, 0, 78, 146},
                {-74, -110, 239, 0, 78, 146},
                {-74, -110, 314, 0, 74, 146},
                {-72, -66, 0, 0, 65, 101},
                {-70, -64, 131, 0, 65, 101}};
        frameTickCounter = 0;
        titleState = new Record();
        scroller = new Scroller();
        // Map nodes: screen position, then indices of linked nodes (-1 where there is none), then further attributes
        mapNodes = new short[][]{
                {129, 115, -1, 1, -1, -1, 0, 0, 0},
                {160, 106, -1, 2, -1, 0, 1, 0, 0},
                {182, 129, -1, 3, -1, 1, 2, 0, 0},
                {218, 119, 4, 5, 5, 2, 0, 1, 0},
                {216, 91, -1, -1, 3, -1, 1, 1, 2},
                {203, 156, 3, 6, 6, 3, 2, 1, 0},
                {207, 193, 5, 5, 7, 7, 0, 1, 1},
                {176, 180, 8, 6, 6, 8, 0, 2, 0},
                {157, 172, 9, 7, 7, 9, 0, 2, 0},
                {148, 151, 10, 8, 8, 10, 0, 2, 0},
                {133, 133, -1, 9, -1, 11, 0, 3, 0},
                {115, 155, 10, 10, 12, 12, 0, 3, 1},
                {111, 177, 11, -1, 14, 13, 0, 3, 0},
                {88, 179, -1, 12, -1, -1, 0, 3, 2},
                {97, 201, 12, 12, -1, 15, 0, 3, 0},
                {76, 200, 16, 14, -1, 16, 0, 4, 0},
                {73, 179, 17, 15, 15, 17, 0, 4, 0},
                {54, 161, -1, 16, 19, 18, 0, 4, 0},
                {21, 167, -1, 17, -1, -1, 0, 4, 2},
                {38, 183, 17, 17, 20, 20, 0, 4, 1},
                {34, 204, 19, 19, -1, 21, 0, 4, 0},
                {10, 130, 22, -1, 20, -1, 0, 5, 0},
                {49, 54, 23, 23, 21, 21, 0, 6, 0},
                {76, 45, -1, 24, -1, 22, 0, 6, 0},
                {97, 52, -1, 26, -1, 23, 0, 6, 0},
                {115, 62, 26, -1, -1, -1, 0, 6, 2},
                {111, 39, -1, 27, 25, 24, 0, 7, 0},
                {133, 38, 28, 28, 26, 26, 0, 7, 0},
                {136, 22, -1, 29, -1, 27, 0, 7, 1},
                {156, 42, 28, 30, 30, 28, 0, 8, 0},
                {178, 47, 29, 31, 31, 29, 0, 8, 0},
                {193, 62, 30, 30, 32, 32, 0, 8, 0},
                {161, 67, -1, 31, -1, 33, 0, 9, 0},
                {136, 72, -1, 32, 34, -1, 0, 9, 0},
                {147, 87, 33, 35, 35, 33, 0, 10, 0},
                {140, 101, 34, 34, 36, 37, 0, 10, 0},
                {114, 102, -1, 35, -1, -1, 0, 10, 2},
                {125, 91, -1, 35, 35, -1, 0, 10, 0}};
        introFrame = 0;
        wipeWidth = 0;
        // The App instance is captured once at construction, so App.instance must already be
        // set. Every helper field stays null until bindHostFields runs, and that method throws a
        // NullPointerException if this reference is null.
        game = App.instance;
    }

    /**
     * Copies the shared helper objects from the game instance.
     */
    public final void bindHostFields() {
        // Copies references, so each helper here is the same instance App holds. It must run after
        // App has built them and before any other method here, since the code below does not check
        // these fields for null. dialogPanel, scriptInterpreter and animator are not bound here;
        // they are assigned later.
        assets = game.assets;
        painter = game.painter;
        screenRenderer = game.screenRenderer;
        skillCooldown = game.skillCooldown;
        spriteRenderer = game.spriteRenderer;
        unitBehavior = game.unitBehavior;
        board = game.board;
        playerActions = game.playerActions;
        controller = game.controller;
        camera = game.camera;
        entityManager = game.entityManager;
        imageLoader = game.imageLoader;
        battle = game.battle;
        mapRenderer = game.mapRenderer;
        actionDispatcher = game.actionDispatcher;
        byteReader = game.byteReader;
    }

  /**
   * Prepares a screen before it is shown, using the same numbers as handleKeyEvent, updateState
   * and dispatch. States 6 and above 7 do nothing. Cases 0, 1 and 2 end by clearing painter.data
   * and game.loadingScreen once their loading is done.
   */
  public final void loadState(int state) {
    switch (state) {
    case 0:
      // 屏幕尺寸
      this.screenRenderer.scrollX = 240;
      this.screenRenderer.scrollY = 320;
      // centerX and centerY become 120 and 160, the point that menu, help and settings panels are
      // laid out around.
      this.screenRenderer.centerX = this.screenRenderer.scrollX / 2;
      this.screenRenderer.centerY = this.screenRenderer.scrollY / 2;
      // End state of these steps: all 512 channels free, count 512, and each of the 324
      // index-table entries -1. The zero fill and the count of 0 are overwritten before the case
      // returns.
      this.imageLoader.pool.count = 0;
      for (int i = 0; i < 512; i ++) {
        this.imageLoader.pool.channels[i].inUse = false;
      }
      for (int i = 0; i < 324; i ++) {
        this.imageLoader.pool.indexTable[i] = 0;
      }
      this.imageLoader.pool.count = 512;
      for (int i = 0; i < 324; i ++) {
        this.imageLoader.pool.indexTable[i] = -1;
      }
      // A volume already above zero starts the title music before the saved record is read.
      if (this.screenRenderer.progress.volume > 0) {
        this.playBgm();
      }
      // 没有存档时写入默认进度
      if (!this.screenRenderer.loadProgress()) {
        // Defaults are volume 3 of 5, stage 1, speed 2 and score 0. Speed 2 gives framePeriod 60
        // through setSpeed. saveProgress writes them at once, so the record exists after the first
        // start.
        this.screenRenderer.progress.enabled = true;
        this.screenRenderer.progress.volume = 3;
        this.screenRenderer.progress.stage = 1;
        this.screenRenderer.progress.speed = 2;
        this.screenRenderer.progress.score = 0;
        this.screenRenderer.saveProgress();
      }
      // The "bi" sprite loads into homeScreen, and unloadState(0) releases that same object.
      this.spriteRenderer.loadSprite("bi", 0, this.homeScreen);
      SpriteRenderer.resetState(this.heroStats);
      // The speed follows the saved mode here, and unloadState(0) puts it back to 3.
      this.setSpeed(this.screenRenderer.progress.speed);
      this.entityManager.loadEntityTable();
      // Phase 3 is not 2, so the next updateState(0) calls skillCooldown.setSlot(1).
      this.phase = 3;
      this.painter.data = null;
      this.game.loadingScreen = null;
      break;
    case 1:
    	// frameTicks drives the blinking prompt in dispatch(1). titleState.group starts at 0 here,
    	// and the first updateState(1) raises it to 1, after which confirm works.
    	this.frameTicks = 0;
    	this.titleSprites = new Sprite[2];
    	// Sprite 224 is drawn full-screen from the corner by dispatch(1) and sprite 225 at (10,
    	// 180); unloadState(1) drops both references.
    	this.titleSprites[0] = this.imageLoader.load(224, true);
    	this.titleSprites[1] = this.imageLoader.load(225, true);
    	SpriteRenderer.resetState(this.titleState);
    	this.titleState.group = 0;
    	this.titleState.layer = 0;
    	this.cursor = 0;
      	// Image 290, the blinking prompt, is requested here with false and fetched again by
      	// dispatch(1) with true on each frame it shows.
      	this.imageLoader.load(290, false);
      	this.painter.data = null;
      	this.game.loadingScreen = null;
      	break;
    case 2:
        // menuPage -1 makes updateState(2) run the closing bands before the main strip takes keys;
        // until then the key handler's default branch swallows every key. All menu cursors start
        // at 0.
        this.menuPage = -1;
        this.selectedItem = 0;
        this.elapsedTickCounter = 0;
        this.elapsed = 0;
        this.menuChoice = 0;
        this.menuLevel = 0;
       	this.imageLoader.load(226, false);
       	this.imageLoader.load(227, false);

       	this.menuBackground = this.imageLoader.load(224, true);
       	// canContinue records whether saved options could be read. Without them, the two-way
       	// choice under entry 0 stays on item 1.
       	if (this.screenRenderer.loadOptions()) {
       		this.canContinue = true;
       	} else {
       		this.canContinue = false;
       	}

		// All menu images load in one try, so an IOException stops the loop at the failing file
		// and is only printed. The files read are more.png, exit.png, and 00.png to 03.png.
		try {
			this.arrowImage = Image.createImage("/r/img2/more.png");
			this.secondaryBackground = Image.createImage("/r/logo/exit.png");
			this.buttonImages = new Image[4];
			for (int i = 0; i < this.buttonImages.length; i ++) {
				// "0" + i builds the names 00.png, 01.png, 02.png and 03.png.
				this.buttonImages[i] = Image.createImage("/r/logo/0"+ i + ".png");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// Group 3 is the value dispatch(2) turns into nextGroup 4 while the menu shows.
		this.titleState.group = 3;
		this.titleState.layer = 0;
        // Starting at 4, the resting value, means no nudge plays until a key resets it to 0.
        this.arrowStep = 4;
        this.spriteRenderer.loadSprite("game_hotmenu", 0, this.assets.pack.hudSheet);
        // loadStages reads the 13 records, and enterWorldMap prepares the world map while the menu
        // loads: scroller state 4, icons reset and, unless App.restored, group 0 revealed.
        this.loadStages();
        this.enterWorldMap();
        // 设置速度
        this.setSpeed(this.screenRenderer.progress.speed);
        // The blinking prompt image is requested again so it is present after enterWorldMap has
        // run.
        this.imageLoader.load(290, false);
        this.painter.data = null;
        this.game.loadingScreen = null;
      break;
    case 3:
      // All battle setup, including the first enterStage call, happens in startGame.
      this.startGame();
      break;
    case 4:
      // The world map reloads its image and animations on every entry; unloadState(4) releases
      // them.
      this.enterWorldMap();
      break;
    case 5:
      this.assets.load();
      break;
    case 6:
      break;
    case 7:
		try {
			// The null test makes a second loadState(7) cheap: files are read only after
			// unloadState(7) has dropped backdrop. File names: s0 and s1 for backgrounds, 5.png to
			// 7.png for icons, 0.png to 4.png for bars, then bg.png.
			if (this.backdrop == null) {
				this.backdrop = Image.createImage("/r/img2/225.png");
			    this.backgroundImages = new Image[2];
		    	for (int i = 0; i < this.backgroundImages.length; i ++) {
		    		this.backgroundImages[i] = Image.createImage("/r/logo/s" + i + ".png");
		    	}
		    	this.iconImages = new Image[3];
			    for (int i = 0; i < this.iconImages.length; i ++) {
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

  /**
   * Releases what loadState set up for the same number. Several cases call dialogPanel.render
   * between groups of steps, and cases 3 and 4 create and open a new panel first; case 2 uses the
   * panel left by an earlier path.
   */
  public final void unloadState(int state) {
    switch (state) {
    case 0:
		this.spriteRenderer.releaseSprite(this.homeScreen);
		this.imageLoader.clear();
		// Leaving screen 0 sets speed index 3, framePeriod 40, whatever speed loadState(0) applied
		// from the saved progress.
		this.setSpeed(3);
      break;
    case 1:
    	this.imageLoader.clear();
    	// Only the two entries are dropped; loadState(1) builds a new array each time.
    	this.titleSprites[0] = null;
    	this.titleSprites[1] = null;
      break;
    case 2:
	    // Renders the current panel before the image cache and HUD sheet are released.
	    this.dialogPanel.render();
	    this.imageLoader.clear();
	    this.spriteRenderer.releaseSprite(this.assets.pack.hudSheet);
        this.menuBackground = null;
        this.unloadStages();
        if (this.buttonImages != null) {
        	this.buttonImages = null;
        }
      break;
    case 3:
        // A fresh panel is created and opened before teardown, and render is called again after
        // game.reset so the panel is redrawn on the cleared game.
        this.dialogPanel = this.game.createPanel();
        this.dialogPanel.open();
        this.dialogPanel.render();
        this.spriteRenderer.releaseSprite(this.assets.pack.hudSheet);
        this.spriteRenderer.releaseSprite(this.assets.pack.itemSheet);
        this.spriteRenderer.releaseSprite(this.battleState.hotmenuPet);
        // Slots 0 to 7 are marked free, and each of the 8 effect sheets startGame marked loaded is
        // released with its flag cleared, so the next startGame loads it again.
        for (int i = 0; i < 8; i ++) {
        	this.battleState.slots[i].loaded = false;
            if (this.battleState.effectLoaded[i]) {
            	this.battleState.effectLoaded[i] = false;
            	this.spriteRenderer.releaseSprite(this.battleState.frames[i]);
            }
        }

        // The controller, camera, player resources and entities are cleared before
        // imageLoader.clear and game.reset. The unit, board and player-action sprite references
        // are dropped after those calls.
        this.controller.clear();
        this.camera.clear();
        this.clearBattleResources();
        this.entityManager.clearAllEntities();
        this.entityManager.resetAllEntities();
        this.imageLoader.clear();
        this.game.reset();
        this.dialogPanel.render();
        // Sizes are fixed: 58 action defs, 50 board entries and 5 rows of 6 player-action sprites.
        for (int i = 0; i < 58; i ++) {
        	this.unitBehavior.actionDefs[i].sprite = null;
        }
        for (int i = 0; i < 50; i ++) {
            this.board.entries[i].sprite = null;
        }
        for (int i = 0; i < 5; i ++) {
          for (int j = 0; j < 6; j ++) {
            this.playerActions.rows[i].sprite[j] = null;
          }
        }
        // The title music is stopped here, so the next loadState(0) with a volume above 0 starts a
        // fresh player.
        this.stopBgm();
        this.painter.data = null;
        this.game.loadingScreen = null;
      break;
    case 4:
	    // saveOptions writes the world-map progress (stage, revealed and cleared flags) before the
	    // five map animations and the image cache are released.
	    this.dialogPanel = this.game.createPanel();
	    this.dialogPanel.open();
	    this.dialogPanel.render();
	    this.screenRenderer.saveOptions();
	    this.dialogPanel.render();

	    for (int i = 0; i < 5; i ++) {
	    	// These are the five "worldmap" animations enterWorldMap loads into
	    	// scroller.animations.
	    	this.spriteRenderer.releaseSprite(this.scroller.animations[i]);
	    }

	    this.dialogPanel.render();
	    this.imageLoader.clear();
	    this.dialogPanel.render();
	    this.dialogPanel.render();
	    this.stopBgm();
		break;
    case 5:
      // Screen 5 owns its own resources; this matches assets.load in loadState(5).
      this.assets.release();
      break;
    case 6:
      break;
    case 7:
    	// The null test pairs with loadState(7): clearing backdrop lets the next loadState(7) read
    	// the files again.
    	if (this.backdrop != null) {
			this.backgroundImages = null;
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

  /**
   * Consumes one key code in event.value for the given screen. It returns true after a screen
   * change is requested or when a screen takes the key outright, and false otherwise. Most paths
   * zero event.value so the key is not handled twice. -1 to -4 are treated like KEY_NUM2,
   * KEY_NUM8, KEY_NUM4 and KEY_NUM6, and -5 like KEY_NUM5; -6 and -7 are separate keys and -10
   * toggles muting.
   */
  public final boolean handleKeyEvent(int screen, IntValue event) {
    switch (screen) {
      case 0:
        // A zero value means no key was pressed, so the method returns false without touching the
        // phase.
        if (event.value == 0) {
          return false;
        }
        // Only phase 2 reacts to a key; any other phase just has the key cleared.
        if (this.phase == 2) {
          this.phase = 1;
        }
        event.value = 0;
        break;
      case 1:
        if (event.value == 0) {
          return false;
        }
        switch (event.value) {
          case -5:
            // Confirm acts only when titleState.group is 1, resetting cursor and layer before
            // switching to slot 2.
            if (this.titleState.group == 1) {
              this.cursor = 0;
              this.titleState.group = 1;
              this.titleState.layer = 0;
              this.skillCooldown.setSlot(2);
              return true;
            }
            break;
          default:
            break;
        }
        event.value = 0;
        break;
      case 2:
        if (event.value == 0) {
          return false;
        }
        // -10 flips game.muted on every menu page, and the key then still reaches the page's own
        // handling below.
        if (event.value == -10) {
          this.game.muted = !this.game.muted;
        }
        // Returned when a page leaves the labelled switch with break. Pages 0, 4 and 5 set it to
        // true only after a screen request; pages 1 to 3 return directly.
        boolean consumed = false;
        // The label lets nested branches jump straight past the page switch with break menu once a
        // screen change has been requested.
        menu:
        switch (this.menuPage) {
          case 0:
            switch (event.value) {
              case -4:
              case Canvas.KEY_NUM6:
                if (this.menuLevel == 0) {
                  // Right moves to the next of six strip entries, and arrowStep 0 restarts the
                  // nudge that updateState(2) walks back up to 4.
                  this.menuChoice = ScreenRenderer.wrapIndex(this.menuChoice,
                      6, true);
                  this.arrowStep = 0;
                } else if (this.menuLevel == 1) {
                  // With a saved game, left and right toggle between items 0 and 1 with the nudge.
                  // Without one, selectedItem stays at 1.
                  if (this.canContinue) {
                    this.selectedItem = 1 - this.selectedItem;
                    this.arrowStep = 0;
                  }
                } else {
                  // On the confirm box, left and right toggle the highlighted option without
                  // restarting the nudge.
                  if (this.menuLevel == 2) {
                    this.selectedItem = 1 - this.selectedItem;
                  }
                }
                break;
              case -3:
              case Canvas.KEY_NUM4:
                if (this.menuLevel == 0) {
                  this.menuChoice = ScreenRenderer.wrapIndex(this.menuChoice,
                      6, false);
                  this.arrowStep = 0;
                } else if (this.menuLevel == 1) {
                  if (this.canContinue) {
                    this.selectedItem = 1 - this.selectedItem;
                    this.arrowStep = 0;
                  }
                } else {
                  if (this.menuLevel == 2) {
                    this.selectedItem = 1 - this.selectedItem;
                  }
                }
                break;
              // Back steps up one level. On landing at level 1 the item is derived from
              // canContinue again; on any other level it resets to 0. For example, from level 2
              // with a saved game the cursor returns to level 1, item 0.
              case -7:
                if (this.menuLevel > 0) {
                  this.menuLevel--;
                }
                if (this.menuLevel == 1) {
                  this.menuLevel = 1;
                  if (!this.canContinue) {
                    this.selectedItem = 1;
                  } else {
                    this.selectedItem = 0;
                  }
                } else {
                  this.selectedItem = 0;
                }
                break;
              case -5:
              case Canvas.KEY_NUM5:
                // Entry 0 works in three levels: fire on the strip opens level 1; on level 1, item
                // 1 opens the confirm box and item 0 requests a slot; on the confirm box, each
                // item starts a new game or returns.
                if (this.menuChoice == 0) {
                  if (this.menuLevel == 0) {
                    this.menuLevel = 1;
                    this.arrowStep = 0;
                    if (!this.canContinue) {
                      this.selectedItem = 1;
                    } else {
                      this.selectedItem = 0;
                    }
                  } else if (this.menuLevel == 1) {
                    // Item 1 opens the confirm box. Item 0 requests slot 3 when the saved stage is
                    // 38 and slot 4 for any other stage.
                    if (this.selectedItem == 1) {
                      this.menuLevel = 2;
                    } else if (this.screenRenderer.options.stage == 38) {
                      this.skillCooldown.setSlot(3);
                    } else {
                      this.skillCooldown.setSlot(4);
                    }
                    // Setting 1 after level 1 means the confirm box opens with the right-hand
                    // option highlighted.
                    this.selectedItem = 1;
                  } else if (this.selectedItem == 1) {
                    // The right-hand option starts a game only while App.cheatsOn is set;
                    // otherwise it goes back to level 1.
                    if (!App.cheatsOn) {
                      this.menuLevel = 1;
                    } else {
                      // New game at stage 20. Options are reset and saved with row 0, screenId 1
                      // and page -1, the board is reset, and slot 3 is requested. Intro sprites
                      // 320 to 323 are then loaded and battleState.mode 6 makes dispatch(3) play
                      // the 240-frame opening story when App.introEnabled is set.
                      this.game.newGame = true;
                      this.screenRenderer.options.reset();
                      this.screenRenderer.options.stage = 20;
                      this.screenRenderer.options.row = 0;
                      this.board.reset();
                      this.screenRenderer.options.screenId = 1;
                      this.screenRenderer.options.page = -1;
                      this.screenRenderer.saveOptions();
                      this.dialogPanel = this.game.createPanel();
                      this.dialogPanel.open();
                      this.skillCooldown.setSlot(3);
                      this.game.finishLoading();
                      this.introSprites = new Sprite[4];
                      this.introSprites[0] = this.imageLoader.load(320, true);
                      this.introSprites[1] = this.imageLoader.load(321, true);
                      this.introSprites[2] = this.imageLoader.load(322, true);
                      this.introSprites[3] = this.imageLoader.load(323, true);
                      this.battleState.mode = 6;
                      consumed = true;
                      break menu;
                    }
                  } else {
                    // New game at stage 38, with the same reset and save as above but no opening
                    // story; startGame later gives stage 38 its fixed loadout.
                    this.game.newGame = true;
                    this.screenRenderer.options.reset();
                    this.screenRenderer.options.stage = 38;
                    this.screenRenderer.options.row = 0;
                    this.board.reset();
                    this.screenRenderer.options.screenId = 1;
                    this.screenRenderer.options.page = -1;
                    this.screenRenderer.saveOptions();
                    this.dialogPanel = this.game.createPanel();
                    this.dialogPanel.open();
                    this.skillCooldown.setSlot(3);
                    this.game.finishLoading();
                    consumed = true;
                    break menu;
                  }
                } else if (this.menuChoice == 5) {
                  // Entry 5 hands over to slot 6 through switchSlot rather than opening a page.
                  this.skillCooldown.switchSlot(6);
                  consumed = true;
                  break menu;
                } else {
                  this.menuPage = this.menuChoice;
                  // This reduces to dialogMode 1, 3 or 4, so help (2) keeps its confirmIndex.
                  // menuChoice 0 and 5 are handled above, so only 1 to 4 are assigned here.
                  if (this.menuPage != 2 && (this.menuPage == 4
                      || this.menuPage == 3 || this.menuPage == 1)) {
                    this.selectedItem = 0;
                  }
                }
                break;
              default:
                break;
            }
            // Page 0 ends by clearing the key and returning false, even after the continue path
            // has called setSlot(3) or setSlot(4); only the new-game paths return true.
            event.value = 0;
            return false;
          case 1:
            // Pages 1 to 3 have their own handlers: help paging, the page-2 soft keys and the
            // settings rows.
            return this.handleNavigation(event);
          case 2:
            this.handleMenuEvent(event);
            return true;
          case 3:
            return this.handleSelection(event);
          case 4:
            // A zero key leaves the page untouched and returns false.
            if (event.value == 0) {
              consumed = false;
              break;
            }
            // On level 0, only the back key reacts: it returns to the strip and restarts the
            // credits scroll.
            if (this.menuLevel == 0) {
              switch (event.value) {
                case -7:
                  this.menuPage = 0;
                  this.creditsScroll = 0;
                  break;
                default:
                  break;
              }
            } else if (this.menuLevel != 1) {
              if (this.menuLevel == 2) {
                switch (event.value) {
                  case -7:
                    this.menuLevel = 0;
                    this.menuPage = 0;
                    this.creditsScroll = 0;
                    break;
                  case -5:
                  case Canvas.KEY_NUM5:
                    // Fire on level 2 opens level 5, and fire or back on level 5 returns to level
                    // 2; up and down move the cursor over six items.
                    this.menuLevel = 5;
                    break;
                  case -2:
                  case Canvas.KEY_NUM8:
                    this.selectedItem = ScreenRenderer.wrapIndex(this.selectedItem, 6, true);
                    break;
                  case -1:
                  case Canvas.KEY_NUM2:
                    this.selectedItem = ScreenRenderer.wrapIndex(this.selectedItem, 6, false);
                    break;
                  default:
                    break;
                }
              } else if (this.menuLevel != 3 && this.menuLevel != 4) {
                if (this.menuLevel == 5) {
                  switch (event.value) {
                    case -7:
                    case -5:
                    case Canvas.KEY_NUM5:
                      this.menuLevel = 2;
                      this.creditsScroll = 0;
                      break;
                    default:
                      break;
                  }
                }
              } else {
                // Levels 3 and 4 close the page to the strip on back or fire.
                switch (event.value) {
                  case -7:
                  case -5:
                  case Canvas.KEY_NUM5:
                    this.creditsScroll = 0;
                    this.menuLevel = 0;
                    this.menuPage = 0;
                    break;
                  default:
                    break;
                }
              }
            }
            event.value = 0;
            return false;
          case 5:
            // Two-item page: fire on item 0 ends the application through App.exit; fire on item 1
            // asks skillCooldown.swapSlot. Left and right toggle the item.
            switch (event.value) {
              case -7:
                this.menuPage = 0;
                break;
              case -5:
              case Canvas.KEY_NUM5:
                if (this.selectedItem == 0) {
                  App.exit();
                  consumed = true;
                  break menu;
                }
                this.skillCooldown.swapSlot();
                consumed = true;
                break menu;
              case -4:
              case Canvas.KEY_NUM6:
                this.selectedItem = ScreenRenderer.wrapIndex(this.selectedItem, 2, true);
                break;
              case -3:
              case Canvas.KEY_NUM4:
                this.selectedItem = ScreenRenderer.wrapIndex(this.selectedItem, 2, false);
                break;
              default:
                break;
            }
            event.value = 0;
            return false;
          default:
            // Reached while menuPage is -1, during the closing bands: the key is swallowed.
            event.value = 0;
            consumed = false;
            break;
        }
        return consumed;
      case 3:
        // In play mode, -6 requests slot 5 only while no script is busy, and -10 toggles muting.
        // After those come the overlay, then the script opcodes, then plain player control.
        if (this.battleState.mode == 0) {
          if (event.value == -6 && !this.game.scriptBusy) {
            this.skillCooldown.switchSlot(5);
          } else if (event.value == -10) {
            this.game.muted = !this.game.muted;
          } else if (this.battleState.overlayActive) {
            // The overlay ignores keys until battleState.textTicks reaches 3. Fire first completes
            // the text, then closes the overlay and saves. For example, with a 12-character line
            // and the cursor at 5, the first fire jumps to 12 and the second closes it.
            if (this.battleState.textTicks >= 3) {
              if (event.value == Canvas.KEY_NUM5 || event.value == -5) {
                String text = this.battleState.lines[this.battleState.lineIndex].text;
                if (this.battleState.textCursor.value >= text.length()) {
                  this.battleState.overlayActive = false;
                  this.battleState.textTicks = 0;
                  this.battleState.textCursor.value = 0;
                  this.animator.reset();
                  this.game.save();
                } else {
                  this.battleState.textCursor.value = text.length();
                }
              }
            }
          } else if (this.game.scriptOpcode != 0) {
            // While skillCooldown.repeating is set, keys are dropped and event.value is left as it is.
            if (this.skillCooldown.repeating) {
              return false;
            }
            // Keys per script opcode. 27 only fast-forwards on star. 20 and 50 use fadingIn, the
            // last value drawWrappedText returned: while it is set, star fast-forwards and fire
            // restarts the counter and runs the script for options.row; while it is clear, any key
            // sets the counter to the text length. 21 fast-forwards or runs directly. 25 mirrors
            // 20 but also sets sceneStage 1. 28, 49 and 54 pass the key to the player.
            switch (this.game.scriptOpcode) {
              case 27:
                if (event.value == Canvas.KEY_STAR && this.scriptInterpreter != null) {
                  this.scriptInterpreter.fastForward();
                }
                break;
              case 20:
              case 50:
                if (this.game.fadingIn) {
                  if (event.value == Canvas.KEY_STAR) {
                    if (this.scriptInterpreter != null) {
                      this.scriptInterpreter.fastForward();
                    }
                  } else {
                    if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
                      this.game.counter.value = 0;
                      this.game.fadingIn = false;
                      if (this.scriptInterpreter != null) {
                        this.scriptInterpreter.run(this.screenRenderer.options.row, -1, false);
                      }
                    }
                  }
                } else {
                  this.game.counter.value = this.game.scriptText.length();
                }
                break;
              case 21:
                if (event.value == Canvas.KEY_STAR) {
                  if (this.scriptInterpreter != null) {
                    this.scriptInterpreter.fastForward();
                  }
                } else {
                  if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
                    if (this.scriptInterpreter != null) {
                      this.scriptInterpreter.run(this.screenRenderer.options.row, -1, false);
                    }
                  }
                }
                break;
              case 25:
                if (event.value == Canvas.KEY_STAR) {
                  if (this.scriptInterpreter != null) {
                    this.scriptInterpreter.fastForward();
                  }
                } else {
                  if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
                    if (this.game.fadingIn) {
                      this.game.counter.value = 0;
                      this.game.fadingIn = false;
                      this.game.sceneStage = 1;
                      if (this.scriptInterpreter != null) {
                        this.scriptInterpreter.run(this.screenRenderer.options.row, -1, false);
                      }
                    } else {
                      this.game.counter.value = this.game.scriptText.length();
                    }
                  }
                }
                break;
              case 54:
              case 49:
              case 28:
                this.playerActions.reset();
                this.playerActions.handleEvent(event);
                break;
              default:
                break;
            }
          } else {
            // With no overlay and no script opcode, the key goes to player control; reset runs
            // first so only the new key is acted on.
            this.playerActions.reset();
            this.playerActions.handleEvent(event);
          }
        } else if (this.battleState.mode == 1) {
          // The key works only once the sequence has settled (delay 0, timer 0) and its animation
          // has finished once (hitCount 1). Fire refills mana and sets health to 80% of the
          // maximum, so maxHealth 250 gives 200, then saves and requests slot 2.
          if (this.battleState.delay == 0 && this.battleState.timer == 0
              && this.battleState.hitCount == 1) {
            if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
              PlayerData data = (PlayerData) this.playerActions.player.state;
              data.mana = data.maxMana;
              this.playerActions.player.health = (short) (this.playerActions.player.maxHealth * 80 / 100);
              this.screenRenderer.saveOptions();
              this.screenRenderer.saveGame();
              this.skillCooldown.setSlot(2);
              return true;
            }
          }
        } else if (this.battleState.mode == 2) {
          // Before all seven rows are shown, any key advances one row with delay 10, which skips
          // the rest of that row's count-up in drawResultPanel.
          if (this.battleState.timer >= 7) {
            if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
              int total = 0;
              int[] scores = new int[5];
              PlayerData data = (PlayerData) this.playerActions.player.state;
              // Milliseconds between the stamps become whole seconds. scores[1] + scores[2] always
              // sums to 1000, so time changes only the breakdown, never the total. For example,
              // stage 2 with bonuses of 150 and 20 scores 3000 + 1000 + 150 + 20 = 4170.
              int seconds = (int) ((this.battleState.endTime - this.battleState.startTime) / 1000L);
              scores[0] = (this.screenRenderer.options.stage + 1) * 1000;
              scores[1] = seconds;
              scores[2] = 1000 - seconds;
              scores[3] = this.screenRenderer.options.score;
              scores[4] = this.battleState.maxCombo;
              for (int k = 0; k < 5; k++) {
                total += scores[k];
              }
              // Restores scores[4] percent of each maximum, then clamps. With maxHealth 200 and a
              // best combo of 15, health gains 30.
              this.playerActions.player.health += this.playerActions.player.maxHealth * scores[4] / 100;
              if (this.playerActions.player.health > this.playerActions.player.maxHealth) {
                this.playerActions.player.health = this.playerActions.player.maxHealth;
              }
              data.mana += data.maxMana * scores[4] / 100;
              if (data.mana > data.maxMana) {
                data.mana = data.maxMana;
              }
              // The total is stored per stage in options.scores, indexed by the current stage
              // number.
              this.screenRenderer.options.scores[this.screenRenderer.options.stage] = total;
              // vary effect by stage
              switch (this.screenRenderer.options.stage) {
                case 4:
                  // Stages 4, 17 and 27 pass the clear time in seconds to their trackers; the
                  // other stages listed pass 0.
                  this.board.track(29, seconds);
                  this.board.track(16, 0);
                  break;
                case 18:
                  this.board.track(20, 0);
                  break;
                case 13:
                  this.board.track(28, 0);
                  this.board.track(18, 0);
                  break;
                case 3:
                  this.board.track(26, 0);
                  break;
                case 15:
                  this.board.track(27, 0);
                  break;
                case 25:
                  this.board.track(22, 0);
                  break;
                case 17:
                  this.board.track(30, seconds);
                  break;
                case 27:
                  this.board.track(31, seconds);
                  break;
                case 32:
                  this.board.track(45, 0);
                  break;
                case 36:
                  this.board.track(24, 0);
                  break;
                default:
                  break;
              }
              // Moves on to the panel drawn by drawProficiencyPanel, with the cursor kept at
              // battleState.choice.
              this.battleState.mode = 3;
              this.battleState.delay = 10;
              this.battleState.timer = 0;
              // pendingClear is raised only for a stage not yet cleared; the world map marks it.
              if (!this.screenRenderer.options.cleared[this.screenRenderer.options.stage]) {
                this.game.pendingClear = true;
              }
              // All 16 part-cleared flags are reset, since enterStage sets them again as parts are
              // left in the next stage.
              for (int k = 0; k < 16; k++) {
                this.game.cleared[k] = false;
              }
            }
          } else {
            this.battleState.delay = 10;
            this.battleState.timer++;
          }
        } else if (this.battleState.mode == 3) {
          if (event.value == -5 || event.value == Canvas.KEY_NUM5) {
            // Choices 0 to 2 are weapons and 3 is the return row. Fire on 3 saves, then plays the
            // closing sequence (mode 4) on stage 37, or requests slot 4 on any other stage.
            if (this.battleState.choice == 3) {
              this.battleState.choice = 0;
              this.screenRenderer.saveGame();
              this.screenRenderer.saveOptions();
              if (this.screenRenderer.options.stage == 37) {
                this.battleState.mode = 4;
                this.game.fadingIn = true;
                this.game.counter.value = 0;
                this.game.sceneStage = 0;
                this.loadLabels();
              } else {
                this.dialogPanel = this.game.createPanel();
                this.dialogPanel.open();
                this.skillCooldown.setSlot(4);
                this.game.finishLoading();
              }
              return true;
            } else {
              PlayerData data = (PlayerData) this.playerActions.player.state;
              // Each fire on a weapon spends a tenth of its cost from money, or whatever is left
              // if money is not above that tenth. With cost 500, money 120 spends 50 and leaves
              // 70; money 30 spends 30 and leaves 0.
              short cost = this.playerActions.getItemCost((short) this.battleState.choice);
              if (data.money > cost / 10) {
                this.playerActions.spend((short) (cost / 10), (short) this.battleState.choice);
                data.money -= cost / 10;
              } else if (data.money > 0) {
                this.playerActions.spend(data.money, (short) (byte) this.battleState.choice);
                data.money = 0;
              }
            }
          } else {
            // Up and down wrap over the four rows, and back jumps straight to the return row
            // without leaving.
            if (event.value == -1 || event.value == Canvas.KEY_NUM2) {
              this.battleState.choice = ScreenRenderer.wrapIndex(this.battleState.choice,
                  4, false);
            } else {
              if (event.value == -2 || event.value == Canvas.KEY_NUM8) {
                this.battleState.choice = ScreenRenderer.wrapIndex(this.battleState.choice,
                    4, true);
              } else {
                if (event.value == -7) {
                  this.battleState.choice = 3;
                }
              }
            }
          }
        } else if (this.battleState.mode == 4) {
          // Keys are ignored until the closing sequence reaches sceneStage 7. From then on this
          // call, whatever event.value holds, clears the labels and requests slot 2.
          if (this.game.sceneStage == 7) {
            this.dialogPanel = this.game.createPanel();
            this.dialogPanel.open();
            for (int i = 0; i < 5; i++) {
              this.textLines[i] = null;
            }
            this.skillCooldown.setSlot(2);
            this.game.finishLoading();
            return true;
          }
          return true;
        } else if (this.battleState.mode == 5) {
          // Fire dismisses the status dialog and returns to play.
          if (event.value == Canvas.KEY_NUM5 || event.value == -5) {
            this.battleState.mode = 0;
          }
        }
        event.value = 0;
        break;
      case 4:
        // Map keys matter only in state 6 (the return box) and state 0 (browsing); in the other
        // states they do nothing.
        switch (this.scroller.state) {
          case 6:
            switch (event.value) {
              case -7:
                this.scroller.state = 0;
                break;
              case -5:
              case Canvas.KEY_NUM5:
                // Fire on the left option (choice 0) requests slot 2 and returns true; on the
                // right option it closes the box back to state 0.
                if (this.scroller.choice == 0) {
                  this.skillCooldown.setSlot(2);
                  return true;
                }
                this.scroller.state = 0;
                break;
              case -4:
              case Canvas.KEY_NUM6:
                this.scroller.choice = ScreenRenderer.wrapIndex(this.scroller.choice,
                    2, true);
                break;
              case -3:
              case Canvas.KEY_NUM4:
                this.scroller.choice = ScreenRenderer.wrapIndex(this.scroller.choice,
                    2, false);
                break;
              default:
                break;
            }
            break;
          case 0:
            switch (event.value) {
              case -10:
                this.game.muted = !this.game.muted;
                break;
              case -2:
              case Canvas.KEY_NUM8:
                // A move follows the link only when the target exists, is not kind 2 or has its
                // group unlocked, the current or target stage is cleared, and the target is
                // revealed. For example, pressing down from row 3 uses column 4, row 5.
                if (this.mapNodes[this.screenRenderer.options.stage][4] >= 0
                    && (this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][4]][8] != 2
                    || this.screenRenderer.options.unlocked[this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][4]][7]])
                    && (this.screenRenderer.options.cleared[this.screenRenderer.options.stage]
                    || this.screenRenderer.options.cleared[this.mapNodes[this.screenRenderer.options.stage][4]])
                    && this.screenRenderer.options.revealed[this.mapNodes[this.screenRenderer.options.stage][4]]) {
                  this.screenRenderer.options.stage = this.mapNodes[this.screenRenderer.options.stage][4];
                }
                break;
              case -1:
              case Canvas.KEY_NUM2:
                if (this.mapNodes[this.screenRenderer.options.stage][2] >= 0
                    && (this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][2]][8] != 2
                    || this.screenRenderer.options.unlocked[this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][2]][7]])
                    && (this.screenRenderer.options.cleared[this.screenRenderer.options.stage]
                    || this.screenRenderer.options.cleared[this.mapNodes[this.screenRenderer.options.stage][2]])
                    && this.screenRenderer.options.revealed[this.mapNodes[this.screenRenderer.options.stage][2]]) {
                  this.screenRenderer.options.stage = this.mapNodes[this.screenRenderer.options.stage][2];
                }
                break;
              case -4:
              case Canvas.KEY_NUM6:
                if (this.mapNodes[this.screenRenderer.options.stage][3] >= 0
                    && (this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][3]][8] != 2
                    || this.screenRenderer.options.unlocked[this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][3]][7]])
                    && (this.screenRenderer.options.cleared[this.screenRenderer.options.stage]
                    || this.screenRenderer.options.cleared[this.mapNodes[this.screenRenderer.options.stage][3]])
                    && this.screenRenderer.options.revealed[this.mapNodes[this.screenRenderer.options.stage][3]]) {
                  this.screenRenderer.options.stage = this.mapNodes[this.screenRenderer.options.stage][3];
                }
                break;
              case -3:
              case Canvas.KEY_NUM4:
                if (this.mapNodes[this.screenRenderer.options.stage][5] >= 0
                    && (this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][5]][8] != 2
                    || this.screenRenderer.options.unlocked[this.mapNodes[this.mapNodes[this.screenRenderer.options.stage][5]][7]])
                    && (this.screenRenderer.options.cleared[this.screenRenderer.options.stage]
                    || this.screenRenderer.options.cleared[this.mapNodes[this.screenRenderer.options.stage][5]])
                    && this.screenRenderer.options.revealed[this.mapNodes[this.screenRenderer.options.stage][5]]) {
                  this.screenRenderer.options.stage = this.mapNodes[this.screenRenderer.options.stage][5];
                }
                break;
              case -5:
              case Canvas.KEY_NUM5:
                // Confirm starts mode 5 with timer 32.
                this.scroller.fade = 32;
                // updateState(4) then lowers fade by 5 per tick: 32, 27, and so on down to 2, then
                // -3. On that seventh tick it opens a panel and requests slot 3.
                this.scroller.state = 5;
                break;
              case -7:
                // Back opens the return box; its choice keeps its earlier value.
                this.scroller.state = 6;
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      case 5:
        // Screen 5 decides its own return value.
        return this.assets.handleEvent(event);
      case 6:
        // Step 0: back moves to step 1 and -6 asks swapSlot. Step 1: back ends the application,
        // and -6 first sends a platform request through the MIDlet, ignoring any failure, then
        // ends it.
        switch (exitStep) {
          case 0:
            switch (event.value) {
              case -7:
                this.exitStep = 1;
                break;
              case -6:
                this.skillCooldown.swapSlot();
                break;
              default:
                break;
            }
            break;
          case 1:
            switch (event.value) {
              case -7:
                App.exit();
                break;
              case -6:
                try {
                  ((MIDlet) cMidlet.getInstance()).platformRequest(
                    "http://portal.example/go/more");
                } catch (Exception ex) {
                }
                App.exit();
                break;
            }
            break;
        }
        // Screen 6 reports every key as taken.
        return true;
      case 7:
        // Both soft keys move to exitStep 1, where drawIntro plays its sequence. Back sets volume
        // 0, and -6 sets volume 3 and starts the logo music.
        switch (exitStep) {
          case 0:
            switch (event.value) {
              case -7:
                this.exitStep = 1;
                this.screenRenderer.progress.volume = 0;
                event.value = 0;
                return true;
              case -6:
                this.screenRenderer.progress.volume = 3;
                this.playLogoMusic();
                this.exitStep = 1;
                event.value = 0;
                return true;
            }
            event.value = 0;
            return true;
        }
        event.value = 0;
        return true;
    }
    return false;
  }

  /**
   * Only battle releases do anything: with no script running, or opcode 28, 37, 49 or 54, the
   * player is reset and action 9 is queued for it. Screens 2, 6 and 7 clear the key; this method
   * returns false on every path.
   */
  public final boolean handleKeyRelease(int screen, IntValue event) {
    switch (screen) {
      case 2:
        event.value = 0;
        return false;
      case 3:
        if (this.game.scriptOpcode == 0 || this.game.scriptOpcode == 28
            || this.game.scriptOpcode == 54 || this.game.scriptOpcode == 49
            || this.game.scriptOpcode == 37) {
          this.playerActions.reset();
          this.battle.queueAction(null, this.playerActions.player, 9, null);
        }
        return false;
      case 6:
        event.value = 0;
        return false;
      case 7:
        event.value = 0;
        return false;
    }
    return false;
  }

    /**
     * Advances one tick for the given screen, the timed half that pairs with dispatch. Many
     * counters here feed the drawing directly, so changing a step size or limit changes the
     * on-screen timing too.
     */
    public final void updateState(int state) {
        switch(state) {
            case 0:
                // Any phase but 2 requests slot 1 on every tick.
                if(this.phase != 2) {
                    this.skillCooldown.setSlot(1);
                }
                return;
            case 1:
                // Raising group 0 to 1 is what enables the title confirm and shows the prompt.
                if(this.titleState.group == 0) {
                    this.titleState.group = 1;
                    this.titleState.layer = 0;
                }
                return;
            case 2:
                ++this.menuTicks;
                if(this.menuTicks > 10) {
                    this.menuTicks = 10;
                }

                // From borderStep 0 this takes eight ticks: 1 to 7, then the eighth clamps at 7
                // and opens page 0.
                if(this.menuPage == -1) {
                    ++this.borderStep;
                    if(this.borderStep > 7) {
                        this.borderStep = 7;
                        this.menuPage = 0;
                    }
                }

                ++this.frameCounter;
                ++this.arrowStep;
                if(this.arrowStep > 4) {
                    this.arrowStep = 4;
                }
                return;
            case 3:
                if(this.battleState.mode == 0) {
                    // While the reward overlay is up, only the animator moves; the scene, script
                    // and combo steps wait.
                    if(this.battleState.overlayActive) {
                        this.animator.update();
                    } else {
                        // Opening transition: sceneStage 0 jumps to 2; 1 raises fadeStep by one
                        // per tick and moves to 2 on the sixth tick; 3 counts down, then centres
                        // the camera on the player and moves to -1; 4 moves to -1.
                        if(this.game.sceneStage == 0) {
                            this.game.fadeStep = 0;
                            this.game.sceneStage = 2;
                        } else if(this.game.sceneStage == 1) {
                            ++this.game.fadeStep;
                            if(this.game.fadeStep > 5) {
                                this.game.fadeStep = 5;
                                this.game.sceneStage = 2;
                            }
                        } else if(this.game.sceneStage == 3) {
                            --this.game.countdown;
                            if(this.game.countdown < 0) {
                                this.game.countdown = 0;
                                this.game.sceneStage = -1;
                                this.camera.centerOn(this.playerActions.player.position.x, this.playerActions.player.position.y);
                            }
                        } else if(this.game.sceneStage == 4) {
                            this.game.sceneStage = -1;
                        }

                        if(this.game.specialMode != 0 && this.screenRenderer.options.stage == 21) {
                            this.painter.flash(3, 16);
                        }

                        // Until the transition reaches 2 or -1, the rest of the play step,
                        // including the clear check below, is skipped.
                        if(this.game.sceneStage != 2 && this.game.sceneStage != -1) {
                            return;
                        }

                        // Stages 32 and 33 scroll the player forward, kept inside the visible columns and below the top row
                        if(!this.game.freeMode && (this.screenRenderer.options.stage == 32 || this.screenRenderer.options.stage == 33)) {
                            // Each tick moves the player and camera target 3 pixels right. For
                            // example, with tileCol 10, tileWidth 16, scrollX 4 and 14 view
                            // columns, x is held between 180 and 388.
                            this.playerActions.player.position.x += 3;
                            this.camera.scrollStep(this.camera.map.targetX + 3, this.camera.map.targetY, 16);
                            if(this.playerActions.player.position.x < (this.camera.map.tileCol + 1) * this.camera.map.tileWidth + this.camera.map.scrollX) {
                                this.playerActions.player.position.x = (this.camera.map.tileCol + 1) * this.camera.map.tileWidth + this.camera.map.scrollX;
                            } else if(this.playerActions.player.position.x > (this.camera.map.tileCol + this.camera.map.viewColumns) * this.camera.map.tileWidth + this.camera.map.scrollX) {
                                this.playerActions.player.position.x = (this.camera.map.tileCol + this.camera.map.viewColumns) * this.camera.map.tileWidth + this.camera.map.scrollX;
                            }

                            if(this.playerActions.player.position.y < this.camera.map.tileRow * this.camera.map.tileHeight + this.camera.map.scrollY + this.camera.map.originY) {
                                this.playerActions.player.position.y = this.camera.map.tileRow * this.camera.map.tileHeight + this.camera.map.scrollY + this.camera.map.originY;
                            }

                            this.entityManager.clampEntityPosition(this.playerActions.player);
                        }

                        // A null interpreter, or update returning true, lets the entities run this
                        // tick; otherwise only the combo, record and board timers below advance.
                        if(this.scriptInterpreter == null || this.scriptInterpreter.update()) {
                            if(!this.battleState.finished) {
                                this.entityManager.updateAllStates();

                                // Number pop-ups (types 0 and 1) count their state up, and
                                // drawEffects frees them after 8 or 9 frames. Other types advance
                                // their effect sheet, free the slot when advanceLayer reports the
                                // end, and apply any queued nextGroup.
                                for(int index = 0; index < 64; ++index) {
                                    if(this.battleState.slots[index].loaded) {
                                        Player2 unit;
                                        switch((unit = this.battleState.slots[index]).score) {
                                            case 0:
                                            case 1:
                                                ++unit.state;
                                                break;
                                            default:
                                                if(this.spriteRenderer.advanceLayer(this.battleState.frames[unit.score], unit.stats)) {
                                                    unit.loaded = false;
                                                }

                                                if(unit.stats.nextGroup >= 0) {
                                                    unit.stats.group = unit.stats.nextGroup;
                                                    unit.stats.nextGroup = -1;
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // Once the battle is finished, each tick re-requests a black fade
                                // and updates only the player, applying any queued animation group
                                // to its sprite.
                                this.startFadeOut(this.painter.rgb(0, 0, 0));
                                this.entityManager.dispatchUpdate(this.playerActions.player);
                                if(this.playerActions.player.anim.nextGroup >= 0) {
                                    SpriteRenderer.setGroup(this.entityManager.entityList.sprites[this.playerActions.player.spriteId], this.playerActions.player.anim, this.playerActions.player.anim.nextGroup);
                                    SpriteRenderer.resetState(this.playerActions.player.anim);
                                }
                            }
                        }

                        if(this.battleState.comboActive) {
                            // The combo ends 2000 ms after the last hit. A count above
                            // options.best is saved, shown with icon 270 and tracked; maxCombo
                            // keeps the highest count this battle; the count then returns to 0.
                            if(this.game.hasElapsed(this.battleState.comboTime, 2000)) {
                                this.battleState.comboFrame = 4;
                                this.battleState.comboActive = false;
                                if(this.battleState.comboCount > this.screenRenderer.options.best) {
                                    this.battleState.comboFrame = 0;
                                    this.battleState.recordTimer = 0;
                                    this.battleState.recordDisplay = 270;
                                    this.screenRenderer.options.best = this.battleState.comboCount;
                                    this.board.track(15, 0);
                                }

                                if(this.battleState.comboCount > this.battleState.maxCombo) {
                                    this.battleState.maxCombo = this.battleState.comboCount;
                                }

                                this.battleState.comboCount = 0;
                            } else {
                                // While the combo runs, comboFrame climbs to 3 and stays there,
                                // which drawHud uses to slide the counter in.
                                ++this.battleState.comboFrame;
                                if(this.battleState.comboFrame > 3) {
                                    this.battleState.comboFrame = 3;
                                }
                            }
                        }

                        if(this.battleState.recordDisplay > 0) {
                            // recordTimer moves the record icon; drawHud clears recordDisplay once
                            // the timer passes 9.
                            ++this.battleState.recordTimer;
                        }

                        if(this.board.active) {
                            // The board notice stays active for 31 ticks after its timer was last
                            // 0.
                            ++this.board.timer;
                            if(this.board.timer > 30) {
                                this.board.timer = 0;
                                this.board.active = false;
                            }
                        }
                    }

                    // Outside free mode, the stage counts as cleared when no active entity
                    // remains; in any mode, the saved cleared flag for the stage also counts.
                    if(!this.game.freeMode && this.entityManager.countActiveEntities() == 0) {
                        this.game.stageCleared = true;
                    } else if(this.screenRenderer.options.cleared[this.screenRenderer.options.stage]) {
                        this.game.stageCleared = true;
                    } else {
                        this.game.stageCleared = false;
                    }

                    if(this.game.stageCleared) {
                        // The HUD marker animation advances only while the stage counts as
                        // cleared.
                        this.spriteRenderer.advanceLayer(this.assets.pack.hudSheet, this.assets.pack.markerAnim);
                        break;
                    }
                } else if(this.battleState.mode == 1) {
                    // Step 0 lowers timer by 3 from the 32 startBattle set: 32, 29, and so on down
                    // to 2, then -1 on the eleventh tick. Step 1 then starts with delay 4 and
                    // timer 4.
                    if(this.battleState.step == 0) {
                        this.battleState.timer -= 3;
                        if(this.battleState.timer >= 0) {
                            break;
                        }

                        this.battleState.delay = 4;
                        this.battleState.timer = 4;
                        ++this.battleState.step;
                    } else {
                        int centerX = this.camera.map.originX + 120;
                        int centerY = this.camera.map.originY + 160;
                        // delay counts 4 down to -1 over five ticks. After that it is set to 0
                        // each tick, so each later tick lowers timer by one.
                        --this.battleState.delay;
                        if(this.battleState.delay >= 0) {
                            break;
                        }

                        this.battleState.delay = 0;
                        --this.battleState.timer;
                        if(this.battleState.timer >= 0) {
                            // Slide from the start point towards the screen centre in four steps
                            this.battleState.lastX = (short)(centerX + (this.battleState.posX - centerX) * this.battleState.timer / 4);
                            this.battleState.lastY = (short)(centerY + (this.battleState.posY - centerY) * this.battleState.timer / 4);
                            break;
                        }

                        this.battleState.timer = 0;
                        // hitCount is raised once a sequence, the first time this animation finishes.
                        if(this.spriteRenderer.advanceLayer(this.battleState.effectSprite, this.battleState.records[0]) && this.battleState.hitCount == 0) {
                            ++this.battleState.hitCount;
                        }

                        this.spriteRenderer.advanceFrame(this.battleState.effectSprite, this.battleState.records[2]);
                    }
                } else {
                    if(this.battleState.mode == 2) {
                        // Every 11 ticks (delay 10 down to -1) one more result row is shown, until
                        // timer reaches 7.
                        if(this.battleState.timer < 7) {
                            --this.battleState.delay;
                            if(this.battleState.delay < 0) {
                                this.battleState.delay = 10;
                                ++this.battleState.timer;
                            }
                        }
                        break;
                    }

                    if(this.battleState.mode == 4) {
                        // Closing sequence: 0 waits 17 ticks, 1 to 3 each type one label and hold
                        // it for 20 extra ticks, 4 fades the logo up to 32 and back to 0, 5 waits
                        // 16 ticks, and 6 scrolls the last label until the counter passes 620.
                        // Reaching 7 lets a key leave.
                        if(this.game.sceneStage == 0) {
                            if(this.game.counter.value < 16) {
                                ++this.game.counter.value;
                                break;
                            }

                            this.game.counter.value = 0;
                            ++this.game.sceneStage;
                            break;
                        }

                        if(this.game.sceneStage == 1) {
                            String line = this.textLines[0];
                            ++this.game.counter.value;
                            // A line of 30 characters keeps sceneStage for 50 ticks.
                            if(this.game.counter.value >= line.length() + 20) {
                                this.game.counter.value = 0;
                                ++this.game.sceneStage;
                                break;
                            }
                        } else if(this.game.sceneStage == 2) {
                            String line = this.textLines[1];
                            ++this.game.counter.value;
                            if(this.game.counter.value >= line.length() + 20) {
                                this.game.counter.value = 0;
                                ++this.game.sceneStage;
                                break;
                            }
                        } else if(this.game.sceneStage == 3) {
                            String line = this.textLines[2];
                            ++this.game.counter.value;
                            if(this.game.counter.value >= line.length() + 20) {
                                this.game.counter.value = 0;
                                ++this.game.sceneStage;
                                break;
                            }
                        } else if(this.game.sceneStage == 4) {
                            // This stage relies on fadingIn being set when mode 4 starts, as the
                            // key handler does: the counter climbs to 32, then falls to 0.
                            if(this.game.fadingIn) {
                                ++this.game.counter.value;
                                if(this.game.counter.value > 32) {
                                    this.game.fadingIn = false;
                                    this.game.counter.value = 32;
                                    break;
                                }
                            } else {
                                --this.game.counter.value;
                                if(this.game.counter.value < 0) {
                                    this.game.counter.value = 0;
                                    ++this.game.sceneStage;
                                    break;
                                }
                            }
                        } else if(this.game.sceneStage == 5) {
                            ++this.game.counter.value;
                            if(this.game.counter.value > 15) {
                                this.game.counter.value = 0;
                                ++this.game.sceneStage;
                                break;
                            }
                        } else if(this.game.sceneStage == 6) {
                            ++this.game.counter.value;
                            if(this.game.counter.value > 620) {
                                ++this.game.sceneStage;
                            }
                        }
                    }
                }
                return;
            case 4:
                short nodeX = this.mapNodes[this.screenRenderer.options.stage][0];
                short nodeY = this.mapNodes[this.screenRenderer.options.stage][1];
                Sprite mapImage;
                // Centre the view on the current stage node, clamped to the map image
                short maxOffsetX = (short)((mapImage = this.imageLoader.load(214, true)).width - 240 >> 1);
                short maxOffsetY = (short)(mapImage.height - 320 >> 1);
                if(maxOffsetX < 0) {
                    maxOffsetX = 0;
                }

                if(maxOffsetY < 0) {
                    maxOffsetY = 0;
                }

                this.scroller.offsetX = (short)(120 - nodeX);
                this.scroller.offsetY = (short)(160 - nodeY);
                if(this.scroller.offsetX < -maxOffsetX) {
                    this.scroller.offsetX = (short)(-maxOffsetX);
                }

                if(this.scroller.offsetX > maxOffsetX) {
                    this.scroller.offsetX = maxOffsetX;
                }

                if(this.scroller.offsetY < -maxOffsetY) {
                    this.scroller.offsetY = (short)(-maxOffsetY);
                }

                if(this.scroller.offsetY > maxOffsetY) {
                    this.scroller.offsetY = maxOffsetY;
                }

                switch(this.scroller.state) {
                    case 0:
                    case 1:
                        this.updateStages();
                        break;
                    case 2:
                        this.updateStages();
                        byte group = this.scroller.pendingGroup;
                        // The reveal runs on every second tick, because tick must pass 1 before it
                        // resets.
                        ++this.scroller.tick;
                        boolean finished;
                        if(this.scroller.tick > 1) {
                            this.scroller.tick = 0;
                            // Reveal the next node of the pending group; once none is left, move to the furthest reachable stage
                            finished = true;
                            // Reveals the first hidden node of the pending group and starts its
                            // reveal animation (group 2). finished stays true only when no such
                            // node is left.
                            for(int node = 0; node < 38; ++node) {
                                if(this.mapNodes[node][7] == group && !this.screenRenderer.options.revealed[node]) {
                                    this.screenRenderer.options.revealed[node] = true;
                                    SpriteRenderer.setGroup(this.scroller.animations[this.mapNodes[node][8]], this.scroller.stageIcons[node], 2);
                                    finished = false;
                                    break;
                                }
                            }

                            if(finished) {
                                // Walks forward from the current stage. Each cleared row with a
                                // link to a higher, open row moves options.stage there, and later
                                // rows overwrite earlier moves. For example, with rows 0 to 2
                                // cleared the cursor follows 0 to 1, 1 to 2 and 2 to 3, and ends
                                // on 3.
                                for(int stage = this.screenRenderer.options.stage; stage < 38; ++stage) {
                                    if(this.screenRenderer.options.cleared[stage]) {
                                        for(int link = 2; link <= 5; ++link) {
                                            short next;
                                            if((next = this.mapNodes[stage][link]) > stage
                                                    && (this.mapNodes[next][8] != 2 || this.screenRenderer.options.unlocked[this.mapNodes[next][7]])) {
                                                this.screenRenderer.options.stage = next;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            finished = false;
                        }

                        if(finished) {
                            // Ends the reveal and, when a locked node is pending, starts its
                            // unlock through onStageLocked.
                            this.scroller.pendingGroup = -1;
                            this.scroller.state = 0;
                            this.onStageLocked();
                        }
                        break;
                    case 3:
                        this.updateStages();
                        break;
                    case 4:
                        // Fade-in after load: fade rises by 5 per tick until it passes 32.
                        this.scroller.fade += 5;
                        if(this.scroller.fade > 32) {
                            // A pending clear from the battle result is applied here: the stage is
                            // marked cleared and saved, and its icon plays group 3, which
                            // updateStages later turns into the next reveal or cursor move.
                            if(this.screenRenderer.options.stage < 39 && this.game.pendingClear) {
                                short stage = this.screenRenderer.options.stage;
                                this.screenRenderer.options.cleared[stage] = true;
                                this.screenRenderer.saveOptions();
                                SpriteRenderer.setGroup(this.scroller.animations[this.mapNodes[stage][8]], this.scroller.stageIcons[stage], 3);
                                this.game.pendingClear = false;
                                this.scroller.state = 0;
                                break;
                            }

                            this.scroller.state = 0;
                            this.onStageLocked();
                        }
                        break;
                    case 5:
                        this.scroller.fade -= 5;
                        if(this.scroller.fade < 0) {
                            // Entering battle: a new panel and setSlot(3) follow once fade drops
                            // below 0.
                            this.dialogPanel = this.game.createPanel();
                            this.dialogPanel.open();
                            this.skillCooldown.setSlot(3);
                            this.game.finishLoading();
                        }
                        break;
                    default:
                        break;
                }

                ++this.frameIndex;
                if(this.frameIndex >= 32) {
                    this.frameIndex = 0;
                }
                return;
            case 5:
                this.assets.update();
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame for the given screen; ticks feeds the tick counters of the title and menu.
     * Case 3 draws whatever battleState.mode and the current script opcode select, and the other
     * cases draw a single screen.
     */
    public final void dispatch(int command, int ticks) {
        switch (command) {
            case 5:
                assets.draw();
                return;
            case 0:
                painter.clear();
                return;
            case 1: {
                painter.reset();
                // Sets white (0xFFFFFF) as the graphics colour before the title sprites are drawn.
                game.graphics.setColor(16777215);
                painter.drawSprite(0, 0, titleSprites[0].width, titleSprites[0].height, titleSprites[0], 0, 0, 0);
                painter.drawSprite(10, 180, titleSprites[1].width, titleSprites[1].height, titleSprites[1], 0, 0, 0);

                // Drawn only while titleState.group is 1, and then only for 5 of every 8 frameTicks
                // values, which makes it blink.
                if (titleState.group == 1 && frameTicks % 8 < 5) {
                    Sprite sprite = imageLoader.load(290, true);
                    screenRenderer.drawImageRegion(screenRenderer.centerX,
                            307,
                            sprite.width,
                            sprite.height,
                            sprite,
                            0,
                            0,
                            0,
                            0,
                            0,
                            7);
                }

                IntValue counter;
                // tickCounter works on a fresh IntValue built from frameTickCounter with period 100.
                // frameTicks advances one step only when it returns true.
                if (ScreenRenderer.tickCounter(counter = new IntValue(frameTickCounter), 100, ticks)) {
                    frameTicks = (frameTicks + 1) % 1000000;
                }

                // Writing the value back keeps the accumulator between frames. Without it,
                // frameTickCounter would start from the same value on every call.
                frameTickCounter = counter.value;
                break;
            }
            default:
                break;
            case 2: {
                painter.reset();
                // Showing this page while titleState.group is 3 queues group 4 through nextGroup;
                // group itself is not changed here.
                if (titleState.group == 3) {
                    titleState.nextGroup = 4;
                }
                this.painter.drawSprite(0, 0, menuBackground.width, menuBackground.height, menuBackground, 0, 0, 0);
                // Black bands of borderStep * 10 pixels cover the top and bottom, each with two
                // 10-pixel blended strips on its inner edge. At borderStep 7 the top is solid to
                // 70 with blends at 70 and 80, and the bottom is solid from 250 with blends at 230
                // and 240.
                this.painter.fillRect(0, 0, 240, this.borderStep * 10, 0);
                this.painter.blendRect(0, this.borderStep * 10, 240, 10, 0, 16, 16);
                this.painter.blendRect(0, (this.borderStep + 1) * 10, 240, 10, 0, 28, 16);
                this.painter.blendRect(0, 320 - this.borderStep * 10 - 20, 240, 10, 0, 28, 16);
                this.painter.blendRect(0, 320 - this.borderStep * 10 - 10, 240, 10, 0, 16, 16);
                this.painter.fillRect(0, 320 - this.borderStep * 10, 240, this.borderStep * 10, 0);

                switch (menuPage) {
                    case 0: {
                        // The gap jitters the side arrows by 12, 17 or 13 pixels as frameCounter
                        // moves on.
                        int gap = 0;
                        Sprite sprite = this.imageLoader.load(226, true);

                        switch (this.frameCounter % 3) {
                            case 0:
                                gap = 12;
                                break;
                            case 1:
                                gap = 17;
                                break;
                            case 2:
                                gap = 13;
                                break;
                            default:
                                break;
                        }

                        // Under entry 0, level 1 shows the two-way label from sheet rows 7 and 8,
                        // source y 98 and 112.
                        if (this.menuLevel == 1) {
                            // arrowStep 1 to 3 draw the tinted label 10 px left, 10 px right, then
                            // centred, each with small arrows, and break before the large arrows
                            // at the end of the page. Any other step draws the plain label and
                            // falls through to them.
                            if (this.arrowStep == 1) {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 10,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (selectedItem + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 25 - gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        0,
                                        5);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 25 + gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        2048,
                                        3);
                                break;
                            } else if (this.arrowStep == 2) {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 10,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (selectedItem + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 25 - gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        0,
                                        5);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 25 + gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        2048,
                                        3);
                                break;
                            } else if (this.arrowStep == 3) {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (selectedItem + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 25 - gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        0,
                                        5);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 25 + gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        2048,
                                        3);
                                break;
                            } else {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (selectedItem + 7) * 14,
                                        0,
                                        0,
                                        0,
                                        4);
                            }
                        } else if (this.menuLevel == 2) {
                            // Framed box centred on (centerX, centerY). It is three nested
                            // outlines shrinking by 1 px per side from 136x164, then a fill, then
                            // an inner outline and a lighter inner fill. The outer frame spans x
                            // -68 to +68 and y -73 to +91 around that point.
                            this.painter.drawRect(
                                    this.screenRenderer.centerX - 68,
                                    this.screenRenderer.centerY - 73,
                                    136,
                                    164,
                                    painter.rgb(89, 46, 30));
                            this.painter.drawRect(
                                    this.screenRenderer.centerX - 67,
                                    this.screenRenderer.centerY - 72,
                                    134,
                                    162,
                                    painter.rgb(89, 46, 30));
                            this.painter.drawRect(
                                    this.screenRenderer.centerX - 66,
                                    this.screenRenderer.centerY - 71,
                                    132,
                                    160,
                                    painter.rgb(89, 46, 30));
                            this.painter.fillRect(
                                    this.screenRenderer.centerX - 66,
                                    this.screenRenderer.centerY - 71,
                                    133,
                                    161,
                                    painter.rgb(203, 160, 98));
                            this.painter.drawRect(
                                    this.screenRenderer.centerX - 64,
                                    this.screenRenderer.centerY - 69,
                                    128,
                                    136,
                                    painter.rgb(89, 46, 30));
                            this.painter.fillRect(
                                    this.screenRenderer.centerX - 63,
                                    this.screenRenderer.centerY - 68,
                                    127,
                                    135,
                                    painter.rgb(255, 216, 139));
                            // Three prompt lines 20 px apart, at centerY -31, -11 and +9.
                            this.screenRenderer.drawAlignedText(
                                    this.screenRenderer.centerX,
                                    this.screenRenderer.centerY - 31,
                                    "游戏会被初始化",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);
                            this.screenRenderer.drawAlignedText(
                                    this.screenRenderer.centerX,
                                    this.screenRenderer.centerY - 31 + 20,
                                    "是否进入教学关",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);
                            this.screenRenderer.drawAlignedText(
                                    this.screenRenderer.centerX,
                                    this.screenRenderer.centerY - 31 + 40,
                                    "卡？",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);

                            // The highlight box follows confirmIndex: 0 marks the left option, any
                            // other value the right. The +7 - 7 terms cancel, so the left box
                            // starts at centerX - 55 and the right at centerX + 12,
                            // both at centerY + 70.
                            if (selectedItem == 0) {
                                this.painter.drawRect(
                                        this.screenRenderer.centerX - 55 + 7 - 7,
                                        this.screenRenderer.centerY + 62 + 8,
                                        42,
                                        19,
                                        painter.rgb(89, 46, 30));
                                this.painter.fillRect(
                                        this.screenRenderer.centerX - 54 + 7 - 7,
                                        this.screenRenderer.centerY + 63 + 8,
                                        41,
                                        18,
                                        painter.rgb(254, 249, 157));
                            } else {
                                this.painter.drawRect(
                                        this.screenRenderer.centerX + 19 - 7,
                                        this.screenRenderer.centerY + 62 + 8,
                                        42,
                                        19,
                                        painter.rgb(89, 46, 30));
                                this.painter.fillRect(
                                        this.screenRenderer.centerX + 20 - 7,
                                        this.screenRenderer.centerY + 63 + 8,
                                        41,
                                        18,
                                        painter.rgb(254, 249, 157));
                            }

                            this.screenRenderer.drawAlignedText(
                                    this.screenRenderer.centerX - 27 - 7,
                                    this.screenRenderer.centerY + 65 + 8,
                                    "是",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    selectedItem == 0);
                            this.screenRenderer.drawAlignedText(
                                    this.screenRenderer.centerX + 40 - 7,
                                    this.screenRenderer.centerY + 65 + 8,
                                    "否",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    selectedItem != 0);
                            // Placed at a fixed screen point rather than relative to the box, so
                            // it stays bottom-right whatever centerX and centerY are.
                            this.screenRenderer.drawAlignedText(
                                    220,
                                    300,
                                    "返回",
                                    painter.rgb(255, 255, 255),
                                    0,
                                    1,
                                    false);
                            break;
                        } else {
                            int level;
                            // Maps menuChoice to a sheet row: entry 5 becomes 7, and entries above
                            // 2 use row level - 1. Choices 0, 1, 3, 4 and 5 therefore read source
                            // y 0, 14, 28, 42 and 84. Entry 2 draws arrowImage instead.
                            if ((level = this.menuChoice) == 5) {
                                level = 7;
                            }

                            // On step 1 only the shifted label is drawn before the break, so no
                            // arrows appear. Steps 2 and 3 add the small arrows, and the resting
                            // step falls through to the large ones.
                            if (this.arrowStep == 1) {
                                if (level == 2) {
                                    this.game.graphics.drawImage(
                                            this.arrowImage,
                                            this.screenRenderer.centerX - 10 - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX - 10,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            (level - 1) * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                } else {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX - 10,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            level * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                }
                                break;
                            } else if (this.arrowStep == 2) {
                                if (level == 2) {
                                    this.game.graphics.drawImage(
                                            this.arrowImage,
                                            this.screenRenderer.centerX + 10 - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX + 10,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            (level - 1) * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                } else {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX + 10,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            level * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                }

                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 25 - gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        0,
                                        5);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 25 + gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        2048,
                                        3);
                                break;
                            } else if (this.arrowStep == 3) {
                                if (level == 2) {
                                    this.game.graphics.drawImage(
                                            this.arrowImage,
                                            this.screenRenderer.centerX - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            (level - 1) * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                } else {
                                    this.screenRenderer.drawImageRegion(
                                            this.screenRenderer.centerX,
                                            270,
                                            60,
                                            14,
                                            sprite,
                                            0,
                                            level * 14,
                                            painter.rgb(128, 128, 128),
                                            32,
                                            256,
                                            4);
                                }

                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX - 25 - gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        0,
                                        5);
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX + 25 + gap,
                                        270,
                                        14,
                                        7,
                                        sprite,
                                        16,
                                        147,
                                        0,
                                        0,
                                        2048,
                                        3);
                                break;
                            } else if (level == 2) {
                                this.game.graphics.drawImage(
                                        this.arrowImage,
                                        this.screenRenderer.centerX - 32,
                                        263,
                                        0);
                            } else if (level > 2) {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (level - 1) * 14,
                                        0,
                                        0,
                                        0,
                                        4);
                            } else {
                                this.screenRenderer.drawImageRegion(
                                        this.screenRenderer.centerX,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        level * 14,
                                        0,
                                        0,
                                        0,
                                        4);
                            }
                        }

                        // The large side arrows, 13 by 18 from sheet y 141, are reached only on
                        // the resting step. The right one passes 2048 where the left passes 0, the
                        // same pairing the small arrows use.
                        this.screenRenderer.drawImageRegion(
                                this.screenRenderer.centerX - 25 - gap,
                                270,
                                13,
                                18,
                                sprite,
                                0,
                                141,
                                0,
                                0,
                                0,
                                5);
                        this.screenRenderer.drawImageRegion(
                                this.screenRenderer.centerX + 25 + gap,
                                270,
                                13,
                                18,
                                sprite,
                                0,
                                141,
                                0,
                                0,
                                2048,
                                3);
                        break;
                    }
                    case 1:
                        this.drawHelpPage(false, true);
                        break;
                    case 2:
                        // Page 2 covers the screen in black, centres the exit image and puts
                        // buttonImages[1] bottom-left and [0] bottom-right; handleMenuEvent takes
                        // its keys.
                        this.game.graphics.setColor(0);
                        this.game.graphics
                                .fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.game.graphics.drawImage(
                                this.secondaryBackground,
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                        this.game.graphics.drawImage(
                                this.buttonImages[1],
                                0,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.LEFT);
                        this.game.graphics.drawImage(
                                this.buttonImages[0],
                                this.screenWidth,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 3:
                        this.drawSettingsPage(false, true);
                        break;
                    case 4: {
                        String[] creditLines = {
                                "游戏名称：",
                                "我是魔王-觉醒",
                                "版权提供：",
                                "示例游戏工作室",
                                "（示例）",
                                "示例出品",
                                "国内授权：",
                                "示例代理",
                                "机构",
                                "客服电话：",
                                "400-000-0000",
                                "邮箱：",
                                "support@publisher.example",
                                "中国大陆地区由",
                                "示例发行商",
                                "团队",
                                "（EXAMPLE）",
                                "发行",
                                "",
                                ""
                        };
                        // The same frame as the help and settings pages, with a 72 by 19 title tab
                        // above the inner box.
                        this.drawPanelFrame();
                        this.painter.drawRect(
                                this.screenRenderer.centerX - 36,
                                this.screenRenderer.centerY - 69,
                                72,
                                19,
                                painter.rgb(255, 216, 139));
                        this.painter.fillRect(
                                this.screenRenderer.centerX - 35,
                                this.screenRenderer.centerY - 68,
                                71,
                                18,
                                painter.rgb(207, 129, 90));
                        this.painter.drawString(
                                this.screenRenderer.centerX - 35,
                                this.screenRenderer.centerY - 66,
                                "游戏关于",
                                painter.rgb(254, 249, 157));
                        this.game.graphics.setColor(89, 46, 30);
                        // Clips drawing to a 128 by 136 window from (56, 110), so rows outside it
                        // are cut. 110 + 136 puts the window's bottom edge at the 246 used below.
                        this.game.graphics.setClip(56, 110, 128, 136);

                        // Credits scroll upward and wrap within the clipped panel
                        for (int i = 0; i < creditLines.length; i++) {
                            // Row i sits at 246 + ((rowH * i - playTime) % period). rowH is the
                            // font height plus 5, and period is rowH * creditLines.length but never less
                            // than 136, the clip height. Java's % keeps the dividend's sign, so a
                            // row waits at or below 246 until playTime passes rowH * i, then rises
                            // and wraps every period pixels. For example, font height 15 gives
                            // rowH 20 and period 400. Row 3 appears at playTime 62 and returns to
                            // 246 at playTime 460. Anchor 17 centres each line on x 120 by its top
                            // edge.
                            this.game.graphics.drawString(
                                    creditLines[i],
                                    120,
                                    246 + ((this.game.graphics.getFont().getHeight() + 5) * i - this.creditsScroll) % ((this.game.graphics.getFont().getHeight()
                                            + 5)
                                            * creditLines.length >= 136 ? (this.game.graphics.getFont().getHeight() + 5) * creditLines.length : 136),
                                    Graphics.HCENTER | Graphics.TOP);
                        }

                        // Two pixels per frame; the reset past 60000 keeps the offset small
                        // without changing the wrapped positions much.
                        this.creditsScroll += 2;
                        if (this.creditsScroll > 60000) {
                            this.creditsScroll = 0;
                        }

                        // The clip is restored to the full screen before the back label, which
                        // sits outside the window.
                        this.game.graphics.setClip(0, 0, 240, 320);
                        this.screenRenderer.drawAlignedText(
                                220,
                                300,
                                "返回",
                                painter.rgb(255, 255, 255),
                                0,
                                1,
                                false);
                        break;
                    }
                    default:
                        break;
                }

                IntValue counter;
                // The same accumulator pattern as the title, with a period of 30;
                // elapsedTickCounter keeps the remainder between calls.
                if (ScreenRenderer.tickCounter(counter = new IntValue(elapsedTickCounter), 30, ticks)) {
                    elapsed = (elapsed + 1) % 1000000;
                }

                this.elapsedTickCounter = counter.value;
                break;
            }
            case 3: {
                // Story intro: timed backgrounds, wipe bands and captions
                if (App.introEnabled && battleState.mode == 6) {
                    // Picks the backdrop by frame: sprite 0 for 0 to 39, 1 for 40 to 79, 2 for 80
                    // to 159 and 3 for 160 to 239.
                    if (introFrame <
                            40) {
                        painter.drawSprite(
                                0,
                                0,
                                introSprites[0].width,
                                introSprites[0].height,
                                introSprites[0],
                                0,
                                0,
                                0);
                    } else if (introFrame <
                            80) {
                        painter.drawSprite(
                                0,
                                0,
                                introSprites[1].width,
                                introSprites[1].height,
                                introSprites[1],
                                0,
                                0,
                                0);
                    } else if (introFrame <
                            160) {
                        painter.drawSprite(
                                0,
                                0,
                                introSprites[2].width,
                                introSprites[2].height,
                                introSprites[2],
                                0,
                                0,
                                0);
                    } else if (introFrame <
                            240) {
                        painter.drawSprite(
                                0,
                                0,
                                introSprites[3].width,
                                introSprites[3].height,
                                introSprites[3],
                                0,
                                0,
                                0);
                    }

                    String[] lines = {
                            "100年前人族大军入侵魔界。魔王拉因哈特凭借一己之力打败了人族大军，魔界的救世主。",

                            "从此人类与魔族维持了一百多年的和平。魔王也放弃了对力量的追求。变成了一个喜欢养花的大叔。",

                            "但是人类从未放弃对魔族的征讨。终于在人类的大法师和英雄的领导下又开始了与魔界的战争。",

                            "就在人类大军进攻魔界的时候，魔族王子继承了魔王的力量，击败了人类的先锋军。",

                            "人类最强的大法师也败在了魔族王子的手上。",

                            "然而战争才刚刚开始。"
                    };
                    // Wipe timing by introFrame. Frames 0-19, 80-99 and 160-179 take the else
                    // branch and its color. Frames 40-59, 120-139 and 200-219 use the first color.
                    // All other frames draw no wipe.
                    if ((introFrame >= 20 && (introFrame < 80 || introFrame >= 100)
                            && (introFrame < 160 || introFrame >= 180))) {
                        if (((introFrame >= 40 && introFrame < 60)
                                || (introFrame >= 120 && introFrame < 140)
                                || (introFrame >= 200 && introFrame
                                < 220))) {
                            if ((introFrame == 40)
                                    || (introFrame == 120)
                                    || (introFrame == 200)) {
                                wipeWidth = 0;
                            }

                            // Ten 20-pixel bands from y 120 to 300, each 24 pixels narrower than
                            // the one above, so each lower band starts one frame later. On the
                            // fifth frame of a wipe the width is 96, giving widths 96, 72, 48 and
                            // 24, then zero or less.
                            painter.fillRect(0, 120, wipeWidth, 20, 1120435);
                            painter.fillRect(0, 140, wipeWidth - 24, 20, 1120435);
                            painter.fillRect(0, 160, wipeWidth - 48, 20, 1120435);
                            painter.fillRect(0, 180, wipeWidth - 72, 20, 1120435);
                            painter.fillRect(0, 200, wipeWidth - 96, 20, 1120435);
                            painter.fillRect(0, 220, wipeWidth - 120, 20, 1120435);
                            painter.fillRect(0, 240, wipeWidth - 144, 20, 1120435);
                            painter.fillRect(0, 260, wipeWidth - 168, 20, 1120435);
                            painter.fillRect(0, 280, wipeWidth - 192, 20, 1120435);
                            painter.fillRect(0, 300, wipeWidth - 216, 20, 1120435);
                            wipeWidth += 24;
                        }
                    } else {
                        if ((introFrame == 0) || (introFrame == 80)
                                || (introFrame == 160)) {
                            wipeWidth = 0;
                        }

                        painter.fillRect(0, 120, wipeWidth, 20, 5339315);
                        painter.fillRect(0, 140, wipeWidth - 24, 20, 5339315);
                        painter.fillRect(0, 160, wipeWidth - 48, 20, 5339315);
                        painter.fillRect(0, 180, wipeWidth - 72, 20, 5339315);
                        painter.fillRect(0, 200, wipeWidth - 96, 20, 5339315);
                        painter.fillRect(0, 220, wipeWidth - 120, 20, 5339315);
                        painter.fillRect(0, 240, wipeWidth - 144, 20, 5339315);
                        painter.fillRect(0, 260, wipeWidth - 168, 20, 5339315);
                        painter.fillRect(0, 280, wipeWidth - 192, 20, 5339315);
                        painter.fillRect(0, 300, wipeWidth - 216, 20, 5339315);
                        wipeWidth += 24;
                    }

                    // Caption index, one line for each 40-frame band: 0 from frame 0 up to 5 from
                    // frame 200.
                    int textIndex = 0;
                    if (introFrame >= 0) {
                        textIndex = 0;
                    }

                    if (introFrame >= 40) {
                        textIndex = 1;
                    }

                    if (introFrame >= 80) {
                        textIndex = 2;
                    }

                    if (introFrame >= 120) {
                        textIndex = 3;
                    }

                    if (introFrame >= 160) {
                        textIndex = 4;
                    }

                    if (introFrame >= 200) {
                        textIndex = 5;
                    }

                    if ((introFrame > 20 && introFrame < 40)
                            || (introFrame > 60 && introFrame < 80)
                            || (introFrame > 100 && introFrame < 120)
                            || (introFrame > 140 && introFrame < 160)
                            || (introFrame > 180 && introFrame < 200)
                            || (introFrame > 220 && introFrame < 240)) {
                        this.screenRenderer.drawWrappedText(
                                lines[textIndex],
                                120,
                                180,
                                18,
                                22,
                                null,
                                this.painter.rgb(
                                        255,
                                        255,
                                        255),
                                0,
                                16,
                                1,
                                false);
                    }

                    ++introFrame;
                    if (introFrame >= 240) {
                        introFrame = 0;
                        battleState.mode = 0;
                    }
                }

                if (battleState.mode == 0) {
                    // A pending fade replaces the whole frame: applyFade runs once and the flag is
                    // cleared. updateState re-requests it on every tick once the battle is
                    // finished, so the battle is not drawn again from then on.
                    if (battleState.fadingOut) {
                        applyFade();
                        battleState.fadingOut = false;
                    } else {
                        drawBattle();
                        if (battleState.overlayActive) {
                            animator.draw();
                        } else {
                            // While the transition runs (sceneStage other than -1 or 2), the frame
                            // stops after drawBattle, so script visuals, HUD, board and messages
                            // are skipped.
                            if (game.sceneStage != -1 && game.sceneStage != 2) {
                                return;
                            }

                            switch (game.scriptOpcode) {
                                case 20:
                                case 50: {
                                    // The bubble flips when the facing and the sprite's mirrored
                                    // flag agree, so a right-facing actor on a mirrored sprite
                                    // flips.
                                    boolean flip = game.scriptActor.facingRight ? entityManager.entityList.sprites[game.scriptActor.spriteId].mirrored
                                            : !entityManager.entityList.sprites[game.scriptActor.spriteId].mirrored;
                                    Rect box = spriteRenderer.getBounds(
                                            entityManager.entityList.sprites[game.scriptActor.spriteId],
                                            game.scriptActor.anim.group,
                                            0,
                                            flip);
                                    // World to screen: subtract the scrolled tile columns and
                                    // scrollX, then add originX. For example, x 500 with tileCol
                                    // 20, tileWidth 16, scrollX 5 and originX 0 gives 175.
                                    int x = game.scriptActor.position.x
                                            - camera.map.tileCol * camera.map.tileWidth
                                            - camera.map.scrollX
                                            + camera.map.originX;
                                    int screenY = game.scriptActor.position.y
                                            - camera.map.tileRow * camera.map.tileHeight
                                            - camera.map.scrollY
                                            + camera.map.originY;
                                    int y = screenY + box.y - 20;
                                    // The bubble is shifted a quarter of the sprite width forward,
                                    // 30 pixels further left for sprite 29, then kept between 0
                                    // and 240.
                                    x += game.scriptActor.facingRight ? box.width >> 2 : -(box.width >> 2);
                                    if (game.scriptActor.spriteId == 29) {
                                        x -= 30;
                                    }

                                    if (x < 0) {
                                        x = 0;
                                    } else if (x > 240) {
                                        x = 240;
                                    }

                                    // The bubble sits 20 above the sprite's top edge, lowered 40
                                    // for sprite 29 and 20 for sprites 31 and 32.
                                    if (game.scriptActor.spriteId != 32 && game.scriptActor.spriteId != 31) {
                                        if (game.scriptActor.spriteId == 29) {
                                            y += 40;
                                        }
                                    } else {
                                        y += 20;
                                    }

                                    String speakerName;
                                    // Speaker label: fixed names for sprite 0 on stage 38, for
                                    // sprites 35 and 36, and for opcode 50; other actors use
                                    // entityManager.getEntityName.
                                    if (game.scriptActor.spriteId == 0 && screenRenderer.options.stage == 38) {
                                        speakerName = "< 卡迪 >";
                                    } else if (game.scriptActor.spriteId != 36 && game.scriptActor.spriteId != 35) {
                                        if (game.scriptOpcode == 50) {
                                            speakerName = "< 斯伯德 >";
                                        } else {
                                            speakerName = "< "
                                                    + entityManager.getEntityName(game.scriptActor)
                                                    + " >";
                                        }
                                    } else {
                                        speakerName = "< 穆里斯 >";
                                    }

                                    // The name and the text below it sit just under the map rows,
                                    // at originY + rows * tileHeight and 20 pixels lower.
                                    screenRenderer.drawAlignedText(
                                            10,
                                            camera.map.originY + camera.map.rows * camera.map.tileHeight,
                                            speakerName,
                                            painter.rgb(255, 20, 20),
                                            0,
                                            0,
                                            false);
                                    // fadingIn takes the result of every draw, so it reflects
                                    // the latest frame; a confirm advances once it is set.
                                    game.fadingIn = screenRenderer.drawWrappedText(
                                            game.scriptText,
                                            10,
                                            camera.map.originY + camera.map.rows * camera.map.tileHeight + 20,
                                            18,
                                            22,
                                            game.counter,
                                            painter.rgb(255, 255, 255),
                                            0,
                                            0,
                                            0,
                                            false);
                                    spriteRenderer.drawFrameTinted(
                                            assets.pack.hudSheet,
                                            25,
                                            0,
                                            x,
                                            y,
                                            !game.scriptActor.facingRight,
                                            0,
                                            0,
                                            0,
                                            0);
                                    drawCornerIcon();
                                    break;
                                }
                                case 25: {
                                    // Progress is clamped to the text length before drawing, so it
                                    // never runs past the end of the text.
                                    if (game.counter.value > game.scriptText.length()) {
                                        game.counter.value = game.scriptText.length();
                                    }

                                    painter.reset();
                                    // The text box grows with battleState.step: a 40 by 28 patch,
                                    // then an 8-pixel strip, then 55 pixels, then 80 pixels with
                                    // the text drawn inside.
                                    switch (battleState.step) {
                                        case 0:
                                            painter.blendRect(
                                                    100,
                                                    146,
                                                    40,
                                                    28,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            break;
                                        case 1:
                                            painter.blendRect(
                                                    camera.map.originX,
                                                    156,
                                                    240,
                                                    8,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            break;
                                        case 2:
                                            painter.blendRect(
                                                    camera.map.originX,
                                                    133,
                                                    240,
                                                    55,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            break;
                                        default:
                                            painter.blendRect(
                                                    camera.map.originX,
                                                    125,
                                                    240,
                                                    80,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            game.fadingIn = screenRenderer.drawWrappedText(game.scriptText,
                                                    camera.map.originX + 10,
                                                    131,
                                                    18,
                                                    22,
                                                    game.counter,
                                                    painter.rgb(255, 255, 255),
                                                    0,
                                                    16,
                                                    0,
                                                    false);
                                    }

                                    drawCornerIcon();
                                    break;
                                }
                                case 33: {
                                    // Image 225, centred on (120, 160), blends against black by
                                    // game.counter.value out of 32.
                                    Sprite storyImage = imageLoader.load(225, true);
                                    painter.reset();
                                    screenRenderer.drawImageRegion(120,
                                            160,
                                            storyImage.width,
                                            storyImage.height,
                                            storyImage,
                                            0,
                                            0,
                                            painter.rgb(0, 0, 0),
                                            game.counter.value,
                                            32,
                                            4);
                                    break;
                                }
                                case 37: {
                                    // Clears a 50 by 20 patch and writes game.gold in green over
                                    // it, 120 and 50 pixels into the map view.
                                    painter.fillRect(camera.map.originX
                                            + 120,
                                            camera.map.originY
                                                    + 50,
                                            50,
                                            20,
                                            0);
                                    String moneyText = game.gold
                                            + "";
                                    painter.drawString(
                                            camera.map.originX
                                                    + 120,
                                            camera.map.originY
                                                    + 50,
                                            moneyText,
                                            painter.rgb(0, 255, 0));
                                    break;
                                }
                                case 39:
                                    // Full-screen black blend whose strength follows
                                    // game.counter.value over 16.
                                    painter.blendRect(
                                            0,
                                            0,
                                            240,
                                            320,
                                            painter.rgb(0, 0, 0),
                                            game.counter.value,
                                            16);
                                    break;
                                case 56: {
                                    int textX = 120;
                                    // The band centre sits five tile rows above the map bottom,
                                    // with 16-pixel rows: (rows - 5) << 4. For example, 15 rows
                                    // puts it 160 pixels below originY.
                                    int y = camera.map.originY
                                            + (camera.map.rows
                                                    - 5 << 4);
                                    // textX slides the caption by step: 270 at step 6, 200 at 7,
                                    // 170 at 8, about 172 for steps 9 to 21, 120 at 22, 70 at 23
                                    // and -30 at 24. Steps 3 to 5 and 25 to 26 draw the opening
                                    // and closing bands.
                                    switch (battleState.step) {
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 18:
                                        case 19:
                                            textX += 52;
                                            break;
                                        case 20:
                                            textX += 54;
                                            break;
                                        case 3:
                                        case 26:
                                            painter.fillRect(0, y, 240, 1, 0);
                                            painter.blendRect(
                                                    0,
                                                    y
                                                            + 1,
                                                    240,
                                                    2,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            painter.fillRect(0, y
                                                    + 3, 240, 1, 0);
                                            break;
                                        case 4:
                                        case 25:
                                            painter.fillRect(0, y
                                                    - 9, 240, 1, 0);
                                            painter.blendRect(
                                                    0,
                                                    y
                                                            - 9
                                                            + 1,
                                                    240,
                                                    18,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            painter.fillRect(0, y
                                                    - 9 + 19, 240, 1, 0);
                                            break;
                                        case 5:
                                            painter.fillRect(0, y
                                                    - 15, 240, 1, 0);
                                            painter.blendRect(
                                                    0,
                                                    y
                                                            - 15
                                                            + 1,
                                                    240,
                                                    30,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            painter.fillRect(0, y
                                                    - 15 + 30, 240, 1, 0);
                                            break;
                                        case 6:
                                            textX += 150;
                                            break;
                                        case 7:
                                            textX += 80;
                                            break;
                                        case 8:
                                            textX += 50;
                                            break;
                                        case 21:
                                            textX += 52;
                                            break;
                                        case 22:
                                        default:
                                            break;
                                        case 23:
                                            textX -= 50;
                                            break;
                                        case 24:
                                            textX -= 150;
                                    }

                                    // Steps 6 to 24 draw the full 36-pixel band with the caption
                                    // 13 pixels above its centre.
                                    if (battleState.step >= 6 && battleState.step
                                            <= 24) {
                                        painter.fillRect(0, y
                                                - 18, 240, 1, 0);
                                        painter.blendRect(
                                                0,
                                                y - 18
                                                        + 1,
                                                240,
                                                36,
                                                painter.rgb(0, 52, 113),
                                                16,
                                                268435472);
                                        painter.fillRect(0, y
                                                - 18 + 36, 240, 1, 0);
                                        game.fadingIn = screenRenderer.drawWrappedText(game.scriptText,
                                                textX,
                                                y
                                                        - 13,
                                                18,
                                                22,
                                                null,
                                                painter.rgb(255, 255, 255),
                                                0,
                                                16,
                                                2,
                                                false);
                                    }
                                    break;
                                }
                                case 59:
                                    painter.blendRect(
                                            0,
                                            0,
                                            240,
                                            320,
                                            painter.rgb(0, 0, 0),
                                            game.counter.value,
                                            16);
                                    break;
                                case 58:
                                    painter.reset();
                                    // The fixed closing line fades as battleState.step rises, with
                                    // strength 32 - step.
                                    screenRenderer.drawAlignedText(
                                            120,
                                            130,
                                            "然而战争才刚刚开始",
                                            painter.rgb(255, 255, 255),
                                            32
                                                    - battleState.step,
                                            1,
                                            false);
                                    break;
                                case 60: {
                                    game.fadingIn = screenRenderer.drawWrappedText(
                                            game.scriptText,
                                            120,
                                            130,
                                            18,
                                            22,
                                            game.counter,
                                            painter.rgb(255, 255, 255),
                                            0,
                                            16,
                                            0,
                                            false);
                                    break;
                                }
                                case 61: {
                                    Sprite characterImage = imageLoader.load(225, true);
                                    painter.reset();
                                    // While fadingIn is set the image draws plain; otherwise it
                                    // blends against black by the counter.
                                    if (game.fadingIn) {
                                        screenRenderer.drawImageRegion(120,
                                                160,
                                                characterImage.width,
                                                characterImage.height,
                                                characterImage,
                                                0,
                                                0,
                                                0,
                                                0,
                                                0,
                                                4);
                                        screenRenderer.drawWrappedText(
                                                game.scriptText,
                                                120,
                                                130,
                                                18,
                                                22,
                                                game.counter,
                                                painter.rgb(255, 255, 255),
                                                0,
                                                16,
                                                0,
                                                false);
                                    } else {
                                        screenRenderer.drawImageRegion(120,
                                                160,
                                                characterImage.width,
                                                characterImage.height,
                                                characterImage,
                                                0,
                                                0,
                                                painter.rgb(0, 0, 0),
                                                game.counter.value,
                                                32,
                                                4);
                                        screenRenderer.drawWrappedText(
                                                game.scriptText,
                                                120,
                                                130,
                                                18,
                                                22,
                                                game.counter,
                                                painter.rgb(255, 255, 255),
                                                0,
                                                16,
                                                0,
                                                false);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }

                            // The HUD, board and messages are drawn last so they sit over the
                            // script visuals.
                            drawHud();
                            board.draw();
                            drawMessages();
                        }
                    }
                } else if (battleState.mode == 1) {
                    // After step 0 the screen is black. Once delay and timer reach 0, the effect
                    // part switches from group 0 to group 1 once hitCount is raised, with group 2
                    // drawn 35 pixels above it.
                    if (battleState.step != 0) {
                        painter.fillRect(0, 0, 240, 320, painter.rgb(0, 0, 0));
                        if (battleState.delay == 0 && battleState.timer == 0) {
                            if (battleState.hitCount == 0) {
                                spriteRenderer.drawParts(battleState.effectSprite,
                                        0,
                                        battleState.records[0].layer,
                                        battleState.lastX,
                                        battleState.lastY + 15,
                                        false);
                            } else {
                                spriteRenderer.drawParts(battleState.effectSprite,
                                        1,
                                        battleState.records[0].layer,
                                        battleState.lastX,
                                        battleState.lastY + 15,
                                        false);
                            }

                            spriteRenderer.drawParts(
                                    battleState.effectSprite,
                                    2,
                                    battleState.records[2].layer,
                                    battleState.lastX,
                                    battleState.lastY - 20,
                                    false);
                        }

                        // The actor is drawn 40 pixels below the slide point, except on stages 32
                        // and 33.
                        if (screenRenderer.options.stage != 32 && screenRenderer.options.stage != 33) {
                            spriteRenderer.drawParts(
                                    entityManager.entityList.sprites[battleState.actor.spriteId],
                                    battleState.actor.anim.group,
                                    battleState.actor.anim.layer,
                                    battleState.lastX,
                                    battleState.lastY + 40,
                                    !battleState.actor.facingRight);
                        }
                    } else {
                        // Step 0 draws the battle under a black blend whose strength follows the
                        // timer updateState lowers by 3 per tick.
                        drawBattle();
                        painter.blendRect(
                                0,
                                0,
                                240,
                                320,
                                0,
                                battleState.timer,
                                16);
                    }
                } else if (battleState.mode == 2) {
                    // Modes 2 to 5 draw their panels from state kept in battleState and the player
                    // data.
                    drawResultPanel();
                } else if (battleState.mode == 3) {
                    drawProficiencyPanel();
                } else if (battleState.mode == 4) {
                    drawStageIntro();
                } else if (battleState.mode == 5) {
                    drawStatusDialog();
                }
                break;
            }
            case 4:
                this.drawWorldMap();
                break;
            case 6:
                // The exit screen uses buttonImages from loadState(2): 0 and 1 in step 0, then 3
                // and 2 with the centred image in step 1.
                this.game.graphics.setColor(0);
                this.game.graphics
                        .fillRect(0, 0, this.screenWidth, this.screenHeight);
                switch (exitStep) {
                    case 0:
                        this.game.graphics.setColor(255, 255, 255);
                        this.game.graphics.drawString(
                                "确认退出",
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                Graphics.HCENTER | Graphics.TOP);
                        this.game.graphics.drawImage(
                                this.buttonImages[0],
                                0,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.LEFT);
                        this.game.graphics.drawImage(
                                this.buttonImages[1],
                                this.screenWidth,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 1:
                        this.game.graphics.drawImage(
                                this.secondaryBackground,
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                        this.game.graphics.drawImage(
                                this.buttonImages[3],
                                0,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.LEFT);
                        this.game.graphics.drawImage(
                                this.buttonImages[2],
                                this.screenWidth,
                                this.screenHeight,
                                Graphics.BOTTOM | Graphics.RIGHT);
                }

                return;
            case 7:
                // drawIntro gets exitStep, so the logo screen reuses the exit step field for its
                // two stages.
                this.drawIntro(exitStep);
                break;
        }
    }

    /**
     * Keys of menu page 2: back returns to the strip; -6 sends a platform request through the
     * MIDlet, ignoring failures, then ends the application.
     */
    private void handleMenuEvent(IntValue event) {
        switch (event.value) {
            case -7: {
                this.menuPage = 0;
                break;
            }
            case -6: {
                try {
                    ((MIDlet) cMidlet.getInstance()).platformRequest("http://portal.example/go/more");
                }
                catch (Exception ex) {}
                App.exit();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws the logo screen for step 0 or 1. Step 0 shows the backdrop and the two prompt images.
     * Step 1 plays three 20-frame bands of bars and icons, then hands over with setSlot(0).
     */
    private void drawIntro(int step) {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.game.graphics.drawImage(this.background, 0, 0, 0);
        switch (step) {
            case 0: {
                this.game.graphics.setColor(0);
                this.game.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.game.graphics.drawImage(this.backdrop, this.screenWidth >> 1, 25, Graphics.HCENTER | Graphics.TOP);
                if (this.active) {
                    this.game.graphics.drawImage(this.backgroundImages[0], this.screenWidth >> 1, this.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
                this.game.graphics.drawImage(this.backgroundImages[1], this.screenWidth >> 1, (this.screenHeight >> 1) + 45, Graphics.HCENTER | Graphics.VCENTER);
                if (!this.active) {
                    this.screenRenderer.progress.value = 0;
                    if (this.introTimer > 20) {
                        this.exitStep = 1;
                        this.introTimer = 0;
                    }
                    ++this.introTimer;
                }
                return;
            }
            case 1: {
                // Bands by introTimer: 0 to 19 show bars 0, 1 and 2; 20 to 39 spin the icons each
                // frame; 40 to 59 show bars 3, 0 and 4.
                if (this.introTimer < 20) {
                    this.game.graphics.drawImage(this.barImages[0], (this.screenWidth >> 1) - 50, (this.screenHeight >> 1) + 11, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.barImages[1], (this.screenWidth >> 1) + 2, (this.screenHeight >> 1) + 8, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.barImages[2], (this.screenWidth >> 1) + 55, (this.screenHeight >> 1) + 8, Graphics.HCENTER | Graphics.VCENTER);
                }
                else if (this.introTimer < 40) {
                    this.game.graphics.drawImage(this.iconImages[this.spinIndices[0]], (this.screenWidth >> 1) - 50, (this.screenHeight >> 1) + 12, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.iconImages[this.spinIndices[1]], (this.screenWidth >> 1) + 2, (this.screenHeight >> 1) + 12, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.iconImages[this.spinIndices[2]], (this.screenWidth >> 1) + 54, (this.screenHeight >> 1) + 12, Graphics.HCENTER | Graphics.VCENTER);
                    if (++this.spinIndices[0] > 2) {
                        this.spinIndices[0] = 0;
                    }
                    if (++this.spinIndices[1] > 2) {
                        this.spinIndices[1] = 0;
                    }
                    if (++this.spinIndices[2] > 2) {
                        this.spinIndices[2] = 0;
                    }
                }
                else if (this.introTimer < 60) {
                    this.game.graphics.drawImage(this.barImages[3], (this.screenWidth >> 1) - 50, (this.screenHeight >> 1) + 11, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.barImages[0], (this.screenWidth >> 1) + 2, (this.screenHeight >> 1) + 11, Graphics.HCENTER | Graphics.VCENTER);
                    this.game.graphics.drawImage(this.barImages[4], (this.screenWidth >> 1) + 54, (this.screenHeight >> 1) + 11, Graphics.HCENTER | Graphics.VCENTER);
                }
                else if (this.introTimer < 80) {
                    // Each call while introTimer is 60 to 79 resets exitStep, stops and closes the
                    // logo music if it exists, and requests slot 0.
                    this.exitStep = 0;
                    try {
                        if (this.music != null) {
                            this.music.stop();
                            this.music.close();
                            this.music = null;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    this.skillCooldown.setSlot(0);
                }
                ++this.introTimer;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates the MIDI player from the resource once, prefetched, and starts it on each call; any
     * exception is ignored, so a missing file plays nothing.
     */
    private void playLogoMusic() {
        try {
            if (this.music == null) {
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/r/logo/G+.mid"), "audio/midi");
                this.music.prefetch();
            }
            this.music.start();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Only 1 clears record.group. 0 and all other values leave it untouched.
     */
    public final void resetMenuFlag(int slot) {
        switch (slot) {
            case 0: {
                return;
            }
            case 1: {
                this.titleState.group = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same behaviour as resetMenuFlag: only 1 clears record.group.
     */
    public final void resetMenuFlagAlt(int slot) {
        switch (slot) {
            case 0: {
                return;
            }
            case 1: {
                this.titleState.group = 0;
                break;
            }
            default:
                break;
        }
    }


    /**
     * Sets up a battle from the saved options and enters part 0 of the stage. Sprites are loaded
     * before the player is spawned, the save is loaded or written before the loadout is chosen,
     * and enterStage runs last, after stats and start time are set.
     */
    private void startGame() {
        this.dialogPanel = this.game.createPanel();
        this.dialogPanel.open();
        this.dialogPanel.render();
        // Both start times come from skillCooldown.startTime; initStage later adds the gap between
        // them to play time.
        this.game.startTime = this.skillCooldown.startTime;
        this.game.paused = false;
        this.battleState.mode = 0;
        this.battleState.rewardCount = 0;
        this.battleState.maxCombo = 0;
        this.battleState.ended = false;
        this.game.dialogActive = false;
        this.game.selectedIndex = -1;
        // Three hotmenu groups fill the HUD, item and pet sheets; unloadState(3) releases each of
        // them.
        this.spriteRenderer.loadSprite("game_hotmenu", 0, this.assets.pack.hudSheet);
        this.spriteRenderer.loadSprite("game_hotmenu", 1, this.assets.pack.itemSheet);
        this.spriteRenderer.loadSprite("game_hotmenu", 2, this.battleState.hotmenuPet);
        this.unitBehavior.loadActionTable();
        this.board.reset();
        this.playerActions.loadPetTable();
        // Stages 32 and 33 refresh entity 49 and later load hero sheet 3 straight into entity
        // sprite 0, not into heroSprites.
        if (this.screenRenderer.options.stage == 32 || this.screenRenderer.options.stage == 33) {
            this.entityManager.refreshEntity(49);
        }
        this.dialogPanel.render();
        // effectLoaded keeps each of the 8 effect sheets from loading twice; unloadState(3) clears
        // the flags.
        for (int i = 0; i < 8; ++i) {
            if (!this.battleState.effectLoaded[i]) {
                this.battleState.effectLoaded[i] = true;
                this.spriteRenderer.loadSprite("effect", i, this.battleState.frames[i]);
            }
        }
        this.controller.reset();
        this.camera.setPosition((short) 0);
        if (this.screenRenderer.options.stage == 32 || this.screenRenderer.options.stage == 33) {
            this.spriteRenderer.loadSprite("hero", 3, this.entityManager.entityList.sprites[0]);
        }
        else if (this.screenRenderer.options.stage == 38) {
            // Stage 38 uses hero sheets 4 to 6 in place of 0 to 2 for the three hero slots.
            for (int j = 0; j < 3; ++j) {
                this.spriteRenderer.loadSprite("hero", j + 4, this.playerActions.heroSprites[j]);
            }
        }
        else {
            for (int k = 0; k < 3; ++k) {
                this.spriteRenderer.loadSprite("hero", k, this.playerActions.heroSprites[k]);
            }
        }
        this.playerActions.player = this.entityManager.spawnEntity(0, 0, 0);
        // A new game's stage 38 saves its fresh hero over an older save. Any other start loads the
        // saved game and clears the newGame flag, so a later start does not see it.
        if (this.game.newGame && this.screenRenderer.options.stage == 38) {
            this.screenRenderer.saveGame();
        }
        else {
            this.screenRenderer.loadGame();
            this.game.newGame = false;
        }
        PlayerData playerData;
        (playerData = (PlayerData) this.playerActions.player.state).ready = false;
        // Stages 32 and 33 put the player in behaviour state 57; stage 38 gets a fixed loadout;
        // the demo branch resets a first play of stage 20; any other start keeps the saved
        // loadout.
        if (this.screenRenderer.options.stage == 32 || this.screenRenderer.options.stage == 33) {
            this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 57);
        }
        else if (this.screenRenderer.options.stage == 38) {
            // Fixed loadout: 2000 health and mana, and three rows of three level-3 skills. Their
            // sprites load from group skill id + 30, so skill 14 loads group 44.
            this.playerActions.player.health = 2000;
            this.playerActions.player.maxHealth = 2000;
            playerData.mana = 2000;
            playerData.maxMana = 2000;
            playerData.skillLevels[0] = 3;
            playerData.skillLevels[2] = 3;
            playerData.skillLevels[5] = 3;
            playerData.skillSlots[0][0] = 0;
            playerData.skillSlots[0][1] = 2;
            playerData.skillSlots[0][2] = 5;
            playerData.skillLevels[14] = 3;
            playerData.skillLevels[13] = 3;
            playerData.skillLevels[12] = 3;
            playerData.skillSlots[1][0] = 14;
            playerData.skillSlots[1][1] = 13;
            playerData.skillSlots[1][2] = 12;
            playerData.skillLevels[21] = 3;
            playerData.skillLevels[28] = 3;
            playerData.skillLevels[25] = 3;
            playerData.skillSlots[2][0] = 21;
            playerData.skillSlots[2][1] = 28;
            playerData.skillSlots[2][2] = 25;
            for (int row = 0; row < 3; ++row) {
                for (int slot = 0; slot < 3; ++slot) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[row][slot] >= 0) {
                        this.spriteRenderer.loadSprite("heroskill", playerData.skillSlots[row][slot] + 30, this.playerActions.skillSprites[playerData.skillSlots[row][slot]]);
                    }
                }
            }
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 1);
            SpriteRenderer.copySpriteData(this.playerActions.heroSprites[playerData.heroIndex], this.entityManager.entityList.sprites[0]);
        }
        else if (App.demoMode && this.screenRenderer.options.stage == 20 && !this.screenRenderer.options.cleared[20]) {
            // Demo reset: 600 health and mana, 10000 money, all weapon stats and skill levels
            // zeroed, then one level-1 skill per row (0, 10, 20) with the other slots empty (-1).
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.player.health = 600;
            this.playerActions.player.maxHealth = 600;
            playerData.mana = 600;
            playerData.maxMana = 600;
            playerData.money = 10000;
            for (int i = 0; i < 3; ++i) {
                playerData.weapons[i].level = 0;
                playerData.weapons[i].exp = 0;
                playerData.weapons[i].limit = 0;
                playerData.weapons[i].critChance = 0;
            }
            for (int i = 0; i < 30; ++i) {
                playerData.skillLevels[i] = 0;
            }
            playerData.skillLevels[0] = 1;
            playerData.skillSlots[0][0] = 0;
            playerData.skillSlots[0][1] = -1;
            playerData.skillSlots[0][2] = -1;
            playerData.skillLevels[10] = 1;
            playerData.skillSlots[1][0] = 10;
            playerData.skillSlots[1][1] = -1;
            playerData.skillSlots[1][2] = -1;
            playerData.skillLevels[20] = 1;
            playerData.skillSlots[2][0] = 20;
            playerData.skillSlots[2][1] = -1;
            playerData.skillSlots[2][2] = -1;
            for (int i = 0; i < 3; ++i) {
                this.spriteRenderer.loadSprite("hero", i, this.playerActions.heroSprites[i]);
            }
            for (int row = 0; row < 3; ++row) {
                for (int slot = 0; slot < 3; ++slot) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[row][slot] >= 0) {
                        this.spriteRenderer.loadSprite("heroskill", playerData.skillSlots[row][slot], this.playerActions.skillSprites[playerData.skillSlots[row][slot]]);
                    }
                }
            }
            this.playerActions.resetSkills(0);
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 1);
            SpriteRenderer.copySpriteData(this.playerActions.heroSprites[playerData.heroIndex], this.entityManager.entityList.sprites[0]);
        }
        else {
            // Normal start: loads a skill sprite for each equipped slot, where -1 marks an empty
            // slot, then selects the saved hero and copies its sheet into entity sprite 0.
            for (int row = 0; row < 3; ++row) {
                for (int slot = 0; slot < 3; ++slot) {
                    if ((playerData = (PlayerData) this.playerActions.player.state).skillSlots[row][slot] >= 0) {
                        this.spriteRenderer.loadSprite("heroskill", playerData.skillSlots[row][slot], this.playerActions.skillSprites[playerData.skillSlots[row][slot]]);
                    }
                }
            }
            playerData = (PlayerData) this.playerActions.player.state;
            this.playerActions.selectHero((int) playerData.heroIndex);
            this.actionDispatcher.changeState(this.playerActions.player.behaviorId, this.playerActions.player.action, 1);
            SpriteRenderer.copySpriteData(this.playerActions.heroSprites[playerData.heroIndex], this.entityManager.entityList.sprites[0]);
        }
        this.playerActions.refreshStats();
        playerData = (PlayerData) this.playerActions.player.state;
        // game.gold mirrors money for the script opcode 37 display.
        this.game.gold = playerData.money;
        this.playerActions.applyStat(this.playerActions.player.id, this.screenRenderer.options.level);
        this.battleState.startTime = this.skillCooldown.startTime;
        // Clears all 16 key states so nothing held before the load acts in the first frame.
        for (int i = 0; i < 16; ++i) {
            this.game.keyStates[i] = false;
        }
        // -1 tells enterStage that no part is being left, so no part-cleared flag is set.
        this.battleState.stage = -1;
        this.enterStage(0, 0);
        // Shows the stage name: drawMessages reads type 3 from camera.stageNames.
        this.pushMessage(3, this.screenRenderer.options.stage);
        this.dialogPanel.render();
        this.game.finishLoading();
        this.painter.data = null;
        this.game.loadingScreen = null;
    }


    /**
     * Applies a picked-up reward id, which must be at least 1 because bookFlags is indexed reward
     * - 1. Rewards 1 to 10 play animations (3 to 5 also raise stats, 6 to 10 also set
     * pendingStage), 11 to 30 heal, 31 to 50 mostly feed board trackers, 52 to 56 unlock groups 0
     * to 4, and 57 adds a gem.
     */
    public final void grantReward(short reward) {
        PlayerData playerData = (PlayerData) this.playerActions.player.state;
        int healthGain = 0;
        int manaGain = 0;
        this.pushMessage(2, reward);
        ++this.battleState.rewardCount;
        if (reward < 58) {
            // Only ids below 58 add actionDefs[reward].size to the score.
            this.screenRenderer.options.score += this.unitBehavior.actionDefs[reward].size;
        }
        this.screenRenderer.options.bookFlags[reward - 1] = true;
        switch (reward) {
            case 1: {
                (this.animator = this.game.createAnimator()).play(0);
                break;
            }
            case 2: {
                (this.animator = this.game.createAnimator()).play(1);
                break;
            }
            case 3: {
                (this.animator = this.game.createAnimator()).play(2);
                this.playerActions.player.maxHealth += 100;
                this.playerActions.player.health = this.playerActions.player.maxHealth;
                break;
            }
            case 4: {
                (this.animator = this.game.createAnimator()).play(3);
                playerData.maxMana += 50;
                playerData.mana = playerData.maxMana;
                break;
            }
            case 5: {
                (this.animator = this.game.createAnimator()).play(4);
                playerData.money += 400;
                break;
            }
            case 6: {
                (this.animator = this.game.createAnimator()).play(5);
                this.board.track(15, 0);
                // Rewards 6 to 10 set pendingStage to 4, 13, 18, 25 or 36, all kind-2 nodes. The
                // world map later plays the unlock through onStageLocked and updateStages.
                this.screenRenderer.options.lastReward = (byte) reward;
                this.screenRenderer.options.pendingStage = 4;
                break;
            }
            case 7: {
                (this.animator = this.game.createAnimator()).play(5);
                this.board.track(17, 0);
                this.screenRenderer.options.lastReward = (byte) reward;
                this.screenRenderer.options.pendingStage = 13;
                break;
            }
            case 8: {
                (this.animator = this.game.createAnimator()).play(5);
                this.board.track(19, 0);
                this.screenRenderer.options.pendingStage = 18;
                this.screenRenderer.options.lastReward = (byte) reward;
                break;
            }
            case 9: {
                (this.animator = this.game.createAnimator()).play(5);
                this.board.track(21, 0);
                this.screenRenderer.options.lastReward = (byte) reward;
                this.screenRenderer.options.pendingStage = 25;
                break;
            }
            case 10: {
                (this.animator = this.game.createAnimator()).play(5);
                this.board.track(23, 0);
                this.screenRenderer.options.lastReward = (byte) reward;
                this.screenRenderer.options.pendingStage = 36;
                break;
            }
            case 11: {
                healthGain = 20;
                this.board.track(47, 0);
                break;
            }
            case 12: {
                healthGain = 30;
                break;
            }
            case 13: {
                healthGain = 40;
                break;
            }
            case 14: {
                healthGain = 15;
                break;
            }
            case 15: {
                healthGain = 50;
                break;
            }
            case 16: {
                healthGain = 200;
                break;
            }
            case 17: {
                healthGain = 300;
                this.board.track(12, 0);
                break;
            }
            case 18: {
                manaGain = 20;
                break;
            }
            case 19: {
                manaGain = 80;
                break;
            }
            case 20: {
                manaGain = 140;
                break;
            }
            case 21: {
                healthGain = 80;
                manaGain = 100;
                break;
            }
            case 22: {
                healthGain = 120;
                manaGain = 120;
                break;
            }
            case 23: {
                healthGain = 30;
                manaGain = 30;
                break;
            }
            case 24: {
                healthGain = 200;
                manaGain = 200;
                this.board.track(14, 0);
                break;
            }
            case 25: {
                healthGain = 100;
                break;
            }
            case 26: {
                manaGain = 100;
                break;
            }
            case 27: {
                healthGain = 130;
                this.board.track(46, 0);
                break;
            }
            case 28: {
                manaGain = 130;
                break;
            }
            case 29: {
                manaGain = 15;
                break;
            }
            case 30: {
                manaGain = 25;
                break;
            }
            case 31: {
                this.board.track(7, 31);
                break;
            }
            case 32: {
                this.board.track(7, 32);
                break;
            }
            case 33: {
                this.board.track(7, 33);
                break;
            }
            case 34: {
                this.board.track(35, 0);
                break;
            }
            case 35: {
                this.board.track(36, 0);
                break;
            }
            case 36: {
                this.board.track(37, 0);
                break;
            }
            case 37: {
                this.board.track(38, 0);
                break;
            }
            case 38: {
                this.board.track(8, 0);
                break;
            }
            case 39: {
                this.board.track(11, 0);
                break;
            }
            case 40: {
                this.board.track(9, 0);
                this.board.track(3, 0);
                break;
            }
            case 44: {
                this.board.track(41, 0);
                break;
            }
            case 48: {
                this.board.track(42, 0);
                break;
            }
            case 49: {
                this.board.track(10, 0);
                break;
            }
            case 50: {
                this.board.track(40, 0);
                break;
            }
            case 52: {
                (this.animator = this.game.createAnimator()).play(6);
                this.screenRenderer.options.unlocked[0] = true;
                break;
            }
            case 53: {
                (this.animator = this.game.createAnimator()).play(7);
                this.screenRenderer.options.unlocked[1] = true;
                break;
            }
            case 54: {
                (this.animator = this.game.createAnimator()).play(8);
                this.screenRenderer.options.unlocked[2] = true;
                break;
            }
            case 55: {
                (this.animator = this.game.createAnimator()).play(9);
                this.screenRenderer.options.unlocked[3] = true;
                break;
            }
            case 56: {
                (this.animator = this.game.createAnimator()).play(10);
                this.screenRenderer.options.unlocked[4] = true;
                break;
            }
            case 57: {
                ++this.screenRenderer.options.gems;
                (this.animator = this.game.createAnimator()).play(11);
                break;
            }
            case 58: {
                (this.animator = this.game.createAnimator()).play(12);
                break;
            }
            default:
                break;
        }
        // Gains are clamped to the maximum, but applyStat still receives the full gain. For
        // example, health 180 of 200 with reward 13 ends at 200, and applyStat gets 40.
        this.playerActions.player.health += healthGain;
        if (this.playerActions.player.health > this.playerActions.player.maxHealth) {
            this.playerActions.player.health = this.playerActions.player.maxHealth;
        }
        playerData.mana += manaGain;
        if (playerData.mana > playerData.maxMana) {
            playerData.mana = playerData.maxMana;
        }
        if (healthGain > 0) {
            this.playerActions.applyStat(0, healthGain);
        }
        if (manaGain > 0) {
            this.playerActions.applyStat(1, manaGain);
        }
    }

    /**
     * Every hit the hero lands (EntityManager) counts in the combo; critical is a critical hit, which
     * grants 2 money and icon 273 before any other check, including on the first call.
     */
    public final void countComboHit(final boolean critical) {
        App.playSound(this.battleState.soundId);
        if (critical) {
            this.battleState.recordDisplay = 273;
            this.addMoney(2);
        }
        // The first call only starts the combo and counts hit 1; updateState ends it 2000 ms after
        // the last hit. It does not restart the icon, update the board or check milestones.
        if (!this.battleState.comboActive) {
            this.battleState.comboActive = true;
            ++this.battleState.comboCount;
            App.markTime(this.battleState.comboTime);
            return;
        }
        ++this.battleState.comboCount;
        App.markTime(this.battleState.comboTime);
        this.battleState.recordTimer = 0;
        // The four combo trackers get the running count on every hit after the first.
        this.board.track(2, this.battleState.comboCount);
        this.board.track(32, this.battleState.comboCount);
        this.board.track(33, this.battleState.comboCount);
        this.board.track(34, this.battleState.comboCount);
        // Milestones use exact equality, so each one pays out once, on the hit that reaches it.
        // For example, going from 49 to 50 gives 40 money and one gem.
        if (this.battleState.comboCount == 10) {
            this.addMoney(5);
            this.battleState.recordDisplay = 271;
        }
        else if (this.battleState.comboCount == 20) {
            this.addMoney(15);
            this.battleState.recordDisplay = 269;
        }
        else if (this.battleState.comboCount == 50) {
            this.addMoney(40);
            this.battleState.recordDisplay = 268;
            ++this.screenRenderer.options.gems;
        }
        else if (this.battleState.comboCount == 80) {
            this.addMoney(70);
            this.battleState.recordDisplay = 272;
            this.screenRenderer.options.gems += 2;
        }
    }

    /**
     * Draws the combo counter and the sliding record icon. The counter slides in over comboFrame 0
     * to 2, from x 209 to 173 to 156, fading in first, and frame 3 tints it white. Its digits are
     * one tenth of sheet 232's width.
     */
    private void drawHud() {
        imageLoader.load(231, true);
        Sprite numbers = imageLoader.load(232, true);
        if (battleState.comboActive)
            switch (battleState.comboFrame) {
                case 0: {
                    Sprite frame = imageLoader.load(231, true);
                    screenRenderer.drawClippedImage(209, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 8, 32, 0);
                    screenRenderer.drawCountedNumber(battleState.comboCount, 216, 162, numbers.width / 10 + 0 / 100, numbers.height + 0 / 10, numbers, null, 0, 2, 0, 8, 32);
                    break;
                }
                case 1: {
                    Sprite frame = imageLoader.load(231, true);
                    Sprite digits = imageLoader.load(232, true);
                    screenRenderer.drawClippedImage(173, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 16, 268435488, 0);
                    screenRenderer.drawCountedNumber(battleState.comboCount, 190, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 16, 268435488);
                    break;
                }
                case 2: {
                    Sprite frame = imageLoader.load(231, true);
                    Sprite digits = imageLoader.load(232, true);
                    screenRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 0, 0, 0);
                    screenRenderer.drawCountedNumber(battleState.comboCount, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 0, 0);
                    break;
                }
                case 3: {
                    Sprite frame = imageLoader.load(231, true);
                    Sprite digits = imageLoader.load(232, true);
                    screenRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, painter.rgb(255, 255, 255), 32, 16, 0);
                    screenRenderer.drawCountedNumber(battleState.comboCount, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, painter.rgb(255, 255, 255), 32, 16);
                    break;
                }
                case 4: {
                    Sprite frame = imageLoader.load(231, true);
                    Sprite digits = imageLoader.load(232, true);
                    screenRenderer.drawClippedImage(156, 160, frame.width, frame.height, frame, 0, 0, frame.width, frame.height, 0, 0, 0, 0);
                    screenRenderer.drawCountedNumber(battleState.comboCount, 172, 162, digits.width / 10 + 0 / 100, digits.height + 0 / 10, digits, null, 0, 2, 0, 0, 0);
                    break;
                }
            }
        // The record icon moves 15 pixels left per recordTimer step, from 180 to 45 over steps 0
        // to 9. Any later step clears recordDisplay, which hides it.
        if (battleState.recordDisplay > 0) {
            Sprite icon = imageLoader.load(battleState.recordDisplay, true);
            switch (battleState.recordTimer) {
                case 0:
                    screenRenderer.drawClippedImage(180, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 1);
                    break;
                case 1:
                    screenRenderer.drawClippedImage(165, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 1);
                    break;
                case 2:
                    screenRenderer.drawClippedImage(150, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 3:
                    screenRenderer.drawClippedImage(135, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 4:
                    screenRenderer.drawClippedImage(120, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 7);
                    break;
                case 5:
                    screenRenderer.drawClippedImage(105, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 7);
                    break;
                case 6:
                    screenRenderer.drawClippedImage(90, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 7:
                    screenRenderer.drawClippedImage(75, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 8:
                    screenRenderer.drawClippedImage(60, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                case 9:
                    screenRenderer.drawClippedImage(45, 130, icon.width + 0 / 10, icon.height + 0 / 10, icon, 0, 0, icon.width, icon.height, 0, 16, 268435488, 7);
                    break;
                default:
                    battleState.recordDisplay = 0;
                    break;
            }
        }
    }

    public final void addMoney(int amount) {
        PlayerData data = (PlayerData) playerActions.player.state;
        // unlocked bonus 2 adds a percentage on top of the amount
        if (playerActions.hasSpirit(2)) {
            // Integer arithmetic truncates the bonus. For example, amount 40 at 25% adds 50, and
            // amount 5 at 25% adds 6.
            data.money += amount + amount * playerActions.spirits[2].levelValues[screenRenderer.options.levels[2]] / 100;
        } else {
            data.money += amount;
        }
    }

    /**
     * Takes the first free of the 64 slots. When none is free, the effect is dropped without
     * notice. type selects the drawing in drawEffects, value is the number shown, and highlighted
     * picks the tinted style.
     */
    public final void spawnEffect(int type, int x, int y, int value, boolean highlighted) {
        for (int i = 0; i < 64; i++) {
            if (!battleState.slots[i].loaded) {
                Player2 slot;
                (slot = battleState.slots[i]).reset();
                slot.loaded = true;
                slot.score = type;
                slot.lives = value;
                slot.stash.x = x;
                slot.stash.y = y;
                slot.dirty = highlighted;
                SpriteRenderer.resetState(slot.stats);
                slot.stats.layer = 0;
                break;
            }
        }
    }

    /**
     * Draws every loaded slot at its world position converted to the screen. Number pop-ups use
     * digit sheet 233 for type 1 and 234 for type 0. A highlighted pop-up is freed after state 8
     * and a plain one after state 7, as updateState raises state by one per tick.
     */
    private void drawEffects() {
        for (int i = 0; i < 64; i++) {
            if (battleState.slots[i].loaded) {
                Player2 effect = battleState.slots[i];
                int screenX;
                int screenY;
                switch (effect.score) {
                    case 0:
                    case 1:
                        screenX = effect.stash.x - camera.map.tileWidth * camera.map.tileCol - camera.map.scrollX + camera.map.originX;
                        screenY = effect.stash.y - camera.map.tileHeight * camera.map.tileRow - camera.map.scrollY + camera.map.originY;
                        Sprite digits;
                        if (effect.score == 1) {
                            digits = imageLoader.load(233, true);
                        } else {
                            digits = imageLoader.load(234, true);
                        }
                        if (effect.dirty) {
                            switch (effect.state) {
                                case 0:
                                case 1:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, painter.rgb(255, 255, 255), 32, 16);
                                    break;
                                case 2:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                case 8:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY - 2, 1, digits, null, 0, 7, 0, 0, 0);
                                    break;
                                default:
                                    effect.loaded = false;
                                    break;
                            }

                        } else {
                            switch (effect.state) {
                                case 0:
                                case 1:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                case 7:
                                    screenRenderer.drawCountedNumberRow(effect.lives, screenX, screenY, 1, digits, null, 0, 7, 0, 16, 268435488);
                                    break;
                                default:
                                    effect.loaded = false;
                                    break;
                            }
                        }
                        break;
                    case 2:
                        screenX = effect.stash.x - camera.map.tileWidth * camera.map.tileCol - camera.map.scrollX + camera.map.originX;
                        screenY = effect.stash.y - camera.map.tileHeight * camera.map.tileRow - camera.map.scrollY + camera.map.originY;
                        if (effect.dirty) {
                            spriteRenderer.drawPartsText(battleState.frames[effect.score], (int) effect.stats.group, (int) effect.stats.layer, screenX, screenY, 2, false, 0, 32, 64);
                        } else {
                            spriteRenderer.drawPartsEx(battleState.frames[effect.score], effect.stats.group, effect.stats.layer, screenX, screenY, false, 0, 32, 64);
                        }
                        break;
                    default:
                        screenX = effect.stash.x - camera.map.tileWidth * camera.map.tileCol - camera.map.scrollX + camera.map.originX;
                        screenY = effect.stash.y - camera.map.tileHeight * camera.map.tileRow - camera.map.scrollY + camera.map.originY;
                        if (effect.dirty) {
                            spriteRenderer.drawPartsText(battleState.frames[effect.score], effect.stats.group, effect.stats.layer, screenX, screenY, 1, false, 0, 32, 64);
                        } else {
                            spriteRenderer.drawPartsEx(battleState.frames[effect.score], effect.stats.group, effect.stats.layer, screenX, screenY, false, 0, 32, 64);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Consumed by dispatch(3) on the next draw, which applies the colour once and clears the flag.
     */
    public final void startFadeOut(int color) {
        battleState.fadingOut = true;
        battleState.fadeColor = color;
    }

    public final void startFadeIn(int color) {
        battleState.fadingIn = true;
        battleState.fadeColor = color;
    }

    /**
     * 0 resets the tint, white fills the screen white, and any other colour becomes the tint.
     */
    private void applyFade() {
        if (battleState.fadeColor == 0) {
            painter.resetTint();
        } else if (battleState.fadeColor == painter.rgb(255, 255, 255)) {
            painter.fillWhite();
        } else {
            painter.setTint(battleState.fadeColor);
        }
    }

    public final void startBattle(Actor actor) {
        // Starts battleState.mode 1. Timer ends at 32 for step 0's fade, and delay at 4 for step
        // 1's wait. The actor is stored for the drawing at the centre.
        board.track(48, 0);
        screenRenderer.options.cursor = 0;
        game.scriptBusy = false;
        screenRenderer.options.focus = -1;
        battleState.delay = 4;
        battleState.timer = 4;
        battleState.actor = actor;
        screenRenderer.options.cursor = 0;
        // The screen position is stored as a short, so values outside the short range wrap. posY
        // also adds actor.offsetY on top of the usual world-to-screen offset.
        battleState.posX = (short) (actor.position.x - camera.map.tileWidth * camera.map.tileCol - camera.map.scrollX + camera.map.originX);
        battleState.posY = (short) (actor.position.y - camera.map.tileHeight * camera.map.tileRow - camera.map.scrollY + camera.map.originY + actor.offsetY);
        battleState.lastX = battleState.posX;
        battleState.lastY = battleState.posY;
        battleState.mode = 1;
        battleState.timer = 32;
        battleState.step = 0;
        battleState.hitCount = 0;
        // The sequence's own animation (groups 0 to 2), kept once loaded.
        spriteRenderer.loadSprite("effect", 8, battleState.effectSprite);

        // Each of the three records is released and then tagged with its index, 0 to 2, as its
        // group.
        for (int i = 0; i < 3; i++) {
            SpriteRenderer.resetState(battleState.records[i]);
            battleState.records[i].group = (byte) i;
        }

        // Speed is applied last, once the actor, position and records above are all in place.
        setSpeed(screenRenderer.progress.speed);
    }

    // Picks a drop for the given actor by its kind.
    public final void dropLoot(Actor actor) {
        // A rare roll below 10 of 100000 drops kind 57, except on stage 38. Otherwise the actor's
        // sprite id picks its table.
        int roll = game.roll(99);
        int rareRoll;
        // very rare special drop, never on stage 38
        if ((rareRoll = game.roll(100000)) < 10 && screenRenderer.options.stage != 38) {
            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 57);
        } else {
            // Each table is a chain of roll thresholds checked in order; the first that passes
            // spawns that unit kind at the actor's tile and returns. For example, kind 7 with roll
            // 22 misses 20 and drops kind 50. Kinds 2 and 4 pick kind 13, 29 or 30 at random.
            switch (actor.spriteId) {
                case 1:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 18);
                        return;
                    }

                    if (roll < 15) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 2:
                    if (roll < 30) {
                        int pick;
                        if ((pick = game.randomInt(0, 2)) == 0) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 13);
                            return;
                        }

                        if (pick == 1) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 29);
                            return;
                        }

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 30);
                        return;
                    }

                    if (roll < 15) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 3:
                    if (roll < 3) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 40);
                        return;
                    }

                    if (roll < 15) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 38);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 4:
                    if (roll < 20) {
                        int pick;
                        if ((pick = game.randomInt(0, 2)) == 0) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 13);
                            return;
                        }

                        if (pick == 1) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 29);
                            return;
                        }

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 30);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 5:
                    if (roll < 25) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 23);
                        return;
                    }

                    if (roll < 5) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 39);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 6:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 23);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;

                case 7:
                    if (roll < 20) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 32);
                        return;
                    }

                    if (roll < 27) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 8:
                    if (roll < 40) {

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 32);
                        return;
                    }

                    if (roll < 47) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 9:
                    if (roll < 10) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 25);
                        return;
                    }

                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 42);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 10:
                    if (roll < 20) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 25);
                        return;
                    }

                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 43);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 11:
                    if (roll < 10) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 44);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 12:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 15);
                        return;
                    }

                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 37);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 13:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 15);
                        return;
                    }

                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 48);
                        return;
                    }

                    if (roll < 5) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 49);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 14:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 19);
                        return;
                    }

                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 34);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 15:
                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 36);
                        return;
                    }

                    if (roll < 5) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 47);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 16:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 19);
                        return;
                    }

                    if (roll < 50) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 35);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 17:
                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 18:
                    if (roll < 20) {
                        int pick;
                        if ((pick = game.randomInt(0, 1)) == 1) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 16);
                            return;
                        }

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 20);
                        return;
                    }

                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 31);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 19:
                    if (roll < 20) {
                        int pick;
                        if ((pick = game.randomInt(0, 1)) == 1) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 16);
                            return;
                        }

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 27);
                        return;
                    }

                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 20);
                        return;
                    }

                    if (roll < 10) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 33);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 20:
                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 11);
                        return;
                    }

                    if (roll < 20) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 45);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 21:
                    if (roll < 40) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 45);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 22:
                    if (roll < 10) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 12);
                        return;
                    }

                    if (roll < 30) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 46);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 23:
                    if (roll < 30) {
                        int pick;
                        if ((pick = game.randomInt(0, 1)) == 1) {
                            unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 12);
                            return;
                        }

                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 46);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 24:
                    if (roll < 33) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 41);
                        return;
                    }

                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
                case 25:
                    if (roll < 7) {
                        unitBehavior.spawnUnitKind(actor.tile.x, actor.tile.y, 50);
                        return;
                    }
                    break;
            }

        }
    }

    /**
     * Draws the map, entities, effects and HUD for play. The camera is locked during transition
     * stages 0 to 3 and follows its target otherwise. Stages 37 and 38 clear the screen and draw
     * type-70 entities and the second map layer before the rest.
     */
    private void drawBattle() {
        if (game.sceneStage != 0 && game.sceneStage != 3 && game.sceneStage != 2 && game.sceneStage != 1) {
            camera.updateScroll();
            camera.centerOn(camera.map.targetX, camera.map.targetY);
        } else {
            camera.lockScroll();
            camera.centerOn(camera.map.targetX, camera.map.targetY);
        }
        if (screenRenderer.options.stage != 37 && screenRenderer.options.stage != 38) {
            // When redrawAll is set, the fade is applied in place of the map, and the HUD is
            // skipped for that frame.
            if (!battleState.redrawAll) {
                camera.drawMap();
            } else {
                applyFade();
            }
            entityManager.drawSpecialEntities();
            entityManager.drawKind3Entities();
            entityManager.drawEntities();
            drawEffects();
            // on higher difficulties the overlay is only drawn where the stage table allows it
            if (!battleState.redrawAll
                    && (screenRenderer.progress.mode < 2 || mapNodes[screenRenderer.options.stage][7] == 2)) {
                mapRenderer.drawSecondLayer(camera.map.originX - camera.map.scrollX, camera.map.originY - camera.map.scrollY,
                        camera.map, camera.map.tileCol, camera.map.tileRow, camera.map.viewColumns, camera.map.viewRows);
            }
            entityManager.drawType71Entities();
            if (game.sceneStage >= 0) {
                drawTransition();
            }
        } else {
            if (!battleState.redrawAll) {
                painter.clear();
                camera.drawMap();
                entityManager.drawType70Entities();
                mapRenderer.drawSecondLayer(camera.map.originX - camera.map.scrollX, camera.map.originY - camera.map.scrollY,
                        camera.map, camera.map.tileCol, camera.map.tileRow, camera.map.viewColumns, camera.map.viewRows);
            } else {
                applyFade();
                battleState.redrawAll = false;
            }
            entityManager.drawSpecialEntities();
            entityManager.drawKind3Entities();
            entityManager.drawEntities();
            drawEffects();
            entityManager.drawType71Entities();
            if (game.sceneStage >= 0) {
                drawTransition();
            }
        }
        if (!game.hudHidden && !battleState.redrawAll && !battleState.hideHud) {
            PlayerData data = (PlayerData) playerActions.player.state;
            painter.fillRect(0, 301, 240, 1, 0);
            painter.fillRect(0, 302, 240, 1, painter.rgb(66, 66, 66));
            painter.fillRect(0, 303, 240, 1, 0);
            painter.fillRect(0, 304, 240, 16, painter.rgb(66, 66, 66));

            // equipped item slots with their cooldown shading
            short weaponSet = data.heroIndex;
            // Three skill slots 32 pixels apart from x 145 at y 281. Slots of the current hero's
            // row show the skill icon, and while a cooldown runs a dark bar covers cooldown * 20 /
            // max pixels; for example, 30 of 60 covers 10.
            int slotY = 281;
            int slotX = 145;
            for (int slot = 0; slot < 3; slot++) {
                painter.drawRect(slotX + (slot << 5) - 1, slotY - 1, 21, 21, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 2, 23, 23, painter.rgb(255, 255, 255));
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 3, 23, 0, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3, slotY - 2, 0, 23, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3 + 20 + 5, slotY - 2, 0, 23, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3, slotY - 3 + 20 + 5, 25, 0, painter.rgb(66, 66, 66));
                painter.drawRect(slotX + (slot << 5) - 3 + 20 + 6, slotY - 1, 0, 23, 0);
                painter.drawRect(slotX + (slot << 5) - 2, slotY - 3 + 20 + 6, 24, 0, 0);
                if (data.skillSlots[weaponSet][slot] >= 0) {
                    if (data.cooldowns[data.skillSlots[weaponSet][slot]] > 0) {
                        short shade = (short) (data.cooldowns[data.skillSlots[weaponSet][slot]] * 20
                                / playerActions.maxCooldown(data.skillSlots[weaponSet][slot]));
                        spriteRenderer.drawFrame(assets.pack.itemSheet, data.skillSlots[weaponSet][slot], 0, slotX + (slot << 5), slotY, false);
                        painter.blendRect(slotX + (slot << 5), slotY, 20, shade, 0, 0, 256);
                        spriteRenderer.drawFrame(assets.pack.hudSheet, 36, assets.pack.cooldownAnim.layer, slotX + (slot << 5) - 1, slotY - 1, false);
                    } else {
                        spriteRenderer.drawFrame(assets.pack.itemSheet, data.skillSlots[weaponSet][slot], 0, slotX + (slot << 5), slotY, false);
                        spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (slot + 21), 0, slotX + (slot << 5) + 12, slotY + 12, false);
                    }
                } else {
                    painter.fillRect(slotX + (slot << 5), slotY, 20, 20, 0);
                    spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (slot + 21), 0, slotX + (slot << 5) + 12, slotY + 12, false);
                }
            }

            // health and mana bars
            short hp = playerActions.player.health;
            short mp = data.mana;
            short maxHp = playerActions.player.maxHealth;
            short maxMp = data.maxMana;
            // Bars are 83 pixels wide: 150 of 200 health gives 62. The widths are computed before
            // negatives are clamped to 0, and the hp > 0 test skips a bar with no health left.
            int hpWidth = hp * 83 / maxHp;
            int mpWidth = mp * 83 / maxMp;
            if (playerActions.player.health < 0) {
                playerActions.player.health = 0;
            }
            if (data.mana < 0) {
                data.mana = 0;
            }
            spriteRenderer.drawFrame(assets.pack.hudSheet, 61, 0, 8, 307, false);
            painter.fillRect(33, 308, 83, 6, painter.rgb(182, 182, 171));
            if (hp > 0) {
                painter.fillRect(33, 308, hpWidth, 6, painter.rgb(255, 0, 0));
            }
            painter.fillRect(33, 308, 1, 1, painter.rgb(66, 66, 66));
            painter.fillRect(33, 313, 1, 1, 0);
            painter.fillRect(115, 313, 2, 1, 0);
            painter.fillRect(115, 308, 1, 1, 0);
            painter.fillRect(116, 309, 1, 5, 0);
            painter.fillRect(34, 314, 82, 1, 0);
            spriteRenderer.drawFrame(assets.pack.hudSheet, 62, 0, 125, 307, false);
            painter.fillRect(150, 308, 83, 6, painter.rgb(182, 182, 171));
            if (mp > 0) {
                painter.fillRect(150, 308, mpWidth, 6, painter.rgb(0, 0, 255));
            }
            painter.fillRect(150, 308, 1, 1, painter.rgb(66, 66, 66));
            painter.fillRect(150, 313, 1, 1, 0);
            painter.fillRect(232, 313, 2, 1, 0);
            painter.fillRect(232, 308, 1, 1, 0);
            painter.fillRect(233, 309, 1, 5, 0);
            painter.fillRect(151, 314, 82, 1, 0);

            // active buff icons, right to left
            int iconX = camera.map.originX + 240 - 11;
            for (int i = 0; i < 11; i++) {
                if (data.buffs[i].active) {
                    spriteRenderer.drawFrame(assets.pack.hudSheet, (short) (i + 26), 0, iconX, 270, false);
                    iconX -= 17;
                }
            }

            // map markers, clamped to the screen outside stages 32 and 33
            if (!game.hudHidden && game.showMarkers && camera.map.markers != null) {
                int count = camera.map.markers.count;
                for (int i = 0; i < count; i++) {
                    Sprite2 marker = (Sprite2) camera.map.markers.getValueAt(i);
                    if (MapRenderer.getTile(camera.map, marker.tileX, marker.tileY) != 10000) {
                        int markerX = marker.tileX * camera.map.tileHeight - camera.map.tileCol * camera.map.tileWidth
                                - camera.map.scrollX + camera.map.originX;
                        int markerY = marker.tileY * camera.map.tileHeight - camera.map.tileRow * camera.map.tileHeight
                                - camera.map.scrollY + camera.map.originY - 30;
                        if (screenRenderer.options.stage != 32 && screenRenderer.options.stage != 33) {
                            if (markerX < 0) {
                                markerX = 0;
                            }
                            if (markerX > 240) {
                                markerX = 240;
                            }
                            if (markerY < 20) {
                                markerY = 20;
                            }
                            if (markerY > 260) {
                                markerY = 260;
                            }
                        }
                        // The marker uses group 60 on the left half of the screen and 59 on the
                        // right, tinted for markers whose part is cleared.
                        if (markerX < 120) {
                            assets.pack.markerAnim.group = 60;
                        } else {
                            assets.pack.markerAnim.group = 59;
                        }
                        if (game.cleared[marker.frame]
                                && MapRenderer.getTile(camera.map, marker.tileX, marker.tileY) != 20000) {
                            spriteRenderer.drawPartsTinted(assets.pack.hudSheet, assets.pack.markerAnim.group,
                                    assets.pack.markerAnim.layer, markerX, markerY, false, 0, 16, 268435712);
                        } else {
                            spriteRenderer.drawAnim(assets.pack.hudSheet, assets.pack.markerAnim, markerX, markerY, false);
                        }
                    }
                }
            }
        }
        if (battleState.redrawAll) {
            battleState.redrawAll = false;
        }
    }

    /**
     * Draws the result panel. Its five rows (stage points, seconds, time bonus, score, best combo)
     * appear one per timer step, the heal lines at steps 5 and 6, and the total from step 7.
     */
    private void drawResultPanel() {
        PlayerData data = (PlayerData) playerActions.player.state;
        Rect digits = spriteRenderer.getFirstPartBounds(assets.pack.hudSheet, 7, 0, 0);
        int[] scores = new int[5];
        int seconds = (int) ((battleState.endTime - battleState.startTime) / 1000L);
        int total = 0;
        // Stage score is (stage + 1) * 1000, e.g. 3000 for the third stage. Time bonus is
        // 1000 minus elapsed seconds, so 95 seconds gives 905.
        scores[0] = (screenRenderer.options.stage + 1) * 1000;
        scores[1] = seconds;
        scores[2] = 1000 - seconds;
        scores[3] = screenRenderer.options.score;
        scores[4] = battleState.maxCombo;
        painter.drawRect(40, 75, 160, 164, painter.rgb(89, 46, 30));
        painter.drawRect(41, 76, 158, 162, painter.rgb(89, 46, 30));
        painter.drawRect(42, 77, 156, 160, painter.rgb(89, 46, 30));
        painter.fillRect(43, 78, 155, 159, painter.rgb(203, 160, 98));
        painter.drawRect(96, 79, 48, 16, painter.rgb(255, 216, 139));
        painter.fillRect(97, 80, 47, 15, painter.rgb(207, 129, 90));
        painter.drawRect(48, 97, 144, 87, painter.rgb(89, 46, 30));
        painter.fillRect(49, 98, 143, 86, painter.rgb(176, 131, 108));
        painter.drawRect(48, 186, 144, 32, painter.rgb(255, 216, 139));
        painter.fillRect(49, 187, 143, 31, painter.rgb(207, 129, 90));
        if (battleState.timer >= 5) {
            // Steps 5 and 6 show maxCombo percent of max hp and max mp, e.g. maxHp 250 at 20 gives 50.
            screenRenderer.drawNumber(playerActions.player.maxHealth * scores[4] / 100, 188, 190, imageLoader.load(278, true), digits, 0, 2);
        }
        if (battleState.timer >= 6) {
            screenRenderer.drawNumber(data.maxMana * scores[4] / 100, 188, 206, imageLoader.load(278, true), digits, 0, 2);
        }
        painter.fillRect(48, 221, 145, 14, painter.rgb(255, 216, 139));
        spriteRenderer.drawFrame(assets.pack.hudSheet, 47, 0, 132, 158, false);
        for (int row = 0; row < 5; row++) {
            painter.fillRect(133, 100 + row * 17, 51, 14, painter.rgb(236, 171, 107));
            // the row being revealed counts up towards its value
            if (battleState.timer == row && battleState.delay > 0) {
                // During the count-up a row shows its value divided by delay. As delay falls from
                // 10 to 1, a 3000 row shows 300, 333, 375 and so on up to 3000.
                screenRenderer.drawNumber(scores[row] / battleState.delay, 181, 102 + row * 17, imageLoader.load(278, true), digits, 0, 2);
            } else if (battleState.timer > row) {
                screenRenderer.drawNumber(scores[row], 181, 102 + row * 17, imageLoader.load(278, true), digits, 0, 2);
            }
            total += scores[row];
        }
        if (battleState.timer >= 7) {
            screenRenderer.drawNumber(total, 188, 223, imageLoader.load(252, true), null, 0, 2);
        }
    }

    /**
     * Does nothing without a player or player state. Otherwise it drops the 30 slot images, the
     * hero sheets and the 30 skill sheets.
     */
    public final void clearBattleResources() {
        if (this.playerActions.player == null) {
            return;
        }
        PlayerData data;
        if ((data = (PlayerData) this.playerActions.player.state) == null) {
            return;
        }
        for (int i = 0; i < 30; i++) {
            data.slots[i].image = null;
            data.slots[i].mask = null;
        }
        ((PlayerData) playerActions.player.state).slots = null;
        for (int i = 0; i < 3; i++) {
            spriteRenderer.releaseSprite(this.playerActions.heroSprites[i]);
        }
        // The hero's slot 0 shares the released groups (copySpriteData), so it is only marked unloaded.
        entityManager.entityList.sprites[0].loaded = false;
        for (int i = 0; i < 30; i++) {
            spriteRenderer.releaseSprite(this.playerActions.skillSprites[i]);
        }
    }

    /**
     * Prepares the part just loaded, stage being the part number within options.stage. Message
     * slots are emptied, the part number is recorded, and the script runs only if the stage is not
     * yet scripted and the part not cleared; otherwise map events are skipped.
     */
    private void initStage(int stage) {
        entityManager.refreshEntity(70);
        camera.scrollTo(playerActions.player.position.x, playerActions.player.position.y);
        entityManager.clampEntityPosition(playerActions.player);
        setSpeed(screenRenderer.progress.speed);
        battleState.messageCount = 0;
        battleState.stage = (short) stage;
        battleState.finished = false;
        battleState.messageIds[0] = -1;
        battleState.messageIds[1] = -1;
        battleState.locked = false;
        if (!screenRenderer.options.scripted[screenRenderer.options.stage] && stage == 0 && !game.cleared[stage]) {
            scriptInterpreter = game.createScript();
            scriptInterpreter.load(screenRenderer.options.stage);
        }
        if (!screenRenderer.options.scripted[screenRenderer.options.stage] && !game.cleared[stage]) {
            if (scriptInterpreter != null) {
                scriptInterpreter.run(stage, -1, false);
            }
        } else {
            camera.skipEvents();
        }
        // Stage 14 moves the player one tile right and one up after placement.
        if (screenRenderer.options.stage == 14) {
            entityManager.setEntityPosition(playerActions.player, playerActions.player.tile.x + 1, playerActions.player.tile.y - 1);
            playerActions.moveActor(playerActions.player);
        }
        // Adds the gap between skillCooldown.startTime and game.startTime to play time and reports
        // the total to tracker 39.
        board.stats.playTime = (int) (board.stats.playTime + (skillCooldown.startTime - game.startTime));
        board.track(39, board.stats.playTime);
    }

    /**
     * Loads part stage of options.stage and places the player at entry. The old map is unloaded
     * and images cleared before the new map loads, and initStage runs after placement, so its
     * camera and script steps see the new map.
     */
    public final void enterStage(int stage, int entry) {
        dialogPanel = game.createPanel();
        dialogPanel.open();
        dialogPanel.render();
        // Frees effect slots 0 to 7 and resets the per-part counters; sceneStage -1 starts the
        // part without a transition.
        for (int i = 0; i < 8; i++) {
            battleState.slots[i].loaded = false;
        }
        battleState.turnCount = 0;
        battleState.recordTimer = 0;
        battleState.locked = false;
        battleState.target = -1;
        game.sceneStage = -1;
        game.showMarkers = false;
        game.fadeCount = 0;
        // battleState.stage still holds the stage being left at this point, since initStage
        // overwrites it further down, so this marks the previous stage as cleared before the new
        // stage checks its own cleared flag. startGame sets it to -1: no stage is left there.
        if (battleState.stage >= 0) {
            game.cleared[battleState.stage] = true;
        }
        entityManager.removeOthers(playerActions.player);
        entityManager.resetOtherEntities(0);
        camera.reset();
        mapRenderer.unloadMap(camera.map);
        imageLoader.clear();
        mapRenderer.loadMap(screenRenderer.options.stage, stage, camera.map);
        dialogPanel.render();
        camera.loadTiles();
        camera.loadObjects();
        camera.updateScroll();
        camera.placeActor(playerActions.player, entry);
        initStage(stage);
        // Outside stages 32 and 33 the player returns to state 1 and takes the selected hero's
        // sheet; those two stages use state 57.
        if (screenRenderer.options.stage != 32 && screenRenderer.options.stage != 33) {
            actionDispatcher.changeState(playerActions.player.behaviorId, playerActions.player.action, 1);
            SpriteRenderer.copySpriteData(playerActions.heroSprites[((PlayerData) playerActions.player.state).heroIndex], entityManager.entityList.sprites[0]);
        } else {
            actionDispatcher.changeState(playerActions.player.behaviorId, playerActions.player.action, 57);
        }
        dialogPanel.render();
        playerActions.face(playerActions.player, screenRenderer.options.spawnDir);
        playerActions.moveActor(playerActions.player);
        game.finishLoading();
        painter.data = null;
        game.loadingScreen = null;
    }

    /**
     * Draws three weapon rows 27 pixels apart from y 148, the money line and the return row. Each
     * exp bar is exp * 112 / levelExp pixels, so 30 of 120 fills 28. Levels show one higher than
     * stored.
     */
    private void drawProficiencyPanel() {
        Rect digits = spriteRenderer.getFirstPartBounds(assets.pack.hudSheet, 7, 0, 0);
        painter.drawRect(40, 75, 160, 179, painter.rgb(89, 46, 30));
        painter.drawRect(41, 76, 158, 177, painter.rgb(89, 46, 30));
        painter.drawRect(42, 77, 156, 175, painter.rgb(89, 46, 30));
        painter.fillRect(43, 78, 155, 174, painter.rgb(203, 160, 98));
        painter.drawRect(96, 79, 48, 16, painter.rgb(255, 216, 139));
        painter.fillRect(97, 80, 47, 15, painter.rgb(207, 129, 90));
        painter.drawRect(48, 97, 144, 152, painter.rgb(89, 46, 30));
        painter.fillRect(49, 98, 143, 151, painter.rgb(176, 131, 108));
        screenRenderer.drawWrappedText("\u5206\u914d\u7ecf\u9a8c\u503c\u63d0\u9ad8\u6b66\u5668\u719f\u7ec3\u5ea6", 122, 100, 18, 12, null,
                painter.rgb(255, 255, 255), 0, 16, 1, false);
        painter.fillRect(57, 135, 127, 13, painter.rgb(206, 212, 123));
        PlayerData data = (PlayerData) playerActions.player.state;
        screenRenderer.drawNumber(data.money, 179, 138, imageLoader.load(278, true), digits, 0, 2);
        for (int i = 0; i < 3; i++) {
            if (battleState.choice == i) {
                painter.drawRect(49, 148 + i * 27, 142, 25, painter.rgb(255, 255, 171));
                painter.fillRect(51, 148 + i * 27 + 2, 139, 22, painter.rgb(255, 255, 171));
                painter.fillRect(71, 148 + i * 27 + 14, 112, 8, painter.rgb(76, 26, 20));
                painter.fillRect(71, 148 + i * 27 + 14, data.weapons[i].exp * 112 / playerActions.levelExp((short) i), 8, painter.rgb(255, 109, 0));
            } else {
                painter.drawRect(49, 148 + i * 27, 142, 25, painter.rgb(89, 46, 30));
                painter.fillRect(51, 148 + i * 27 + 2, 139, 22, painter.rgb(89, 46, 30));
                painter.fillRect(71, 148 + i * 27 + 14, 112, 8, painter.rgb(76, 26, 20));
                painter.fillRect(71, 148 + i * 27 + 14, data.weapons[i].exp * 112 / playerActions.levelExp((short) i), 8, painter.rgb(255, 255, 85));
            }
            data = (PlayerData) playerActions.player.state;
            screenRenderer.drawNumber(data.weapons[i].level + 1, 100, 148 + i * 27 + 4, imageLoader.load(278, true), digits, 0, 0);
            screenRenderer.drawNumber(data.weapons[i].exp, 148, 148 + i * 27 + 4, imageLoader.load(278, true), digits, 0, 2);
            screenRenderer.drawNumber(playerActions.levelExp((byte) i), 183, 148 + i * 27 + 4, imageLoader.load(278, true), digits, 0, 2);
            painter.fillRect(56, 147 + i * 27 + 8, 11, 13, painter.rgb(206, 160, 99));
            painter.fillRect(55, 147 + i * 27 + 8 + 1, 13, 11, painter.rgb(206, 160, 99));
        }
        if (battleState.choice != 3) {
            painter.drawRect(49, 229, 142, 21, painter.rgb(89, 46, 30));
            painter.fillRect(51, 231, 139, 18, painter.rgb(89, 46, 30));
            screenRenderer.drawAlignedText(120, 231, "\u8fd4\u56de", painter.rgb(255, 255, 171), 0, 1, true);
        } else {
            painter.drawRect(49, 229, 142, 21, painter.rgb(255, 255, 171));
            painter.fillRect(51, 231, 139, 18, painter.rgb(255, 255, 171));
            screenRenderer.drawAlignedText(120, 231, "\u8fd4\u56de", painter.rgb(89, 46, 30), 0, 1, true);
        }
        spriteRenderer.drawFrame(assets.pack.hudSheet, 58, 0, 120, 158, false);
    }

    /**
     * Transition drawing by sceneStage. 0 and 4 clear the screen. 1 draws bars that open from the
     * map centre by 16 pixels per fadeStep: with 15 rows and originY 20, the top bar is 140 high
     * at step 0 and 60 at step 5. 2 and 3 mask everything outside the map rows.
     */
    private void drawTransition() {
        if (game.sceneStage == 0) {
            painter.clear();
            return;
        }
        if (game.sceneStage == 1) {
            painter.fillRect(camera.map.originX, 0, 240, camera.map.originY + 16 * camera.map.rows / 2 - (game.fadeStep << 4), 0);
            painter.fillRect(camera.map.originX, camera.map.originY + 16 * camera.map.rows / 2 + (game.fadeStep << 4), 240,
                    320 - camera.map.originY + 16 * camera.map.rows / 2 + (game.fadeStep << 4), 0);
            return;
        }
        if (game.sceneStage == 2) {
            painter.fillRect(camera.map.originX, 0, 240, camera.map.originY, 0);
            painter.fillRect(camera.map.originX, camera.map.originY + 16 * camera.map.rows - 16, 240,
                    320 - camera.map.originY + 16 * camera.map.rows + 16, 0);
            return;
        }
        if (game.sceneStage == 3) {
            painter.fillRect(camera.map.originX, 0, 240, camera.map.originY, 0);
            painter.fillRect(camera.map.originX, camera.map.originY + 16 * camera.map.rows, 240,
                    320 - camera.map.originY + 16 * camera.map.rows, 0);
            return;
        }
        if (game.sceneStage == 4) {
            painter.clear();
        }
    }

    private void drawStageIntro() {
        // A copy of the counter is passed, so drawWrappedText cannot change game.counter, which
        // updateState owns.
        IntValue counter = new IntValue(game.counter.value);
        if (game.sceneStage == 0) {
            drawBattle();
            painter.blendRect(0, 0, 240, 320, painter.rgb(0, 0, 0), game.counter.value, 48);
            return;
        }
        if (game.sceneStage == 1) {
            String text = textLines[0];
            painter.clear();
            screenRenderer.drawWrappedText(text, 120, 130, 18, 22, counter, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (game.sceneStage == 2) {
            String text = textLines[1];
            painter.clear();
            screenRenderer.drawWrappedText(text, 120, 130, 18, 22, counter, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (game.sceneStage == 3) {
            String text = textLines[2];
            painter.clear();
            screenRenderer.drawWrappedText(text, 120, 130, 18, 22, counter, painter.rgb(255, 255, 255), 0, 16, 1, false);
            return;
        }
        if (game.sceneStage == 4) {
            Sprite logo = imageLoader.load(225, true);
            String text = textLines[3];
            painter.clear();
            if (game.plainBackground) {
                screenRenderer.drawClippedImage(120, 140, logo.width, logo.height, logo, 0, 0, logo.width, logo.height, 0, game.counter.value, 32, 4);
                screenRenderer.drawWrappedText(text, 120, 220, 18, 22, null, painter.rgb(255, 255, 255), 32 - game.counter.value, 32, 1, false);
                return;
            }
            screenRenderer.drawClippedImage(120, 140, logo.width, logo.height, logo, 0, 0, logo.width, logo.height, painter.rgb(0, 0, 0), game.counter.value, 32, 4);
            screenRenderer.drawWrappedText(text, 120, 220, 18, 22, null, painter.rgb(255, 255, 255), 32 - game.counter.value, 32, 1, false);
            return;
        }
        if (game.sceneStage == 5) {
            painter.clear();
            return;
        }
        if (game.sceneStage == 6 || game.sceneStage == 7) {
            Sprite logo = imageLoader.load(225, true);
            painter.clear();
            // The last label rises from y 320 as the counter climbs; the top 170 pixels are
            // blacked out and the logo is drawn over them at y 110.
            screenRenderer.drawWrappedText(textLines[4], 120, 320 - game.counter.value, 18, 22, null, painter.rgb(255, 255, 255), 0, 16, 1, false);
            painter.fillRect(0, 0, 240, 170, painter.rgb(0, 0, 0));
            screenRenderer.drawClippedImage(120, 110, logo.width, logo.height, logo, 0, 0, logo.width, logo.height, painter.rgb(0, 0, 0), game.counter.value, 0, 4);
        }
    }

    public final void loadLabels() {
        // Block 0 holds a two-byte header and then five strings, each a two-byte length followed
        // by its bytes. The first string starts at offset 4, and the second two bytes after the
        // first ends.
        byte[] bytes = byteReader.readBlock(0);
        int offset = 2;
        // each entry is a two-byte length followed by the string data
        for (int i = 0; i < 5; i++) {
            int length = ByteReader.readInt(bytes, offset, 2);
            offset += 2;
            textLines[i] = ByteReader.readString(bytes, offset, length);
            offset += length;
        }
    }

    /**
     * Draws up to two messages. The first shown sits at y 286 and each further one 15 pixels
     * higher. Each disappears after 21 draws. Type 2 names the item at actionDefs[id - 1], and
     * type 3 the stage.
     */
    private void drawMessages() {
        String text = "";
        int y = 286;
        for (int i = 0; i < 2; i++) {
            if (battleState.messageIds[i] >= 0) {
                switch (battleState.messageTypes[i]) {
                    case 0:
                        text = "\u9b54\u6cd5\u4e0d\u8db3.";
                        break;
                    case 1:
                        text = "\u73b0\u5728\u8fd8\u4e0d\u80fd\u4f7f\u7528.";
                        break;
                    case 2:
                        text = new StringBuffer("\u83b7\u5f97[").append(unitBehavior.actionDefs[battleState.messageIds[i] - 1].name).append("]").toString();
                        break;
                    case 3:
                        text = camera.stageNames[battleState.messageIds[i]];
                        break;
                    default:
                        break;
                }
                screenRenderer.drawAlignedText(5, y + 1, text, painter.rgb(255, 255, 255), 0, 0, false);
                battleState.messageTimers[i]++;
                if (battleState.messageTimers[i] > 20) {
                    battleState.messageTimers[i] = 0;
                    battleState.messageIds[i] = -1;
                }
                y -= 15;
            }
        }
    }

    /**
     * Shifts slot 0 into slot 1 and puts the new message in slot 0 with its timer at 0, so at most
     * two show. Ids are stored as bytes, and drawMessages skips any entry whose id is negative.
     */
    public final void pushMessage(int type, int id) {
        battleState.messageCount++;
        if (battleState.messageCount >= 2) {
            battleState.messageCount = 2;
        }
        // move the current message into the second slot
        for (int i = 0; i <= 0; i++) {
            battleState.messageIds[1] = battleState.messageIds[0];
            battleState.messageTypes[1] = battleState.messageTypes[0];
            battleState.messageTimers[1] = battleState.messageTimers[0];
        }
        battleState.messageIds[0] = (byte) id;
        battleState.messageTypes[0] = (short) type;
        battleState.messageTimers[0] = 0;
    }

    /**
     * Icon 297 sits in a black patch at the left, just above the last map row, and 20 pixels lower
     * for opcode 25.
     */
    private void drawCornerIcon() {
        Sprite icon = imageLoader.load(297, true);
        int offset = 0;
        if (game.scriptOpcode == 25) {
            offset = 20;
        }
        painter.fillRect(0, camera.map.originY + (camera.map.rows - 1) * camera.map.tileHeight - 11 + offset, 36, 1, 0);
        painter.fillRect(0, camera.map.originY + (camera.map.rows - 1) * camera.map.tileHeight - 10 + offset, 37, 10, 0);
        screenRenderer.drawClippedImage(1, camera.map.originY + (camera.map.rows - 1) * camera.map.tileHeight - 9 + offset,
                icon.width, icon.height, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 0);
    }

    private void drawStatusDialog() {
        painter.drawRect(45, 97, 150, 145, painter.rgb(89, 46, 30));
        painter.drawRect(46, 98, 148, 143, painter.rgb(255, 255, 255));
        painter.fillRect(47, 99, 147, 142, painter.rgb(255, 216, 139));
        painter.drawRect(49, 101, 142, 118, painter.rgb(176, 131, 108));
        painter.fillRect(50, 102, 141, 117, painter.rgb(254, 249, 157));
        // The revive count is spliced into the dialog text from options.revives.
        final String label = new StringBuffer("还能复活").append(screenRenderer.options.revives).append("次。暂时变为无敌状态。").toString();
        screenRenderer.drawWrappedText(label, 61, 110, 18, 20, null, 0, 0, 0, 0, false);
        painter.drawRect(99, 222, 42, 19, painter.rgb(176, 131, 108));
        painter.fillRect(100, 223, 41, 18, painter.rgb(254, 249, 157));
        screenRenderer.drawAlignedText(120, 225, assets.okLabel, painter.rgb(89, 46, 30), 0, 1, true);
    }

    /**
     * toMenu false draws the full panel, title tab and back label; true draws a smaller box
     * shifted 10 pixels right. In panel mode around (120, 160), the title is at y 112 and the
     * first character at (58, 132).
     */
    public final void drawHelpPage(final boolean toMenu, final boolean showPager) {
        int offsetX = 0;
        int offsetY;
        if (!toMenu) {
            drawPanelFrame();
            painter.drawRect(screenRenderer.centerX - 36, screenRenderer.centerY - 69, 72, 19, painter.rgb(255, 216, 139));
            painter.fillRect(screenRenderer.centerX - 35, screenRenderer.centerY - 68, 71, 18, painter.rgb(207, 129, 90));
            painter.drawString(screenRenderer.centerX - 35, screenRenderer.centerY - 66, "游戏介绍", painter.rgb(254, 249, 157));
            screenRenderer.drawAlignedText(220, 300, "返回", painter.rgb(255, 255, 255), 0, 1, false);
            offsetY = 37;
        } else {
            painter.drawRect(screenRenderer.centerX - 57, screenRenderer.centerY - 59, 128, 127, painter.rgb(176, 131, 108));
            painter.fillRect(screenRenderer.centerX - 56, screenRenderer.centerY - 58, 127, 126, painter.rgb(254, 249, 157));
            offsetX = 10;
            offsetY = 33;
        }
        game.graphics.setColor(89, 46, 30);
        game.graphics.drawString(helpTitles[selectedItem], 120, screenRenderer.centerY + offsetY - 85, Graphics.HCENTER | Graphics.TOP);
        if (selectedItem != 15) {
            int row = 0;
            int column = 0;
            for (int i = 0; i < helpTexts[selectedItem].length(); ++i) {
                char c;
                // '|' starts a new line
                if ((c = helpTexts[selectedItem].charAt(i)) == '|') {
                    ++row;
                    // column is set to -1 so the increment below puts the next glyph at column 0 of
                    // the new row.
                    column = -1;
                } else {
                    final char[] value = {c};
                    final String glyph = new String(value);
                    game.graphics.drawString(glyph, screenRenderer.centerX + offsetX - 62 + (column << 4), screenRenderer.centerY + offsetY - 65 + row * 17, 0);
                }
                ++column;
            }
        }
        if (showPager) {
            // The pager reads "< n - 13 >", with n = selectedItem + 1.
            final String pagerText = new StringBuffer("< ").append(selectedItem + 1).append(" - ").append(13).append(" >").toString();
            screenRenderer.drawAlignedText(screenRenderer.centerX + offsetX, screenRenderer.centerY + offsetY + 36, pagerText, painter.rgb(89, 46, 30), 0, 1, true);
        }
    }

    /**
     * Draws count stepped bars, each 4 pixels apart and 3 pixels taller than the last. Bar i starts
     * at y - 3i with height 5 + 3i, so every bar bottom lines up at y + 5. With filled set the
     * inner fill is white, otherwise grey.
     */
    private void drawBars(final int x, final int y, final int count, final boolean filled) {
        for (int i = 0; i < count; ++i) {
            painter.fillRect(x + (i << 2), y - i * 3, 4, 5 + i * 3, painter.rgb(51, 51, 51));
            if (filled) {
                painter.fillRect(x + 1 + (i << 2), y + 1 - i * 3, 2, 3 + i * 3, painter.rgb(255, 255, 255));
            } else {
                painter.fillRect(x + 1 + (i << 2), y + 1 - i * 3, 2, 3 + i * 3, painter.rgb(153, 153, 153));
            }
        }
    }

    /**
     * Draws the settings rows: labels for rows 0 and 2, volume bars and speed bars. With toMenu
     * the page is offset by 5 and 8 and only the title tab is drawn; otherwise the full panel is
     * drawn. The arrow gap jitters as in the main menu.
     */
    public final void drawSettingsPage(final boolean toMenu, final boolean showArrows) {
        final Sprite menuSheet = imageLoader.load(226, true);
        final Sprite labelSheet = imageLoader.load(227, true);
        int offsetX = 0;
        int offsetY = 17;
        int gap = 0;
        switch (frameCounter % 3) {
            case 0: {
                gap = 12;
                break;
            }
            case 1: {
                gap = 17;
                break;
            }
            case 2: {
                gap = 13;
                break;
            }
        }
        if (toMenu) {
            offsetX = 5;
            offsetY = 8;
            painter.fillRect(screenRenderer.centerX - 35 + 7, screenRenderer.centerY - 68 + 8, 71, 18, painter.rgb(207, 129, 90));
            painter.drawString(screenRenderer.centerX - 35 + 7, screenRenderer.centerY - 66 + 8, "游戏设置", painter.rgb(254, 249, 157));
        } else {
            drawPanelFrame();
            painter.drawRect(screenRenderer.centerX - 36, screenRenderer.centerY - 69, 72, 19, painter.rgb(255, 216, 139));
            painter.fillRect(screenRenderer.centerX - 35, screenRenderer.centerY - 68, 71, 18, painter.rgb(207, 129, 90));
            painter.drawString(screenRenderer.centerX - 35, screenRenderer.centerY - 66, "游戏设置", painter.rgb(254, 249, 157));
            screenRenderer.drawAlignedText(220, 300, "返回", painter.rgb(255, 255, 255), 0, 1, false);
        }
        for (int i = 0; i < 3; ++i) {
            if (selectedItem == i && i != 1) {
                painter.drawSprite(screenRenderer.centerX + offsetX - 40, screenRenderer.centerY + offsetY - 40 + i * 18, 42, 14, labelSheet, 0, i * 14, 0);
            } else if (i != 1) {
                painter.drawSprite(screenRenderer.centerX + offsetX - 40, screenRenderer.centerY + offsetY - 40 + i * 18, 42, 14, labelSheet, 0, i * 14, 0);
            }
        }
        // Five grey outlines are drawn first, then the filled bars are laid over them. Volume
        // shows 0 to 5 filled bars and speed shows speed + 1.
        drawBars(screenRenderer.centerX + offsetX + 4, screenRenderer.centerY + offsetY - 30, 5, false);
        drawBars(screenRenderer.centerX + offsetX + 4, screenRenderer.centerY + offsetY - 30, screenRenderer.progress.volume, true);
        drawBars(screenRenderer.centerX + offsetX + 4, screenRenderer.centerY + offsetY + 2 + 1, 5, false);
        drawBars(screenRenderer.centerX + offsetX + 4, screenRenderer.centerY + offsetY + 2 + 1, screenRenderer.progress.speed + 1, true);
        if (showArrows) {
            if (arrowStep == 1) {
                // Arrows move down 32 pixels per row, close to the 33-pixel gap between the volume
                // and speed bars.
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX - 30 - gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 0, 5);
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX + 35 + gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 2048, 3);
            } else if (arrowStep == 2) {
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX - 30 - gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 0, 5);
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX + 35 + gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 2048, 3);
            } else if (arrowStep == 3) {
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX - 30 - gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 0, 5);
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX + 35 + gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 14, 7, menuSheet, 16, 147, 0, 0, 2048, 3);
            } else {
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX - 30 - gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 13, 18, menuSheet, 0, 141, 0, 0, 0, 5);
                screenRenderer.drawImageRegion(screenRenderer.centerX + offsetX + 35 + gap, screenRenderer.centerY + offsetY - 30 + (selectedItem << 5), 13, 18, menuSheet, 0, 141, 0, 0, 2048, 3);
            }
        }
    }

    /**
     * Help paging: left and right wrap over the 13 pages, and back returns to the strip at page 0.
     * The key is always cleared.
     */
    public final boolean handleNavigation(final IntValue event) {
        switch (event.value) {
            case -7: {
                menuPage = 0;
                selectedItem = 0;
                break;
            }
            case Canvas.KEY_NUM6:
            case -4: {
                selectedItem = ScreenRenderer.wrapIndex(selectedItem, 13, true);
                break;
            }
            case Canvas.KEY_NUM4:
            case -3: {
                selectedItem = ScreenRenderer.wrapIndex(selectedItem, 13, false);
                break;
            }
        }
        event.value = 0;
        return false;
    }

    /**
     * Creates the looping title player once, with loop count -1 meaning endless. Each call sets
     * the volume to volume * 20, so 3 gives 60 and 5 gives 100, then starts it. IO and media
     * errors are only printed.
     */
    public final void playBgm() {
        try {
            if (bgmPlayer == null) {
                bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/r/sound/title_bgm.mid"), "audio/midi");
                bgmPlayer.prefetch();
                volumeControl = (VolumeControl) bgmPlayer.getControl("VolumeControl");
                bgmPlayer.setLoopCount(-1);
            }
            volumeControl.setLevel(screenRenderer.progress.volume * 20);
            bgmPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void stopBgm() {
        // 400 is Player.STARTED, so only a playing player is stopped, closed and dropped; a player
        // that exists but is not started stays as it is.
        if (bgmPlayer != null && bgmPlayer.getState() == 400) {
            try {
                bgmPlayer.stop();
                bgmPlayer.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            bgmPlayer = null;
        }
    }

    /**
     * Settings keys: up and down move over two rows. Right and left change the volume (0 to 5,
     * wrapping) or the speed (five steps, applied through setSpeed), and saveProgress runs after
     * each change. Volume 0 stops the music; any other volume restarts it at the new level.
     */
    public final boolean handleSelection(final IntValue event) {
        switch (event.value) {
            case -7: {
                menuPage = 0;
                break;
            }
            case Canvas.KEY_NUM8:
            case -2: {
                selectedItem = ScreenRenderer.wrapIndex(selectedItem, 2, true);
                arrowStep = 0;
                break;
            }
            case Canvas.KEY_NUM2:
            case -1: {
                selectedItem = ScreenRenderer.wrapIndex(selectedItem, 2, false);
                arrowStep = 0;
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                arrowStep = 0;
                if (selectedItem == 0) {
                    ++this.screenRenderer.progress.volume;
                    if (this.screenRenderer.progress.volume > 5) {
                        this.screenRenderer.progress.volume = 0;
                    }
                    if (this.screenRenderer.progress.volume == 0) {
                        this.stopBgm();
                    } else {
                        this.playBgm();
                    }
                }
                if (selectedItem == 1) {
                    screenRenderer.progress.speed = ScreenRenderer.wrapIndex(screenRenderer.progress.speed, 5, true);
                    this.setSpeed(this.screenRenderer.progress.speed);
                } else if (selectedItem == 3) {
                    screenRenderer.progress.mode = ScreenRenderer.wrapIndex(screenRenderer.progress.mode, 3, true);
                    this.setSpeed(this.screenRenderer.progress.speed);
                } else if (selectedItem == 4) {
                    credits += 10;
                    if (credits > 1000) {
                        credits = 10000;
                    }
                }
                screenRenderer.saveProgress();
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                arrowStep = 0;
                if (selectedItem == 0) {
                    --this.screenRenderer.progress.volume;
                    if (this.screenRenderer.progress.volume < 0) {
                        this.screenRenderer.progress.volume = 5;
                    }
                    if (this.screenRenderer.progress.volume == 0) {
                        this.stopBgm();
                    } else {
                        this.playBgm();
                    }
                }
                if (selectedItem == 1) {
                    screenRenderer.progress.speed = ScreenRenderer.wrapIndex(screenRenderer.progress.speed, 5, false);
                    this.setSpeed(this.screenRenderer.progress.speed);
                } else if (selectedItem == 3) {
                    screenRenderer.progress.mode = ScreenRenderer.wrapIndex(screenRenderer.progress.mode, 3, false);
                    this.setSpeed(this.screenRenderer.progress.speed);
                } else if (selectedItem == 4) {
                    credits -= 10;
                    if (credits < 0) {
                        credits = 0;
                    }
                }
                screenRenderer.saveProgress();
                break;
            }
        }
        event.value = 0;
        return false;
    }

    public final void tick() {
        ++elapsed;
    }

    /**
     * Three 1-pixel outlines from 136 by 164 around the centre, a fill, and an inner box starting
     * 50 pixels above centre that holds the page content.
     */
    private void drawPanelFrame() {
        painter.drawRect(screenRenderer.centerX - 68, screenRenderer.centerY - 73, 136, 164, painter.rgb(89, 46, 30));
        painter.drawRect(screenRenderer.centerX - 67, screenRenderer.centerY - 72, 134, 162, painter.rgb(89, 46, 30));
        painter.drawRect(screenRenderer.centerX - 66, screenRenderer.centerY - 71, 132, 160, painter.rgb(89, 46, 30));
        painter.fillRect(screenRenderer.centerX - 66, screenRenderer.centerY - 71, 133, 161, painter.rgb(203, 160, 98));
        painter.drawRect(screenRenderer.centerX - 64, screenRenderer.centerY - 50, 128, 136, painter.rgb(89, 46, 30));
        painter.fillRect(screenRenderer.centerX - 63, screenRenderer.centerY - 49, 127, 135, painter.rgb(255, 216, 139));
    }

    public final void loadStages() {
        final byte[] bytes = byteReader.readBlock(2);
        int index = 0;
        stages = new StageData[13];
        int offset = 2;
        // each record: 16 fixed bytes, a one-byte length, then that many bytes
        while (index < 13) {
            stages[index] = new StageData();
            ByteReader.readString(bytes, offset, 16);
            offset += 16;
            // Each record takes 17 bytes plus its length, so a length byte of 5 makes it 22 bytes.
            final short length = (short) ByteReader.readInt(bytes, offset, 1);
            ++offset;
            ByteReader.readString(bytes, offset, length);
            offset += length;
            ++index;
        }
    }

    public final void unloadStages() {
        for (int i = 0; i < 13; ++i) {
            stages[i] = null;
        }
        stages = null;
    }

    /**
     * Base periods 160, 140, 120, 100 and 80 for indexes 0 to 4, and 80 for any other value, each
     * reduced by 60. Index 2 therefore gives 60 and index 4 gives 20.
     */
    public final void setSpeed(final int index) {
        switch (index) {
            case 0: {
                skillCooldown.framePeriod = 160;
                break;
            }
            case 1: {
                skillCooldown.framePeriod = 140;
                break;
            }
            case 2: {
                skillCooldown.framePeriod = 120;
                break;
            }
            case 3: {
                skillCooldown.framePeriod = 100;
                break;
            }
            case 4: {
                skillCooldown.framePeriod = 80;
                break;
            }
            default: {
                skillCooldown.framePeriod = 80;
                break;
            }
        }
        skillCooldown.framePeriod -= 60;
    }

    /**
     * Prepares the map: centres the image, loads the five animations, resets all 39 stage icons,
     * the cursor and the marker, and starts state 4, the fade-in. Unless App.restored, the group-0
     * nodes (0, 1 and 2) are revealed with their icons in group 0.
     */
    private void enterWorldMap() {
        final Sprite mapImage = imageLoader.load(214, false);
        (dialogPanel = game.createPanel()).open();
        dialogPanel.render();
        imageLoader.load(214, false);
        // Negative origins centre a larger map: a 400-pixel-wide map gives (240 - 400) >> 1 = -80.
        scroller.originX = (short) (240 - mapImage.width >> 1);
        scroller.originY = (short) (320 - mapImage.height >> 1);
        dialogPanel.render();
        scroller.state = 4;
        for (int i = 0; i < 5; ++i) {
            spriteRenderer.loadSprite("worldmap", i, scroller.animations[i]);
        }
        dialogPanel.render();
        for (int index = 0; index < 39; ++index) {
            SpriteRenderer.resetState(scroller.stageIcons[index]);
        }
        SpriteRenderer.resetState(scroller.cursor);
        SpriteRenderer.resetState(scroller.marker);
        if (!App.restored) {
            // reveal the stages of chapter 0
            for (int i = 0; i < 38; ++i) {
                if (this.mapNodes[i][7] == 0) {
                    if (!this.screenRenderer.options.revealed[i]) {
                        this.screenRenderer.options.revealed[i] = true;
                        SpriteRenderer.setGroup(this.scroller.animations[this.mapNodes[i][8]], this.scroller.stageIcons[i], 0);
                    }
                }
            }
        }
        dialogPanel.render();
        game.finishLoading();
        painter.data = null;
        game.loadingScreen = null;
    }

    private void drawWorldMap() {
        final Sprite mapImage = imageLoader.load(214, true);
        final Sprite banner = imageLoader.load(319, true);
        // Half of the map's excess height over 240 centres stage coordinates. For a 400-pixel-high
        // map, mapMarginY is 80.
        final int mapMarginY = mapImage.height - 240 >> 1;
        painter.clear();
        screenRenderer.drawImageRegion(scroller.originX + scroller.offsetX, scroller.originY + scroller.offsetY, mapImage.width, mapImage.height, mapImage, 0, 0, 0, 0, 0, 0);
        // The stage name banner goes at the top when the cursor node is drawn below y 140, and at
        // the bottom otherwise, so it does not cover the cursor.
        if (mapNodes[screenRenderer.options.stage][1] + scroller.originY + scroller.offsetY + 10 + mapMarginY > 140) {
            painter.drawSprite((240 - banner.width) / 2, 20, banner.width, banner.height, banner, 0, 0, 0);
            this.screenRenderer.drawAlignedText(120, 24, camera.stageNames[screenRenderer.options.stage], painter.rgb(255, 255, 255), 0, 1, false);
        } else {
            painter.drawSprite((240 - banner.width) / 2, 270, banner.width, banner.height, banner, 0, 0, 0);
            this.screenRenderer.drawAlignedText(120, 274, camera.stageNames[screenRenderer.options.stage], painter.rgb(255, 255, 255), 0, 1, false);
        }
        final Sprite iconMapImage = imageLoader.load(214, true);
        final int iconMarginX = iconMapImage.width - 240 >> 1;
        final int iconMarginY = iconMapImage.height - 240 >> 1;
        for (int i = 0; i < 38; ++i) {
            if (this.screenRenderer.options.revealed[i]) {
                if (this.screenRenderer.options.cleared[i]) {
                    // links to later stages that are revealed and open
                    for (int j = 2; j <= 5; ++j) {
                        byte target;
                        if ((target = (byte) this.mapNodes[i][j]) > i && this.screenRenderer.options.revealed[target] && (this.mapNodes[target][8] != 2 || this.screenRenderer.options.unlocked[this.mapNodes[target][7]])) {
                            this.spriteRenderer.drawFrame(this.scroller.animations[4], (short) target, 0, this.scroller.originX + this.scroller.offsetX + (iconMapImage.width >> 1), this.scroller.originY + this.scroller.offsetY + (iconMapImage.height >> 1) + 10, false);
                        }
                    }
                }
                this.spriteRenderer.drawAnim(this.scroller.animations[this.mapNodes[i][8]], this.scroller.stageIcons[i], this.mapNodes[i][0] + this.scroller.originX + this.scroller.offsetX + iconMarginX, this.mapNodes[i][1] + this.scroller.originY + this.scroller.offsetY + 10 + iconMarginY, false);
            }
        }
        final Sprite cursorMapImage = imageLoader.load(214, true);
        final int cursorMarginX = cursorMapImage.width - 240 >> 1;
        final int cursorMarginY = cursorMapImage.height - 240 >> 1;
        this.spriteRenderer.drawAnim(this.scroller.animations[3], this.scroller.cursor, this.mapNodes[this.screenRenderer.options.stage][0] + this.scroller.originX + this.scroller.offsetX + cursorMarginX, this.mapNodes[this.screenRenderer.options.stage][1] + this.scroller.originY + this.scroller.offsetY + cursorMarginY + 5, false);
        switch (scroller.state) {
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                break;
            }
            case 6: {
                painter.drawRect(52, 87, 136, 164, painter.rgb(89, 46, 30));
                painter.drawRect(53, 88, 134, 162, painter.rgb(89, 46, 30));
                painter.drawRect(54, 89, 132, 160, painter.rgb(89, 46, 30));
                painter.fillRect(54, 89, 133, 161, painter.rgb(203, 160, 98));
                painter.drawRect(56, 91, 128, 136, painter.rgb(89, 46, 30));
                painter.fillRect(57, 92, 127, 135, painter.rgb(255, 216, 139));
                this.screenRenderer.drawAlignedText(120, 130, "返回到", painter.rgb(89, 46, 30), 0, 1, false);
                this.screenRenderer.drawAlignedText(120, 150, "主菜单吗？", painter.rgb(89, 46, 30), 0, 1, false);
                if (scroller.choice == 0) {
                    painter.drawRect(65, 230, 42, 19, painter.rgb(89, 46, 30));
                    painter.fillRect(66, 231, 41, 18, painter.rgb(254, 249, 157));
                } else {
                    painter.drawRect(132, 230, 42, 19, painter.rgb(89, 46, 30));
                    painter.fillRect(133, 231, 41, 18, painter.rgb(254, 249, 157));
                }
                this.screenRenderer.drawAlignedText(86, 233, "是", painter.rgb(89, 46, 30), 0, 1, scroller.choice == 0);
                this.screenRenderer.drawAlignedText(153, 233, "否", painter.rgb(89, 46, 30), 0, 1, scroller.choice != 0);
                break;
            }
            case 4:
            case 5: {
                painter.blendRect(0, 0, 240, 320, painter.rgb(0, 0, 0), scroller.fade, 16);
                break;
            }
        }
    }

    /**
     * Starts the unlock animation (state 3, cursor group 1) when a pending stage's group is still
     * locked; updateStages completes it when that animation ends.
     */
    private void onStageLocked() {
        if (screenRenderer.options.pendingStage != 0 && !screenRenderer.options.unlocked[mapNodes[screenRenderer.options.pendingStage][7]]) {
            scroller.state = 3;
            SpriteRenderer.setGroup(scroller.animations[3], scroller.cursor, 1);
        }
    }

    /**
     * Advances every revealed icon. A finished clear animation (group 3) becomes group 1 and may
     * start the next group's reveal or move the cursor; a finished reveal (group 2) becomes group
     * 0. For example, clearing node 2 finds node 3 in group 1, so nodes 3 to 6 are revealed.
     */
    private void updateStages() {
        byte node = 0;
        while (node < 38) {
            if (this.screenRenderer.options.revealed[node]) {
                if (this.spriteRenderer.advanceFrame(this.scroller.animations[this.mapNodes[node][8]], this.scroller.stageIcons[node])) {
                    switch (this.scroller.stageIcons[node].group) {
                        case 3: {
                            SpriteRenderer.setGroup(this.scroller.animations[this.mapNodes[node][8]], this.scroller.stageIcons[node], 1);
                            short revealing = 0;
                            // the next regular stage starts a later chapter
                            search:
                            {
                                if (this.mapNodes[node][8] != 2) {
                                    for (int i = node + 1; i < 38; ++i) {
                                        if (this.mapNodes[i][8] != 2) {
                                            if (this.mapNodes[node][7] < this.mapNodes[i][7]) {
                                                this.scroller.state = 2;
                                                this.scroller.pendingGroup = (byte) this.mapNodes[i][7];
                                                revealing = 1;
                                                break search;
                                            }
                                            break;
                                        }
                                    }
                                }
                                revealing = 0;
                            }
                            // With no pending stage, the current stage becomes node. It then moves to
                            // the last forward link, from any cleared stage at or after node, whose
                            // target is not kind 2 or has its column 7 entry unlocked.
                            if (revealing == 0) {
                                if (this.screenRenderer.options.pendingStage == 0) {
                                    this.screenRenderer.options.stage = (short) node;
                                    for (int j = node; j < 38; ++j) {
                                        if (this.screenRenderer.options.cleared[j]) {
                                            for (int k = 2; k <= 5; ++k) {
                                                short next;
                                                if ((next = this.mapNodes[j][k]) > j && (this.mapNodes[next][8] != 2 || this.screenRenderer.options.unlocked[this.mapNodes[next][7]])) {
                                                    this.screenRenderer.options.stage = next;
                                                }
                                            }
                                        }
                                    }
                                }
                                this.onStageLocked();
                            }
                            break;
                        }
                        case 2: {
                            SpriteRenderer.setGroup(this.scroller.animations[this.mapNodes[node][8]], this.scroller.stageIcons[node], 0);
                            break;
                        }
                    }
                }
            }
            ++node;
        }
        // When the cursor's unlock animation ends, the cursor jumps to the pending stage, that
        // stage's group is unlocked, and browsing resumes.
        if (spriteRenderer.advanceFrame(this.scroller.animations[3], this.scroller.cursor) && this.scroller.cursor.group == 1) {
            this.screenRenderer.options.stage = this.screenRenderer.options.pendingStage;
            this.screenRenderer.options.unlocked[this.mapNodes[this.screenRenderer.options.pendingStage][7]] = true;
            this.screenRenderer.options.pendingStage = 0;
            SpriteRenderer.setGroup(this.scroller.animations[3], this.scroller.cursor, 0);
            this.scroller.state = 0;
        }
    }

    /**
     * Screen shake requested by boss summons (UnitBehavior2) on every tick: this frame is shown up
     * to 2 + strength pixels to the left or right (App.paint).
     */
    public final void shake(int strength) {
        game.shake = game.randomInt(-2 - strength, 2 + strength);
    }

    /**
     * Called by scripts after the hero's skills are reset (ScriptInterpreter); the combo counter
     * and its icon start over, the rest of the HUD redraws from the player state.
     */
    public final void resetHud() {
        battleState.comboActive = false;
        battleState.comboCount = 0;
        battleState.recordDisplay = 0;
    }
}
