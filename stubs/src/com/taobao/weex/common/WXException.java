// Stands in for the uni-app SDK's registration exception.
package com.taobao.weex.common;

public class WXException extends Exception {
}
