/*
 * Builds a list of PersonInfo objects from a UTF-8 XML stream read with Android's pull parser.
 * Each "data" element becomes one PersonInfo: its start tag creates the object, each known child
 * tag fills one field from the text event right after the tag, and its end tag appends the object
 * to the list. Numeric fields are read with Integer.parseInt.
 */
package cn.com.prinofen.openapi.gamecenter.xml;

import android.util.Xml;

import cn.com.prinofen.openapi.gamecenter.entity.PersonInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullPersonInfoParser
{
	/**
	 * 用来解析个人信息
	 * @param is 可传入一输入流
	 * @return 返回一个人信息列表
	 * @throws Exception
	 */
	
	public List<PersonInfo> parse(InputStream is) throws Exception {
		List<PersonInfo> personInfos = null;
		PersonInfo personInfo = null;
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
				personInfos = new ArrayList<PersonInfo>(); // 初始化personInfos集合
				break;
			// 判断当前事件是否为标签元素开始事件
			case XmlPullParser.START_TAG:
				// Child tags are matched by exact, case-sensitive name; any other tag, along with
				// its text, is skipped.
				if (parser.getName().equals("data")) {
					personInfo = new PersonInfo();
				} else if (parser.getName().equals("userid")) {
					// 获取当前标签下的文本 由于无子标签 第一个事件必为文本事件 所以直接跳到下一个事件获取文本
					parser.next();
					// An empty element such as <userid></userid> puts the parser on its END_TAG,
					// where getText is null, so the default id stays; the loop's next() then moves
					// past that end tag.
					String userId = parser.getText();
					if(userId != null && userId.length() != 0)
					{
						personInfo.setUserId(Integer.parseInt(userId));
					}
				} else if (parser.getName().equals("localname")) {
					parser.next();
					personInfo.setLocalName(parser.getText());
				} else if (parser.getName().equals("nickname")) {
					parser.next();
					personInfo.setNickName(parser.getText());
				} else if (parser.getName().equals("fetionid")) {
					parser.next();
					// The fetionid text is stored through setPrinofenId.
					personInfo.setPrinofenId(parser.getText());
				} else if (parser.getName().equals("mobileno")) {
					parser.next();
					personInfo.setMobileNo(parser.getText());
				} else if (parser.getName().equals("type")) {
					parser.next();
					String type = parser.getText();
					// Empty type and sex keep their defaults, as userid does; non-numeric text still throws.
					if(type != null && type.length() != 0)
					{
						personInfo.setType(Integer.parseInt(type));
					}
				}else if (parser.getName().equals("sex")) {
					parser.next();
					String sex = parser.getText();
					if(sex != null && sex.length() != 0)
					{
						personInfo.setSex(Integer.parseInt(sex));
					}
				}
				break;
			// 判断当前事件是否为标签元素结束事件
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("data"))//当标签结束队,该元素本身的所有属性均被填好,把当前类添加到list队列中
				{
					// The list gets one entry per closing data tag, in document order; once
					// personInfo is cleared, this loop no longer changes the entry it added.
					personInfos.add(personInfo);
					personInfo = null;//该对象不再用
				}
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		return personInfos;
	}
}
