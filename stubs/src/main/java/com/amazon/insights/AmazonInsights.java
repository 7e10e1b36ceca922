// Stand-in for the Amazon Insights SDK (a server that can't be had here). Builds the A/B and event
// clients that work against this stand-in's own console (see ABTestClient) and log.
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {
    private final ABTestClient abTestClient = new ABTestClient();
    private final EventClient eventClient = new EventClient();

    public static InsightsOptions newOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        return new InsightsOptions();
    }

    public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
        return new InsightsCredentials();
    }

    public static AmazonInsights newInstance(InsightsCredentials credentials, Context context, InsightsOptions options) {
        return new AmazonInsights();
    }

    public ABTestClient getABTestClient() {
        return abTestClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
