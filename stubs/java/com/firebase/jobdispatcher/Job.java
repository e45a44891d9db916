// Stand-in for com.firebase.jobdispatcher.Job and its Builder (Firebase JobDispatcher, not served by any
// registry): only the builder calls this app makes.
package com.firebase.jobdispatcher;

/**
 * Collects the settings that GooglePlayDriver turns into one platform job. Unlike the library's
 * validator, build here checks only that a service and a tag are set.
 */
public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final int lifetime;
    final boolean recurring;
    final boolean replaceCurrent;
    final int constraints;
    final Trigger trigger;
    final RetryStrategy retryStrategy;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        lifetime = b.lifetime;
        recurring = b.recurring;
        replaceCurrent = b.replaceCurrent;
        constraints = b.constraints;
        trigger = b.trigger;
        retryStrategy = b.retryStrategy;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private boolean replaceCurrent;
        private int constraints;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int c : constraints) {
                this.constraints |= c;
            }
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
