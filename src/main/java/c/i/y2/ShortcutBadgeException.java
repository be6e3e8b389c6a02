/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package c.i.y2;

public class ShortcutBadgeException extends Exception {
  public ShortcutBadgeException(String message) {
    super(message);
  }

  public ShortcutBadgeException(String message, Exception e) {
    super(message, e);
  }
}
