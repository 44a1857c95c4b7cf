// Stand-in for NetEase NIM UIKit (not served): the kit's record of the room entered; the stand-in room has nothing to keep.
package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

public class NimUIKit {
    public static void enterChatRoomSuccess(EnterChatRoomResultData result, boolean independent) {
    }

    public static void exitedChatRoom(String roomId) {
    }
}
