/*
 * Draws the game's text, digit-strip numbers and software-blended sprites on a 240 by 320 screen,
 * and saves and loads game state as fixed-layout byte records through the ByteReader. The
 * constructor takes the App singleton and creates the progress and option holders. bindRefs must
 * then run, after the App has built its painter, byteReader, playerActions and board, because the
 * drawing and saving methods read those fields. Drawing goes through the Painter, or, for the
 * per-pixel blits, reads screen pixels from the App, mixes sprite pixels in and draws the block
 * back with the App's Graphics. Each save method and its load partner walk the same byte order, so
 * a field added to one must be added to the other at the same place.
 */
package velmevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer {
  public int scrollX;
  public int scrollY;
  public int centerX;
  public int centerY;

  private App app;
  private Painter painter;
  private ByteReader byteReader;
  /**
   * Set by bindRefs to the App's renderer; drawWrappedText draws its last line through it.
   */
  private ScreenRenderer screenRenderer;
  private PlayerActions playerActions;
  private Board board;

  /**
   * progress maps to record 0 and options to record 1. Both are created in the constructor, so
   * they are never null, and the load methods overwrite their fields in place.
   */
  public ProgressData progress;
  public OptionData options;

  /**
   * App.instance must already be set when this object is built. The other collaborators are not
   * ready yet, so they are fetched later in bindRefs.
   */
  public ScreenRenderer() {
    options = new OptionData();
    progress = new ProgressData();
    app = App.instance;
  }

  /**
   * Copies the App's collaborators into fields. Call it once they exist and before any draw or
   * save method, which would otherwise dereference null.
   */
  public void bindRefs() {
    painter = app.painter;
    byteReader = app.byteReader;
    screenRenderer = app.screenRenderer;
    playerActions = app.playerActions;
    board = app.board;
  }

  /**
   * Draws text anchored at (x, y) by align, a 3 by 3 grid: align % 3 picks left, centre or right,
   * and align / 3 moves the text up 0, 9 or 18 pixels. Values outside 1 to 8 draw from the
   * top-left. For example, text 40 pixels wide with align 4 starts 20 pixels left of x and 9
   * pixels above y. The width comes from the font set on app.graphics, so set the font before
   * calling.
   */
  public void drawAlignedText(int x, int y, String text, int color, int lineHeight, int align, boolean outline) {
    int dx = 0;
    int dy = 0;
    int width = app.graphics.getFont().stringWidth(text);

    switch (align) {
      case 1:
        dx = -(width >> 1);
        dy = 0;
        break;
      case 2:
        dx = -width;
        dy = 0;
        break;
      case 3:
        dx = 0;
        dy = -9;
        break;
      case 4:
        dx = -(width >> 1);
        dy = -9;
        break;
      case 5:
        dx = -width;
        dy = -9;
        break;
      case 6:
        dx = 0;
        dy = -18;
        break;
      case 7:
        dx = -(width >> 1);
        dy = -18;
        break;
      case 8:
        dx = -width;
        dy = -18;
        break;
      default:
        dx = 0;
        dy = 0;
        break;
    }

    // outline picks the Painter's outlined string over the plain one, at the same shifted spot.
    if (outline) {
      painter.drawStringOutlined(x + dx, y + dy, text, color);
    } else {
      painter.drawString(x + dx, y + dy, text, color);
    }
  }

  /**
   * Advances a frame counter and reports when it expires. The call that finds counter × speed at
   * or above threshold returns true and resets the counter to 0; other calls add 1. With threshold
   * 10 and speed 2 the counter goes from 0 to 5, and the sixth call from 0 returns true. With
   * speed 0 it never fires unless threshold is 0 or less.
   */
  public static boolean tickCounter(IntValue counter, int threshold, int speed) {
    boolean expired = false;

    if (counter.value * speed >= threshold) {
      expired = true;
      counter.value = 0;
    } else {
      counter.value++;
    }

    return expired;
  }

  /**
   * Steps an index one place around a ring of size entries; adding size before the backward
   * remainder keeps the result non-negative. With size 5, forward from 4 gives 0 and backward from
   * 0 gives 4. A size of 0 throws ArithmeticException.
   */
  public static int wrapIndex(int index, int size, boolean forward) {
    if (forward) {
      return (index + 1) % size;
    }
    return (index + size - 1) % size;
  }

  /**
   * Writes record 0 as 32 bytes: volume, stage, speed and score as four-byte ints, the enabled
   * flag as one byte, then three zero bytes, 20 bytes used in all. loadProgress reads the same
   * order and does not read the padding.
   */
  public boolean saveProgress() {
    byte[] data = new byte[32];
    int offset = 0;
    offset = ByteReader.writeInt(data, offset, progress.volume);
    offset = ByteReader.writeInt(data, offset, progress.stage);
    offset = ByteReader.writeInt(data, offset, progress.speed);
    offset = ByteReader.writeInt(data, offset, progress.score);
    data[offset++] = progress.enabled ? (byte) 1 : (byte) 0;
    data[offset++] = (byte) 0;
    data[offset++] = (byte) 0;
    data[offset++] = (byte) 0;

    byteReader.writeRecord(0, data);
    return true;
  }

  public boolean loadProgress() {
    // Options are reset before the record is read, so they are reset even when record 0 is absent
    // and false is returned.
    options.reset();

    byte[] data = byteReader.readRecord(0);
    // A missing record leaves progress unchanged.
    if (data == null) {
      return false;
    }

    int offset = 0;
    // Each int takes four bytes, matching writeInt in saveProgress, so offset advances by 4.
    progress.volume = ByteReader.readInt(data, offset, 4);
    offset += 4;
    progress.stage = ByteReader.readInt(data, offset, 4);
    offset += 4;
    progress.speed = ByteReader.readInt(data, offset, 4);
    offset += 4;
    progress.score = ByteReader.readInt(data, offset, 4);
    offset += 4;

    int flag = ByteReader.readInt(data, offset, 1);
    offset++;
    progress.enabled = flag != 0;

    return true;
  }

  /**
   * Record 1 layout. loadOptions reads fields in exactly this order: the 2-byte current stage, three 4-byte
   * ints, five level bytes, one byte per flag or value in the 5/5/58/14/39/39 arrays, 39 four-byte
   * counts, and 13 medal bytes. That uses 348 of the 1500 bytes. Any array here must hold at least
   * the count its loop uses.
   */
  public boolean saveOptions() {
    byte[] data = new byte[1500];
    int offset = 0;
    offset = ByteReader.writeShort(data, offset, options.stage);
    offset = ByteReader.writeInt(data, offset, options.total);
    offset = ByteReader.writeInt(data, offset, options.best);
    offset = ByteReader.writeInt(data, offset, options.elapsed);
    data[offset++] = options.soundLevel;
    data[offset++] = options.musicLevel;
    data[offset++] = options.speedLevel;
    data[offset++] = options.language;
    data[offset++] = options.difficulty;

    for (int i = 0; i < 5; i++) {
      data[offset++] = options.rewardsTaken[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 5; i++) {
      data[offset++] = options.levels[i];
    }

    for (int i = 0; i < 58; i++) {
      data[offset++] = options.bookFlags[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 14; i++) {
      data[offset++] = options.unlocked[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 39; i++) {
      data[offset++] = options.revealed[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 39; i++) {
      data[offset++] = options.cleared[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 39; i++) {
      offset = ByteReader.writeInt(data, offset, options.scores[i]);
    }

    for (int i = 0; i < 13; i++) {
      data[offset++] = options.medalFlags[i] ? (byte) 1 : (byte) 0;
    }

    // The whole 1500-byte buffer goes to record 1, trailing zeros included.
    byteReader.writeRecord(1, data);
    return true;
  }

  /**
   * Fills options from record 1 in the order saveOptions wrote it. When the record is missing it
   * returns false and, unlike loadProgress, leaves options untouched.
   */
  public boolean loadOptions() {
    byte[] data = byteReader.readRecord(1);
    if (data == null)
      return false;

    int offset = 0;
    // The stage was written as a two-byte short, so two bytes are read and cast back.
    options.stage = (short) ByteReader.readInt(data, offset, 2);
    offset += 2;
    options.total = ByteReader.readInt(data, offset, 4);
    offset += 4;
    options.best = ByteReader.readInt(data, offset, 4);
    offset += 4;
    options.elapsed = ByteReader.readInt(data, offset, 4);
    offset += 4;
    options.soundLevel = (byte) ByteReader.readInt(data, offset, 1);
    offset++;
    options.musicLevel = (byte) ByteReader.readInt(data, offset, 1);
    offset++;
    options.speedLevel = (byte) ByteReader.readInt(data, offset, 1);
    offset++;
    options.language = (byte) ByteReader.readInt(data, offset, 1);
    offset++;
    options.difficulty = (byte) ByteReader.readInt(data, offset, 1);
    offset++;

    // Any non-zero byte reads back as true, so only 0 means false; the same holds for every flag
    // loop below.
    for (int i = 0; i < 5; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.rewardsTaken[i] = flag != 0;
    }

    for (int i = 0; i < 5; i++) {
      options.levels[i] = (byte) ByteReader.readInt(data, offset, 1);
      offset++;
    }

    for (int i = 0; i < 58; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.bookFlags[i] = flag != 0;
    }

    for (int i = 0; i < 14; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.unlocked[i] = flag != 0;
    }

    for (int i = 0; i < 39; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.revealed[i] = flag != 0;
    }

    for (int i = 0; i < 39; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.cleared[i] = flag != 0;
    }

    // scores were written as four-byte ints, so this loop consumes 156 bytes.
    for (int i = 0; i < 39; i++) {
      options.scores[i] = ByteReader.readInt(data, offset, 4);
      offset += 4;
    }

    for (int i = 0; i < 13; i++) {
      int flag = ByteReader.readInt(data, offset, 1);
      offset++;
      options.medalFlags[i] = flag != 0;
    }

    return true;
  }

  /**
   * Writes the game in three records: world flags to record 5, the hero to record 3, and the area
   * and spot ids to record 4. loadGame reads them in the same order.
   */
  public boolean saveGame() {
    PlayerData playerData = (PlayerData) playerActions.player.state;
    // The hero is saved as he is now, his hit points included.
    playerActions.refreshStats();

    int offset = 0;
    byte[] store = new byte[120];
    // Record 5 holds 50 switch bytes, 50 variable bytes, 3 party ids, 5 quest steps and a
    // four-byte counter: 112 of its 120 bytes.
    for (int i = 0; i < 50; i++) {
      store[offset++] = board.flags.switches[i] ? (byte) 1 : (byte) 0;
    }

    for (int i = 0; i < 50; i++) {
      store[offset++] = board.flags.variables[i];
    }

    for (int i = 0; i < 3; i++) {
      store[offset++] = board.flags.partyIds[i];
    }

    for (int i = 0; i < 5; i++) {
      store[offset++] = board.flags.questSteps[i];
    }

    offset = ByteReader.writeInt(store, offset, board.flags.counter);

    byteReader.writeRecord(5, store);

    offset = 0;
    // The fixed fields, equipment, skills, weapon slots, counts and 30 eight-byte entries take 419
    // of the 600 bytes. mainBlock, sideBlock and the 30 entry animations must fit in the other
    // 181.
    byte[] playerRecord = new byte[600];

    // Shorts take two bytes and booleans one. loadGame reads each at the same offset, so reorder
    // both methods together.
    offset = ByteReader.writeShort(playerRecord, offset, playerData.posX);
    offset = ByteReader.writeShort(playerRecord, offset, playerData.posY);
    playerRecord[offset++] = playerData.alive ? (byte) 1 : (byte) 0;
    playerRecord[offset++] = playerData.hidden ? (byte) 1 : (byte) 0;
    playerRecord[offset++] = playerData.facing;
    playerRecord[offset++] = playerData.frame;
    playerRecord[offset++] = playerData.mode;
    playerRecord[offset++] = playerData.stage;
    offset = ByteReader.writeShort(playerRecord, offset, playerData.health);
    offset = ByteReader.writeShort(playerRecord, offset, playerData.maxHealth);
    offset = ByteReader.writeShort(playerRecord, offset, playerData.mana);
    playerRecord[offset++] = playerData.charged ? (byte) 1 : (byte) 0;
    playerRecord[offset++] = playerData.rank;
    playerRecord[offset++] = playerData.strength;
    playerRecord[offset++] = playerData.guard;
    offset = ByteReader.writeShort(playerRecord, offset, playerData.experience);
    offset = ByteReader.writeShort(playerRecord, offset, playerData.money);
    playerRecord[offset++] = playerData.boosted ? (byte) 1 : (byte) 0;
    playerRecord[offset++] = playerData.agility;
    offset = ByteReader.writeShort(playerRecord, offset, playerData.maxMana);
    playerRecord[offset++] = playerData.fortune;
    // The blocks write themselves and return the next offset, so everything after them shifts with
    // their size.
    offset = playerData.mainBlock.writeTo(playerRecord, offset);
    offset = playerData.sideBlock.writeTo(playerRecord, offset);

    for (int i = 0; i < 3; i++) {
      playerRecord[offset++] = playerData.equipped[i];
    }

    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        playerRecord[offset++] = playerData.skillSlots[i][j];
      }
    }

    for (int i = 0; i < 30; i++) {
      playerRecord[offset++] = playerData.skillLevels[i];
    }

    // Each weapon slot is four four-byte ints, 16 bytes, so 48 bytes for all three.
    for (int i = 0; i < 3; i++) {
      Slot slot = playerData.weapons[i];
      offset = ByteReader.writeInt(playerRecord, offset, slot.level);

      offset = ByteReader.writeInt(playerRecord, offset, slot.exp);

      offset = ByteReader.writeInt(playerRecord, offset, slot.limit);

      offset = ByteReader.writeInt(playerRecord, offset, slot.critChance);
    }

    for (int i = 0; i < 30; i++) {
      offset = ByteReader.writeShort(playerRecord, offset, playerData.counts[i]);
    }

    for (int i = 0; i < 30; i++) {
      Entry entry = playerData.entries[i];
      playerRecord[offset++] = entry.active ? (byte) 1 : (byte) 0;
      playerRecord[offset++] = entry.type;
      playerRecord[offset++] = entry.ticks;
      playerRecord[offset++] = entry.tier;
      offset = ByteReader.writeShort(playerRecord, offset, entry.ticksLeft);
      // The active flag is written two more times here; loadGame skips these two bytes.
      playerRecord[offset++] = entry.active ? (byte) 1 : (byte) 0;
      playerRecord[offset++] = entry.active ? (byte) 1 : (byte) 0;
      offset = entry.anim.writeTo(playerRecord, offset);
    }

    byteReader.writeRecord(3, playerRecord);

    byte[] meta = new byte[8];
    // The area and spot ids take four bytes each, at fixed offsets 0 and 4.
    ByteReader.writeInt(meta, 0, playerActions.player.areaId);
    ByteReader.writeInt(meta, 4, playerActions.player.spotId);
    byteReader.writeRecord(4, meta);

    return true;
  }

  /**
   * Restores the game from records 5, 3 and 4 in that order and returns false at the first missing
   * one. Data from records already read stays applied, so a missing record 3 still changes the
   * board flags.
   */
  public boolean loadGame() {
    PlayerData playerData = (PlayerData) playerActions.player.state;

    byte[] flagRecord = byteReader.readRecord(5);
    if (flagRecord == null)
      return false;

    int offset = 0;
    for (int i = 0; i < 50; i++) {
      int flag = ByteReader.readInt(flagRecord, offset, 1);
      offset++;
      board.flags.switches[i] = flag != 0;
    }

    for (int i = 0; i < 50; i++) {
      board.flags.variables[i] = (byte) ByteReader.readInt(flagRecord, offset, 1);
      offset++;
    }

    for (int i = 0; i < 3; i++) {
      board.flags.partyIds[i] = (byte) ByteReader.readInt(flagRecord, offset, 1);
      offset++;
    }

    for (int i = 0; i < 5; i++) {
      board.flags.questSteps[i] = (byte) ByteReader.readInt(flagRecord, offset, 1);
      offset++;
    }

    // The counter is the last field of record 5. No offset step is needed, since the next record
    // starts again at 0.
    board.flags.counter = ByteReader.readInt(flagRecord, offset, 4);

    byte[] playerRecord = byteReader.readRecord(3);
    if (playerRecord == null)
      return false;

    offset = 0;

    // The hero record is read back field by field in saveGame's order; each offset step equals the
    // size written there.
    playerData.posX = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    playerData.posY = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    int aliveFlag = ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.alive = aliveFlag != 0;

    int hiddenFlag = ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.hidden = hiddenFlag != 0;

    playerData.facing = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.frame = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.mode = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.stage = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.health = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    playerData.maxHealth = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    // The hero starts from the saved hit points.
    playerActions.player.health = playerData.health;
    playerActions.player.maxHealth = playerData.maxHealth;
    playerData.mana = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;

    int chargedFlag = ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.charged = chargedFlag != 0;

    playerData.rank = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.strength = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.guard = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.experience = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    playerData.money = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;

    int boostedFlag = ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.boosted = boostedFlag != 0;

    playerData.agility = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    playerData.maxMana = (short) ByteReader.readInt(playerRecord, offset, 2);
    offset += 2;
    playerData.fortune = (byte) ByteReader.readInt(playerRecord, offset, 1);
    offset++;
    // Each block reads from the given offset and returns the offset the rest of the record
    // continues from.
    offset = playerData.mainBlock.readFrom(playerRecord, offset);
    offset = playerData.sideBlock.readFrom(playerRecord, offset);

    for (int i = 0; i < 3; i++) {
      playerData.equipped[i] = (byte) ByteReader.readInt(playerRecord, offset, 1);
      offset++;
    }

    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        playerData.skillSlots[i][j] = (byte) ByteReader.readInt(playerRecord, offset, 1);
        offset++;
      }
    }

    for (int i = 0; i < 30; i++) {
      playerData.skillLevels[i] = (byte) ByteReader.readInt(playerRecord, offset, 1);
      offset++;
    }

    // Weapon slots read back as four ints each, in the order level, exp, limit, critChance.
    for (int i = 0; i < 3; i++) {
      Slot slot = playerData.weapons[i];
      slot.level = ByteReader.readInt(playerRecord, offset, 4);
      offset += 4;
      slot.exp = ByteReader.readInt(playerRecord, offset, 4);
      offset += 4;
      slot.limit = ByteReader.readInt(playerRecord, offset, 4);
      offset += 4;
      slot.critChance = ByteReader.readInt(playerRecord, offset, 4);
      offset += 4;
    }

    for (int i = 0; i < 30; i++) {
      playerData.counts[i] = (short) ByteReader.readInt(playerRecord, offset, 2);
      offset += 2;
    }

    for (int i = 0; i < 30; i++) {
      Entry entry = playerData.entries[i];
      int activeFlag = ByteReader.readInt(playerRecord, offset, 1);
      offset++;
      entry.active = activeFlag != 0;
      entry.type = (byte) ByteReader.readInt(playerRecord, offset, 1);
      offset++;
      entry.ticks = (byte) ByteReader.readInt(playerRecord, offset, 1);
      offset++;
      entry.tier = (byte) ByteReader.readInt(playerRecord, offset, 1);
      offset++;
      entry.ticksLeft = (short) ByteReader.readInt(playerRecord, offset, 2);
      offset += 2;

      // the two copies of the used flag written on save are skipped
      offset++;
      offset++;
      offset = entry.anim.readFrom(playerRecord, offset);
    }

    byte[] metaRecord = byteReader.readRecord(4);
    if (metaRecord == null)
      return false;

    offset = 0;
    // The four-byte ids are narrowed to short when stored on the player.
    playerActions.player.areaId = (short) ByteReader.readInt(metaRecord, offset, 4);
    offset += 4;
    playerActions.player.spotId = (short) ByteReader.readInt(metaRecord, offset, 4);
    offset += 4;

    return true;
  }

  /**
   * Draws a non-negative value from a strip of ten digit glyphs, 0 to 9 left to right, taken from
   * the whole sprite or from srcRect inside it; one glyph is a tenth of the strip's width. corner
   * anchors the whole number the same way align does in drawAlignedText, but steps by half or full
   * glyph height. Returns the drawn width.
   */
  public int drawNumber(int value, int x, int y, Sprite sprite, Rect srcRect, int scale, int corner) {
    int digitWidth = 0;
    int digitHeight;

    if (srcRect == null) {
      digitHeight = sprite.height;
      digitWidth = sprite.width / 10;
    } else {
      digitHeight = srcRect.height;
      digitWidth = srcRect.width / 10;
    }

    // Finds the highest power of ten not above value. For 345 the loop stops when 345 % 1000
    // equals 345, leaving divisor 100 and digitCount 2. Values 0 to 9 skip the loop and give
    // divisor 1, so 0 draws a single glyph.
    int digitCount = 0;
    int divisor = 1;
    int tens = 10;
    while (value != value % tens) {
      divisor *= 10;
      digitCount++;
      tens *= 10;
    }

    int totalWidth = 0;
    // Adds one glyph width per digit: with divisor 100 and 8-pixel glyphs, totalWidth is 24.
    for (int i = divisor; i > 0; i /= 10) {
      totalWidth += digitWidth;
    }

    totalWidth += 0 * (digitCount - 1);

    int dx = 0;
    int dy = 0;
    // With a number 24 pixels wide and corner 4, dx is -12 and dy is minus half a glyph height,
    // centring the number on (x, y).
    switch (corner) {
      case 1:
        dx = -(totalWidth >> 1);
        dy = 0;
        break;
      case 2:
        dx = -totalWidth;
        dy = 0;
        break;
      case 3:
        dx = 0;
        dy = -(digitHeight >> 1);
        break;
      case 4:
        dx = -(totalWidth >> 1);
        dy = -(digitHeight >> 1);
        break;
      case 5:
        dx = -totalWidth;
        dy = -(digitHeight >> 1);
        break;
      case 6:
        dx = 0;
        dy = -digitHeight;
        break;
      case 7:
        dx = -(totalWidth >> 1);
        dy = -digitHeight;
        break;
      case 8:
        dx = -totalWidth;
        dy = -digitHeight;
        break;
      default:
        dx = 0;
        dy = 0;
        break;
    }

    int offset = 0;
    int remainder = value;

    // Peels digits from the most significant down: 345 gives 3 with remainder 45, then 4, then 5.
    // Each glyph's source x is digit × digitWidth.
    int place = divisor;
    while (place > 0) {
      int digit = remainder / place;
      remainder -= digit * place;

      if (srcRect == null) {
        painter.drawSprite(x + dx + offset, y + dy, digitWidth, digitHeight, sprite, digit * digitWidth, 0, 0);
      } else {
        painter.drawSprite(x + dx + offset, y + dy, digitWidth, digitHeight, sprite, srcRect.x + (digit * digitWidth), srcRect.y, 0);
      }

      offset += digitWidth;
      place /= 10;
    }

    return offset;
  }

  /**
   * Draws a sprite region anchored at (x, y) by corner, shifting by half or all of the draw size;
   * with corner 8, (x, y) is the bottom-right.
   */
  public void drawImageRegion(int x, int y, int drawW, int drawH, Sprite sprite, int srcX, int srcY, int srcW, int srcH, int transform, int corner) {
    int dx = 0;
    int dy = 0;
    switch (corner) {
      case 1:
        dx = -(drawW >> 1);
        dy = 0;
        break;
      case 2:
        dx = -drawW;
        dy = 0;
        break;
      case 3:
        dx = 0;
        dy = -(drawH >> 1);
        break;
      case 4:
        dx = -(drawW >> 1);
        dy = -(drawH >> 1);
        break;
      case 5:
        dx = -drawW;
        dy = -(drawH >> 1);
        break;
      case 6:
        dx = 0;
        dy = -drawH;
        break;
      case 7:
        dx = -(drawW >> 1);
        dy = -drawH;
        break;
      case 8:
        dx = -drawW;
        dy = -drawH;
        break;
      default:
        dx = 0;
        dy = 0;
        break;
    }

    painter.drawImage(x + dx, y + dy, drawW, drawH, sprite, srcX, srcY, srcW, srcH, transform);
  }

  /**
   * Draws value right-aligned so its last digit ends at x. Digits are drawW wide on screen and
   * read from a ten-glyph strip at digit × (sprite.width / 10), srcW by srcH each. Three digits
   * with drawW 10 start at x - 30. Returns the width drawn.
   */
  public int drawCountedNumber(int value, int x, int y, int drawW, int drawH, Sprite sprite, Rect srcRect, int srcX, int srcY, int srcW, int srcH, int transform) {
    int digitWidth = sprite.width / 10;

    int digitCount = 0;
    int divisor = 1;
    int tens = 10;
    while (value != value % tens) {
      divisor *= 10;
      digitCount++;
      tens *= 10;
    }

    int totalWidth = 0;
    for (int i = divisor; i > 0; i /= 10) {
      totalWidth += drawW;
    }

    totalWidth += 0 * (digitCount - 1);

    int offset = 0;
    int remainder = value;

    int place = divisor;
    while (place > 0) {
      int digit = remainder / place;
      remainder -= digit * place;

      painter.drawImage(x - totalWidth + offset, y, drawW, drawH, sprite, digit * digitWidth, 0, srcW, srcH, transform);

      offset += drawW;
      place /= 10;
    }

    return offset;
  }

  /**
   * Like drawNumber, but each glyph takes digitWidth × drawW pixels, and drawW is passed to
   * drawSpriteCell with the glyph's source cell. For 42 with 6-pixel glyphs and drawW 2,
   * totalWidth is 24, and corner shifts the number by that width and by the glyph height. Returns
   * the width drawn.
   */
  public int drawCountedNumberRow(int value, int x, int y, int drawW, Sprite sprite, Rect srcRect, int srcX, int corner, int srcW, int srcH, int transform) {
    int digitWidth = sprite.width / 10;
    int digitHeight = sprite.height;

    int digitCount = 0;
    int divisor = 1;
    int tens = 10;
    while (value != value % tens) {
      divisor *= 10;
      digitCount++;
      tens *= 10;
    }

    int totalWidth = 0;
    for (int i = divisor; i > 0; i /= 10) {
      totalWidth += digitWidth * drawW;
    }

    totalWidth += 0 * (digitCount - 1);

    int dx = 0;
    int dy = 0;
    switch (corner) {
      case 1:
        dx = -(totalWidth >> 1);
        dy = 0;
        break;
      case 2:
        dx = -totalWidth;
        dy = 0;
        break;
      case 3:
        dx = 0;
        dy = -(digitHeight >> 1);
        break;
      case 4:
        dx = -(totalWidth >> 1);
        dy = -(digitHeight >> 1);
        break;
      case 5:
        dx = -totalWidth;
        dy = -(digitHeight >> 1);
        break;
      case 6:
        dx = 0;
        dy = -digitHeight;
        break;
      case 7:
        dx = -(totalWidth >> 1);
        dy = -digitHeight;
        break;
      case 8:
        dx = -totalWidth;
        dy = -digitHeight;
        break;
      default:
        dx = 0;
        dy = 0;
        break;
    }

    int offset = 0;
    int remainder = value;

    int place = divisor;
    while (place > 0) {
      int digit = remainder / place;
      remainder -= digit * place;

      painter.drawSpriteCell(x + dx + offset, y + dy, digitWidth, digitHeight, sprite, digit * digitWidth, 0, drawW, srcW, srcH, transform);

      offset += digitWidth * drawW;
      place /= 10;
    }

    return offset;
  }

  public void drawZoomedSprite(int x, int y, int drawW, int drawH, int srcX, int srcY, int scale) {
    Rect clipRect = new Rect();
    Rect outRect = new Rect();
    Rect srcRect = new Rect();
    int zoom = scale;

    // The zoom factor is held between 1 and 8 before it scales the output rectangle.
    if (zoom <= 0) {
      zoom = 1;
    }

    if (zoom > 8) {
      zoom = 8;
    }

    App.setRect(clipRect, srcX, srcY, drawW, drawH);
    App.setRect(outRect, x, y, drawW * zoom, drawH * zoom);

    if (app.intersect(srcRect, ((Palette) null).bounds, outRect) == false) {
      return;
    }

    if (outRect.x < 0) {
      clipRect.x += (-outRect.x * clipRect.width) / outRect.width;
    }

    if (outRect.y < 0) {
      clipRect.y += (-outRect.y * clipRect.height) / outRect.height;
    }
  }

  /**
   * Returns false for 0 percent. Otherwise it takes the App's next random number modulo 99 and
   * passes when the remainder is at most percent. For a non-negative roll the remainder runs from
   * 0 to 98, so percent 10 passes on 11 of the 99 values, and 98 or more always passes.
   */
  public boolean hasChance(int percent) {
    boolean chance = false;

    if (percent == 0) {
      chance = false;
    } else {
      int roll = app.nextRandom();
      roll %= 99;
      chance = roll <= percent;
    }

    return chance;
  }

  /**
   * Draws text wrapped by character count, moving down 18 pixels per line, and with a counter
   * reveals it one character per call. Returns false for null text and true when there is no
   * counter. With a counter it returns true only once the whole text is shown.
   */
  public boolean drawWrappedText(String text, int x, int y, int width, int maxChars, IntValue counter, int color, int lineHeight, int fillLen, int align, boolean outline) {
    if (text == null) {
      return false;
    }

    int wrapIndex = 0;
    int charWidth = 0;
    boolean wrappedMarker = false;

    String drawText = text;
    // Each call shows one more character: with a 5-character text the counter goes from 1 to 5
    // over five calls, and the fifth call returns true.
    if (counter != null && drawText.length() > counter.value) {
      counter.value++;
      drawText = drawText.substring(0, counter.value);
    }

    // '/' forces a line break; characters from 128 up count twice
    int i = 0;
    while (i < drawText.length()) {
      char ch = drawText.charAt(i);
      if (ch == 47) {
        charWidth = maxChars + 1;
        i++;
        wrappedMarker = true;
      } else if (ch >= 128) {
        i++;
        charWidth++;
        charWidth++;
      } else {
        i++;
        charWidth++;
      }

      // A line is drawn once its width passes maxChars, so it keeps the character that overflowed:
      // with maxChars 3, "abcde" draws "abcd" then "e". After a '/' the slash itself is cut off:
      // with maxChars 4, "ab/cd" draws "ab" then "cd".
      if (charWidth > maxChars) {
        if (wrappedMarker) {
          drawAlignedText(x, y, drawText.substring(wrapIndex, i - 1), color, lineHeight, align, false);
        } else {
          drawAlignedText(x, y, drawText.substring(wrapIndex, i), color, lineHeight, align, false);
        }

        // The next line starts after the character that ended this one, the '/' included.
        wrapIndex = i;
        charWidth = 0;

        y += 18;
        wrappedMarker = false;
      }
    }

    // The remaining characters, if any, form the last line.
    if (charWidth > 0) {
      screenRenderer.drawAlignedText(x, y, drawText.substring(wrapIndex, i), color, lineHeight, align, false);
    }

    if (counter != null) {
      boolean done = false;
      // The counter is clamped to the text length, so later calls stay finished.
      if (text.length() <= counter.value) {
        done = true;
        counter.value = text.length();
      } else {
        done = false;
      }
      return done;
    }

    return true;
  }

  /**
   * Draws a sprite region stretched to drawW by drawH, mixing each pixel into the screen with
   * Painter.blend. It reads the covered screen pixels and writes them back as an opaque image.
   * With App.simpleDraw set, it draws the sprite through the Painter with transform 64 instead.
   */
  public void drawTiledImage(int x, int y, int drawW, int drawH, Sprite sprite, int srcX, int srcY, int srcW, int srcH, int transform, int rotation, int version) {
    if (App.simpleDraw) {
      painter.drawSprite(x, y, drawW, drawH, sprite, srcX, srcY, 64);
      return;
    }

    Rect srcRect = new Rect();
    Rect screenRect = new Rect();
    App.setRect(srcRect, srcX, srcY, srcW, srcH);

    // The source rectangle is clipped to the sprite and the target to the 240 by 320 screen; an
    // empty result draws nothing.
    if (srcRect.x < 0) {
      srcRect.x = 0;
    }

    if (srcRect.y < 0) {
      srcRect.y = 0;
    }

    if (srcRect.x + srcRect.width > sprite.width) {
      srcRect.width = sprite.width - srcRect.x;
    }

    if (srcRect.y + srcRect.height > sprite.height) {
      srcRect.height = sprite.height - srcRect.y;
    }

    if (srcRect.width <= 0 || srcRect.height <= 0) {
      return;
    }

    App.setRect(screenRect, x, y, drawW, drawH);

    if (screenRect.x < 0) {
      screenRect.width += screenRect.x;
      screenRect.x = 0;
    }

    if (screenRect.y < 0) {
      screenRect.height += screenRect.y;
      screenRect.y = 0;
    }

    if (screenRect.x + screenRect.width > 240) {
      screenRect.width = 240 - screenRect.x;
    }

    if (screenRect.y + screenRect.height > 320) {
      screenRect.height = 320 - screenRect.y;
    }

    if (screenRect.width <= 0 || screenRect.height <= 0) {
      return;
    }

    // 10-bit fixed-point share of the target that stays on screen
    int scaleX = 1024 * screenRect.width / drawW;
    int scaleY = 1024 * screenRect.height / drawH;

    // The source is cut by the same share as the target. With drawW 100 at x -25, a screen width
    // of 75 gives scaleX 768, so a 40-pixel source keeps 40 × 768 >> 10 = 30 columns. Because the
    // cut is on the left, the source starts 10 columns further right.
    if (x < 0) {
      srcRect.x += srcRect.width - (srcRect.width * scaleX >> 10);
    }

    srcRect.width -= srcRect.width - (srcRect.width * scaleX >> 10);

    if (y < 0) {
      srcRect.y += srcRect.height - (srcRect.height * scaleY >> 10);
    }

    srcRect.height -= srcRect.height - (srcRect.height * scaleY >> 10);

    if (screenRect.x < 0) {
      screenRect.x = 0;
    }

    if (screenRect.y < 0) {
      screenRect.y = 0;
    }

    if (screenRect.x + screenRect.width > 240) {
      screenRect.x = 240 - screenRect.width;
    }

    if (screenRect.y + screenRect.height > 320) {
      screenRect.y = 320 - screenRect.height;
    }

    int[] spritePixels = painter.allocPixels(srcRect.width * srcRect.height);
    sprite.image.getRGB(spritePixels, 0, srcRect.width, srcRect.x, srcRect.y, srcRect.width, srcRect.height);

    int[] screenPixels = app.readPixels(screenRect.x, screenRect.y, screenRect.width, screenRect.height);

    int pixelIndex = 0;

    // Screen rows and columns map back to source ones by nearest sample in 10-bit fixed point: col
    // × source width / screen width, truncated.
    for (int row = 0; row < screenRect.height; row++) {
      int spriteY = ((row * srcRect.height) << 10) / screenRect.height;
      int spriteRow = spriteY >> 10;

      for (int col = 0; col < screenRect.width; col++) {
        int spriteX = ((col * srcRect.width) << 10) / screenRect.width;
        int spriteCol = spriteX >> 10;
        int spriteColor = spritePixels[(spriteRow * srcRect.width) + spriteCol];

        // Pixels whose low 24 bits equal 16711935, and pixels with alpha 0, are skipped; the
        // others are blended and forced opaque.
        if (16711935 != (16777215 & spriteColor) && (spriteColor & -16777216) != 0) {
          screenPixels[pixelIndex + col] = -16777216 | Painter.blend(spriteColor, screenPixels[pixelIndex + col], 0, 32, 64);
        }
      }

      pixelIndex += screenRect.width;
    }

    // processAlpha false draws the patched screen block opaque at its clipped place.
    Image screenImage = Image.createRGBImage(screenPixels, screenRect.width, screenRect.height, false);
    app.graphics.drawRegion(screenImage, 0, 0, screenRect.width, screenRect.height, 0, screenRect.x, screenRect.y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a 5-pixel-wide track and a 3-pixel marker in slot index out of count slots; a count of 1
   * or less draws nothing. With height 100, count 4 and index 2, the marker starts 51 pixels down
   * and is 23 high. The leftover height % count is added to every marker, so height 10 and count 3
   * gives 2-pixel markers.
   */
  public void drawProgressBar(int x, int y, int height, int index, int count) {
    int bgColor = painter.rgb(151, 108, 47);
    int fillColor = painter.rgb(255, 255, 171);

    if (count <= 1) {
      return;
    }

    painter.fillRect(x, y, 5, height, bgColor);

    int segmentHeight = (height / count) * index;
    int innerY = y + 1 + segmentHeight;
    int innerH = (height / count) + (height % count) - 2;
    painter.fillRect(x + 1, innerY, 3, innerH, fillColor);
  }

  /**
   * With bit 64 of transform set, adds src and dst channel by channel and caps each at 255, so red
   * 200 over red 100 gives 255. Otherwise src is returned unchanged. The mixed result carries no
   * alpha bits.
   */
  private static int blendColor(int src, int dst, int transform) {
    int outColor = src;

    if ((64 & transform) != 0) {
      int srcR = (src >> 16) & 255;
      int srcG = (src >> 8) & 255;
      int srcB = src & 255;
      int dstR = (dst >> 16) & 255;
      int dstG = (dst >> 8) & 255;
      int dstB = dst & 255;
      int outR = srcR + dstR;
      int outG = srcG + dstG;
      int outB = srcB + dstB;

      if (outR > 255) {
        outR = 255;
      }

      if (outG > 255) {
        outG = 255;
      }

      if (outB > 255) {
        outB = 255;
      }

      outColor = (outR << 16) | (outG << 8) | outB;
    }

    return outColor;
  }

  /**
   * Copies a sprite region one to one, without scaling, into the screen pixels. It mirrors by
   * transform bits 2048 (horizontal), 4096 (vertical) and 8192 (both), and mixes by blendColor.
   * With App.simpleDraw, or when srcW and srcH are both non-zero, it draws through the Painter
   * instead, so the pixel path runs only when srcW or srcH is 0.
   */
  public void drawScaledImage(int x, int y, int drawW, int drawH, Sprite sprite, int srcX, int srcY, int srcW, int srcH, int transform) {
    if (App.simpleDraw) {
      painter.drawSprite(x, y, drawW, drawH, sprite, srcX, srcY, transform);
      return;
    }

    if (srcW != 0 && srcH != 0) {
      painter.drawSprite(x, y, drawW, drawH, sprite, srcX, srcY, transform);
      return;
    }

    // Source and target are clipped separately: first to the sprite, then to the 240 by 320
    // screen.
    if (srcX < 0) {
      drawW += srcX;
      srcX = 0;
    }

    if (srcY < 0) {
      drawH += srcY;
      srcY = 0;
    }

    if (srcX + drawW > sprite.width) {
      drawW = sprite.width - srcX;
    }

    if (srcY + drawH > sprite.height) {
      drawH = sprite.height - srcY;
    }

    int screenX = x;
    int screenY = y;
    int screenW = drawW;
    int screenH = drawH;

    if (x < 0) {
      screenW += x;
      screenX = 0;
    }

    if (screenX + screenW > 240) {
      screenW = 240 - screenX;
    }

    if (y < 0) {
      screenH += y;
      screenY = 0;
    }

    if (screenY + screenH > 320) {
      screenH = 320 - screenY;
    }

    if (screenW <= 0 || screenH <= 0) {
      return;
    }

    // When the screen cut removes columns, the source start moves to keep the visible part.
    // Unmirrored at x -10, srcX grows by 10. Mirrored, a left cut is undone by adding x back. A
    // right cut of 20 columns (drawW 50 at x 210) skips the first 20 source columns, which would
    // land off the right edge.
    if (drawW != screenW) {
      if ((2048 & transform) != 0 || (transform & 8192) != 0) {
        srcX += drawW - screenW;

        if (x < 0) {
          srcX += x;
        }
      } else if (x < 0) {
        srcX -= x;
      }
    }

    // Rows follow the same rule, using bits 4096 and 8192.
    if (drawH != screenH) {
      if ((4096 & transform) != 0 || (8192 & transform) != 0) {
        srcY += drawH - screenH;

        if (y < 0) {
          srcY += y;
        }
      } else if (y < 0) {
        srcY -= y;
      }
    }

    // A null buffer from allocPixels drops the draw.
    int[] spritePixels = painter.allocPixels(screenW * screenH);
    if (spritePixels == null) {
      return;
    }

    sprite.image.getRGB(spritePixels, 0, screenW, srcX, srcY, screenW, screenH);

    int srcIdx = 0;
    int dstIdx = 0;
    int[] screenPixels = app.readPixels(screenX, screenY, screenW, screenH);

    // Horizontal mirror: each source row is written right to left into the same screen row.
    if ((2048 & transform) != 0) {
      dstIdx = 0;
      for (int row = 0; row < screenH; row++) {
        int col = 0;
        int dstCol = screenW - 1;

        while (col < screenW) {
          // Pixels whose low 24 bits equal 16711935 are left as the screen had them.
          if (16711935 != (16777215 & spritePixels[srcIdx + col])) {
            screenPixels[dstIdx + dstCol] = blendColor(spritePixels[srcIdx + col], screenPixels[dstIdx + dstCol], transform);
          }

          col++;
          dstCol--;
        }

        srcIdx += screenW;
        dstIdx += screenW;
      }
    } else if ((transform & 4096) != 0) {
      // Vertical flip: source rows are written from the bottom screen row upward, with columns in
      // order.
      srcIdx = 0;
      int dstBase = screenW * (screenH - 1);

      for (int row = 0; row < screenH; row++) {
        int col = 0;
        int dstCol = dstBase;

        while (col < screenW) {
          if (16711935 != (16777215 & spritePixels[srcIdx + col])) {
            screenPixels[dstCol] = blendColor(spritePixels[srcIdx + col], screenPixels[dstCol], transform);
          }

          col++;
          dstCol++;
        }

        srcIdx += screenW;
        dstBase -= screenW;
      }
    } else if ((transform & 8192) != 0) {
      // Both bits: rows from the bottom up and columns right to left, a half turn.
      dstIdx = screenW * (screenH - 1);

      for (int row = 0; row < screenH; row++) {
        int col = 0;
        int dstCol = screenW - 1;

        while (col < screenW) {
          if (16711935 != (16777215 & spritePixels[srcIdx + col])) {
            screenPixels[dstIdx + dstCol] = blendColor(spritePixels[srcIdx + col], screenPixels[dstIdx + dstCol], transform);
          }

          col++;
          dstCol--;
        }

        srcIdx += screenW;
        dstIdx -= screenW;
      }
    } else {
      dstIdx = 0;

      for (int row = 0; row < screenH; row++) {
        int col = 0;

        while (col < screenW) {
          if (16711935 != (16777215 & spritePixels[srcIdx + col])) {
            screenPixels[dstIdx + col] = blendColor(spritePixels[srcIdx + col], screenPixels[dstIdx + col], transform);
          }

          col++;
        }

        srcIdx += screenW;
        dstIdx += screenW;
      }
    }

    // processAlpha false makes every pixel opaque, so alpha bytes from blendColor have no effect.
    Image screenImage = Image.createRGBImage(screenPixels, screenW, screenH, false);
    app.graphics.drawRegion(screenImage, 0, 0, screenW, screenH, 0, screenX, screenY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws through the Painter's variant that takes transform, rotation and version. It is anchored
   * by corner using the sprite's full width and height, not drawW and drawH, so a part of a sprite
   * lines up as if the whole sprite were placed there.
   */
  public void drawClippedImage(int x, int y, int drawW, int drawH, Sprite sprite, int srcX, int srcY, int srcW, int srcH, int transform, int rotation, int version, int corner) {
    int dx = 0;
    int dy = 0;
    int spriteW = sprite.width;
    int spriteH = sprite.height;

    switch (corner) {
      case 1:
        dx = -(spriteW >> 1);
        dy = 0;
        break;
      case 2:
        dx = -spriteW;
        dy = 0;
        break;
      case 3:
        dx = 0;
        dy = -(spriteH >> 1);
        break;
      case 4:
        dx = -(spriteW >> 1);
        dy = -(spriteH >> 1);
        break;
      case 5:
        dx = -spriteW;
        dy = -(spriteH >> 1);
        break;
      case 6:
        dx = 0;
        dy = -spriteH;
        break;
      case 7:
        dx = -(spriteW >> 1);
        dy = -spriteH;
        break;
      case 8:
        dx = -spriteW;
        dy = -spriteH;
        break;
      default:
        dx = 0;
        dy = 0;
        break;
    }

    painter.drawImage(x + dx, y + dy, drawW, drawH, sprite, srcX, srcY, transform, rotation, version);
  }
}
