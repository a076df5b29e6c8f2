// Stand-in for the uni-app (DCloud) runtime, a host program no registry serves: the JS callback
// that a module reports results through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Hands data to JS once. */
    void invoke(Object data);

    /** Hands data to JS and keeps the callback for later reports. */
    void invokeAndKeepAlive(Object data);
}
