/*
 * Single-method source handing out an RxJava Observable as its result.
 */
package queues;

import io.reactivex.Observable;


public interface ResultProvider {
    Observable getResult();
}
