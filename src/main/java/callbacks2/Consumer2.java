/*
 * Single-method callback that takes one value of type M through apply.
 */
package callbacks2;

public interface Consumer2<M> {
    void apply(M message);
}
