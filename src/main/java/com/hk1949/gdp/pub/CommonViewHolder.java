/*
 * Keeps views in a map under caller-chosen string keys so they can be looked up later by name,
 * with typed getters that cast whatever view was stored under that key.
 */
package com.hk1949.gdp.pub;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class CommonViewHolder {
	HashMap<String, View> viewMap = new HashMap<>();
	
	/**
	 * A second add with the same key replaces the earlier view.
	 */
	public void addView(String key, View view){
		viewMap.put(key, view);
	}
	
	public TextView getTextView(String viewName){
		return (TextView)getView(viewName);
	}
	
	public ImageView getImageView(String viewName){
		return (ImageView)getView(viewName);
	}
	
	public Button getButton(String viewName){
		return (Button)getView(viewName);
	}
	
	public EditText getEditText(String viewName){
		return (EditText)getView(viewName);
	}
	
	/**
	 * Returns null for an unknown key; the typed getters then return null as well, but throw
	 * ClassCastException when the stored view is not of the requested type.
	 */
	public View getView(String viewName){
		return viewMap.get(viewName);
	}
}
