package com.zalnetra.hxlsdx.ui.pycircle.model;

import java.util.ArrayList;

/**
 * 评阳圈详情 (getCommunityInfo): whether the viewer follows the author, and the comments.
 */
public class CommunityInfo {
    private int isFollowing;
    private ArrayList<Evaluate> evaluateList;

    public int isFollowing() { return isFollowing; }
    public ArrayList<Evaluate> getEvaluateList() { return evaluateList; }
}
