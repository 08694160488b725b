/*
 * Parses a UTF-8 XML stream into PersonPortrait objects with Android's pull parser, one per "data"
 * element, in document order. A data start tag creates the object, the portraitType child sets its
 * type from the following text event, and the portraitStream child's Base64 text is decoded into
 * bytes. The data end tag appends the object to the list created at START_DOCUMENT.
 */
package cn.com.prinofen.openapi.gamecenter.xml;

import android.util.Base64;
import android.util.Xml;

import cn.com.prinofen.openapi.gamecenter.entity.PersonPortrait;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullPersonPortraitParser {
	/**
	 * 用来解析个人头像
	 * @param is 可传入一输入流
	 * @return 返回一个人头像列表
	 * @throws Exception
	 */
	public List<PersonPortrait> parse(InputStream is) throws Exception {
		List<PersonPortrait> personPortraits = null;
		PersonPortrait personPortrait = null;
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
				personPortraits = new ArrayList<PersonPortrait>(); // 初始化
				break;
			// 判断当前事件是否为标签元素开始事件
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("data")) {
					personPortrait = new PersonPortrait();
				} else if (parser.getName().equals("portraitType")) {
					// 获取当前标签下的文本 由于无子标签 第一个事件必为文本事件 所以直接跳到下一个事件获取文本
					parser.next();
					personPortrait.setPortraitType(parser.getText());
				} else if (parser.getName().equals("portraitStream")) {
					// Invalid Base64 text makes decode throw IllegalArgumentException, which ends
					// parse without a result.
					parser.next();
					// 解码为二进制数据
					personPortrait.setPortraitStream(Base64.decode(parser.getText(),
							Base64.DEFAULT));
				}
				break;
			// 判断当前事件是否为标签元素结束事件
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("data")) {
					personPortraits.add(personPortrait);// 将类对象添加到队列中
					personPortrait = null;
				}
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		// A stream with no data elements returns an empty list, because the list is created on the
		// first event.
		return personPortraits;
	}
}
