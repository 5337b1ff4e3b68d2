/*
 * Creates RxJava schedulers once, when the class loads, and exposes two of them through public
 * getters. Four fields pass a Callable supplier to an RxJavaPlugins init hook. Each supplier's
 * call() reads the static field of a nested holder class, so that scheduler is built when its
 * holder is first touched. The trampoline field skips this route and takes the shared instance
 * directly. The other fields are package-private.
 */
package app.inject;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public abstract class Providers {

    /**
     * When no init handler is installed, RxJavaPlugins calls the supplier and the field keeps its
     * result. When a handler is installed, the handler receives the supplier and whatever it
     * returns is stored instead.
     */
    final static Scheduler primaryProvider = RxJavaPlugins.initSingleScheduler(new PrimarySupplier());
    final static Scheduler secondaryProvider = RxJavaPlugins.initComputationScheduler(new SecondarySupplier());
    final static Scheduler tertiaryProvider = RxJavaPlugins.initIoScheduler(new TertiarySupplier());
    /**
     * Goes through no RxJavaPlugins hook at all; the trampoline runs queued work on the calling
     * thread.
     */
    final static Scheduler defaultProvider = TrampolineScheduler.instance();
    final static Scheduler lazyProvider = RxJavaPlugins.initNewThreadScheduler(new LazySupplier());

    public static Scheduler getSecondaryProvider(){
        // On every call, the stored provider is passed through RxJavaPlugins rather than
        // returned directly.
        return RxJavaPlugins.onComputationScheduler(Providers.secondaryProvider);

    }

    /**
     * The IO hook is consulted on each call, so a handler installed after class loading can still
     * replace the scheduler returned here.
     */
    public static Scheduler getTertiaryProvider(){
        return RxJavaPlugins.onIoScheduler(Providers.tertiaryProvider);
    }

    static final class LazySupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return LazyHolder.instance;
        }
    }

    static final class TertiarySupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return TertiaryHolder.instance;
        }
    }

    static final class SecondarySupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return SecondaryHolder.instance;
        }
    }


    static final class PrimarySupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() {
            return PrimaryHolder.instance;
        }
    }

    /**
     * Each holder's DAO is constructed only when its class is first touched, normally by its
     * supplier's call(). The JVM runs that initialisation once and thread-safely.
     */
    abstract static class LazyHolder {
        final static Scheduler instance = new NewThreadScheduler();
    }
    abstract static class PrimaryHolder {
        final static Scheduler instance = new SingleScheduler();
    }

    abstract static class SecondaryHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    abstract static class TertiaryHolder{
        final static Scheduler instance = new IoScheduler();
    }
}
