package com.lanvifen.app.core.intrface;

/**
 * Call startProgress first and stopProgress last. update runs the IUpdateStrategy set most
 * recently.
 */
public interface IProgressive {

    /***
     * Start progress. Must be invoked at first
     */
    void startProgress();

    /***
     * Stop progress. Must be invoked the last
     */
    void stopProgress();

    /***
     * Must call in case when data changed in any way. Not need call for first time when data loading
     */
    void update();

    /***
     * Sets an algorithm that used in update process
     * @param updateStrategy
     */
    void setUpdateStrategy(IUpdateStrategy updateStrategy);
}
