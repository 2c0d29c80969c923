/*
 * Holds a value, a parent link and an ordered list of children. The list is created only on the
 * first addItem, and until then getItemCount reports zero. Children are read back by position with
 * getItem. The parent is set only through the constructor, and nothing here reads it.
 */
package com.lorvovio.util;

import java.util.ArrayList;

/**
 * A class that represents a data item with a value, a parent and an ordered
 * list of child items
 *
 * @param <T>
 *          the type of the child items
 */
public class DefaultDataItem<T> {
  protected ArrayList<T>       itemList;
  protected DefaultDataItem<T> parentItem;
  protected Object             theValue;

  /**
   * Creates a new item with no value and no parent
   */
  public DefaultDataItem() {}

  /**
   * Creates a new item
   * 
   * @param value
   *          the value of the item
   * @param parent
   *          the parent of the item
   */
  public DefaultDataItem(Object value, DefaultDataItem<T> parent) {
    this.theValue   = value;
    this.parentItem = parent;
  }

  /**
   * Add a child item to the end of this item's list of children
   * 
   * @param item
   *          the item to add
   */
  public void addItem(T item) {
    // Items that never get a child carry no list at all, which is why getItemCount has to test for
    // null.
    if (itemList == null) {
      itemList = new ArrayList<T>();
    }

    itemList.add(item);
  }

  /**
   * Get the child item at the specified position
   * 
   * @param index
   *          the position of the item
   * @return the item at that position
   */
  public T getItem(int index) {
    // Throws NullPointerException if no child was ever added, because itemList is still null, and
    // IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
    return itemList.get(index);
  }

  /**
   * Get the number of child items
   * 
   * @return the number of child items
   */
  public int getItemCount() {
    return (itemList == null)
           ? 0
           : itemList.size();
  }

  /**
   * Get the value of this item
   * 
   * @return the value or null if the item does not have one
   */
  public Object getValue() {
    return theValue;
  }
}
