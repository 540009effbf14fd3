package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform server: the game configuration it hands out (init, privacy, game
 * event, OAID certificate) and the switches that steer its answers. Tests change the fields of
 * {@code Platform.get().config()} directly; {@code Platform.reset()} puts the defaults back.
 * The nested classes are shaped like the app's beans (same field names), so Gson writes them as-is.
 */
public final class PlatformConfig {

    public static final String PAGES = "https://api.sdk.example/pages/";

    public Game game = new Game();
    public List<FloatWindow> floatWindows = new ArrayList<>();
    /** The update offered by init; null means none. */
    public Update update;
    public Privacy privacy = new Privacy();
    public GameEvent gameEvent = new GameEvent();
    /** Seconds an unverified or minor account may play per day; 0 turns the limit off. */
    /** How long a login token stays valid. */
    public long tokenLifeMillis = 7L * 24 * 3600 * 1000;
    public int onlineLimitSeconds;
    /** UserInfo.forceBindPhone and OnlineBean.forceBindMobile (0/1); game.forceRealName does the same for real name. */
    public int forceBindMobile;
    /** CREATE_ORDER answers 1003 for accounts without real name. */
    public boolean payNeedsRealName;
    /** REPORT_CONTROL's answer; null answers with no data. */
    public Boolean reportControl = true;
    public boolean needOrderReport;
    public boolean needPayReport = true;
    /** OAID_CERT's answer; null or empty answers code 1. */
    public String oaidCert = "-----BEGIN CERTIFICATE-----\nstand-in OAID certificate\n-----END CERTIFICATE-----\n";

    public PlatformConfig() {
        floatWindows.add(new FloatWindow("用户中心", 1, "user"));
        floatWindows.add(new FloatWindow("礼包", 2, "gift"));
        floatWindows.add(new FloatWindow("客服", 3, "service"));
    }

    /** inner.bean.Game */
    public static final class Game {
        public int realNameType = 2;
        public int forceRealName;
        public int bindMobileType;
        public int reportRatio = 100;
        public int reportEvent = 1;
        public boolean showFloatWindows = true;
        public String aliSecretKey = "";
    }

    /** inner.bean.FloatWindow */
    public static final class FloatWindow {
        public String name;
        public int type;
        public String h5Url;
        public String icon;
        public String activeIcon;
        public int unreadMsgCount;
        public boolean selected;

        public FloatWindow(String name, int type, String page) {
            this.name = name;
            this.type = type;
            this.h5Url = PAGES + page + ".html";
            this.icon = PAGES + "icon/" + page + ".png";
            this.activeIcon = PAGES + "icon/" + page + "_on.png";
        }
    }

    /** inner.bean.UpdateBean */
    public static final class Update {
        public String versionName;
        public String versionDesc;
        public String downloadUrl;
        public boolean forceUpdate;
        public double size;
    }

    /** inner.bean.Privacy */
    public static final class Privacy {
        public String title = "用户协议与隐私政策";
        public String content = "欢迎使用本游戏。请阅读<a href=\"" + PAGES + "agreement.html\">《用户协议》</a>与<a href=\""
                + PAGES + "privacy.html\">《隐私政策》</a>,了解我们如何收集和使用您的信息。";
        public int version = 1;
        public String positiveMsg = "同意";
        public String negativeMsg = "不同意";
        public String denyContent = "您需要同意用户协议与隐私政策才能继续使用本游戏。";
    }

    /** inner.bean.GameEvent */
    public static final class GameEvent {
        public boolean popup;
        public int showType = 1;
        public String url = PAGES + "event.html";
    }
}
