/**
 * Receives the commands a TextScrollView raises from its run loop: 1 for back, 2 for the top bar
 * and 3 for the links soft key.
 */
public interface ListCommandListener
{

  public abstract void onPageCommand(TextScrollView textScrollView, int command);
}
