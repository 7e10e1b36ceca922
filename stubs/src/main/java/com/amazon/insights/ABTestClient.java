// Stand-in for the Amazon Insights SDK (a server that can't be had here). The A/B service: per
// project, the variables that its web console would hold, set through setConsoleVariables.
package com.amazon.insights;

import java.util.HashMap;
import java.util.Map;

public class ABTestClient {
    private static final Map<String, Map<String, String>> console = new HashMap<>();

    public static synchronized void setConsoleVariables(String projectName, Map<String, String> variables) {
        console.put(projectName, new HashMap<>(variables));
    }

    public InsightsHandler<VariationSet> getVariations(String projectName) {
        Map<String, String> variables;
        synchronized (ABTestClient.class) {
            variables = console.getOrDefault(projectName, new HashMap<>());
        }
        return new InsightsHandler<>(new VariationSet(projectName, new Variation(variables)));
    }
}
