package c.i.y2;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * An interface that specifies the role of a Badger
 */
public interface a_2 {

  /**
   * Returns the list of launcher package names this badger supports.
   */
  List<String> a();

  /**
   * Sets the badge count for the given component.
   *
   * @param count The desired badge count number
   */
  void a(Context context, ComponentName componentName, int count)
      throws b_2;
}
