/*
 * Builds label/value rows of TextViews and appends them to a given LinearLayout. The constructors
 * and setters configure widths, margins, color, text size and the Context. displayEntryInfomations
 * reads those fields at call time, so settings must be made before calling it and apply to every
 * row that call adds.
 */
package com.pelvobex.tools.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 条目类显示控件
 * 
 */
public class EntryDisplayUtil 
{
	/**
	 * Widths default to WRAP_CONTENT and are passed straight into LayoutParams, so they take
	 * either a layout constant or a pixel size.
	 */
	private int labelWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int textWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int horizontalMargin = 0;
	private int verticalMargin = 0;
	/**
	 * Parsed with Color.parseColor for every row; an unparseable string throws
	 * IllegalArgumentException, which displayEntryInfomations does not catch.
	 */
	private String colorString = "#000000";
	/**
	 * Passed to TextView.setTextSize(float), which treats the number as scaled pixels.
	 */
	private int textSize = 20;
	private Context context;
	
	public EntryDisplayUtil(int labelWidth, int textWidth, int horizontalMargin, int verticalMargin, Context context)
	{
		this.labelWidth = labelWidth;
		this.textWidth = textWidth;
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
		this.context = context;
	}
	
	/**
	 * Keeps the field defaults for widths, margins, color and text size.
	 */
	public EntryDisplayUtil(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 设置标签宽度
	 * @param labelWidth
	 */
	public void setLabelWidth(int labelWidth)
	{
		this.labelWidth = labelWidth;
	}
	
	/**
	 * 设置文本宽度
	 * @param textWidth
	 */
	public void setTextWidth(int textWidth)
	{
		this.textWidth = textWidth;
	}
	
	/**
	 * 设置水平边距
	 * @param horizontalMargin
	 */
	public void setHorizontalMargin(int horizontalMargin)
	{
		this.horizontalMargin = horizontalMargin;
	}
	
	/**
	 * 设置垂直边距
	 * @param verticalMargin
	 */
	public void setVerticalMargin(int verticalMargin)
	{
		this.verticalMargin = verticalMargin;
	}
	
	/**
	 * 设置上下文
	 * @param specifiedContext
	 */
	public void setContext(Context specifiedContext)
	{
		this.context = specifiedContext;
	}
	
	/**
	 * 设置字符颜色
	 * @param colorString
	 */
	public void setColorString(String colorString)
	{
		this.colorString = colorString;
	}
	
	/**
	 * 设置控件文本大小
	 * @param textSize
	 */
	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}
	/**
	 * 显示条目信息组
	 * @param labelAndValues [][0]= label,[][1] = text
	 * @param displaycontainer
	 */
	public void displayEntryInfomations(String[][] labelAndValues,LinearLayout displaycontainer)
	{	
		for(int i=0;i<labelAndValues.length;i++)
		{
			// Each row must have at least two entries, index 0 for the label and index 1 for the
			// value, or an index exception is thrown.
			String[] labelAndValue = labelAndValues[i];
				
			ViewGroup.LayoutParams entryContainerParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	    	// A new LinearLayout is horizontal by default, so the label and value sit side by
	    	// side.
	    	LinearLayout entryContainer = new LinearLayout(context);
			entryContainer.setLayoutParams(entryContainerParams);
			// The first row gets no top padding, so verticalMargin only separates rows; three rows
			// get two gaps.
			if(i != 0)
			{
				entryContainer.setPadding(0, verticalMargin, 0, 0);
			}
			entryContainer.setGravity(Gravity.CENTER_VERTICAL);

 			ViewGroup.LayoutParams labeparamslp = new ViewGroup.LayoutParams(labelWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	    	TextView labelCtrl = new TextView(context);
	    	labelCtrl.setLayoutParams(labeparamslp);
	    	labelCtrl.setText(labelAndValue[0]);
	    	// Right gravity pushes each label against the value column when labelWidth is a fixed
	    	// size.
	    	labelCtrl.setGravity(Gravity.RIGHT);    	
	    	labelCtrl.setTextColor(Color.parseColor(colorString));
	    	labelCtrl.setTextSize(textSize);
	    	entryContainer.addView(labelCtrl);
	    	
 			ViewGroup.LayoutParams textparamslp = new ViewGroup.LayoutParams(textWidth,
 					ViewGroup.LayoutParams.WRAP_CONTENT);
	    	TextView valueCtrl = new TextView(context);
	    	// horizontalMargin becomes left padding on the value, spacing it away from the label.
	    	valueCtrl.setPadding(this.horizontalMargin, 0, 0, 0);
	    	valueCtrl.setLayoutParams(textparamslp);
	    	valueCtrl.setTextColor(Color.parseColor(colorString));
	    	valueCtrl.setText(labelAndValue[1]);
	    	valueCtrl.setTextSize(textSize);
	    	entryContainer.addView(valueCtrl);
		    
	    	displaycontainer.addView(entryContainer);
		}	
	}

}
