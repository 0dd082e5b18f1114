/*
 * Callback contract through which user action records are delivered; UserActionManager implements
 * it.
 */
package com.dalnorix.data.acquisition.manager2.useraction;

import com.dalnorix.data.acquisition.beanInternal.UserActionData;

public interface UserActionListener {

    void onUserAction(UserActionData userActionData);

}
