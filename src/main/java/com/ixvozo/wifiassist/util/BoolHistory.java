/*
 * Keeps the last capacity boolean results, newest at the head. push drops the oldest entry once
 * the list grows past capacity. allTrue answers true only when the history is full and every entry
 * is true. For example, with capacity 3 and pushes true, true, false, allTrue stays false until
 * three more true pushes move the false out.
 */
package com.ixvozo.wifiassist.util;

import java.util.Iterator;
import java.util.LinkedList;

public class BoolHistory {
	private LinkedList<Boolean> history = new LinkedList<Boolean>();
	private int capacity;
	
	public BoolHistory(int capacity) {
		this.capacity = capacity;
	}
	
	public void push(boolean b) {
		history.push(b);
		if(history.size() > capacity) {
			removeOverflow();
		}
	}
	
	/**
	 * Removes at most one element, the oldest, and returns its value. It returns false when
	 * nothing is over capacity.
	 */
	public boolean removeOverflow() {
		if(history.size() > capacity) {
			return history.pollLast();
		}
		return false;
	}
	
	public boolean isFull() {
		if(history.size() >= capacity) {
			return true;
		}
		return false;
	}
	
	public boolean allTrue() {
		if(isFull()) {
			Iterator<Boolean> itr = history.iterator();
			while(itr.hasNext()) {
				if(!itr.next()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public void clear() {
		history.clear();
	}
}
