/*
 * Builds the window for a puzzle: one Puzzle menu, the puzzle's canvas in the centre, and mouse,
 * key and close listeners. Presses go to mouseClick, drags to mouseDrag, and arrow keys to
 * navigate as 0 to 3 for up, right, down and left. Every menu command ends by rereading the title
 * and handing focus back to the puzzle. The optional interfaces are reached by casting, so the
 * puzzle must implement each one whose command or drag is used.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window that hosts a puzzle: it turns menu commands, mouse and arrow keys into calls on the
 * puzzle's interfaces.
 */
public class puzzFrame extends Frame implements ActionListener
{
  private stdPuzz puzz;

  /**
   * These labels are also the action commands that actionPerformed compares, so renaming one here
   * needs the same change there.
   */
  static String[] commands = new String[]{
    "Restart", "Reset", "Design", "Play", "Solve", "Generate", "Rules", "About"
  };

  public puzzFrame(stdPuzz newPuzz)
  {
    super(newPuzz.title());
    puzz = newPuzz;

    MenuBar mb = new MenuBar();
    Menu m = new Menu("Puzzle");
    for (int i=0;i<commands.length;i++)
    {
      MenuItem mi = new MenuItem(commands[i]);
      mi.addActionListener(this);
      m.add(mi);
    }
    mb.add(m);
    setMenuBar(mb);

    Canvas c = puzz.getCanvas();
    // Set before pack, so that the frame is sized around the canvas.
    c.setPreferredSize(puzz.prefSize());
    add(c, BorderLayout.CENTER);

    // on press, not on click: a drag relies on the press recorded before it
    MouseAdapter ma = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        puzz.mouseClick(e.isConsumed(), e.getX(), e.getY());
      }
      public void mouseDragged(MouseEvent e)
      {
        ((dragPuzz) puzz).mouseDrag(e.getX(), e.getY());
      }
    };
    c.addMouseListener(ma);
    c.addMouseMotionListener(ma);

    c.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // When wantNEWS is false, arrow keys are dropped here and navigate is never called.
        if (!puzz.wantNEWS())
          return;
        if (e.getKeyCode()==KeyEvent.VK_UP) puzz.navigate(0);
        if (e.getKeyCode()==KeyEvent.VK_RIGHT) puzz.navigate(1);
        if (e.getKeyCode()==KeyEvent.VK_DOWN) puzz.navigate(2);
        if (e.getKeyCode()==KeyEvent.VK_LEFT) puzz.navigate(3);
      }
    });

    // disposing the last window ends the program
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        puzz.abort();
        dispose();
      }
    });

    setResizable(puzz.resizeOK());
    pack();
    setVisible(true);
    // Called after setVisible, because only a shown window can take focus; arrow keys reach the
    // puzzle only through the canvas's key listener.
    puzz.returnFocus();
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();

    // These are separate ifs, not else-if; the labels are distinct, so at most one runs, and an
    // unknown command only refreshes the title and focus.
    if (cmd.equals("Restart")) puzz.restart();
    if (cmd.equals("Reset")) puzz.reinit();
    if (cmd.equals("Design")) ((designPuzz) puzz).designMode();
    if (cmd.equals("Play")) ((designPuzz) puzz).playMode();
    if (cmd.equals("Solve"))
    {
      Panel p = ((solvePuzz) puzz).getSolnInfo();
      // A null panel opens no dialog at all.
      if (p!=null)
        new popUpMessage(this, "Solution", p);
    }
    if (cmd.equals("Generate")) ((generatePuzz) puzz).generate();
    if (cmd.equals("Rules")) new popUpMessage(this, "Rules", puzz.getRules());
    if (cmd.equals("About"))
    {
      Panel p = new Panel(new GridLayout(4, 1));
      p.add(new Label(puzz.puzzType()));
      p.add(new Label(puzz.puzzAbout()));
      p.add(new Label(puzz.puzzConcept()));
      p.add(new Label(puzz.puzzCopyRight()));
      new popUpMessage(this, "About", p);
    }

    // generate and reset change the title
    setTitle(puzz.title());
    puzz.returnFocus();
  }

  public static void main(String[] args)
  {
    // With exactly two arguments, args[0] becomes the title (the tests start with "First" and read
    // it back) and args[1] the encoded layout; any other count uses the default maze.
    if (args.length==2)
      new puzzFrame(new ActiveMaze(args[0], args[1]));
    else
      new puzzFrame(new ActiveMaze());
  }
}
