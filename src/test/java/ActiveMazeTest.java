/*
 * Checks ActiveMaze's steps and solver without opening a window. Each maze is built from a title
 * and an encoded layout, and the state is compared through encode with expected strings. enc reads
 * the package-visible puzz and myWorm fields directly, so renaming those fields or making them
 * private breaks these tests. The solver test also checks that trySolve leaves the layout as it
 * found it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ActiveMazeTest
{
  private static String enc(ActiveMaze m)
  {
    return m.encode(m.puzz, m.myWorm.getBody());
  }

  @Test
  void stepMovesRunnerAndSwapsTheDiagonalSquares()
  {
    ActiveMaze m = new ActiveMaze("t", "0303 0101 221 222 222");
    m.navigate(1);
    // east from (1,1) to (2,1): the wall at (2,0) and the open square at (1,2) change places
    assertEquals("0303 0201 222 222 212", enc(m));
  }

  @Test
  void stepOntoWallOrOffBoardChangesNothing()
  {
    ActiveMaze m = new ActiveMaze("t", "0202 0000 21 22");
    m.navigate(0);
    m.navigate(1);
    m.navigate(3);
    assertEquals("0202 0000 21 22", enc(m));
  }

  @Test
  void solverFindsPathThatOnlyTheSwapsOpen()
  {
    // the target (2,0) is walled off until the first step east opens (1,0)
    ActiveMaze m = new ActiveMaze("t", "0303 0001 113 221 211");
    assertEquals(3, m.trySolve(m.maxDepth));
    assertEquals("0303 0001 113 221 211", enc(m));
  }
}
