package velmevio;

public final class DialogPanel {

    private boolean loaded;
    private BattleInfo textBuffer = new BattleInfo();
    private Record chatLog = new Record();
    private int selected;
    /** 20 dialog entries read at open time from resource 7. */
    private String[] entries = new String[20];

    private App game = App.instance;

    private SpriteRenderer renderer;
    private ImageLoader uiManager;
    private Painter palette;
    private ScreenRenderer random;
    private ByteReader decoder;

    public final void bindServices() {
        renderer = game.spriteRenderer;
        uiManager = game.imageLoader;
        palette = game.painter;
        random = game.screenRenderer;
        decoder = game.byteReader;
    }

    /**
     * Loads once. Later calls neither reread the entries nor pick a new one.
     */
    public final void open() {
        if (!this.loaded)
        {
             renderer.loadSprite("entity", 28, textBuffer);
             SpriteRenderer.resetState(chatLog);
             uiManager.load(284, false);
             this.loaded = true;
             // Must stay inside the 20-entry array.
             selected = game.randomInt(0, 19);
         
             // Layout: 2 header bytes, then 20 entries, each a one-byte unsigned length (0-255)
             // followed by that many bytes.
             byte[] blob = decoder.readBlock(7);
             int pos = 0;
             pos += 2;
             for (int i = 0; i < 20; i++)
             {
                 int length = ByteReader.readInt(blob, pos, 1);

                 pos += 1;
         
                 entries[i] = ByteReader.readString(blob, pos, length);
         
                 pos += length;
             }
         }
    }

    /**
     * Does nothing before open. It also ends the frame itself.
     */
    public final void render() {
        if (this.loaded)
        {

 
             palette.reset();
             renderer.drawCursor(textBuffer, chatLog, random.selectedIndex, random.pageIndex, false);
             Sprite img = uiManager.load(284, true);
             // The image sits 20 above the cursor sprite.
             random.drawImageRegion(random.selectedIndex, random.pageIndex - 20, img.width, img.height, img, 0, 0 , 0, 0, 0, 4);
             renderer.advanceFrame(textBuffer, chatLog);
             String text = entries[selected];
             // The text starts 30 below the cursor sprite position.
             random.drawWrappedText(text, random.selectedIndex, random.pageIndex + 30, 18, 22, null, palette.rgb(255, 255, 255), 0, 16, 1, false);
             game.endFrame();
         }
    }
}
