// Stand-in for NetEase NIM SDK (not served): the event of being put out of a room.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomKickOutEvent {
}
