/*
 * Looks up a translation for each given text through Localization.ThemeColors and applies it as an
 * edit-text hint, as text-view content parsed as HTML, or as a LoopdContainerButton label. A blank
 * lookup falls back to the original text. The ById variants find a child under a root view and
 * forward only when it has the expected type.
 */
package com.melvovio.app.utils;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;

public class TextViewHelper
{
	public static void setEditTextHint(EditText v, String text)
	{
		if (v == null) return;
		
		String localText = Localization.ThemeColors.getTranslation(text);
		
		if (StringUtils.isBlank(localText))
		{
			v.setHint(text);
		}
		else
		{
			v.setHint(localText);
		}
	}
	
	public static void setEditTextHintById(View root, int resId, String text) {
		
		if (root == null) return;
		
		View child = root.findViewById(resId);
		// instanceof is false for a null lookup result, so an unknown id is silently ignored.
		if(child instanceof EditText) {
			TextViewHelper.setEditTextHint((EditText) child, text);
		}
	}

	public static void setTextFromHtml(TextView v, String text)
	{
		if (v == null) return;
		
		String localText = Localization.ThemeColors.getTranslation(text);
		
		if (StringUtils.isBlank(localText))
		{
			// the text could not be replaced 
			// --> pass through the plain text
			v.setText(text);
		}
		else
		{
			// Only translated text is parsed as HTML; the fallback branch shows the original text
			// literally.
			v.setText(Html.fromHtml(localText));
		}
	}

	public static void setButtonText(LoopdContainerButton v, String text) {
		if (v == null) return;
		
		String localText = Localization.ThemeColors.getTranslation(text);
		
		if (StringUtils.isBlank(localText))
		{
			// the text could not be replaced 
			// --> pass through the plain text
			v.setText(text);
		}
		else
		{
			v.setText(localText);
		}
	}
	public static void setTextById(View root, int resId, String text)
	{
		// Root must be non-null here, since this method does not check it.
		View v = root.findViewById(resId);
		if (v instanceof TextView) {
			TextViewHelper.setTextFromHtml((TextView)v, text);
		} 
	}
}
