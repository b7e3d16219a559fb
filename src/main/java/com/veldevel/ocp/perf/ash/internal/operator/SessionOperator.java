/*
 * Builds the top-session section of an ASH report for one tenant and time window. generateReport
 * first asks the session-stat access for the busiest sessions. It then fetches each session's
 * total wait time and its top three wait events, and reads the tenant-wide SQL elapsed time from
 * the audit summary. It also looks up names for every event id collected. transform then turns
 * each session's rows into a SessionEvent with percentages, keeping the order in which sessions
 * came back from the first query.
 */
package com.veldevel.ocp.perf.ash.internal.operator;

import com.veldevel.ocp.perf.ash.access.ObHistActiveSessionStatAccess;
import com.veldevel.ocp.perf.ash.access.ObWaitEventAccess;
import com.veldevel.ocp.perf.ash.entity.monitordb.ObHistActiveSessionStatEntity;
import com.veldevel.ocp.perf.ash.entity.monitordb.ObWaitEventEntity;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.model.SessionEvent;
import com.veldevel.ocp.perf.ash.model.TopSession;
import com.veldevel.ocp.perf.sql.SqlStatProperties;
import com.veldevel.ocp.perf.sql.diag.access.SqlAuditStatSummaryAccess;
import com.veldevel.ocp.perf.sql.diag.entity.SqlAuditStatSummaryEntity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name; GenerateAshReportTask resolves operators with
 * BeanUtils.getBean by name, so renaming this changes the name the task context must carry.
 */
@Component("SessionOperator")
public class SessionOperator implements AshItemOperator<TopSession> {

    @Autowired
    private ObHistActiveSessionStatAccess sessionStatMapper;

    @Autowired
    private ObWaitEventAccess waitEventRepository;

    @Autowired
    private SqlAuditStatSummaryAccess summaryDao;

    @Autowired
    private SqlStatProperties properties;


    @Override
    public String name() {
        return "SessionOperator";
    }


    @Override
    public String reportKey() {
        // GenerateAshReportTask passes this key with the generated item to
        // WorkloadUtils.buildReportContent.
        return "topSession";
    }


    @Override
    public TopSession generateReport(GenerateAshReportContext context) {
        // top 5 sessions
        List<ObHistActiveSessionStatEntity> top5EventGroupBySession = sessionStatMapper.getTop5EventGroupBySession(
                context.obClusterId, context.clusterName, context.obTenantId, context.beginTimeUs, context.endTimeUs);
        // With no active sessions in the window an empty TopSession is returned, and none of the
        // later queries run.
        if (top5EventGroupBySession.size() == 0) {
            return new TopSession();
        }
        // These ids restrict the total-wait-time query below. That query's result is keyed by
        // session id through Collectors.toMap, which throws IllegalStateException if a session id
        // appears twice.
        List<Long> topSessionIds =
                top5EventGroupBySession.stream().map(ObHistActiveSessionStatEntity::getSessionId).collect(
                        Collectors.toList());

        // total wait time of each top session
        Map<Long, ObHistActiveSessionStatEntity.SessionIdWaitTimeUs> sessionIdWaitTimesMap =
                sessionStatMapper.listTotalWaitTimesUsInSessions(
                        context.obClusterId, context.clusterName, context.obTenantId, context.beginTimeUs,
                        context.endTimeUs, topSessionIds).
                        stream().collect(Collectors.toMap(ObHistActiveSessionStatEntity.SessionIdWaitTimeUs::getSessionId,
                        s -> s));

        // top 3 wait events of each top session
        Map<Long, List<ObHistActiveSessionStatEntity>> sessionStatEntityMap = new LinkedHashMap<>();
        // LinkedHashMap keeps sessions in the order of the first query, so the report lists them
        // in that order; one top-three query is issued per session.
        top5EventGroupBySession.forEach(session -> {
            sessionStatEntityMap.put(session.getSessionId(),
                    sessionStatMapper.getTop3EventBySessionIdEqual(
                            context.obClusterId, context.clusterName, context.obTenantId, session.getSessionId(),
                            context.beginTimeUs, context.endTimeUs));
        });

        // query total session time and elapsed_time
        SqlAuditStatSummaryEntity sqlAuditStatSummaryEntity =
                summaryDao.queryByTenant(properties.getQueryTimeout(), 0, context.obClusterId, context.clusterName,
                        context.obTenantId, context.beginTimeUs,
                        context.endTimeUs);
        // Tenant-wide SQL elapsed time in microseconds, the denominator of every session's
        // eventActivity; transform treats zero specially.
        Long sqlElapsedTime = sqlAuditStatSummaryEntity.getElapsedTimeUs();

        // Event ids from every session's top-three list are gathered, repeats included, so all
        // wait-event names come back from a single query.
        List<Long> eventIds = sessionStatEntityMap.values().stream().flatMap(Collection::stream).
                map(ObHistActiveSessionStatEntity::getEventId).collect(Collectors.toList());
        // wait event info
        Map<Long, ObWaitEventEntity> waitEventEntityMap = waitEventRepository.findByEventIdIn(eventIds).stream()
                .collect(Collectors.toMap(ObWaitEventEntity::getEventId, entity -> entity));

        TopSession topSession = new TopSession();

        // Each session entry becomes one SessionEvent through transform, in map order.
        topSession.setTopSessionEvents(sessionStatEntityMap.entrySet().stream().map(
                        stat -> transform(stat.getKey(), stat.getValue(), sessionIdWaitTimesMap, sqlElapsedTime,
                                waitEventEntityMap))
                .collect(Collectors.toList()));

        return topSession;
    }

    /**
     * Computes each top event's share of the session's own total wait time. It drops events whose
     * name was not found, and drops every event if the session has no total wait time. For
     * example, an event with 500,000 us waited in a session that waited 2,000,000 us gives
     * eventPercent 25.0.
     */
    private SessionEvent transform(Long sessionId, List<ObHistActiveSessionStatEntity> sessionStat,
                                   Map<Long, ObHistActiveSessionStatEntity.SessionIdWaitTimeUs> sessionIdWaitTimesMap,
                                   Long sqlElapsedTime,
                                   Map<Long, ObWaitEventEntity> waitEventEntityMap) {
        List<SessionEvent.Top3Event> top3Events = sessionStat.stream().filter(stat -> waitEventEntityMap.containsKey(
                                stat.getEventId())
                        && sessionIdWaitTimesMap.containsKey(sessionId)).
                map(stat -> SessionEvent.Top3Event.builder()
                        .eventName(waitEventEntityMap.get(stat.getEventId()).getEventName())
                        .eventPercent((double) stat.getDeltaTimeWaitedUs() * 100
                                / sessionIdWaitTimesMap.get(sessionId).getDeltaTimeWaitedUs())
                        .build()).collect(
                        Collectors.toList());
        // eventActivity is 0 when tenant elapsed time is zero. Otherwise, for example, 2,000,000
        // us of session wait against 8,000,000 us of elapsed time gives 25.0.
        return SessionEvent.builder().sessionId(sessionId)
                .eventActivity(sqlElapsedTime == 0 ? 0 :
                        (double) sessionIdWaitTimesMap.get(sessionId).getDeltaTimeWaitedUs() * 100
                                / sqlElapsedTime)
                .top3Events(top3Events)
                .build();
    }
}
