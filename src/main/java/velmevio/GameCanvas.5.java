package velmevio;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Draws one frame of the screen the caller selects and keeps the per-screen frame counters. Most
 * coordinates below assume a 240x320 screen and are written as literals.
 */
public final class GameCanvas {
    private App engine;
    private Assets assets;
    private Painter painter;
    private ScreenRenderer textRenderer;
    private SkillCooldown audio;
    private DialogPanel batch;
    private SpriteRenderer spriteRenderer;
    private Board commands;
    private PlayerActions world;
    private Controller cacheManager;
    private Camera camera;
    private EntityManager animator;
    private ImageLoader resources;
    private ScriptInterpreter animator2;
    private Battle dialog;
    private Animator animator3;
    private MapRenderer dialogSet;
    private ActionDispatcher cursor2;
    private ByteReader byteUtil;
    private Image[] bgImages;
    private Image background2;
    private Image arrowImage;
    private Image[] buttonImages;
    /**
     * Only a few spots read screenWidth and screenHeight. Most drawing code uses the literals 240
     * and 320 directly, so changing the screen size means changing both.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Shared by two commands. In command 6, 0 shows the prompt and 1 the background page. Command
     * 7 passes it to drawIntro.
     */
    private int exitStep = 0;
    private int frameTick = 0;
    private boolean active = true;
    private int[] comboIndices;
    private Player music;
    private String[] labels;
    public Flags battleState;
    private short phase;
    private BattleInfo homeScreen;
    private Record heroStats;
    private int spawnCounter;
    /**
     * Height of each letterbox bar on command 2 in 10 px units; 3 gives 30 px solid bars.
     */
    private int borderStep;
    public int frameCounter;
    public int coinCount;
    public boolean paused;
    /**
     * Frame counter for command 2. It advances by one each time the period-30 tick fires and wraps
     * at 1000000.
     */
    private int elapsed;
    /**
     * Tick accumulator behind elapsed; it is round-tripped through an IntValue each frame.
     */
    private int pageTimer;
    private int exitCode;
    private int dialogMode;
    /**
     * Read on command 2 as a row selector, with 5 remapped to 7 before use.
     */
    private int bossTimer;
    /**
     * In dialogMode 2, 0 selects the left option and any other value the right. In dialogMode 1 it
     * offsets the sprite row.
     */
    private int confirmIndex;
    private Sprite activeSprite;
    /**
     * Scroll offset in pixels for the credits page. It advances by 2 per frame and resets to 0
     * once it passes 60000.
     */
    private int playTime;
    private VolumeControl volumeControl;
    /**
     * Blink phase for command 1, wrapping at 1000000. That is a multiple of 8, so the blink
     * pattern has no hitch at the wrap.
     */
    private int frameTicks;
    /**
     * Tick accumulator behind frameTicks, handled like pageTimer.
     */
    private int comboCount;
    private Record dataState;
    private Sprite[] mainImages;
    /**
     * Frame index of the story intro, 0 to 239; reaching 240 ends the intro.
     */
    private int currentMap;
    private Sprite[] spriteViews;
    /**
     * Width in pixels of the top intro wipe band. It grows by 24 per frame and resets on the first
     * frame of each wipe phase.
     */
    private int pendingEvent;

    /**
     * command picks what is drawn. 0 and 5 delegate and return. 1 draws two fixed sprites and a
     * blinking sprite. 2 draws the letterboxed sub-page chosen by exitCode. 3 draws the intro or
     * battle view chosen by battleState.mode. 4 draws the world map, 6 the exit prompt, and 7
     * calls drawIntro. Any other command draws nothing. ticks only feeds
     * ScreenRenderer.tickCounter.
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
                // 16777215 is 0xFFFFFF, so the color is white before the sprites are drawn.
                engine.graphics.setColor(16777215);
                painter.drawSprite(0, 0, mainImages[0].width, mainImages[0].height, mainImages[0], 0, 0, 0);
                painter.drawSprite(10, 180, mainImages[1].width, mainImages[1].height, mainImages[1], 0, 0, 0);

                // Drawn only while dataState.state is 1, and then only for 5 of every 8 frameTicks
                // values, which makes it blink.
                if (dataState.state == 1 && frameTicks % 8 < 5) {
                    Sprite sprite = resources.load(290, true);
                    textRenderer.drawImageRegion(textRenderer.selectedIndex,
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
                // tickCounter works on a fresh IntValue built from comboCount with period 100.
                // frameTicks advances one step only when it returns true.
                if (ScreenRenderer.tickCounter(counter = new IntValue(comboCount), 100, ticks)) {
                    frameTicks = (frameTicks + 1) % 1000000;
                }

                // Writing the value back keeps the accumulator between frames. Without it,
                // comboCount would start from the same value on every call.
                comboCount = counter.value;
                break;
            }
            default:
                break;
            case 2: {
                painter.reset();
                // Showing this page while dataState.state is 3 queues state 4 through nextState;
                // state itself is not changed here.
                if (dataState.state == 3) {
                    dataState.nextState = 4;
                }
                // The full sprite is drawn first so the letterbox bars below cover its top and
                // bottom edges.
                this.painter.drawSprite(0, 0, activeSprite.width, activeSprite.height, activeSprite, 0, 0, 0);
                // The letterbox is a solid black bar of borderStep*10 px at the top and at the
                // bottom, each followed by two 10 px blended bands toward the middle. With
                // borderStep 3 the top bar covers y 0 to 30 and its bands 30 to 50. The bottom
                // bands cover 270 to 290 and the bar 290 to 320.
                this.painter.fillRect(0, 0, 240, this.borderStep * 10, 0);
                this.painter.blendRect(0, this.borderStep * 10, 240, 10, 0, 16, 16);
                this.painter.blendRect(0, (this.borderStep + 1) * 10, 240, 10, 0, 28, 16);
                // Mirror of the top bands: the band drawn with 16 touches the bar and the one with
                // 28 lies farther in, as at the top.
                this.painter.blendRect(0, 320 - this.borderStep * 10 - 20, 240, 10, 0, 28, 16);
                this.painter.blendRect(0, 320 - this.borderStep * 10 - 10, 240, 10, 0, 16, 16);
                this.painter.fillRect(0, 320 - this.borderStep * 10, 240, this.borderStep * 10, 0);

                // Sub-page selector: 0 draws a sprite-row menu, 1 drawHelpPage, 2 a background
                // with two buttons, 3 drawSettingsPage and 4 scrolling credits. Other values draw
                // only the bars.
                switch (exitCode) {
                    case 0: {
                        int gap = 0;
                        Sprite sprite = this.resources.load(226, true);

                        // The side arrows jiggle as the gap cycles through 12, 17 and 13. A
                        // negative frameCounter gives a negative remainder, matches no case and
                        // leaves gap at 0.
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

                        // dialogMode 1 shows sprite row confirmIndex + 7, each row 14 px tall.
                        // confirmIndex 0 reads y 98 and confirmIndex 1 reads y 112.
                        if (this.dialogMode == 1) {
                            // coinCount 1, 2 and 3 place the label 10 px left, 10 px right or
                            // centred, tinted, with the small arrows beside it.
                            if (this.coinCount == 1) {
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 10,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (confirmIndex + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                // Both small arrows take the same 14x7 cell at (16,147). They
                                // differ only in side, the 2048 argument and the last argument.
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 25 - gap,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 25 + gap,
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
                                // This break leaves the exitCode switch, so the large arrows at
                                // the end of case 0 are skipped. The same holds for every break
                                // inside case 0.
                                break;
                            } else if (this.coinCount == 2) {
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 10,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (confirmIndex + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 25 - gap,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 25 + gap,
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
                            } else if (this.coinCount == 3) {
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (confirmIndex + 7) * 14,
                                        painter.rgb(128, 128, 128),
                                        32,
                                        256,
                                        4);
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 25 - gap,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 25 + gap,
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
                                // Any other coinCount draws the label untinted with no small
                                // arrows and falls through to the large arrows below.
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex,
                                        270,
                                        60,
                                        14,
                                        sprite,
                                        0,
                                        (confirmIndex + 7) * 14,
                                        0,
                                        0,
                                        0,
                                        4);
                            }
                        } else if (this.dialogMode == 2) {
                            // Framed box centred on (selectedIndex, pageIndex). It is three nested
                            // outlines shrinking by 1 px per side from 136x164, then a fill, then
                            // an inner outline and a lighter inner fill. The outer frame spans x
                            // -68 to +68 and y -73 to +91 around that point.
                            this.painter.drawRect(
                                    this.textRenderer.selectedIndex - 68,
                                    this.textRenderer.pageIndex - 73,
                                    136,
                                    164,
                                    painter.rgb(89, 46, 30));
                            this.painter.drawRect(
                                    this.textRenderer.selectedIndex - 67,
                                    this.textRenderer.pageIndex - 72,
                                    134,
                                    162,
                                    painter.rgb(89, 46, 30));
                            this.painter.drawRect(
                                    this.textRenderer.selectedIndex - 66,
                                    this.textRenderer.pageIndex - 71,
                                    132,
                                    160,
                                    painter.rgb(89, 46, 30));
                            this.painter.fillRect(
                                    this.textRenderer.selectedIndex - 66,
                                    this.textRenderer.pageIndex - 71,
                                    133,
                                    161,
                                    painter.rgb(203, 160, 98));
                            this.painter.drawRect(
                                    this.textRenderer.selectedIndex - 64,
                                    this.textRenderer.pageIndex - 69,
                                    128,
                                    136,
                                    painter.rgb(89, 46, 30));
                            this.painter.fillRect(
                                    this.textRenderer.selectedIndex - 63,
                                    this.textRenderer.pageIndex - 68,
                                    127,
                                    135,
                                    painter.rgb(255, 216, 139));
                            // Three prompt lines 20 px apart, at pageIndex -31, -11 and +9.
                            this.textRenderer.drawAlignedText(
                                    this.textRenderer.selectedIndex,
                                    this.textRenderer.pageIndex - 31,
                                    "游戏会被初始化",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);
                            this.textRenderer.drawAlignedText(
                                    this.textRenderer.selectedIndex,
                                    this.textRenderer.pageIndex - 31 + 20,
                                    "是否进入教学关",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);
                            this.textRenderer.drawAlignedText(
                                    this.textRenderer.selectedIndex,
                                    this.textRenderer.pageIndex - 31 + 40,
                                    "卡？",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    false);

                            // The highlight box follows confirmIndex: 0 marks the left option, any
                            // other value the right. The +7 - 7 terms cancel, so the left box
                            // starts at selectedIndex - 55 and the right at selectedIndex + 12,
                            // both at pageIndex + 70.
                            if (confirmIndex == 0) {
                                this.painter.drawRect(
                                        this.textRenderer.selectedIndex - 55 + 7 - 7,
                                        this.textRenderer.pageIndex + 62 + 8,
                                        42,
                                        19,
                                        painter.rgb(89, 46, 30));
                                this.painter.fillRect(
                                        this.textRenderer.selectedIndex - 54 + 7 - 7,
                                        this.textRenderer.pageIndex + 63 + 8,
                                        41,
                                        18,
                                        painter.rgb(254, 249, 157));
                            } else {
                                this.painter.drawRect(
                                        this.textRenderer.selectedIndex + 19 - 7,
                                        this.textRenderer.pageIndex + 62 + 8,
                                        42,
                                        19,
                                        painter.rgb(89, 46, 30));
                                this.painter.fillRect(
                                        this.textRenderer.selectedIndex + 20 - 7,
                                        this.textRenderer.pageIndex + 63 + 8,
                                        41,
                                        18,
                                        painter.rgb(254, 249, 157));
                            }

                            // The last argument is true only for the option under the highlight
                            // box.
                            this.textRenderer.drawAlignedText(
                                    this.textRenderer.selectedIndex - 27 - 7,
                                    this.textRenderer.pageIndex + 65 + 8,
                                    "是",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    confirmIndex == 0);
                            this.textRenderer.drawAlignedText(
                                    this.textRenderer.selectedIndex + 40 - 7,
                                    this.textRenderer.pageIndex + 65 + 8,
                                    "否",
                                    painter.rgb(89, 46, 30),
                                    0,
                                    1,
                                    confirmIndex != 0);
                            // Placed at a fixed screen point rather than relative to the box, so
                            // it stays bottom-right whatever selectedIndex and pageIndex are.
                            this.textRenderer.drawAlignedText(
                                    220,
                                    300,
                                    "返回",
                                    painter.rgb(255, 255, 255),
                                    0,
                                    1,
                                    false);
                            // Leaves the switch, so no arrows are drawn around this prompt.
                            break;
                        } else {
                            // level equals bossTimer, except that 5 becomes 7. Level 2 has no
                            // sprite row and draws arrowImage instead. Higher levels read row
                            // level - 1, so rows past 2 shift down by one. For example, bossTimer
                            // 5 gives level 7, which reads y (7 - 1) * 14 = 84, and level 3 reads
                            // y 28.
                            int level;
                            if ((level = this.bossTimer) == 5) {
                                level = 7;
                            }

                            if (this.coinCount == 1) {
                                // arrowImage sits 35 px left of the label's x and at y 263, 7 px
                                // above the label's 270. Anchor 0 is treated as top-left.
                                if (level == 2) {
                                    this.engine.graphics.drawImage(
                                            this.arrowImage,
                                            this.textRenderer.selectedIndex - 10 - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex - 10,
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
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex - 10,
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
                                // coinCount 1 breaks without the small arrows that 2 and 3 draw,
                                // and also skips the large arrows.
                                break;
                            } else if (this.coinCount == 2) {
                                if (level == 2) {
                                    this.engine.graphics.drawImage(
                                            this.arrowImage,
                                            this.textRenderer.selectedIndex + 10 - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex + 10,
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
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex + 10,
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

                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 25 - gap,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 25 + gap,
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
                            } else if (this.coinCount == 3) {
                                if (level == 2) {
                                    this.engine.graphics.drawImage(
                                            this.arrowImage,
                                            this.textRenderer.selectedIndex - 35,
                                            263,
                                            0);
                                } else if (level > 2) {
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex,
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
                                    this.textRenderer.drawImageRegion(
                                            this.textRenderer.selectedIndex,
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

                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex - 25 - gap,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex + 25 + gap,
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
                                this.engine.graphics.drawImage(
                                        this.arrowImage,
                                        this.textRenderer.selectedIndex - 32,
                                        263,
                                        0);
                            } else if (level > 2) {
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex,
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
                                this.textRenderer.drawImageRegion(
                                        this.textRenderer.selectedIndex,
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

                        // Reached only when dialogMode is not 2 and coinCount is not 1, 2 or 3.
                        // Draws the larger 13x18 arrows from (0,141), spaced by the same gap.
                        this.textRenderer.drawImageRegion(
                                this.textRenderer.selectedIndex - 25 - gap,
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
                        this.textRenderer.drawImageRegion(
                                this.textRenderer.selectedIndex + 25 + gap,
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
                        // Clears to black and centres background2 (anchor 3). buttonImages[1] goes
                        // bottom-left (anchor 36) and buttonImages[0] bottom-right (anchor 40).
                        // Command 6 step 0 uses the opposite order.
                        this.engine.graphics.setColor(0);
                        this.engine.graphics
                                .fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.engine.graphics.drawImage(
                                this.background2,
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                3);
                        this.engine.graphics.drawImage(
                                this.buttonImages[1],
                                0,
                                this.screenHeight,
                                36);
                        this.engine.graphics.drawImage(
                                this.buttonImages[0],
                                this.screenWidth,
                                this.screenHeight,
                                40);
                        break;
                    case 3:
                        this.drawSettingsPage(false, true);
                        break;
                    case 4: {
                        // Each entry, blank ones included, takes one row of the scroll cycle, so
                        // adding or removing entries changes the cycle length.
                        String[] ss = {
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
                        this.drawPanelFrame();
                        this.painter.drawRect(
                                this.textRenderer.selectedIndex - 36,
                                this.textRenderer.pageIndex - 69,
                                72,
                                19,
                                painter.rgb(255, 216, 139));
                        this.painter.fillRect(
                                this.textRenderer.selectedIndex - 35,
                                this.textRenderer.pageIndex - 68,
                                71,
                                18,
                                painter.rgb(207, 129, 90));
                        this.painter.drawText(
                                this.textRenderer.selectedIndex - 35,
                                this.textRenderer.pageIndex - 66,
                                "游戏关于",
                                painter.rgb(254, 249, 157));
                        this.engine.graphics.setColor(89, 46, 30);
                        // Clips the credits to a 128x136 window at (56,110), centred on x 120.
                        // Rows at y 246 or below fall outside it.
                        this.engine.graphics.setClip(56, 110, 128, 136);

                        // Credits scroll upward and wrap within the clipped panel
                        for (int i = 0; i < ss.length; i++) {
                            // Row i sits at 246 + ((rowH * i - playTime) % period). rowH is the
                            // font height plus 5, and period is rowH * ss.length but never less
                            // than 136, the clip height. Java's % keeps the dividend's sign, so a
                            // row waits at or below 246 until playTime passes rowH * i, then rises
                            // and wraps every period pixels. For example, font height 15 gives
                            // rowH 20 and period 400. Row 3 appears at playTime 62 and returns to
                            // 246 at playTime 460. Anchor 17 centres each line on x 120 by its top
                            // edge.
                            this.engine.graphics.drawString(
                                    ss[i],
                                    120,
                                    246 + ((this.engine.graphics.getFont().getHeight() + 5) * i - this.playTime) % ((this.engine.graphics.getFont().getHeight()
                                            + 5)
                                            * ss.length >= 136 ? (this.engine.graphics.getFont().getHeight() + 5) * ss.length : 136),
                                    17);
                        }

                        // playTime goes from 60000 straight to 0. The rows keep their positions
                        // across that reset only when the period divides 60002.
                        this.playTime += 2;
                        if (this.playTime > 60000) {
                            this.playTime = 0;
                        }

                        // The clip must be restored before the label at (220,300) is drawn, since
                        // that point lies outside the credits window.
                        this.engine.graphics.setClip(0, 0, 240, 320);
                        this.textRenderer.drawAlignedText(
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
                // Same round-trip as on command 1, with period 30, advancing elapsed.
                if (ScreenRenderer.tickCounter(counter = new IntValue(pageTimer), 30, ticks)) {
                    elapsed = (elapsed + 1) % 1000000;
                }

                this.pageTimer = counter.value;
                break;
            }
            // The intro runs only while App.introEnabled is set and battleState.mode is 6. With
            // introEnabled off, mode 6 draws nothing here and this code never leaves it.
            case 3: {
                // Story intro: timed backgrounds, wipe bands and captions
                if (App.introEnabled && battleState.mode == 6) {
                    // Background by frame range: view 0 for 0-39, 1 for 40-79, 2 for 80-159 and 3
                    // for 160-239.
                    if (currentMap <
                            40) {
                        painter.drawSprite(
                                0,
                                0,
                                spriteViews[0].width,
                                spriteViews[0].height,
                                spriteViews[0],
                                0,
                                0,
                                0);
                    } else if (currentMap <
                            80) {
                        painter.drawSprite(
                                0,
                                0,
                                spriteViews[1].width,
                                spriteViews[1].height,
                                spriteViews[1],
                                0,
                                0,
                                0);
                    } else if (currentMap <
                            160) {
                        painter.drawSprite(
                                0,
                                0,
                                spriteViews[2].width,
                                spriteViews[2].height,
                                spriteViews[2],
                                0,
                                0,
                                0);
                    } else if (currentMap <
                            240) {
                        painter.drawSprite(
                                0,
                                0,
                                spriteViews[3].width,
                                spriteViews[3].height,
                                spriteViews[3],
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
                    // Wipe timing by currentMap. Frames 0-19, 80-99 and 160-179 take the else
                    // branch and its color. Frames 40-59, 120-139 and 200-219 use the first color.
                    // All other frames draw no wipe.
                    if ((currentMap >= 20 && (currentMap < 80 || currentMap >= 100)
                            && (currentMap < 160 || currentMap >= 180))) {
                        if (((currentMap >= 40 && currentMap < 60)
                                || (currentMap >= 120 && currentMap < 140)
                                || (currentMap >= 200 && currentMap
                                < 220))) {
                            // Each wipe phase starts from width 0 on its first frame.
                            if ((currentMap == 40)
                                    || (currentMap == 120)
                                    || (currentMap == 200)) {
                                pendingEvent = 0;
                            }

                            // Ten 20 px bands run from y 120 down to 320, each 24 px shorter than
                            // the one above, forming a staircase. On frame k of a phase the top
                            // band is 24 * k wide and the bottom one 24 * k - 216. So on the 20th
                            // frame (k 19) the bottom band reaches 456 - 216 = 240 and every band
                            // spans the screen. Lower bands have negative widths on early frames.
                            painter.fillRect(0, 120, pendingEvent, 20, 1120435);
                            painter.fillRect(0, 140, pendingEvent - 24, 20, 1120435);
                            painter.fillRect(0, 160, pendingEvent - 48, 20, 1120435);
                            painter.fillRect(0, 180, pendingEvent - 72, 20, 1120435);
                            painter.fillRect(0, 200, pendingEvent - 96, 20, 1120435);
                            painter.fillRect(0, 220, pendingEvent - 120, 20, 1120435);
                            painter.fillRect(0, 240, pendingEvent - 144, 20, 1120435);
                            painter.fillRect(0, 260, pendingEvent - 168, 20, 1120435);
                            painter.fillRect(0, 280, pendingEvent - 192, 20, 1120435);
                            painter.fillRect(0, 300, pendingEvent - 216, 20, 1120435);
                            // Advanced after drawing, so the first frame of a phase draws width 0.
                            pendingEvent += 24;
                        }
                    } else {
                        // Same staircase in the other color; its phases start at frames 0, 80 and
                        // 160.
                        if ((currentMap == 0) || (currentMap == 80)
                                || (currentMap == 160)) {
                            pendingEvent = 0;
                        }

                        painter.fillRect(0, 120, pendingEvent, 20, 5339315);
                        painter.fillRect(0, 140, pendingEvent - 24, 20, 5339315);
                        painter.fillRect(0, 160, pendingEvent - 48, 20, 5339315);
                        painter.fillRect(0, 180, pendingEvent - 72, 20, 5339315);
                        painter.fillRect(0, 200, pendingEvent - 96, 20, 5339315);
                        painter.fillRect(0, 220, pendingEvent - 120, 20, 5339315);
                        painter.fillRect(0, 240, pendingEvent - 144, 20, 5339315);
                        painter.fillRect(0, 260, pendingEvent - 168, 20, 5339315);
                        painter.fillRect(0, 280, pendingEvent - 192, 20, 5339315);
                        painter.fillRect(0, 300, pendingEvent - 216, 20, 5339315);
                        pendingEvent += 24;
                    }

                    // The caption index steps every 40 frames: 0-39 gives 0, 40-79 gives 1, and so
                    // on up to 200-239 giving 5, matching the six lines.
                    int textIndex = 0;
                    if (currentMap >= 0) {
                        textIndex = 0;
                    }

                    if (currentMap >= 40) {
                        textIndex = 1;
                    }

                    if (currentMap >= 80) {
                        textIndex = 2;
                    }

                    if (currentMap >= 120) {
                        textIndex = 3;
                    }

                    if (currentMap >= 160) {
                        textIndex = 4;
                    }

                    if (currentMap >= 200) {
                        textIndex = 5;
                    }

                    // Each 40-frame block shows its caption on its own frames 21-39, after the
                    // block's wipe. Frame 20 of each block shows neither wipe nor caption.
                    if ((currentMap > 20 && currentMap < 40)
                            || (currentMap > 60 && currentMap < 80)
                            || (currentMap > 100 && currentMap < 120)
                            || (currentMap > 140 && currentMap < 160)
                            || (currentMap > 180 && currentMap < 200)
                            || (currentMap > 220 && currentMap < 240)) {
                        this.textRenderer.drawWrappedText(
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

                    // Reaching 240 rewinds the intro and switches to mode 0, so the mode 0 branch
                    // below draws in the same call.
                    ++currentMap;
                    if (currentMap >= 240) {
                        currentMap = 0;
                        battleState.mode = 0;
                    }
                }

                if (battleState.mode == 0) {
                    // A pending fade takes a whole frame. applyFade runs once, the flag clears,
                    // and the battle is not drawn that frame.
                    if (battleState.fadePending) {
                        applyFade();
                        battleState.fadePending = false;
                    } else {
                        drawBattle();
                        // While the overlay is active it replaces the event text and the HUD.
                        if (battleState.overlayActive) {
                            animator3.draw();
                        } else {
                            // Any other scriptState returns from dispatch. That frame shows the
                            // battle without event text, HUD, commands or item messages.
                            if (engine.scriptState != -1 && engine.scriptState != 2) {
                                return;
                            }

                            switch (engine.eventType) {
                                case 20:
                                case 50: {
                                    String label = engine.eventText;
                                    // The entity's mirrored flag is used as is when the speaker
                                    // faces right and inverted when it faces left.
                                    boolean flip = engine.speaker.facingRight ? animator.entityList.entries[engine.speaker.typeId].mirrored
                                            : !animator.entityList.entries[engine.speaker.typeId].mirrored;
                                    Rect box = spriteRenderer.getBounds(
                                            animator.entityList.entries[engine.speaker.typeId],
                                            engine.speaker.anim.action,
                                            0,
                                            flip);
                                    // World to screen: subtract the scroll in whole tiles and the
                                    // sub-tile offset, then add the view origin. For example, x
                                    // 500, tileX 20, tileWidth 16, offsetX 4 and originX 0 give
                                    // 500 - 320 - 4 = 176.
                                    int x = engine.speaker.position.x
                                            - camera.view.tileX * camera.view.tileWidth
                                            - camera.view.offsetX
                                            + camera.view.originX;
                                    int tmp = engine.speaker.position.y
                                            - camera.view.tileY * camera.view.tileHeight
                                            - camera.view.offsetY
                                            + camera.view.originY;
                                    // The marker goes 20 px above the top of the frame box. It
                                    // then moves a quarter of the box width toward the facing
                                    // side, so a 40 px box shifts it 10 px.
                                    int y = tmp + box.y - 20;
                                    x += engine.speaker.facingRight ? box.width >> 2 : -(box.width >> 2);
                                    // Type 29 gets fixed extra offsets: 30 px left here and 40 px
                                    // down below. Types 31 and 32 get 20 px down.
                                    if (engine.speaker.typeId == 29) {
                                        x -= 30;
                                    }

                                    // Only x is clamped, to 0..240; y can leave the screen.
                                    if (x < 0) {
                                        x = 0;
                                    } else if (x > 240) {
                                        x = 240;
                                    }

                                    if (engine.speaker.typeId != 32 && engine.speaker.typeId != 31) {
                                        if (engine.speaker.typeId == 29) {
                                            y += 40;
                                        }
                                    } else {
                                        y += 20;
                                    }

                                    String readText;
                                    // The checks run in order. Type 0 on stage 38 and types 35 and
                                    // 36 keep their fixed names even under event 50. Only other
                                    // speakers get the event 50 name, and the rest use nameOf.
                                    if (engine.speaker.typeId == 0 && textRenderer.options.stageId == 38) {
                                        readText = "< 卡迪 >";
                                    } else if (engine.speaker.typeId != 36 && engine.speaker.typeId != 35) {
                                        if (engine.eventType == 50) {
                                            readText = "< 斯伯德 >";
                                        } else {
                                            readText = "< "
                                                    + animator.nameOf(engine.speaker)
                                                    + " >";
                                        }
                                    } else {
                                        readText = "< 穆里斯 >";
                                    }

                                    // Name and text sit just below the map rows, at originY + rows
                                    // * tileHeight, with the text 20 px lower.
                                    textRenderer.drawAlignedText(
                                            10,
                                            camera.view.originY + camera.view.rows * camera.view.tileHeight,
                                            readText,
                                            painter.rgb(255, 20, 20),
                                            0,
                                            0,
                                            false);
                                    // engine.textDone takes the result of every draw, so it
                                    // reflects the latest frame.
                                    engine.textDone = textRenderer.drawWrappedText(
                                            label,
                                            10,
                                            camera.view.originY + camera.view.rows * camera.view.tileHeight + 20,
                                            18,
                                            22,
                                            engine.textProgress,
                                            painter.rgb(255, 255, 255),
                                            0,
                                            0,
                                            0,
                                            false);
                                    // The marker faces opposite to the speaker's facingRight flag.
                                    spriteRenderer.drawFrameTinted(
                                            assets.ui.markerSprite,
                                            25,
                                            0,
                                            x,
                                            y,
                                            !engine.speaker.facingRight,
                                            0,
                                            0,
                                            0,
                                            0);
                                    drawMarker();
                                    break;
                                }
                                case 25: {
                                    String content = engine.eventText;
                                    // Progress is clamped to the text length before drawing, so it
                                    // never runs past the end of content.
                                    if (engine.textProgress.value > content.length()) {
                                        engine.textProgress.value = content.length();
                                    }

                                    painter.reset();
                                    // The panel opens over steps 0 to 2. It starts as a 40x28 box
                                    // around y 160, then becomes an 8 px and then a 55 px
                                    // full-width band. From step 3 on it is 80 px tall (y 125 to
                                    // 205) and the text is drawn.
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
                                                    camera.view.originX,
                                                    156,
                                                    240,
                                                    8,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            break;
                                        case 2:
                                            painter.blendRect(
                                                    camera.view.originX,
                                                    133,
                                                    240,
                                                    55,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            break;
                                        default:
                                            painter.blendRect(
                                                    camera.view.originX,
                                                    125,
                                                    240,
                                                    80,
                                                    painter.rgb(0, 52, 113),
                                                    16,
                                                    268435472);
                                            engine.textDone = textRenderer.drawWrappedText(content,
                                                    camera.view.originX + 10,
                                                    131,
                                                    18,
                                                    22,
                                                    engine.textProgress,
                                                    painter.rgb(255, 255, 255),
                                                    0,
                                                    16,
                                                    0,
                                                    false);
                                    }

                                    drawMarker();
                                    break;
                                }
                                case 33: {
                                    Sprite storyImage = resources.load(225, true);
                                    painter.reset();
                                    // Image 225 is centred at (120,160), with black and
                                    // textProgress.value as its tint inputs.
                                    textRenderer.drawImageRegion(120,
                                            160,
                                            storyImage.width,
                                            storyImage.height,
                                            storyImage,
                                            0,
                                            0,
                                            painter.rgb(0, 0, 0),
                                            engine.textProgress.value,
                                            32,
                                            4);
                                    break;
                                }
                                case 37: {
                                    // The black box is cleared first so a shorter number leaves no
                                    // digits of the previous one behind.
                                    painter.fillRect(camera.view.originX
                                            + 120,
                                            camera.view.originY
                                                    + 50,
                                            50,
                                            20,
                                            0);
                                    // Concatenating "" turns the int into its decimal text.
                                    String moneyText = engine.displayValue
                                            + "";
                                    painter.drawText(
                                            camera.view.originX
                                                    + 120,
                                            camera.view.originY
                                                    + 50,
                                            moneyText,
                                            painter.rgb(0, 255, 0));
                                    break;
                                }
                                // Cases 39 and 59 both blend black over the whole screen using
                                // textProgress.value.
                                case 39:
                                    painter.blendRect(
                                            0,
                                            0,
                                            240,
                                            320,
                                            painter.rgb(0, 0, 0),
                                            engine.textProgress.value,
                                            16);
                                    break;
                                case 56: {
                                    int sx = 120;
                                    // Shift binds looser than minus, so this is (rows - 5) * 16;
                                    // with 20 rows, y is originY + 240.
                                    int y = camera.view.originY
                                            + (camera.view.rows
                                                    - 5 << 4);
                                    String text = engine.eventText;
                                    // Steps 3, 4 and 5 draw bands 4, 20 and 31 px tall around y,
                                    // and steps 25 and 26 draw the 20 and 4 px bands again. Steps
                                    // 6 to 24 set the text x: 270 for 6, 200 for 7 and 170 for 8.
                                    // Steps 9-19 and 21 give 172, 20 gives 174, 22 gives 120, 23
                                    // gives 70 and 24 gives -30.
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
                                            sx += 52;
                                            break;
                                        case 20:
                                            sx += 54;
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
                                            sx += 150;
                                            break;
                                        case 7:
                                            sx += 80;
                                            break;
                                        case 8:
                                            sx += 50;
                                            break;
                                        case 21:
                                            sx += 52;
                                            break;
                                        case 22:
                                        default:
                                            break;
                                        case 23:
                                            sx -= 50;
                                            break;
                                        case 24:
                                            sx -= 150;
                                    }

                                    // Only steps 6 to 24 draw the full band and the text, at y -
                                    // 13 and the x chosen above.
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
                                        engine.textDone = textRenderer.drawWrappedText(text,
                                                sx,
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
                                            engine.textProgress.value,
                                            16);
                                    break;
                                case 58:
                                    painter.reset();
                                    // The fifth argument falls by one per step from 32.
                                    textRenderer.drawAlignedText(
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
                                    String sceneDialog = engine.eventText;
                                    engine.textDone = textRenderer.drawWrappedText(
                                            sceneDialog,
                                            120,
                                            130,
                                            18,
                                            22,
                                            engine.textProgress,
                                            painter.rgb(255, 255, 255),
                                            0,
                                            16,
                                            0,
                                            false);
                                    break;
                                }
                                case 61: {
                                    String bgDialog = engine.eventText;
                                    Sprite characterImage = resources.load(225, true);
                                    painter.reset();
                                    // Once the text is done the image is drawn without tint;
                                    // before that it takes the progress as in case 33. The text is
                                    // drawn on both paths.
                                    if (engine.textDone) {
                                        textRenderer.drawImageRegion(120,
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
                                        textRenderer.drawWrappedText(
                                                bgDialog,
                                                120,
                                                130,
                                                18,
                                                22,
                                                engine.textProgress,
                                                painter.rgb(255, 255, 255),
                                                0,
                                                16,
                                                0,
                                                false);
                                    } else {
                                        textRenderer.drawImageRegion(120,
                                                160,
                                                characterImage.width,
                                                characterImage.height,
                                                characterImage,
                                                0,
                                                0,
                                                painter.rgb(0, 0, 0),
                                                engine.textProgress.value,
                                                32,
                                                4);
                                        textRenderer.drawWrappedText(
                                                bgDialog,
                                                120,
                                                130,
                                                18,
                                                22,
                                                engine.textProgress,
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

                            // Drawn after the event overlay for every event type, unlisted ones
                            // included, so the HUD sits on top.
                            drawHud();
                            commands.draw();
                            drawItemMessages();
                        }
                    }
                } else if (battleState.mode == 1) {
                    // A nonzero transition replaces the battle view with a black screen, the
                    // effect and the target. Otherwise the battle is drawn under a full-screen
                    // black blend of fadeAlpha.
                    if (battleState.transition != 0) {
                        painter.fillRect(0, 0, 240, 320, painter.rgb(0, 0, 0));
                        // The effect parts show only when transitionStep and fadeAlpha are both 0.
                        // pose 0 picks part 0 and any other pose part 1. Part 2 is drawn 35 px
                        // higher.
                        if (battleState.transitionStep == 0 && battleState.fadeAlpha == 0) {
                            if (battleState.pose == 0) {
                                spriteRenderer.drawParts(battleState.effectSprite,
                                        0,
                                        battleState.effectAnims[0].frame,
                                        battleState.effectX,
                                        battleState.effectY + 15,
                                        false);
                            } else {
                                spriteRenderer.drawParts(battleState.effectSprite,
                                        1,
                                        battleState.effectAnims[0].frame,
                                        battleState.effectX,
                                        battleState.effectY + 15,
                                        false);
                            }

                            spriteRenderer.drawParts(
                                    battleState.effectSprite,
                                    2,
                                    battleState.effectAnims[2].frame,
                                    battleState.effectX,
                                    battleState.effectY - 20,
                                    false);
                        }

                        // Stages 32 and 33 omit the target. Elsewhere it is drawn 40 px below
                        // effectY, mirrored when it does not face right.
                        if (textRenderer.options.stageId != 32 && textRenderer.options.stageId != 33) {
                            spriteRenderer.drawParts(
                                    animator.entityList.entries[battleState.target.typeId],
                                    battleState.target.anim.action,
                                    battleState.target.anim.frame,
                                    battleState.effectX,
                                    battleState.effectY + 40,
                                    !battleState.target.facingRight);
                        }
                    } else {
                        drawBattle();
                        painter.blendRect(
                                0,
                                0,
                                240,
                                320,
                                0,
                                battleState.fadeAlpha,
                                16);
                    }
                } else if (battleState.mode == 2) {
                    // Modes 2 to 5 each draw one panel; modes below 0 or above 6 draw nothing.
                    drawResultPanel();
                } else if (battleState.mode == 3) {
                    drawStatusPanel();
                } else if (battleState.mode == 4) {
                    drawMessage();
                } else if (battleState.mode == 5) {
                    drawStatusDialog();
                }
                break;
            }
            case 4:
                this.drawWorldMap();
                break;
            case 6:
                this.engine.graphics.setColor(0);
                this.engine.graphics
                        .fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Step 0 prints the prompt centred horizontally with its top at mid-screen (anchor
                // 17), with buttonImages[0] left and [1] right. Step 1 shows background2 with [3]
                // left and [2] right. Other steps leave a black screen.
                switch (exitStep) {
                    case 0:
                        this.engine.graphics.setColor(255, 255, 255);
                        this.engine.graphics.drawString(
                                "确认退出",
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                17);
                        this.engine.graphics.drawImage(
                                this.buttonImages[0],
                                0,
                                this.screenHeight,
                                36);
                        this.engine.graphics.drawImage(
                                this.buttonImages[1],
                                this.screenWidth,
                                this.screenHeight,
                                40);
                        break;
                    case 1:
                        this.engine.graphics.drawImage(
                                this.background2,
                                this.screenWidth >> 1,
                                this.screenHeight >> 1,
                                3);
                        this.engine.graphics.drawImage(
                                this.buttonImages[3],
                                0,
                                this.screenHeight,
                                36);
                        this.engine.graphics.drawImage(
                                this.buttonImages[2],
                                this.screenWidth,
                                this.screenHeight,
                                40);
                }

                return;
            case 7:
                // Command 7 reuses exitStep as drawIntro's argument, so both screens share it.
                this.drawIntro(exitStep);
                break;
        }
    }
}
