package com.ixderex.mp3.qianqian.android.share;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * 
 * 类名称 : WebsiteManager.java
 * 阐述 : Keeps the supported share websites and their bound OAuth info. Supports switching the current website.
 * 
 */
public class WebsiteManager {

    /**
     * 单例模式
     */
    private static WebsiteManager mInstance = null;

    /** 
     * Supported website name. 
     * */
    public static final String[] SITE_NAMES = { "新浪微博", "人人网", "腾讯微博" };
    
    /**
     * Supported website bit id.
     */
    public static final int[] SITE_IDS = {1, 4, 2};

    /**
     * Stays null until a setCurrentWebsite overload is called, and getCurrentWebsite returns null
     * until then.
     */
    private String mCurrentWebsiteName;

    private WebsiteOpenHelper mDbHelper;
    /**
     * Keyed by each site's getName(). The lookups below use the literal names in SITE_NAMES, so
     * both must give the same strings.
     */
    private HashMap<String, Website> mWebsites = new HashMap<String, Website>();

    private Context mContext;
    
    /**
     * Inverse of mapWebsiteNameToBit. For example, 4 gives "人人网". Any value other than 1, 2 or 4,
     * including 0 or a combination such as 3, gives an empty string.
     */
    public static String mapBitToWebsiteName(int siteBit) {
        String siteName = "";
        switch(siteBit) {
            case 1:
                siteName = "新浪微博";
                break;
            case 2:
                siteName = "腾讯微博";
                break;
            case 4:
                siteName = "人人网";
                break;
        }
        
        return siteName;
    }
    
    /**
     * An unknown or null name gives 0. equals is called on the literal, so a null argument does
     * not throw.
     */
    public static int mapWebsiteNameToBit(String websiteName) {
        int siteBit = 0;
        if ("新浪微博".equals(websiteName)) {
            siteBit = 1;
        } else if ("人人网".equals(websiteName)) {
            siteBit = 4;
        } else if ("腾讯微博".equals(websiteName)) {
            siteBit = 2;
        }
        
        return siteBit;
    }
    
    /**
     * Created on first call. The database helper exists only after setContext, so every database
     * method depends on setContext having run.
     */
    public static WebsiteManager getInstance() {
        if (mInstance == null) {
            mInstance = new WebsiteManager();
        }

        return mInstance;
    }

    /**
     * The constructor fills the map with the three sites, and resetDB refills it. Their OAuth info is applied later,
     * by loadWebsites in setContext.
     */
    private WebsiteManager() {
        putSites();
    }

    private void putSites() {
        SinaSite site1 = new SinaSite();
        mWebsites.put(site1.getName(), site1);
        RenrenSite site2 = new RenrenSite();
        mWebsites.put(site2.getName(), site2);
        TencentSite site3 = new TencentSite();
        mWebsites.put(site3.getName(), site3);
    }

    /**
     * Each call makes a new helper and copies the stored bindings onto the in-memory sites.
     */
    public void setContext(Context c) {
        mContext = c;
        mDbHelper = new WebsiteOpenHelper(mContext);
        loadWebsites();
    }

    /** Bind a website */
    public void bindWebsite(String name) {
        // Chooses update or insert by whether a row with this name already exists. Through this
        // path each name keeps at most one row.
        if (checkWebsiteBound(name)) {
            updateWebsite(getWebsite(name));
        } else {
            saveWebsite(getWebsite(name));
        }
    }

    public Website getWebsite(String name) {
        return mWebsites.get(name);
    }
    
    /**
     * The index order is 0 Sina, 1 Renren, 2 Tencent. This follows SITE_NAMES, not the bit values
     * in SITE_IDS. Any other index throws.
     */
    public Website getWebsite(int which) {
        Website website = null;
        if (which == 0) {
            website = getWebsite("新浪微博");
        } else if (which == 1) {
            website = getWebsite("人人网");
        } else if (which == 2) {
            website = getWebsite("腾讯微博");
        } else {
            throw new IllegalArgumentException();
        }
        
        return website;
    }
    
    /**
     * Uses the same index order as getWebsite(int). An index outside 0 to 2 throws and leaves the
     * current site unchanged.
     */
    public void setCurrentWebsite(int index) {
        if (index == 0) {
            mCurrentWebsiteName = "新浪微博";
        } else if (index == 1) {
            mCurrentWebsiteName = "人人网";
        } else if (index == 2) {
            mCurrentWebsiteName = "腾讯微博";
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * The name is not checked, so an unknown name makes getCurrentWebsite return null.
     */
    public void setCurrentWebsite(String websiteName) {
        mCurrentWebsiteName = websiteName;
    }

    /** Get current website which was last selected in UI */
    public Website getCurrentWebsite() {
        return mWebsites.get(mCurrentWebsiteName);
    }

    /** Unbind a website by its name and clear its OAuth info */
    public void unbindWebsite(String username) {
        // The argument is matched against the name column and used as the key into mWebsites.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("delete from website where name=?",
                new Object[] { username });

        db.close();

        // Runs after the row is deleted. A name not in the map throws here, after the database
        // change.
        mWebsites.get(username).setOAuthInfo("", "", "");
    }

    /** Get records of bound websites */
    public int getCount() {
        // Counts bound sites, meaning stored rows, not the three supported sites that
        // getWebsitCount reports.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("select count(*) from website", null);
        if (c != null) {
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        }

        return count;
    }
    
    /** Get structural sites count */
    public int getWebsitCount() {
        return mWebsites.size();
    }

    /** Load all information of websites binded before */
    private void loadWebsites() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from website", null);
        if (c != null) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String siteName = c
                        .getString(c.getColumnIndex("name"));
                String userId = c
                        .getString(c.getColumnIndex("userid"));
                String token = c.getString(c
                        .getColumnIndex("token"));
                String secret = c.getString(c
                        .getColumnIndex("secret"));

                // Every stored name must be a key in mWebsites. Otherwise user is null and the
                // next line throws.
                Website user = mWebsites.get(siteName);
                user.setOAuthInfo(userId, token, secret);
                // A site with a stored row is marked selected.
                user.setSelected(true);

                c.moveToNext();
            }

            c.close();
        }
        if (c != null) {
            c.close();
        }
        db.close();
    }
    
    /**
     * Clear in memory data and reset database
     */
    public void resetDB() {
        // Clears the map too, then refills it with fresh sites that carry no OAuth info.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("delete from website");
        mWebsites.clear();
        putSites();
    }

    /**
     * Delete database.
     */
    public void deleteDB() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS website"); // Delete a table
        mWebsites.clear();
    }
    
    public void finish() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    
    /**
     * Check if website is binded before.
     * 
     * @param name
     *            website name
     * @return true if binded
     */
    private boolean checkWebsiteBound(String name) {
        // Any exception is swallowed and reported as not bound. bindWebsite then tries an insert.
        boolean isBound = false;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            if (mDbHelper != null) {
                db = mDbHelper.getReadableDatabase();
            }
            if (db != null) {
                c = db.rawQuery("select * from website where name=?", new String[] { name });
            }
            if (c != null) {
                // True exactly when at least one row matches.
                isBound = c.moveToFirst();
                c.close();
            }
        } catch (Exception e) {} finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return isBound;
    }
    
    /**
     * Insert info of website.
     * @param website The site info which want to save.
     */
    private void saveWebsite(Website website) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null or empty user name is stored as an empty string.
        String userId = "";
        if (Utils.isNotEmpty(website.getUserName())) {
            userId = website.getUserName();
        }
        db.execSQL("insert into website(name,"
                + "userid,token,secret) values (?,?,?,?)",
                new Object[] {
                    website.getName(), userId,
                    website.getAccessToken(), website.getAccessSecret() });
    }

    /**
     * Update site property
     * @param website 
     * The site info which need to be updated to database. <br />
     * update sites info
     */
    private void updateWebsite(Website website) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String userId = "";
        if (Utils.isNotEmpty(website.getUserName())) {
            userId = website.getUserName();
        }
        db.execSQL("update website set userid=?, token=?, secret=? where name=?", 
                new Object[]{userId, 
                website.getAccessToken(), 
                website.getAccessSecret(), 
                website.getName()});
    }

}
