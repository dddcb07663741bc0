import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host inside the test's JVM, loaded by the system
 * class loader so that tests see NDGE.canvas, and drives it through MainCanvas's input methods.
 */
final class Phone
{
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;
  /** A key that is no game action and no jump: it only skips the splash. */
  static final int IDLE_KEY = '0';

  private Phone()
  {
  }

  /** Starts the MIDlet once per JVM and waits for its first screen. */
  static void boot() throws Exception
  {
    if (NDGE.canvas == null)
    {
      Headless.main(new String[] {"--appclassloader", "system", "NDGE"});
    }
    waitUntil(() -> NDGE.canvas != null && screen() != null);
  }

  /** Boots, skips the logo, answers the music prompt and the second image, and waits for the root list. */
  static ListMenu bootToRootList(boolean music) throws Exception
  {
    boot();
    skipWhile(SplashScreen.class);
    press(music ? LEFT_SOFT : RIGHT_SOFT);
    skipWhile(SplashScreen.class);
    return (ListMenu)waitForScreen(ListMenu.class);
  }

  /** From the root list, FIRE on its second row opens the shipped nested list. */
  static ListMenu openNestedList() throws Exception
  {
    ListMenu root = bootToRootList(false);
    action(Canvas.DOWN);
    waitForRow(root, 1);
    action(Canvas.FIRE);
    return waitForList("More to read");
  }

  /** From the root list, FIRE on its third row loads the list at the HTTP address it names. */
  static ListMenu openHttpList() throws Exception
  {
    ListMenu root = bootToRootList(false);
    press('3');
    action(Canvas.UP);
    waitForRow(root, 2);
    action(Canvas.FIRE);
    return waitForList("The lists over HTTP");
  }

  private static void skipWhile(Class<?> type) throws Exception
  {
    waitUntil(() -> {
      if (type.isInstance(screen()))
      {
        press(IDLE_KEY);
        return false;
      }
      return screen() != null;
    });
  }

  /** Holds the key for about three frames, as a finger does. */
  static void press(int key) throws InterruptedException
  {
    NDGE.canvas.keyPressed(key);
    Thread.sleep(100);
    NDGE.canvas.keyReleased(key);
  }

  static void action(int gameAction) throws InterruptedException
  {
    press(NDGE.canvas.getKeyCode(gameAction));
  }

  static void tap(int x, int y)
  {
    NDGE.canvas.pointerPressed(x, y);
    NDGE.canvas.pointerReleased(x, y);
  }

  static Object screen()
  {
    return get(NDGE.canvas, "currentScreen");
  }

  static Object waitForScreen(Class<?> type) throws Exception
  {
    waitUntil(() -> type.isInstance(screen()));
    return screen();
  }

  static void waitForRow(Object list, int row) throws Exception
  {
    waitUntil(() -> getInt(list, "selectedRow") == row);
  }

  /** The list shown once a new one of the given title is current. */
  static ListMenu waitForList(String title) throws Exception
  {
    waitUntil(() -> screen() instanceof ListMenu && title.equals(get(screen(), "title")));
    return (ListMenu)screen();
  }

  /** How far a page is scrolled, in pixels from its top. */
  static int scrolled(TextScrollView page)
  {
    return getInt(page, "topRow") * getInt(page, "rowHeight") + getInt(page, "subOffset");
  }

  /** Reads a private field, also one declared by a superclass; a Class target reads a static one. */
  static Object get(Object target, String name)
  {
    boolean isStatic = target instanceof Class;
    for (Class<?> c = isStatic ? (Class<?>)target : target.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(isStatic ? null : target);
      }
      catch (NoSuchFieldException e)
      {
      }
      catch (IllegalAccessException e)
      {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no field " + name);
  }

  static int getInt(Object target, String name)
  {
    return ((Integer)get(target, name)).intValue();
  }

  /** The pixel at (x, y) of what the canvas shows, as 0xRRGGBB. */
  static int pixel(int x, int y)
  {
    Image buffer = (Image)get(NDGE.canvas, "offscreenBuffer");
    int[] rgb = new int[1];
    buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  static void waitUntil(Callable<Boolean> condition) throws Exception
  {
    waitUntil("timed out", condition);
  }

  /** Waits up to 15 s for the condition; past that fails, naming what was awaited. */
  static void waitUntil(String what, Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.call().booleanValue())
    {
      assertTrue(what, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }
}
