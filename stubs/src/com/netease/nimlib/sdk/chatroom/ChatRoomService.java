// Stand-in for NetEase NIM SDK (not served): a chat room is a server that can't be had: entering succeeds here, on the main thread, in a room with no messages.
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

public class ChatRoomService {
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return new AbortableFuture<EnterChatRoomResultData>() {
            private boolean aborted;

            @Override
            public void setCallback(RequestCallback<EnterChatRoomResultData> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!aborted) callback.onSuccess(new EnterChatRoomResultData(new ChatRoomInfo(data.getRoomId())));
                });
            }

            @Override
            public boolean abort() {
                aborted = true;
                return true;
            }
        };
    }

    /** Nothing to leave on a server. */
    public void exitChatRoom(String roomId) {
    }

    /** Entering never fails here. */
    public int getEnterErrorCode(String roomId) {
        return 0;
    }
}
