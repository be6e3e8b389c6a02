/*
 * Value consumer that discards every value; getInstance returns the one shared instance, typed for
 * any T.
 */
package c.b.d.callback;

public class NoOpConsumer implements ValueConsumer {

    public static final ValueConsumer INSTANCE = new NoOpConsumer();

    public static <T> ValueConsumer<T> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {

    }
}
