/*
 * Shows a vertically scrolling list of text rows with a highlighted selection, drawn with
 * ScreenUi's background, title bar and soft-key label, and scrolls the selected row sideways when
 * its text is too wide to fit. Key and pointer callbacks arrive on the event thread and mostly
 * store requests in shared fields (scrollDirection, pendingCommand, pendingKey, drag state). The
 * run loop, started by show on its own thread, applies those requests, repaints about every 33 ms
 * and passes pending commands to the listener. layout must run before show, because it sets
 * height, visibleRows and itemTooWide, which painting and startMarquee read. The scroll position
 * is topRow plus a pixel remainder in pixelOffset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ListMenu implements InputHandler, Runnable {
    /**
     * Set by show. pointerReleased clears it while it paints on the event thread, and run checks
     * it before painting a frame.
     */
    private boolean canPaint;
    /**
     * Read at the top of each run iteration, so clearing it ends the loop after the current frame
     * and sleep.
     */
    private volatile boolean running;
    private Graphics graphics;
    private final GameCanvas canvas;
    private String wrappedTitle;
    private String softKeyLabel;
    private String title;
    private String[] items;
    private int x, y, width, height;
    /**
     * Index of the row in the first slot. Together with pixelOffset it gives the scroll position
     * in content pixels as topRow * barHeight + pixelOffset.
     */
    private int topRow;
    private int visibleRows;
    private final int contentHeight;
    private boolean scrollable;
    /**
     * Extra upward shift in pixels past topRow. Only pointer drags make it non-zero, and
     * resetState sets it back to 0.
     */
    private int pixelOffset;
    private int selectedRow;
    /**
     * Whether the selection bar and highlight colour are drawn. Key presses turn it on; pointer
     * presses and drags turn it off until a tap is released or a press is held for 250 ms.
     */
    private boolean highlighted;
    /**
     * 0 none, 1 up, 2 down, 3 page up, 4 page down. keyPressed writes it and run applies and
     * clears it.
     */
    private volatile int scrollDirection;
    private int pendingAction;
    /**
     * 0 none, 1 for FIRE or a tap on a row, 2 for the left soft key. run sends it to the listener
     * and then clears it.
     */
    private volatile int pendingCommand;
    private int keyHold;
    /**
     * Key code last seen by keyRepeated. run replays it through keyPressed each frame until
     * keyReleased sets it to 0.
     */
    private volatile int pendingKey;
    private Listener listener;
    /**
     * Millisecond time, truncated to int, of a press in the list zone. 0 means no press is being
     * timed.
     */
    private int pressTime;
    /**
     * Y of the press or of the last drag event. Each drag step is measured from it.
     */
    private int pointerY;
    private boolean dragging;
    private int marqueeStartTime;
    private boolean marqueePaused;
    /**
     * Pixels the marquee text moves per frame. Negative moves it left, and its sign flips at each
     * end.
     */
    private int marqueeStep;
    /**
     * Current left x of the marquee text for the selected row.
     */
    private int textX;
    private int textWidth;
    /**
     * One flag per item, filled by layout, marking text that cannot fit between the cursor
     * paddings.
     */
    private boolean[] itemTooWide;
    /**
     * Time of the last input that affects scrolling. The scroll indicator is painted for 1000 ms
     * after it.
     */
    private int lastInputTime;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Stores the data but does no sizing. layout must be called before show or any drawing.
     */
    public ListMenu(String title, String[] items, String softKeyLabel, GameCanvas canvas, Graphics graphics) {
        this.title = title;
        this.wrappedTitle = ScreenUi.ellipsize(title);
        this.items = items;
        this.softKeyLabel = softKeyLabel;
        this.canvas = canvas;
        this.graphics = graphics;
        this.highlighted = ScreenUi.keyInput;
        // Fixed at construction from the item count. For example, 10 items at barHeight 40 give
        // 400 px.
        this.contentHeight = this.items.length * ScreenUi.barHeight;
        this.selectedRow = 0;
        this.topRow = 0;
        resetState();
    }

    /**
     * Clears pending input, drag state and the pixel offset, but keeps selectedRow and topRow.
     */
    private void resetState() {
        this.pointerY = 0;
        this.pixelOffset = 0;
        this.scrollDirection = 0;
        this.pendingCommand = 0;
        this.keyHold = 0;
        this.pendingAction = 0;
        this.pendingKey = 0;
        this.dragging = false;
    }

    /**
     * Puts the selected row's marquee back at the left padding, moving left at 2 px per frame. run
     * waits 1000 ms before the first step. textWidth is 0 for rows that fit. Reads itemTooWide, so
     * layout must have run.
     */
    private void startMarquee() {
        this.marqueeStartTime = (int) System.currentTimeMillis();
        this.textX = this.x + this.paddingLeft;
        this.marqueeStep = -2;
        if (this.itemTooWide[this.selectedRow]) {
            this.textWidth = ScreenUi.baseFont.stringWidth(this.items[this.selectedRow]);
        } else {
            this.textWidth = 0;
        }
        this.marqueePaused = true;
    }

    /**
     * Each call starts a new thread running run.
     */
    public final void show() {
        this.running = true;
        this.canPaint = true;
        this.highlighted = ScreenUi.keyInput;
        startMarquee();
        new Thread(this).start();
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * Drops the title, label and items and clears pending input. selectedRow, topRow and
     * itemTooWide are left as they were.
     */
    public final void clear() {
        this.title = null;
        this.wrappedTitle = null;
        this.items = null;
        this.softKeyLabel = null;
        resetState();
    }

    /**
     * Positions and sizes the list from the screen height and ScreenUi's bar heights. It sets up
     * the scroll indicator when the rows overflow, and flags each item whose text is too wide.
     */
    public final void layout(
        int x,
        int screenWidth,
        int screenHeight
    ) {
        this.x = 10;
        this.width = screenWidth;
        // If the rows don't fit between the bars, the list fills that space and scrolls. Otherwise
        // it is centred vertically at its own height. For example, with a 320 px screen, 30 px
        // bars and barHeight 40, 10 items fill y 30..290, while 4 items sit at y 80 with height
        // 160.
        if (this.contentHeight >= screenHeight - (ScreenUi.topBarHeight + ScreenUi.bottomBarHeight)) {
            this.y = ScreenUi.topBarHeight;
            this.height = screenHeight - (ScreenUi.topBarHeight + ScreenUi.bottomBarHeight);
        } else {
            this.y = screenHeight / 2 - this.contentHeight / 2;
            this.height = this.contentHeight;
        }
        // Partial rows are dropped, so a 260 px area at barHeight 40 gives 6 visible rows.
        this.visibleRows = this.height / ScreenUi.barHeight;
        // True only when the rows are taller than the space left between the bars.
        this.scrollable = this.contentHeight > this.height;
        if (this.scrollable) {
            // The indicator sits 4 px from the right screen edge and spans the list height.
            // lastInputTime is set so it is shown for the first second.
            ProgressBar.setup(ScreenUi.screenWidth - 4, this.y, this.height, this.visibleRows, this.visibleRows, this.items.length);
            this.lastInputTime = (int) System.currentTimeMillis();
        }
        this.paddingLeft = ScreenUi.cursorPaddingLeft;
        this.paddingRight = ScreenUi.cursorPaddingRight;
        int count = this.items.length;
        int usableWidth = this.width - (this.paddingLeft + this.paddingRight);
        // A row is too wide if its text exceeds the width between both paddings, or if the
        // leftover width is under twice the left padding. For example, width 220 with paddings 10
        // and 5 gives usable 205. Text 204 px wide passes the first test, but 220 - 204 = 16 < 20,
        // so it is flagged.
        int doubledPadding = this.paddingLeft << 1;
        this.itemTooWide = new boolean[count];
        for (int i = 0; i < count; i++) {
            int itemWidth = ScreenUi.baseFont.stringWidth(this.items[i]);
            this.itemTooWide[i] = itemWidth > usableWidth || this.width - itemWidth < doubledPadding;
        }
    }

    /**
     * Draws nothing unless highlighted. The slot follows the scroll: y 30, pixelOffset 10,
     * selectedRow 3, topRow 2 and barHeight 40 give slotY 60. A zero settings[18] selects a
     * rounded box filled with settings[8] and outlined with settings[9]; otherwise cursorImage is
     * drawn. The caller sets the clip.
     */
    private void drawSelection(Graphics g) {
        if (this.highlighted) {
            int slotY = this.y - this.pixelOffset + (this.selectedRow - this.topRow) * ScreenUi.barHeight;
            if (ScreenUi.settings[18] == 0) {
                g.setColor(ScreenUi.settings[8]);
                g.fillRoundRect(this.x, slotY, this.width, ScreenUi.barHeight, 10, 10);
                g.setColor(ScreenUi.settings[9]);
                g.drawRoundRect(this.x, slotY, this.width - 1, ScreenUi.barHeight - 1, 10, 10);
            } else {
                g.drawImage(ScreenUi.cursorImage, this.x, slotY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Repaints the whole screen: background, ScreenUi page chrome, selection bar, then the rows
     * clipped to the list between the paddings. The row index passed to drawListPage is one higher
     * while the list is shifted by a pixel offset.
     */
    private void drawList(Graphics g) {
        ScreenUi.drawBackground(g);
        ScreenUi.drawListPage(this.wrappedTitle, this.softKeyLabel, this.contentHeight, this.height, this.visibleRows, this.topRow + (this.pixelOffset == 0 ? 0 : 1), g);
        g.setClip(this.x, this.y, this.width, this.height);
        drawSelection(g);

        int drawX = this.x + this.width / 2;
        // When there is a row above topRow, drawing starts there, one bar above the first slot, to
        // match the loop's start index.
        int drawY = this.topRow > 0 ? this.y - this.pixelOffset - ScreenUi.barHeight : this.y - this.pixelOffset;
        // Centres text in a bar. For example, barHeight 40 and textHeight 16 give 12.
        int textYOffset = ScreenUi.barHeight / 2 - ScreenUi.textHeight / 2;
        g.setColor(ScreenUi.settings[1]);
        g.setClip(this.x + this.paddingLeft, this.y, this.width - (this.paddingLeft + this.paddingRight), this.height);

        for (int i = this.topRow > 0 ? this.topRow - 1 : this.topRow; i < this.items.length; i++) {
            // The selected row uses colour settings[2], and settings[1] is restored for the rows
            // after it.
            if (i == this.selectedRow && this.highlighted) {
                g.setColor(ScreenUi.settings[2]);
                if (this.itemTooWide[i]) {
                    // Rows that are too wide are drawn left-aligned at the padding so their start is
                    // visible. The others are centred.
                    g.drawString(this.items[i], this.x + this.paddingLeft, drawY + textYOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(this.items[i], drawX, drawY + textYOffset, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(ScreenUi.settings[1]);
            } else if (this.itemTooWide[i]) {
                g.drawString(this.items[i], this.x + this.paddingLeft, drawY + textYOffset, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(this.items[i], drawX, drawY + textYOffset, Graphics.TOP | Graphics.HCENTER);
            }
            drawY += ScreenUi.barHeight;
            // Stops once the next row would start below the list bottom. A row starting exactly on
            // the bottom edge is still drawn, and the clip hides it.
            if (drawY > this.y + this.height) {
                break;
            }
        }

        // Resets the clip so the scroll indicator and later drawing outside the list are not cut
        // off.
        g.setClip(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
        // Both times are truncated to int the same way, so the subtraction still gives the elapsed
        // milliseconds across a wrap.
        if (this.scrollable && (int) System.currentTimeMillis() - this.lastInputTime < 1000) {
            ProgressBar.paint(g);
        }
    }

    /**
     * Reaches the target by single steps, so topRow follows the same scrolling rules as arrow
     * keys. For example, going from row 2 to row 5 calls moveDown three times. An equal target
     * does nothing.
     */
    public final void selectIndex(int targetIndex) {
        if (targetIndex > this.selectedRow) {
            for (int i = this.selectedRow; i < targetIndex; i++) {
                moveDown();
            }
        } else if (targetIndex != this.selectedRow) {
            for (int i = this.selectedRow; i > targetIndex; i--) {
                moveUp();
            }
        }
    }

    /**
     * Scrolls up one row when the selection moves above topRow. From row 0 it wraps to the last
     * row and, if the list overflows, places that row in the bottom slot. For example, 10 items
     * with 6 visible rows give topRow 4.
     */
    private void moveUp() {
        if (this.selectedRow > 0) {
            this.selectedRow--;
            if (this.selectedRow == this.topRow - 1 && this.contentHeight > this.height) {
                this.topRow--;
            }
        } else {
            this.selectedRow = this.items.length - 1;
            if (this.contentHeight > this.height) {
                this.topRow = this.items.length - 1 - (this.visibleRows - 1);
            }
        }
    }

    /**
     * From the last row it wraps to row 0 and sets topRow to 0.
     */
    private void moveDown() {
        if (this.selectedRow < this.items.length - 1) {
            this.selectedRow++;
            // Scrolls once the bottom of the selected row would pass the list bottom. With height
            // 260 and barHeight 40, that happens when the selection reaches the 7th slot.
            if (this.contentHeight > this.height && (this.selectedRow - this.topRow) * ScreenUi.barHeight + ScreenUi.barHeight > this.height) {
                this.topRow++;
            }
        } else {
            this.topRow = 0;
            this.selectedRow = 0;
        }
    }

    public final String getSelectedItem() {
        return this.items[this.selectedRow];
    }

    /**
     * The last slot's index, clamped to the last item. For example, topRow 4 with 6 visible rows
     * and 8 items gives 9, which is clamped to 7.
     */
    public final int getLastVisibleIndex() {
        int last = this.topRow + (this.visibleRows - 1);
        if (last > this.items.length - 1) {
            return this.items.length - 1;
        }
        return last;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The bounds are strict, so a point on an edge misses and the selection stays. For example, y
     * 30, pixelOffset 10, topRow 2, barHeight 40 and pointer Y 75 give 2 + (75 - 20) / 40 = row 3.
     */
    private boolean selectAt(int pointerX, int pointerY) {
        if (pointerX > this.x && pointerX < this.x + this.width &&
                pointerY > this.y && pointerY < this.y + this.height) {
            this.selectedRow = this.topRow + (pointerY - (this.y - this.pixelOffset)) / ScreenUi.barHeight;
            return true;
        }
        return false;
    }

    /**
     * Any key turns highlighting on. The left soft key is passed to ScreenUi and does not restart
     * the scroll indicator timer. Arrows and FIRE are queued for run, but the '1' and '3' jumps
     * change the selection at once on this thread.
     */
    public final void keyPressed(int keyCode) {
        this.highlighted = true;
        if (keyCode == ScreenUi.leftSoftKey) {
            ScreenUi.pressLeftSoft();
            return;
        } else {
            // UP, LEFT, DOWN and RIGHT map to directions 1 up, 3 page up, 2 down and 4 page down.
            // FIRE queues command 1.
            switch (this.canvas.getGameAction(keyCode)) {
                case Canvas.UP: this.scrollDirection = 1; break;
                case Canvas.LEFT: this.scrollDirection = 3; break;
                case Canvas.DOWN: this.scrollDirection = 2; break;
                case Canvas.RIGHT: this.scrollDirection = 4; break;
                case Canvas.FIRE: this.pendingCommand = 1; break;
                default:
                    switch (keyCode) {
                        // Keys '1' and '3' jump to the first and last row.
                        case '1': jumpToEdge(1); break;
                        case '3': jumpToEdge(2); break;
                    }
            }
        }
        if (this.scrollable) {
            this.lastInputTime = (int) System.currentTimeMillis();
        }
    }

    /**
     * Stops key-repeat replay. Command 2 is queued only if ScreenUi still shows the left soft key
     * as pressed when it is released.
     */
    public final void keyReleased(int keyCode) {
        this.pendingKey = 0;
        if (keyCode == ScreenUi.leftSoftKey && ScreenUi.leftSoftPressed) {
            this.pendingCommand = 2;
        }
        ScreenUi.releaseSoftKeys();
    }

    /**
     * run replays this key about every 33 ms until release, so held arrows keep moving.
     */
    public final void keyRepeated(int keyCode) {
        this.pendingKey = keyCode;
    }

    /**
     * In zone 0, the row under the pointer is selected at once but stays unhighlighted, and the
     * time is stored so run can highlight it after 250 ms. Zones 2 and 1 press the left and right
     * soft keys.
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        this.pointerY = pointerY;
        this.highlighted = false;
        if (this.scrollable) {
            this.lastInputTime = (int) System.currentTimeMillis();
        }
        switch (ScreenUi.touchZone(pointerX, pointerY)) {
            case 0:
                selectAt(pointerX, pointerY);
                startMarquee();
                this.pressTime = (int) System.currentTimeMillis();
                break;
            case 2:
                ScreenUi.pressLeftSoft();
                return;
            case 1:
                ScreenUi.pressRightSoft();
        }
    }

    /**
     * A release that ends a drag only resets drag state. The list is painted here before command 1
     * is queued, so the highlighted row shows before run passes the command to the listener.
     */
    public final void pointerReleased(int pointerX, int pointerY) {
        ScreenUi.releaseSoftKeys();
        this.pressTime = 0;
        if (!this.dragging) {
            // Hit-tests against the Y position recorded when the pointer went down
            switch (ScreenUi.touchZone(pointerX, this.pointerY)) {
                default:
                    break;
                case 0:
                    if (selectAt(pointerX, this.pointerY)) {
                        this.highlighted = true;
                        if (this.canPaint) {
                            this.canPaint = false;
                            drawList(this.graphics);
                            this.canvas.flushGraphics();
                            this.canPaint = true;
                        }
                        this.pendingCommand = 1;
                    }
                    break;
                case 2:
                    this.pendingCommand = 2;
                    break;
            }
        }
        this.dragging = false;
        this.pointerY = 0;
    }

    /**
     * The first drag event only records Y and marks a drag, without scrolling. Later events scroll
     * by the distance moved since the previous event, release any pressed soft key and restart the
     * marquee.
     */
    public final void pointerDragged(int pointerX, int pointerY) {
        this.highlighted = false;
        this.pressTime = 0;
        if (!this.dragging) {
            this.pointerY = pointerY;
            this.dragging = true;
            return;
        }
        if (this.contentHeight > this.height) {
            if (pointerY < this.pointerY) {
                int delta = this.pointerY - pointerY;
                // Scroll position is kept as whole rows plus a pixel remainder. For example, with
                // barHeight 40, topRow 2 and offset 10, a 25 px upward drag gives 115 px, which
                // is topRow 2 with offset 35.
                int scrollPixels = this.topRow * ScreenUi.barHeight + this.pixelOffset + delta;
                // Content pixel at the bottom of the window. While it is short of contentHeight,
                // scrollPixels is split into rows and remainder.
                int remaining = scrollPixels + this.height;
                if (remaining < this.contentHeight) {
                    this.topRow = scrollPixels / ScreenUi.barHeight;
                    this.pixelOffset = scrollPixels - this.topRow * ScreenUi.barHeight;
                } else if (this.contentHeight > this.height) {
                    // Fixes the window at the list end. For example, 10 items, 6 visible rows,
                    // barHeight 40 and height 260 give topRow 3 and pixelOffset 7 * 40 - 260 = 20.
                    // The window then covers content pixels 140 to 400.
                    this.topRow = this.items.length - this.visibleRows - 1;
                    this.pixelOffset = (this.items.length - this.topRow) * ScreenUi.barHeight - this.height;
                }
            } else if (pointerY > this.pointerY) {
                int delta = pointerY - this.pointerY;
                int scrollPixels = this.topRow * ScreenUi.barHeight + this.pixelOffset - delta;
                // A drag down past the top clamps to row 0 with no offset.
                if (scrollPixels > 0) {
                    this.topRow = scrollPixels / ScreenUi.barHeight;
                    this.pixelOffset = scrollPixels - this.topRow * ScreenUi.barHeight;
                } else {
                    this.pixelOffset = 0;
                    this.topRow = 0;
                }
            }
            if (this.scrollable) {
                this.lastInputTime = (int) System.currentTimeMillis();
            }
        }
        this.dragging = true;
        this.pointerY = pointerY;
        ScreenUi.releaseSoftKeys();
        startMarquee();
    }

    /**
     * Rebuilds topRow by replaying moves from row 0 to the saved row, which also clears any pixel
     * offset left by dragging. The title is ellipsized again.
     */
    public final void update() {
        int savedIndex = this.selectedRow;
        this.selectedRow = 0;
        this.topRow = 0;
        selectIndex(savedIndex);
        this.wrappedTitle = ScreenUi.ellipsize(this.title);
        resetState();
    }

    /**
     * Edge 1 selects the first row and edge 2 the last. Edge 2 sets topRow the same way moveUp's
     * wrap does. Other values do nothing.
     */
    private void jumpToEdge(int edge) {
        switch (edge) {
            case 1:
                this.topRow = 0;
                this.selectedRow = 0;
                break;
            case 2:
                this.selectedRow = this.items.length - 1;
                if (this.contentHeight > this.height) {
                    this.topRow = this.items.length - 1 - (this.visibleRows - 1);
                }
                break;
        }
    }

    /**
     * Each frame does the following in order: replays a held key, applies at most one queued move,
     * paints and steps the marquee, then sends any pending command. An interrupt ends the loop.
     */
    public final void run() {
        try {
            while (this.running) {
                long frameStart = System.currentTimeMillis();

                if (this.pendingKey != 0) {
                    // Replay is dropped whenever the selection is on the first or last row,
                    // together with any queued direction. The next keyRepeated call sets the key
                    // again.
                    if (this.selectedRow == 0 || this.selectedRow == this.items.length - 1) {
                        this.scrollDirection = 0;
                        this.pendingKey = 0;
                    } else {
                        keyPressed(this.pendingKey);
                    }
                }

                switch (this.scrollDirection) {
                    case 1:
                        this.scrollDirection = 0;
                        moveUp();
                        startMarquee();
                        break;
                    case 2:
                        this.scrollDirection = 0;
                        moveDown();
                        startMarquee();
                        break;
                    case 3: {
                        this.scrollDirection = 0;
                        // Page up goes back by visibleRows, clamped at 0. For example, row 8 with
                        // 6 visible rows gives row 2.
                        int target = this.selectedRow - this.visibleRows;
                        if (target < 0) {
                            target = 0;
                        }
                        selectIndex(target);
                        startMarquee();
                        break;
                    }
                    case 4: {
                        this.scrollDirection = 0;
                        int target = this.selectedRow + this.visibleRows;
                        if (target > this.items.length - 1) {
                            target = this.items.length - 1;
                        }
                        selectIndex(target);
                        startMarquee();
                        break;
                    }
                }

                if (this.canPaint) {
                    // A press held for more than 250 ms without dragging turns highlighting on.
                    if (!this.highlighted && this.pressTime != 0 &&
                            (int) System.currentTimeMillis() - this.pressTime > 250) {
                        this.highlighted = true;
                    }
                    drawList(this.graphics);
                    // The marquee runs only for a highlighted, too-wide selected row, and not
                    // during key repeat or a drag.
                    if (this.itemTooWide[this.selectedRow] && this.pendingKey == 0 && !this.dragging && this.highlighted) {
                        int rowY = this.y - this.pixelOffset + (this.selectedRow - this.topRow) * ScreenUi.barHeight;
                        // Skipped when the selected row is scrolled wholly outside the list.
                        if (rowY + ScreenUi.barHeight > this.y && rowY < this.y + this.height) {
                            if (this.marqueePaused && (int) System.currentTimeMillis() - this.marqueeStartTime > 1000) {
                                this.marqueePaused = false;
                            }
                            if (!this.marqueePaused) {
                                this.textX += this.marqueeStep;
                                // The text moves left until its right end meets the right padding,
                                // then snaps there, pauses and reverses; moving right, it stops at
                                // the left padding. For example, x 10, width 220, paddings 10 and
                                // 10, and text 300 px wide give a range from 20 down to -80.
                                if (this.textX + this.textWidth < this.x + this.width - this.paddingRight) {
                                    this.textX = this.x + this.width - this.paddingRight - this.textWidth;
                                    this.marqueePaused = true;
                                    this.marqueeStep = -this.marqueeStep;
                                    this.marqueeStartTime = (int) System.currentTimeMillis();
                                } else if (this.textX > this.x + this.paddingLeft) {
                                    this.textX = this.x + this.paddingLeft;
                                    this.marqueePaused = true;
                                    this.marqueeStep = -this.marqueeStep;
                                    this.marqueeStartTime = (int) System.currentTimeMillis();
                                }
                            }
                            // Clips to the selected row inside the paddings, then paints over the
                            // text that drawList drew there with the background, the bar and the
                            // shifted text.
                            this.graphics.setClip(this.x + this.paddingLeft, this.y, this.width - (this.paddingLeft + this.paddingRight), this.height);
                            this.graphics.clipRect(this.graphics.getClipX(), rowY, this.graphics.getClipWidth(), ScreenUi.barHeight);
                            ScreenUi.drawBackground(this.graphics);
                            drawSelection(this.graphics);
                            this.graphics.setColor(ScreenUi.settings[2]);
                            this.graphics.drawString(this.items[this.selectedRow], this.textX,
                                rowY + (ScreenUi.barHeight / 2 - ScreenUi.textHeight / 2), Graphics.TOP | Graphics.LEFT);
                            this.graphics.setClip(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
                        }
                    }
                    this.canvas.flushGraphics();
                }

                if (this.pendingCommand != 0) {
                    // The listener is called on this thread with the command and the selected row,
                    // so setListener must have been called before any command.
                    this.listener.onEvent(this, this.pendingCommand, this.selectedRow);
                    this.pendingCommand = 0;
                }

                long elapsed = System.currentTimeMillis() - frameStart;
                // Keeps a period of about 33 ms. A frame that took 40 ms still sleeps 5 ms.
                long sleepTime = 33L - elapsed;
                Thread.sleep(sleepTime > 0L ? sleepTime : 5L);
            }
        } catch (InterruptedException e) {}
    }
}
