/*
 * Task step that refreshes wait-event data through ObWaitEventService for each cluster id listed
 * in the context under CLUSTER_IDS, one refresh call per id in list order.
 */
package com.veldevel.ocp.perf.ash.internal.task;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ContextUtils;
import com.veldevel.ocp.perf.ash.internal.ObWaitEventService;

import java.util.List;

public class SyncObWaitEventTask implements Subtask {

    @Override
    public String getName() {
        return "Sync ob wait event";
    }

    @Override
    public int getDefaultTimeout() {
        return 60;
    }

    @Override
    public Context run(Context c) {
        ObWaitEventService waitEventService = BeanUtils.getBean(ObWaitEventService.class);
        List<Long> clusterIds = ContextUtils.getContextLongList(c, ContextKey.CLUSTER_IDS);
        // A refresh that throws ends the loop, so clusters later in the list are not refreshed in
        // that run.
        for (Long clusterId : clusterIds) {
            waitEventService.refresh(clusterId);
        }
        return c;
    }

    @Override
    public Context rollback(Context c) {
        // Rollback changes nothing and returns the context as given.
        return c;
    }

    @Override
    public void cancel() {}
}
