package app.norsavel.di;

import java.util.concurrent.ScheduledExecutorService;

/** Gives the kit's background work its scheduled executor. */
public interface SchedulerComponent {
  ScheduledExecutorService scheduledExecutor();
}
