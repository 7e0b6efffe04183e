/*
 * Collects command-line tokens as strings in insertion order and yields them as the String[] that
 * the execute(String[]) overloads take. Values are converted with String.valueOf when added.
 * Name/value forms append two tokens, and the conditional forms skip empty pairs entirely.
 */
package com.norvitra.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Provides to build command-line string array from various data types. 
* Can be used for building command-line string options.
*/
public class StringOptionList {
	private ArrayList strings = new ArrayList();

	/**
	 * String.valueOf turns null into the text "null", so a null value becomes a token and is not
	 * skipped.
	 */
	public void add(Object val) {
		strings.add(String.valueOf(val));
	}
	
	public void add(int i) {
		strings.add(String.valueOf(i));
	}

	public void add(double d) {
		strings.add(String.valueOf(d));
	}

	public void add(String optionName, Object optionValue) {
		add(optionName);
		add(optionValue);
	}

	public void add(String optionName, int optionValue) {
		add(optionName);
		add(optionValue);
	}

	public void add(String optionName, double optionValue) {
		add(optionName);
		add(optionValue);
	}

	/**
	 * Each call inserts at index 0, so two calls leave the later value before the earlier one.
	 */
	public void addFirst(Object val) {
		strings.add(0, String.valueOf(val));
	}

	public void addFirst(int i) {
		strings.add(0, String.valueOf(i));
	}

	/**
	 * The value is tested with equals(""), so only an empty String counts as empty; other objects
	 * are always added.
	 */
	public void addIfNotEmpty(String optionName, Object optionValue) {
		if (optionName == null || optionName.equals("") 
								|| optionValue == null || optionValue.equals("")) {
			return;
		}
		add(optionName, optionValue);
	}
	
	/**
	 * Only zero skips the pair; negative values are added.
	 */
	public void addIfNotZero(String optionName, int optionValue) {
		if (optionName == null || optionName.equals("") || optionValue == 0) {
			return;
		}
		add(optionName, optionValue);
	}
	
	public void add(String[] options) {
		for (int i = 0; i < options.length; i++) {
			add(options[i]);
		}
	}
	
	public String[] toStringArray() {
		String[] ret = new String[strings.size()];
		for (int i = 0; i < strings.size(); i++) {
			ret[i] = (String)strings.get(i);
		}
		return ret;
	}
	
	public void add(StringOptionList list) {
		add(list.strings);
	}
	
	/**
	 * Elements are copied as-is without String.valueOf, and toStringArray casts each one to
	 * String, so a non-String element causes a ClassCastException there.
	 */
	public void add(ArrayList strings) {
		Iterator iter = strings.iterator();
		while (iter.hasNext()) {
			this.strings.add(iter.next());
		}
	}

	/**
	 * Returns the live internal list, so changes made through it show up in later toStringArray
	 * results.
	 */
	public List getList() {
		return strings;
	}
}
