import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows the MainCanvas and runs MainCanvas.start on a thread of its
 * own, because start blocks in waits that only input from the event thread can end.
 */
public final class NDGE extends MIDlet implements Runnable
{
  public static NDGE instance;
  public static Display display;
  public static MainCanvas canvas;

  public NDGE()
  {
    instance = this;
  }

  protected final void startApp()
  {
    // A resume after pauseApp keeps the running canvas.
    if (canvas != null)
    {
      display.setCurrent(canvas);
      return;
    }

    display = Display.getDisplay(this);
    canvas = new MainCanvas();
    display.setCurrent(canvas);
    new Thread(this).start();
  }

  protected final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }

  public final void run()
  {
    canvas.start();
  }
}
