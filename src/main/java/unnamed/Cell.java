/*
 * Holds one span (start, length and the derived end) plus a tile index split into column and row
 * by SceneManager.mapWidthTiles; next chains cells.
 */
package unnamed;

public final class Cell {
    public int start;
    public int length;
    public int end;
    public int index;
    public int column;
    public int row;
    public Cell next;

    public final void setCell(int startIndex, int start, int length) {
        this.index = startIndex;
        this.start = start;
        this.length = length;
        end = this.start + this.length;
        this.column = this.index % SceneManager.mapWidthTiles;
        this.row = this.index / SceneManager.mapWidthTiles;
    }
}
