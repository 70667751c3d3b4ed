// Stand-in for the EaseUI kit's EaseEmojicon (com.hyphenate.easeui.domain): one emoji; its text is the
// emoji character itself, so it shows in any text without images.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    private final String emojiText;

    public EaseEmojicon(String emojiText) {
        this.emojiText = emojiText;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
