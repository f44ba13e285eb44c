// Stand-in for the RongCloud IM SDK entry point (io.rong.imkit.RongIM): no IM server here; connect
// succeeds locally and a message "arrives" only through the test hook receiveMessage(Message).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static RongIMClient.OnReceiveMessageListener messageListener;
    private OnReceiveUnreadCountChangedListener unreadListener;
    private int unreadCount;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    /** Reports the result on the main thread; the user id is the token itself. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        messageListener = listener;
    }

    /** No conversation screen here asks for user details, so the provider is not kept. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public void logout() {
        messageListener = null;
        unreadListener = null;
        unreadCount = 0;
    }

    /** Opening the conversation list marks everything read (count 0 is reported). */
    public void startConversationList(Context context) {
        context.startActivity(new Intent("io.rong.intent.action.CONVERSATION_LIST"));
        unreadCount = 0;
        if (unreadListener != null) {
            unreadListener.onMessageIncreased(0);
        }
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        context.startActivity(new Intent("io.rong.intent.action.PRIVATE_CHAT")
                .putExtra("targetId", targetUserId).putExtra("title", title));
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadListener = listener;
    }

    /**
     * Test hook (not in the real SDK): a message arrives. Calls the receive listener with left = 0
     * and reports the raised unread count, both on the calling thread.
     */
    public static void receiveMessage(Message message) {
        if (messageListener != null) {
            messageListener.onReceived(message, 0);
        }
        INSTANCE.unreadCount++;
        if (INSTANCE.unreadListener != null) {
            INSTANCE.unreadListener.onMessageIncreased(INSTANCE.unreadCount);
        }
    }
}
