package velmevio;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The host: the Canvas that owns every helper, the 240x320 back buffer and the frame loop.
 * instance is set before any helper is built, because helpers capture it on construction.
 */
final class App extends Canvas implements Runnable {

    static App instance;

    static boolean cheatsOn = false;
    static boolean demoMode = false;
    static boolean introEnabled = true;
    static boolean newGamePlus = false;
    static boolean restored = false;
    static boolean simpleDraw = false;

    GameCanvas gameCanvas;
    SkillCooldown skillCooldown;
    ScreenRenderer screenRenderer;
    ByteReader byteReader;
    ImageLoader imageLoader;
    Painter painter;
    SpriteRenderer spriteRenderer;
    EntityManager entityManager;
    PlayerActions playerActions;
    ActionDispatcher actionDispatcher;
    ActorStateMachine2 actorStateMachine2;
    ActorStateMachine actorStateMachine;
    MobStateHandler mobStateHandler;
    UnitBehavior unitBehavior;
    UnitBehavior2 unitBehavior2;
    Camera camera;
    Board board;
    Controller controller;
    Battle battle;
    MapRenderer mapRenderer;
    EmoteController emoteController;
    Assets assets;
    Projectile projectiles;
    StatusReset statusReset;
    StateTracker stateTracker;

    /** Back buffer; mutable so readPixels can read it back. */
    Image buffer;
    Graphics graphics;

    boolean[] keyStates = new boolean[16];
    boolean muted;
    boolean paused;
    long startTime;
    /** Script opcode currently waited on (20, 25, 27, 50 ...). */
    int scriptOpcode;
    String scriptText;
    /** Typewriter and fade counter. */
    IntValue counter = new IntValue(0);
    /** Scene phase; -1 means idle. */
    int sceneStage = -1;
    int sceneMode;
    boolean fadingIn;
    /** A script is running, so the menu key is blocked. */
    boolean scriptBusy;
    Actor scriptActor;
    Timeline waitStart = new Timeline();
    int waitTicks;
    boolean cameraLocked;
    boolean[] cleared = new boolean[16];
    boolean actionPending;
    boolean newGame;
    int gold;
    boolean dialogActive;
    int selectedIndex;
    int countdown;
    int specialMode;
    boolean freeMode;
    boolean stageCleared;
    boolean pendingClear;
    boolean hudHidden;
    boolean showMarkers;
    int fadeCount;
    int fadeStep;
    boolean plainBackground;
    boolean peaceful;
    boolean bossFight;
    boolean running;
    boolean allowExit;
    boolean resetRequested;
    Image mapCache;
    Image backdrop;
    /** The current loading panel, dropped after a load. */
    DialogPanel loadingScreen;

    private Random random = new Random();
    /** Frame loop runs while set. */
    volatile boolean active;
    /** Horizontal offset of the frame on screen for one frame (GameCanvas.shake). */
    int shake;

    App() {
        instance = this;
        setFullScreenMode(true);
        buffer = Image.createImage(240, 320);
        graphics = buffer.getGraphics();

        painter = new Painter();
        byteReader = new ByteReader();
        imageLoader = new ImageLoader();
        screenRenderer = new ScreenRenderer();
        spriteRenderer = new SpriteRenderer();
        skillCooldown = new SkillCooldown();
        entityManager = new EntityManager();
        playerActions = new PlayerActions();
        actionDispatcher = new ActionDispatcher();
        actorStateMachine2 = new ActorStateMachine2();
        actorStateMachine = new ActorStateMachine();
        mobStateHandler = new MobStateHandler();
        unitBehavior = new UnitBehavior();
        unitBehavior2 = new UnitBehavior2();
        camera = new Camera();
        board = new Board();
        controller = new Controller();
        battle = new Battle();
        mapRenderer = new MapRenderer();
        emoteController = new EmoteController();
        assets = new Assets();
        projectiles = new Projectile();
        statusReset = new StatusReset();
        stateTracker = new StateTracker();
        gameCanvas = new GameCanvas();

        spriteRenderer.bindServices();
        screenRenderer.bindRefs();
        mapRenderer.init();
        battle.init();
        emoteController.bindServices();
        entityManager.bindHandlers();
        actionDispatcher.bindHandlers();
        actorStateMachine2.bindServices();
        actorStateMachine.bindServices();
        projectiles.bindServices();
        mobStateHandler.bindServices();
        unitBehavior.bindSubsystems();
        unitBehavior2.bindReferences();
        skillCooldown.bindServices();
        gameCanvas.bindHostFields();
    }

    /** Loop thread: start on slot 7, then update, draw and sleep out the frame period. */
    public void run() {
        active = true;
        skillCooldown.start();
        while (active) {
            if (skillCooldown.enabled) {
                skillCooldown.update();
                // After exit() the display is gone: a last frame would wait forever in serviceRepaints.
                if (active)
                    skillCooldown.finishFrame();
            }
            long wait = skillCooldown.enabled ? skillCooldown.framePeriod - (now() - skillCooldown.startTime) : skillCooldown.framePeriod;
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, shake, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        skillCooldown.pressedKey.value = keyCode;
        skillCooldown.heldKey = keyCode;
        skillCooldown.pressTime = now();
    }

    protected void keyReleased(int keyCode) {
        skillCooldown.releasedKey = keyCode;
        skillCooldown.repeatKey.value = 0;
        skillCooldown.repeating = false;
    }

    protected void hideNotify() {
        skillCooldown.pause();
    }

    protected void showNotify() {
        skillCooldown.resume();
    }

    /** The first frame starts black. */
    void beginFrame() {
        painter.clear();
    }

    /** Pushes the back buffer to the screen before returning, under a requested flash and shaken. */
    void endFrame() {
        if (painter.flashCount > 0) {
            painter.flashCount--;
            painter.blendRect(0, 0, 240, 320, 0xFFFFFF, painter.flashStrength, 32);
        }
        repaint();
        serviceRepaints();
        shake = 0;
    }

    void setStartTime(long time) {
        startTime = time;
    }

    boolean hasElapsed(Timeline mark, int ms) {
        return now() - mark.time >= ms;
    }

    int[] readPixels(int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        buffer.getRGB(pixels, 0, w, x, y, w, h);
        return pixels;
    }

    /** Random number in lo..hi inclusive. */
    int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /** Random number in 0..n-1. */
    int roll(int n) {
        return random.nextInt(n);
    }

    int nextRandom() {
        return random.nextInt();
    }

    /** The loading panel: created, bound and kept as the current one. */
    DialogPanel createPanel() {
        DialogPanel panel = new DialogPanel();
        panel.bindServices();
        loadingScreen = panel;
        return panel;
    }

    ScriptInterpreter createScript() {
        ScriptInterpreter script = new ScriptInterpreter();
        script.bindSubsystems();
        return script;
    }

    Animator createAnimator() {
        return new Animator();
    }

    /** Skill managers are the one UnitBehavior2. */
    UnitBehavior2 obtainSkillManager() {
        return unitBehavior2;
    }

    void releaseSkillManager() {
    }

    /** After a long load: resync the frame clock and drop the input gathered meanwhile. */
    void finishLoading() {
        skillCooldown.startTime = now();
        skillCooldown.pressedKey.value = 0;
        skillCooldown.repeatKey.value = 0;
        skillCooldown.releasedKey = 0;
        skillCooldown.heldKey = 0;
    }

    /** Saves the game in play: the options, then the hero and the story flags. */
    void save() {
        screenRenderer.saveOptions();
        screenRenderer.saveGame();
    }

    /** Leaving play (slot 3): a camera lock and the script's actor do not carry over to the next level. */
    void reset() {
        cameraLocked = false;
        scriptActor = null;
    }

    static void setRect(Rect r, int x, int y, int w, int h) {
        r.x = x;
        r.y = y;
        r.width = w;
        r.height = h;
    }

    static void setPoint(Sweep p, int x, int y) {
        p.x = x;
        p.y = y;
    }

    static boolean contains(Rect r, Sweep p) {
        return p.x >= r.x && p.x < r.x + r.width && p.y >= r.y && p.y < r.y + r.height;
    }

    /** Writes the overlap of a and b into out; false when they do not overlap. */
    static boolean intersect(Rect out, Rect a, Rect b) {
        int x1 = Math.max(a.x, b.x);
        int y1 = Math.max(a.y, b.y);
        int x2 = Math.min(a.x + a.width, b.x + b.width);
        int y2 = Math.min(a.y + a.height, b.y + b.height);
        if (x2 <= x1 || y2 <= y1)
            return false;
        setRect(out, x1, y1, x2 - x1, y2 - y1);
        return true;
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Integer square root. */
    static int sqrt(int v) {
        int r = 0;
        while ((r + 1) * (r + 1) <= v)
            ++r;
        return r;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Stamps now into t for a later hasElapsed. */
    static void markTime(Timeline t) {
        t.time = now();
    }

    /** Effect id as a short tone (there are no effect sounds) at the settings' volume; none when muted or at 0. */
    static void playSound(int id) {
        if (!instance.muted && instance.screenRenderer.progress.volume > 0) {
            try {
                Manager.playTone(60 + id % 24, 100, instance.screenRenderer.progress.volume * 20);
            } catch (MediaException e) {
            }
        }
    }

    /** Stops the loop and the title music, then quits the MIDlet. */
    static void exit() {
        instance.active = false;
        instance.gameCanvas.stopBgm();
        cMidlet.getInstance().notifyDestroyed();
    }
}
