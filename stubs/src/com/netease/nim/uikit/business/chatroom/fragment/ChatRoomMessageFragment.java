// Stand-in for NetEase NIM UIKit (not served): a chat room's message list with an input row; it shows the messages
// that reach the room after it is bound and the ones sent from here.
package com.netease.nim.uikit.business.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public class ChatRoomMessageFragment extends Fragment {
    private String roomId;
    private LinearLayout list;
    private final Observer<List<ChatRoomMessage>> incoming = messages -> {
        for (ChatRoomMessage m : messages) if (m.getSessionId().equals(roomId)) show(m);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext()), input = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        EditText text = new EditText(inflater.getContext());
        Button send = new Button(inflater.getContext());
        send.setText("发送");
        send.setOnClickListener(v -> send(text));
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        input.addView(send);
        root.addView(input);
        return root;
    }

    /** Binds the list to a room: from now on its messages are shown. */
    public void init(String roomId) {
        this.roomId = roomId;
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incoming, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incoming, false);
    }

    private void send(EditText text) {
        String content = text.getText().toString().trim();
        if (roomId == null || content.isEmpty()) return;
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, content);
        // Unlike the kit, which lists a sent message at once and marks it if sending fails, this
        // stub adds it only on success and drops failures silently, leaving the text in the box.
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                text.setText("");
                show(message);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private void show(ChatRoomMessage m) {
        if (list == null) return;
        TextView row = new TextView(list.getContext());
        row.setText(m.getFromNick() == null ? m.getContent() : m.getFromNick() + "：" + m.getContent());
        list.addView(row);
    }
}
