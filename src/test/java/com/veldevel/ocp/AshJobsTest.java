/*
 * Runs the ASH report jobs end to end on a real database. It recreates the test database,
 * registers clusters whose own databases hold a wait-event catalogue, and seeds samples and SQL
 * statistics for one tenant over a fixed window. It then checks each report section, storage and
 * download, window validation, report retention, the catalogue sync and partition rollover. The
 * shared context is filled once in monitoringRows and read by most tests, and one test shifts its
 * window and restores it. The partition test is ordered last because it drops partitions.
 */
package com.veldevel.ocp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.common.time.Interval;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.perf.ash.StoreReportService;
import com.veldevel.ocp.perf.ash.internal.ObAshProperties;
import com.veldevel.ocp.perf.ash.internal.ObAshServiceImpl;
import com.veldevel.ocp.perf.ash.internal.operator.SessionOperator;
import com.veldevel.ocp.perf.ash.internal.operator.TopSqlOperator;
import com.veldevel.ocp.perf.ash.internal.operator.WaitEventOperator;
import com.veldevel.ocp.perf.ash.internal.scheduled.ObWaitEventSyncSchedule;
import com.veldevel.ocp.perf.ash.metadb.dao.AshReportMapper;
import com.veldevel.ocp.perf.ash.model.AshReport;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.model.TopSql;
import com.veldevel.ocp.perf.ash.model.WaitEvent;
import com.veldevel.ocp.service.partition.PartitionRolloverService;
import com.veldevel.ocp.service.partition.policy.NaturalTimePartitionRolloverPolicy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

// The jobs against a fresh ocp_ash_test database on the local MariaDB
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"ocp.perf.ash.earliest-analyse-time=3", "ocp.perf.ash.report-dir=target/reports"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AshJobsTest {

    // Points at the server without a database, so databases can be dropped and created before the
    // application connects.
    static final String ROOT_URL = "jdbc:mariadb://localhost:3306/";

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    TestRestTemplate rest;

    // Built by hand instead of from a task Context; monitoringRows sets its public fields
    // directly.
    GenerateAshReportContext context = new GenerateAshReportContext();

    // Runs before the Spring context starts, so each run begins without the previous database. The
    // datasource URL then has the driver create the database on first connect.
    @DynamicPropertySource
    static void freshDatabase(DynamicPropertyRegistry registry) throws SQLException {
        try (Connection connection = DriverManager.getConnection(ROOT_URL, "root", "")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS ocp_ash_test");
        }
        registry.add("spring.datasource.url", () -> ROOT_URL + "ocp_ash_test?createDatabaseIfNotExist=true");
    }

    // A stand-in cluster with its own wait-event catalogue and one tenant, 1001
    long registerCluster(String name, long obClusterId, String catalogue) {
        // Each cluster gets its own database named after it, dropped first so a rerun finds no
        // leftover table. catalogue is raw SQL value tuples inserted as they stand.
        String db = "ocp_ash_test_" + name;
        jdbc.execute("DROP DATABASE IF EXISTS " + db);
        jdbc.execute("CREATE DATABASE " + db);
        jdbc.execute("CREATE TABLE " + db + ".wait_event_catalog (event_id BIGINT, event_name TEXT, event_class TEXT)");
        jdbc.execute("INSERT INTO " + db + ".wait_event_catalog VALUES " + catalogue);
        // The registered JDBC URL points at that cluster's database, which holds the catalogue the
        // sync test expects to be copied.
        jdbc.update("INSERT INTO ob_cluster (name, ob_cluster_id, jdbc_url, username) VALUES (?, ?, ?, 'root')",
                name, obClusterId, ROOT_URL + db);
        // Reads back the id of the newest ob_cluster row, which is the one just inserted.
        long clusterId = jdbc.queryForObject("SELECT MAX(id) FROM ob_cluster", Long.class);
        jdbc.update("INSERT INTO ob_tenant (cluster_id, ob_tenant_id, name) VALUES (?, 1001, 't')", clusterId);
        return clusterId;
    }

    // In 15 minutes: session 14 waits 300us on e1 and 900us on e2, session 12 500us on e3; SQL1 takes
    // 2000us and waits 1200us, SQL2, 2us later, takes 2000us and never waits.
    @BeforeAll
    void monitoringRows() {
        // The report cluster's own catalogue holds only e1. Names e2 and e3 exist only in
        // ob_wait_event, yet the section tests expect them.
        context.clusterId = registerCluster("report", 7, "(1, 'e1', 'C1')");
        context.tenantId = jdbc.queryForObject("SELECT MAX(id) FROM ob_tenant", Long.class);
        context.obClusterId = 7L;
        context.clusterName = "report";
        context.obTenantId = 1001L;
        // The window ends five minutes ago and spans 900,000,000us, fifteen minutes, which is the
        // divisor in every expected average active session value.
        context.endTimeUs = TimeUtils.toUs(OffsetDateTime.now().minusMinutes(5));
        long t = context.beginTimeUs = context.endTimeUs - 900_000_000L;
        jdbc.update("INSERT INTO ob_wait_event VALUES (1, 'e1', 'C1'), (2, 'e2', 'C2'), (3, 'e3', 'C3')");
        // Session 13's sample sits exactly at endTimeUs, the excluded end, so it must not count.
        // The three counted samples total 1700us of waiting, 900us of it on e2.
        jdbc.update("INSERT INTO ob_hist_active_session_stat_0 VALUES (7, 'report', 1001, ?, 14, 1, 300),"
                + " (7, 'report', 1001, ?, 14, 2, 900), (7, 'report', 1001, ?, 12, 3, 500),"
                + " (7, 'report', 1001, ?, 13, 1, 10000)", t, t, t + 1, context.endTimeUs);
        // SQL2 sits 2us after the start so that shifting the start by 2us leaves only SQL2, which
        // has no wait time.
        jdbc.update("INSERT INTO ob_sql_audit_stat VALUES (7, 'report', 1001, ?, 'SQL1', 'select 1', 2000, 1200),"
                + " (7, 'report', 1001, ?, 'SQL2', 'select 2', 2000, 0)", t, t + 2);
    }

    // Needs no seeded data: five sessions with three events each. Slices are counted by start time
    // against the half-open range of the report's own description, so the check holds whatever
    // window the mock picks.
    @Test
    void mockReportHasTopEventsAndSlicesInItsWindow() {
        AshReport report = rest.getForObject("/api/v1/ash/mock-report", AshReport.class);
        assertEquals(List.of(3, 3, 3, 3, 3), report.getTopSession().getTopSessionEvents().stream()
                .map(session -> session.getTop3Events().size()).collect(Collectors.toList()));
        long begin = TimeUtils.toUs(report.getDescription().getBeginReportTime());
        long end = TimeUtils.toUs(report.getDescription().getEndReportTime());
        assertEquals(10, report.getActivityOverTime().getSliceList().stream()
                .filter(slice -> slice.getStartTimeUs() >= begin && slice.getStartTimeUs() < end).count());
    }

    // Runs the schedule's template with its own argument directly. Event ids 101 and 201 exist
    // only in the two new catalogues, so finding both in ob_wait_event shows each cluster was
    // read.
    @Test
    void syncScheduleCopiesEveryClusterCatalogue() {
        registerCluster("c1", 1, "(101, 'c1 event', 'C1 class')");
        registerCluster("c2", 2, "(201, 'c2 event', 'C2 class')");
        ObWaitEventSyncSchedule schedule = new ObWaitEventSyncSchedule();
        schedule.getTemplate().run(schedule.getArgument());
        assertEquals(List.of("c1 event C1 class", "c2 event C2 class"), jdbc.queryForList("SELECT CONCAT(event_name,"
                + " ' ', event_class) FROM ob_wait_event WHERE event_id IN (101, 201) ORDER BY event_id", String.class));
    }

    // Posts a report request with the context window converted from microseconds to UTC times and
    // returns the new id. Callers read the row's status at once, so generation is expected to be
    // done when the request returns.
    Long startReport(String name) {
        return rest.postForObject("/api/v1/ash/clusters/{c}/tenants/{t}/reports?name={n}&startTime={s}&endTime={e}",
                null, Long.class, context.clusterId, context.tenantId, name, TimeUtils.usToUtc(context.beginTimeUs),
                TimeUtils.usToUtc(context.endTimeUs));
    }

    // The stored size must equal the downloaded HTML's byte count, and the data endpoint must
    // return the same report. It must have SQL1 first, two sessions because session 13 lies
    // outside the window, and three wait events.
    @Test
    void reportIsStoredDownloadedAndReadBack() {
        Long reportId = startReport("r1");
        Map<String, Object> row = jdbc.queryForMap("SELECT status, report_size FROM ash_report WHERE id = ?", reportId);
        assertEquals("SUCCESSFUL", row.get("status"));
        String html = rest.getForObject("/api/v1/ash/clusters/{c}/reports/{r}", String.class, context.clusterId, reportId);
        assertEquals(row.get("report_size"), (long) html.getBytes().length);
        // The page carries the report JSON as a script assignment that begins with the description
        // member.
        assertTrue(html.contains("window.__OCP_REPORT_DATA = {\"description\":"));
        AshReport report = rest.getForObject("/api/v1/ash/clusters/{c}/tenants/{t}/reports/{r}/data", AshReport.class,
                context.clusterId, context.tenantId, reportId);
        assertEquals("r1", report.getDescription().getName());
        assertEquals(2, report.getTopSession().getTopSessionEvents().size());
        assertEquals("SQL1", report.getTopSql().getTopSqlByEvent().get(0).getSqlId());
        assertEquals(3, report.getTopWaitEvent().getTopEvents().size());
    }

    // reportDir is pointed beneath a regular file so the report directory cannot be created, and
    // the report must then end FAILED. The finally restores the directory for later tests.
    @Test
    void reportThatCannotBeStoredEndsFailed(@Autowired StoreReportService storeReportService) {
        ReflectionTestUtils.setField(storeReportService, "reportDir", "pom.xml/reports");
        try {
            assertEquals("FAILED", jdbc.queryForObject("SELECT status FROM ash_report WHERE id = ?", String.class,
                    startReport("unwritable")));
        } finally {
            ReflectionTestUtils.setField(storeReportService, "reportDir", "target/reports");
        }
    }

    // Each window must fail with a message naming its rule: 61 minutes exceeds the maximum, and
    // ten minutes four days back falls outside the 3-day limit set by earliest-analyse-time.
    // Thirty seconds is below the minimum, while 30 minutes passes.
    @Test
    void windowIsChecked(@Autowired ObAshProperties properties) {
        Instant now = Instant.now();
        Map.of(new Interval(now.minusSeconds(3660), now), "maximum",
                new Interval(now.minusSeconds(4 * 86400), now.minusSeconds(4 * 86400 - 600)), "3 days",
                new Interval(now.minusSeconds(30), now), "minimum").forEach((window, error) -> assertTrue(
                assertThrows(IllegalArgumentException.class, () -> properties.checkQueryParam(window))
                        .getMessage().contains(error)));
        properties.checkQueryParam(new Interval(now.minusSeconds(1800), now));
    }

    // Two reports get rows and files, and only the one aged 91 days must lose both. The id query
    // starts at oldId so reports created by other tests do not count.
    @Test
    void retentionRemovesOldReports(@Autowired AshReportMapper mapper, @Autowired ObAshServiceImpl service,
                                    @Autowired StoreReportService storeReportService) throws Exception {
        long oldId = mapper.insert(context.clusterId, context.tenantId, "old");
        long newId = mapper.insert(context.clusterId, context.tenantId, "new");
        jdbc.update("UPDATE ash_report SET create_time = NOW() - INTERVAL 91 DAY WHERE id = ?", oldId);
        File oldFile = storeReportService.getReportFile("ash-report", oldId);
        FileUtils.touch(oldFile);
        FileUtils.touch(storeReportService.getReportFile("ash-report", newId));
        service.removeExpiredReports();
        assertEquals(List.of(newId), jdbc.queryForList("SELECT id FROM ash_report WHERE id >= ?", Long.class, oldId));
        assertFalse(oldFile.exists());
        assertTrue(storeReportService.getReportFile("ash-report", newId).exists());
    }

    // Within session 14, e2 has 900 of 1200us, giving 75.0, and e1 has 300, giving 25.0; e3 is all
    // of session 12's 500us. Both sessions' activity divides by the same 4000us, 1200 giving 30.0
    // and 500 giving 12.5. Sessions and events are listed largest first.
    @Test
    void sessionSection(@Autowired SessionOperator operator) {
        assertEquals(List.of("14 30.0 [e2 75.0, e1 25.0]", "12 12.5 [e3 100.0]"),
                operator.generateReport(context).getTopSessionEvents().stream().map(
                        s -> s.getSessionId() + " " + s.getEventActivity() + " " + s.getTop3Events().stream()
                                .map(e -> e.getEventName() + " " + e.getEventPercent()).collect(Collectors.toList()))
                        .collect(Collectors.toList()));
    }

    // SQL2, which never waits, is left out. Tenant totals of 4000us elapsed and 1200us wait give
    // SQL1 50.0 and 100.0, and its 2000us over the 900,000,000us window gives the average.
    @Test
    void topSqlSection(@Autowired TopSqlOperator operator) {
        assertEquals(List.of(TopSql.SqlStatWithEvent.builder().sqlId("SQL1").sqlText("select 1").elapsedTimeRatio(50.0)
                .eventTimeRatio(100.0).avgActiveSession(2000 / 900e6).build()),
                operator.generateReport(context).getTopSqlByEvent());
    }

    // e2 leads with 900 of the 1700us waited, about 52.9 percent. Its waitActivity of 22.5 is 900
    // over the same 4000us base as session activity.
    @Test
    void waitEventSection(@Autowired WaitEventOperator operator) {
        assertEquals(WaitEvent.builder().eventName("e2").eventClassName("C2").eventPercent(900 * 100 / 1700.0)
                .waitActivity(22.5).avgActiveSession(900 / 900e6).build(),
                operator.generateReport(context).getTopEvents().get(0));
    }

    // A start 2us later excludes both early samples and SQL1, leaving only SQL2 without waits, and
    // both sections then leave their lists null. The finally restores the shared start for later
    // tests.
    @Test
    void windowWithoutSamplesOrWaitsGivesEmptySections(@Autowired SessionOperator sessions,
                                                       @Autowired TopSqlOperator sqls) {
        context.beginTimeUs += 2;
        try {
            assertNull(sessions.generateReport(context).getTopSessionEvents());
            assertNull(sqls.generateReport(context).getTopSqlByEvent());
        } finally {
            context.beginTimeUs -= 2;
        }
    }

    // Runs last: applying the policy ten days on drops today's partition
    @Test
    @Order(Integer.MAX_VALUE)
    void partitionsAreKeptDaily(@Autowired PartitionRolloverService service,
                                @Autowired NaturalTimePartitionRolloverPolicy policy) {
        OffsetDateTime today = OffsetDateTime.now(ZoneOffset.UTC);
        String partitions = "SELECT partition_name FROM information_schema.partitions WHERE table_schema ="
                + " DATABASE() AND table_name = 'ob_hist_active_session_stat_0' ORDER BY partition_ordinal_position";
        // The table starts with DUMMY, then nine daily partitions from today through today + 8,
        // each named P plus the UTC day as year, month and day.
        List<String> expected = new ArrayList<>(List.of("DUMMY"));
        for (int day = 0; day <= 8; day++) {
            expected.add(String.format("P%tY%<tm%<td", today.plusDays(day)));
        }
        assertEquals(expected, jdbc.queryForList(partitions, String.class));
        // Applied ten days on, the first three partitions must be DUMMY and those for days 7 and
        // 8. DUMMY stays while the partitions for days 0 to 6 are dropped.
        service.apply(policy, today.plusDays(10).toInstant());
        assertEquals(List.of("DUMMY", expected.get(8), expected.get(9)),
                jdbc.queryForList(partitions, String.class).subList(0, 3));
    }
}
