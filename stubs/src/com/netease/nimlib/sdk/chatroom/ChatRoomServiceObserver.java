// Stand-in for NetEase NIM SDK (not served): the app's listeners to its chat rooms' link states, kick-outs and incoming messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomServiceObserver {
    private final List<Observer<ChatRoomStatusChangeData>> statusObservers = new ArrayList<>();
    private final List<Observer<List<ChatRoomMessage>>> messageObservers = new ArrayList<>();

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        if (register) statusObservers.add(observer); else statusObservers.remove(observer);
    }

    /** No one puts a user out of a stand-in room, so this event never comes. */
    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        if (register) messageObservers.add(observer); else messageObservers.remove(observer);
    }

    void status(String roomId, StatusCode status) {
        for (Observer<ChatRoomStatusChangeData> o : new ArrayList<>(statusObservers)) o.onEvent(new ChatRoomStatusChangeData(roomId, status));
    }

    void receive(List<ChatRoomMessage> messages) {
        for (Observer<List<ChatRoomMessage>> o : new ArrayList<>(messageObservers)) o.onEvent(messages);
    }
}
