/*
 * Defers one of two actions behind a Runnable, chosen by the constructor used: finishing a
 * scheduled job, or adding a provider to a lazily built set. The kind field set by each
 * constructor selects the branch in run, and target and payload hold the two objects that branch
 * needs.
 */
package app.upload;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import components.ComponentRuntime;
import components.LazySet;

import inject.Provider;

import java.util.Set;

public final class DeferredRunnable implements Runnable {
    /**
     * 0 means the job branch; any other value takes the set branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DeferredRunnable(JobInfoSchedulerService jobInfoSchedulerService, JobParameters jobParameters) {
        this.kind = 0;
        this.target = jobInfoSchedulerService;
        this.payload = jobParameters;
    }

    public DeferredRunnable(LazySet lazySet, Provider provider) {
        this.kind = 1;
        this.target = lazySet;
        this.payload = provider;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    JobService service = (JobInfoSchedulerService) this.target;
                    JobParameters params = (JobParameters) this.payload;
                    int marker = JobInfoSchedulerService.s;
                    // Passing false tells the job scheduler the job need not be rescheduled.
                    service.jobFinished(params, false);
                    return;
                }
            default:
                {
                    LazySet lazySet = (LazySet) this.target;
                    Provider provider = (Provider) this.payload;
                    Object value = provider;
                    int marker = ComponentRuntime.initMarker;
                    // Locking the set keeps the null check and the add together.
                    synchronized (lazySet) {
                        Set set;
                        if (lazySet.actualSet == null) {
                            // until the set is materialized, the provider itself is stored
                            set = lazySet.providers;
                        } else {
                            set = lazySet.actualSet;
                            // Once the real set exists, the provider is resolved at once and its
                            // value is added instead.
                            value = provider.get();
                        }
                        set.add(value);
                    }
                    return;
                }
        }
    }
}
