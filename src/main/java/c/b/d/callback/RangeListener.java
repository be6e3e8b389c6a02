/*
 * Receives progress as a current amount out of a total.
 */
package c.b.d.callback;

public interface RangeListener {

    void onProgress(long current, long total);

}
