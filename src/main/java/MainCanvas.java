/*
 * Runs a full-screen touch and key canvas for a small reader that moves between screens: a splash,
 * lists of links, text pages with images, a link menu, message popups and confirm boxes. Key and
 * pointer events go to whichever InputHandler is in currentScreen; it is set to null during
 * transitions, so input is dropped. showList and showPage read line-based files through LineReader
 * and build a ListMenu or TextScrollView from them. Each shown list is pushed onto the title and
 * address history, and each opened item pushes its selected and last visible rows; goBack pops
 * both stacks. sizeChanged rebuilds the layout for the new screen size.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas avec gestion du tactile
 */
public final class MainCanvas extends GameCanvas implements CommandListener, ListCommandListener, Listener {
    /**
     * Set once the splash initializes; while false, sizeChanged ignores size changes, and
     * commandAction clears it briefly when returning to the canvas.
     */
    private boolean started = false;
    private Graphics graphics;
    /**
     * Receives every forwarded key and pointer event; null while a screen is being built, so
     * events in that window are lost.
     */
    private InputHandler currentScreen;

    /**
     * Liste des URL visitées
     */
    private String[] historyPaths;

    /**
     * Liste des titres des pages visitées
     */
    private String[] historyTitles;

    /**
     * Valeur des éléments de la liste d'adresses
     */
    private String[] itemValues;

    /**
     * Indices sélectionnés dans les listes précédentes
     */
    private int[] selectedIndices;
    /**
     * Parallel to selectedIndices: the last visible row of the list at the moment an item was
     * opened, pushed and popped together with it.
     */
    private int[] topIndices;
    /**
     * The list currently backed by itemValues; onEvent compares incoming menus against it and
     * linkMenu to tell them apart.
     */
    private ListMenu listMenu;
    private ListMenu linkMenu;
    private TextScrollView pageView;

    private Command openCommand;
    private Command cancelCommand;
    private TextBox urlBox;

    /**
     * Position of the last press, used by pointerDragged as the origin of its drag threshold.
     */
    private int lastPointerX;
    private int lastPointerY;
    private boolean dragging;

    public MainCanvas() {
        // Passing false keeps key events delivered to keyPressed and the other key callbacks
        // instead of only through polled key states.
        super(false);
        setFullScreenMode(true);
        dragging = false;
        lastPointerY = 0;
        lastPointerX = 0;
        graphics = getGraphics();
        // The screen is painted black before start runs, so nothing stale shows while the splash
        // loads.
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        flushGraphics();
    }

    public final void start() {
        SplashScreen splash = new SplashScreen(this, graphics);
        currentScreen = splash;
        // On failure started stays false, so later resizes are ignored and no list is ever shown.
        if (!splash.initialize()) {
            return;
        }
        started = true;
        if (!splash.showLogo()) {
            return;
        }
        String baseUrl = splash.getBaseUrl();
        splash.release();
        // The splash resources are released and collected before the first list file is read.
        System.gc();
        showList(ScreenUi.labelTexts[6], baseUrl, 0, 0);
    }

    /**
     * The title and address are pushed before loading, so the list on screen is always the last
     * history entry; goBack relies on this when it takes entries from the end.
     */
    private void showList(String title, String url, int selectedIndex, int topIndex) {
        currentScreen = null;
        listMenu = null;
        historyTitles = MenuPopup.appendString(historyTitles, title);
        historyPaths = MenuPopup.appendString(historyPaths, url);
        itemValues = null;
        System.gc();
        LineReader reader = new LineReader(url);
        // When settings[17] is not 1, a failed read is not reported and parsing goes on with
        // whatever the reader returns.
        if (ScreenUi.settings[17] == 1
                && reader.getStatus() != 1) {
            showMessage(url, null, new String[] { reader.getError() }, true);
            reader.close();
            return;
        }
        Vector items = new Vector();
        Vector values = new Vector();
        // Reads pairs of lines, a name then a value. With the lines A, a, B, b followed by the
        // end, two items result; a final name whose value comes back empty at the end is dropped.
        while (true) {
            String line = reader.readLine();
            if (reader.isFinished() && line.length() == 0) {
                break;
            }
            String value = reader.readLine();
            if (reader.isFinished() && value.length() == 0) {
                break;
            }
            items.addElement(line);
            values.addElement(value);
        }
        reader.close();
        // The vectors are copied into arrays and emptied at once so the memory can be reclaimed
        // before the menu is built.
        String[] itemNames = new String[items.size()];
        items.copyInto(itemNames);
        items.removeAllElements();
        itemValues = new String[values.size()];
        values.copyInto(itemValues);
        values.removeAllElements();
        System.gc();
        // The back label is labelTexts[4] when a previous list exists in history and labelTexts[5]
        // on the first list.
        listMenu = new ListMenu(title, itemNames, historyPaths.length > 1 ? ScreenUi.labelTexts[4] : ScreenUi.labelTexts[5], this, graphics);
        // Lays the menu out with a 10-pixel margin on each side: left edge 10, width screenWidth -
        // 20.
        listMenu.layout(10, ScreenUi.screenWidth - 20, ScreenUi.screenHeight);
        // With a selection of 3 and a saved last visible row of 8, row 8 is selected first and
        // then row 3, so the list moves down to the saved row before settling on the selection.
        if (selectedIndex < topIndex) {
            listMenu.selectIndex(topIndex);
        }
        listMenu.selectIndex(selectedIndex);
        listMenu.setListener(this);
        currentScreen = listMenu;
        listMenu.show();
    }

    /**
     * Pages are not pushed onto the history; goBack(false) returns to the list that is already the
     * last history entry. Plain lines are joined with '\r', an image tag line takes its address
     * from the following line, and the links marker ends the text.
     */
    private void showPage(String title, String url, int scrollPos) {
        currentScreen = null;
        LineReader reader = new LineReader(url);
        if (ScreenUi.settings[17] == 1
                && reader.getStatus() != 1) {
            showMessage(url, null, new String[] { reader.getError() }, false);
            reader.close();
            return;
        }
        Vector images = new Vector();
        Vector linkNames = new Vector();
        Vector linkUrls = new Vector();
        Vector failedPaths = new Vector();
        Vector failedErrors = new Vector();
        StringBuffer buffer = new StringBuffer();
        int imageCount = 0;
        while (true) {
            String line = reader.readLine();
            if (reader.isFinished() && line.length() == 0) {
                break;
            }
            // Tags are matched on the trimmed, lowercased line, so surrounding spaces and letter
            // case do not matter.
            String lowered = line.trim().toLowerCase();
            if (lowered.equals(ScreenUi.strings[9] + "]")) {
                // La ligne suivante donne le chemin de l'image
                String imageUrl = MediaUtil.resolveUrl(reader.readLine(), ScreenUi.strings[0]);
                Image image = MediaUtil.loadImage(imageUrl);
                // A failed load skips the tag line entirely, so no placeholder for that image
                // reaches the text.
                if (MediaUtil.getState() != 1) {
                    if (ScreenUi.settings[17] == 1) {
                        failedPaths.addElement(imageUrl);
                        failedErrors.addElement(MediaUtil.getError());
                    }
                    continue;
                }
                try {
                    // Only images at least as wide as the screen are scaled, to screenWidth - 10
                    // pixels.
                    if (image.getWidth() >= ScreenUi.screenWidth) {
                        image = MediaUtil.fitToWidth(image, 1, ScreenUi.screenWidth - 10, ScreenUi.screenHeight);
                    }
                    images.addElement(image);
                    // La balise est remplacée par l'indice de l'image chargée
                    line = ScreenUi.strings[9] + imageCount + "]";
                    imageCount++;
                } catch (OutOfMemoryError e) {
                    if (ScreenUi.settings[17] == 1) {
                        failedPaths.addElement(imageUrl);
                        failedErrors.addElement(e.toString());
                    }
                    continue;
                }
            } else if (lowered.equals(ScreenUi.strings[7])) {
                // Le reste du fichier contient les liens, par paires de lignes
                do {
                    linkNames.addElement(reader.readLine());
                    linkUrls.addElement(reader.readLine());
                } while (!reader.isFinished());
                break;
            }
            buffer.append(line);
            // '\r' is the line separator that layoutText receives.
            buffer.append('\r');
        }
        String[] linkNameArray = new String[linkNames.size()];
        linkNames.copyInto(linkNameArray);
        String[] linkUrlArray = new String[linkUrls.size()];
        linkUrls.copyInto(linkUrlArray);
        Image[] imageArray = new Image[images.size()];
        images.copyInto(imageArray);
        reader.close();
        // Failures are only recorded when settings[17] is 1; then any single failure replaces the
        // whole page with a message and no page view is built.
        if (!failedPaths.isEmpty()) {
            String[] failedPathArray = new String[failedPaths.size()];
            String[] failedErrorArray = new String[failedErrors.size()];
            failedPaths.copyInto(failedPathArray);
            failedErrors.copyInto(failedErrorArray);
            failedPaths.removeAllElements();
            failedErrors.removeAllElements();
            showMessage(url, failedPathArray, failedErrorArray, false);
            return;
        }
        pageView = new TextScrollView(title, url, linkUrlArray, linkNameArray, imageArray, this, graphics);
        // The page fills the height between the top and bottom bars.
        pageView.setBounds(0, ScreenUi.topBarHeight, ScreenUi.screenWidth, ScreenUi.screenHeight - (ScreenUi.topBarHeight + ScreenUi.bottomBarHeight));
        pageView.layoutText(buffer.toString());
        // A position of 0 leaves the page at its top; sizeChanged passes the old scroll percent
        // here to keep the reader's place.
        if (scrollPos != 0) {
            pageView.scrollToPercent(scrollPos);
        }
        currentScreen = pageView;
        pageView.setListener(this);
        pageView.start();
        System.gc();
    }

    /**
     * When names is null, a single error for title is shown with details[0], if any. Otherwise there is
     * one entry per name, and details must be at least as long as names.
     */
    private void showMessage(String title, String[] names, String[] details, boolean fullHistory) {
        // With no names, an error for address x with detail e reads labelTexts[13], a space, x,
        // then a colon, a line break and e; a null detail leaves out the colon and the line break.
        StringBuffer buffer = new StringBuffer();
        if (names == null) {
            buffer.append(ScreenUi.labelTexts[13]);
            buffer.append(' ');
            buffer.append(title);
            if (details[0] != null) {
                buffer.append(':');
                buffer.append('\n');
                buffer.append(details[0]);
            }
        } else {
            buffer.append(ScreenUi.labelTexts[14]);
            buffer.append(' ');
            buffer.append(title);
            buffer.append(':');
            buffer.append('\n');
            // Each failed entry takes its own line, under a heading built from labelTexts[14] and
            // the page address.
            for (int i = 0; i < names.length; i++) {
                buffer.append(ScreenUi.labelTexts[13]);
                buffer.append(' ');
                buffer.append(names[i]);
                if (details[i] != null) {
                    buffer.append(':');
                    buffer.append('\n');
                    buffer.append(details[i]);
                }
                buffer.append('\n');
            }
        }
        MenuPopup popup = new MenuPopup(buffer.toString(), this, fullHistory);
        // The popup is painted before it becomes current and is shown.
        popup.paint(graphics);
        currentScreen = popup;
        popup.show();
    }

    public final void setInputHandler(InputHandler screen) {
        currentScreen = screen;
    }

    public final void keyPressed(int keyCode) {
        if (!ScreenUi.keyInput) {
            // Key input and pointer input switch a shared flag in ScreenUi; pointerPressed clears
            // what this sets.
            ScreenUi.keyInput = true;
        }
        if (currentScreen != null) {
            currentScreen.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (currentScreen != null) {
            currentScreen.keyReleased(keyCode);
        }
    }

    public final void keyRepeated(int keyCode) {
        if (currentScreen != null) {
            currentScreen.keyRepeated(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        lastPointerX = x;
        lastPointerY = y;
        if (ScreenUi.keyInput) {
            ScreenUi.keyInput = false;
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        dragging = false;
        if (currentScreen != null) {
            currentScreen.pointerReleased(x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (!dragging) {
            int dx = x - lastPointerX;
            int dy = y - lastPointerY;
            // The pointer must move more than 10 pixels from the press point before drags are
            // forwarded: from (0,0), a drag to (6,8) gives 100 and is ignored, and one to (6,9)
            // gives 117 and starts dragging. Every later drag is forwarded until release.
            if (dx * dx + dy * dy <= 100) {
                return;
            }
            dragging = true;
        }
        if (currentScreen != null) {
            currentScreen.pointerDragged(x, y);
        }
    }

    public final void sizeChanged(int width, int height) {
        // Resizes before a successful start, or while another displayable such as the address box
        // is shown, are ignored.
        if (isShown() && started) {
            ScreenUi.screenWidth = width;
            ScreenUi.screenHeight = height;
            ScreenUi.loadBackground();
            ScreenUi.loadSoftKeys();
            ScreenUi.loadCursor();
            // Popups and confirm boxes are updated here; the two menus and the page are excluded
            // because they are laid out again below.
            if (currentScreen != null && !currentScreen.equals(listMenu) && !currentScreen.equals(linkMenu) && !currentScreen.equals(pageView)) {
                currentScreen.update();
            }
            if (listMenu != null) {
                listMenu.layout(10, ScreenUi.screenWidth - 20, ScreenUi.screenHeight);
                listMenu.update();
            }
            if (linkMenu != null) {
                linkMenu.layout(10, ScreenUi.screenWidth - 20, ScreenUi.screenHeight);
                linkMenu.update();
            }
            if (pageView != null) {
                // A page hidden behind the link menu only gets new bounds. A visible page is
                // stopped and rebuilt from its address at the same scroll percent, which reads the
                // file and images again.
                if (!currentScreen.equals(pageView)) {
                    pageView.setBounds(0, ScreenUi.topBarHeight, ScreenUi.screenWidth, ScreenUi.screenHeight - (ScreenUi.topBarHeight + ScreenUi.bottomBarHeight));
                    pageView.update();
                    return;
                }
                pageView.stop();
                int scrollPosition = pageView.getScrollPercent();
                showPage(pageView.getTitle(), pageView.getUrl(), scrollPosition);
            }
        }
    }

    /**
     * Blocks in waitForResult until the box is answered, then clears currentScreen, so each caller
     * must set the next input handler itself. A result of 1 counts as yes.
     */
    private boolean showConfirm(String title, boolean defaultOption) {
        MessageScreen confirm = new MessageScreen(title, true, this, graphics);
        currentScreen = confirm;
        confirm.paintScreen();
        flushGraphics();
        confirm.waitForResult();
        currentScreen = null;
        return confirm.getResult() == 1;
    }

    private void confirmExit() {
        if (showConfirm(ScreenUi.labelTexts[9], true)) {
            NDGE.instance.destroyApp(true);
            return;
        }
        // On no, input returns to the list that was under the box.
        currentScreen = listMenu;
    }

    /**
     * fullHistory true leaves a list: the last history entry is that list, so the entry before it
     * is reloaded and both are dropped, since showList pushes it again. From history [root, sub],
     * root is taken, history becomes empty, and showList makes it [root]. False leaves a page, so
     * only the last entry, the list under it, is dropped and reloaded.
     */
    public final void goBack(boolean fullHistory) {
        currentScreen = null;
        // Going back from the first list, or with no history at all, asks whether to exit instead.
        if (historyPaths == null
                || (historyPaths.length <= 1 && fullHistory)) {
            confirmExit();
            return;
        }
        int steps = fullHistory ? 2 : 1;
        String title = historyTitles[historyTitles.length - steps];
        String url = historyPaths[historyPaths.length - steps];
        historyPaths = MenuPopup.dropTail(historyPaths, steps);
        historyTitles = MenuPopup.dropTail(historyTitles, steps);
        if (!fullHistory) {
            if (pageView != null) {
                pageView.stop();
                pageView.release();
                pageView = null;
            }
        } else if (listMenu != null) {
            listMenu.stop();
            listMenu.clear();
            listMenu = null;
        }
        int selectedIndex = 0;
        int topIndex = 0;
        // Pops the rows pushed when the screen being left was opened, so the reloaded list gets
        // back its selection.
        if (selectedIndices != null && topIndices != null) {
            selectedIndex = selectedIndices[selectedIndices.length - 1];
            topIndex = topIndices[topIndices.length - 1];
            selectedIndices = MenuPopup.dropLastInt(selectedIndices);
            topIndices = MenuPopup.dropLastInt(topIndices);
        }
        System.gc();
        showList(title, url, selectedIndex, topIndex);
    }

    /**
     * The parameter shadows the field of the same name, so this.listMenu is the current list.
     * Event 1 selects an item and event 2 goes back.
     */
    public final void onEvent(ListMenu listMenu, int eventId, int selectedIndex) {
        String selectedItem;
        String linkUrl;
        String value;
        String loweredValue;
        if (listMenu.equals(this.listMenu)) {
            switch (eventId) {
                case 1:
                    selectedItem = listMenu.getSelectedItem();
                    value = itemValues[selectedIndex];
                    loweredValue = value.toLowerCase();
                    // The rows are pushed before the value is checked, and popped again further
                    // down when the value opens neither a list nor a page.
                    selectedIndices = MenuPopup.appendInt(selectedIndices, selectedIndex);
                    topIndices = MenuPopup.appendInt(topIndices, listMenu.getLastVisibleIndex());
                    // A value ending in strings[4] opens a nested list resolved against
                    // strings[2]; one ending in strings[5] opens a page resolved against
                    // strings[3].
                    if (loweredValue.endsWith(ScreenUi.strings[4])) {
                        listMenu.stop();
                        listMenu.clear();
                        showList(selectedItem, MediaUtil.resolveUrl(value, ScreenUi.strings[2]), 0, 0);
                        return;
                    }
                    if (loweredValue.endsWith(ScreenUi.strings[5])) {
                        listMenu.stop();
                        listMenu.clear();
                        this.listMenu = null;
                        int h = ScreenUi.screenHeight - (ScreenUi.topBarHeight + ScreenUi.bottomBarHeight);
                        // The overlay is drawn over the content area only and flushed at once,
                        // before the blocking load in showPage; the clip then goes back to the
                        // whole screen.
                        graphics.setClip(0, ScreenUi.topBarHeight, ScreenUi.screenWidth, h);
                        MediaUtil.drawTiledOverlay(0, ScreenUi.topBarHeight, ScreenUi.screenWidth, h, 127, graphics);
                        flushGraphics();
                        graphics.setClip(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
                        showPage(selectedItem, MediaUtil.resolveUrl(value, ScreenUi.strings[3]), 0);
                        return;
                    }
                    // Neither a list nor a page opens, so no goBack will pop the row pushed above.
                    selectedIndices = MenuPopup.dropLastInt(selectedIndices);
                    topIndices = MenuPopup.dropLastInt(topIndices);
                    // A value equal to strings[8] after trimming asks to exit; any other value
                    // does nothing.
                    if (loweredValue.trim().equals(ScreenUi.strings[8])) {
                        confirmExit();
                        return;
                    }
                    return;
                case 2:
                    goBack(true);
                    return;
                default:
                    return;
            }
        }
        if (listMenu.equals(linkMenu)) {
            switch (eventId) {
                case 1:
                    linkMenu.stop();
                    // The link menu stays stopped while the address box is shown; commandAction
                    // shows it again on cancel.
                    linkUrl = pageView.getLinkUrl(selectedIndex);
                    // The text box's maximum size is the address length, so the text cannot grow
                    // beyond it.
                    openCommand = new Command(ScreenUi.labelTexts[8], Command.OK, 0);
                    cancelCommand = new Command(ScreenUi.labelTexts[4], Command.BACK, 0);
                    urlBox = new TextBox(null, linkUrl, linkUrl.length(), TextField.ANY);
                    urlBox.addCommand(openCommand);
                    urlBox.addCommand(cancelCommand);
                    urlBox.setCommandListener(this);
                    NDGE.display.setCurrent(urlBox);
                    return;
                case 2:
                    linkMenu.stop();
                    linkMenu.clear();
                    linkMenu = null;
                    currentScreen = null;
                    // Closing the link menu hands input back to the page, which resumes.
                    pageView.setListener(this);
                    currentScreen = pageView;
                    pageView.start();
                    return;
                default:
                    return;
            }
        }
    }

    public final void onPageCommand(TextScrollView textScrollView, int eventId) {
        switch (eventId) {
            case 1:
                goBack(false);
                return;
            case 2:
                // The question depends on whether auto-scroll is on, and only a yes flips it;
                // either way input returns to the page.
                if (showConfirm(pageView.isAutoScroll() ? ScreenUi.labelTexts[10] : ScreenUi.labelTexts[11], true)) {
                    pageView.setAutoScroll(!pageView.isAutoScroll());
                }
                currentScreen = pageView;
                return;
            case 3:
                pageView.stop();
                // The link menu lists the page's link names; its selected index is used in onEvent
                // to fetch the matching address from the page.
                linkMenu = new ListMenu(ScreenUi.labelTexts[7], textScrollView.getLinkNames(), ScreenUi.labelTexts[4], this, graphics);
                linkMenu.layout(10, ScreenUi.screenWidth - 20, ScreenUi.screenHeight);
                linkMenu.setListener(this);
                currentScreen = linkMenu;
                linkMenu.show();
                return;
            default:
                return;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(urlBox)) {
            if (command.equals(openCommand)) {
                try {
                    // Only text starting with strings[6], compared in lower case, is passed to the
                    // platform; a ConnectionNotFoundException is ignored and the box stays on
                    // screen.
                    if (urlBox.getString().toLowerCase().startsWith(ScreenUi.strings[6])) {
                        NDGE.instance.platformRequest(urlBox.getString());
                    }
                } catch (ConnectionNotFoundException e) {
                }
            } else if (command.equals(cancelCommand)) {
                // With started false while the canvas becomes current again and the link menu is
                // shown, any sizeChanged call in that span does nothing.
                started = false;
                NDGE.display.setCurrent(this);
                linkMenu.show();
                started = true;
                cancelCommand = null;
                openCommand = null;
                urlBox = null;
            }
        }
    }
}
