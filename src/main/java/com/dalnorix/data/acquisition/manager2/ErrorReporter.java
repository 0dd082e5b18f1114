/*
 * Contract for queuing failed report records and resending them later.
 */
package com.dalnorix.data.acquisition.manager2;

import com.dalnorix.data.acquisition.errors.ErrorRecord;

public interface ErrorReporter {
    void addError(ErrorRecord errorRecord);

    void flushErrors();
}
