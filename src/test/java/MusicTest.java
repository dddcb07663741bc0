import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
  @Test
  public void yesPlaysTheSettingsMusicInALoop() throws Exception
  {
    Phone.bootToRootList(true);
    assertEquals(1, MediaUtil.getState());
    Player player = (Player)Phone.get(MediaUtil.class, "player");
    assertEquals(Player.STARTED, player.getState());
    // The tune lasts 1.5 s; looping keeps it playing past its end.
    Thread.sleep(2500);
    assertEquals(Player.STARTED, player.getState());
    // Loading again closes the player that plays now.
    MediaUtil.loadMedia(MediaUtil.resolveUrl(ScreenUi.musicFile, ScreenUi.strings[1]));
    assertEquals(Player.CLOSED, player.getState());
    assertEquals(1, MediaUtil.getState());
  }
}
