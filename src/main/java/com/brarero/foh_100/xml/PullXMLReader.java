/*
 * Parses an XML stream of firmware entries into a list of FirmwareInfo objects with the Android
 * pull parser. Each "item" start tag opens a new object. The child tags name, type, desc, url, log
 * and md5 fill its fields from their text. The matching "item" end tag appends the object to the
 * list. Any exception makes the method return null, and the input stream is closed on every path.
 */
package com.brarero.foh_100.xml;

import android.util.Xml;

import com.brarero.foh_100.model.upgrade.FirmwareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取删选出来的固件信息
 */
public class PullXMLReader {

    /**
     * 具体的XML解析方法
     */
    public static List<FirmwareInfo> readFirmwareXML(InputStream is) {
        // The list is only created on the START_DOCUMENT event, which is the parser's first event,
        // so a document with no items yields an empty list rather than null.
        List<FirmwareInfo> firmwareList = null;
        // Holds the item currently open; it is null between items, so field tags outside an item
        // are ignored.
        FirmwareInfo firmware = null;
        //1.得到PullParser解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            //2.设置XML输入源
            parser.setInput(is, "UTF-8");
            //3.调用getEvent探知开始标签
            int event = parser.getEventType();
            //4.循环直到文档结束
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //现在是文档开始
                    case XmlPullParser.START_DOCUMENT:
                        //开始解析
                        //初始化JavaBean集合
                        firmwareList = new ArrayList<FirmwareInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        //先得到标签名
                        String name = parser.getName();
                        //name是否为"item"标签
                        if ("item".equalsIgnoreCase(name)) {
                            // Starts a fresh object; one that has not reached its end tag yet is
                            // discarded.
                            firmware = new FirmwareInfo();
                        } else if (firmware != null) {
                            if ("name".equalsIgnoreCase(name)) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's end tag, so the following next() call continues
                                // after the element.
                                firmware.setName(parser.nextText());
                            } else if ("type".equalsIgnoreCase(name)) {
                                firmware.setType(parser.nextText());
                            } else if ("desc".equalsIgnoreCase(name)) {
                                firmware.setDesc(parser.nextText());
                            } else if ("url".equalsIgnoreCase(name)) {
                                firmware.setUrl(parser.nextText());
                            } else if ("log".equalsIgnoreCase(name)) {
                                firmware.setLog(parser.nextText());
                            } else if ("md5".equalsIgnoreCase(name)) {
                                firmware.setMd5(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The null check keeps an "item" end tag with no matching start tag from
                        // adding anything.
                        if ("item".equalsIgnoreCase(name) && firmware != null) {
                            firmwareList.add(firmware);
                            firmware = null;
                        }
                        break;
                }
                //5.获取下一个事件类型
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failed parse, which callers can tell apart from an empty list for a
            // valid document without items.
            return null;
        } finally {
            // The finally block also runs after the return in the catch, so the stream is closed
            // on failure too.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return firmwareList;
    }
}
