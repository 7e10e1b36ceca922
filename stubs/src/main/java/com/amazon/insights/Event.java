// Stand-in for the Amazon Insights SDK (a server that can't be had here).
package com.amazon.insights;

public class Event {
    private final String eventType;

    Event(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return eventType;
    }
}
