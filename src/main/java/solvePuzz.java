/*
 * The Solve menu shows the returned panel, or no dialog when it is null.
 */
import java.awt.Panel;

/**
 * A puzzle that can solve itself.
 */
public interface solvePuzz
{
  Panel getSolnInfo();
  int solnCount();
}
