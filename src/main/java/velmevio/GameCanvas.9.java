package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas {
    private App engine;
    private Assets assets;
    private Painter painter;
    private ScreenRenderer textRenderer;
    private SkillCooldown audio;
    private DialogPanel batch;
    private SpriteRenderer spriteRenderer;
    private UnitBehavior effects;
    private PlayerActions world;
    private Battle battle;
    private ActionDispatcher dispatcher;
    private Camera camera;
    private ImageLoader resources;
    private Controller controller;
    private MapRenderer mapRenderer;
    private DialogBox dialogBox;
    private Board board;
    private ByteReader dataReader;
    private Image backdrop;
    private Image[] bgImages;
    public Flags battleState;
    private int credits;
    public int frameCounter;
    public int coinCount;
    public boolean paused;
    private int elapsed;
    private int exitCode;
    private int confirmIndex;                                //光标指向序列
    private StageData[] bullets;
    private Sprite menuSprite;
    private String[] helpTexts;                            //要显示的帮助内容
    private String[] menuTitles;                        //帮助项目标题内容
    private Player bgmPlayer;                                    //背景声音播放器
    private VolumeControl volumeControl;                            //音量控制器
    private Scroller gameState;                                    //地图控制
    private short[][] linkTable;                        //地图连接表

    private void drawStatusDialog() {
        painter.drawRect(45, 97, 150, 145, painter.rgb(89, 46, 30));
        painter.drawRect(46, 98, 148, 143, painter.rgb(255, 255, 255));
        painter.fillRect(47, 99, 147, 142, painter.rgb(255, 216, 139));
        painter.drawRect(49, 101, 142, 118, painter.rgb(176, 131, 108));
        painter.fillRect(50, 102, 141, 117, painter.rgb(254, 249, 157));
        // The revive count is read from options each time the dialog is drawn.
        final String label = new StringBuffer("还能复活").append(textRenderer.options.revives).append("次。暂时变为无敌状态。").toString();
        textRenderer.drawWrappedText(label, 61, 110, 18, 20, null, 0, 0, 0, 0, false);
        painter.drawRect(99, 222, 42, 19, painter.rgb(176, 131, 108));
        painter.fillRect(100, 223, 41, 18, painter.rgb(254, 249, 157));
        textRenderer.drawAlignedText(120, 225, assets.okLabel, painter.rgb(89, 46, 30), 0, 1, true);
    }

    public final void drawHelpPage(final boolean toMenu, final boolean showPager) {
        int n3 = 0;
        int n4;
        // The full help screen uses the framed panel with a caption. The menu variant draws a
        // smaller box and shifts the text by 10 pixels right and 4 pixels up.
        if (!toMenu) {
            drawPanelFrame();
            final int n5 = 37;
            painter.drawRect(textRenderer.centerX - 36, textRenderer.centerY - 69, 72, 19, painter.rgb(255, 216, 139));
            painter.fillRect(textRenderer.centerX - 35, textRenderer.centerY - 68, 71, 18, painter.rgb(207, 129, 90));
            painter.drawCaption(textRenderer.centerX - 35, textRenderer.centerY - 66, "游戏介绍", painter.rgb(254, 249, 157));
            final ScreenRenderer textRenderer = this.textRenderer;
            final int a = painter.rgb(255, 255, 255);
            textRenderer.drawAlignedText(220, 300, "返回", a, 0, 1, false);
            n4 = n5;
        } else {
            painter.drawRect(textRenderer.centerX - 57, textRenderer.centerY - 59, 128, 127, painter.rgb(176, 131, 108));
            painter.fillRect(textRenderer.centerX - 56, textRenderer.centerY - 58, 127, 126, painter.rgb(254, 249, 157));
            n3 = 10;
            n4 = 33;
        }
        engine.graphics.setColor(89, 46, 30);
        engine.graphics.drawString(menuTitles[confirmIndex], 120, textRenderer.centerY + n4 - 85, 17);
        if (confirmIndex != 15) {
            int n7 = 0;
            int n8 = 0;
            for (int i = 0; i < helpTexts[confirmIndex].length(); ++i) {
                char c;
                // '|' starts a new line
                if ((c = helpTexts[confirmIndex].charAt(i)) == '|') {
                    ++n7;
                    // n8 is set to -1 so the increment below puts the next glyph at column 0 of
                    // the new row.
                    n8 = -1;
                } else {
                    final char[] value = {c};
                    final String s = new String(value);
                    // Glyphs go one at a time on a fixed grid, 16 pixels per column and 17 per
                    // row. The third glyph of the second row lands 32 pixels right and 17 down
                    // from the first.
                    engine.graphics.drawString(s, textRenderer.centerX + n3 - 62 + (n8 << 4), textRenderer.centerY + n4 - 65 + n7 * 17, 0);
                }
                ++n8;
            }
        }
        if (showPager) {
            // The pager always shows 13 as the page total.
            final String messageText = new StringBuffer("< ").append(confirmIndex + 1).append(" - ").append(13).append(" >").toString();
            final ScreenRenderer textRenderer2 = this.textRenderer;
            final int n9 = textRenderer.centerX + n3;
            final int n10 = textRenderer.centerY + n4 + 36;
            final int a2 = painter.rgb(89, 46, 30);
            textRenderer2.drawAlignedText(n9, n10, messageText, a2, 0, 1, true);
        }
    }

    /**
     * Draws n3 stepped bars, each 4 pixels apart and 3 pixels taller than the last. Bar i starts
     * at y n2 - 3i with height 5 + 3i, so every bar bottom lines up at n2 + 5. With b set the
     * inner fill is white, otherwise grey.
     */
    private void drawBars(final int n, final int n2, final int n3, final boolean b) {
        for (int i = 0; i < n3; ++i) {
            painter.fillRect(n + (i << 2), n2 - i * 3, 4, 5 + i * 3, painter.rgb(51, 51, 51));
            if (b) {
                painter.fillRect(n + 1 + (i << 2), n2 + 1 - i * 3, 2, 3 + i * 3, painter.rgb(255, 255, 255));
            } else {
                painter.fillRect(n + 1 + (i << 2), n2 + 1 - i * 3, 2, 3 + i * 3, painter.rgb(153, 153, 153));
            }
        }
    }

    public final void drawSettingsPage(final boolean b, final boolean b2) {
        final Sprite a = resources.getSprite(226, true);
        final Sprite a2 = resources.getSprite(227, true);
        int n = 0;
        int n2 = 17;
        int nuther = 0;
        // The arrow offset cycles 12, 17, 13 with the frame counter, which makes the selection
        // arrows jitter sideways.
        switch (frameCounter % 3) {
            case 0: {
                nuther = 12;
                break;
            }
            case 1: {
                nuther = 17;
                break;
            }
            case 2: {
                nuther = 13;
                break;
            }
        }
        if (b) {
            n = 5;
            n2 = 8;
            painter.fillRect(textRenderer.centerX - 35 + 7, textRenderer.centerY - 68 + 8, 71, 18, painter.rgb(207, 129, 90));
            painter.drawTitle(textRenderer.centerX - 35 + 7, textRenderer.centerY - 66 + 8, "游戏设置", painter.rgb(254, 249, 157));
        } else {
            drawPanelFrame();
            painter.drawRect(textRenderer.centerX - 36, textRenderer.centerY - 69, 72, 19, painter.rgb(255, 216, 139));
            painter.fillRect(textRenderer.centerX - 35, textRenderer.centerY - 68, 71, 18, painter.rgb(207, 129, 90));
            painter.drawTitle(textRenderer.centerX - 35, textRenderer.centerY - 66, "游戏设置", painter.rgb(254, 249, 157));
            final ScreenRenderer textRenderer = this.textRenderer;
            final int a3 = painter.rgb(255, 255, 255);
            textRenderer.drawAlignedText(220, 300, "返回", a3, 0, 1, false);
        }
        for (int i = 0; i < 3; ++i) {
            if (confirmIndex == i && i != 1) {
                painter.drawSprite(textRenderer.centerX + n - 40, textRenderer.centerY + n2 - 40 + i * 18, 42, 14, a2, 0, i * 14, 0);
            } else if (i != 1) {
                painter.drawSprite(textRenderer.centerX + n - 40, textRenderer.centerY + n2 - 40 + i * 18, 42, 14, a2, 0, i * 14, 0);
            }
        }
        // Five grey outlines are drawn first, then the filled bars are laid over them. Volume
        // shows 0 to 5 filled bars and difficulty shows difficulty + 1.
        drawBars(textRenderer.centerX + n + 4, textRenderer.centerY + n2 - 30, 5, false);
        drawBars(textRenderer.centerX + n + 4, textRenderer.centerY + n2 - 30, textRenderer.progress.volume, true);
        drawBars(textRenderer.centerX + n + 4, textRenderer.centerY + n2 + 2 + 1, 5, false);
        drawBars(textRenderer.centerX + n + 4, textRenderer.centerY + n2 + 2 + 1, textRenderer.progress.difficulty + 1, true);
        if (b2) {
            if (coinCount == 1) {
                // Arrows move down 32 pixels per row, close to the 33-pixel gap between the volume
                // and difficulty bars.
                textRenderer.drawImageRegion(textRenderer.centerX + n - 30 - nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 0, 5);
                textRenderer.drawImageRegion(textRenderer.centerX + n + 35 + nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 2048, 3);
            } else if (coinCount == 2) {
                textRenderer.drawImageRegion(textRenderer.centerX + n - 30 - nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 0, 5);
                textRenderer.drawImageRegion(textRenderer.centerX + n + 35 + nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 2048, 3);
            } else if (coinCount == 3) {
                textRenderer.drawImageRegion(textRenderer.centerX + n - 30 - nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 0, 5);
                textRenderer.drawImageRegion(textRenderer.centerX + n + 35 + nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 14, 7, a, 16, 147, 0, 0, 2048, 3);
            } else {
                textRenderer.drawImageRegion(textRenderer.centerX + n - 30 - nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 13, 18, a, 0, 141, 0, 0, 0, 5);
                textRenderer.drawImageRegion(textRenderer.centerX + n + 35 + nuther, textRenderer.centerY + n2 - 30 + (confirmIndex << 5), 13, 18, a, 0, 141, 0, 0, 2048, 3);
            }
        }
    }

    public final boolean handleNavigation(final KeyInput cursor) {
        switch (cursor.keyCode) {
            // -7 leaves the help pages and resets the page index for the next visit.
            case -7: {
                exitCode = 0;
                confirmIndex = 0;
                break;
            }
            case 54:
            case -4: {
                // 54 and 52 are the MIDP codes for digit keys 6 and 4. The page index steps
                // through the 13 help entries.
                confirmIndex = ScreenRenderer.wrapIndex(confirmIndex, 13, true);
                break;
            }
            case 52:
            case -3: {
                confirmIndex = ScreenRenderer.wrapIndex(confirmIndex, 13, false);
                break;
            }
        }
        // The key is cleared so it is handled once. This handler always returns false.
        cursor.keyCode = 0;
        return false;
    }

    public final void playBgm() {
        try {
            // The player is created and prefetched only once. Later calls just reapply the volume
            // and restart it.
            if (bgmPlayer == null) {
                bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/r/sound/title_bgm.mid"), "audio/midi");
                bgmPlayer.prefetch();
                volumeControl = (VolumeControl) bgmPlayer.getControl("VolumeControl");
                // A loop count of -1 repeats the MIDI track until it is stopped.
                bgmPlayer.setLoopCount(-1);
            }
            // MMAPI volume runs 0 to 100, so settings volume 0 to 5 is scaled by 20. For example,
            // volume 3 gives level 60.
            volumeControl.setLevel(textRenderer.progress.volume * 20);
            bgmPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e2) {
            e2.printStackTrace();
        }
    }

    public final void stopBgm() {
        // 400 is the MMAPI STARTED state. A player that was never started is left open and is
        // reused by playBgm.
        if (bgmPlayer != null && bgmPlayer.getState() == 400) {
            try {
                bgmPlayer.stop();
                bgmPlayer.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // Clearing the reference makes the next playBgm build a new player.
            bgmPlayer = null;
        }
    }

    public final boolean handleSelection(final KeyInput cursor) {
        switch (cursor.keyCode) {
            case -7: {
                exitCode = 0;
                break;
            }
            case 56:
            case -2: {
                confirmIndex = ScreenRenderer.wrapIndex(confirmIndex, 2, true);
                // Any cursor move resets coinCount to 0, which makes the settings page draw the
                // larger 13x18 arrows.
                coinCount = 0;
                break;
            }
            case 50:
            case -1: {
                confirmIndex = ScreenRenderer.wrapIndex(confirmIndex, 2, false);
                coinCount = 0;
                break;
            }
            case -4:
            case 54: {
                coinCount = 0;
                // Volume cycles 0 to 5 and wraps round. Reaching 0 stops the music, and any other
                // level restarts it at the new volume.
                if (confirmIndex == 0) {
                    final Progress progress = this.textRenderer.progress;
                    ++progress.volume;
                    if (this.textRenderer.progress.volume > 5) {
                        this.textRenderer.progress.volume = 0;
                    }
                    if (this.textRenderer.progress.volume == 0) {
                        this.stopBgm();
                    } else {
                        this.playBgm();
                    }
                }
                if (confirmIndex == 1) {
                    textRenderer.progress.difficulty = ScreenRenderer.wrapIndex(textRenderer.progress.difficulty, 5, true);
                    this.setDifficulty(this.textRenderer.progress.difficulty);
                } else if (confirmIndex == 3) {
                    textRenderer.progress.mode = ScreenRenderer.wrapIndex(textRenderer.progress.mode, 3, true);
                    this.setDifficulty(this.textRenderer.progress.difficulty);
                } else if (confirmIndex == 4) {
                    credits += 10;
                    if (credits > 1000) {
                        credits = 10000;
                    }
                }
                // Progress is saved after every left or right press, even when the selected row
                // changes nothing.
                textRenderer.saveProgress();
                break;
            }
            case -3:
            case 52: {
                coinCount = 0;
                if (confirmIndex == 0) {
                    final Progress progress2 = this.textRenderer.progress;
                    --progress2.volume;
                    if (this.textRenderer.progress.volume < 0) {
                        this.textRenderer.progress.volume = 5;
                    }
                    if (this.textRenderer.progress.volume == 0) {
                        this.stopBgm();
                    } else {
                        this.playBgm();
                    }
                }
                if (confirmIndex == 1) {
                    textRenderer.progress.difficulty = ScreenRenderer.wrapIndex(textRenderer.progress.difficulty, 5, false);
                    this.setDifficulty(this.textRenderer.progress.difficulty);
                } else if (confirmIndex == 3) {
                    textRenderer.progress.mode = ScreenRenderer.wrapIndex(textRenderer.progress.mode, 3, false);
                    this.setDifficulty(this.textRenderer.progress.difficulty);
                } else if (confirmIndex == 4) {
                    credits -= 10;
                    if (credits < 0) {
                        credits = 0;
                    }
                }
                textRenderer.saveProgress();
                break;
            }
        }
        cursor.keyCode = 0;
        return false;
    }

    public final void tick() {
        ++elapsed;
    }

    private void drawPanelFrame() {
        // Three nested 1-pixel outlines form a thick border around the fill. The lower box from y
        // - 50 holds page content below the caption strip.
        painter.drawRect(textRenderer.centerX - 68, textRenderer.centerY - 73, 136, 164, painter.rgb(89, 46, 30));
        painter.drawRect(textRenderer.centerX - 67, textRenderer.centerY - 72, 134, 162, painter.rgb(89, 46, 30));
        painter.drawRect(textRenderer.centerX - 66, textRenderer.centerY - 71, 132, 160, painter.rgb(89, 46, 30));
        painter.fillRect(textRenderer.centerX - 66, textRenderer.centerY - 71, 133, 161, painter.rgb(203, 160, 98));
        painter.drawRect(textRenderer.centerX - 64, textRenderer.centerY - 50, 128, 136, painter.rgb(89, 46, 30));
        painter.fillRect(textRenderer.centerX - 63, textRenderer.centerY - 49, 127, 135, painter.rgb(255, 216, 139));
    }

    public final void loadStages() {
        final byte[] b = dataReader.loadResource(2);
        int index = 0;
        bullets = new StageData[13];
        int index2 = 2;
        // each record: 16 fixed bytes, a one-byte length, then that many bytes
        while (index < 13) {
            // The 13 slots are filled with fresh StageData objects, and the bytes read are not
            // stored in them.
            bullets[index] = new StageData();
            ByteReader.readText(b, index2, 16);
            index2 += 16;
            final short length = (short) ByteReader.readInt(b, index2, 1);
            ++index2;
            ByteReader.readText(b, index2, length);
            index2 += length;
            ++index;
        }
    }

    /**
     * Requires a prior loadStages, since bullets is dereferenced before it is cleared.
     */
    public final void unloadStages() {
        for (int i = 0; i < 13; ++i) {
            bullets[i] = null;
        }
        bullets = null;
    }

    public final void setDifficulty(final int index) {
        switch (index) {
            case 0: {
                audio.capacity = 160;
                break;
            }
            case 1: {
                audio.capacity = 140;
                break;
            }
            case 2: {
                audio.capacity = 120;
                break;
            }
            case 3: {
                audio.capacity = 100;
                break;
            }
            case 4: {
                audio.capacity = 80;
                break;
            }
            default: {
                audio.capacity = 80;
                break;
            }
        }
        // The table value is lowered by 60, giving 100, 80, 60, 40 and 20 for indexes 0 to 4. Any
        // other index gets 20.
        audio.capacity -= 60;
    }

    private void enterWorldMap() {
        final Sprite a = resources.getSprite(214, false);
        (batch = engine.createPanel()).open();
        // render is called between loading steps so the panel keeps updating while sprites load.
        batch.render();
        resources.getSprite(214, false);
        // (240 - width) >> 1 centres the map on the 240x320 screen. The shift floors negative
        // values, so a 481-wide map gives -121.
        gameState.originX = (short) (240 - a.width >> 1);
        gameState.originY = (short) (320 - a.height >> 1);
        batch.render();
        // The map starts in state 4, so its first frames are drawn under the fade overlay.
        gameState.state = 4;
        for (int i = 0; i < 5; ++i) {
            spriteRenderer.loadSprite("worldmap", i, gameState.animations[i]);
        }
        batch.render();
        for (int index = 0; index < 39; ++index) {
            SpriteRenderer.releaseSprite(gameState.stageIcons[index]);
        }
        SpriteRenderer.releaseSprite(gameState.cursor);
        SpriteRenderer.releaseSprite(gameState.marker);
        // Only a fresh start reveals the chapter-0 stages. A restored game keeps its saved
        // revealed flags.
        if (!App.restored) {
            final GameCanvas gameCanvas = this;
            // reveal the stages of chapter 0
            for (int i = 0; i < 38; ++i) {
                if (gameCanvas.linkTable[i][7] == 0) {
                    if (!gameCanvas.textRenderer.options.revealed[i]) {
                        final Options options = gameCanvas.textRenderer.options;
                        options.revealed[i] = true;
                        SpriteRenderer.setFrame(gameCanvas.gameState.animations[gameCanvas.linkTable[i][8]], gameCanvas.gameState.stageIcons[i], 0);
                    }
                }
            }
        }
        batch.render();
        engine.finishLoading();
        // The loading buffer and loading screen are dropped once finishLoading has run, so they
        // must not be used afterwards.
        painter.buffer = null;
        engine.loadingScreen = null;
    }

    private void drawWorldMap() {
        final Sprite a = resources.getSprite(214, true);
        final Sprite a2 = resources.getSprite(319, true);
        // Half of the map's excess height over 240 centres stage coordinates. For a 400-pixel-high
        // map, n is 80.
        final int n = a.height - 240 >> 1;
        painter.clear();
        textRenderer.drawImageRegion(gameState.originX + gameState.offsetX, gameState.originY + gameState.offsetY, a.width, a.height, a, 0, 0, 0, 0, 0, 0);
        // The name banner goes to the top (y 20) when the current stage sits below screen y 140,
        // and to the bottom (y 270) otherwise, so it stays clear of the marker.
        if (linkTable[textRenderer.options.currentStage][1] + gameState.originY + gameState.offsetY + 10 + n > 140) {
            painter.drawSprite((240 - a2.width) / 2, 20, a2.width, a2.height, a2, 0, 0, 0);
            this.textRenderer.drawAlignedText(120, 24, camera.stageNames[textRenderer.options.currentStage], painter.rgb(255, 255, 255), 0, 1, false);
        } else {
            painter.drawSprite((240 - a2.width) / 2, 270, a2.width, a2.height, a2, 0, 0, 0);
            this.textRenderer.drawAlignedText(120, 274, camera.stageNames[textRenderer.options.currentStage], painter.rgb(255, 255, 255), 0, 1, false);
        }
        final Sprite a3 = resources.getSprite(214, true);
        final int n2 = a3.width - 240 >> 1;
        final int n3 = a3.height - 240 >> 1;
        final GameCanvas gameCanvas = this;
        for (int i = 0; i < 38; ++i) {
            if (gameCanvas.textRenderer.options.revealed[i]) {
                if (gameCanvas.textRenderer.options.cleared[i]) {
                    // links to later stages that are revealed and open
                    for (int j = 2; j <= 5; ++j) {
                        byte b;
                        // A link is drawn only forward (target index above i), only to a revealed
                        // stage, and for kind-2 targets only once their column 7 entry is
                        // unlocked. Link values must fit in a byte and index rows below 38.
                        if ((b = (byte) gameCanvas.linkTable[i][j]) > i && gameCanvas.textRenderer.options.revealed[b] && (gameCanvas.linkTable[b][8] != 2 || gameCanvas.textRenderer.options.unlocked[gameCanvas.linkTable[b][7]])) {
                            gameCanvas.spriteRenderer.drawPath(gameCanvas.gameState.animations[4], (short) b, 0, gameCanvas.gameState.originX + gameCanvas.gameState.offsetX + (a3.width >> 1), gameCanvas.gameState.originY + gameCanvas.gameState.offsetY + (a3.height >> 1) + 10, false);
                        }
                    }
                }
                // linkTable columns 0 and 1 hold the stage position in map space. Column 8 picks
                // which of the animation sets draws the icon.
                gameCanvas.spriteRenderer.drawCursor(gameCanvas.gameState.animations[gameCanvas.linkTable[i][8]], gameCanvas.gameState.stageIcons[i], gameCanvas.linkTable[i][0] + gameCanvas.gameState.originX + gameCanvas.gameState.offsetX + n2, gameCanvas.linkTable[i][1] + gameCanvas.gameState.originY + gameCanvas.gameState.offsetY + 10 + n3, false);
            }
        }
        final Sprite a4 = resources.getSprite(214, true);
        final int n4 = a4.width - 240 >> 1;
        final int n5 = a4.height - 240 >> 1;
        // The cursor sits 5 pixels lower than the map origin plus centring, while the icons use a
        // 10-pixel drop.
        this.spriteRenderer.drawCursor(gameCanvas.gameState.animations[3], gameCanvas.gameState.cursor, gameCanvas.linkTable[gameCanvas.textRenderer.options.currentStage][0] + gameCanvas.gameState.originX + gameCanvas.gameState.offsetX + n4, gameCanvas.linkTable[gameCanvas.textRenderer.options.currentStage][1] + gameCanvas.gameState.originY + gameCanvas.gameState.offsetY + n5 + 5, false);
        switch (gameState.state) {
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
                final ScreenRenderer textRenderer = this.textRenderer;
                final int a5 = painter.rgb(89, 46, 30);
                textRenderer.drawAlignedText(120, 130, "返回到", a5, 0, 1, false);
                final ScreenRenderer textRenderer2 = this.textRenderer;
                final int a6 = painter.rgb(89, 46, 30);
                textRenderer2.drawAlignedText(120, 150, "主菜单吗？", a6, 0, 1, false);
                if (gameState.choice == 0) {
                    painter.drawRect(65, 230, 42, 19, painter.rgb(89, 46, 30));
                    painter.fillRect(66, 231, 41, 18, painter.rgb(254, 249, 157));
                } else {
                    painter.drawRect(132, 230, 42, 19, painter.rgb(89, 46, 30));
                    painter.fillRect(133, 231, 41, 18, painter.rgb(254, 249, 157));
                }
                this.textRenderer.drawAlignedText(86, 233, "是", painter.rgb(89, 46, 30), 0, 1, gameState.choice == 0);
                this.textRenderer.drawAlignedText(153, 233, "否", painter.rgb(89, 46, 30), 0, 1, gameState.choice != 0);
                break;
            }
            case 4:
            case 5: {
                // States 4 and 5 share a full-screen black fade whose strength is fadeLevel out of
                // 16.
                painter.drawFade(0, 0, 240, 320, painter.rgb(0, 0, 0), gameState.fadeLevel, 16);
                break;
            }
        }
    }

    private void onStageLocked() {
        // A pendingStage of 0 means nothing is pending, so stage 0 can never go through this
        // locked path.
        if (textRenderer.options.pendingStage != 0 && !textRenderer.options.unlocked[linkTable[textRenderer.options.pendingStage][7]]) {
            // State 3 plus cursor frame 1 starts the animation that updateStages waits on before
            // unlocking the chapter.
            gameState.state = 3;
            SpriteRenderer.setFrame(gameState.animations[3], gameState.cursor, 1);
        }
    }

    private void updateStages() {
        byte b = 0;
        final GameCanvas gameCanvas = this;
        while (b < 38) {
            if (gameCanvas.textRenderer.options.revealed[b]) {
                if (gameCanvas.spriteRenderer.advanceFrame(gameCanvas.gameState.animations[gameCanvas.linkTable[b][8]], gameCanvas.gameState.stageIcons[b])) {
                    switch (gameCanvas.gameState.stageIcons[b].action) {
                        case 3: {
                            SpriteRenderer.setFrame(gameCanvas.gameState.animations[gameCanvas.linkTable[b][8]], gameCanvas.gameState.stageIcons[b], 1);
                            final byte b3 = (byte) b;
                            short n = 0;
                            // the next regular stage starts a later chapter
                            search:
                            {
                                if (gameCanvas.linkTable[b3][8] != 2) {
                                    for (int i = b3 + 1; i < 38; ++i) {
                                        if (gameCanvas.linkTable[i][8] != 2) {
                                            if (gameCanvas.linkTable[b3][7] < gameCanvas.linkTable[i][7]) {
                                                final short n2 = gameCanvas.linkTable[i][7];
                                                gameCanvas.gameState.state = 2;
                                                gameCanvas.gameState.chapter = (byte) n2;
                                                n = 1;
                                                break search;
                                            }
                                            break;
                                        }
                                    }
                                }
                                n = 0;
                            }
                            // With no pending stage, the current stage becomes b. It then moves to
                            // the last forward link, from any cleared stage at or after b, whose
                            // target is not kind 2 or has its column 7 entry unlocked.
                            if (n == 0) {
                                if (gameCanvas.textRenderer.options.pendingStage == 0) {
                                    gameCanvas.textRenderer.options.currentStage = (short) b;
                                    for (int j = b; j < 38; ++j) {
                                        if (gameCanvas.textRenderer.options.cleared[j]) {
                                            for (int k = 2; k <= 5; ++k) {
                                                short n3;
                                                if ((n3 = gameCanvas.linkTable[j][k]) > j && (gameCanvas.linkTable[n3][8] != 2 || gameCanvas.textRenderer.options.unlocked[gameCanvas.linkTable[n3][7]])) {
                                                    gameCanvas.textRenderer.options.currentStage = (short) n3;
                                                }
                                            }
                                        }
                                    }
                                }
                                gameCanvas.onStageLocked();
                            }
                            break;
                        }
                        case 2: {
                            SpriteRenderer.setFrame(gameCanvas.gameState.animations[gameCanvas.linkTable[b][8]], gameCanvas.gameState.stageIcons[b], 0);
                            break;
                        }
                    }
                }
            }
            ++b;
        }
        // This ends the sequence started in onStageLocked. When the cursor's action-1 animation
        // completes, the pending stage becomes current and its chapter is unlocked. pendingStage
        // is reset to 0, which means "none", and the map returns to state 0.
        if (spriteRenderer.advanceFrame(gameCanvas.gameState.animations[3], gameCanvas.gameState.cursor) && gameCanvas.gameState.cursor.action == 1) {
            gameCanvas.textRenderer.options.currentStage = gameCanvas.textRenderer.options.pendingStage;
            gameCanvas.textRenderer.options.unlocked[gameCanvas.linkTable[gameCanvas.textRenderer.options.pendingStage][7]] = true;
            gameCanvas.textRenderer.options.pendingStage = 0;
            SpriteRenderer.setFrame(gameCanvas.gameState.animations[3], gameCanvas.gameState.cursor, 0);
            gameCanvas.gameState.state = 0;
        }
    }
}
