/*
 * Stand-in: part of the local replacement server for the music API and the other HTTP hosts the app
 * calls (tingapi.ting.baidu.com and the *.example hosts, nsclick.baidu.com, passport.baidu.com, the
 * share sites). This file holds the server's own small data set (singers, albums, songs with lyrics,
 * charts, radio channels, topics, user lists, votes, focus pictures, users) and the queries on it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {

    /** One record per line: kind|fields... Lines starting with # are comments. */
    static final String DATA = """
        # S|ting_uid|name|area|country|company|birth|constellation
        S|2001|林悦|0|中国|海港唱片|1985-03-14|双鱼座
        S|2002|陈海|0|中国|远山音乐|1979-08-02|狮子座
        S|2003|Aurora Bell|2|美国|Northlight Records|1990-11-30|射手座
        S|2004|北岸乐队|0|中国|海港唱片|2005-06-01|
        S|2005|Mika Sato|3|日本|Paper Label|1988-01-09|摩羯座
        # A|album_id|ting_uid|title|publishtime|recommended|first publish
        A|3001|2001|晨光|2012-05-01|1|0
        A|3002|2001|Harbor Lights|2013-02-14|1|1
        A|3003|2002|远方的信|2011-09-09|0|0
        A|3004|2003|Northern Sky|2013-01-20|1|0
        A|3005|2004|夜行列车|2012-11-11|1|0
        A|3006|2005|Paper Moon|2010-07-07|0|0
        A|3007|2002|Blue River|2013-03-01|1|1
        # T|song_id|album_id|title|seconds|copy_type|has 192k|hot|new|language|lyric lines (/ separated)
        T|1001|3001|晨光|245|1|1|95|0|国语|天边亮起第一道光/我在窗前等你回答/晨光落在你的肩上
        T|1002|3001|小城故事多|212|1|0|60|0|国语|小城的街道弯又长/路灯下写着旧时光
        T|1003|3001|风吹过|198|1|0|40|0|国语|风吹过 那片麦田/带走了 夏天
        T|1004|3002|Harbor Lights|263|1|1|99|1|英语|Harbor lights are calling me home/Over the water I am not alone
        T|1005|3002|海边的信|227|1|0|70|1|国语|把心事写在沙滩上/等潮水带去远方
        T|1006|3003|远方的信|254|1|1|55|0|国语|一封信走了很远/走过山也走过海
        T|1007|3003|归途|201|3|0|30|0|国语|归途有多长/心里有灯光
        T|1008|3004|Northern Sky|236|1|1|90|1|英语|Under the northern sky/Stars are passing by
        T|1009|3004|Silver Road|189|1|0|45|1|英语|Walking down the silver road/Carrying a heavy load
        T|1010|3005|夜行列车|275|1|1|85|0|国语|夜行列车开往黎明/车窗外是沉睡的城
        T|1011|3005|月台|183|1|0|35|0|国语|月台上 没有人在等
        T|1012|3006|Paper Moon|218|1|0|65|0|日语|Paper moon over the sea/Shine a little light on me
        T|1013|3006|Tokyo Rain|231|1|0|50|0|日语|Rain on the window/Lights of the city glow
        T|1014|3007|Blue River|247|1|1|80|1|英语|Blue river running slow/Where the willows grow
        T|1015|3007|蓝色的河|194|1|0|42|1|国语|蓝色的河 静静地流/流过我的童年
        # O|code|name|description|create_time|section:song ids;section:song ids (an empty section name lists songs only)
        O|t1|春日精选|适合春天的歌|2013-03-01|清晨:1001,1004,1012;傍晚:1005,1014
        O|t2|Road Trip|Songs for the road|2013-02-10|:1010,1008,1009,1006
        # D|id|owner user|title|tag|description|create_time|song ids
        D|1|demo|我的收藏|流行|常听的歌|2013-01-05|1001,1004,1008
        D|2|demo|Workout|运动|跑步时听|2013-02-01|1010,1014
        D|3|tester|Chill|轻音乐|放松|2013-02-20|1012,1013,1003
        # B|bill_id|name|catalog|is_artist|songs: new, hot, lang:<language> or song ids
        B|1|新歌榜|主打榜单|0|new
        B|2|热歌榜|主打榜单|0|hot
        B|11|华语金曲榜|分类榜单|0|lang:国语
        B|12|欧美金曲榜|分类榜单|0|lang:英语
        # R|cid|title (category 2 lists the singers' channels)
        R|1|公共频道
        R|2|歌手频道
        # C|channelid|cid|name|ch_name|songs (as for B)
        C|11|1|流行|public_pop|hot
        C|12|1|华语|public_chinese|lang:国语
        C|13|1|欧美|public_western|lang:英语
        C|14|1|新歌|public_new|new
        # F|type (1 singer, 2 album, 3 topic, 4 vote)|code|description|link
        F|2|3002|Harbor Lights 新专辑|
        F|1|2003|Aurora Bell|
        F|3|t1|春日精选|
        F|4||音乐投票|http://api.musicplaza.example/v1/restserver/ting?from=qianqian&version=1.1.0&method=ting.baidu.active.homeList
        # P|id|content (home page section text)
        P|1|本周新歌榜
        P|2|最热门的歌
        P|3|最新上架的单曲
        P|4|编辑精选专题
        P|5|最新上架的专辑
        P|6|热门歌手
        # V|sid|title|description|status (1 open, 0 closed)|time|singer:votes,...|song ids
        V|1|年度最受欢迎歌手|投出你最喜欢的歌手|1|2013-01-01至2013-12-31|2001:12,2002:8,2003:5,2005:3|1001,1006,1008,1012
        V|2|最佳乐队|已结束的投票|0|2012-01-01至2012-12-31|2004:20,2002:6|1010,1011
        # U|uid|user|password|nick|gender|ting age|favourite songs|favourite albums (album:id or diy:id)
        U|9001|demo|demo123|演示用户|0|120|1001,1005|album:3002,diy:3
        U|9002|tester|secret|Tester|1|10||
        # Version|version|name|change log
        Version|1.1.0|1.1.0|当前已是最新版本
        """;

    static final class Singer {
        long uid; String name, area, country, company, birth, star;
        final List<Album> albums = new ArrayList<>();
        final List<Song> songs = new ArrayList<>();
        int hot() { int h = 0; for (Song s : songs) h += s.hot; return h; }
    }

    static final class Album {
        long id; Singer singer; String title, date; boolean recommended, first;
        final List<Song> songs = new ArrayList<>();
    }

    static final class Song {
        long id; Album album; String title, copyType, language; int seconds, hot; boolean high, isNew;
        String[] lyric;
        Singer singer() { return album.singer; }
    }

    static final class Section { String name; List<Song> songs; }
    static final class Topic { String code, name, desc, date; final List<Section> sections = new ArrayList<>(); }
    static final class Diy { long id; String owner, title, tag, desc, date; List<Song> songs; }
    static final class Bill { long id; String name, cata, isArtist, rule; }
    static final class Channel { long id, cid; String name, chName, rule; }
    static final class Focus { String type, code, desc, link; }
    static final class Vote {
        int sid; String title, desc, status, time; List<Song> songs;
        final Map<Long, Integer> votes = new LinkedHashMap<>();
    }
    static final class User {
        long uid; String name, password, nick, gender, age, phone = ""; boolean activated = true;
        final List<Long> favSongs = new ArrayList<>();
        final List<String> favAlbums = new ArrayList<>();
    }

    final Map<Long, Singer> singers = new LinkedHashMap<>();
    final Map<Long, Album> albums = new LinkedHashMap<>();
    final Map<Long, Song> songs = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<Long, Diy> diys = new LinkedHashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final Map<Long, String> radioCategories = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Focus> focus = new ArrayList<>();
    final Map<String, String> partDesc = new LinkedHashMap<>();
    final Map<Integer, Vote> votes = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    String[] version;
    String lowestVersion = "";

    Catalog() {
        for (String line : DATA.split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "S": {
                    Singer s = new Singer();
                    s.uid = Long.parseLong(f[1]); s.name = f[2]; s.area = f[3]; s.country = f[4];
                    s.company = f[5]; s.birth = f[6]; s.star = f[7];
                    singers.put(s.uid, s);
                    break;
                }
                case "A": {
                    Album a = new Album();
                    a.id = Long.parseLong(f[1]); a.singer = singers.get(Long.parseLong(f[2])); a.title = f[3];
                    a.date = f[4]; a.recommended = f[5].equals("1"); a.first = f[6].equals("1");
                    a.singer.albums.add(a);
                    albums.put(a.id, a);
                    break;
                }
                case "T": {
                    Song s = new Song();
                    s.id = Long.parseLong(f[1]); s.album = albums.get(Long.parseLong(f[2])); s.title = f[3];
                    s.seconds = Integer.parseInt(f[4]); s.copyType = f[5]; s.high = f[6].equals("1");
                    s.hot = Integer.parseInt(f[7]); s.isNew = f[8].equals("1"); s.language = f[9];
                    s.lyric = f[10].split("/");
                    s.album.songs.add(s);
                    s.singer().songs.add(s);
                    songs.put(s.id, s);
                    break;
                }
                case "O": {
                    Topic t = new Topic();
                    t.code = f[1]; t.name = f[2]; t.desc = f[3]; t.date = f[4];
                    for (String part : f[5].split(";")) {
                        Section sec = new Section();
                        int c = part.indexOf(':');
                        sec.name = part.substring(0, c);
                        sec.songs = songList(part.substring(c + 1));
                        t.sections.add(sec);
                    }
                    topics.put(t.code, t);
                    break;
                }
                case "D": {
                    Diy d = new Diy();
                    d.id = Long.parseLong(f[1]); d.owner = f[2]; d.title = f[3]; d.tag = f[4]; d.desc = f[5];
                    d.date = f[6]; d.songs = songList(f[7]);
                    diys.put(d.id, d);
                    break;
                }
                case "B": {
                    Bill b = new Bill();
                    b.id = Long.parseLong(f[1]); b.name = f[2]; b.cata = f[3]; b.isArtist = f[4]; b.rule = f[5];
                    bills.add(b);
                    break;
                }
                case "R":
                    radioCategories.put(Long.parseLong(f[1]), f[2]);
                    break;
                case "C": {
                    Channel c = new Channel();
                    c.id = Long.parseLong(f[1]); c.cid = Long.parseLong(f[2]); c.name = f[3]; c.chName = f[4];
                    c.rule = f[5];
                    channels.add(c);
                    break;
                }
                case "F": {
                    Focus x = new Focus();
                    x.type = f[1]; x.code = f[2]; x.desc = f[3]; x.link = f[4];
                    focus.add(x);
                    break;
                }
                case "P":
                    partDesc.put(f[1], f[2]);
                    break;
                case "V": {
                    Vote v = new Vote();
                    v.sid = Integer.parseInt(f[1]); v.title = f[2]; v.desc = f[3]; v.status = f[4]; v.time = f[5];
                    for (String kv : f[6].split(",")) {
                        String[] p = kv.split(":");
                        v.votes.put(Long.parseLong(p[0]), Integer.parseInt(p[1]));
                    }
                    v.songs = songList(f[7]);
                    votes.put(v.sid, v);
                    break;
                }
                case "U": {
                    User u = new User();
                    u.uid = Long.parseLong(f[1]); u.name = f[2]; u.password = f[3]; u.nick = f[4]; u.gender = f[5];
                    u.age = f[6];
                    for (Song s : songList(f[7])) u.favSongs.add(s.id);
                    for (String a : f[8].split(",")) if (!a.isEmpty()) u.favAlbums.add(a);
                    users.put(u.name, u);
                    break;
                }
                case "Version":
                    version = new String[] {f[1], f[2], f[3]};
                    break;
                default:
                    throw new IllegalStateException("bad data line: " + line);
            }
        }
    }

    /** Songs for a rule: "new", "hot", "lang:X" or a comma list of song ids. */
    List<Song> songList(String rule) {
        List<Song> out = new ArrayList<>();
        if (rule.equals("hot") || rule.equals("new") || rule.startsWith("lang:")) {
            for (Song s : songs.values()) {
                if (rule.equals("new") ? s.isNew : !rule.startsWith("lang:") || s.language.equals(rule.substring(5))) {
                    out.add(s);
                }
            }
            out.sort(rule.equals("new")
                    ? Comparator.comparing((Song s) -> s.album.date).reversed().thenComparing(s -> -s.hot)
                    : Comparator.comparingInt((Song s) -> -s.hot));
        } else {
            for (String id : rule.split(",")) {
                Song s = id.isBlank() ? null : songs.get(Long.parseLong(id.trim()));
                if (s != null) out.add(s);
            }
        }
        return out;
    }

    /** Case-insensitive containment; an empty query matches nothing. */
    static boolean matches(String text, String query) {
        return text != null && !query.isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** Songs whose title, singer or album contains the query, best (title, then hot) first. */
    List<Song> searchSongs(String q) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs.values()) {
            if (matches(s.title, q) || matches(s.singer().name, q) || matches(s.album.title, q)) out.add(s);
        }
        out.sort(Comparator.comparingInt((Song s) -> matches(s.title, q) ? 0 : 1).thenComparingInt(s -> -s.hot));
        return out;
    }

    Singer findSinger(String q) {
        for (Singer s : singers.values()) if (s.name.equalsIgnoreCase(q.trim())) return s;
        for (Singer s : singers.values()) if (matches(s.name, q.trim())) return s;
        return null;
    }

    Album findAlbum(String q) {
        for (Album a : albums.values()) if (a.title.equalsIgnoreCase(q.trim())) return a;
        for (Album a : albums.values()) if (matches(a.title, q.trim())) return a;
        return null;
    }

    List<Singer> hotSingers() {
        List<Singer> out = new ArrayList<>(singers.values());
        out.sort(Comparator.comparingInt(s -> -s.hot()));
        return out;
    }

    static <T> List<T> page(List<T> all, int offset, int size) {
        if (offset < 0) offset = 0;
        if (offset >= all.size() || size <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size)));
    }
}
