// Stands in for the uni-app SDK: a callback into the page's script.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    /** Answers and stays usable for later answers. */
    void invokeAndKeepAlive(Object data);
}
