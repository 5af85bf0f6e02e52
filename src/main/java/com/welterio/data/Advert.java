/*
 * Serializable pop-up advert payload with a message type, text content, an image path and an apply
 * path.
 */
package com.welterio.data;

import java.io.Serializable;

/**
 * 弹窗广告
 */
public class Advert implements Serializable {

    private static final long serialVersionUID = -3025655082697661870L;
    public int MsgType;
    public String content;
    public String imgPath;
    public String applyPath;
}
