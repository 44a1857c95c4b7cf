// Stand-in for NetEase NIM SDK (not served): the room that was entered.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomInfo {
    private final String roomId;

    public ChatRoomInfo(String roomId) {
        this.roomId = roomId;
    }
}
