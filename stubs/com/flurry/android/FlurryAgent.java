// Stand-in for the Flurry analytics SDK, which no registry here serves: its builder records nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static final class Builder {

        public Builder withLogEnabled(final boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(final boolean capture) {
            return this;
        }

        public void build(final Context context, final String apiKey) {
        }
    }
}
