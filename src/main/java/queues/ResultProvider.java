package queues;

import reactive.Observable;

/**
 * Source of a result delivered as an Observable.
 */
public interface ResultProvider {
    Observable getResult();
}
