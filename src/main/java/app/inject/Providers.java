package app.inject;

import ci.SpamFilterDao;

import fi.ProviderFactory;

import oi.ElasticDismisser;
import oi.LazyDao;
import oi.PendingMessageDao;
import oi.SecondaryDao;
import oi.TertiaryDao;

import ri.ProviderPlugins;

public abstract class Providers {

    /**
     * These fields are initialised in declaration order when Providers is first loaded. Each
     * supplier defers to a holder class.
     */
    final static SpamFilterDao primaryProvider = ProviderPlugins.initPrimaryProvider(new PrimarySupplier());
    final static SpamFilterDao secondaryProvider = ProviderPlugins.initSecondaryProvider(new SecondarySupplier());
    final static SpamFilterDao tertiaryProvider = ProviderPlugins.initTertiaryProvider(new TertiarySupplier());
    /**
     * Unlike the other fields, this one is taken directly and has no supplier or plugin hook.
     */
    final static SpamFilterDao defaultProvider = PendingMessageDao.getInstance();
    final static SpamFilterDao lazyProvider = ProviderPlugins.initLazyProvider(new LazySupplier());

    public static SpamFilterDao getSecondaryProvider(){
        // On every call, the stored provider is passed through ProviderPlugins rather than
        // returned directly.
        return ProviderPlugins.onSecondaryProvider(Providers.secondaryProvider);

    }

    public static SpamFilterDao getTertiaryProvider(){
        return ProviderPlugins.onTertiaryProvider(Providers.tertiaryProvider);
    }

    static final class LazySupplier implements ProviderFactory{

        @Override
        public SpamFilterDao get() {
            return LazyHolder.instance;
        }
    }

    static final class TertiarySupplier implements ProviderFactory{

        @Override
        public SpamFilterDao get() {
            return TertiaryHolder.instance;
        }
    }

    static final class SecondarySupplier implements ProviderFactory{

        @Override
        public SpamFilterDao get() {
            return SecondaryHolder.instance;
        }
    }


    static final class PrimarySupplier implements ProviderFactory{

        @Override
        public SpamFilterDao get() {
            return PrimaryHolder.instance;
        }
    }

    /**
     * Each holder's DAO is constructed only when its class is first touched, normally by its
     * supplier's get(). The JVM runs that initialisation once and thread-safely.
     */
    abstract static class LazyHolder {
        final static SpamFilterDao instance = new LazyDao();
    }
    abstract static class PrimaryHolder {
        final static SpamFilterDao instance = new ElasticDismisser();
    }

    abstract static class SecondaryHolder {
        static final SpamFilterDao instance = new SecondaryDao();
    }

    abstract static class TertiaryHolder{
        final static SpamFilterDao instance = new TertiaryDao();
    }
}
