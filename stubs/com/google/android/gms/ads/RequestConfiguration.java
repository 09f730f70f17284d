package com.google.android.gms.ads;

import java.util.List;

/** Stand-in for the ad network's request configuration: keeps the test device ids. */
public class RequestConfiguration {
    final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) { this.testDeviceIds = testDeviceIds; }

    public static class Builder {
        private List<String> ids = java.util.Collections.emptyList();
        public Builder setTestDeviceIds(List<String> ids) { this.ids = ids; return this; }
        public RequestConfiguration build() { return new RequestConfiguration(ids); }
    }
}
