/*
 * Serves ASH report data for debugging in two ways. getReportData loads a stored report's HTML
 * file and parses the JSON embedded in it back into an AshReport. getAshReport instead returns a
 * report assembled entirely from fixed sample values. mockAshReport drives the sample path,
 * calling one static builder per report section and setting each result on a new AshReport. The
 * sample builders share no state; only the timestamps depend on the current clock, so each call
 * yields a fresh object whose times shift with when it is built.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.performance.ReportStatus;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.perf.ash.ObAshDebugService;
import com.veldevel.ocp.perf.ash.ObAshService;
import com.veldevel.ocp.perf.ash.model.ActivityOverTime;
import com.veldevel.ocp.perf.ash.model.AshReport;
import com.veldevel.ocp.perf.ash.model.AshReportDescription;
import com.veldevel.ocp.perf.ash.model.BasicInformation;
import com.veldevel.ocp.perf.ash.model.LoadProfile;
import com.veldevel.ocp.perf.ash.model.SessionEvent;
import com.veldevel.ocp.perf.ash.model.SqlTypeStat;
import com.veldevel.ocp.perf.ash.model.TenantResourceConfig;
import com.veldevel.ocp.perf.ash.model.TopSession;
import com.veldevel.ocp.perf.ash.model.TopSql;
import com.veldevel.ocp.perf.ash.model.TopWaitEvent;
import com.veldevel.ocp.perf.ash.model.TopWaitEventSlice;
import com.veldevel.ocp.perf.ash.model.WaitEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

@Service
public class ObAshDebugServiceImpl implements ObAshDebugService {

    @Autowired
    private ObAshService ashService;

    /**
     * Takes everything after the marker text up to the first closing script tag that follows it,
     * trims the whitespace around it, and deserializes that text as an AshReport.
     */
    public AshReport getReportData(Long clusterId, Long tenantId, Long reportId) {
        try {
            Resource resource = ashService.getReport(clusterId, reportId);
            // Resource.getFile throws an IOException when the report cannot be resolved to a file
            // on disk, so the stored report must be file-backed.
            String reportStr = FileUtils.readFileToString(resource.getFile(), StandardCharsets.UTF_8);
            // The report data is embedded as a JSON literal inside the HTML report's script block
            String leftString = reportStr.substring(reportStr.indexOf(
                    "window.__OCP_REPORT_DATA =") + "window.__OCP_REPORT_DATA =".length());
            // indexOf stops at the first closing script tag after the marker, so the embedded JSON
            // must not itself contain that text.
            String data = leftString.substring(0, leftString.indexOf("</script>")).trim();
            return JsonUtils.fromJson(data, AshReport.class);
        } catch (IOException e) {
            // Any read failure surfaces as the unchecked UnexpectedException, so callers need no
            // checked-exception handling.
            throw new UnexpectedException(e);
        }
    }

    /**
     * Describes a successful report covering the twelve minutes before now; each timestamp calls
     * now() separately, so the begin, end and generate times can differ slightly from one another.
     */
    private static AshReportDescription buildDescription() {
        return AshReportDescription.builder().clusterName("clusterName")
                .clusterId(1L)
                .creator("creator")
                .beginReportTime(OffsetDateTime.now().minusMinutes(12))
                .endReportTime(OffsetDateTime.now())
                .generateTime(OffsetDateTime.now())
                .obClusterId(1L)
                .obTenantId(1L)
                .tenantName("tenantName")
                .reportSize(1024L)
                .taskInstanceId(1L)
                .id(1L)
                .status(ReportStatus.SUCCESSFUL)
                .name("report")
                .tenantId(1L)
                .build();
    }

    private static BasicInformation buildBasicInformation() {
        TenantResourceConfig tenantResourceConfig = new TenantResourceConfig();
        List<TenantResourceConfig.TenantResourceConfigInServer> configs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // memstoreLimitByte is 1 << 30 = 1073741824 in int arithmetic, while the active limit
            // uses 1L << 31 = 2147483648 because the int shift 1 << 31 would wrap to -2147483648.
            TenantResourceConfig.TenantResourceConfigInServer config =
                    TenantResourceConfig.TenantResourceConfigInServer.builder()
                    .unitConfigStr("3C5G")
                    .memstoreLimitByte(1 << 30)
                    .activeMemstoreLimitByte(1L << 31)
                    .zone("zone" + i)
                    .ip("127.0.0." + i)
                    .replicaType("FULL")
                    .build();
            configs.add(config);

        }
        tenantResourceConfig.setTenantResourceConfigInServerList(configs);

        return BasicInformation.builder()
                .obVersion("3.1.1")
                .sampleCount(123L)
                .replicaNum(3L)
                .primaryZone("z1,z2,z3")
                .locality("f@z1,f@z2,f@z3")
                .avgActiveSession(14D)
                .tenantResourceConfig(tenantResourceConfig)
                .createTime(OffsetDateTime.now())
                .mode(TenantMode.MYSQL)
                .tenantName("tenantName")
                .build();
    }

    /**
     * Builds count events named event0, event1 and so on, with classes class0, class1 and so on;
     * every event carries the same percentages, and a count of zero returns an empty list.
     */
    private static List<WaitEvent> buildWaitEvent(long count) {

        List<WaitEvent> topEvents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            WaitEvent event = WaitEvent.builder().eventName("event" + i).eventClassName("class" + i)
                    .eventPercent(23.53)
                    .avgActiveSession(12.53)
                    .waitActivity(12.4)
                    .build();
            topEvents.add(event);
        }
        return topEvents;
    }

    private static TopWaitEvent buildTopWaitEvent() {
        TopWaitEvent topWaitEvent = new TopWaitEvent();

        // The top list holds five events, event0 through event4.
        topWaitEvent.setTopEvents(buildWaitEvent(5L));

        return topWaitEvent;
    }

    private static LoadProfile buildLoadProfile() {

        LoadProfile loadProfile = new LoadProfile();
        List<SqlTypeStat> sqlTypeStats = new ArrayList<>();
        // Activity ratio and average active sessions both run from 1.0 to 5.0 across the five
        // entries, each with 100 distinct SQL ids and the select type.
        for (int i = 0; i < 5; i++) {
            SqlTypeStat sqlTypeStat = SqlTypeStat.builder()
                    .activityRatio((double) i + 1)
                    .avgActiveSession((double) i + 1)
                    .distinctSqlIds(100L)
                    .sqlType("select")
                    .build();
            sqlTypeStats.add(sqlTypeStat);

        }
        loadProfile.setSqlTypeStats(sqlTypeStats);
        return loadProfile;
    }

    private static TopSql buildTopSql() {
        TopSql topSql = new TopSql();
        List<TopSql.SqlStatWithEvent> sqlStats = new ArrayList<>();
        // Five entries with ids ending in 0 to 4, texts "select 10" to "select 14" through string
        // concatenation, ratios 1.0 to 5.0 and average active sessions 10 to 14.
        for (int i = 0; i < 5; i++) {
            TopSql.SqlStatWithEvent sqlStat = TopSql.SqlStatWithEvent.builder()
                    .elapsedTimeRatio((double) i + 1)
                    .eventTimeRatio((double) i + 1)
                    .sqlId("xxxxxxxx" + i)
                    .sqlText("select 1" + i)
                    .avgActiveSession(10D + i)
                    .build();
            sqlStats.add(sqlStat);
        }
        topSql.setTopSqlByEvent(sqlStats);
        return topSql;
    }

    private static TopSession buildTopSession() {
        TopSession topSession = new TopSession();
        List<SessionEvent> topSessionEvents = new ArrayList<>();
        // Session i gets id i and activity i, plus the same three events event0 to event2 with
        // percentages 0, 1 and 2.
        for (int i = 0; i < 5; i++) {
            List<SessionEvent.Top3Event> top3Events = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                top3Events.add(SessionEvent.Top3Event.builder().eventName("event" + j)
                        .eventPercent((double) j).build());
            }
            SessionEvent sessionEvent = SessionEvent.builder().sessionId((long) i).eventActivity((double) i)
                    .top3Events(top3Events).build();
            topSessionEvents.add(sessionEvent);
        }
        topSession.setTopSessionEvents(topSessionEvents);
        return topSession;
    }

    private static ActivityOverTime buildActivityOverTime() {
        ActivityOverTime overTime = new ActivityOverTime();
        List<TopWaitEventSlice> sliceList = new ArrayList<>();
        long now = TimeUtils.toUs(OffsetDateTime.now());
        // one minute in microseconds
        final long ONE_MINUTE = 60 * 1000 * 1000L;
        // Worked example: i = 0 starts ten minutes before now and i = 9 starts one minute before
        // now, so the last slice ends exactly at now.
        for (int i = 0; i < 10; i++) {
            // Slice i starts 10 - i minutes before now. The ten slices therefore cover the ten
            // minutes before now back to back, each listing three wait events.
            TopWaitEventSlice slice = TopWaitEventSlice.builder().startTimeUs(now - (10 - i) * ONE_MINUTE)
                    .durationTime(ONE_MINUTE).avgActiveSessions(13.4)
                    .topWaitEvents(buildWaitEvent(3L)).build();
            sliceList.add(slice);

        }
        overTime.setSliceList(sliceList);
        return overTime;
    }

    @Override
    public AshReport getAshReport() {
        // Ignores any stored report and returns a newly built sample report on every call.
        return mockAshReport();
    }

    /**
     * Public and static so the sample report can be built without a Spring context; the section
     * order does not matter because each builder is independent.
     */
    public static AshReport mockAshReport() {
        AshReport ashReport = new AshReport();

        ashReport.setDescription(buildDescription());
        ashReport.setBasicInformation(buildBasicInformation());
        ashReport.setTopWaitEvent(buildTopWaitEvent());
        ashReport.setTopLoadProfile(buildLoadProfile());
        ashReport.setTopSql(buildTopSql());
        ashReport.setTopSession(buildTopSession());
        ashReport.setActivityOverTime(buildActivityOverTime());

        return ashReport;
    }
}
