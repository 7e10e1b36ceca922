// Stand-in for the Amazon Insights SDK (a server that can't be had here).
package com.amazon.insights;

import java.util.Collections;
import java.util.Map;

public class VariationSet {
    private final Map<String, Variation> variations;

    VariationSet(String projectName, Variation variation) {
        variations = Collections.singletonMap(projectName, variation);
    }

    public Variation getVariation(String projectName) {
        return variations.get(projectName);
    }

    public int size() {
        return variations.size();
    }

    @Override
    public String toString() {
        return variations.toString();
    }
}
