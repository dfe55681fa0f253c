/*
 * Integer codes for message content kinds: text, image, audio, video and text with media.
 */
package com.lenovo.imsdk.pushclient.protocol;

public class MessageType {
    
    public static final int TEXT = 0;
    
    public static final int IMAGE = 1;
    
    public static final int AUDIO = 2;
    
    public static final int VIDEO = 3;
    
    public static final int TEXT_MEDIA = 4;
}
