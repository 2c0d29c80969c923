/*
 * A stand-in for the outside class com.appnativa.util.CharArray, which no
 * registry here serves. It is written from its callers in XMLDataItem and
 * holds only the members that they use.
 */
package com.appnativa.util;

/**
 * A growable buffer of characters
 */
public class CharArray {
  /** the number of characters held */
  public int     _length;
  private char[] chars;

  /**
   * Creates a new empty buffer
   * 
   * @param capacity
   *          the initial capacity
   */
  public CharArray(int capacity) {
    chars = new char[capacity];
  }

  /**
   * Append characters to the buffer, growing it as needed
   * 
   * @param ch
   *          the characters
   * @param start
   *          the position of the first character to append
   * @param length
   *          the number of characters to append
   */
  public void append(char[] ch, int start, int length) {
    if (_length + length > chars.length) {
      chars = java.util.Arrays.copyOf(chars, Math.max(chars.length * 2, _length + length));
    }

    System.arraycopy(ch, start, chars, _length, length);
    _length += length;
  }

  /**
   * Remove leading and trailing whitespace in place
   */
  public void trim() {
    int start = 0;
    int end   = _length;

    while ((start < end) && Character.isWhitespace(chars[start])) {
      start++;
    }

    while ((end > start) && Character.isWhitespace(chars[end - 1])) {
      end--;
    }

    System.arraycopy(chars, start, chars, 0, end - start);
    _length = end - start;
  }

  @Override
  public String toString() {
    return new String(chars, 0, _length);
  }
}
