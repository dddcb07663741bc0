/**
 * Contract for receiving key codes, pointer positions and a separate update call.
 */
public interface InputHandler
{
	public void keyPressed(int key);
	public void keyReleased(int key);
	public void keyRepeated(int key);
	public void pointerPressed(int x, int y);
	public void pointerReleased(int x, int y);
	public void pointerDragged(int x, int y);
	public void update();	
}
