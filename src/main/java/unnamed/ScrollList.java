/*
 * Keeps a scrollable, selectable list of one of three kinds of row data (plain text labels with
 * optional right-hand text, member entries, or item records) and draws it as a bordered box of
 * 25-pixel rows. paint works out visibleRows from the box height, and moveCursor uses that value
 * on later calls, so until the first paint every key press only reports a direction. cursor counts
 * rows inside the visible window and scrollOffset counts hidden rows above it, so the selected
 * data index is always cursor + scrollOffset. scrollTick drives sideways scrolling of a selected
 * label that is too wide for its row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    /**
     * Counts from the top of the visible window, not from the start of the data.
     */
    public int cursor; // currently selected row (0-based within visible window)
    public int scrollOffset; // first visible item index
    public int count; // number of entries
    public int visibleRows;
    public String[] labels; // text-mode: left labels
    public String[] subLabels; // text-mode: right labels (optional)
    public DataBlock[] entries; // friend-mode: friend data entries
    public Item[] records; // item-mode: item record list
    public byte style; // 0=level + kind label, 1=level + index name + kind in parentheses
    /**
     * Starts at -10 so that a newly selected row holds still for 10 moveCursor calls before its
     * text starts scrolling.
     */
    public int scrollTick; // text scrolling tick counter

    /**
     * Clears the selection and the data, but keeps count and visibleRows; the setters that call it
     * assign a new count right after.
     */
    private void reset() {
        cursor = 0;
        scrollOffset = 0;
        scrollTick = -10;
        style = 0;
        labels = null;
        subLabels = null;
        entries = null;
        records = null;
    }

    public final void setLabels(String[] lbls, String[] subs) {
        reset();
        labels = lbls;
        subLabels = subs;
        // When sub-labels are given, count is the shorter of the two lengths, so paint never reads
        // past the end of subLabels.
        count = labels.length;
        if (subLabels != null && subLabels.length < labels.length) {
            count = subLabels.length;
        }
    }

    public final void setEntries(DataBlock[] e) {
        reset();
        entries = e;
        count = entries.length;
    }

    public final void setRecords(Item[] r) {
        reset();
        records = r;
        count = records.length;
    }

    // Release and clear every slot whose item ID matches
    public final void removeById(int id) {
        if (records != null) {
            for (int i = 0; i < records.length; ++i) {
                if (records[i] != null && records[i].itemId == id) {
                    // The slot is set to null but count is not changed, so paint still draws that
                    // row, as the empty marker.
                    records[i].reset();
                    records[i] = null;
                }
            }
        }
    }

    public final void setStyle(int mode) {
        style = (byte) mode;
    }

    public final boolean hasItems() {
        // Tells whether any data array is attached, which is different from isEmpty: an attached
        // zero-length array gives true here and also true from isEmpty.
        return entries != null || labels != null || records != null;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final void clear() {
        visibleRows = 0;
        count = 0;
        cursor = 0;
        scrollOffset = 0;
        labels = null;
        subLabels = null;
        entries = null;
        records = null;
        scrollTick = -10;
        style = 0;
    }

    // Move cursor up/down based on keys.
    // Returns +1 if moved down, -1 if moved up, 0 otherwise.
    public final int moveCursor() {
        // With no rows, or before paint has set visibleRows, the key is still reported so the
        // caller can move focus somewhere else.
        if (count == 0 || visibleRows == 0) {
            if (Input.isKeyPressed(2)) return 1;
            if (Input.isKeyPressed(1)) return -1;
            return 0;
        }
        scrollTick++;
        if (Input.isKeyPressed(2)) {
            cursor++;
            if (count <= visibleRows) {
                if (cursor >= count) cursor = count - 1;
            } else if (cursor >= visibleRows) {
                cursor = visibleRows - 1;
                scrollOffset++;
                if (scrollOffset + cursor >= count) {
                    scrollOffset = count - 1 - cursor;
                }
            }
            scrollTick = -10;
            return 1;
        }
        if (Input.isKeyPressed(1)) {
            // The cursor is checked for underflow only after the decrement. If the list is
            // scrolling, a cursor of -1 means the window moves up by one row instead.
            if (cursor >= 0) cursor--;
            if (count <= visibleRows) {
                if (cursor < 0) cursor = 0;
            } else if (cursor < 0) {
                cursor = 0;
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    cursor = 0;
                }
            }
            scrollTick = -10;
            return -1;
        }
        return 0;
    }

    public final void setCursor(int pos) {
        if (labels == null && entries == null && records == null) return;
        // Only the upper bound is checked, against whichever array is set, in the order entries,
        // records, labels. pos is stored as a window row, and scrollOffset is not added to it.
        boolean tooFar = entries != null ? pos >= entries.length :
                         records != null ? pos >= records.length :
                         pos >= labels.length;
        if (!tooFar) cursor = pos;
    }

    public final int getSelectedIndex() {
        if (labels == null && entries == null && records == null) return -1;
        // Returns -1 when no data is attached or when the window position points past the end of
        // the active array.
        boolean oob = entries != null ? (cursor + scrollOffset >= entries.length) :
                      records != null ? (cursor + scrollOffset >= records.length) :
                      (cursor + scrollOffset >= labels.length);
        return oob ? -1 : cursor + scrollOffset;
    }

    public final DataBlock getSelectedEntry() {
        if (entries == null) return null;
        int idx = cursor + scrollOffset;
        return idx >= entries.length ? null : entries[idx];
    }

    public final Item getSelectedRecord() {
        if (records == null) return null;
        int idx = cursor + scrollOffset;
        return idx >= records.length ? null : records[idx];
    }

    public final void paint(Graphics gfx, int x, int y, int w, int h, boolean focused) {
        int rowH = 25;
        BagScreen.drawBorderedRect(gfx, x, y, w, h, 1, 0);
        // The row capacity comes from the height given here on every paint. For example, h = 130
        // gives 5 rows.
        visibleRows = h / rowH;
        int rowY = y + BagScreen.textBaseline;
        for (int i = 0; i < visibleRows; ++i) {
            int col = scrollOffset + i;
            if (i >= count) break;
            if (cursor == i && focused) {
                // The highlight is placed from cursor, so it always lands on a window row and
                // never on a data index.
                BagScreen.drawTiledImage(gfx, x, y + cursor * rowH, w, rowH, 2);
            }
            String primary = null;
            String secondary = null;
            int availW = w - 4;
            // Starts as white; member rows whose flag is 0 are drawn grey instead.
            int colour = 16777215;
            if (entries != null) {
                if (entries[col] != null) {
                    primary = entries[col].label;
                    String prefix = entries[col].level + "\u7ea7 ";
                    secondary = style == 1
                        ? prefix + GameConfig2.guildRankNames[entries[col].index] + "(" + GameConfig2.classNames[entries[col].kind] + ")"
                        : prefix + GameConfig2.classNames[entries[col].kind];
                    if (entries[col].flag == 0) colour = 10066329;
                    // Takes the width of the right-hand text away from the room left for the
                    // scrolling label, so the two never overlap.
                    availW -= GameUtils.font.stringWidth(secondary) + 4;
                }
            } else if (records != null) {
                if (records[col] != null) {
                    primary = records[col].describeEnhance();
                    secondary = String.valueOf(records[col].price);
                    // Keeps 16 pixels for the bind icon, about 8 pixels per price digit, and 16
                    // more for the coin image and spacing. For example, a price of 250 leaves w -
                    // 60.
                    availW = availW - 16 - (8 * secondary.length() + 4 + 12);
                    colour = BagScreen.getQualityColor(records[col].effectKind);
                }
            } else {
                primary = labels[col];
                if (subLabels != null && (secondary = subLabels[col]) != null) {
                    availW -= GameUtils.font.stringWidth(secondary) + 4;
                }
            }
            if (primary != null) {
                int scrollX = 0;
                if (cursor == i) {
                    // Scrolls 2 pixels per tick. A negative tick (the hold after a move) clamps to
                    // 0.
                    if ((scrollX = scrollTick * 2) < 0) scrollX = 0;
                    int rawScrollX = scrollX;
                    int spare = GameUtils.font.stringWidth(primary) - availW;
                    if (spare <= 0) {
                        scrollX = 0;
                    } else if (scrollX > spare) {
                        scrollX = spare;
                        // After the text reaches its end it stays there for 10 more ticks, and
                        // then scrollTick goes back to -10 so it starts again. For example, with
                        // spare 30 it scrolls during ticks 0 to 15, holds until tick 25, and
                        // resets at tick 26.
                        if (rawScrollX > spare + 20) scrollTick = -10;
                    }
                }
                if (records != null) {
                    if (records[col] == null || records[col].itemId <= 0) {
                        gfx.setClip(x + 2, y, availW, h);
                        GameUtils.drawTextWithShadow(gfx, "\u7a7a", x + 2, rowY, 20, 0, colour, 0);
                        // rowY has to move on here because continue skips the step at the bottom
                        // of the loop.
                        rowY += rowH;
                        continue;
                    } else {
                        GameScreen.drawSkillIcon(gfx, x + 2, rowY + 4, records[col].bindState, 0);
                    }
                }
                gfx.setColor(colour);
                // In record mode the clip and the text move 16 pixels right to make room for the
                // icon drawn at x + 2.
                gfx.setClip(x + 2 + (records != null ? 16 : 0), y, availW, h);
                GameUtils.drawTextWithShadow(gfx, primary, x + 2 + (records != null ? 16 : 0) - scrollX, rowY, 20, 0, colour, 0);
                if (secondary != null) {
                    if (records != null) {
                        GameScreen.drawClippedImage(gfx, BagScreen.images[36], x + w - 2 - 12, rowY + 5, 26, 0, 12, 14);
                        GameScreen.drawNumber(gfx, x + w - 2 - 12 - 1, rowY + 9, String.valueOf(secondary), -1, 0);
                    } else {
                        int sw = GameUtils.font.stringWidth(secondary);
                        gfx.setClip(x + w - 2 - sw, y, sw + 2, h);
                        GameUtils.drawTextWithShadow(gfx, secondary, x + w - 2 - sw, rowY, 20, 0, colour, 0);
                    }
                }
            } else {
                gfx.setClip(x + 2, y, availW, h);
                GameUtils.drawTextWithShadow(gfx, "\u7a7a", x + 2, rowY, 20, 0, colour, 0);
            }
            rowY += rowH;
        }
        if (count > visibleRows) {
            // Drawn only when the rows don't all fit. The bar range is count + visibleRows - 1,
            // and its position is the selected data index.
            GameScreen.drawProgressBar(gfx, x + w, y + 2, 4, h - 4, visibleRows, count + visibleRows - 1, cursor + scrollOffset);
        }
    }
}
