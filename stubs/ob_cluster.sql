-- Stand-in for a registered database cluster. A cluster is a host and is not rebuilt here: this is
-- a MariaDB database of its own holding the cluster's wait-event catalogue (event id, name, class),
-- and the metadb rows that register it (its JDBC URL, user and password) with one tenant.
-- Load it once the service has started (schema created): mariadb -uroot < stubs/ob_cluster.sql
CREATE DATABASE IF NOT EXISTS ob_stub_cluster;

CREATE TABLE IF NOT EXISTS ob_stub_cluster.wait_event_catalog (
    event_id BIGINT PRIMARY KEY,
    event_name VARCHAR(128) NOT NULL,
    event_class VARCHAR(64) NOT NULL
);

REPLACE INTO ob_stub_cluster.wait_event_catalog (event_id, event_name, event_class) VALUES
    (1, 'row lock wait', 'APPLICATION'),
    (2, 'log file sync', 'COMMIT'),
    (3, 'data block read', 'USER_IO'),
    (4, 'latch wait', 'CONCURRENCY'),
    (5, 'network wait', 'NETWORK');

INSERT INTO ocp_ash.ob_cluster (name, ob_cluster_id, jdbc_url, username, password)
SELECT 'stub_cluster', 1, 'jdbc:mariadb://localhost:3306/ob_stub_cluster', 'root', '' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM ocp_ash.ob_cluster WHERE name = 'stub_cluster');

INSERT INTO ocp_ash.ob_tenant (cluster_id, ob_tenant_id, name)
SELECT c.id, 1001, 'stub_tenant' FROM ocp_ash.ob_cluster c
WHERE c.name = 'stub_cluster' AND NOT EXISTS (SELECT 1 FROM ocp_ash.ob_tenant t WHERE t.cluster_id = c.id);
