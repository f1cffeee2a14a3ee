package com.lanvifen.app.core.intrface;

/**
 * A view that redraws its content from a model of type T.
 */
public interface IUpdatableView<T> {

    /***
     * Update content of the view with the given model
     * @param model
     */
    void updateView(T model);
}
