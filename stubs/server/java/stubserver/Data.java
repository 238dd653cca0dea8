package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement backend's content, as read from stubs/server/data.json: users, headlines, articles,
 * the market rows per MyFragmentAdapter title, tickers and the index. Times are given as minutes ago
 * ("ago") and turned into dates when the server loads the file.
 */
public class Data {
    public String version;
    public String download_link;
    public List<User> users = new ArrayList<User>();
    public List<Live> lives = new ArrayList<Live>();
    public List<Article> articles = new ArrayList<Article>();
    public Map<String, String[][]> secondclass = new LinkedHashMap<String, String[][]>();
    /** Keyed by exchange + "_" + symbol, futures also + "_" + market_subinfo. */
    public Map<String, Ticker> tickers = new LinkedHashMap<String, Ticker>();
    public Index index;

    public static class User {
        public String telephone;
        /** md5hex of the password */
        public String password;
        public String username;
    }

    public static class Live {
        public int id;
        /** 1-4: the tabs 行情, 政策, 事件, 观点 */
        public int category;
        public int ago;
        public String content;
        public String highlight_color = "";
        public String publish_time;
        public String created_at;
    }

    public static class Article {
        public int content_id;
        public int ago;
        public String news_date;
        public String title;
        public String source_name;
        public String tag;
        public String img;
        public String news_content;
        public int click_num;
    }

    public static class Ticker {
        public double last;
        public double open;
        public double high;
        public double low;
        public double volume;
    }

    public static class Index {
        public double last;
        public double open;
        public double high_7d;
        public String volume_7d;
        public String total_market_value;
        public String market_value_7d;
    }
}
