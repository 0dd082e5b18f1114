/*
 * Read-only view of a play action that PlayActionManagerImpl queries for its state and
 * identifiers.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.beanExternal.IPlayData;

public interface ISTCPlayActionInternal {

  int getState();

  IPlayData getData();

  String getPlaySid();

  String  getPageSid();

  String getPageId();
}
