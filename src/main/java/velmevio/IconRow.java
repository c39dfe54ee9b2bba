package velmevio;

/** One row of PlayerActions.rows: six sprites. */
final class IconRow {

    Sprite[] sprite = new Sprite[6];
}
