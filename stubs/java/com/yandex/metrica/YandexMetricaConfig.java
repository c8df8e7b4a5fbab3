/*
 * Stand-in for the AppMetrica (Yandex Metrica) SDK, which no registry here serves. Its service
 * can't be reached, so activation and each report are written as one log line, tag "AppMetrica".
 */
package com.yandex.metrica;

public class YandexMetricaConfig {
    final String apiKey;
    final boolean crashReporting;
    final boolean nativeCrashReporting;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.mApiKey;
        crashReporting = builder.mCrashReporting;
        nativeCrashReporting = builder.mNativeCrashReporting;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String mApiKey;
        private boolean mCrashReporting = true;
        private boolean mNativeCrashReporting = true;

        private Builder(String apiKey) {
            mApiKey = apiKey;
        }

        public Builder withCrashReporting(boolean enabled) {
            mCrashReporting = enabled;
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            mNativeCrashReporting = enabled;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
