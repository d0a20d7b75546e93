// Stands in for the uni-app SDK's registration exception (only what the project uses).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
