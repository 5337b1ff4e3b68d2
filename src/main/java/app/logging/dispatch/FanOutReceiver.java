/*
 * Fans each log event out to a fixed list of receivers, in order. Any failure becomes a crash
 * report plus an error log line instead of reaching the caller.
 */
package app.logging.dispatch;

import kotlin.collections.ArraysKt;

import reporting.CrashReporter;

import app.errors.ThrowableFormatter;

import common.InstabugLogger;

import java.util.List;

/**
 * Distribute logs to receivers
 *
 * @see LogDispatcher factory to create mediator
 */
public final class FanOutReceiver implements LogDispatcher {

    private final List<LogReceiver> receivers;

    public FanOutReceiver(LogReceiver... receivers) {
        this.receivers = ArraysKt.asList(receivers);
    }

    @Override
    public void invoke(Object event) {
        Throwable failure = null;
        try {
            // A throwable from one receiver ends the loop, so the receivers after it do not get
            // this event.
            for (LogReceiver receiver : receivers) {
                receiver.invoke(event);
            }
        } catch (Throwable throwable) {
            failure = throwable;
        }
        if (failure != null) {
            String errorMessage = ThrowableFormatter.format("Error while distribute logs to receivers", failure);
            CrashReporter.report(failure, errorMessage);
            InstabugLogger.e("IBG-Core", errorMessage, failure);
        }
    }
}
