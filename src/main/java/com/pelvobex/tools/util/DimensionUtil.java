/*
 * Converts between dip and pixel sizes using the display density from a Context or Resources. It
 * also sets a ListView's height to the summed measured height of all its rows plus dividers.
 */
package com.pelvobex.tools.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 尺寸单位工具集
 * 
 */
public class DimensionUtil 
{
	
	/**
	 * dip转px
	 * @param c
	 * @param dipValue
	 */
	public static int dip2px(Context c, float dipValue)
	{
		// Adding 0.5 before the int cast rounds positive results to nearest; 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int)(dipValue * c.getResources().getDisplayMetrics().density + 0.5f);		
	} 
	
	/**
	 * px转dip
	 * @param c
	 * @param pxValue
	 */
	public static int px2dip(Context c, float pxValue)
	{
		return (int)(pxValue / c.getResources().getDisplayMetrics().density + 0.5f);		
	}
	
	/**
	 * 转换dip到px
	 * 
	 * @param res
	 * @param dipValue
	 */
	public static int getPxFromDip(Resources res, int dipValue)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, res.getDisplayMetrics()));
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{		
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) 
		{
			return;
		}
		try
		{
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) 
			{ 
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
				// with no width constraint.
				listItem.measure(0, 0); 
				totalHeight += listItem.getMeasuredHeight(); 
			}	
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit only between rows, hence count minus one; three 40px rows with a 2px
			// divider give 124, and Math.max keeps an empty list at 0.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
