/*
 * Holds one banner's data. The width and height come from the attached emoticon rather than from
 * the banner itself.
 */
package com.bellatec.facehub.models;

/**
 * A banner of the main screen: its type and content, and the emoticon it shows.
 */
public class BannerEmoticon {
    private String id, name, type, content;
    private Emoticon emoticon;

    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Emoticon getEmoticon() { return emoticon; }
    public void setEmoticon(Emoticon emoticon) { this.emoticon = emoticon; }
    /**
     * With no emoticon attached, width and height read as 0 instead of throwing.
     */
    public int getWidth() { return emoticon == null ? 0 : emoticon.getWidth(); }
    public int getHeight() { return emoticon == null ? 0 : emoticon.getHeight(); }
}
