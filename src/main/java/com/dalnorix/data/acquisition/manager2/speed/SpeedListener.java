/*
 * Callback contract through which a SpeedBean is handed in for upload.
 */
package com.dalnorix.data.acquisition.manager2.speed;

import com.dalnorix.data.acquisition.beanExternal.SpeedBean;

public interface SpeedListener {
    void uploadSpeed(SpeedBean bean);
}
