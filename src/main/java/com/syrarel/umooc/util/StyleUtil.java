/*
 * Supplies the sizes, colors and spacing for the course learn page, and wraps HTML fragments into
 * full pages for display. initialize turns the dip constants into pixels and must run before the
 * margin and spacing getters return anything but zero. checkSettingUpdate can later replace the
 * text size with one chosen by a stored font preference. styleHtmlContent reads none of the stored
 * fields and only builds a string.
 */
package com.syrarel.umooc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrarel.umooc.LEIApplication;

public class StyleUtil {
	/**
	 * Values are in dip. Margin and spacing are converted to pixels in initialize, but the text
	 * sizes are returned as the raw numbers.
	 */
	private static final int COURSE_LEARN_PAGE_MARGIN_DIP = 10;
	private static final int COURSE_LEARN_PAGE_SPACING_DIP = 5;
	private static final int COURSE_LEARN_PAGE_TEXT_SIZE_DIP = 17;
	private static final int COURSE_LEARN_PAGE_BUTTON_TEXT_SIZE_DIP = 20;
	
	/**
	 * These stay zero until initialize runs.
	 */
	private static int mCourseLearnPageMargin = 0;
	private static int mCourseLearnPageSpacing = 0;
	private static float mCourseLearnPageTextSize = 0;
	
	public static void initialize(Context context) {
		mCourseLearnPageMargin = MetrisUtil.dip2Pixel(context, COURSE_LEARN_PAGE_MARGIN_DIP);
		mCourseLearnPageSpacing = MetrisUtil.dip2Pixel(context, COURSE_LEARN_PAGE_SPACING_DIP);
		// The text size is stored without conversion, so 17 stays 17 on every screen density.
		mCourseLearnPageTextSize = COURSE_LEARN_PAGE_TEXT_SIZE_DIP;
	}
	
	public static int getLearnPageMargin() {
		return mCourseLearnPageMargin;
	}
	
	public static int getLearnPageSpacing() {
		return mCourseLearnPageSpacing;
	}
	
	public static float getLearnPageLineSpacing() {
		return 4f;
	}
	
	public static int getLearnPageTextColor() {
		return 0xFF555555;
	}
	
	public static int getLearnPageLinkTextColor() {
		return 0xFF2E9D5A;
	}
	
	public static int getLearnPageCorrectTextColor() {
		return 0xFF2E9D5A;
	}
	
	public static int getLearnPageWrongTextColor() {
		return 0xFFB33A3E;
	}
	
	public static int getLearnPageSelectedTextColor() {
		return 0xFF2771B3;
	}
	
	public static float getLearnPageTextSize() {
		return mCourseLearnPageTextSize;
	}
	
	/**
	 * Returns the constant directly, so the font preference has no effect on button text.
	 */
	public static float getLearnPageButtonTextSize() {
		return COURSE_LEARN_PAGE_BUTTON_TEXT_SIZE_DIP;
	}
	
	/**
	 * Maps the stored font setting to a size: 0 gives 16, 1 gives 17 (a missing key defaults to
	 * 1), and 2 gives 18. Any other value keeps the current size.
	 */
	public static void checkSettingUpdate(Context context) {
		SharedPreferences sp = LEIApplication.getInstance().getSharePref("BankAppSharedPreference");
		int settingFont = sp.getInt("BankAppSharedPreferenceKeySettingFont", 1);

		if (settingFont == 0) {
			mCourseLearnPageTextSize = 16;
		}
		else if (settingFont == 1) {
			mCourseLearnPageTextSize = COURSE_LEARN_PAGE_TEXT_SIZE_DIP;
		}
		else if (settingFont == 2) {
			mCourseLearnPageTextSize = 18;
		}
	}

	/**
	 * Builds a whole page around bodyHTML. A non-null css replaces the three default stylesheet
	 * links with a single asset reference. jQuery is then added, and the body goes inside a
	 * full-width div that hides horizontal overflow.
	 */
	public static String styleHtmlContent(String bodyHTML, String css) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<!DOCTYPE html>");
		buffer.append("<head>");
		buffer.append("<meta name = \"viewport\" content = \"width=device-width, initial-scale=1\"/>");
		buffer.append("</head>");
		if (css != null) {
			String tmpJs = String.format("<script type='text/javascript' src='file:///android_asset/%s'></script>", css);
			buffer.append(tmpJs);
		} else {
			String tmpCss = "<link rel='stylesheet' type='text/css' href='file:///android_asset/css/ocware.css'/>";
			buffer.append(tmpCss);
			tmpCss = "<link rel='stylesheet' type='text/css' href='file:///android_asset/css/reset.css'/>";
			buffer.append(tmpCss);
			tmpCss = "<link rel='stylesheet' type='text/css' href='file:///android_asset/mathquill-0.9.1/mathquill.css'/>";
			buffer.append(tmpCss);
		}
		buffer.append("<style>");
		// Limits every element to 99.5% width and lets height follow, so wide images shrink
		// instead of causing horizontal scrolling.
		buffer.append(" *{max-width:99.5% !important; height:auto !important;}");
		buffer.append("</style>");
		String js = "<script type='text/javascript' src='file:///android_asset/js/jquery.min.js'></script>";
		if (js != null) {
			buffer.append(js);
		}
		buffer.append("</head>");
		buffer.append("<body>");
		buffer.append("<div style='width:100%; overflow-x:hidden' id='stylewidth'>");
		buffer.append(bodyHTML);
		buffer.append("</div>");
		buffer.append("</body>");
		buffer.append("</html>");
		// Runs when parsed and gives every img a click handler. A tap then navigates to
		// image-preview: followed by that image's src.
		buffer.append("<script> function registerImageClickAction(){var imgs=document.getElementsByTagName('img');var length=imgs.length;for(var i=0;i<length;i++){img=imgs[i];img.onclick=function(){window.location.href='image-preview:'+this.src}}} registerImageClickAction();</script>");
		return buffer.toString();
	}
}
