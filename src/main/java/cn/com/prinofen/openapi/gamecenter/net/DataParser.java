/*
 * Builds the XML request bodies for the game center calls and returns them as strings. Each public
 * method opens its own XmlSerializer over a fresh StringWriter and writes a declaration. It then
 * writes a root element holding a user/accessToken block, followed by that call's own data part.
 * Finally it closes the document and passes the text to deleteXmlHeader, which cuts the
 * declaration off. No fields are shared, so the builders can be called in any order. Values go in
 * as element text or attributes, which the serializer escapes for XML.
 */
package cn.com.prinofen.openapi.gamecenter.net;

import android.util.Xml;

import cn.com.prinofen.openapi.gamecenter.entity.BillResult;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 拼接各接口请求参数的xml
 *
 */
public class DataParser {
    
    /**
     * 删除xml文件的头部声明
     */
    private static String deleteXmlHeader(String xmlStr) {
        // indexOf returns -1 when there is no "?>", so headerEnd becomes 0 and the whole string is
        // kept. Otherwise headerEnd points at the '>'.
        int headerEnd = xmlStr.indexOf("?>") + 1;
        // Skips past the '>' of the declaration. For "<?xml ...?><config>", "?>" starts at 9,
        // headerEnd is 10, and the result begins at 11 with "<config>".
        return (xmlStr.substring(headerEnd+1));
    }

    /**
     * 拼接上传积分接口的xml
     */
    public static String createReportIntegralParams(String appId, String score,
            String time, String type, String osversion, String version,
            String oemtag, String area, String token, String sign)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // A new writer and serializer per call keeps one request's output apart from another's,
        // and the text is read back only after endDocument.
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        // The declaration written here is stripped again by deleteXmlHeader, so callers get a body
        // that starts at the root tag.
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>
            // The access token travels as the text of user/accessToken, ahead of the request data,
            // and every builder in this class repeats this block.
            xlmGen.startTag(null, "user");  // <user>
                xlmGen.startTag(null, "accessToken");
                    xlmGen.text(token);
                xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");  // </user>
            // Only one item is written per call, so a report carries a single score with its appId
            // and timestamp.
            xlmGen.startTag(null, "scoreItems");  // <scoreItems>
                xlmGen.startTag(null, "item");   // <item>
                xlmGen.startTag(null, "appId");     //<appId>
                    xlmGen.text(appId);
                xlmGen.endTag(null, "appId");     //</appId>
                xlmGen.startTag(null, "score");
                    xlmGen.text(score);
                xlmGen.endTag(null, "score");
                xlmGen.startTag(null, "timestamp");
                    xlmGen.text(time);
                xlmGen.endTag(null, "timestamp");
                xlmGen.endTag(null, "item");   // </item>
            xlmGen.endTag(null, "scoreItems");  // </scoreItems>
            xlmGen.startTag(null, "client");  // <client>
                // Client details are attributes, which XmlSerializer accepts only right after
                // startTag and before any text or child tag, so these calls must stay directly
                // after startTag for client.
                xlmGen.attribute(null, "type", type);
                xlmGen.attribute(null, "osversion", osversion);
                xlmGen.attribute(null, "version", version);
                xlmGen.attribute(null, "oemtag", oemtag);
                xlmGen.attribute(null, "area", area);
            xlmGen.endTag(null, "client");  // </client>
            xlmGen.startTag(null, "sign");  // <sign>
                // The signature is the value attribute of an otherwise empty sign element, written
                // last inside config.
                xlmGen.attribute(null, "value", sign);
            xlmGen.endTag(null, "sign");  // </sign>
        xlmGen.endTag(null, "config");  // </config>
        // endDocument closes anything still open and flushes, so sw holds the full text only after
        // this call.
        xlmGen.endDocument();
        // Returns the body without its declaration, starting at the config tag.
        return deleteXmlHeader(sw.toString());
    }
    /**
     * 拼接获取 积分排行榜的xml
     */
    public static String createGetRankListParams( String appId,String type, String osversion,
            String version, String oemtag, String area, String token,String curlistpage,String pagesize )
            throws IllegalArgumentException, IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>
            xlmGen.startTag(null, "user");  // <user>
                xlmGen.startTag(null, "accessToken");
                    xlmGen.text(token);
                xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");  // </user>
            // Here data wraps only appId, unlike the score report, which nests it in
            // scoreItems/item.
            xlmGen.startTag(null, "data");  // <data>
                xlmGen.startTag(null, "appId");   // <appId>
                    xlmGen.text(appId);
                xlmGen.endTag(null, "appId");   // </appId>
            xlmGen.endTag(null, "data");  // </data>
            xlmGen.startTag(null, "client");  // <client>
                xlmGen.attribute(null, "type", type);
                xlmGen.attribute(null, "osversion", osversion);
                xlmGen.attribute(null, "version", version);
                xlmGen.attribute(null, "oemtag", oemtag);
                xlmGen.attribute(null, "area", area);
                // Paging values sit on client as attributes next to the device fields and are
                // passed through as strings, so for page 2 with 20 rows the caller supplies "2"
                // and "20". This request has no sign element.
                xlmGen.attribute(null, "curlistpage", curlistpage);
                xlmGen.attribute(null, "pagesize", pagesize);
            xlmGen.endTag(null, "client");  // </client>
        xlmGen.endTag(null, "config");  // </config>
        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }
    /**
     * 创建获取自己的头像的xml
     */
    public static String creatGetPortraitParams(String accessTokenValue,
            String portraitType, String size)
            throws IllegalArgumentException, IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>

            xlmGen.startTag(null, "user");
                xlmGen.startTag(null, "accessToken");
                    xlmGen.text(accessTokenValue);
                xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");

            // Portrait type and size go as the text of separate elements under data, and the user
            // is identified only by the token above.
            xlmGen.startTag(null, "data");
                xlmGen.startTag(null, "portraitType");
                xlmGen.text(portraitType);
                xlmGen.endTag(null, "portraitType");
                xlmGen.startTag(null, "size");
                    xlmGen.text(size);
                xlmGen.endTag(null, "size");
            xlmGen.endTag(null, "data");
        xlmGen.endTag(null, "config");  // </config>

        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }
    /**
     * 创建获取好友的头像的xml
     */
    public static String creatGetFriendsPortraitParams(String accessTokenValue,
            String portraitType, String size,ArrayList<String> userId)
            throws IllegalArgumentException, IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>

            xlmGen.startTag(null, "user");
                xlmGen.startTag(null, "accessToken");
                    xlmGen.text(accessTokenValue);
                xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");

            xlmGen.startTag(null, "data");
                xlmGen.startTag(null, "portraitType");
                xlmGen.text(portraitType);
                xlmGen.endTag(null, "portraitType");
                xlmGen.startTag(null, "size");
                    xlmGen.text(size);
                xlmGen.endTag(null, "size");
                // The friendsUid element is always written. With an empty list it stays empty, and
                // a null list throws NullPointerException at isEmpty.
                xlmGen.startTag(null, "friendsUid");
                if (!userId.isEmpty()) {
                    StringBuffer friendUserId = new StringBuffer();
                // Joins ids with commas and skips the separator after the last index, so
                // ["a","b","c"] gives "a,b,c" and a single id gives just that id.
                for (int i = 0; i < userId.size(); i++) {
                    friendUserId.append(userId.get(i));
                    if (i != userId.size()-1) {
                        friendUserId.append(",");
                    }
                }
                xlmGen.text(friendUserId.toString());
                }
                xlmGen.endTag(null, "friendsUid");
            xlmGen.endTag(null, "data");
        xlmGen.endTag(null, "config");  // </config>

        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }
    /**
     * 创建获取好友信息的xml
     */
    public static String creatGetFriendsParams(String accessTokenValue)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // Only the token is sent, and the root holds user with no data part.
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>
            xlmGen.startTag(null, "user");
                xlmGen.startTag(null, "accessToken");
                    xlmGen.text(accessTokenValue);
                xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");
        xlmGen.endTag(null, "config");  // </config>

        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }

    /**
     * 创建上传账单的xml
     */
    public static String createBillParams(String accessTokenValue, String appid, String sn,
            String startTime, String endTime, String masterid, ArrayList<String> playerIds,
            String state, ArrayList<BillResult> lis) throws IllegalArgumentException,
            IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>
            xlmGen.startTag(null, "user");
            xlmGen.startTag(null, "accessToken");
            xlmGen.text(accessTokenValue);
            xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");
            xlmGen.startTag(null, "data");
                xlmGen.startTag(null, "sn");
                xlmGen.text(sn);
                xlmGen.endTag(null, "sn");
                xlmGen.startTag(null, "appid");
                xlmGen.text(appid);
                xlmGen.endTag(null, "appid");
                xlmGen.startTag(null, "starttime");
                xlmGen.text(startTime);
                xlmGen.endTag(null, "starttime");
                xlmGen.startTag(null, "endtime");
                xlmGen.text(endTime);
                xlmGen.endTag(null, "endtime");
                xlmGen.startTag(null, "masterid");
                xlmGen.text(masterid);
                xlmGen.endTag(null, "masterid");
                // playerid uses the same comma join as friendsUid, so ["p1","p2"] gives "p1,p2",
                // while an empty list leaves the element empty and a null list throws at isEmpty.
                xlmGen.startTag(null, "playerid");
                StringBuffer friendUserId = new StringBuffer();
                if (!playerIds.isEmpty()) {
                    for (int i = 0; i < playerIds.size(); i++) {
                        friendUserId.append(playerIds.get(i));
                        if (i != playerIds.size() - 1) {
                            friendUserId.append(",");
                        }
                    }
                    xlmGen.text(friendUserId.toString());
                }
                xlmGen.endTag(null, "playerid");
                xlmGen.startTag(null, "state");
                xlmGen.text(state);
                xlmGen.endTag(null, "state");
                // Writes one result element per BillResult, in list order, each with creditor,
                // debtor and amount. An empty list yields an empty results element.
                xlmGen.startTag(null, "results");
                for (int i = 0; i < lis.size(); i++) {
                    xlmGen.startTag(null, "result");
                    BillResult billResult  = lis.get(i);
                    xlmGen.startTag(null, "creditor");
                    xlmGen.text(billResult.getCreditor());
                    xlmGen.endTag(null, "creditor");
                    xlmGen.startTag(null, "debtor");
                    xlmGen.text(billResult.getDebtor());
                    xlmGen.endTag(null, "debtor");
                    xlmGen.startTag(null, "amount");
                    // Amount becomes text through String.valueOf, so it is sent in Java's default
                    // string form for its type.
                    xlmGen.text(String.valueOf(billResult.getAmount()));
                    xlmGen.endTag(null, "amount");
                    xlmGen.endTag(null, "result");
                }
                xlmGen.endTag(null, "results");
            xlmGen.endTag(null, "data");
        xlmGen.endTag(null, "config");  // </config>
        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }

    /** 创建分享应用的xml */
    public static String createShareBesides(String accessTokenValue, String category, String type,
            String range, String author, String title, String content, String source,
            String thumburi, String uri, String clienttype, String version,
            String broadcastcontent, String sharetype) throws IllegalArgumentException,
                IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        xlmGen.startTag(null, "config");   // <config>
            xlmGen.startTag(null, "user");
            xlmGen.startTag(null, "accessToken");
            xlmGen.text(accessTokenValue);
            xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");
            // All thirteen share fields become child elements of data in parameter order, each as
            // plain text.
            xlmGen.startTag(null, "data");
                // The tag is spelled categroy and carries the category argument. The tag name is
                // part of what is sent, so changing it changes the request.
                xlmGen.startTag(null, "categroy");
                xlmGen.text(category);
                xlmGen.endTag(null, "categroy");
                xlmGen.startTag(null, "type");
                xlmGen.text(type);
                xlmGen.endTag(null, "type");
                xlmGen.startTag(null, "range");
                xlmGen.text(range);
                xlmGen.endTag(null, "range");
                xlmGen.startTag(null, "author");
                xlmGen.text(author);
                xlmGen.endTag(null, "author");
                xlmGen.startTag(null, "title");
                xlmGen.text(title);
                xlmGen.endTag(null, "title");
                xlmGen.startTag(null, "content");
                xlmGen.text(content);
                xlmGen.endTag(null, "content");
                xlmGen.startTag(null, "source");
                xlmGen.text(source);
                xlmGen.endTag(null, "source");
                xlmGen.startTag(null, "thumburi");
                xlmGen.text(thumburi);
                xlmGen.endTag(null, "thumburi");
                xlmGen.startTag(null, "uri");
                xlmGen.text(uri);
                xlmGen.endTag(null, "uri");
                xlmGen.startTag(null, "clienttype");
                xlmGen.text(clienttype);
                xlmGen.endTag(null, "clienttype");
                xlmGen.startTag(null, "version");
                xlmGen.text(version);
                xlmGen.endTag(null, "version");
                xlmGen.startTag(null, "broadcastcontent");
                xlmGen.text(broadcastcontent);
                xlmGen.endTag(null, "broadcastcontent");
                xlmGen.startTag(null, "sharetype");
                xlmGen.text(sharetype);
                xlmGen.endTag(null, "sharetype");
            xlmGen.endTag(null, "data");
        xlmGen.endTag(null, "config");  // </config>
        xlmGen.endDocument();
        return deleteXmlHeader(sw.toString());
    }

    /** 创建向好友发送消息的xml */
    public static String createSendMsgToFriends(String accessTokenValue, String toUserid, String url,
            String name, String thumb, String source, String desc, String text, String sendMsgTime,
            String supportList) throws IllegalArgumentException, IllegalStateException, IOException {
        StringWriter sw = new StringWriter();
        XmlSerializer xlmGen = Xml.newSerializer();
        xlmGen.setOutput(sw);
        xlmGen.startDocument("UTF-8", false);
        // Unlike the other builders, the root here is message rather than config.
        xlmGen.startTag(null, "message");   
            xlmGen.startTag(null, "user");
            xlmGen.startTag(null, "accessToken");
            xlmGen.text(accessTokenValue);
            xlmGen.endTag(null, "accessToken");
            xlmGen.endTag(null, "user");
            xlmGen.startTag(null, "data");
                // toUserid is written as given, with no comma join as in the friend portrait and
                // bill requests.
                xlmGen.startTag(null, "toUserid");
                xlmGen.text(toUserid);
                xlmGen.endTag(null, "toUserid");
                xlmGen.startTag(null, "url");
                xlmGen.text(url);
                xlmGen.endTag(null, "url");
                xlmGen.startTag(null, "name");
                xlmGen.text(name);
                xlmGen.endTag(null, "name");
                xlmGen.startTag(null, "thumb");
                xlmGen.text(thumb);
                xlmGen.endTag(null, "thumb");
                // The source parameter is written to the element named source.
                xlmGen.startTag(null, "source");
                xlmGen.text(source);
                xlmGen.endTag(null, "source");
                xlmGen.startTag(null, "desc");
                xlmGen.text(desc);
                xlmGen.endTag(null, "desc");
                xlmGen.startTag(null, "text");
                xlmGen.text(text);
                xlmGen.endTag(null, "text");
                xlmGen.startTag(null, "sendMsgTime");
                xlmGen.text(sendMsgTime);
                xlmGen.endTag(null, "sendMsgTime");
                // supportList is written as one text value that the caller has already formed.
                xlmGen.startTag(null, "supportList");
                xlmGen.text(supportList);
                xlmGen.endTag(null, "supportList");
            xlmGen.endTag(null, "data");
        xlmGen.endTag(null, "message");
        xlmGen.endDocument();
        // Strips the declaration as the other builders do, so the result starts at the message
        // tag.
        return deleteXmlHeader(sw.toString());
    }
}
