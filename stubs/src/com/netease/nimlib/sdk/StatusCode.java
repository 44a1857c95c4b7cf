// Stand-in for NetEase NIM SDK (not served): the states of the link to the chat server.
package com.netease.nimlib.sdk;

public enum StatusCode { UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED }
