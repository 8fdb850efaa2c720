// Stand-in for xUtils 2's RequestParams: callers only pass null, so it carries nothing.
package com.lidroid.xutils.http;

public class RequestParams {
}
