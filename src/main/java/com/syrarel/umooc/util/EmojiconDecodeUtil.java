/*
 * Replaces every "[emoji_HEX]" token with the character whose code point is HEX. For example,
 * "[emoji_263a]" becomes U+263A.
 */
package com.syrarel.umooc.util;

public class EmojiconDecodeUtil {
	
	public static String decode(String res){
		if(res!=null&&res.trim().length()>0){
			while(true)
			{
				final int index = res.indexOf("[emoji_");
				if(index==-1)	break;
				
				String temp = res.substring(index);
				temp = temp.substring(0,temp.indexOf("]")+1);
				String resultStr = temp.replaceAll("\\[emoji_", "").replace("]", "");
				String str = new String(new int[] {
						Integer.valueOf(resultStr, 16)
				}, 0, 1);
				// replace swaps every copy of the same token at once, so repeated tokens take one
				// loop pass.
				res = res.replace(temp, str);
			}
		}
		return res;
	}
}
