/*
 * Shows one dialog screen. open() loads an entity sprite, image 284 and twenty length-prefixed
 * strings from block 7, and picks one string at random. render() then draws, each frame, the
 * sprite animation, the image and the chosen string around the screen centre. bindServices() must
 * run before open(), because both methods use the service fields it copies from App.instance.
 * open() does its work only once. render() does nothing until open() has run.
 */
package velmevio;

public final class DialogPanel {

    private boolean loaded;
    private BattleInfo sprite = new BattleInfo();
    private Record anim = new Record();
    private int selected;
    /** 20 dialog entries read at open time from resource 7. */
    private String[] entries = new String[20];

    private App game = App.instance;

    private SpriteRenderer renderer;
    private ImageLoader imageLoader;
    private Painter painter;
    private ScreenRenderer screenRenderer;
    private ByteReader byteReader;

    public final void bindServices() {
        renderer = game.spriteRenderer;
        imageLoader = game.imageLoader;
        painter = game.painter;
        screenRenderer = game.screenRenderer;
        byteReader = game.byteReader;
    }

    public final void open() {
        // loaded guards the whole load, so a second open() keeps the first random pick and the
        // strings already read.
        if (!this.loaded)
        {
             renderer.loadSprite("entity", 28, sprite);
             SpriteRenderer.resetState(anim);
             imageLoader.load(284, false);
             this.loaded = true;
             selected = game.randomInt(0, 19);
         
             byte[] blob = byteReader.readBlock(7);
             int pos = 0;
             // The first two bytes of the block are skipped, so the first entry starts at offset
             // 2.
             pos += 2;
             for (int i = 0; i < 20; i++)
             {
                 // Each entry is a one-byte length followed by that many bytes of text. For
                 // example, length 5 read at offset 2 puts the text at offsets 3 to 7 and the next
                 // entry at offset 8.
                 int length = ByteReader.readInt(blob, pos, 1);

                 pos += 1;
         
                 entries[i] = ByteReader.readString(blob, pos, length);
         
                 pos += length;
             }
         }
    }

    public final void render() {
        if (this.loaded)
        {

 
             painter.reset();
             renderer.drawAnim(sprite, anim, screenRenderer.centerX, screenRenderer.centerY, false);
             Sprite img = imageLoader.load(284, true);
             // The image is drawn 20 pixels above the sprite, and the text 30 pixels below centre.
             screenRenderer.drawImageRegion(screenRenderer.centerX, screenRenderer.centerY - 20, img.width, img.height, img, 0, 0 , 0, 0, 0, 4);
             // The animation frame is advanced after drawing, so each render shows the current
             // frame and then steps it.
             renderer.advanceFrame(sprite, anim);
             String text = entries[selected];
             screenRenderer.drawWrappedText(text, screenRenderer.centerX, screenRenderer.centerY + 30, 18, 22, null, painter.rgb(255, 255, 255), 0, 16, 1, false);
             game.endFrame();
         }
    }
}
