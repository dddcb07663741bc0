/*
 * Shows a full-screen message and collects a two-way answer. Releasing the right soft key or
 * touching zone 1 gives result 1, and the left soft key or zone 2 gives result 2. Each input
 * callback repaints and flushes at once, while waitForResult polls the result every 20 ms from
 * another thread. A pointer drag locks pointer input until the next release, so a drag that ends
 * over a soft key picks nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MessageScreen implements InputHandler {
    private final boolean useBackground;
    private final String message;
    private final Graphics graphics;
    private final GameCanvas canvas;
    /**
     * 0 while no choice has been made. It is volatile so the polling thread sees writes from the
     * event thread.
     */
    private volatile int result;
    private boolean inputLocked;

    public MessageScreen(String message, boolean useBackground, GameCanvas canvas, Graphics graphics) {
        this.useBackground = useBackground;
        this.message = message;
        this.result = 0;
        this.inputLocked = false;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public final int getResult() {
        return result;
    }

    /**
     * Returns once a result is set or the thread is interrupted, so the result may still be 0.
     */
    public final void waitForResult() {
        try {
            while (this.result == 0) {
                Thread.sleep(20L);
            }
        } catch (InterruptedException e) {}
    }

    public final void paintScreen() {
        graphics.setClip(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
        graphics.setFont(ScreenUi.baseFont);
        // useBackground selects ScreenUi's background, otherwise a solid fill in settings[0].
        if (useBackground) {
            ScreenUi.drawBackground(graphics);
        } else {
            graphics.setColor(ScreenUi.settings[0]);
            graphics.fillRect(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
        }
        ScreenUi.drawTitle(message, graphics);
    }

    public final void keyPressed(int key) {
        if (key == ScreenUi.rightSoftKey) {
            ScreenUi.pressRightSoft();
        } else if (key == ScreenUi.leftSoftKey) {
            ScreenUi.pressLeftSoft();
        }
        paintScreen();
        this.canvas.flushGraphics();
    }

    public final void pointerPressed(int pointerX, int pointerY) {
        if (!this.inputLocked) {
            switch (ScreenUi.touchZone(pointerX, pointerY)) {
                case 2:
                    ScreenUi.pressLeftSoft();
                    break;
                case 1:
                    ScreenUi.pressRightSoft();
                    break;
            }
            paintScreen();
            this.canvas.flushGraphics();
        }
    }

    /**
     * Other keys leave the result unchanged but still repaint.
     */
    public final void keyReleased(int key) {
        if (key == ScreenUi.rightSoftKey) {
            this.result = 1;
        } else if (key == ScreenUi.leftSoftKey) {
            this.result = 2;
        }
        ScreenUi.releaseSoftKeys();
        paintScreen();
        this.canvas.flushGraphics();
    }

    public final void pointerReleased(int pointerX, int pointerY) {
        if (!this.inputLocked) {
            switch (ScreenUi.touchZone(pointerX, pointerY)) {
                case 2:
                    this.result = 2;
                    break;
                case 1:
                    this.result = 1;
                    break;
            }
        }
        ScreenUi.releaseSoftKeys();
        paintScreen();
        this.canvas.flushGraphics();
        // Unlocks after each release, so the next tap is accepted again.
        this.inputLocked = false;
    }

    public final void keyRepeated(int key) {
    }

    public final void pointerDragged(int pointerX, int pointerY) {
        this.inputLocked = true;
        ScreenUi.releaseSoftKeys();
    }

    public final void update() {
        paintScreen();
        this.canvas.flushGraphics();
    }
}
