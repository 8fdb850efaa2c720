// Stand-in for QQ's UiError: a failed QQ call.
package com.tencent.tauth;

public class UiError {
}
