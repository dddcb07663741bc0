/**
 * Callback that receives a ListMenu and two int values.
 */
public interface Listener
{

  public abstract void onEvent(ListMenu listmenu, int i, int j);
}
