/*
 * Small string helpers: validity checks and null replacement that treat the text "null" as
 * missing, null-safe equality, detection of Chinese characters, comma joining, turning course IDs
 * into a title list through the course manager, and random file names.
 */
package com.syrarel.umooc.util;

import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 非 null, 非空, 且不是 "null"
     */
    public static boolean valid(String s) {
        // Whitespace-only text and any casing of "null", even padded as " NULL ", count as
        // invalid.
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }

    public static String replaceNull(String s) {
        return valid(s) ? s : "";
    }

    public static boolean eqStr(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean containsChinese(String s) {
        // Looks for any character in the common CJK ideograph block.
        return s != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find();
    }

    /**
     * 用逗号连接, 如 [1, 2] 得 "1,2"
     */
    public static String List2S(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) sb.append(",");
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * 课程 id 转成课程名, 用顿号连接; 找不到的 id 跳过
     */
    public static String getCourse(String[] courseIDs) {
        StringBuilder sb = new StringBuilder();
        for (String id : courseIDs) {
            // IDs are trimmed, so a string "1, 2" split on commas still finds course 2.
            StoreCourse course = ManagerFactory.managerFactory().courseManager().getStoreCourse(id.trim());
            if (course != null) {
                if (sb.length() > 0) sb.append("、");
                sb.append(course.getTitle());
            }
        }
        return sb.toString();
    }

    /**
     * 随机生成的文件名(不带扩展名)
     */
    public static String getFileName() {
        // A millisecond timestamp, an underscore, then the first 8 hex digits of a random UUID, so
        // names made in the same millisecond still differ with high probability.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
