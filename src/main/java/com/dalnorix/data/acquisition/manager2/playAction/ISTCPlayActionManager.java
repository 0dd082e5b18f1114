/*
 * Contract for creating play actions and for asking whether any exist, which one is newest, and
 * whether any is playing.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;

public interface ISTCPlayActionManager {

  boolean hasPlayAction();

  ISTCPlayAction playActionCreate(IPlayData playData);

  ISTCPlayActionInternal getLastPlayingAction();

  boolean isPlaying();

}
