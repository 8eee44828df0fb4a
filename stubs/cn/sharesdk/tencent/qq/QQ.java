// Stand-in for the ShareSDK sign-in service: names the QQ platform for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

/**
 * Holds only NAME; ShareSDK's QQ extends Platform and does the sign-in itself.
 */
public class QQ {

    public static final String NAME = "QQ";
}
