/*
 * Runs a fixed list of subtasks one after another, passing the Context each one returns on to the
 * next. Every run or rollback call is bounded by the subtask's own timeout in seconds. One shared
 * daemon timer thread fires the timeout; it cancels the subtask and interrupts the calling thread,
 * and the interrupt only has an effect when the subtask's code reacts to it.
 */
package com.veldevel.ocp.core.task.runtime;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.veldevel.ocp.core.task.common.Argument;
import com.veldevel.ocp.core.task.common.Context;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Subtasks run in order in the caller's thread. A subtask that throws is retried once through its
 * rollback; when that throws too, the run stops and the later subtasks do not run.
 */
@Slf4j
@AllArgsConstructor
public class Template {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setDaemon(true).build());

    private final String name;

    private final List<Subtask> subtasks;

    public void run(Argument argument) {
        Context c = new Context(argument);
        for (Subtask subtask : subtasks) {
            try {
                // The context a step returns replaces the current one, so whatever it returns,
                // even null, is what the next subtask receives.
                c = withinTimeout(subtask, subtask::run, c);
            } catch (Exception e) {
                log.warn("Subtask {} of {} failed, rolling back", subtask.getName(), name, e);
                try {
                    // After a successful rollback, its context becomes current and the loop goes
                    // on with the next subtask.
                    c = withinTimeout(subtask, subtask::rollback, c);
                } catch (Exception rollbackError) {
                    log.error("Rollback of subtask {} failed, {} stops", subtask.getName(), name, rollbackError);
                    return;
                }
            }
        }
    }

    private static Context withinTimeout(Subtask subtask, UnaryOperator<Context> step, Context c) {
        Thread caller = Thread.currentThread();
        ScheduledFuture<?> timeout = TIMER.schedule(() -> {
            subtask.cancel();
            caller.interrupt();
        }, subtask.getDefaultTimeout(), TimeUnit.SECONDS);
        try {
            return step.apply(c);
        } finally {
            timeout.cancel(false);
            // Clears any interrupt the timer set, so a timeout that fired does not leave the
            // interrupt flag set for the next step or for the caller.
            Thread.interrupted();
        }
    }
}
