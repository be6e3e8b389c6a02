package c.i.y2;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * An interface that specifies the role of a Badger
 */
public interface Badger {

  /**
   * Returns the list of launcher package names this badger supports.
   */
  List<String> getSupportLaunchers();

  /**
   * Sets the badge count for the given component.
   *
   * @param count The desired badge count number
   */
  void executeBadge(Context context, ComponentName componentName, int count)
      throws ShortcutBadgeException;
}
