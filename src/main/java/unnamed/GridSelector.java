package unnamed;

import javax.microedition.lcdui.Graphics;


/**
 * Keeps a cursor over a grid of Items that shows rows rows of cols cells and scrolls one row at a
 * time. page is the top visible row, so an item's index is page*cols + cursor, with cursor
 * counting cells inside the visible window. moveCursor moves it from Input keys and keeps the
 * index inside the item count; paint draws the window and a scrollbar when not every row fits.
 */
public final class GridSelector {
    public int cursor = -1;
    public int page = 0;
    public int pageSize = 0;
    public int rows = 3;
    public int cols = 6;
    public int pageCount = 5;
    public int itemCount = 0;
    public Item[] items = null;
    public boolean wrap = true;

    public final void setItems(int initOffsetEquips, Item[] items, int count,
                               int rows, int cols) {
        this.items = items;

        itemCount = count;
        this.rows = rows;
        this.cols = cols;
        pageSize = this.rows * this.cols;
        // pageCount counts item rows, rounded up: 20 items in 6 columns give 3 + 1 = 4 rows.
        pageCount = itemCount / this.cols
                + ((itemCount % this.cols == 0) ? 0 : 1);
        wrap = true;
    }

    public final void disableWrap() {
        wrap = false;
    }

    public final void reset() {
        items = null;
        cursor = -1;
        page = 0;
        wrap = true;
    }

    public final boolean hasItems() {
        return items != null;
    }

    public final boolean isEmpty() {
        return itemCount == 0;
    }

    /**
     * Returns 1, 3, 2 or 0 for key codes 8, 4, 2 and 1, checked in that order. It returns -1 when
     * no key is pressed, or when the cursor is unset and there are no items; a negative cursor is
     * first set to 0 once items exist.
     */
    public final int moveCursor() {
        if (cursor < 0) {
            if (items == null) return -1;
            cursor = 0;
        }

        if (Input.isKeyPressed(8)) {
            if (itemCount > 0) {
                if (cursor + 1 < pageSize) {
                    cursor++;
                    // With wrap off, a step into the first column of the next row is undone, so
                    // the cursor stays on its row.
                    if (!wrap && cursor % cols == 0) cursor--;
                } else if (cursor / cols + page + 1 < pageCount && wrap) {
                    // From the last visible cell, go to the first cell of the last visible row and
                    // scroll down one row, which selects the next index: with cols 6, cursor 17
                    // becomes 12 one row lower.
                    cursor -= cols - 1;
                    page++;
                }
                // Clamp onto the last item when the move passes the end of the list.
                if (page * cols + cursor >= itemCount)
                    cursor = itemCount - 1 - page * cols;
            }

            return 1;
        } else if (Input.isKeyPressed(4))
        {
            if (cursor > 0) {
                cursor--;
                if (!wrap && cursor % cols == cols - 1) cursor++;
            } else if (page > 0 && wrap) {
                // From the first visible cell, jump to the end of the top row and scroll up, which
                // selects the previous index.
                cursor += cols - 1;
                page--;
            }
            return 3;
        } else if (Input.isKeyPressed(2))
        {
            if (itemCount > 0) {
                if (cursor + cols < pageSize) cursor += cols;
                else if (cursor / cols + page + 1 < pageCount) page++;
                if (page * cols + cursor >= itemCount)
                    cursor = itemCount - 1 - page * cols;
            }
            return 2;
        } else if (Input.isKeyPressed(1)) {
            if (cursor - cols >= 0) cursor -= cols;
            else if (page > 0) page--;
            return 0;
        }
        return -1;
    }

    public final int getIndex() {
        return page * cols + cursor;
    }

    public final void setIndex(int value) {
        if (value >= itemCount) value = itemCount - 1;
        page = value / cols;
        cursor = value % cols;
    }

    public final Item getCurrentItem() {
        int i = page * cols + cursor;
        return ((items != null) && cursor >= 0 && i < items.length) ?
                items[i] : null;
    }

    public final Item findItem(int itemId) {
        if (items == null) return null;

        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].itemId == itemId) return items[i];
        }
        return null;
    }

    public final void paint(Graphics g, int x, int y, int width, int height,
                            boolean isSelected) {
        if (items == null) return;

        int color = 0x00000000;
        if (isSelected) color = 0x00FFFFFF;
        BagScreen.drawBorderedRect(g, x, y, width, height, 0x00000000, color);

        boolean showScrollbar = false;

        if (rows < pageCount) showScrollbar = true;

        // Cells are 23 pixels apart (a 22-pixel button plus a gap), and the grid is centred in the
        // given box.
        x += (width - cols * 23) >> 1;
        y += (height - rows * 23) >> 1;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int index = (page + i) * cols + j;
                if (index >= itemCount) break;

                boolean hi = false;
                if (isSelected && cursor == i * cols + j) hi = true;

                BagScreen.drawButton(g, x + j * 23, y + i * 23, 22, 22, hi);
                if (index >= items.length ||
                        items[index] == null ||
                        items[index].itemId < 0) continue;

                GameScreen.drawSlot(g, x + j * 23 + 10 - 8, y + i * 23 + 10 - 8,
                        items[index]);
            }
        }
        if (showScrollbar)
            GameScreen.drawFramedProgressBar(g, x + width - 8 - 7, y, 7,
                    rows * 23, rows, pageCount, page);
    }
}
