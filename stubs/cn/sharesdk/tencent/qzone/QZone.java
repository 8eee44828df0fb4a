// Stand-in for the ShareSDK sign-in service: names the QZone platform for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

/**
 * Holds only NAME; ShareSDK's QZone extends Platform and does the sign-in itself.
 */
public class QZone {

    public static final String NAME = "QZone";
}
