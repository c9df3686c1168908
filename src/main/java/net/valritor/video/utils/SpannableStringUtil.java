/*
 * Turns text carrying @-user tags into a SpannableString in which each tag shrinks to its name.
 * The name is drawn as a blue bitmap by getNameBitmap and covered by an ImageSpan plus a
 * ClickSpan, and the result is shown on whichever view the constructor received. setAtImageSpan2
 * finds tags with a regex, while setAtImageSpan3 splits on the closing mark. Both rebuild the text
 * as piece, name, piece, name and record each name's offsets in a Content. Text without the
 * markers is set unchanged.
 */
package net.valritor.video.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valritor.video.R;
import net.valritor.video.bean.Content;

/**
 * Renders user tags of the form 凵@name凵id乄 as blue name images inside a TextView or EditText.
 */
public class SpannableStringUtil {
    /**
     * Each constructor sets only one of editText and textView, so at most one view receives the
     * text and supplies the bitmap's text size.
     */
    private EditText editText;
    private TextView textView;
    private Activity context;
    private Activity contentTo;

    public SpannableStringUtil(Activity context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public SpannableStringUtil(Activity context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    public SpannableStringUtil(Activity context, Activity contentTo, EditText editText) {
        this.context = context;
        this.editText = editText;
        this.contentTo = contentTo;
    }




    /**
     * 解析带 @用户 标记的文本并显示到控件上
     *
     * @param str 原文本
     */
    public void setAtImageSpan2(String str) {

        ArrayList<Content> contents = new ArrayList<>();
        if (str.contains("凵@") && str.contains("乄")) {
            StringBuffer resultContent = new StringBuffer();
            // Splitting on the tag pattern gives the plain pieces between tags. split drops
            // trailing empty strings, so text that ends in a tag, or holds only tags, yields fewer
            // pieces than tags; the missing pieces count as empty below.
            String[] stts = str.split("(凵){1}(@){1}[^(凵|乄)]*(凵){1}[0-9]*(乄){1}");
            ArrayList<String> strsm  = new ArrayList<>() ;
            // The class [^(凵|乄)] also excludes '(', '|' and ')', so names containing those
            // characters do not match.
            Pattern p = Pattern.compile("(凵){1}(@){1}[^(凵|乄)]*(凵){1}[0-9]*(乄){1}");
            Matcher m = p.matcher(str);

            while (m.find()){
                strsm.add(m.group());
            }

            for (int i = 0; i < strsm.size(); i++) {
                Content content = new Content();
                String s = strsm.get(i).replaceAll("乄", "") ;
                // Once the closing mark is removed, 凵@bob凵42 splits into "", "@bob" and "42", so
                // the name keeps its @ and the id is the digits.
                String[] t1 = s.split("凵") ;
                if (i <stts.length) {
                    content.c = stts[i]  ;
                }else{
                    content.c = ""  ;
                }
                content.usernName =  t1[1];
                content.usernId = t1[2] ;
                resultContent.append(content.c);
                resultContent.append(content.usernName);
                if (i > 0) {
                    if (content.c != null) {
                        // Offsets chain because the rebuilt text is exactly piece0 name0 piece1
                        // name1 and so on. For example, "hi 凵@bob凵42乄 there" gives start 3 and end
                        // 7, covering "@bob" in "hi @bob there".
                        content.start = (contents.get(i - 1).end + content.c.length());
                    } else {
                        content.start = (contents.get(i - 1).end);
                    }
                } else {
                    if (content.c != null) {
                        content.start = (content.c.length());
                    } else {
                        content.start = 0;
                    }
                }
                content.end = (content.start + content.usernName.length());
                contents.add(content);
            }
            // One more piece than tags means text follows the last tag, and that piece is appended
            // here.
            if (strsm.size()<stts.length){
                resultContent.append(stts[stts.length-1]) ;
            }
            SpannableString ss = new SpannableString(resultContent.toString());
            for (int i = 0; i < contents.size(); i++) {
                Content content =  contents.get(i) ;
                Bitmap bmp = getNameBitmap(content.usernName);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
                drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                // Both spans cover the same range, so the bitmap replaces the name's characters
                // and taps on it reach the ClickSpan.
                ss.setSpan(new ImageSpan(drawable), content.start, content.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickSpan(content), content.start, content.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (textView != null) {
                textView.setTextKeepState(ss);
                // setTextKeepState keeps the current selection while replacing the text. Highlight
                // colour 0 hides the tap highlight, and LinkMovementMethod is what delivers
                // touches to the ClickSpan; the EditText branch does not install it.
                textView.setHighlightColor(0);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (editText != null) {
                editText.setTextKeepState(ss);
                editText.setHighlightColor(0);
            }
        } else {
            if (textView != null)
                textView.setText(str);
            if (editText != null)
                editText.setText(str);
        }
    }

    public void setAtImageSpan3(String str){
        ArrayList<Content> contents = new ArrayList<Content>();
        StringBuffer resultContent = new StringBuffer();
        if (str.contains("乄")){
            // Each piece before a closing mark should read plain text, 凵, name, 凵, id. For
            // example, "x 凵@a凵1乄 y" splits into "x 凵@a凵1" and " y". The first gives piece "x " and
            // name "@a" at offsets 2 to 4; the second has fewer than three parts and is skipped.
            String[] st2 = str.split("乄") ;
                for (int i = 0; i< st2.length;i ++){
                    Content content = new Content() ;
                    String[] t1 = st2[i].split("凵");
                    if ( t1.length < 3){
                        st2[i].length();
                    } else{
                        content.c = t1[0];
                        content.usernName = t1[1];
                        content.usernId = t1[2];
                            resultContent.append(content.c);
                        resultContent.append(content.usernName);
                        if (i > 0) {
                            if (content.c != null) {
                                content.start = (contents.get(i - 1).end + content.c.length());
                            } else {
                                content.start = (contents.get(i - 1).end);
                            }
                        } else {
                            if (content.c != null) {
                                content.start = (content.c.length());
                            } else {
                                content.start = 0;
                            }
                        }
                        content.end = (content.start + content.usernName.length());
                        contents.add(content);
                    }
            }
            // 末尾不是 @用户 标记时，追加剩余的普通文本
            if (!str.endsWith("乄")) {
                resultContent.append(st2[st2.length - 1]);
            }
            SpannableString ss = new SpannableString(resultContent.toString());
            for (int i = 0; i < contents.size(); i++) {
                Content content =  contents.get(i) ;
                Bitmap bmp = getNameBitmap(content.usernName);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
                drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                ImageSpan span = new ImageSpan(drawable);
                ss.setSpan(span, content.start, content.end,   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickSpan(content), content.start, content.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (textView!=null){
                textView.setTextKeepState(ss);
                textView.setHighlightColor(0);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (editText!=null){
                editText.setTextKeepState(ss);
                editText.setHighlightColor(0);
            }
        }else {
            if (textView != null)
                textView.setText(str);
            if (editText != null)
                editText.setText(str);
        }
    }
    /**
     * 将要添加的字体转成Bitmap
     *
     * @param str 添加的字体
     * @return 带字体的bitmap
     */
    private Bitmap getNameBitmap(String str) {
        // Concatenation turns a null name into the text null.
        str = "" + str;
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.blue));
        paint.setAntiAlias(true);
        if (textView != null) {
            // The bitmap uses the target view's text size, so the name matches the surrounding
            // text.
            paint.setTextSize(textView.getTextSize());
        }
        if (editText != null) {
            paint.setTextSize(editText.getTextSize());
        }
        Rect rect = new Rect();

        paint.getTextBounds(str, 0, str.length(), rect);
        // The bitmap is as wide as the text's measured advance and as tall as its glyph bounds.
        int width = (int) paint.measureText(str);
        Bitmap bmp = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawText(str, rect.left, rect.height() - 8, paint);

        return bmp;
    }

    /**
     * Marks a tag's name range as clickable and keeps that tag's Content, which holds its name, id
     * and offsets.
     */
    class ClickSpan extends ClickableSpan {

        private Content content;

        public ClickSpan(Content content) {
            this.content = content;
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
