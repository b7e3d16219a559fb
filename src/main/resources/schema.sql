-- metadb: the registered clusters, their tenants and the ASH reports
CREATE TABLE IF NOT EXISTS ob_cluster (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL,
    ob_cluster_id BIGINT NOT NULL,
    jdbc_url VARCHAR(512) NOT NULL,
    username VARCHAR(128) NOT NULL,
    password VARCHAR(128) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS ob_tenant (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    ob_tenant_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS ash_report (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    tenant_id BIGINT NOT NULL,
    name VARCHAR(256) NOT NULL,
    status VARCHAR(32) NOT NULL,
    report_size BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- monitordb: the wait-event catalogue, the ASH samples and the SQL statistics; times in microseconds
CREATE TABLE IF NOT EXISTS ob_wait_event (
    event_id BIGINT PRIMARY KEY,
    event_name VARCHAR(128) NOT NULL,
    event_class VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS ob_hist_active_session_stat_0 (
    ob_cluster_id BIGINT NOT NULL,
    cluster_name VARCHAR(128) NOT NULL,
    ob_tenant_id BIGINT NOT NULL,
    sample_time BIGINT NOT NULL,
    session_id BIGINT NOT NULL,
    event_id BIGINT NOT NULL,
    delta_time_waited_us BIGINT NOT NULL
) PARTITION BY RANGE (sample_time) (PARTITION DUMMY VALUES LESS THAN (0));

CREATE TABLE IF NOT EXISTS ob_sql_audit_stat (
    ob_cluster_id BIGINT NOT NULL,
    cluster_name VARCHAR(128) NOT NULL,
    ob_tenant_id BIGINT NOT NULL,
    collect_time_us BIGINT NOT NULL,
    sql_id VARCHAR(64) NOT NULL,
    sql_text TEXT NOT NULL,
    elapsed_time_us BIGINT NOT NULL,
    wait_time_us BIGINT NOT NULL
);
