// Stand-in for the Easemob IM SDK (com.hyphenate.chat): chat rooms; joining succeeds at once, rooms live in memory.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> joinedRooms = new LinkedHashMap<>();

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callBack) {
        EMChatRoom room;
        synchronized (this) {
            room = joinedRooms.get(roomId);
            if (room == null) {
                room = new EMChatRoom(roomId);
                joinedRooms.put(roomId, room);
            }
        }
        if (callBack != null) {
            callBack.onSuccess(room);
        }
    }

    public synchronized void leaveChatRoom(String roomId) {
        joinedRooms.remove(roomId);
    }
}
