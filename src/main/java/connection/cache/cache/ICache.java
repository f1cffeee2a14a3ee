package connection.cache.cache;

/**
 * Local cache for holding data after loading of them from server
 */
public interface ICache {

    /**
     * Returns data for given url/connection tag
     *
     * @param url connection tag for getting data
     * @return data held for the tag
     */
    public Object getObject(String url);

    /**
     * Holds data with own url tag
     *
     * @param url connection tag url
     * @param obj object to hold
     */
    public void put(String url, Object obj);

    /**
     * Removes holding data
     *
     * @param url data tag(url of connection) to  remove data
     */
    public void removeObject(String url);


    /**
     * Clear whole cache with data
     */
    public void clearCache();

}
