package com.lanvifen.app.core.intrface;

/**
 * A pluggable update step that IProgressive.update() runs when data changes.
 */
public interface IUpdateStrategy {

    /***
     * The algorithm that will be executed in update method of {@link IProgressive}
     */
    void execute();
}
