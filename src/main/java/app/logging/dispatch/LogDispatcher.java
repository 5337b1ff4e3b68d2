/*
 * Defines the single-method log dispatch contract and a singleton factory. The factory builds a
 * FanOutReceiver whose first receiver comes from LogConfig, followed by the caller's receivers in
 * their given order.
 */
package app.logging.dispatch;

import androidx.annotation.NonNull;

import app.logging.config.LogConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dispatch log to subscribers
 *
 * @see FanOutReceiver to distribute logs to receivers
 */
public interface LogDispatcher {

    Factory Factory = LogDispatcher.Factory.INSTANCE;

    void invoke(Object logEntry);

    final class Factory {

        static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public FanOutReceiver create(@NonNull LogReceiver... receivers) {
            // Capacity has one extra slot for the LogConfig receiver placed ahead of the caller's
            // receivers; a null varargs array fails here on its length.
            final List<LogReceiver> list = new ArrayList<>(receivers.length + 1);
            list.add(LogConfig.Companion.create(LogConfig.Companion, null, 1, null));
            list.addAll(Arrays.asList(receivers));
            return new FanOutReceiver(list.toArray(new LogReceiver[]{}));
        }
    }
}
