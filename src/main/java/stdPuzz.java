/*
 * Lists what puzzFrame calls on every puzzle: the title and About texts, canvas size and focus,
 * menu commands, clicks, and steps 0 to 3 (up, right, down, left), which are sent only while
 * wantNEWS is true.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Panel;

/**
 * What every puzzle offers the window that hosts it.
 */
public interface stdPuzz
{
  String title();
  String puzzType();
  String puzzAbout();
  String puzzConcept();
  String puzzCopyRight();

  Dimension prefSize();
  boolean resizeOK();
  boolean wantNEWS();
  boolean animated();

  Canvas getCanvas();
  void returnFocus();
  void abort();

  boolean setSeq(String s);
  String getSeq();

  Panel getRules();
  void reinit();
  void restart();

  void mouseClick(boolean consumed, int nex, int ney);
  void navigate(int dir);
}
