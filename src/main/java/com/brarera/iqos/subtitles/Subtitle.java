/*
 * Key and text pair, looked up by key in SubtitleResponse.getSubtitle.
 */
package com.brarera.iqos.subtitles;

class Subtitle {
    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
