/**
 * A puzzle that can make a new layout of its own.
 */
public interface generatePuzz
{
  /**
   * Run by the Generate menu item; afterwards the frame rereads the title.
   */
  void generate();
}
