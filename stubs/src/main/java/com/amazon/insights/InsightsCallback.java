// Stand-in for the Amazon Insights SDK (a server that can't be had here).
package com.amazon.insights;

public interface InsightsCallback<T> {
    void onComplete(T result);
}
