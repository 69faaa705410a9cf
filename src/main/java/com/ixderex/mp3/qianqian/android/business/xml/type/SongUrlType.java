/*
 * Models one element with two attributes and a text value, plus child values wrapped in three
 * inner classes: repeated link entries kept in a list, and single lrc and Ec values. The
 * constructor stores the attributes and text and creates the empty link list. addSongUrlLinks,
 * setLrcurl and setEc each wrap a raw string in a new inner object. Until setLrcurl or setEc runs,
 * the matching getter returns null.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class SongUrlType implements BaseObject {

    /**
     * Created in the constructor, so getSongUrlLinks returns an empty list rather than null before
     * any add.
     */
    private ArrayList<SongUrlLink> songUrllinks;

    private Lrcurl lrcurl;

    private Ec ec;

    private String elementValueString;

    private String attributeAnum;

    private String attributeNum;

    public SongUrlType(String anum, String num, String v) {
        this.songUrllinks = new ArrayList<SongUrlLink>();
        this.elementValueString = v;
        this.attributeAnum = anum;
        this.attributeNum = num;
    }

    public String getAttributeAnum() {
        return attributeAnum;
    }

    public String getAttributeNum() {
        return attributeNum;
    }

    public String getElementValueString() {
        return elementValueString;
    }

    /**
     * Returns the element text itself, so string concatenation and logging show that value.
     */
    @Override
    public String toString() {
        return this.elementValueString;
    }

    public void addSongUrlLinks(String v) {
        this.songUrllinks.add(new SongUrlLink(v));
    }

    public ArrayList<SongUrlLink> getSongUrlLinks() {
        return this.songUrllinks;
    }

    /**
     * Each call replaces the previous Lrcurl object, so only the last value is kept.
     */
    public void setLrcurl(String v) {
        this.lrcurl = new Lrcurl(v);
    }

    public Lrcurl getLrcurl() {
        return this.lrcurl;
    }

    public void setEc(String v) {
        this.ec = new Ec(v);
    }

    public Ec getEc() {
        return this.ec;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SongUrlType. All three
     * inner classes wrap one string and return it from toString.
     */
    public class SongUrlLink implements BaseObject{

        private String elementValueString;

        public SongUrlLink(String v) {
            this.elementValueString = v;
        }

        public String getElementValueString() {
            return elementValueString;
        }

        @Override
        public String toString() {
            return this.elementValueString;
        }

    }

    public class Lrcurl implements BaseObject{

        private String elementValueString;

        public Lrcurl(String v) {
            this.elementValueString = v;
        }

        public String getElementValueString() {
            return elementValueString;
        }

        @Override
        public String toString() {
            return this.elementValueString;
        }

    }

    public class Ec implements BaseObject{

        private String elementValueString;

        public Ec(String v) {
            this.elementValueString = v;
        }

        public String getElementValueString() {
            return elementValueString;
        }

        @Override
        public String toString() {
            return this.elementValueString;
        }

    }
}
