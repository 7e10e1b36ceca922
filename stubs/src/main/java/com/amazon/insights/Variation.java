// Stand-in for the Amazon Insights SDK (a server that can't be had here). The typed getters parse
// the stored text and fall back to the default where it does not parse.
package com.amazon.insights;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class Variation {
    private final Map<String, String> variables;

    Variation(Map<String, String> variables) {
        this.variables = new TreeMap<>(variables);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableAsString(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public short getVariableAsShort(String name, short defaultValue) {
        return parsed(name, Short::valueOf, defaultValue);
    }

    public long getVariableAsLong(String name, long defaultValue) {
        return parsed(name, Long::valueOf, defaultValue);
    }

    public int getVariableAsInt(String name, int defaultValue) {
        return parsed(name, Integer::valueOf, defaultValue);
    }

    public float getVariableAsFloat(String name, float defaultValue) {
        return parsed(name, Float::valueOf, defaultValue);
    }

    public double getVariableAsDouble(String name, double defaultValue) {
        return parsed(name, Double::valueOf, defaultValue);
    }

    private <T> T parsed(String name, Function<String, T> parse, T defaultValue) {
        try {
            return parse.apply(variables.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public boolean getVariableAsBoolean(String name, boolean defaultValue) {
        String value = variables.get(name);
        return "true".equalsIgnoreCase(value) || (!"false".equalsIgnoreCase(value) && defaultValue);
    }

    @Override
    public String toString() {
        return variables.toString();
    }
}
