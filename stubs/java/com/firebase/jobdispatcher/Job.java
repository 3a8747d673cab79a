// Stand-in for Firebase JobDispatcher's Job, which is not available here.
// Build one with FirebaseJobDispatcher.newJobBuilder().
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final String tag;
    private final Class<? extends JobService> service;
    private final boolean recurring;
    private final boolean replaceCurrent;

    private Job(Builder builder) {
        this.tag = builder.tag;
        this.service = builder.service;
        this.recurring = builder.recurring;
        this.replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Class<? extends JobService> getService() {
        return service;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private boolean recurring;
        private boolean replaceCurrent;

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

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * Lifetime is ignored in this stub; the library keeps it on the job.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Constraints are ignored here; the library keeps them.
         */
        public Builder addConstraint(int constraint) {
            return this;
        }

        /**
         * The trigger is ignored here; the library keeps it.
         */
        public Builder setTrigger(JobTrigger trigger) {
            return this;
        }

        /** Throws IllegalStateException when the tag or the service is missing. */
        public Job build() {
            if (tag == null || service == null) {
                throw new IllegalStateException("A job needs a tag and a service");
            }
            return new Job(this);
        }
    }
}
