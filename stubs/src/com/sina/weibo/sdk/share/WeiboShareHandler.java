// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): sharing to Weibo. It takes what it is
// given, keeps it in `sent` for a test to read, and reports it sent.
package com.sina.weibo.sdk.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareHandler {
    /** Each share: {text (String), image (byte[])}. */
    public static final List<Object[]> sent = new ArrayList<>();

    public WeiboShareHandler(Context context) {
    }

    /** Answers whether the share was sent. */
    public boolean share(String text, byte[] image) {
        sent.add(new Object[]{text, image});
        return true;
    }
}
