package c.i.y2.d;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

/**
 * Query handler bound to the given content resolver; the badger argument is not kept.
 */
public class b_2 extends AsyncQueryHandler {

  public b_2(SonyHomeBadger sonyHomeBadger, ContentResolver contentResolver) {
    super(contentResolver);
  }
}
