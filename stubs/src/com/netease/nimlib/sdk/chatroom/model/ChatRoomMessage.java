// Stand-in for NetEase NIM SDK (not served): a text message in a chat room, with the name its sender entered the room with.
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMessage {
    private final String roomId;
    private final String content;
    private String fromNick;

    public ChatRoomMessage(String roomId, String content) {
        this.roomId = roomId;
        this.content = content;
    }

    public String getSessionId() {
        return roomId;
    }

    public String getContent() {
        return content;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }
}
