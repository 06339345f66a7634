/*
 * Shows a caller's panel above an OK button in a dialog owned by a frame. The OK button and the
 * window's close box both end it with dispose, and the callers shown never keep the reference, so
 * each message is shown once and then dropped.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A dialog owned by the puzzle's frame that shows a panel and an OK button. It does not block:
 * it shows itself from the constructor and returns at once.
 */
public class popUpMessage extends Dialog implements ActionListener
{
  public popUpMessage(Frame parent, String title, Panel p)
  {
    super(parent, title, false);

    add(p, BorderLayout.CENTER);
    Panel bp = new Panel();
    Button ok = new Button("OK");
    ok.addActionListener(this);
    bp.add(ok);
    add(bp, BorderLayout.SOUTH);

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dispose();
      }
    });

    // Packed after every add, so the dialog is sized to fit the given panel and the button row.
    pack();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e)
  {
    dispose();
  }
}
