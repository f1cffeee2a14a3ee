/*
 * Callback that a service row calls with its bound Service when its panel is tapped.
 */
package com.lanvifen.app.core.viewholder;

import com.lanvifen.app.core.model.Service;

public interface ServiceCheckedChangeListener {

    void onCheckedChangeListener(Service service);
}
