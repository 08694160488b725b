/*
 * Reads a UTF-8 XML stream into a list of FriendPortrait objects, one per "data" element, in
 * document order. A data start tag creates the object, the uid, portraitType and portraitStream
 * child tags fill it from the text event after each tag, and the data end tag appends it. The
 * image text is Base64 and is decoded to bytes before it is stored.
 */
package cn.com.prinofen.openapi.gamecenter.xml;

import android.util.Base64;
import android.util.Xml;

import cn.com.prinofen.openapi.gamecenter.entity.FriendPortrait;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullFriendPortraiParser
{
	/**
	 * The list is created on START_DOCUMENT, the first event a fresh parser reports, so input with
	 * no data elements returns an empty list.
	 */
	public List<FriendPortrait> parse(InputStream is) throws Exception {
		List<FriendPortrait> friendPortraits = null;
		FriendPortrait friendPortrait = null;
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
				friendPortraits = new ArrayList<FriendPortrait>(); // 初始化friendPortraits集合
				break;
			// 判断当前事件是否为标签元素开始事件
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("data")) {
					friendPortrait = new FriendPortrait();
				} else if (parser.getName().equals("uid")) {
					// 获取当前标签下的文本 由于无子标签 第一个事件必为文本事件 所以直接跳到下一个事件获取文本
					parser.next();
					// An empty uid keeps the default id; non-numeric text still throws.
					String uid = parser.getText();
					if(uid != null && uid.length() != 0)
					{
						friendPortrait.setUserId(Integer.parseInt(uid));
					}
				} else if (parser.getName().equals("portraitType")) {
					parser.next();
					friendPortrait.setPortraitType(parser.getText());
				} else if (parser.getName().equals("portraitStream")) {
					// Text that is not valid Base64 makes decode throw IllegalArgumentException,
					// which ends the parse.
					parser.next();
					//解码为二进制数据
					friendPortrait.setPortraitStream(Base64.decode(parser.getText(), 
							Base64.DEFAULT));
				}
				break;
			// 判断当前事件是否为标签元素结束事件
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("data"))
				{
					friendPortraits.add(friendPortrait);//将类对象添加到队列中
					friendPortrait = null;
				}
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		return friendPortraits;
	}
}
