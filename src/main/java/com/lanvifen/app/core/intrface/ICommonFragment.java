package com.lanvifen.app.core.intrface;

/**
 * Contain methods which must be implemented by common app views and fragments
 *
 */
public interface ICommonFragment {

    //method called to update fragment state
    void onRefresh();

    //method to update fragment title representation
    void setNestedFragment(boolean state);

    //If fragment has string representation of the title it returns null
    Integer getTitle();

    //returns fragment title in string representation
    String getStringTitle();


    /***
     * Returns tag for open nested fragment
     * @param accordionPosition: group position of accordion item
     */
    String getCacheTag(int accordionPosition);
}
