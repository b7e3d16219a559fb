/*
 * One wait-event catalogue row: id, name and class, mapped by column name.
 */
package com.veldevel.ocp.perf.ash.entity.monitordb;

import lombok.Data;

@Data
public class ObWaitEventEntity {

    private Long eventId;

    private String eventName;

    private String eventClass;
}
