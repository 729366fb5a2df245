package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for EaseUI's EaseCommonUtils: the initial letter of a user, from the nickname (or the
 * user name when there is none): the first letter in upper case, or "#" when it is not A-Z.
 */
public class EaseCommonUtils {

    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNickname();
        if (name == null || name.trim().isEmpty()) {
            name = user.getUsername();
        }
        String letter = "#";
        if (name != null && !name.trim().isEmpty()) {
            char first = Character.toUpperCase(name.trim().charAt(0));
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }
}
