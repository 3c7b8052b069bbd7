/*
 * Stand-in for the UMP SDK's ConsentRequestParameters
 * (com.google.android.ump:user-messaging-platform): the parameters of a consent info update. The
 * local UserMessagingPlatform requires consent of no one, so they change nothing.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
