// Stand-in for the Amazon Insights SDK (a server that can't be had here). The A/B service: per
// project, the variables that its web console would hold, set through setConsoleVariables.
package com.amazon.insights;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ABTestClient {
    private static final Map<String, Map<String, String>> console = new HashMap<>();

    public static void setConsoleVariables(String projectName, Map<String, String> variables) {
        console.put(projectName, variables);
    }

    /** The Variation keeps its own copy of what the console holds now. */
    public InsightsHandler<VariationSet> getVariations(String projectName) {
        Map<String, String> variables = console.getOrDefault(projectName, Collections.emptyMap());
        return new InsightsHandler<>(new VariationSet(projectName, new Variation(variables)));
    }
}
