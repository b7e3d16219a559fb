package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.Context;

public interface Subtask {

    String getName();

    /**
     * Seconds the subtask may run before it is cancelled.
     */
    int getDefaultTimeout();

    Context run(Context c);

    /**
     * Called once after run threw: undoes or retries the run.
     */
    Context rollback(Context c);

    void cancel();
}
