/*
 * Runs the startup sequence. initialize loads a PackedResources table, reads integer settings and
 * label texts from two INI files, picks soft key codes and fills fonts and screen size into
 * ScreenUi. showLogo then shows a logo with a caption, optionally asks whether to play music and
 * shows a second full-screen image. During this the class is the input handler: a key, a pointer
 * press or update sets a flag that ends the fade and the waits early. initialize must succeed
 * before showLogo, which uses the logo, fonts and settings it stores.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen implements InputHandler
{
  private Image logo;
  /**
   * Volatile so that a set made by the input callbacks is seen by the polling in waitFor and the
   * fade loop.
   */
  private volatile boolean skipRequested = false;
  private boolean loaded = false;
  private GameCanvas canvas;
  private Graphics graphics;
  private PackedResources settings;
  private String baseUrl;

  public SplashScreen(GameCanvas canvas, Graphics graphics)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    settings = new PackedResources();
  }

  /**
   * initialize and showLogo both use canvas and graphics, so call this only after them.
   */
  public final void release()
  {
    logo = null;
    canvas = null;
    graphics = null;
    settings = null;
    baseUrl = null;
  }

  public final boolean initialize()
  {
    settings.setKey(ScreenUi.encodedA);
    settings.load(ScreenUi.encodedB);
    ScreenUi.strings = new String[10];
    // ScreenUi.strings gets packed strings 2 to 11, so ScreenUi.strings[0] is packed string 2.
    System.arraycopy(settings.strings, 2, ScreenUi.strings, 0, ScreenUi.strings.length);
    String[] aval;

    aval = new String[settings.strings.length - 2];
    // aval also skips the first two packed strings, so aval[k] is packed string k + 2; the loaders
    // read up to aval[59], which needs 62 packed strings.
    System.arraycopy(settings.strings, 2, aval, 0, aval.length);
    // Integer settings come first: they create ScreenUi.settings, and loadStrings reads
    // settings[17] to decide whether to show an error.
    if (!loadIntSettings(aval))
    {
      return false;
    }

    if (!loadStrings(aval))
    {
      return false;
    }
    System.gc();
    // These default codes stay in place when the platform is null, matches either excluded name,
    // or when no probe class loads.
    ScreenUi.rightSoftKey = -6;
    ScreenUi.leftSoftKey = -7;
    String platform = System.getProperty("microedition.platform");
    platform = platform == null ? null : platform.toLowerCase();
    // Soft key codes differ by vendor; detect Siemens and Motorola through their file APIs
    if (platform != null && platform.indexOf("ericsson") < 0 && platform.indexOf("nokia") < 0)
    {
      // Each probe runs only if the one before failed, so the first class that loads sets the
      // codes; catching Throwable also covers NoClassDefFoundError.
      try
      {
        Class.forName("com.siemens.mp.io.file.FileConnection");
        ScreenUi.rightSoftKey = -1;
        ScreenUi.leftSoftKey = -4;
      }
      catch (Throwable throwable)
      {
        try
        {
          Class.forName("com.motorola.io.file.FileConnection");
          ScreenUi.rightSoftKey = -21;
          ScreenUi.leftSoftKey = -22;
        }
        catch (Throwable throwable1)
        {
          try
          {
            Class.forName("com.motorola.io.FileConnection");
            ScreenUi.rightSoftKey = 21;
            ScreenUi.leftSoftKey = 22;
          }
          catch (Throwable throwable2)
          {
          }
        }
      }
    }

    ScreenUi.baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    ScreenUi.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Both base and large fonts are small plain system fonts; textHeight and rowSpacing are their
    // heights.
    ScreenUi.textHeight = ScreenUi.baseFont.getHeight();
    ScreenUi.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    ScreenUi.rowSpacing = ScreenUi.largeFont.getHeight();
    ScreenUi.screenWidth = canvas.getWidth();
    ScreenUi.screenHeight = canvas.getHeight();
    ScreenUi.keyInput = true;
    // settings[15] defaults to true in loadIntSettings, so a background loads unless the settings
    // file turns it off.
    if (ScreenUi.settings[15] != 0)
    {
      ScreenUi.loadBackground();
    }

    ScreenUi.loadSoftKeys();
    ScreenUi.loadCursor();
    logo = settings.getImage();
    ScreenUi.musicOn = false;
    ProgressBar.setColors(ScreenUi.settings[6], ScreenUi.settings[7]);
    ScreenUi.encodedB = null;
    ScreenUi.encodedA = null;
    return true;
  }

  public final boolean showLogo()
  {
    new BacklightKeeper();
    double widthRatio = (double)logo.getWidth() / ScreenUi.screenWidth;
    double heightRatio = (double)logo.getHeight() / ScreenUi.screenHeight;
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The logo is rescaled unless it covers between half and all of the screen in both directions;
    // for example, on a 240-wide screen a 100-wide logo has a width ratio of about 0.42, so it is
    // fitted inside the screen minus the caption height.
    if (widthRatio < 0.5 || heightRatio < 0.5 || widthRatio > 1.0 || heightRatio > 1.0)
    {
      logo = MediaUtil.fitInside(logo, 3, ScreenUi.screenWidth, ScreenUi.screenHeight - font.getHeight());
    }

    // The caption joins a fixed prefix with the ScreenUi.encodedC text, and that reference is
    // dropped once it is used.
    String caption = new String(new byte[]
    {
      (byte)118, (byte)32
    }).concat(new String(ScreenUi.encodedC));
    ScreenUi.encodedC = null;
    graphics.setFont(font);
    // The fade runs only where the display reports at least 256 alpha levels; otherwise the logo
    // is drawn once.
    if (NDGE.display.numAlphaLevels() >= 256)
    {
      // Fade the logo in, about 30 frames per second, until a key skips it
      // The overlay alpha goes 255, 245 and so on down to 5, which is 26 frames or about 0.86 s at
      // 33 ms each.
      skipRequested = false;
      for (int alpha = 255; alpha > 0; alpha -= 10)
      {
        long frameStart = System.currentTimeMillis();
        if (skipRequested)
        {
          break;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
        graphics.setColor(4144959);
        graphics.drawString(caption, 0, ScreenUi.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(logo, ScreenUi.screenWidth / 2, ScreenUi.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The overlay is drawn over the logo with a lower alpha each frame.
        MediaUtil.drawTiledOverlay(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight, alpha, graphics);
        canvas.flushGraphics();
        // Waits out the rest of a 33 ms frame; a frame that already took 40 ms still waits 5 ms.
        final long sleepTime = 33L - (System.currentTimeMillis() - frameStart);
        waitFor(sleepTime > 0L ? sleepTime : 5L);
      }

    }
    else
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
      graphics.setColor(4144959);
      graphics.drawString(caption, 0, ScreenUi.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(logo, ScreenUi.screenWidth / 2, ScreenUi.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      canvas.flushGraphics();
    }

    // Holds the logo for three seconds unless input ends the wait early; the flag is then cleared
    // so the next wait is not skipped at once.
    waitFor(3000L);
    skipRequested = false;
    loaded = true;
    logo = null;
    System.gc();
    settings.clear();
    // settings[16] defaults to false; when it is set, a message box with label text 12 asks, and a
    // result of 1 turns music on.
    if (ScreenUi.settings[16] != 0)
    {
      MessageScreen messagescreen = new MessageScreen(ScreenUi.labelTexts[12], false, canvas, graphics);
      // The message screen takes input while it waits, and input is handed back here afterwards so
      // a key can skip the later wait.
      NDGE.canvas.setInputHandler(messagescreen);
      messagescreen.paintScreen();
      canvas.flushGraphics();
      messagescreen.waitForResult();
      if (messagescreen.getResult() == 1)
      {
        ScreenUi.musicOn = true;
      }

      System.gc();
      NDGE.canvas.setInputHandler(this);
    }

    if (ScreenUi.musicOn)
    {
      MediaUtil.loadMedia(MediaUtil.resolveUrl(ScreenUi.musicFile, ScreenUi.strings[1]));
      MediaUtil.startPlayback();
    }

    // A second image, logo.png resolved against ScreenUi.strings[0], is drawn only when getState()
    // reports 1 after loading.
    String file = MediaUtil.resolveUrl("logo.png", ScreenUi.strings[0]);
    logo = MediaUtil.loadImage(file);
    if (MediaUtil.getState() != 1)
    {
      // Retry with the other image extension
      final int dot = file.lastIndexOf('.');
      final String base = file.substring(0, dot);
      if (dot != -1)
      {
        final String url;
        // For example, a.png is retried as a.jpg, and a.jpg or any other extension is retried as
        // a.png.
        if (file.toLowerCase().endsWith(".png"))
        {
          url = base.concat(".jpg");
        }
        else
        {
          url = base.concat(".png");
        }
        logo = MediaUtil.loadImage(url);
      }
    }

    if (!loaded)
    {
      return false;
    }
    if (MediaUtil.getState() == 1)
    {
      // This image is resampled to exactly the screen size, unlike the first logo, which is only
      // fitted inside the screen.
      if ((logo.getWidth() != ScreenUi.screenWidth) || (logo.getHeight() != ScreenUi.screenHeight))
      {
        logo = MediaUtil.resampleImage(logo, ScreenUi.screenWidth, ScreenUi.screenHeight);
      }

      skipRequested = false;
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenUi.screenWidth, ScreenUi.screenHeight);
      graphics.drawImage(logo, ScreenUi.screenWidth / 2, ScreenUi.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      canvas.flushGraphics();
      waitFor(3000L);
    }

    logo = null;
    System.gc();
    return true;
  }

  /**
   * Any key press asks to skip; releases and repeats are ignored.
   */
  public final void keyPressed(int i)
  {
    skipRequested = true;
  }

  public final void keyReleased(int i)
  {
  }

  public final void keyRepeated(int i)
  {
  }

  public final void pointerPressed(int i, int j)
  {
    skipRequested = true;
  }

  public final void pointerReleased(int i, int j)
  {
  }

  public final void pointerDragged(int i, int j)
  {
  }

  public final void update()
  {
    skipRequested = true;
  }

  /**
   * Draws label text 13, or "Error" before it is read, with a colon, and the message on the line
   * below, both centered.
   */
  private void showError(String s)
  {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    graphics.setFont(font);
    graphics.setColor(0);
    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    graphics.setColor(16777215);
    // A failed ini has left label text 13 unread, so "Error" stands in for it.
    final String label = (ScreenUi.labelTexts == null || ScreenUi.labelTexts[13] == null ? "Error" : ScreenUi.labelTexts[13]).concat(":");
    // The label sits one font height above the centre, and the message starts at the centre.
    graphics.drawString(label, canvas.getWidth() / 2, canvas.getHeight() / 2 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    graphics.drawString(s, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    canvas.flushGraphics();
  }

  /**
   * Null until loadIntSettings reads it; initialize fails if it stays null.
   */
  public final String getBaseUrl()
  {
    return baseUrl;
  }

  /**
   * Reads seventeen label texts from the INI file named by aval[10]. Section aval[11] holds texts
   * 0 to 8, aval[21] holds 9 to 12 and aval[26] holds 13 to 16, each under its own key name from
   * aval.
   */
  private boolean loadStrings(String[] astring)
  {
    ScreenUi.labelTexts = new String[17];
    final LineReader linereader;
    // Any reader status other than 1 fails the load, and the error screen shows the file name.
    if ((linereader = new LineReader(astring[10])).getStatus() != 1)
    {
      linereader.close();
      showError(astring[10]);
      return false;
    }

    final IniReader inireader;
    (inireader = new IniReader()).load(linereader);
    linereader.close();
    try
    {
      // getString returns null for a missing key, so a missing text leaves its slot null instead
      // of failing the load.
      ScreenUi.labelTexts[0] = inireader.getString(astring[11], astring[12], null);
      ScreenUi.labelTexts[1] = inireader.getString(astring[11], astring[13], null);
      ScreenUi.labelTexts[2] = inireader.getString(astring[11], astring[14], null);
      ScreenUi.labelTexts[3] = inireader.getString(astring[11], astring[15], null);
      ScreenUi.labelTexts[4] = inireader.getString(astring[11], astring[16], null);
      ScreenUi.labelTexts[5] = inireader.getString(astring[11], astring[17], null);
      ScreenUi.labelTexts[6] = inireader.getString(astring[11], astring[18], null);
      ScreenUi.labelTexts[7] = inireader.getString(astring[11], astring[19], null);
      ScreenUi.labelTexts[8] = inireader.getString(astring[11], astring[20], null);
      ScreenUi.labelTexts[9] = inireader.getString(astring[21], astring[22], null);
      ScreenUi.labelTexts[10] = inireader.getString(astring[21], astring[23], null);
      ScreenUi.labelTexts[11] = inireader.getString(astring[21], astring[24], null);
      ScreenUi.labelTexts[12] = inireader.getString(astring[21], astring[25], null);
      ScreenUi.labelTexts[13] = inireader.getString(astring[26], astring[27], null);
      ScreenUi.labelTexts[14] = inireader.getString(astring[26], astring[28], null);
      ScreenUi.labelTexts[15] = inireader.getString(astring[26], astring[29], null);
      ScreenUi.labelTexts[16] = inireader.getString(astring[26], astring[30], null);
    }
    catch (Exception exception)
    {
      // The error screen appears only when settings[17] is 1; that flag defaults to false in
      // loadIntSettings.
      if (ScreenUi.settings[17] == 1)
      {
        showError(astring[10]);
      }

      return false;
    }

    inireader.clear();
    return true;
  }

  /**
   * Reads the settings file named by aval[31]. Flags, counts, musicFile and baseUrl come from
   * sections aval[32], aval[38] and aval[41], and colors are read as hex from section aval[46].
   */
  private boolean loadIntSettings(String[] astring)
  {
    // The array is created first so the catch below can read settings[17]; an exception before
    // that flag is read leaves it 0 and shows no error.
    ScreenUi.settings = new int[22];
    final LineReader linereader;
    if ((linereader = new LineReader(astring[31])).getStatus() != 1)
    {
      linereader.close();
      showError(astring[31]);
      return false;
    }

    final IniReader inireader;
    (inireader = new IniReader()).load(linereader);
    linereader.close();
    try
    {
      // A value that is not a number throws here and fails the whole load.
      ScreenUi.settings[12] = inireader.getInt(astring[32], astring[33], 0);
      ScreenUi.settings[17] = inireader.getBoolean(astring[32], astring[34], false) ? 1 : 0;
      ScreenUi.settings[15] = inireader.getBoolean(astring[32], astring[35], true) ? 1 : 0;
      ScreenUi.settings[16] = inireader.getBoolean(astring[32], astring[36], false) ? 1 : 0;
      ScreenUi.musicFile = inireader.getString(astring[32], astring[37], null);
      ScreenUi.settings[13] = inireader.getInt(astring[38], astring[39], 5);
      ScreenUi.settings[14] = inireader.getInt(astring[38], astring[40], 3);
      baseUrl = inireader.getString(astring[41], astring[42], null);
      // A missing base URL fails the load without an error screen.
      if (baseUrl == null)
      {
        return false;
      }

      ScreenUi.settings[18] = inireader.getBoolean(astring[41], astring[43], false) ? 1 : 0;
      ScreenUi.settings[20] = inireader.getInt(astring[41], astring[44], 5);
      ScreenUi.settings[21] = inireader.getInt(astring[41], astring[45], 5);
      ScreenUi.settings[0] = inireader.getHex(astring[46], astring[47], 0);
      ScreenUi.settings[1] = inireader.getHex(astring[46], astring[48], 13158600);
      ScreenUi.settings[2] = inireader.getHex(astring[46], astring[49], 16777215);
      ScreenUi.settings[3] = inireader.getHex(astring[46], astring[50], 16777215);
      ScreenUi.settings[4] = inireader.getHex(astring[46], astring[51], 16777215);
      ScreenUi.settings[5] = inireader.getHex(astring[46], astring[52], 13158600);
      ScreenUi.settings[19] = inireader.getHex(astring[46], astring[53], 16777215);
      // settings[6] and settings[7] become the progress bar's inner and edge colors in initialize.
      ScreenUi.settings[6] = inireader.getHex(astring[46], astring[54], -16777216);
      ScreenUi.settings[7] = inireader.getHex(astring[46], astring[55], Integer.MAX_VALUE);
      ScreenUi.settings[8] = inireader.getHex(astring[46], astring[56], 0);
      ScreenUi.settings[9] = inireader.getHex(astring[46], astring[57], 6579300);
      ScreenUi.settings[10] = inireader.getHex(astring[46], astring[58], 16777215);
      ScreenUi.settings[11] = inireader.getHex(astring[46], astring[59], 0);
    }
    catch (Exception exception)
    {
      if (ScreenUi.settings[17] == 1)
      {
        showError(astring[31]);
      }

      return false;
    }

    inireader.clear();
    return true;
  }

  /**
   * Returns at once if skipRequested is already set or millis is 0 or less.
   */
  private void waitFor(long millis)
  {
    // Time is measured from entry, so a 3000 ms wait started at 1000 ends once the clock reads
    // 4000.
    final long start = System.currentTimeMillis();

    // Busy wait until the time is up or input asks to skip
    while ((!skipRequested) && (System.currentTimeMillis() - start < millis))
    {
    }
  }
}
