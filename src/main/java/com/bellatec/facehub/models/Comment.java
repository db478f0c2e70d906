/*
 * Plain data holder for one comment: its text, creation time, like count and author details.
 */
package com.bellatec.facehub.models;

public class Comment {
    public String content;
    public long createdDate;
    public String id;  //用于点赞,delete and others
    public int thumbsUp;
    public String userId;
    public String nickname;
    public String avatar;
}
