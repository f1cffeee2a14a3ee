/*
 * Base for strategies holding one retrieveCache flag, which OfflineCache reads to choose its
 * loading order.
 */
package connection.cache.strategy;

/**
 * Abstract class for ICacheStrategy interface
 */
public abstract class ACacheStrategy implements ICacheStrategy {

    protected boolean retrieveCache;

    public ACacheStrategy(boolean retrieveCache) {
        this.retrieveCache = retrieveCache;
    }
}
