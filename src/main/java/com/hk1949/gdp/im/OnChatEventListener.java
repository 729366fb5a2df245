/*
 * Callbacks for taps on chat titles and avatars in single and group chats, each receiving ids and
 * a Context.
 */
package com.hk1949.gdp.im;

import android.content.Context;

public interface OnChatEventListener {

    void onSingleChatTitleClick(String personId, Context context);

    void onGroupChatTitleClick(String groupNumber, Context context);

    void onSingleChatAvatarClick(String personId, String hxUserId, Context context);

    void onGroupChatAvatarClick(String groupNumber, String personId, Context context);
}
