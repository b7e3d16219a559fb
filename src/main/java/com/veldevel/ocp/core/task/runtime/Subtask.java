/*
 * One step of a Template: run, rollback after a failure, and cancel on timeout in seconds.
 */
package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.Context;

public interface Subtask {

    String getName();

    int getDefaultTimeout();

    Context run(Context c);

    Context rollback(Context c);

    void cancel();
}
