// Stand-in for OneSignal's ShortcutBadger Sony launcher badger (not served); written from its callers,
// which use the type only.
package com.onesignal.shortcutbadger.impl;

/**
 * The Sony launcher badger; no member of it is called here.
 */
public class SonyHomeBadger {
}
