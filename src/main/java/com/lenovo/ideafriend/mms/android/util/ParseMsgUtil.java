/*
 * Converts message text between inline emoji tags, image spans and plain Unicode characters.
 * convetToHtml first runs EmojiParser, then turns each [e]name[/e] tag whose emo_name drawable
 * exists into a square ImageSpan sized for the screen density. convertToMsg goes the other way,
 * replacing each emo image span with the Unicode characters encoded in its source name through
 * convertUnicode. formatMessage separately adds smiley spans and appellation spans to text.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.lenovo.ideafriend.mms.lenovo.util.AppellationParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseMsgUtil {
    public static CharSequence formatMessage(CharSequence text, int textSize) {
        // Smileys are added first and the appellation pass is applied to that result.
        CharSequence middile = SmileyParser.getInstance().addSmileySpans(text,false);
        return AppellationParser.getInstance().addAppellationSpans(middile, textSize);
    }
    
    public static CharSequence convertToMsg(CharSequence cs, Context mContext){
        CharSequence ssb;
        if(cs == null){
            // Null input gives an empty string rather than a builder, so callers cannot count on a
            // SpannableStringBuilder coming back.
            ssb = "";
        }else{
            ssb = new SpannableStringBuilder(cs);
            // Spans are collected once up front; because each replacement shifts later offsets,
            // each span's start and end are read from the builder inside the loop.
            ImageSpan[] spans = ((SpannableStringBuilder)ssb).getSpans(0, cs.length(), ImageSpan.class);
            Log.d("emoji","spans.lenth = "+spans.length+"cs.length() = "+cs.length());
            for(int i = 0; i < spans.length; i++){
                ImageSpan span = spans[i];
                String c = span.getSource();
                // An image span with no source name cannot be mapped back, so it stays in place.
                if(c == null){
                    continue;
                }
                int a = ((SpannableStringBuilder)ssb).getSpanStart(span);
                int b = ((SpannableStringBuilder)ssb).getSpanEnd(span);
                Log.d("emoji","c = "+c+"a = "+a+"b = "+b);
                // Only sources containing emo are converted; a negative start or end means the
                // span is no longer in the builder, so it is skipped.
                if(c.contains("emo") && a >= 0 && b >= 0){
                ((SpannableStringBuilder)ssb).replace(a, b, convertUnicode(c));
                ((SpannableStringBuilder)ssb).removeSpan(span);
                }
            }
            Log.d("emoji","ssb = "+ssb);
        }
        return ssb;
    }
    private static String convertUnicode(String emo){
        String emoji;
        // Everything after the first underscore is read as hex; example: emo_1f600 gives 1f600,
        // which is under six characters and becomes U+1F600 as a surrogate pair.
        String unicode = emo.substring(emo.indexOf("_")+1);
        // Six or more characters are read as two hex code points joined by an underscore; example:
        // 0023_20e3 becomes U+0023 followed by U+20E3.
        if(unicode.length() < 6){
            int code = Integer.parseInt(unicode, 16);
            char[] c = Character.toChars(code);
            emoji = new String(c);
        }else{
            // Two code points joined by '_'
            String[] codes = unicode.split("_");
            char[] c1 = Character.toChars(Integer.parseInt(codes[0], 16));
            char[] c2 = Character.toChars(Integer.parseInt(codes[1], 16));
            // Both char arrays are copied end to end, so a code point that needs a surrogate pair
            // keeps both halves.
            char[] c = new char[c1.length+c2.length];
            for(int j = 0; j < c1.length; j++){
                c[j] = c1[j];
            }
            for(int k = c1.length; k < c.length; k++){
                c[k] = c2[k-c1.length];
            }
            emoji = new String(c);
        }
        return emoji;
    }
    public static SpannableStringBuilder convetToHtml(String content, Context mContext){
    
    	// The non-greedy group makes two tags on one line match separately instead of one span
    	// covering both.
    	String regexStr  = "\\[e\\](.*?)\\[/e\\]";
        Pattern pattern = Pattern.compile(regexStr);
        Resources r = mContext.getResources();
        // EmojiParser runs before matching, so the tags searched are those in its output.
        content = EmojiParser.getInstance(mContext).parseEmoji(content);
        Matcher matcher = pattern.matcher(content);
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(content);
        // Example: at density 2.0 each emoji drawable is bounded to 50 by 50 pixels.
        int drawableWight = (int) (25 * mContext.getResources().getDisplayMetrics().density);
        while(matcher.find()){
        	try{
        		String str = matcher.group();
        		// Takes the text between the first ] and the last [, so [e]smile[/e] yields smile
        		// and the resource looked up is emo_smile.
        		String indent = str.substring(str.indexOf("]")+1, str.lastIndexOf("["));
        		String emoji = "emo_" + indent;
        		// getIdentifier returns 0 when no drawable has that name, which leaves the raw tag
        		// text without a span.
        		int id = r.getIdentifier(emoji, "drawable", "com.lenovo.ideafriend");
        		if(id != 0){
        			Drawable bd = r.getDrawable(id);
     				bd.setBounds(0, 0, drawableWight, drawableWight);
     				// The resource name is stored as the span source, which is what convertToMsg
     				// later reads back.
     				ImageSpan span = new ImageSpan(bd, emoji);
     				// The span covers the whole tag including its markers; the matcher offsets
     				// line up with sBuilder because both come from the same content string.
     				sBuilder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
     			}
        	} catch(Exception e){
        		// Any failure stops the loop, and spans already set on earlier matches are kept.
        		break;
        	}
        }
        return sBuilder;
    }
}
