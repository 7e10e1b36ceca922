// Stand-in for the Amazon Insights SDK (a server that can't be had here). Recorded events wait in
// a queue; submitEvents logs them and empties it.
package com.amazon.insights;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<Event> queue = new ArrayList<>();

    public Event createEvent(String eventType) {
        return new Event(eventType);
    }

    public synchronized void recordEvent(Event event) {
        queue.add(event);
    }

    public synchronized void submitEvents() {
        Log.i("AmazonInsights", "submitted events " + queue);
        queue.clear();
    }
}
