/*
 * Reads event names and classes for a set of event ids. It also writes catalogue rows in one
 * batch, replacing the name and class of a row that already exists.
 */
package com.veldevel.ocp.perf.ash.access;

import com.veldevel.ocp.perf.ash.entity.monitordb.ObWaitEventEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Repository;

/**
 * The wait-event catalogue in ob_wait_event, keyed by event id.
 */
@Repository
public class ObWaitEventAccess {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    public List<ObWaitEventEntity> findByEventIdIn(Collection<Long> eventIds) {
        // An empty id set returns at once, without sending an IN () clause to the database.
        if (eventIds.isEmpty()) {
            return Collections.emptyList();
        }
        return jdbcTemplate.query("SELECT event_id, event_name, event_class FROM ob_wait_event"
                        + " WHERE event_id IN (:eventIds)", Collections.singletonMap("eventIds", eventIds),
                new BeanPropertyRowMapper<>(ObWaitEventEntity.class));
    }

    public void upsert(List<ObWaitEventEntity> events) {
        // Each entity becomes one batch entry whose eventId, eventName and eventClass properties
        // fill the named parameters. ON DUPLICATE KEY UPDATE overwrites the name and class of any
        // row whose unique key collides with the new one.
        jdbcTemplate.batchUpdate("INSERT INTO ob_wait_event (event_id, event_name, event_class)"
                        + " VALUES (:eventId, :eventName, :eventClass) ON DUPLICATE KEY UPDATE"
                        + " event_name = VALUES(event_name), event_class = VALUES(event_class)",
                SqlParameterSourceUtils.createBatch(events));
    }
}
