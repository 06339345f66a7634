/**
 * A puzzle whose layout the user can edit.
 */
public interface designPuzz
{
  /**
   * Called from the Design menu item; playMode is called from Play.
   */
  void designMode();
  void playMode();
}
