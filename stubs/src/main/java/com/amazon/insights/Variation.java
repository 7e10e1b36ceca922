// Stand-in for the Amazon Insights SDK (a server that can't be had here). The typed getters parse
// the stored text and fall back to the default where it does not parse.
package com.amazon.insights;

import java.util.Map;
import java.util.TreeMap;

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
        try {
            return Short.parseShort(variables.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getVariableAsLong(String name, long defaultValue) {
        try {
            return Long.parseLong(variables.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getVariableAsInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(variables.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getVariableAsFloat(String name, float defaultValue) {
        try {
            return Float.parseFloat(variables.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public double getVariableAsDouble(String name, double defaultValue) {
        try {
            return Double.parseDouble(variables.get(name));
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
