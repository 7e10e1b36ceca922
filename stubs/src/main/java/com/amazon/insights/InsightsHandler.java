// Stand-in for the Amazon Insights SDK (a server that can't be had here). A result that is ready at
// once: the callback is answered as soon as it is set.
package com.amazon.insights;

public class InsightsHandler<T> {
    private final T result;

    InsightsHandler(T result) {
        this.result = result;
    }

    public void setCallback(InsightsCallback<T> callback) {
        callback.onComplete(result);
    }
}
