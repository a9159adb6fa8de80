/*
 * Checks that stopping the core service while task-creation jobs are still queued on the task
 * manager's handler leaves no task created. The handler is held busy by a job waiting on a latch.
 * The service is destroyed, the latch is released, and then a marker job is posted and awaited.
 * Because a handler runs its jobs in posting order, every queued create job has run by the time
 * mUpdateTasks is checked.
 */
package com.cyrero.movebond.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    // the core service stops while its tasks' create jobs still wait on the busy task thread:
    // once that thread is done, no task is left created
    @Test
    public void serviceStoppedBeforeTasksAreCreatedLeavesNoneRunning() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        // The handler is a private field, so it is read by reflection.
        Handler thread = ReflectionHelpers.getField(tasks, "mHandler");
        CountDownLatch busy = new CountDownLatch(1);
        thread.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        CoreService core = (CoreService) AndroidHost.service(CoreService.class.getName());
        core.onDestroy();
        busy.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // The marker job runs after every job posted before it, so its countdown means the queue
        // ahead of it has drained.
        thread.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        for (Task task : tasks.mUpdateTasks) {
            assertFalse(task.toString(), task.isCreated());
        }
    }
}
