// Stand-in for NetEase NIM SDK (not served): with no server, no status change or kick-out ever arrives, so observers are not kept.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

public class ChatRoomServiceObserver {
    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
    }
}
