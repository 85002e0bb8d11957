/*
 * Row value holding plain or rich text, a badge count, an optional image URL and attached data.
 * getType ranks image over badge over text, and the bind methods push the text or image into
 * views.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ListItem extends Item {

	public String text;
	public int badgeCount;
	public int priority;
	public int position;
	public String imageUrl;
	private Object data;
	public static int TYPE_TEXT = 0;
	public static int TYPE_BADGE = 1;
	public static int TYPE_IMAGE = 2;
	/**
	 * Set by ItemList.setHeaderText; bindText prefers it over text.
	 */
	SpannableStringBuilder richText =  null;


	public ListItem(){
		// The default id -100 matches the id getItemIdAt reports for a header without a
		// headerItem.
		id = -100;
		text = "";
		badgeCount = 0;
		priority = 0;
	}
	public ListItem(int id, SpannableStringBuilder richText, int badge){
		this();
		this.id = id;
		this.richText = richText;
		this.badgeCount = badge;
	}
	public ListItem(int id, String text, int badge){
		this();
		this.id = id;
		this.text = text;
			this.badgeCount = badge;


	}

	/**
	 * An image URL with badge 3 gives TYPE_IMAGE; no image and badge 0 gives TYPE_TEXT.
	 */
	public int getType(){
		int result = TYPE_TEXT;
		if(imageUrl != null){
			result = TYPE_IMAGE;
		}
		else
		if(badgeCount > 0){
			result = TYPE_BADGE;
		}
		return  result;
	}

	public void bindText(TextView textView){
		// When both texts are null, the view is left unchanged.
		if(richText != null){

			textView.setText(richText);
		}
		else
		if(text != null) {
			textView.setText(text);
		}
	}

	public void setImageUrl(String url){
		imageUrl = url;
	}

	public  void bindImage(SimpleDraweeView view){
		// Relies on setImageUrl having been called first.
		view.setImageURI(Uri.parse(imageUrl));
	}
	public void setData(Object value) {
		data = value;
	}


	public Object getData() {
		return data;
	}

}
