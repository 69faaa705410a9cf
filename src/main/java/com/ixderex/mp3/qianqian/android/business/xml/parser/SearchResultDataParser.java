/*
 * Reads a search reply into a SearchResultData holding query metadata, paging counts and an
 * ordered list of song records. Unless the constructor flag asks for songs only, it also holds one
 * artist and one album summary. Four local mode flags record which container the parser is in.
 * While all are false only top-level names are matched and container start tags switch a mode on;
 * each container's end tag switches it off and stores what was built. Leaf values are read with
 * nextText and kept as strings, except the two is_ flags, and a parse error returns the partial
 * result.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultAlbum;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultArtist;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultData;
import com.ixderex.mp3.qianqian.android.business.xml.type.SearchResultSong;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchResultDataParser extends BaseParser<SearchResultData> {

    private final boolean DEBUG = false;
    private final String TAG = "SearchResultDataParser";
    /**
     * Set only by the constructor; when true, artist and album start tags are ignored, so
     * mArtistInfo and mAlbumInfo are never assigned by this parser.
     */
    private boolean mParseSongOnly = false;

    public SearchResultDataParser(boolean parseSongOnly) {
        mParseSongOnly = parseSongOnly;
    }

    /*
     * Reads query, is_artist, is_album, rs_words, pages (total, rn_num),
     * song_list of song entries, and, unless only songs are parsed,
     * the artist and album blocks.
     */

    @Override
    protected SearchResultData parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, XmlParserError,
            XmlParserParseException {
        showLog("+++parse name:" + parser.getName());
        SearchResultData mSrd = new SearchResultData();
        try {
            int eventType = parser.getEventType();
            parser.nextTag();
            // At most one of these flags is true at any time: each is set only from the final
            // branch, which runs when all four are false, and is cleared by its container's end
            // tag.
            boolean inSong = false, inArtist = false, inAlbum = false;
            boolean inPage = false;
            SearchResultSong mCurrentSone = null;
            SearchResultArtist mCurrentArtist = null;
            SearchResultAlbum mCurrentAlbum = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String _name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    showLog("+++START_DOCUMENT,parse name:" + parser.getName());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    showLog("+++END_DOCUMENT,parse name:" + parser.getName());
                    break;
                case XmlPullParser.START_TAG:
                    showLog("+++START_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                    // Inside song_list, album_id, title and author are song fields even though the
                    // album branch below uses the same names.
                    if (inSong) {
                        if (mCurrentSone != null) {
                            if (_name.equalsIgnoreCase("song_id")) {
                                mCurrentSone.mSongId = parser.nextText();
                            } else if (_name.equalsIgnoreCase("title")) {
                                mCurrentSone.mTitle = parser.nextText();
                            } else if (_name.equalsIgnoreCase("author")) {
                                mCurrentSone.mAuthor = parser.nextText();
                            } else if (_name.equalsIgnoreCase("album_id")) {
                                mCurrentSone.mAlbumId = parser.nextText();
                            } else if (_name.equalsIgnoreCase("album_title")) {
                                mCurrentSone.mAlbumTitle = parser.nextText();
                            } else if (_name.equalsIgnoreCase("lrclink")) {
                                mCurrentSone.mLrcLink = parser.nextText();
                            }else if (_name.equalsIgnoreCase("copy_type")) {
                                mCurrentSone.mSongCopyType = parser.nextText();
                            }
                        } else {
                            // Inside song_list but outside a song, only a song tag is acted on; it
                            // opens a record that its end tag later adds.
                            if (_name.equalsIgnoreCase("song")) {
                                mCurrentSone = new SearchResultSong();
                            }
                        }
                    } else if (inPage) {
                        // Page values stay as raw text, so a total of 120 sets mPagesTotal to
                        // "120" with no number parsing.
                        if (_name.equalsIgnoreCase("total")) {
                            mSrd.mPagesTotal = parser.nextText();
                        } else if (_name.equalsIgnoreCase("rn_num")) {
                            mSrd.mRnNum = parser.nextText();
                        }
                    } else if (inArtist) {
                        // inArtist is only set together with creating mCurrentArtist, so the
                        // object is non-null whenever this branch runs.
                        if (_name.equalsIgnoreCase("artist_id")) {
                            mCurrentArtist.mArtistId = parser.nextText();
                        } else if (_name.equalsIgnoreCase("ting_uid")) {
                            mCurrentArtist.mTingUid = parser.nextText();
                        } else if (_name.equalsIgnoreCase("name")) {
                            mCurrentArtist.mName = parser.nextText();
                        } else if (_name.equalsIgnoreCase("area")) {
                            mCurrentArtist.mArea = parser.nextText();
                        } else if (_name.equalsIgnoreCase("albums_total")) {
                            mCurrentArtist.mAlbumsTotal = parser.nextText();
                        } else if (_name.equalsIgnoreCase("songs_total")) {
                            mCurrentArtist.mSongsTotal = parser.nextText();
                        } else if (_name.equalsIgnoreCase("company")) {
                            mCurrentArtist.mConpany = parser.nextText();
                        }else if (_name.equalsIgnoreCase("middle")) {
                            mCurrentArtist.mAvatarMiddle = parser.nextText();
                        }else if (_name.equalsIgnoreCase("small")) {
                            mCurrentArtist.mAvatarSmall = parser.nextText();
                        }
                    } else if (inAlbum) {
                        // mCurrentAlbum is likewise always created together with setting inAlbum.
                        if (_name.equalsIgnoreCase("album_id")) {
                            mCurrentAlbum.mAlbumId = parser.nextText();
                        } else if (_name.equalsIgnoreCase("artist_id")) {
                            mCurrentAlbum.mArtistId = parser.nextText();
                        } else if (_name.equalsIgnoreCase("author")) {
                            mCurrentAlbum.mAuthor = parser.nextText();
                        } else if (_name.equalsIgnoreCase("title")) {
                            mCurrentAlbum.mTitle = parser.nextText();
                        } else if (_name.equalsIgnoreCase("songs_total")) {
                            mCurrentAlbum.mSongsTotal = parser.nextText();
                        } else if (_name.equalsIgnoreCase("publishtime")) {
                            mCurrentAlbum.mPulishTime = parser.nextText();
                        } else if (_name.equalsIgnoreCase("pic_small")) {
                            mCurrentAlbum.mPicSmall = parser.nextText();
                        } else if (_name.equalsIgnoreCase("pic_big")) {
                            mCurrentAlbum.mPicBig = parser.nextText();
                        }
                    } else {
                        if (_name.equalsIgnoreCase("query")) {
                            mSrd.mQuery = parser.nextText();
                        } else if (_name.equalsIgnoreCase("is_artist")) {
                            // Boolean.parseBoolean yields true only for "true" in any letter case;
                            // "1", "yes" or an empty tag give false.
                            String str = parser.nextText();
                            mSrd.mIsArist = Boolean.parseBoolean(str);
                        } else if (_name.equalsIgnoreCase("is_album")) {
                            String str = parser.nextText();
                            mSrd.mIsAlbum = Boolean.parseBoolean(str);
                        } else if (_name.equalsIgnoreCase("rs_words")) {
                            mSrd.mRsWords = parser.nextText();
                        } else if (_name.equalsIgnoreCase("pages")) {
                            // Pages mode only changes how total and rn_num are matched; those
                            // names are ignored outside it.
                            inPage = true;
                        } else if (_name.equalsIgnoreCase("song_list")) {
                            inSong = true;
                        } else if (_name.equalsIgnoreCase("artist")) {// when parsing songs only, the artist result is skipped
                            // When only songs are wanted the artist block is not entered, and its
                            // children reach this top-level branch. None of their names, such as
                            // artist_id, name or area, match there, so they are dropped.
                            if (!mParseSongOnly) {
                                inArtist = true;
                                mCurrentArtist = new SearchResultArtist();
                            }
                        } else if (_name.equalsIgnoreCase("album")) {
                            if (!mParseSongOnly) {
                                inAlbum = true;
                                // A later album start tag replaces this object, so only the last
                                // album block closed ends up in mAlbumInfo.
                                mCurrentAlbum = new SearchResultAlbum();
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    showLog("+++END_TAG,parse name:" + parser.getName() + ",inSong:" + inSong);
                    // End tags follow the mode flags too, and within a mode only the container's
                    // own name acts; leaf end tags never arrive because nextText consumed them.
                    if (inSong) {
                        if (_name.equalsIgnoreCase("song_list")) {
                            inSong = false;
                        } else if (_name.equalsIgnoreCase("song")) {
                            // Example: a song_list with three song elements adds three records in
                            // order, and song_list's end tag then returns the parser to top-level
                            // matching.
                            if (mCurrentSone != null) {
                                mSrd.addItem(mCurrentSone);
                            }
                            mCurrentSone = null;
                        }

                    } else if (inArtist) {
                        if (_name.equalsIgnoreCase("artist")) {
                            inArtist = false;
                            // Assignment, not accumulation: if the reply held two artist blocks,
                            // the second overwrites the first.
                            mSrd.mArtistInfo = mCurrentArtist;
                        }
                    } else if (inAlbum) {
                        if (_name.equalsIgnoreCase("album")) {
                            inAlbum = false;
                            mSrd.mAlbumInfo = mCurrentAlbum;
                        }
                    } else if (inPage) {
                        // End tags test pages last while start tags test it second; since at most
                        // one flag is ever set, the order makes no difference.
                        if (_name.equalsIgnoreCase("pages")) {
                            inPage = false;
                        }
                    }

                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors leave a partly filled result; for example a song open when the error occurred
            // is not added.
            e.printStackTrace();
        }
        return mSrd;
    }

    private void showLog(String log) {
    }
}
