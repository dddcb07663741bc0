import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared UI state (colour scheme, layout metrics, soft-key/touch geometry,
 * cursor/background resources) and small drawing helpers used by the
 * screens of the Canvas front end.
 */
public final class ScreenUi {
	public static Font labelFont;
	public static byte[] encodedA = { 112, 117, 98, 108, 105, 99, 52, 48 };
	public static byte[] encodedB = { 47, 115, 121, 115, 47, 115, 121, 115, 46, 100, 97, 116 };

	private static Calendar clock;
	private static Image softDownImage, softUpImage, backgroundImage;
	public static byte[] encodedC = { 52, 46, 48 };
	public static int rowSpacing, rightSoftKey, leftSoftKey, cursorPaddingLeft, cursorPaddingRight;
	/**
	 * Index use in this code: 0 background, 4 bar text, 5 pressed label, 10/11 clock and its
	 * shadow, 12 darkening, 13 key scroll step, 14 auto-scroll step, 15 background mode, 18 cursor
	 * mode, 19 title colour, 20/21 cursor text padding.
	 */
	public static int[] settings;
	public static String[] labelTexts, strings;
	public static String musicFile;
	public static Font baseFont, largeFont;
	public static Image cursorImage;
	public static int screenWidth, screenHeight, textHeight, barHeight, topBarHeight;
	public static int bottomBarHeight;
	public static boolean keyInput, musicOn;
	public static boolean leftSoftPressed, rightSoftPressed;

	/** Truncates the given string to fit the screen width, appending "...". */
	public static String ellipsize(String s) {
		// Strings narrower than the full screen are kept as they are. Longer ones are cut against
		// screenWidth - 10.
		if (s.length() <= 0 || labelFont.stringWidth(s) < screenWidth) {
			return s;
		}
		// Removes an existing ellipsis so it is not doubled.
		if (s.endsWith("...")) {
			s = s.substring(0, s.length() - 3);
		}
		for (int i = 0; i < s.length(); i++) {
			// The first prefix reaching the limit is shortened by one character. For example, if
			// 20 characters reach 230 px on a 240 px screen, 19 characters plus "..." are
			// returned.
			if (labelFont.stringWidth(s.substring(0, i)) >= screenWidth - 10) {
				return s.substring(0, i - 1) + "...";
			}
		}
		return s;
	}

	/** Returns the touch zone of (x, y): 1=left half of bottom bar, 2=right half of bottom bar, 3=top bar */
	public static int touchZone(int x, int y) {
		// All bounds are exclusive, so row 0, column 0, the exact middle column and the strips'
		// inner edges give zone 0.
		if (y > 0 && y < topBarHeight) {
			return 3;
		}
		if (y > screenHeight - bottomBarHeight && y < screenHeight) {
			if (x > 0 && x < screenWidth / 2) {
				return 1;
			}
			if (x > screenWidth / 2 && x < screenWidth) {
				return 2;
			}
		}
		return 0;
	}

	/** Fills the whole screen with the background colour/image. */
	public static void drawBackground(final Graphics graphics) {
		graphics.setColor(settings[0]);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		// loadBackground resets settings[15] to 0 when no image could be loaded, so this draw only
		// happens for a loaded image.
		if (settings[15] != 0) {
			graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** Loads the background image, scaling/darkening as needed. */
	public static void loadBackground() {
		if (settings[15] == 1) {
			String file = MediaUtil.resolveUrl("background.png", strings[0]), ext;
			backgroundImage = MediaUtil.loadImage(file);
			// A state other than 1 is treated as a failed load. The other of .png and .jpg is then
			// tried once, and a second failure switches the background off.
			if (MediaUtil.getState() != 1) {
				// retry with the other image extension
				ext = file.substring(0, file.lastIndexOf('.'));
				if (file.lastIndexOf('.') != -1) {
					backgroundImage = MediaUtil.loadImage(file.toLowerCase().endsWith(".png") ? (ext.concat(".jpg")) : (ext.concat(".png")));
				}
				if (MediaUtil.getState() != 1) {
					backgroundImage = null;
					settings[15] = 0;
					return;
				}
			}
			// Darkening happens before scaling. The image is then stretched to exactly the screen
			// size so the centred draw covers it.
			if (settings[12] > 0)
				backgroundImage = MediaUtil.darken(backgroundImage, settings[12]);
			if (backgroundImage.getWidth() != screenWidth || backgroundImage.getHeight() != screenHeight)
				backgroundImage = MediaUtil.nearestScale(backgroundImage, screenWidth, screenHeight);
		}
	}

	/** Loads the custom cursor image, if any. */
	public static void loadCursor() {
		cursorPaddingLeft = settings[20];
		cursorPaddingRight = settings[21];

		// Touch screens get a bar twice the text height, and others get text height + 2: 32 or 18
		// px for 16 px text.
		barHeight = NDGE.canvas.hasPointerEvents() ? textHeight * 2 : textHeight + 2;
		if (settings[18] == 1) {
			cursorImage = MediaUtil.loadImage(MediaUtil.resolveUrl("cursor.png", strings[0]));
			if (MediaUtil.getState() != 1) {
				cursorImage = null;
				settings[18] = 0;
				return;
			}
			int width = screenWidth - 20;

			// The bar grows to fit a taller cursor image but never shrinks below the text-based
			// height.
			if (cursorImage.getHeight() > barHeight) {
				barHeight = cursorImage.getHeight();
			}
			if (cursorImage.getWidth() != width || cursorImage.getHeight() != barHeight) {
				// Both paddings are scaled by the width ratio: a 110 px image drawn 220 px wide
				// turns a padding of 10 into 20.
				cursorPaddingLeft = width * cursorPaddingLeft / cursorImage.getWidth();
				cursorPaddingRight = width * cursorPaddingRight / cursorImage.getWidth();
				cursorImage = MediaUtil.resampleImage(cursorImage, width, barHeight);
			} else
				barHeight = cursorImage.getHeight();
		}
	}

	/** Loads both soft-key strip background images. */
	public static void loadSoftKeys() {
		// Uses the same minimum height as the cursor bar. The strips are stretched to full width,
		// and their final heights set topBarHeight and bottomBarHeight, which touchZone and the
		// bar layout rely on.
		int softKeyHeight = NDGE.canvas.hasPointerEvents() ? textHeight * 2 : textHeight + 2, upSoftWidth, upSoftHeight, downSoftWidth, downSoftHeight;

		// up soft
		upSoftWidth = screenWidth;
		softUpImage = MediaUtil.loadImage(MediaUtil.resolveUrl("soft_up.png", strings[0]));
		upSoftHeight = softUpImage.getHeight() < softKeyHeight ? softKeyHeight : softUpImage.getHeight();
		if (softUpImage.getWidth() != upSoftWidth || softUpImage.getHeight() != upSoftHeight)
			softUpImage = MediaUtil.resampleImage(softUpImage, upSoftWidth, upSoftHeight);

		// down soft
		downSoftWidth = screenWidth;
		softDownImage = MediaUtil.loadImage(MediaUtil.resolveUrl("soft_down.png", strings[0]));
		downSoftHeight = softDownImage.getHeight() < softKeyHeight ? softKeyHeight : softDownImage.getHeight();
		if (softDownImage.getWidth() != downSoftWidth || softDownImage.getHeight() != downSoftHeight) {
			softDownImage = MediaUtil.resampleImage(softDownImage, downSoftWidth, downSoftHeight);
		}
		topBarHeight = softUpImage.getHeight();
		bottomBarHeight = softDownImage.getHeight();
	}

	/** Draws the top and bottom soft-key strip background images. */
	private static void drawSoftKeys(final Graphics graphics) {
		graphics.drawImage(softUpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Bottom anchoring keeps the lower strip flush with the screen edge whatever its height.
		graphics.drawImage(softDownImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	/** Marks the left soft key as pressed (visual feedback). */
	public static void pressLeftSoft() {
		leftSoftPressed = true;
	}

	/** Marks the right soft key as pressed (visual feedback). */
	public static void pressRightSoft() {
		rightSoftPressed = true;
	}

	/** Clears pressed flags for both soft keys. */
	public static void releaseSoftKeys() {
		leftSoftPressed = rightSoftPressed = false;
	}

	/** Draws the top title text and the bottom left/right soft-key labels. */
	private static void drawSoftKeyBar(final String titleText, String leftText, String rightText, final Graphics g) {
		// Subtracting half the font height centres each label vertically in its strip. Labels sit
		// 8 px in from the sides.
		int textYOffset = labelFont.getHeight() / 2, topYOffset = topBarHeight / 2, bottomYOffset = bottomBarHeight / 2, leftXOffset = 8;

		g.setFont(labelFont);

		// draw top key title
		g.setColor(settings[4]);
		g.drawString(titleText, screenWidth / 2, topYOffset - textYOffset, Graphics.TOP | Graphics.HCENTER);

		// draw bottom left key title
		int leftYOffset = screenHeight - (bottomYOffset + textYOffset);
		// Pressing the right soft key shifts the left-hand label, and the left soft key shifts the
		// right-hand one, each by 2 px. Unpressed, the left label keeps the colour set for the
		// title.
		if (rightSoftPressed) {
			g.setColor(settings[5]);
			leftXOffset += 2;
			leftYOffset += 2;
		}
		g.drawString(leftText, leftXOffset, leftYOffset, Graphics.TOP | Graphics.LEFT);

		// draw bottom right key title
		int rightXOffset = screenWidth - 8, rightYOffset = screenHeight - (bottomYOffset + textYOffset);
		if (leftSoftPressed) {
			g.setColor(settings[5]);
			rightXOffset += 2;
			rightYOffset += 2;
		} else
			g.setColor(settings[4]);
		g.drawString(rightText, rightXOffset, rightYOffset, Graphics.TOP | Graphics.RIGHT);

		// Restores the font the other drawing code expects.
		g.setFont(baseFont);
	}

	/** Draws the clock digits in the bottom strip. */
	private static void drawClock(final Graphics g) {
		clock = Calendar.getInstance();
		int clockXOffset = screenWidth / 2, clockYOffset = screenHeight - (bottomBarHeight / 2 + textHeight / 2);

		StringBuffer buffer = new StringBuffer();
		int hour, minute;
		String currentTime;

		// A 24-hour clock, zero-padded: 9:05 is shown as "09:05".
		hour = clock.get(Calendar.HOUR_OF_DAY);
		minute = clock.get(Calendar.MINUTE);

		if (hour < 10)
			buffer.append(0);
		buffer.append(hour);
		buffer.append(':');
		if (minute < 10)
			buffer.append(0);
		buffer.append(minute);

		currentTime = buffer.toString();
		g.setColor(settings[11]);
		// The shadow in settings[11] is drawn 2 px down and right first, and the text in
		// settings[10] goes over it.
		g.drawString(currentTime, clockXOffset + 2, clockYOffset + 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(settings[10]);
		g.drawString(currentTime, clockXOffset, clockYOffset, Graphics.TOP | Graphics.HCENTER);
	}

	/** Draws a centered title page with the soft-key bar. */
	public static void drawTitle(final String titleText, final Graphics g) {
		drawSoftKeys(g);
		g.setFont(baseFont);
		g.setColor(settings[19]);
		g.drawString(titleText, screenWidth / 2, screenHeight / 2 - textHeight / 2, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeyBar("", labelTexts[2], labelTexts[3], g);
	}

	/** Draws the bars of a list page, with the clock. */
	public static void drawListPage(final String topText, final String rightText, final int contentHeight, final int viewHeight, final int visibleRows, final int topRow, final Graphics g) {
		// A list taller than its view moves the progress bar to the last row shown.
		if (contentHeight > viewHeight) {
			ProgressBar.setPosition(topRow + visibleRows);
		}
		drawSoftKeys(g);
		drawSoftKeyBar(topText, "", rightText, g);
		drawClock(g);
	}

	/** Draws the bars of a text page, with the clock. */
	public static void drawTextPage(final String titleText, final int totalHeight, final int scrollPosition, final int viewHeight, final boolean showLeftText, final Graphics g) {
		// The progress bar is moved only when the content is taller than the view. The left label
		// appears only when showLeftText is set.
		if (totalHeight > viewHeight) {
			ProgressBar.setPosition(scrollPosition);
		}
		drawSoftKeys(g);
		drawSoftKeyBar(titleText, showLeftText ? labelTexts[7] : "", labelTexts[4], g);
		drawClock(g);
	}
}
