package c.i.y2;

/**
 * Thrown when a badger cannot apply a badge count.
 */
public class b_2 extends Exception {
  public b_2(String message) {
    super(message);
  }

  public b_2(String message, Exception e) {
    super(message, e);
  }
}
