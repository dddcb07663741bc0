/*
 * Wraps text into fixed-height rows, scrolls them and paints them on a thread of its own.
 * layoutText wraps to clipWidth and sizes the view from viewHeight and clipY, so it relies on
 * setBounds having run first. start then launches run, which each frame applies the held key
 * action, advances auto-scroll, draws the background, progress bar, bars and visible rows, flushes
 * the canvas and hands any pending soft-key command to the listener. Input callbacks mostly record
 * state in volatile fields or call the synchronized scroll methods, leaving the drawing to the
 * render thread. The scroll position is kept as topRow plus subOffset, a pixel offset into that
 * row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Scrollable, word-wrapped multi-line text view rendered directly onto the
 * game canvas.
 * <p>
 * Drives its own render/scroll thread (started by {@link #start()}) and
 * renders straight to the shared {@link Graphics} of the {@link GameCanvas}.
 * Scrollable via keys, pointer drag or optional auto-scroll; reports soft-key
 * commands back to its {@link ListCommandListener}.
 */
public final class TextScrollView implements InputHandler, Runnable {
    private final GameCanvas canvas;
    /**
     * run draws every frame into this Graphics and then calls flushGraphics on canvas to show it.
     */
    private final Graphics graphics;

    private ListCommandListener listener;
    /**
     * clipX is always 5 and clipWidth is the given width less 10, both set by setBounds.
     */
    private int clipX, clipY, clipWidth, viewHeight;
    private String title, shortTitle, url;
    private String[] linkUrls, linkNames;
    private Label[] rows;
    private Image[] images;
    private boolean hasLinks;
    /**
     * topRow is the first visible row and subOffset the pixels scrolled into it; totalHeight,
     * rowCount, rowHeight and visibleRows are all set by layoutText.
     */
    private int totalHeight, rowCount, rowHeight, visibleRows, topRow, subOffset;
    /**
     * A millisecond time cut to int; the progress bar is painted only within 1000 ms of it.
     */
    private int lastInputTime;
    // Input and the render thread both set these.
    private volatile boolean running, autoScroll, dragging;
    /**
     * pendingAction holds a Canvas game action that run applies every frame until keyReleased
     * clears it; pendingCommand is delivered and reset after a frame is flushed.
     */
    private volatile int pendingAction, pointerY, pendingCommand;

    public TextScrollView(String title, String url, String[] linkUrls,
            String[] linkNames, Image[] images, GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.title = title;
        // The top bar shows this width-limited copy, not the full title.
        this.shortTitle = ScreenUi.ellipsize(title);
        this.url = url;
        this.linkUrls = linkUrls;
        this.linkNames = linkNames;
        this.images = images;
        // Set only when linkUrls has at least one entry. It enables command 3 and the left soft-key
        // label on the choice page.
        if (linkUrls != null && linkUrls.length > 0) {
            hasLinks = true;
        }
        autoScroll = dragging = false;
        pointerY = subOffset = topRow = pendingCommand = 0;
    }

    /**
     * running is set before the thread starts so the loop's first check passes.
     */
    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        // The loop sees this only at its next check, so one more frame may still be drawn and a
        // command delivered after this returns.
        running = false;
    }

    public final void release() {
        title = shortTitle = url = null;
        linkUrls = linkNames = null;
        rows = null;
        images = null;
    }

    /** Position and size the scrollable text area. */
    public final void setBounds(int x, int y, int width, int height) {
        // The x argument is ignored: a width of 240 gives an area from x 5 that is 230 px wide.
        clipX = 5;
        clipY = y;
        clipWidth = width - (5 << 1);
        viewHeight = height;
    }

    public final void setListener(ListCommandListener listener) {
        this.listener = listener;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The bottom edge of the view in text pixels: topRow 3, rowHeight 20, subOffset 5 and
     * viewHeight 100 give 165.
     */
    private int scrollPosition() {
        return topRow * rowHeight + viewHeight + subOffset;
    }

    public final int getScrollPercent() {
        // Row-based and rounded down: topRow 25 of 200 rows gives 12; with no rows, rowCount is 0
        // and the division throws ArithmeticException.
        return topRow * 100 / rowCount;
    }

    public final void scrollToPercent(final int percent) {
        // Restarts from the top, then moves the share of totalHeight in pixels: 50 of 400 px moves
        // 200 px, and scrollForward clamps at the end.
        subOffset = topRow = 0;
        scrollForward(percent * totalHeight / 100);
    }

    public final boolean isAutoScroll() {
        return autoScroll;
    }

    public final String[] getLinkNames() {
        return linkNames;
    }

    public final String getLinkUrl(final int i) {
        return linkUrls[i];
    }

    private synchronized void scrollForward(final int amount) {
        int newPos;
        // The new pixel offset is split into a row and a remainder while the view still ends above
        // totalHeight; otherwise, if the text is taller than the view, it snaps to the last page,
        // and if not, nothing changes.
        if ((newPos = topRow * rowHeight + subOffset + amount) + viewHeight < totalHeight) {
            topRow = newPos / rowHeight;
            subOffset = newPos - topRow * rowHeight;
        } else if (totalHeight > viewHeight) {
            // With 20 rows of 20 px and viewHeight 100 this gives topRow 14 and subOffset 20, an
            // offset of 300, which is totalHeight minus viewHeight; subOffset may equal a whole
            // row here.
            topRow = rowCount - viewHeight / rowHeight - 1;
            subOffset = (rowCount - topRow) * rowHeight - viewHeight;
        }
    }

    private synchronized void scrollBack(final int amount) {
        int newPos;
        // An offset of 25 moved back by 30 falls to 0 or below and resets to the top.
        if ((newPos = topRow * rowHeight + subOffset - amount) > 0) {
            topRow = newPos / rowHeight;
            subOffset = newPos - topRow * rowHeight;
        } else {
            subOffset = topRow = 0;
        }
    }

    /** Word-wrap the given text into a list of Label nodes. */
    public final void layoutText(final String text) {
        // Each pass takes one word, ending at the next space or newline, and adds it to buffer
        // while the line still fits clipWidth in largeFont; a newline closes the line as a row,
        // and a word that does not fit closes the line and is tried again on the next one.
        Vector v = new Vector();
        int length = text.length(), startIndex = 0, pos = 0;
        boolean newLine = false;
        StringBuffer buffer = new StringBuffer();
        String word = new String();
        do {
            int wordEnd = text.indexOf(' ', startIndex);
            int carriageReturnPos = text.indexOf('\r', startIndex);
            int lineFeedPos = text.indexOf('\n', startIndex);
            if (wordEnd == -1) {
                // wordEnd is inclusive, so a word keeps its trailing space and that space counts
                // toward its width; with no space left, the word runs to the end of the text.
                wordEnd = length - 1;
            }
            // find earliest of: space, line feed, carriage return (a \r\n
            // pair counts as a single newline)
            if (lineFeedPos == -1
                    || (carriageReturnPos != -1 && carriageReturnPos < lineFeedPos - 1)) {
                // A lone CR ends the word only if it comes before the next space. A CR that
                // directly precedes an LF, or comes after it, is left to the LF branch.
                if (carriageReturnPos != -1 && carriageReturnPos < wordEnd) {
                    newLine = true;
                    wordEnd = carriageReturnPos;
                }
            } else if (lineFeedPos < wordEnd) {
                newLine = true;
                wordEnd = lineFeedPos;
            }
            // The word ends with its terminator, so a row cut at a newline drops one character, or
            // two for a CR LF pair.
            word = text.substring(startIndex, wordEnd + 1);
            int wordWidth = ScreenUi.largeFont.stringWidth(word);
            if (pos + wordWidth <= clipWidth) {
                // if the word fits the current line, add it
                buffer.append(word);
                pos += wordWidth;
                startIndex = wordEnd + 1;
                if (newLine) {
                    String s = buffer.toString().toLowerCase().trim();
                    // A trimmed, lowercased line that starts with strings[9] and ends with "]" is
                    // an image tag; the number read from index 4 up to the bracket selects
                    // images[i].
                    if (s.startsWith(ScreenUi.strings[9]) && s.endsWith("]")) {
                        // an image tag line expands into enough rows to cover the image
                        final int i = Integer.parseInt(s.substring(4,
                                s.length() - 1));
                        final int lineCount;
                        int y;
                        // An image 50 px tall with rowSpacing 20 gives 2 + 2 = 4 rows.
                        lineCount = images[i].getHeight() / ScreenUi.rowSpacing + 2;
                        // This centres the image over its rows: 4 rows of 20 px and a 50 px image
                        // give y = -(80 - 50) / 2 = -15, then -15, 5, 25, 45 for the four rows.
                        y = -(lineCount * ScreenUi.rowSpacing - images[i].getHeight()) / 2;
                        int start, end;
                        // start is the index of the row just before the first image row.
                        start = v.size() - 1;
                        end = start + lineCount;
                        for (int c = 0; c < lineCount; c++) {
                            v.addElement(new Label(images[i], i, y, start, end));
                            y += ScreenUi.rowSpacing;
                        }
                    } else if (carriageReturnPos != -1 && lineFeedPos == carriageReturnPos + 1) {
                        v.addElement(new Label(buffer.toString().substring(0,
                                buffer.length() - 2)));
                    } else {
                        v.addElement(new Label(buffer.toString().substring(0,
                                buffer.length() - 1)));
                    }
                    buffer = new StringBuffer();
                    word = new String();
                    pos = 0;
                    newLine = false;
                }
            } else {
                // The word that did not fit is not consumed, since startIndex stays put, so the
                // next pass tries it again on an empty line.
                if (buffer.length() != 0) {
                    v.addElement(new Label(buffer.toString()));
                }
                if (newLine) {
                    newLine = false;
                }
                // Characters are taken while their summed width fits: at 10 px each and clipWidth
                // 230, 23 go into one row, and a CR or LF stops the run without being consumed.
                if (wordWidth > clipWidth) {
                    // word wider than the line: break it up character by character
                    StringBuffer characterBuffer = new StringBuffer();
                    int widthSum = 0;
                    do {
                        switch (text.charAt(startIndex)) {
                        case '\n':
                        case '\r':
                            break;
                        default:
                            widthSum += ScreenUi.largeFont.charWidth(text
                                    .charAt(startIndex));
                            if (widthSum <= clipWidth) {
                                characterBuffer.append(text.charAt(startIndex++));
                                continue;
                            }
                            break;
                        }
                        v.addElement(new Label(characterBuffer.toString()));
                        break;
                    } while (true);
                }
                buffer = new StringBuffer();
                word = new String();
                pos = 0;
            }
        } while (startIndex < length);
        // Text after the last newline is still in buffer and gets the same image-tag check.
        if (buffer.length() != 0) {
            String s = buffer.toString().toLowerCase().trim();
            if (s.startsWith(ScreenUi.strings[9]) && s.endsWith("]")) {
                final int i = Integer.parseInt(s.substring(4, s.length() - 1));
                final int lineCount;
                int y;
                lineCount = images[i].getHeight() / ScreenUi.rowSpacing + 2;
                y = -(lineCount * ScreenUi.rowSpacing - images[i].getHeight()) / 2;
                int start, end;
                start = v.size() - 1;
                end = start + lineCount;
                for (int c = 0; c < lineCount; c++) {
                    v.addElement(new Label(images[i], i, y, start, end));
                    y += ScreenUi.rowSpacing;
                }
            } else if (buffer.charAt(buffer.length() - 1) == '\r') {
                // Cut off a trailing carriage return.
                v.addElement(new Label(buffer.toString().substring(0,
                        buffer.length() - 1)));
            } else {
                v.addElement(new Label(buffer.toString()));
            }
        }
        rows = new Label[v.size()];
        v.copyInto(rows);
        v.removeAllElements();
        // With images cleared, a later layoutText call on this view cannot resolve image tags.
        images = null;
        System.gc();
        rowCount = rows.length;
        rowHeight = ScreenUi.rowSpacing;
        totalHeight = rows.length * rowHeight;
        // The extra row covers a row shown only in part at the bottom.
        visibleRows = viewHeight / rowHeight + 1;
        if (totalHeight > viewHeight) {
            // The bar is set up only when the text overflows the view, just right of the text area
            // at clipWidth + 6.
            ProgressBar.setup(clipWidth - 4 + 10, clipY, viewHeight,
                    viewHeight, scrollPosition(), totalHeight);
            // Shows the progress bar for a second after layout.
            lastInputTime = (int) System.currentTimeMillis();
        }
    }

    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
        case '1':
            // Passing totalHeight always reaches the start, and '3' the end, since both scroll
            // methods clamp.
            scrollBack(totalHeight);
            lastInputTime = (int) System.currentTimeMillis();
            break;
        case '3':
            scrollForward(totalHeight);
            lastInputTime = (int) System.currentTimeMillis();
            break;
        default: {
            if (keyCode == ScreenUi.leftSoftKey) {
                ScreenUi.pressLeftSoft();
            } else if (keyCode == ScreenUi.rightSoftKey) {
                ScreenUi.pressRightSoft();
            } else {
                // Any other key stores its game action, which run repeats every frame until the
                // key is released.
                pendingAction = canvas.getGameAction(keyCode);
            }
        }
        }
    }

    public final void keyReleased(final int keyCode) {
        // Clearing the action stops a held scroll. A command is issued only if the pressed flag
        // survived, so a drag in between, which clears the flags, cancels it.
        pendingAction = 0;
        if (keyCode == ScreenUi.leftSoftKey) {
            if (ScreenUi.leftSoftPressed) {
                pendingCommand = 1;
            }
        } else if (keyCode == ScreenUi.rightSoftKey) {
            if (ScreenUi.rightSoftPressed) {
                if (hasLinks) {
                    pendingCommand = 3;
                }
            }
        }
        ScreenUi.releaseSoftKeys();
    }

    public final void keyRepeated(final int keyCode) {
        keyPressed(keyCode);
    }

    public final void pointerPressed(final int x, final int y) {
        // The left half of the bottom bar sets the right-pressed flag and the right half the left
        // one, matching which label drawSoftKeyBar highlights.
        pointerY = y;
        switch (ScreenUi.touchZone(x, y)) {
        case 1:
            ScreenUi.pressRightSoft();
            break;
        case 2:
            ScreenUi.pressLeftSoft();
            break;
        }
    }

    public final void pointerReleased(final int x, final int y) {
        ScreenUi.releaseSoftKeys();
        if (!dragging) {
            // Combines the release x with the press y. Zone 1 gives command 3 (only with
            // hasLinks), zone 2 gives 1, and the top bar gives 2.
            switch (ScreenUi.touchZone(x, pointerY)) {
            case 1:
                if (hasLinks) {
                    pendingCommand = 3;
                }
                break;
            case 2:
                pendingCommand = 1;
                break;
            case 3:
                pendingCommand = 2;
                break;
            }
        }
        // Every release ends the drag, so the next drag starts by only recording its y.
        dragging = false;
        pointerY = 0;
    }

    public final void pointerDragged(final int x, final int y) {
        // The first drag event only records y; later ones scroll by the distance moved since the
        // previous event, so moving the finger up scrolls forward.
        if (!dragging) {
            pointerY = y;
            dragging = true;
            return;
        } else if (y < pointerY) {
            if (autoScroll) {
                // In auto-scroll mode a drag changes the speed in settings[14] instead, kept
                // between 1 and 11 when it starts in that range.
                ScreenUi.settings[14] = ScreenUi.settings[14] <= 1 ? ScreenUi.settings[14]
                        : ScreenUi.settings[14] - 1;
            } else {
                scrollForward(pointerY - y);
            }
            lastInputTime = (int) System.currentTimeMillis();
        } else {
            if (autoScroll) {
                ScreenUi.settings[14] = ScreenUi.settings[14] > 10 ? ScreenUi.settings[14]
                        : ScreenUi.settings[14] + 1;
            } else {
                scrollBack(y - pointerY);
            }
            lastInputTime = (int) System.currentTimeMillis();
        }
        dragging = true;
        // Any drag movement cancels a pending soft-key press.
        ScreenUi.releaseSoftKeys();
        pointerY = y;
    }

    /**
     * All updating and drawing happens in run.
     */
    public final void update() {
    }

    /** Render/scroll loop driven on its own thread. */
    public final void run() {
        // Any exception, including one from sleep or a command handler, ends the loop without a
        // message.
        try {
            while (running) {
                long frameStart = System.currentTimeMillis();
                switch (pendingAction) {
                case Canvas.UP: {
                    if (autoScroll) {
                        // In auto-scroll mode each UP press slows the scroll once and clears the
                        // action; otherwise UP scrolls settings[13] px on every frame while held.
                        ScreenUi.settings[14] = ScreenUi.settings[14] <= 1 ? ScreenUi.settings[14]
                                : ScreenUi.settings[14] - 1;
                        pendingAction = 0;
                    } else {
                        scrollBack(ScreenUi.settings[13]);
                    }
                    lastInputTime = (int) System.currentTimeMillis();
                    break;
                }
                case Canvas.LEFT: {
                    scrollBack(viewHeight);
                    // The pause stops a held LEFT or RIGHT from paging every frame.
                    Thread.sleep(150);
                    lastInputTime = (int) System.currentTimeMillis();
                    break;
                }
                case Canvas.RIGHT: {
                    scrollForward(viewHeight);
                    Thread.sleep(150);
                    lastInputTime = (int) System.currentTimeMillis();
                    break;
                }
                case Canvas.DOWN: {
                    if (autoScroll) {
                        ScreenUi.settings[14] = ScreenUi.settings[14] > 10 ? ScreenUi.settings[14]
                                : ScreenUi.settings[14] + 1;
                        pendingAction = 0;
                    } else {
                        scrollForward(ScreenUi.settings[13]);
                    }
                    lastInputTime = (int) System.currentTimeMillis();
                    break;
                }
                case Canvas.FIRE: {
                    // The action is cleared so a held FIRE toggles only once.
                    autoScroll = !autoScroll;
                    pendingAction = 0;
                    break;
                }
                }

                if (autoScroll) {
                    // Auto-scroll is turned off once the view reaches the end; the clamped forward
                    // scroll still runs in that frame.
                    if (scrollPosition() >= totalHeight) {
                        autoScroll = false;
                    }
                    scrollForward(ScreenUi.settings[14]);
                    // Refreshing the time each frame keeps the progress bar visible while
                    // auto-scrolling.
                    lastInputTime = (int) System.currentTimeMillis();
                }

                ScreenUi.drawBackground(graphics);

                if ((int) System.currentTimeMillis() - lastInputTime < 1000) {
                    if (totalHeight > viewHeight) {
                        ProgressBar.paint(graphics);
                    }
                }

                ScreenUi.drawTextPage(shortTitle, totalHeight, scrollPosition(),
                        viewHeight, hasLinks, graphics);

                // The clip confines rows to the text area; it is reset to the full screen before
                // flushing so the bars of the next frame are not clipped.
                graphics.setClip(clipX, clipY, clipWidth, viewHeight);

                int topItem = topRow, subItemOffset = subOffset, endItem;

                int previousImageIndex = -1;

                // Near the end it runs one index past the last row, which the bounds check skips:
                // 20 rows, topRow 14 and visibleRows 6 give endItem 21; elsewhere it covers
                // visibleRows + 2 rows.
                if (rowCount - topItem < visibleRows + 1) {
                    endItem = rowCount - topItem + 1 + topItem;
                } else
                    endItem = visibleRows + 2 + topItem;

                // Starting at clipY minus subOffset moves the first row up by the pixels already
                // scrolled, and the clip hides the part above the area.
                for (int c = topItem, sli = clipY - subItemOffset; c < endItem; c++) {
                    if (c >= 0 && c < rows.length) {
                        switch (rows[c].getType()) {
                        case -1:
                            rows[c].paint(clipX, sli, clipWidth, graphics);
                            break;
                        default:
                            // rows of the same image are painted only once
                            if (rows[c].getType() != previousImageIndex) {
                                rows[c].paint(clipX, sli, clipWidth, graphics);
                            }
                            previousImageIndex = rows[c].getType();
                            break;
                        }
                        sli += rowHeight;
                        // Drawing stops once the next row would start below the screen.
                        if (sli > ScreenUi.screenHeight) {
                            break;
                        }

                    } else
                        sli += rowHeight;
                }

                graphics.setClip(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);

                canvas.flushGraphics();

                if (pendingCommand != 0) {
                    // Commands are delivered after the frame is shown; with no listener set, this
                    // call throws and the catch ends the loop.
                    listener.onPageCommand(this, pendingCommand);
                    pendingCommand = 0;
                }

                // Aims at about 33 ms per frame, and sleeps 5 ms even when a frame overruns.
                long sleepTime = 33 - (System.currentTimeMillis() - frameStart);
                Thread.sleep(sleepTime > 0 ? sleepTime : 5);
            }
        } catch (final Exception e) {
        }
    }

}
