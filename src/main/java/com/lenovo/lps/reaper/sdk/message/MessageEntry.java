/*
 * A message with an int id, a title and a content, read-only after construction. Both filling
 * constructors return early when either text is null or empty, which leaves id 0 and both texts
 * null. MessageManager uses the id as the storage key.
 */
package com.lenovo.lps.reaper.sdk.message;

import com.lenovo.lps.reaper.sdk.util.TextUtil;

import java.util.Random;

public final class MessageEntry {
    private int id;
    private String title;
    private String content;
    private Random random = new Random();

    public MessageEntry() {
    }

    public MessageEntry(int id, String title, String content) {
        if (isBlank(title, content)) {
            return;
        }
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public MessageEntry(String title, String content) {
        if (isBlank(title, content)) {
            return;
        }
        // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, so adding 1 yields 1 to 2147483647
        // without overflow, and never the 0 that a rejected entry keeps.
        this.id = random.nextInt(Integer.MAX_VALUE) + 1;
        // Line breaks are stripped from both texts before TextUtil.normalize runs on them.
        this.title = TextUtil.normalize(title.replace("\n", "").replace("", ""));
        this.content = TextUtil.normalize(content.replace("\n", "").replace("", ""));
    }

    private static boolean isBlank(String title, String content) {
        if (title == null || content == null || title.length() <= 0 || content.length() <= 0) {
            return true;
        }
        return false;
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    @Override
    public final String toString() {
        return String.format("", Integer.valueOf(this.id), this.title, this.content);
    }
}
