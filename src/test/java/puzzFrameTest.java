/*
 * Starts the whole program through puzzFrame.main and drives it as a user would, on the AWT event
 * thread: every helper wraps its work in invokeAndWait, so each check runs only after the puzzle
 * has handled the event. Menu commands and key presses call the registered listeners directly, so
 * no focus or real menu is needed. Mouse events are dispatched to the canvas at the pixel centre
 * of a chosen square. Results are read back through encode, the frame title and the text of the
 * visible dialogs that the frame owns.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Drives the game as main starts it: menu items, mouse and keys on the canvas of the frame. */
class puzzFrameTest
{
  private puzzFrame f;
  private ActiveMaze m;

  private void start(String... args) throws Exception
  {
    // Frames from earlier tests can stay in getFrames after dispose, but they are no longer
    // displayable, so the loop picks this test's window.
    EventQueue.invokeAndWait(() -> puzzFrame.main(args));
    for (Frame fr : Frame.getFrames())
      if (fr instanceof puzzFrame && fr.isDisplayable())
        f = (puzzFrame) fr;
    // The canvas is the only component the frame holds, and the tests treat it as the ActiveMaze
    // itself.
    m = (ActiveMaze) f.getComponent(0);
    paint();
  }

  private void paint() throws Exception
  {
    // Draws once on the event thread; the resize test draws again after changing size and before
    // it sends clicks.
    EventQueue.invokeAndWait(() -> m.update(m.getGraphics()));
  }

  @AfterEach
  void close()
  {
    // Disposing the frame also disposes the dialogs it owns, so none of them is left over for the
    // next test.
    f.dispose();
  }

  private String enc()
  {
    return m.encode(m.puzz, m.myWorm.getBody());
  }

  private void menu(String cmd) throws Exception
  {
    // Looks the item up by its label, and an unknown label does nothing; the event carries cmd as
    // its action command because actionPerformed dispatches on getActionCommand.
    for (int i = 0; i < f.getMenuBar().getMenu(0).getItemCount(); i++)
    {
      MenuItem mi = f.getMenuBar().getMenu(0).getItem(i);
      if (mi.getLabel().equals(cmd))
        EventQueue.invokeAndWait(() -> mi.getActionListeners()[0].actionPerformed(
            new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, cmd)));
    }
  }

  // x, y in squares; cols and rows of the maze shown
  private void mouse(int id, int x, int y, int cols, int rows) throws Exception
  {
    int w = m.getWidth(), h = m.getHeight();
    // Leaves room for one extra square across and down, then centres the board. For example, a
    // 600x500 canvas with a 2x2 maze gives sq = min(200, 166) = 166, so square (0,0) is hit at
    // (134+83, 84+83) = (217, 167). This has to agree with where the canvas draws its squares.
    int sq = Math.min(w / (cols + 1), h / (rows + 1));
    int px = (w - sq * cols) / 2 + x * sq + sq / 2, py = (h - sq * rows) / 2 + y * sq + sq / 2;
    EventQueue.invokeAndWait(() -> m.dispatchEvent(new MouseEvent(m, id, 0, 0, px, py, 1, false,
        MouseEvent.BUTTON1)));
  }

  private void keys(int... codes) throws Exception
  {
    // Calls the canvas's first key listener directly, which bypasses keyboard focus.
    for (int code : codes)
      EventQueue.invokeAndWait(() -> m.getKeyListeners()[0].keyPressed(
          new KeyEvent(m, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
  }

  private String dialog(String title)
  {
    // Only visible dialogs count, so one already closed with OK is skipped; the method returns
    // null when no dialog has the title.
    for (Window w : f.getOwnedWindows())
      if (w instanceof Dialog && w.isVisible() && ((Dialog) w).getTitle().equals(title))
        return text((Container) w);
    return null;
  }

  private static String text(Container c)
  {
    String s = "";
    // Walks nested panels depth-first, and each Label or TextArea adds its text plus a newline,
    // which the expected strings include.
    for (Component k : c.getComponents())
    {
      if (k instanceof Label) s += ((Label) k).getText() + "\n";
      if (k instanceof TextArea) s += ((TextArea) k).getText() + "\n";
      if (k instanceof Container) s += text((Container) k);
    }
    return s;
  }

  @Test
  void startShowsTheDefaultMaze() throws Exception
  {
    start();
    assertEquals("tmp", f.getTitle());
    assertEquals(m.prefSize(), m.getSize());
    assertTrue(f.isResizable());
    // With no arguments, main builds the default maze, and this test pins that maze down exactly.
    assertEquals("0504 0000 21113 22111 22121 22121", enc());
  }

  @Test
  void mouseDragsTheRunnerOneStepAtATime() throws Exception
  {
    start("t", "0303 0101 221 122 222");
    mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 3, 3);
    // The drag to the left is refused and changes nothing; the later drag to the right moves one
    // square.
    mouse(MouseEvent.MOUSE_DRAGGED, 0, 1, 3, 3);
    assertEquals("0303 0101 221 122 222", enc());
    mouse(MouseEvent.MOUSE_DRAGGED, 2, 1, 3, 3);
    assertEquals("0303 0201 222 122 212", enc());
  }

  @Test
  void arrowKeysStepNorthEastSouthWest() throws Exception
  {
    start();
    keys(KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_LEFT);
    // the step east opened (1,0), the step north walled (0,0) so the step west is refused
    assertEquals("0504 0100 12113 22211 12121 22121", enc());
  }

  @Test
  void reachingTheTargetWinsAndStopsPlay() throws Exception
  {
    start("t", "0202 0000 23 22");
    // This step reaches the target and opens the Win! dialog; the following key is ignored, so the
    // encoding shows only this step.
    keys(KeyEvent.VK_RIGHT);
    assertEquals("Congratulations\n", dialog("Win!"));
    keys(KeyEvent.VK_DOWN);
    assertEquals("0202 0100 23 22", enc());
  }

  @Test
  void restartKeepsTheGeneratedMazeAndResetGoesBackToTheFirst() throws Exception
  {
    start("First", "0303 0000 222 222 223");
    menu("Generate");
    String generated = enc();
    String title = f.getTitle();
    // Restart must undo these moves but keep the generated maze, while Reset also drops the
    // generated maze and its title.
    keys(KeyEvent.VK_UP, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT);
    menu("Restart");
    assertEquals(generated, enc());
    assertEquals(title, f.getTitle());
    menu("Reset");
    assertEquals("0303 0000 222 222 223", enc());
    assertEquals("First", f.getTitle());
  }

  @Test
  void designMovesTheTargetAndClicksToggleWalls() throws Exception
  {
    start("t", "0303 0000 232 222 222");
    menu("Design");
    assertEquals("0303 0000 222 222 223", enc());
    assertEquals(4, m.distFromStart[2][2].getValue());
    menu("Play");
    keys(KeyEvent.VK_RIGHT);
    menu("Restart");
    assertEquals("0303 0000 222 222 223", enc());
    menu("Design");
    mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3);
    assertEquals("0303 0000 222 222 223", enc());
    // walling the target moves it to the new farthest square, and Restart keeps both
    mouse(MouseEvent.MOUSE_PRESSED, 2, 2, 3, 3);
    String designed = enc();
    assertTrue(designed.endsWith("1") && designed.contains("3"), designed);
    menu("Play");
    keys(KeyEvent.VK_RIGHT);
    menu("Restart");
    assertEquals(designed, enc());
  }

  @Test
  void solveShowsTheShortestSolution() throws Exception
  {
    start("t", "0403 0000 2111 2211 1213");
    menu("Solve");
    // No dialog titled Solving may still be visible once the Solve command has returned.
    assertEquals(null, dialog("Solving"));
    String s = dialog("Solution");
    assertTrue(s.contains("Solution: s esee\nMoves: 5\n"), s);
  }

  @Test
  void generateKeepsTheHardestMaze() throws Exception
  {
    start("t", "0303 0000 222 222 223");
    // a request while the canvas has no frame must not block the next one
    EventQueue.invokeAndWait(() -> { f.remove(m); m.generate(); f.add(m); });
    menu("Generate");
    // The move count in the generated title must equal the count that the solver reports
    // afterwards.
    Matcher t = Pattern.compile("Auto-generated 3x3 \\((\\d+) moves\\)").matcher(f.getTitle());
    assertTrue(t.matches(), f.getTitle());
    menu("Solve");
    assertTrue(dialog("Solution").contains("Moves: " + t.group(1) + "\n"));
  }

  @Test
  void rulesAndAboutOpenTheirDialogs() throws Exception
  {
    start();
    menu("Rules");
    assertTrue(dialog("Rules").contains("Active Maze"));
    menu("About");
    // The About labels appear in this order: puzzType, puzzAbout, puzzConcept, puzzCopyRight.
    assertEquals("Active Maze V1\nActive Maze Version 0.1\nConcept by R. Puzzlewright\n"
        + "(c) R. Puzzlewright\n", dialog("About"));
  }

  @Test
  void boardScalesWithTheWindow() throws Exception
  {
    start("t", "0202 0000 22 22");
    // the window system answers each resize late: wait for its answers before and after
    Robot r = new Robot();
    r.waitForIdle();
    EventQueue.invokeAndWait(() -> { f.setSize(1000, 900); f.validate(); });
    r.waitForIdle();
    paint();
    // The canvas must have grown past its old width of 600 pixels.
    assertTrue(m.getWidth() > 600);
    // on the old 600x500 board these squares' centres would be (1,1) and off the board
    mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2);
    mouse(MouseEvent.MOUSE_DRAGGED, 1, 0, 2, 2);
    assertEquals("0202 0100 22 22", enc());
  }

  @Test
  void closingTheWindowDisposesIt() throws Exception
  {
    start("t", "0202 0000 23 22");
    keys(KeyEvent.VK_RIGHT);
    // Sent as a close-box event, so the frame's windowClosing listener runs abort and then
    // dispose.
    EventQueue.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    // with every window gone AWT lets the program end
    for (Window w : Window.getWindows())
      assertFalse(w.isDisplayable());
  }
}
