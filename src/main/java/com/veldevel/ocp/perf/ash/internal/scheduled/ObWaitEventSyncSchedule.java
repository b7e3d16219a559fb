/*
 * Defines a scheduled job that refreshes wait-event data. Its template runs a single
 * SyncObWaitEventTask. Its argument supplies every cluster id known to ClusterDaoManager, as
 * strings under the CLUSTER_IDS key, which that task reads back as longs.
 */
package com.veldevel.ocp.perf.ash.internal.scheduled;

import com.veldevel.ocp.core.task.common.Argument;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.ScheduleTemplateFactory;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.perf.ash.internal.task.SyncObWaitEventTask;

import java.util.List;
import java.util.stream.Collectors;

public class ObWaitEventSyncSchedule implements ScheduleTemplateFactory {

    @Override
    public Template getTemplate() {
        return new TemplateBuilder()
                .name("Sync oceanbase wait event info")
                .andThen(new SyncObWaitEventTask())
                .build();
    }

    @Override
    public Argument getArgument() {
        ClusterDaoManager clusterDaoManager = BeanUtils.getBean(ClusterDaoManager.class);
        // Ids are turned into strings because the argument stores a string list;
        // SyncObWaitEventTask parses them back with getContextLongList.
        List<String> clusterIds = clusterDaoManager.allClusterIds().stream()
                .map(e -> Long.toString(e))
                .collect(Collectors.toList());

        Argument argument = new Argument();
        argument.putList(ContextKey.CLUSTER_IDS.getValue(), clusterIds);
        return argument;
    }

    @Override
    public boolean isSingleton() {
        // Reported as a singleton schedule to the scheduling framework.
        return true;
    }
}
