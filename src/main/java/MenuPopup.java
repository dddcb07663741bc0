/*
 * Shows a text as a scrolling menu between the top and bottom bars and forwards every input event
 * to it. paint builds the TextScrollView with the Graphics it is given, so it must run before
 * show, update or any input call, because the menu is created there. update rebuilds the menu
 * while keeping its scroll position, and command id 1 returns to the owner and releases the
 * popup's references. The static helpers return resized copies of arrays.
 */
import javax.microedition.lcdui.Graphics;

public class MenuPopup implements InputHandler, ListCommandListener
{
	private String text;
	private boolean fullHistory;
	private MainCanvas owner;
	private Graphics graphics;
	private TextScrollView menu;
	
	public static String[] appendString(String[] data, String text)
	{
		String[] a;
		// A null array is treated as empty, so the result holds only text.
		if (data != null)
		{
			a = new String[data.length + 1];
			System.arraycopy(data, 0, a, 0, data.length);
		}
		else a = new String[1];
		a[a.length - 1] = text;
		return a;
	}
	
	public static int[] appendInt(int[] data, int num)
	{
		int[] a;
		if (data != null)
		{
			a = new int[data.length + 1];
			System.arraycopy(data, 0, a, 0, data.length);
		}
		else a = new int[1];
		a[a.length - 1] = num;
		return a;
	}
	
	public static String[] dropTail(String[] data, int count)
	{
		String[] a;
		if (data != null)
		{
			// count must not exceed data.length; only the first data.length - count entries are
			// kept.
			a = new String[data.length - count];
			System.arraycopy(data, 0, a, 0, a.length);
		}
		else a = new String[0];
		return a;
	}
	
	public static int[] dropLastInt(int[] data)
	{
		int[] a;
		if (data != null)
		{
			a = new int[data.length - 1];
			System.arraycopy(data, 0, a, 0, a.length);
		}
		else a = new int[0];
		return a;
	}
	
	public MenuPopup()
	{
	}
	
	public MenuPopup(String text, MainCanvas owner, boolean fullHistory)
	{
		this.text = text;
		this.owner = owner;
		this.fullHistory = fullHistory;
	}
	
	public void paint(Graphics g)
	{
		graphics = g;
		buildMenu(g);
	}
	
	private void buildMenu(Graphics g)
	{
		menu = new TextScrollView
			("", "", null, null, null, owner, g);
		menu.setBounds
			(0, ScreenUi.topBarHeight,
			 ScreenUi.screenWidth, ScreenUi.screenHeight
			 		- ScreenUi.topBarHeight
			 		- ScreenUi.bottomBarHeight);
		menu.layoutText(text);
		menu.setListener(this);
	}
	
	public void show()
	{
		menu.start();
	}
	
	public void keyPressed(int k)
	{
		menu.keyPressed(k);
	}
	
	public void keyReleased(int k)
	{
		menu.keyReleased(k);
	}
	
	public void keyRepeated(int k)
	{
		menu.keyRepeated(k);
	}
	
	public void pointerPressed(int x, int y)
	{
		menu.pointerPressed(x, y);
	}
	
	public void pointerReleased(int x, int y)
	{
		menu.pointerReleased(x, y);
	}
	
	public void pointerDragged(int x, int y)
	{
		menu.pointerDragged(x, y);
	}
	
	public void update()
	{
		menu.stop();
		// The scroll position is saved as a percentage so that it still applies after the text is
		// laid out again.
		int p = menu.getScrollPercent();
		buildMenu(graphics);
		menu.scrollToPercent(p);
		show();
	}
	
	public void onPageCommand(TextScrollView menu, int id)
	{
		// Only events from this popup's own menu count; id 1 closes it and passes fullHistory to
		// the owner.
		if (menu.equals(this.menu))
			switch (id)
			{
			case 1:
				menu.stop();
				owner.goBack(fullHistory);
				// References are dropped after goBack so that the closed popup keeps nothing
				// alive.
				text = null;
				owner = null;
				graphics = null;
				break;
			}
	}
}
