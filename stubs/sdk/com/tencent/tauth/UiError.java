// Stand-in for the QQ Connect SDK error value (com.tencent.tauth.UiError): the app only names the type.
package com.tencent.tauth;

public class UiError {
}
