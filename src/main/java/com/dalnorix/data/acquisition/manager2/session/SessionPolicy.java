/*
 * Contract for checking, testing and forcing renewal of the app session.
 */
package com.dalnorix.data.acquisition.manager2.session;

public interface SessionPolicy {
    void checkOnStart();
    boolean isExpired(long currentNanoTime);
    void renewSession();
}
