/*
 * Callback that delivers a selected CatchEntity along with a username and an integer status.
 */
package cn.obrinex.kznk.callback;

import cn.obrinex.kznk.entity.CatchEntity;

public interface CatchSelectListener {
    void onCatchSelected(CatchEntity data, String username, int status);
}
