/**
 * A puzzle that follows the mouse while a button is held.
 */
public interface dragPuzz
{
  /**
   * Receives the canvas pixel position of every drag event the frame sees.
   */
  void mouseDrag(int nex, int ney);
}
