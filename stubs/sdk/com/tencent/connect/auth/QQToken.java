// Stand-in for the QQ Connect SDK token (com.tencent.connect.auth.QQToken): handed from Tencent to
// UserInfo; the stand-in's UserInfo needs nothing from it.
package com.tencent.connect.auth;

public class QQToken {
}
