package com.hyphenate.easeui.domain;

/**
 * Gender of a chat user as carried in a message's "gender" attribute (0 unknown, 1 male, 2 female).
 */
public enum Gender {
    UNKNOWN(0), MALE(1), FEMALE(2);

    private final int code;

    Gender(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static Gender valueOf(int code) {
        for (Gender gender : values()) {
            if (gender.code == code) {
                return gender;
            }
        }
        return UNKNOWN;
    }
}
