/*
 * Turns a UTF-8 XML stream into a list of Friend objects using Android's pull parser. Each "data"
 * start tag creates a Friend. Each known child tag fills one field from the text event that
 * directly follows it. The matching "data" end tag appends the Friend to the list and drops the
 * reference.
 */
package cn.com.prinofen.openapi.gamecenter.xml;

import android.util.Xml;

import cn.com.prinofen.openapi.gamecenter.entity.Friend;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullFriendParser
{
	/**
	 * 用来解析联系人
	 * @param is 可传入一输入流
	 * @return 返回一联系人列表
	 * @throws Exception
	 */
	public List<Friend> parse(InputStream is) throws Exception {
		List<Friend> friends = null;
		Friend friend = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");
		// 产生第一个事件
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			// 判断当前事件是否为文档开始事件
			case XmlPullParser.START_DOCUMENT:
				friends = new ArrayList<Friend>(); // 初始化friends集合
				break;
			// 判断当前事件是否为标签元素开始事件
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("data")) {
					friend = new Friend();
				} else if (parser.getName().equals("userid")) {
					// 获取当前标签下的文本 由于无子标签 第一个事件必为文本事件 所以直接跳到下一个事件获取文本
					parser.next();
					// For an empty element such as <userid></userid>, the next event is the
					// END_TAG, whose getText is null, so the default id stays; the loop's next()
					// then steps past that end tag.
					String userId = parser.getText();
					if(userId != null && userId.length() != 0)
					{
						// Non-numeric text makes parseInt throw NumberFormatException, which ends
						// parse.
						friend.setUserId(Integer.parseInt(userId));
					}
				} else if (parser.getName().equals("nickname")) {
					parser.next();
					friend.setNickName(parser.getText());
				} else if (parser.getName().equals("localname")) {
					parser.next();
					friend.setLocalName(parser.getText());
				} else if (parser.getName().equals("fetionid")) {
					parser.next();
					friend.setPrinofenId(parser.getText());
				} else if (parser.getName().equals("mobileno")) {
					parser.next();
					friend.setMobileNo(parser.getText());
				} else if (parser.getName().equals("play")) {
					parser.next();
					String play = parser.getText();
					// An empty play element keeps the default flag, as userid keeps its default id.
					if(play != null && play.length() != 0)
					{
						friend.setPlayFlag(Integer.parseInt(play));
					}
				}
				break;
			// 判断当前事件是否为标签元素结束事件
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("data"))//标签结束,把当前对象添加到list队列中
				{
					// Only the closing data tag adds to the list, so there is one Friend per data
					// element, in document order.
					friends.add(friend);//将类对象添加到队列中
					friend = null;
				}
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		return friends;
	}
}
