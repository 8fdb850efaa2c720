/*
 * Turns HTML fragments into a full HTML5 page. createHtml wraps the text in a fixed document shell
 * after replace has swapped each <object>…</object> block, or the first <embed …> tag, for a
 * <video> or <audio> element. The media address is the text after "file=" up to the next double
 * quote, and FileUtil decides which element is built. The byte-reading helper copies a stream into
 * memory one byte at a time.
 */
package com.syrarel.umooc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Html5Util {


    /**
     * Reads until read returns -1, so the whole stream ends up in memory; the stream itself is not
     * closed here and stays with the caller.
     */
    private static byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /**
     * The shell has an empty head and an empty script element, and the rewritten fragment is
     * inserted into the body without escaping.
     */
    public static String createHtml(String htmlData) {
        StringBuffer html = new StringBuffer();
        String header = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "</head>" +
                "<body>" +
                "<script></script>";
        String bodyContent = replace(htmlData);
        String footer = "</body>" +
                "</html>";
        html.append(header + bodyContent + footer);
        return html.toString();
    }

    private static String replace(String htmlData) {
        // Searches run on a lower-cased copy so tags match in any letter case, and the positions
        // found are then used on the original text.
        int index = htmlData.toLowerCase().indexOf("<object");
        int end = htmlData.toLowerCase().indexOf("</object>");
        int embedIndex = htmlData.toLowerCase().indexOf("<embed ");
        if ((index != -1 && end != -1) || embedIndex != -1) {
            StringBuffer html = new StringBuffer();
            if (end != -1) {
                // The snippet runs from the first <object to the end of the first </object>, so
                // for <object …><param value="p.swf?file=v.mp4">…</object> the url becomes v.mp4.
                String waitReplaceStr = htmlData.substring(index, end
                        + "</object>".length());
                String url = waitReplaceStr.substring(
                        waitReplaceStr.indexOf("file=") + "file=".length(),
                        waitReplaceStr.indexOf("\"",
                                waitReplaceStr.indexOf("file=")));
                // When FileUtil accepts neither kind, html stays empty and the block is replaced
                // by nothing, so it disappears from the page.
                if (FileUtil.isVideoFile(url)) {
                    html.append("<video" + " autoplay=\"autoplay\" name='media' width=\"320\" height=\"240\" preload=\"none\" controls=\"controls\">"
                            + "<source src=\"" + url + "\" type=\"video/mp4\"></video>");
                } else if (FileUtil.isAudioFile(url)) {
                    html.append("<audio name='media' controls=\"controls\"><source src=\"" + url + "\" /></audio>");
                }
                // String.replace swaps every identical copy of the snippet, not only the first
                // one.
                htmlData = htmlData.replace(waitReplaceStr, html.toString());
            } else if (embedIndex != -1) {
                // Only the first <embed tag is taken, from its start up to its first closing >.
                String waitReplaceStr = htmlData.substring(embedIndex, htmlData.indexOf(">", embedIndex) + 1);
                String url = waitReplaceStr.substring(
                        waitReplaceStr.indexOf("file=") + "file=".length(),
                        waitReplaceStr.indexOf("\"",
                                waitReplaceStr.indexOf("file=")));
                if (FileUtil.isVideoFile(url)) {
                    html.append("<video" + " autoplay=\"autoplay\" name='media' width=\"320\" height=\"240\" preload=\"none\" controls=\"controls\">"
                            + "<source src=\"" + url + "\" type=\"video/mp4\"></video>");
                } else if (FileUtil.isAudioFile(url)) {
                    html.append("<audio name='media' controls=\"controls\"><source src=\"" + url + "\" /></audio>");
                }
                htmlData = htmlData.replace(waitReplaceStr, html.toString());
            }
            // Each recursive call handles one more <object block, and the recursion stops once
            // none is left.
            if (htmlData.toLowerCase().indexOf("<object") != -1)
                htmlData = replace(htmlData);
        }
        return htmlData;
    }

}
