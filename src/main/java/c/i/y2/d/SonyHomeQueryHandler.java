/*
 * Wraps the given content resolver in an AsyncQueryHandler without overriding any callbacks; the
 * badger argument is not kept.
 */
package c.i.y2.d;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

public class SonyHomeQueryHandler extends AsyncQueryHandler {

  public SonyHomeQueryHandler(SonyHomeBadger sonyHomeBadger, ContentResolver contentResolver) {
    super(contentResolver);
  }
}
