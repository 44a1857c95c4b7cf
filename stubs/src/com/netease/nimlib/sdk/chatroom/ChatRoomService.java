// Stand-in for NetEase NIM SDK (not served): chat rooms kept in this process instead of on NetEase's server. Each instance is one
// client (NIMClient's is the app's user); a client enters a room, sends to it, and the other clients in the room receive it.
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomService {
    /** The clients in each room, by room id. */
    private static final Map<String, List<ChatRoomService>> rooms = new HashMap<>();
    /** The rooms this client is in, with the name and picture it entered with. */
    private final Map<String, EnterChatRoomData> entered = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Enters the room (reporting connecting, logging in, logged in); the result comes on the main thread. */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        // Ignores retryCount, which the SDK uses to retry a failed entry; here entering cannot
        // fail.
        return new Future<EnterChatRoomResultData>() {
            @Override
            void run(RequestCallback<EnterChatRoomResultData> callback) {
                for (StatusCode s : new StatusCode[]{StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.LOGINED}) status(data.getRoomId(), s);
                synchronized (rooms) {
                    entered.put(data.getRoomId(), data);
                    List<ChatRoomService> in = rooms.computeIfAbsent(data.getRoomId(), k -> new ArrayList<>());
                    if (!in.contains(ChatRoomService.this)) in.add(ChatRoomService.this);
                }
                callback.onSuccess(new EnterChatRoomResultData(new ChatRoomInfo(data.getRoomId())));
            }
        };
    }

    /** Sends to the room this message was made for; every other client in the room receives it. Fails (code 404) outside the room. */
    public AbortableFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        // Ignores resend, which the SDK uses to mark a message being sent again.
        return new Future<Void>() {
            @Override
            void run(RequestCallback<Void> callback) {
                List<ChatRoomService> others;
                synchronized (rooms) {
                    EnterChatRoomData me = entered.get(message.getSessionId());
                    if (me == null) {
                        callback.onFailed(404);
                        return;
                    }
                    message.setFromNick(me.getNick());
                    others = new ArrayList<>(rooms.get(message.getSessionId()));
                }
                others.remove(ChatRoomService.this);
                for (ChatRoomService other : others) other.receive(message);
                callback.onSuccess(null);
            }
        };
    }

    /** Leaves the room. */
    public void exitChatRoom(String roomId) {
        synchronized (rooms) {
            entered.remove(roomId);
            List<ChatRoomService> in = rooms.get(roomId);
            if (in != null) in.remove(this);
        }
        status(roomId, StatusCode.UNLOGIN);
    }

    /** Entering never fails here. */
    public int getEnterErrorCode(String roomId) {
        return 0;
    }

    /** What this client's observers hear of; only the app's client (NIMClient's) has them. */
    private void receive(ChatRoomMessage message) {
        if (this == NIMClient.getService(ChatRoomService.class))
            main.post(() -> NIMClient.getService(ChatRoomServiceObserver.class).receive(Collections.singletonList(message)));
    }

    private void status(String roomId, StatusCode status) {
        if (this == NIMClient.getService(ChatRoomService.class)) NIMClient.getService(ChatRoomServiceObserver.class).status(roomId, status);
    }

    /** A request run on the main thread once its callback is set, unless aborted first. */
    private abstract class Future<T> implements AbortableFuture<T> {
        private boolean aborted;

        abstract void run(RequestCallback<T> callback);

        @Override
        public void setCallback(RequestCallback<T> callback) {
            main.post(() -> {
                if (!aborted) run(callback);
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }
}
