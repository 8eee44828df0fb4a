// Stand-in for the ShareSDK sign-in service: names the SinaWeibo platform for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

/**
 * Holds only NAME; ShareSDK's SinaWeibo extends Platform and does the sign-in itself.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
