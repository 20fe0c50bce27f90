// Stand-in for the chat SDK's client, with a small in-memory chat server inside it. A non-empty
// token signs in the user whose id is that token. Messages are kept per conversation with rising
// ids; a private message to the signed-in user's own id is also delivered to the receive listener
// and counts as unread. Connection results arrive on the main thread, as from a network, and a
// connect reports CONNECTING first.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Except for connect, every callback and status change here runs synchronously on the caller's
 * thread, where the real client answers asynchronously; nothing leaves the process, so no other
 * user's message ever arrives.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";

    private static RongIMClient instance;
    private static Handler handler;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private String userId;
    private int lastMessageId = 0;
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    private final Set<String> chatRooms = new HashSet<String>();

    public static void init(Context context) {
        instance = new RongIMClient();
        handler = new Handler(context.getMainLooper());
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                instance.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                    return;
                }
                instance.userId = token;
                instance.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(token);
            }
        });
    }

    public void logout() {
        userId = null;
        changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
        Log.d(TAG, "status " + status);
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private List<Message> messages(Conversation.ConversationType type, String targetId) {
        List<Message> list = conversations.get(key(type, targetId));
        if (list == null) {
            list = new ArrayList<Message>();
            conversations.put(key(type, targetId), list);
        }
        return list;
    }

    /**
     * pushContent, pushData and resultCallback are ignored here, while the real client uses the
     * first two for offline push notifications and reports the stored message to resultCallback.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        if (userId == null) {
            callback.onError(0, ErrorCode.NOT_CONNECTED);
            return;
        }
        lastMessageId++;
        Message message = new Message(lastMessageId, type, targetId, userId, System.currentTimeMillis(), content);
        messages(type, targetId).add(message);
        callback.onSuccess(lastMessageId);
        if (type == Conversation.ConversationType.PRIVATE && targetId.equals(userId)) {
            Integer unread = unreadCounts.get(key(type, targetId));
            unreadCounts.put(key(type, targetId), unread == null ? 1 : unread + 1);
            if (receiveListener != null) {
                receiveListener.onReceived(message, 0);
            }
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Integer unread = unreadCounts.get(key(type, targetId));
        callback.onSuccess(unread == null ? 0 : unread);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        unreadCounts.remove(key(type, targetId));
        callback.onSuccess(true);
    }

    /** Up to count messages older than oldestMessageId (from the newest when it is 0 or less), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> all = messages(type, targetId);
        List<Message> result = new ArrayList<Message>();
        for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
            if (oldestMessageId <= 0 || all.get(i).getMessageId() < oldestMessageId) {
                result.add(all.get(i));
            }
        }
        callback.onSuccess(result);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, 0, count, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        conversations.remove(key(type, targetId));
        unreadCounts.remove(key(type, targetId));
        callback.onSuccess(true);
    }

    /**
     * defMessageCount is only logged: the real client pulls that many recent chat room messages to
     * the receive listener on joining, but here no chat room message is ever stored or delivered.
     */
    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        chatRooms.add(chatRoomId);
        Log.d(TAG, "joined " + chatRoomId + " with " + defMessageCount + " messages");
        callback.onSuccess();
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        chatRooms.remove(chatRoomId);
        callback.onSuccess();
    }

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }
}
