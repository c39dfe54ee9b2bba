package velmevio;

/**
 * Stage map and scrolling view: the TileGrid, map loading, scrolling and map drawing.
 * Tile types: 0 air, 1 floor (outside the grid reads 1), 2 to 9999 wall, 10000 and up floor
 * markers. A cell's row is the line the feet stand on: an actor at y stands on row y / tileHeight.
 * The view shows 240 by 320 pixels from (tileCol * tileWidth + scrollX, tileRow * tileHeight +
 * scrollY); targetX/targetY is the world point it is centred on.
 */
final class Camera {

    TileGrid map = new TileGrid();
    String[] stageNames = new String[39];
    private App game = App.instance;

    /** The names of stages 0 to 38 (block 4: per name a 2-byte length and the text), shown on entry and on the world map. */
    Camera() {
        byte[] data = game.byteReader.readBlock(4);
        int offset = 2;
        for (int i = 0; i < 39; i++) {
            int length = ByteReader.readInt(data, offset, 2);
            stageNames[i] = ByteReader.readString(data, offset + 2, length);
            offset += 2 + length;
        }
    }

    /** Projectiles and shots fly through air and markers. */
    static boolean isWalkable(short tile) {
        return tile == 0 || tile >= 10000;
    }

    static boolean isSolid(short tile) {
        return tile >= 2 && tile < 10000;
    }

    /** A wall in the column of x between y - height and y, or x off the map. */
    boolean isWallAt(int x, int y, int height) {
        if (x < 0 || x >= map.columns * map.tileWidth) {
            return true;
        }
        for (int row = (y - height) / map.tileHeight; row <= y / map.tileHeight; row++) {
            if (isSolid(MapRenderer.getTile(map, x / map.tileWidth, row))) {
                return true;
            }
        }
        return false;
    }

    /** The first row at or below row in this column that is not air; the last row if none. */
    int groundRow(int col, int row) {
        for (; row < map.rows; row++) {
            if (MapRenderer.getTile(map, col, row) != 0) {
                return row;
            }
        }
        return map.rows - 1;
    }

    /** Centres the view on the world point, kept inside the map. */
    void centerOn(int x, int y) {
        map.targetX = x;
        map.targetY = y;
        if (map.tileWidth == 0) {
            return;
        }
        int left = x - 120;
        int top = y - 160;
        if (left > map.columns * map.tileWidth - 240) {
            left = map.columns * map.tileWidth - 240;
        }
        if (top > map.rows * map.tileHeight - 320) {
            top = map.rows * map.tileHeight - 320;
        }
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        map.tileCol = left / map.tileWidth;
        map.scrollX = left % map.tileWidth;
        map.tileRow = top / map.tileHeight;
        map.scrollY = top % map.tileHeight;
        map.viewColumns = Math.min((240 + map.scrollX + map.tileWidth - 1) / map.tileWidth, map.columns - map.tileCol);
        map.viewRows = Math.min((320 + map.scrollY + map.tileHeight - 1) / map.tileHeight, map.rows - map.tileRow);
    }

    /** Sets the point the view goes to; drawing centres on it. */
    void scrollTo(int x, int y) {
        map.targetX = x;
        map.targetY = y;
    }

    /** Moves the target at most speed pixels per axis towards (x, y); true once it is there. */
    boolean scrollStep(int x, int y, int speed) {
        map.targetX += Math.max(-speed, Math.min(speed, x - map.targetX));
        map.targetY += Math.max(-speed, Math.min(speed, y - map.targetY));
        return map.targetX == x && map.targetY == y;
    }

    /** Back to the hero. */
    void resetView() {
        centerOn(game.playerActions.player.position.x, game.playerActions.player.position.y);
    }

    /** The screen origin of the view. */
    void setPosition(short position) {
        map.originX = position;
        map.originY = position;
    }

    /** Leaving the game screen: the map's sheets go. */
    void clear() {
        reset();
        game.mapRenderer.unloadMap(map);
        map.sheetCount = 0;
    }

    /** A fresh view before a map is loaded. */
    void reset() {
        map.tileCol = 0;
        map.tileRow = 0;
        map.scrollX = 0;
        map.scrollY = 0;
        map.targetX = 0;
        map.targetY = 0;
        map.markers = null;
    }

    /** The view follows the hero unless the camera is locked or the stage scrolls by itself. */
    void updateScroll() {
        if (!game.cameraLocked && game.screenRenderer.options.stage != 32 && game.screenRenderer.options.stage != 33) {
            map.targetX = game.playerActions.player.position.x;
            map.targetY = game.playerActions.player.position.y;
        }
    }

    /**
     * During a transition the target no longer follows the hero; it is held where the view can
     * centre it, so a script's pan (scrollStep) moves the view from its first step.
     */
    void lockScroll() {
        map.targetX = Math.max(120, Math.min(map.columns * map.tileWidth - 120, map.targetX));
        map.targetY = Math.max(160, Math.min(map.rows * map.tileHeight - 160, map.targetY));
    }

    void drawMap() {
        if (map.cells != null) {
            game.mapRenderer.drawFirstLayer(map.originX - map.scrollX, map.originY - map.scrollY, map, map.tileCol, map.tileRow, map.viewColumns, map.viewRows);
            // Below a map shorter than the screen lies the text band of the story scenes.
            int bottom = map.originY + map.rows * map.tileHeight;
            game.painter.fillRect(0, bottom, 240, 320 - bottom, 0);
        }
    }

    /** The view of a freshly loaded map starts at its top-left corner. */
    void loadTiles() {
        centerOn(0, 0);
    }

    /** Every map attribute of a type other than 0 spawns that entity type on its tile. */
    void loadObjects() {
        for (int i = 0; i < map.attrCount; i++) {
            if (map.attrs[i].type != 0) {
                game.entityManager.spawnEntity(map.attrs[i].type, map.attrs[i].x, map.attrs[i].y);
            }
        }
    }

    /** Attributes of type 0 are the hero's entry points, numbered in map order. */
    void placeActor(Actor actor, int entry) {
        for (int i = 0; i < map.attrCount; i++) {
            if (map.attrs[i].type == 0 && entry-- == 0) {
                game.entityManager.setEntityPosition(actor, map.attrs[i].x, map.attrs[i].y);
                return;
            }
        }
        game.entityManager.setEntityPosition(actor, 1, groundRow(1, 0));
    }

    /** An area already played has no script waiting. */
    void skipEvents() {
        game.scriptOpcode = 0;
        game.scriptBusy = false;
    }
}
