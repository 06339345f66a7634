/*
 * Runs a grid puzzle on an AWT canvas, where a runner moves one square at a time and each step
 * swaps the two squares lying diagonally beside that step, so the maze changes while it is
 * crossed. A compact string encodes the grid size, the runner's start and every cell's code;
 * loadPuzz parses it into puzz, and encode writes it back after edits. Mouse and key input go
 * through worm.validate and worm.drag, then checkForWin and repaint. trySolve runs a layered
 * breadth-first search over the live grid, snapshotting positions as State objects; it yields a
 * move list and, in design or generation mode, marks the farthest reachable square as the target.
 * generate repeats that search on random grids, with a five-second timer thread that can stop it
 * early.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.util.Vector;

public class ActiveMaze extends Canvas
      implements solvePuzz,designPuzz,stdPuzz,dragPuzz,generatePuzz,Runnable
      {
  // title of the puzzle
  private String titleStr;


  // describes the current state
  private String encStr;

  // for 'reset'
  private String oTitleStr;
  private String oEncStr;

  // the structure of the puzzle - the objects
  public int[][] puzz;
  /**
   * One Value per cell, with -1 meaning not yet reached. worm.drag permutes these references
   * together with puzz, so each Value object follows the content of its square, and States compare
   * boards through them.
   */
  public Value[][] distFromStart;
  public int stepsMade=0;

  /**
   * The runner disc is inset by sqsz/wormDiv on each side; with sqsz 100 the inset is 12.
   */
  public int wormDiv = 8;

  private Image offScrImg;

  private int sqsz, rows, cols; // square size, rows, columns
  private int ex, ey; // x and y offset of the grid

  private boolean haveWon = false;

  private Point clickedAtPoint = null;
  private boolean designModus = false;
  private boolean generating = false;  // generation under way
  private boolean solving = false;     // solver running

  //for estimating a solution

  private StringBuffer solnStr;
  private StringBuffer solnInfo;
  /**
   * Indexed by the direction codes used by tryDrag and navigate: 0 north, 1 east, 2 south, 3 west.
   */
  static char[] NESW = new char[]{'n', 'e', 's', 'w'};

  /**
   * Indexed by cell code: 1 is a wall (black), 2 is open (white) and 3 is the target (red). Index
   * 0 is null, so a code-0 cell is filled in whatever colour was set last.
   */
  Color[] colSet = new Color[]{
    null,
    Color.black,
    Color.white,
    Color.red,
    Color.yellow,
    Color.blue,
    Color.cyan,
    Color.pink,
    Color.orange,
    Color.green
};

  private int cRange=3;

  public worm myWorm = null;

  Dimension curDim;


  public ActiveMaze()
  {
    // Five columns, four rows and the runner at column 0, row 0, followed by four blocks of five
    // cell codes.
    this("tmp","0504 0000 21113 22111 22121 22121");
  }

  public ActiveMaze(String newTitle,String newenc)
  {
    super();

    titleStr = newTitle;
    encStr = newenc;

    oTitleStr = newTitle;
    oEncStr = newenc;

    setBackground(Color.white);
    setForeground(Color.black);

    this.loadPuzz();
  }

  public String puzzType()
  {
    return "Active Maze V1";
  }

  public String puzzAbout()
  {
    return "Active Maze Version 0.1";
  }
  public String puzzConcept()
  {
    return "Concept by R. Puzzlewright";
  }
  public String puzzCopyRight()
  {
    return "(c) R. Puzzlewright";
  }

  public boolean wantNEWS()
  {
    return true;
  }

  public boolean animated()
  {
    return false;
  }



  public Dimension prefSize()
  {
    return new Dimension(600,500);
  }

  public boolean resizeOK()
  {
    return true;
  }

  public String title()
  {
    return titleStr;
  }

  public Canvas getCanvas()
  {
    return this;
  }

  public void returnFocus()
  {
    // give keyboard input focus to the canvas
    requestFocus();
  }

  public void abort()
  {
    return;
  }

  public boolean setSeq(String s)
  {
    return false;
  }

  public String getSeq()
  {
    return null;
  }

  public void playMode()
  {
    designModus = false;
    setBackground(Color.white);
    repaint();
  }
  public void designMode()
  {
    designModus = true;
    haveWon=false;


    setBackground(Color.lightGray);

    //clear distances
    for (int i=0;i<rows;i++)
      for (int j=0;j<cols;j++)
        distFromStart[i][j].setValue(-1);

    // In design mode the search marks a new target square, so the encoding is refreshed afterwards
    // to include it.
    trySolve(maxDepth);
    encStr = encode(puzz,myWorm.getBody());

    repaint();
  }

  public Panel getRules()
  {
    Panel p = new Panel();
    TextArea t = new TextArea("", 8, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    t.append("Use the mouse to drag the red runner through the maze, or use the arrow keys. ");
    t.append("The object is to get the red runner onto the red square. ");
    t.append("Note that the maze is an 'Active Maze'. That is, the ");
    t.append("maze changes while you are running through it according to ");

    t.append("one simple rule");
    p.add(t);
    return p;
  }

  public void reinit()
  {
    encStr = oEncStr;
    titleStr = oTitleStr;
    this.restart();
  }

  public void restart()
  {
    haveWon=false;
    this.playMode();
    this.loadPuzz();
    repaint();
  }


  public void mouseDrag(int nex, int ney)
  {
    if (haveWon)
      return;

    // Pixel offsets from the grid's top-left corner; the range check below rejects points in the
    // margin.
    int sqx=nex-ex;
    int sqy=ney-ey;

    // check if nex, ney in board range
    if (
        (sqx<0) ||
        (sqy<0) ||
        (sqx>=(sqsz*cols)) ||
        (sqy>=(sqsz*rows))
        )
    {
        return;
    }

    int gridSqx = sqx/sqsz;
    int gridSqy = sqy/sqsz;


    Point nePoint = new Point(gridSqx, gridSqy);
    // trying to drag worm
    if (myWorm.isWorm(nePoint))
      return;

    // vicinity to old point
    if (!myWorm.validate(myWorm.getBody(),nePoint,puzz))
      return;

    // Compares against the square recorded by mouseClick, so a drag is expected to follow a click.
    if (clickedAtPoint.equals(nePoint))
      return;

    // Validation above has already confirmed a single orthogonal step onto a non-wall square, so
    // drag only moves the runner and swaps cells.
    myWorm.drag(myWorm.getBody(),nePoint);
    repaint();

    checkForWin();
    return;
  }

  public void mouseClick(boolean consumed, int nex, int ney)
  {
    // already processed..
    if (consumed)
      return;

    int sqx=nex-ex;
    int sqy=ney-ey;

    // check if nex, ney in board range
    if (
        (sqx<0) ||
        (sqy<0) ||
        (sqx>=(sqsz*cols)) ||
        (sqy>=(sqsz*rows))
        )
    {
        return;
    }

    Point nePoint= new Point(sqx/sqsz, sqy/sqsz);
    clickedAtPoint = nePoint;

    // clicked on the worm
    if (myWorm.isWorm(nePoint))
      return;

    // edit cell
    if (!designModus)
      return;

    // toggle between wall (1) and open square (2)
    if (puzz[nePoint.y][nePoint.x]!=1)
      puzz[nePoint.y][nePoint.x]=1;
    else
      puzz[nePoint.y][nePoint.x]=2;

    haveWon=false;

    // Every wall edit re-runs the search, so the target and the shown distances follow the new
    // layout, and the encoding is refreshed to include it.
    trySolve(maxDepth);
    encStr = encode(puzz,myWorm.getBody());

    repaint();
    return;
  }

  public void navigate(int dir)
  {
    if (haveWon)
      return;

    // tryDrag returns false and changes nothing if the step is off the board or into a wall, but
    // the canvas is repainted either way.
    myWorm.tryDrag(dir);

    repaint();
    checkForWin();
    return;
  }


  /**
   * Writes cols, rows, runner x and runner y as two-digit fields, then one space-separated block
   * per row. The default puzzle round-trips to "0504 0000 21113 22111 22121 22121".
   */
  public String encode(int[][] puzz,Point worm)
  {
    String s = "";

    if (cols<10) s = s + "0" + cols; else s = s + cols;
    if (rows<10) s = s + "0" + rows; else s = s + rows;

    s = s + " ";

    if (worm.x<10) s = s + "0" + worm.x;  else s = s + worm.x;
    if (worm.y<10) s = s + "0" + worm.y;  else s = s + worm.y;

    // one row of square values per block
    for (int y=0;y<rows;y++)
    {
      s = s + " ";
      for (int x=0;x<cols;x++)
        s = s + puzz[y][x];
    }

    return s;
  }

  public boolean checkForWin()
  // have we won?
  {

    if (haveWon) return true;

    if (!myWorm.onTarget()) return false;

    // Reaching the target in design mode reports true but neither sets haveWon nor shows the
    // message, so editing can continue.
    if (!designModus)
    {
      haveWon = true;
      popMsg("Win!","Congratulations");
    }
    return true;
  }

  State getState(int level)
  {
    return new State(myWorm.getBody(), puzz, distFromStart, level, ' ', null);
  }
  State getState()
  {
    return new State(myWorm.getBody(), puzz, distFromStart, 0, ' ', null);
  }
  State getState(int level, char dirToHere, State prevState)
  {
    return new State(myWorm.getBody(), puzz, distFromStart, level, dirToHere, prevState);
  }

  /**
   * Cell codes are copied into the live grid, but Value references are copied as they are. The
   * shared Value objects therefore keep the distances written during the search.
   */
  void setState(State st) {
    myWorm.setBody(st.getBody());
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++) {
        puzz[i][j] = st.getPuzz() [i][j];
        distFromStart[i][j] = st.getDistFromStart()[i][j];

      }
  }

  int maxDepth = 100;
  int trySolve(int maxDepth)
  {
    solving=true;
    // One Vector per search depth. Layer d holds the states first produced after d moves, so the
    // search stops by maxDepth - 1 at the latest.
    Vector[] openSt = new Vector[maxDepth];
    for (int i=0; i<maxDepth; i++)
      openSt[i] = new Vector();

    int depth=0;
    State b = getState(depth);
    int bestLevel=0;
    int localSolns=0;

    int stepCount=1;
    int STEPLIMIT=100000;

    for (int x=0;x<rows;x++)
      for (int y=0;y<cols;y++)
      {
        distFromStart[x][y].setValue(-1);
        // An existing target is reopened while designing or generating, so the search below can
        // place a new one.
        if ((designModus||generating)&& puzz[x][y]==3) puzz[x][y]=2;
      }
    distFromStart[myWorm.getBody().y][myWorm.getBody().x].setValue(depth);

    openSt[depth].addElement(getState(depth));

  search:

    while (depth<maxDepth-1 && openSt[depth].size() != 0)
    {
      for (int i=0; i<openSt[depth].size(); i++)
      {
        State initSt = (State) openSt[depth].elementAt(i);

        for (int u=0;u<4;u++)
        {
          if (timeOut) break search;

          int q = u+initSt.getDirToHere();
          if (q==161 || q==156) continue;
          // tryDrag mutates the live grid and runner, so the parent state is restored before each
          // of the four directions is tried.
          setState(initSt);

          if (myWorm.tryDrag(u))
          {
            State st = getState(depth+1,NESW[u],initSt);
            boolean alreadyInBef=false;
            boolean alreadyInThis=false;
            // New states are checked for duplicates only against the previous layer and the next
            // layer, not against all earlier layers.
            if (depth>0) {
              for (int j=0; j<openSt[depth-1].size(); j++)
                if (st.equals( (State) openSt[depth-1].elementAt(j)) )
                {
                  alreadyInBef=true;
                  break;
                }
            }
            if (depth<maxDepth-1 && !alreadyInBef)
              for (int j=0; j<openSt[depth+1].size(); j++)
                if (st.equals( (State) openSt[depth+1].elementAt(j)) )
                {
                  alreadyInThis=true;
                  break;
                }

            if (!alreadyInBef && !alreadyInThis)
            {
              openSt[depth+1].addElement(st);
              stepCount++;
              int xx=myWorm.getBody().x;
              int yy=myWorm.getBody().y;
              // Reads the Value object now under the runner. The first time that object is
              // reached, it records the move count.
              if (distFromStart[yy][xx].getValue()==-1)
              {
                distFromStart[yy][xx].setValue(depth+1);

                // b ends up as the last state that reached a previously unreached Value, which is
                // the deepest first arrival found. Its move count becomes the result.
                b=st;
                bestLevel=depth+1;

                if ((!designModus) && myWorm.onTarget())
                {
                  break search;
                }
              }
              // The search also stops once every non-wall cell in the current layout holds a
              // reached Value, or once 100000 states have been stored.
              boolean allReached=true;
              outer:
              for (int x=0;x<rows;x++)
                for (int y=0;y<cols;y++)
                  if (puzz[x][y]!=1)
                    if (distFromStart[x][y].getValue()==-1)
                    {
                      allReached=false;
                      break outer;
                    }
              if (allReached)
              {
                break search;
              }
              if (stepCount>=STEPLIMIT)
                break search;
            }
            else
            {
              // duplicate state
              localSolns=localSolns+1;
            }
          }
        }

      }
      depth++;
    }

    // Layer 0 holds the starting snapshot, so the runner and grid return to where the search
    // began.
    setState( (State) openSt[0].elementAt(0));

    // mark the farthest reached square as target
    if (designModus||generating)
    {
      // Marks the cell in the restored layout that holds the Value the runner stood on in state b.
      // Because Values travel with cells, this is where that farthest square sits at the start.
      for (int x=0;x<rows;x++)
        for (int y=0;y<cols;y++)
          if (distFromStart[x][y]==b.getWormAtValue()) puzz[x][y]=3;
    }


    // record solution
    String currentSolution = "";
    State cur=b;
    int movesInGroup=0;
    // Prepends each step's letter while walking back to the start and inserts a space after every
    // four. Six moves become "ab cdef", and exactly four become " abcd".
    while (cur.getPrevState()!=null)
    {
      currentSolution = cur.getDirToHere() + currentSolution;
      cur=cur.getPrevState();

      movesInGroup++;

      if (movesInGroup==4)
      {
        currentSolution=" "+currentSolution;
        movesInGroup=0;
      }
    }


    int blanks=0;
    for (int x=0;x<rows;x++)
      for (int y=0;y<cols;y++)
        if (puzz[x][y]==2) blanks++;

    solnInfo=new StringBuffer("");
    solnInfo.append("Puzz: "+encode(puzz,myWorm.getBody()));
    solnInfo.append("\nSolution: "+currentSolution);
    solnInfo.append("\nMoves: "+bestLevel);
    solnInfo.append("\nStates: "+stepCount);
    solving = false;
    return bestLevel;
  }

  /** stores all relevant stuff for a state
   */
  class State {
    // vars and getters

    private int[][] spuzz;
    private Value[][] sdistFromStart;
    private Point sbody;
    private int slevel;

    private char sdirToHere;
    private Value wormAtValue;
    private State prevState;

    /**
     * Copies cell codes into a new array, but copies only the Value references, so all States of
     * one search share the same Value objects.
     */
    State(Point body, int[][] sPuzz, Value[][] distFromStart,
          int newLevel, char dirToHere, State prev) {
      this.sbody = new Point(body);
      this.slevel = newLevel;
      this.sdirToHere = dirToHere;

      this.spuzz = new int[sPuzz.length][sPuzz[0].length];
      this.sdistFromStart = new Value[sPuzz.length][sPuzz[0].length];

      for (int i = 0; i < sPuzz.length; i++)
        for (int j = 0; j < sPuzz[0].length; j++) {
          this.spuzz[i][j] = sPuzz[i][j];
          this.sdistFromStart[i][j] = distFromStart[i][j];
        }

      // Remembers which Value object lay under the runner, so trySolve can later locate that
      // square in the start layout.
      wormAtValue = distFromStart[body.y][body.x];
      this.prevState = prev;
    }

    int[][] getPuzz() {
      return spuzz;
    }

    Value[][] getDistFromStart() {
      return sdistFromStart;
    }

    Point getBody() {
      return sbody;
    }

    int getLevel() {
      return slevel;
    }

    char getDirToHere() {
      return this.sdirToHere;
    }

    Value getWormAtValue() {
      return wormAtValue;
    }

    State getPrevState() {
      return prevState;
    }

    /**
     * Two states match when the runner position and the identity of every Value reference agree.
     * Because references move with swaps, this compares the arrangement of cells rather than the
     * stored numbers.
     */
    boolean equals(State st) {
      if (!this.sbody.equals(st.getBody())) return false;
      for (int i = 0; i < rows; i++)
        for (int j = 0; j < cols; j++) {
          if (this.sdistFromStart[i][j] != st.getDistFromStart()[i][j]) {
            return false;
          }
        }
      return true;
    }

  } /* End of State Class */

  /**
   * Runs the search for its side effects on solnInfo, the target and the distances; the boolean
   * result is always false.
   */
  boolean solveMe()
  {
    trySolve(maxDepth);
    return false;
  }

  /**
   * Returns null when no enclosing Frame exists. Otherwise the search runs on the calling thread
   * while a "Please wait" dialog is open, and the dialog is disposed once solnInfo is filled.
   */
  public Panel getSolnInfo()
  {
    Panel p;

    Component parent = null;
    // Walks up the component tree until it reaches a Frame or runs out of parents.
    for (parent = getParent();
         (parent != null) && !(parent instanceof Frame);
         parent = parent.getParent());

    if (parent == null) {
      return null;
    }

    p = new Panel();
    p.add(new Label("Please wait"));
    Dialog w = new popUpMessage((Frame) parent, "Solving", p);

    solveMe();

    p = new Panel();
    p.add(new TextArea( solnInfo.toString(), 8, 40));

    w.dispose();
    return p;
  }

  public int solnCount()
  {
    this.solveMe();

    return 0;
  }

  /**
   * The generating flag makes repeat calls return at once until this run finishes. The timer
   * thread started here sets timeOut after five seconds, which stops both the try loop and any
   * search already under way.
   */
  public void generate()
  {
    if (generating) return;
    generating = true;

    timeOut = false;
    if (runner == null) {
      runner = new Thread(this);
      runner.start();
    }

    Component parent = null;
    for (parent = getParent();
         (parent != null) && !(parent instanceof Frame);
         parent = parent.getParent());

    if (parent == null) {
      // no frame to show the wait in: release the flag and the timer so a later request runs
      runner = null;
      generating = false;
      return;
    }


    Panel  p = new Panel();
    p.add(new Label("Please wait"));
    Dialog w = new popUpMessage((Frame) parent, "Generating", p);



    // try not more than 1000 puzzles, keep the one needing most moves
    State best = getState();
    int level = 0;
    int levelBest=0;

    for (int tries = 0; tries < 1000; tries++)
    {
      if (timeOut)
              break;

      //generate
      for (int t = 0; t < rows; t++)
        for (int u = 0; u < cols; u++)
          puzz[t][u] = (int) Math.floor(2 * Math.random() + 1);

      // Each cell above is 1 or 2, because floor(2*random + 1) falls in [1, 3). The start is
      // placed anywhere and then forced open.
      int initY = (int) Math.floor(rows * Math.random());
      int initX = (int) Math.floor(cols * Math.random());
      myWorm.setBody(new Point(initX, initY));

      // the start square is always open
      puzz[initY][initX] = 2;

      level = this.trySolve(maxDepth);

      if (level > levelBest)
      {
        levelBest = level;

        // trySolve has restored the start layout and marked the target, so this snapshot is a
        // complete playable puzzle. If no try scores above 0, the snapshot of the puzzle as it was
        // before generating is kept.
        best = getState();
      }

    }

    // Clearing runner makes the timer thread exit after its next sleep, because it no longer
    // matches runner. timeOut is cleared so later searches are not cut short.
    runner = null;
    timeOut = false;
    setState(best);
    encStr=encode(puzz,myWorm.getBody());
    titleStr = "Auto-generated "+cols+"x"+rows+" ("+levelBest+" moves)";

    generating = false;
    haveWon=false;
    w.dispose();
    repaint();
  }

  /**
   * Parses the encoding after stripping spaces: two digits each for cols, rows, runner x and
   * runner y, then rows*cols single cell codes. It returns false for a null string or a size
   * outside 2..99, leaving the old grid in place.
   */
  private boolean loadPuzz()
  {
    if (encStr==null) return false;

    // remove blanks
    String cleanStr = "";
    for(int i=0;i<encStr.length();i++)
    {
      char c = encStr.charAt(i);
      if (c==' ') continue;
      cleanStr=cleanStr.concat(c+"");
    }
    encStr = cleanStr;

    cols = Integer.parseInt(encStr.substring(0, 2));
    rows = Integer.parseInt(encStr.substring(2, 4));
    int initX = Integer.parseInt(encStr.substring(4, 6));
    int initY = Integer.parseInt(encStr.substring(6, 8));

    if (rows>99 || cols>99) return false;
    if (rows<2 || cols<2) return false;

    puzz = new int[rows][cols];
    distFromStart = new Value[rows][cols];

    for(int iy=0;iy<rows;iy++)
      for(int ix=0;ix<cols;ix++)
      {
        // Cell codes are read as hexadecimal digits, at offset 8 + row*cols + col in the stripped
        // string.
        puzz[iy][ix] =
            Character.digit(encStr.charAt(8 + iy * cols + ix), 16);
        distFromStart[iy][ix] = new Value(-1);
      }
    // A new worm also takes keyboard focus, and stepsMade starts again at zero.
    myWorm = new worm(initX, initY);
    stepsMade = 0;

    return true;

  }

  private void popMsg(String title, String msg)
  {
    Component parent = null;
    for (parent = getParent();
         (parent != null) && !(parent instanceof Frame);
         parent = parent.getParent());

    if (parent == null) {
      return;
    }

    Panel p = new Panel();
    p.add(new Label(msg));
    new popUpMessage((Frame) parent, title, p);
    return;

  }

  /**
   * Fits cols+1 by rows+1 squares, which leaves at least half a square of margin, then centres the
   * grid. At 600x500 with 5x4 cells, sqsz is min(100, 100) = 100 and the offsets are 50 and 50.
   */
  public void calcSqSz()
  {
    int sq1 = curDim.width / (cols + 1);
    int sq2 = curDim.height / (rows + 1);
    if (sq1 < sq2) {
      sqsz = sq1;
    } else {
      sqsz = sq2;
    }

    ex = (curDim.width - (sqsz * cols)) / 2;
    ey = (curDim.height - (sqsz * rows)) / 2;
  }


  /**
   * Draws in grid coordinates shifted by ex and ey, shrinking the oval by d on every side.
   */
  public void myDrawOval(Graphics gr, Color outline, Color fill,
                         int d, int x, int y, int w, int h)
  {
    if (fill!=null)
      gr.setColor(fill);
    gr.fillOval(ex + x + d, ey + y + d, w - 2 * d, h - 2 * d);
    if (outline!=null)
    {
      gr.setColor(outline);
      gr.drawOval(ex + x + d, ey + y + d, w - 2 * d, h - 2 * d);
    }
  }


  /**
   * The colour argument is the fill colour; a null colour leaves the current one in use.
   */
  public void myFillRect(Graphics gr, Color outline,
                         int x, int y, int w, int h)
  {
    if (outline!=null)
      gr.setColor(outline);
    gr.fillRect(ex + x, ey + y, w, h);
  }

  /**
   * Outlines every square except walls (black) and code-0 cells (null), so walls merge into one
   * black area.
   */
  public void myDrawRect(Graphics gr, Color fill,
                         int x, int y, int w, int h)
  {
    if (!(fill == null || fill.equals(Color.black)))
    {
      gr.setColor(Color.black);
      gr.drawRect(ex + x, ey + y, w, h);
    }
  }



  /**
   * Double-buffered: the off-screen image is rebuilt only when the canvas size changes, and the
   * finished frame is copied in one drawImage. When the canvas is too small, sqsz is 0 and nothing
   * is drawn.
   */
  public void update(Graphics real_gr)
  {
    Graphics gr;
    Dimension size;

    size = getSize();
    if (curDim == null || !curDim.equals(size)) {
      curDim = size;
      calcSqSz();
      offScrImg = null;
    }

    if (sqsz==0) // not initialized?
      return;

    if (offScrImg == null) {
      offScrImg = createImage(curDim.width, curDim.height);
    }

    gr = offScrImg.getGraphics();
    gr.setColor(getBackground());
    gr.fillRect(0, 0, curDim.width, curDim.height);


    int p = 0;
    int d = 0;
    for (int u = 0; u < rows; u++)
      for (int w = 0; w < cols; w++)
      {
        myFillRect(gr, colSet[puzz[u][w]],
                   (sqsz) * (w ), (sqsz) * (u ),
                   (sqsz), (sqsz));

        // show distance from start position in design mode
        if (designModus)
          if (distFromStart[u][w]!=null)
            if (distFromStart[u][w].getValue()!=-1)
            {
              gr.setColor(Color.black);
              gr.drawString(distFromStart[u][w].getValue()+"",
                sqsz*w+ex+4,sqsz*u+ey+15);
            }
      }

    boolean edgeNecessary = true;
    if (edgeNecessary) {
      gr.setColor(Color.white);
      // White grid lines first, then black outlines for non-wall squares and a black outer frame,
      // each drawn over the last. p and d are 0, so all lines fall on multiples of sqsz.
      for (int u = 0; u <= rows - p; u++)
        gr.drawLine(ex, ey + (sqsz) * u + d,
                    ex + (sqsz) * cols,
                    ey + (sqsz) * u + d);
      for (int w = 0; w <= cols - p; w++)
        gr.drawLine(ex + (sqsz) * w + d, ey,
                    ex + (sqsz) * w + d,
                    ey + (sqsz) * rows);
    }
    for (int u = 0; u < rows; u++)
      for (int w = 0; w < cols; w++)
      {
        myDrawRect(gr, colSet[puzz[u][w]],
                   (sqsz) * (w ), (sqsz) * (u ),
                   (sqsz), (sqsz)
        );
      }

    if (edgeNecessary) {
      gr.setColor(Color.black);
      gr.drawLine(ex, ey + (sqsz) * 0 + d,
                  ex + (sqsz) * cols,
                  ey + (sqsz) * 0 + d);
      gr.drawLine(ex, ey + (sqsz) * (rows - p) + d,
                  ex + (sqsz) * cols,
                  ey + (sqsz) * (rows - p) + d);
      gr.drawLine(ex + (sqsz) * 0 + d, ey,
                  ex + (sqsz) * 0 + d,
                  ey + (sqsz) * rows);
      gr.drawLine(ex + (sqsz) * (cols - p) + d, ey,
                  ex + (sqsz) * (cols - p) + d,
                  ey + (sqsz) * rows);
    }


    // the actual worm
    myWorm.drawWorm(gr, puzz);

    // inner dot in the colour of the square under the worm
    int targetY = myWorm.getBody().y;
    int targetX = myWorm.getBody().x;

    // Inset by 2/7 of a square, so at sqsz 100 a 44-pixel dot shows the colour of the cell under
    // the runner; on the target it turns red.
    myDrawOval(gr, null, colSet[puzz[targetY][targetX]],
             (sqsz) * 2 / 7,
             sqsz * targetX, sqsz * targetY,
             sqsz, sqsz
             );


    real_gr.drawImage(offScrImg, 0, 0, this);
  }

  /**
   * Delegates to update, which repaints the whole canvas from the off-screen image.
   */
  public void paint(Graphics gr)
  {
    update(gr);
  }


  /**
   * Set only by the timer thread; it is volatile so the search loop sees the change.
   */
  private volatile boolean timeOut = false;
  // stops generation after five seconds
  public void run()
  {
    // A timer that counts five one-second sleeps. It gives up as soon as runner no longer points
    // to this thread, because generate has finished or another timer replaced it.
    Thread thisThread = Thread.currentThread();

    int secondsLeft = 5;

    while (secondsLeft>0)
    {
      try
      {
          Thread.sleep(1000);
      }
      catch (InterruptedException e){};

      if (runner != thisThread)
      {
          return; // other thread active
      }

      secondsLeft=secondsLeft-1;
    }

    timeOut = true;
    runner = null;
  }

  volatile Thread runner;

  // class worm, Stores the worm and all its
  // relevant related functions
  class worm {

    // vars: body
    Point body;
    public int bLen = 0;
    public int gLen = 0;

    private boolean part2 = false;

    /**
     * creates a worm
     */
    worm(int initx, int inity)
    {
      body = new Point(initx, inity);

      returnFocus();
      // reset the keyboard to the canvas (after a canvas restart)
    }

    /**
     *      returns worm's current position
     */
    Point getBody()
    {
      return body;
    }

    void setBody(Point body)
    {
      this.body = body;
    }

    /**
     * returns current position is on target
     */
    boolean onTarget()
    {
      if (puzz[body.y][body.x] == 3)
        return true;
      return false;
    }

    /**
     * Builds the neighbouring square in direction dirn (0 north, 1 east, 2 south, 3 west) and
     * moves only if validate accepts it. It returns whether the move happened.
     */
    boolean tryDrag(int dirn)
    {
      Point dragDir = new Point(myWorm.getBody());

      if (dirn==0) dragDir.y--;
      if (dirn==2) dragDir.y++;
      if (dirn==1) dragDir.x++;
      if (dirn==3) dragDir.x--;

      if (!validate(myWorm.getBody(),dragDir,puzz))
        return false;

      drag(myWorm.getBody(),dragDir);
      return true;
    }

    /**
     * moves the worm from tp to bp and swaps the two squares
     * diagonally beside that step
     */
    void drag(Point tp, Point bp)
    {
      // body is replaced rather than mutated, so a Point shared with a State is left untouched.
      // Moving east from (2,2) to (3,2) gives pp (3,1) and ppp (2,3), the two cells diagonally
      // across the step, and those two are swapped.
      body = bp;

      Point pp=new Point(bp.x+bp.y-tp.y,bp.y-bp.x+tp.x);
      Point ppp=new Point(tp.x-bp.y+tp.y,tp.y+bp.x-tp.x);

      // If either diagonal cell lies off the board, the runner still moves but nothing is swapped.
      if ((pp.x<0)||(pp.y<0)) return;
      if ((ppp.x<0)||(ppp.y<0)) return;

      if ((pp.x>=cols)||(pp.y>=rows)) return;
      if ((ppp.x>=cols)||(ppp.y>=rows)) return;

      int tmp = puzz[pp.y][pp.x];
      puzz[pp.y][pp.x] = puzz[ppp.y][ppp.x];
      puzz[ppp.y][ppp.x] = tmp;

      // Distance references are swapped along with the cell codes, so each Value keeps following
      // its cell.
      Value tmp2 = distFromStart[pp.y][pp.x];
      distFromStart[pp.y][pp.x] = distFromStart[ppp.y][ppp.x];
      distFromStart[ppp.y][ppp.x] = tmp2;
    }

  /**
   * check if it is legal to move the worm from a to the neighbouring square b
   */
    boolean validate(Point a, Point b, int[][] puzz)
    {
      // Accepts only a step of exactly one square north, south, east or west. It checks the
      // canvas's own grid, not the puzz argument.
      if (true)
      {
        boolean aside=false;

        int xd=a.x-b.x;
        int yd=a.y-b.y;

        if (xd==0 && (yd==-1 || yd==1)) aside=true;
        if (yd==0 && (xd==-1 || xd==1)) aside=true;
        if (!aside) return false;
      }

      if (b.x < 0 || b.x>=cols) return false;
      if (b.y < 0 || b.y>=rows) return false;

      if (ActiveMaze.this.puzz[b.y][b.x] == 1)
        return false;

      return true;
    }

    /**
     * draws the worm with square size sqsz
     */
    void drawWorm(Graphics gr, int[][] puzz)
    {
      int wormd = sqsz / wormDiv;

        int px = body.x;
        int py = body.y;
        myDrawOval(gr, null, Color.black,
                   wormd,
                   px * sqsz,
                   py * sqsz,
                   sqsz,
                   sqsz
        );

    }

    boolean isWorm(Point point)
    {
      if (body.equals(point))
        return true;
      return false;

    }

    /**
     * True for target cells, code 3, which map to red in colSet.
     */
    boolean isGoal(Point point)
    {
      if(colSet[puzz[point.y][point.x]].equals(Color.red))
        return true;
      return false;
    }

    boolean isFixed(Point point)
    {
      if(isGoal(point))
        return true;
      if(isWorm(point))
        return true;
      return false;
    }

  } /* End of worm Class */

  /**
   * A mutable int box, so that one distance object can follow its cell through swaps and be shared
   * by many States.
   */
  class Value
  {
    private int value;

    Value(int value)
    {
      this.value = value;
    }

    int getValue()
    {
      return value;
    }

    void setValue(int value)
    {
      this.value = value;
    }


  }

}
