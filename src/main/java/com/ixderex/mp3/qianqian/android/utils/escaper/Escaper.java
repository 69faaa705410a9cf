/*
 * Defines escaping text either by writing to an Appendable or by returning the escaped String.
 */
package com.ixderex.mp3.qianqian.android.utils.escaper;

public interface Escaper {

    Appendable escape(Appendable dest);
    String escape(String message);

}
