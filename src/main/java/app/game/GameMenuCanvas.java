/*
 * Runs the pre-game menu: four tabbed lists over one static game table (all games, records,
 * favorites, history), plus yes/no dialogs, a save-slot chooser, a paged text screen and a version
 * screen. Each key press goes through handleKey, which updates screenId and per-tab selection
 * state and then calls showScreen, which draws the current screen and flushes it. Membership of
 * the installed, record, favorite and history lists is loaded from ListStore at construction and
 * written back when it changes. Choosing a game that is not installed starts a worker thread that
 * downloads the ROM, stores it, and reports back through statusText and pendingFlag. Once a game
 * starts, inGame passes keys to MenuCanvas instead.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Extends MenuCanvas and uses its graphics, width, height, emulator and flushGraphics members. It
 * overrides keyPressed, showSplash and refreshSlot, and still calls the superclass versions where
 * the game needs them.
 */
public final class GameMenuCanvas extends MenuCanvas {
    /**
     * Persistent integer lists keyed by small ids: 1 is records, 2 favorites, 3 history and 4
     * installed games. It also stores downloaded ROM bytes under each game's code.
     */
    private ListStore  store;
    /**
     * Fetches ROM bytes for the download worker. It is built with this canvas as its argument.
     */
    private HttpClient downloader;
    /**
     * Its authenticate is called with downloadUrl once before the download attempts begin.
     */
    private AuthClient urlLoader;
    /**
     * Values 0 to 3 are the tab lists, 4 is a dialog chosen by subScreenId, 5 is the slot chooser,
     * 6 the paged text, 7 the version text and 8 the download notice.
     */
    private int        screenId;
    /**
     * Values below 16 are Y/N prompts: 0 adds a favorite, 1 starts a download, 2 removes a
     * favorite. Values 16 and up are notices: 16 added, 17 download status, 18 removed. Only
     * prompts let left and right toggle yesNoFlag.
     */
    private int        subScreenId;
    /**
     * The active list tab, 0 to 3. Dialogs and the slot chooser draw over this tab's selected row,
     * and closing them returns here.
     */
    private int        tabIndex;
    /**
     * 0 means start a new game. A value k > 0 means load save slot subMenuValues[k - 1].
     */
    private int        subMenuIndex;
    /**
     * Indexed by tab, 0 to 3. Each tab keeps its own first visible position, so on-screen row i
     * shows list entry i + scrollOffsets[tab].
     */
    private int[]      scrollOffsets;
    /**
     * Indexed by tab, 0 to 3, holding each tab's selected list position. The download worker and
     * the favorite actions read entry 0 as the main-list row.
     */
    private int[]      selectedIndexes;
    /**
     * The size of the list that drawList painted last. The down key uses it as its bound for
     * whichever tab is current.
     */
    private int        listCount;
    /**
     * One plus the number of filled save slots. Set by selectList.
     */
    private int        subMenuCount;
    private int        listTop;
    private int        marginX;
    private int        messageY;
    private int        visibleRows;
    private int        lineHeight;
    private int        introLinesPerPage;
    private Font       smallFont;
    private Font       itemFont;
    private Font       selectedFont;
    private Font       labelFont;
    private Font       hintFont;
    private boolean    inGame;
    /**
     * True while Y is highlighted. It is set to true only in init, so a prompt reopens with the
     * last choice made.
     */
    private boolean    yesNoFlag;
    /**
     * The download worker sets this when it finishes, whether it succeeded or failed. Until then
     * the status dialog ignores both the confirm and back keys, and dismissing the dialog clears
     * it.
     */
    private boolean    pendingFlag;
    private ObjectList allList;
    private ObjectList recordList;
    private ObjectList favoriteList;
    private ObjectList historyList;
    private ObjectList installedList;
    /**
     * Runs parallel to gameTable rows. An entry is true when the row's ROM is listed as stored,
     * and row 0 is always true.
     */
    private boolean[]  installedFlags;
    /**
     * Slot numbers, 0 to 2, that hold a save, in ascending order. Filled by selectList.
     */
    private int[]      subMenuValues;
    /**
     * Label of dialog 17. The key handler, the download worker and onProgress all write it.
     */
    private String     statusText;
    /**
     * Holds the latest download between the worker's download call and the save. Set to null once
     * the bytes are stored.
     */
    private byte[]     downloadedBytes;
    /**
     * The first text line shown on screen 6. It is never reset, so the screen reopens where it was
     * left.
     */
    private int        pageOffset;
    /**
     * Added to the end of the checksum input and sent as the configfile query parameter.
     */
    public int         customerId        = 0;
    /**
     * Passed to AuthClient.authenticate before the download loop runs.
     */
    public String      downloadUrl       = "http://portal.example/oem/menu.wap";
    /**
     * One title per tab, in tab order. Read by drawTabBar.
     */
    private static final String[] tabTitles = { "\u5168  \u90e8", "\u8bb0  \u5f55", "\u6536  \u85cf", "\u6700  \u8fd1" };
    /**
     * Entry 0 labels the new-game choice in the slot chooser. Entry 1 is the prefix for the
     * 1-based slot number.
     */
    private static final String[] itemTitles = { "\u5f00\u59cb\u65b0\u6e38\u620f", "\u52a0\u8f7d\u5b58\u6863" };
    private static String[]  tipLines  = { "< \u6e29\u99a8\u63d0\u793a >", "\u4e3a\u786e\u4fdd\u4e0b\u8f7d\u6210\u529f,\u8bf7\u5728\u4e0b\u8f7d\u4e2d", "\u4fdd\u6301GPRS\u8fde\u63a5(\u56e0\u673a\u578b\u4e0d\u540c\u9700", "\u8981\u786e\u8ba41~4\u6b21)", "\u672c\u4e0b\u8f7d\u4e00\u6b21\u6027\u6536\u8d39\u4e24\u5143\uff0c\u4e4b\u540e", "\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\uff0c\u4e00\u6b21\u8d2d\u4e70\uff0c", "\u7ec8\u8eab\u4eab\u53d7\uff01" };
    /**
     * Drawn by drawIntro, introLinesPerPage lines at a time starting at pageOffset. Empty strings
     * become blank lines.
     */
    private static String[] introLines = { "\u300aNOVA\u767e\u5b9d\u7bb1\u300b", "\u2014\u2014\u4e3a\u624b\u673a\u91cf\u8eab\u5b9a\u5236\u7684\u591a\u529f\u80fd\u5a31\u4e50", "\u5e73\u53f0", "\u611f\u8c22\u4f7f\u7528\u300aNOVA\u767e\u5b9d\u7bb1\u300b\u9a71\u52a8\u8f6f", "\u4ef6,\u5e0c\u671b\u60a8\u73a9\u7684\u5f00\u5fc3\uff0c\u4f53\u9a8c\u6e38\u620f\u5e26", "\u6765\u7684\u4e50\u8da3\uff01\u6709\u6280\u672f\u95ee\u9898\u8bf7\u53d1\u9001\u7535\u5b50", "\u90ae\u4ef6\u81f3support@mail.example\u6216", "\u81f4\u753555500000, \u5ba2\u670dQQ:100000", "\u5e0c\u671b\u559c\u6b22\u8be5\u4ea7\u54c1\u7684\u73a9\u5bb6\u591a\u591a\u652f\u6301\u672c", "\u4ea7\u54c1, \u8ba9\u6211\u4eec\u732e\u4e0a\u66f4\u52a0\u591a\u7684\u6709\u7279", "\u8272\u7684\u5185\u5bb9\u3002", "", "< \u4ea7\u54c1\u4ecb\u7ecd >", "\u300aNOVA\u767e\u5b9d\u7bb1\u300b\u662f\u4e00\u6b3e\u96c6\u5408\u4e86\u6e38", "\u620f,\u97f3\u4e50,\u94c3\u58f0,\u56fe\u7247,\u5c4f\u4fdd\u7684\u591a\u529f", "\u80fd\u624b\u673a\u5a31\u4e50\u5e73\u53f0.\u7528\u6237\u65e0\u9700\u4e0b\u8f7d\u5e9e", "\u5927\u7684\u5ba2\u6237\u7aef,\u53ea\u9700\u63a5\u5165\u7f51\u7edc,\u5373\u53ef", "\u4eab\u53d7\u8d85\u8fc7\u4e0a\u5343\u6b3e\u7684\u6e38\u620f,\u97f3\u4e50,\u56fe", "\u7247\u968f\u65f6\u4e0b\u8f7d, \u968f\u65f6\u4f7f\u7528.\u767e\u5b9d\u7bb1\u76ee", "\u524d\u652f\u6301\u7684\u6e38\u620f\u4e3aFC,GB,GBC,\u7531\u529f", "\u80fd\u5f3a\u5927\u7684MGB(Mobile GameBoy)", "\u6743\u53f7\u6a21\u62df\u5668\u8f6f\u4ef6(\u6a21\u62df\u5668\u8f6f\u4ef6\u8f6f\u4ef6", "\u8457\u4f5c:2007SR08585)MGB\u5ef6\u4f38\u800c\u6765", "\u5176\u6280\u672f\u6c34\u5e73\u5904\u4e8e\u4e16\u754c\u9886\u5148,\u7a81\u7834\u5176", "\u4ed6\u540c\u7c7b\u4ea7\u54c1\u901f\u5ea6\u96be\u70b9, \u4e0d\u4ec5\u5982\u6b64,", " \u6e38\u620f\u8fd8\u63d0\u4f9b \u968f\u65f6\u8bb0\u5f55,\u8bfb\u53d6\u7684\u529f", "\u80fd, \u8ba9\u60a8\u968f\u65f6\u968f\u5730\u60f3\u73a9\u5c31\u73a9.\u4f18\u901f", "\u6280\u672f\u80fd\u5bf9\u5404\u7c7b\u6d41\u884c\u624b\u673a\u8fdb\u884c\u667a\u80fd\u4f18", "\u5316, \u786e\u4fdd\u6e38\u620f\u5728\u5404\u7c7b\u624b\u673a\u4e0a\u90fd\u80fd,", "\u591f\u6d41\u7545\u8fd0\u884c. \u4f7f\u7528\u66f4\u52a0\u65b9\u4fbf,\u8fd0\u884c", "\u66f4\u52a0\u7a33\u5b9a\u753b\u9762\u66f4\u52a0\u6e05\u6670.", "", "< \u7248\u672c >", "\u5f53\u524d\u300aNOVA\u767e\u5b9d\u7bb1\u300b\u7248\u672c\u4e3aV1.0.", "\u968f\u7740\u4ea7\u54c1\u7248\u672c\u5347\u7ea7\u300aNOVA\u767e\u5b9d\u7bb1\u300b", "\u8fd8\u5c06\u4e0d\u65ad\u652f\u6301\u65b0\u7684\u5185\u5bb9,\u4e0d\u4ec5\u4ec5\u652f", "\u6301\u5176\u4ed6\u516c\u53f8\u5f00\u53d1\u7684\u6e38\u620f, \u8fd8\u5c06\u4f1a\u51fa", "\u73b0\u652f\u6301\u56fe\u7247\u3001\u94c3\u58f0\u3001\u5c4f \u4fdd\u7b49\u5404\u79cd\u5185", "\u5bb9,\u7528\u6237\u53ef\u4ee5\u968f\u65f6\u8fdb\u884c\u8f6f\u4ef6\u5347\u7ea7\uff0c\u5df2", "\u83b7\u5f97\u66f4\u52a0\u591a\u7684\u8d44\u6e90.\u968f\u65f6\u968f\u5730\u5a31\u4e50,", "\u4ece\u6b64\u4e0d\u6015\u65e0\u804a!", "", "< \u4f7f\u7528\u65b9\u6cd5 >", "\u624b\u673a\u5fc5\u987b\u5f00\u901aGPRS\u670d\u52a1\uff0c\u901a\u8fc7WEB", "\u6216\u8005WAP\u4e0b\u8f7d\u300aNOVA\u767e\u5b9d\u7bb1\u300b\u5ba2\u6237", "\u7aef\u2014\u2014\u6253\u5f00\u300aNOVA\u767e\u5b9d\u7bb1\u300b\u51fa\u73b0\u5217\u8868", "\u2014\u2014\u70b9\u51fb\u9700\u8981\u7684\u5185\u5bb9\u2014\u2014\u63d0\u793a\u63a5\u5165\u7f51\u7edc", " \u2014\u2014\u786e\u5b9a\u2014\u2014\u63d0\u793a\u8f6f\u4ef6\u4f7f\u7528\u6263\u8d39\u2014\u2014\u786e", "\u5b9a\u2014\u2014\u7b49\u5f85\u4e0b\u8f7d\u2014\u2014\u4e0b\u8f7d\u5b8c\u6210\u2014\u2014\u8fdb\u5165\u6e38", "\u620f\u2014\u2014\u4eab\u53d7\u6e38\u620f\u4e50\u8da3.\u6ce8\u610f1\uff1a\u4e0b\u8f7d\u5b8c", "\u6210\u540e\u7684\u5185\u5bb9\u53f3\u8fb9\u4f1a\u51fa\u73b0\u7eff\u8272\u5c0f\u52fe,", "\u8bc1\u660e\u672c\u4ea7\u54c1\u5df2\u652f\u6301\u663e\u793a\u8be5\u5185\u5bb9,\u4e0b", "\u6b21\u76f4\u63a5\u53ef\u4ee5\u8fdb\u5165\uff0c\u65e0\u9700\u518d\u6b21\u4e0b\u8f7d.", "\u6ce8\u610f2\uff1a\u6e38\u620f\u81ea\u5e26\u50a8\u5b58\u529f\u80fd\uff0c\u7528\u6237", "\u53ef\u4ee5\u70b9\u51fb\u5de6\u8f6f\u4ef6\u5f39\u51fa\u83dc\u5355\u540e\u8fdb\u884c\u50a8", "\u5b58\u548c\u8bfb\u53d6.\u5728\u8fdb\u5165\u6e38\u620f\u5217\u8868\u65f6\u4e5f\u53ef", "\u4ee5\u9009\u62e9\u4fdd\u5b58\u8fc7\u7684\u6e38\u620f\u7ee7\u7eed\u6218\u6597.", "", "< \u5173\u4e8e\u673a\u578b >", "\u8bf7\u73a9\u5bb6\u6839\u7edd\u81ea\u5df1\u7684\u5c4f\u5e55\u5927\u5c0f\u6765\u9009\u62e9", "\u673a\u578b\u4e0b\u8f7d.(\u6211\u4eec\u5c06\u4f1a\u652f\u6301\u8d8a\u6765\u8d8a\u591a", "\u7684\u673a\u578b)\u672c\u8f6f\u4ef6\u5206\u4e3a2\u79cd\u5c4f\u5e55,\u53ea\u8981", "\u5c4f\u5e55\u6761\u4ef6\u7b26\u5408,\u5747\u53ef\u4f7f\u7528.\u4e2d\u5c4f(\u5305", "\u542b\u5c0f\u5c4f\u2014\u2014\u6bd4\u8fd9\u5c0f\u7684\u4e5f\u80fd\u4f7f\u7528):176", "*220\u5927\u5c4f(240*320)", "", "< \u6309\u952e\u8bf4\u660e >", "\u65b9\u5411\u952e\u4e0a\uff1a \u4e0a", "\u65b9\u5411\u952e\u4e0b\uff1a \u4e0b", "\u65b9\u5411\u952e\u5de6\uff1a \u5de6", "\u65b9\u5411\u952e\u53f3\uff1a \u53f3", "\u6570\u5b57\u952e2\uff1a  \u4e0a", "\u6570\u5b57\u952e8\uff1a  \u4e0b", "\u6570\u5b57\u952e4\uff1a  \u5de6", "\u6570\u5b57\u952e5,6\uff1a\u53f3", "\u5de6\u8f6f\u4ef6\uff1a \u83dc\u5355", "\u53f3\u8f6f\u4ef6\uff1a\u9000\u51fa/\u53d6\u6d88", "\u6570\u5b57\u952e7\uff1a\u9009\u62e9", "\u6570\u5b57\u952e8: \u5f00\u59cb", "\u6570\u5b57\u952e9: \u6e38\u620fA\u952e", "\u6570\u5b57\u952e#: \u6e38\u620fB\u952e", "< \u5173\u4e8e >", "\u672c\u6a21\u62df\u5668\u5a31\u4e50\u8f6f\u4ef6\u7531\u7b2c\u4e09\u65b9\u5185\u5bb9", "\u63d0\u4f9b\u5546\u62e5\u6709\u6216\u5f00\u53d1. \u672c\u4ea7\u54c1\u9664\u672c", "\u673a\u643a\u5e26\u7684\u8bd5\u73a9\u5185\u5bb9\u4e4b\u5916\uff0c\u7528\u6237\u53ef", "\u4ee5\u81ea\u7531\u4e0b\u8f7d, \u5b89\u88c5\u5404\u79cd\u7b2c3\u65b9\u5185", "\u5bb9, \u5747\u53ef\u4f7f\u7528\u672c\u6a21\u62df\u5668\u9a71\u52a8\u8f6f\u4ef6", "\u8fdb\u884c\u5a31\u4e50, \u4e00\u8d77\u6765\u91cd\u6e29\u5c11\u5e74\u65f6\u4ee3", "\u7ecf\u5178\u6e38\u620f\u5427!\u6709\u5173\u7684\u95ee\u9898\u8bf7\u60a8\u53d1", "\u9001\u7535\u5b50\u90ae\u4ef6\u81f3support@ma", "il.example\u6216\u81f4\u753555500000.", "\u5ba2\u670dQQ: 100000. ", "< \u672c\u8f6f\u4ef6\u4f7f\u7528\u8d44\u8d39\u63d0\u793a >", "\u672c\u4ea7\u54c1\u514d\u8d39\u4e0b\u8f7d\uff0c\u514d\u8d39\u8bd5\u73a9. \u5bf9", "\u6bcf\u4e00\u6b3e\u6e38\u620f\u4e00\u6b21\u6027\u6536\u53d6\u8f6f\u4ef6\u4f7f\u7528", "\u8d392\u5143,\u7531\u4e2d\u56fd\u79fb\u52a8\u4ee3\u6536\uff0c\u4e0d\u542b\u901a", "\u8baf\u8d39.\u6210\u529f\u540e\u6c38\u4e45\u4f7f\u7528\u7545\u73a9." };
    /**
     * Each row is {display name, code}. The code is the key for the stored ROM and its saves, and
     * is passed to loadGame. The last two rows have no code and open screens 6 and 7 instead.
     * allList, installedFlags and gameIdTable are all indexed by row.
     */
    private static String[][] gameTable = { { "\u5b8c\u7f8e\u673a\u8f66", "wmjc" }, { "\u8d22\u5b9d", "cb" }, { "\u706b\u661f\u4eba", "hxr" }, { "\u7a7a\u95f4\u5927\u6218", "kjdz" }, { "\u9068\u6e38\u592a\u7a7a", "aytk" }, { "\u662f\u7537\u4eba\u5c31\u575a\u630150\u79d2", "hfh" }, { "\u592a\u7a7a\u4fc4\u7f57\u65af\u65b9\u5757", "tkels" }, { "\u5510\u8001\u9e2d\u4f20\u5947", "tlycq" }, { "\u5730\u5fc3\u6e38\u8bb0", "ConanU" }, { "\u90fd\u5e02\u78b0\u78b0\u8f66", "ppc" }, { "\u6d77\u5e953\u5343\u7c73", "CybernoidU" }, { "\u7834\u574f\u738b", "CrackoutE" }, { "\u6050\u9f99", "DinosaurU" }, { "\u7ecf\u5178\u5927\u91d1\u521a", "jddjg" }, { "\u6076\u9b54\u57ce\u767d\u591c\u534f\u594f\u66f2", "emcby" }, { "\u9b3c\u592a\u90ce", "Chubby" }, { "\u82b1\u5f0f\u649e\u7403", "hszq" }, { "\u5217\u8f66\u5927\u6218", "lcdz" }, { "3D\u5766\u514b", "battletan" }, { "\u53e4\u4ee3\u9884\u8a00", "gdyyJ" }, { "\u9a6c\u91cc\u5965\u7d22\u5c3c\u514b", "sonic" }, { "\u96c5\u5178\u5a1c", "AthenaU" }, { "\u4e2d\u56fd\u8c61\u68cb", "ChineseChess" }, { "\u5b87\u5b99\u9a91\u58eb", "BokosukaWarsJ" }, { "\u8d8a\u72f1", "BatsuTeriiJ" }, { "\u6218\u6597\uff01\u66f2\u68cd\u7403", "quguiqu" }, { "\u5766\u514b\u5927\u6218", "tkdz" }, { "\u6ce1\u6ce1\u5802\u9677\u9631\u6218", "BoobyKidsJ" }, { "\u68d2\u7403\u738b\u5b50", "baseBALL" }, { "\u8352\u5c9b\u4f59\u751f", "AmagonU" }, { "\u89d2\u6597\u58eb", "ArgosnoSenshiJ" }, { "\u7ecf\u5178\u5192\u9669\u5c9b", "mxd" }, { "\u96f6\u5ea6\u4efb\u52a1", "alphamission" }, { "\u4e8c\u62181944", "1944Jnew" }, { "\u56db\u4eba\u9ebb\u5c06", "4majiangJnew" }, { "\u5317\u6597\u795e\u62f3", "beidoushenquanJnew" }, { "\u9b42\u6597\u7f57", "ContraU" }, { "\u82f1\u96c4\u6551\u7f8e", "dajinGangJnew" }, { "\u5927\u91d1\u521a", "dajinggangJnew" }, { "\u5927\u6d77\u6218", "dhz" }, { "\u5927\u91d1\u521a\u5192\u9669", "DonkeyKongadU" }, { "\u52c7\u8005\u6597\u6076\u9f992", "DragonQuestIIJnew" }, { "\u52c7\u8005\u6597\u6076\u9f99", "DragonQuestJnew" }, { "\u6076\u9b54\u57ce2", "emocheng2Jnew" }, { "\u7eff\u8272\u5175\u56e2", "greenberetJnew" }, { "\u5317\u6597\u795e\u62f32", "HokutoNoKen2J" }, { "\u96ea\u4eba\u5144\u5f1f", "IceClimberJEnew" }, { "\u5f71\u5b50\u4f20\u8bf4", "KAGEJnew" }, { "\u519b\u66f9\u541b\u5386\u9669\u8bb0", "keroroJ" }, { "\u9ebb\u5c06\u8fde\u8fde\u770b", "majianglianliankanJnew" }, { "\u9a6c\u91cc\u5965\u589e\u5f3a\u7248", "MarioDiapersJ" }, { "\u6d1b\u514b\u4eba6", "MegaMan" }, { "\u71c3\u70e7\u6218\u8f66", "metalGearJnew" }, { "\u9b54\u754c\u6751", "mojiecunJnew" }, { "08\u5965\u8fd0\u7fbd\u6bdb\u7403", "olyyumaoUnew" }, { "\u6ce1\u6ce1\u9f99\u65b9\u5757", "paopaolongJnew" }, { "\u6c14\u7403\u5927\u6218", "qiqiuU" }, { "\u6c99\u7f57\u66fc\u86c7", "SolarisJnew" }, { "\u8f9b\u5df4\u8fbe\u5386\u9669\u8bb0", "SuperArabian" }, { "\u8d85\u7ea7\u739b\u4e3d", "supermarionew" }, { "\u6dd8\u91d1\u8005", "tjz" }, { "WWF\u6454\u8de4", "wwe" }, { "\u4e2d\u4e16\u7eaa\u57ce\u5821", "zhongshijiUnew" }, { "\u4fdd\u9f84\u7403", "ChampionshipBowling" }, { "\u9a6c\u620f\u56e2", "Horse" }, { "\u96ea\u4eba\u5144\u5f1f", "IceClimber" }, { "\u5403\u8c46\u4eba", "PacMan" }, { "\u6dd8\u91d1\u8005", "LodeRunner" }, { "\u8d85\u7ea7\u739b\u4e3d", "supermario" }, { "\u9ad8\u5c14\u592b", "Golf" }, { "\u732a\u5c0f\u5f1f", "Pooyan" }, { "\u5c0f\u871c\u8702", "Galaga" }, { "\u65b0\u4eba\u7c7b", "AdventuresofDinoRiki" }, { "\u52c7\u8005\u6597\u6076\u9f99", "DragonQuest" }, { "\u52c7\u8005\u6597\u6076\u9f992", "DragonQuestII" }, { "\u91d1\u521a", "DonkeyKong" }, { "DIGDUG", "DigDug" }, { "\u5f71\u5b50\u4f20\u8bf4", "LegendofKage" }, { "\u529f\u592b", "KungFu" }, { "\u6454\u8de4", "Muscle" }, { "\u6c34\u7ba1\u5144\u5f1f", "MarioBros" }, { "\u5927\u529b\u6c34\u624b", "Popeye" }, { "\u51b0\u7403", "IceHockey" }, { "\u7231\u7684\u5c0f\u5c4b", "BinaryLand" }, { "\u91d1\u521a\u4e0e\u739b\u4e3d", "DonkeyKongJr" }, { "\u7ea2\u5dfe\u7279\u5de5\u961f", "SkyDestroyer" }, { "\u8f9b\u5df4\u8fbe\u5386\u9669\u8bb0", "SuperArabian" }, { "\u5175\u8702", "Twinbee" }, { "\u516c\u8def\u8ffd\u9010", "BuggyPopper" }, { "\u529f\u592b\u82f1\u96c4", "KungFuHeroes" }, { "\u514b\u7f57\u514b\u7f57\u9752\u86d9", "KeroKero" }, { "\u8ff7\u5bab\u7ec4\u66f2", "MilonsSecretCastle" }, { "\u78b0\u78b0\u8f66", "CityConnection" }, { "1943", "1943" }, { "\u534e\u5c14\u8857\u5c0f\u5b50", "WallStreetKid" }, { "\u7279\u6d1b\u4f0a", "Trojan" }, { "\u6d1b\u514b\u4eba", "MegaMan" }, { "\u4fc4\u7f57\u65af\u65b9\u5757", "Tetris" }, { "Q\u7248\u5916\u661f\u4eba", "Qbert" }, { "\u6e38\u620f\u8bf4\u660e", null }, { "\u7248\u672c\u66f4\u65b0", null } };
    /**
     * Numeric ids sent as the id query parameter. Looked up by the main list's selected row.
     */
    private static int[]     gameIdTable = { 0, 119, 120, 121, 115, 116, 117, 118, 111, 112, 113, 114, 115, 106, 107, 108, 109, 101, 102, 103, 104, 105, 95, 96, 97, 98, 100, 91, 92, 93, 94, 95, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37 };
    /**
     * Builds the state and loads the lists first. The network clients come after because they take
     * this canvas as their argument.
     */
    public GameMenuCanvas() {
      init();
      createClients();
    }
    /**
     * Order matters here. lineHeight needs itemFont, and visibleRows needs lineHeight. store must
     * exist before the four list loads, and drawing reads the allList and installedFlags that
     * loadInstalledGames builds. The font arguments are MIDP constants: face 32 is proportional,
     * style 0 plain or 1 bold, and size 8 small or 16 medium. hintFont is the system face, bold,
     * at medium size.
     */
    private void init() {
      Sprites.loadImages("/c");
      readTextResource();
      store = ListStore.getInstance();
      smallFont = Font.getFont(32, 0, 8);
      itemFont = Font.getFont(32, 0, 16);
      selectedFont = Font.getFont(32, 1, 16);
      labelFont = Font.getFont(32, 0, 8);
      hintFont = Font.getFont(0, 1, 0);
      listTop = 10;
      lineHeight = itemFont.getHeight() + 3;
      // Leaves 30 pixels free at the bottom, below the list. Example: with height 320 and a
      // 16-pixel item font, lineHeight is 19 and visibleRows is (320 - 30 - 10) / 19 = 14.
      visibleRows = (height - 30 - listTop) / lineHeight;
      scrollOffsets = new int[4];
      selectedIndexes = new int[4];
      pendingFlag = false;
      yesNoFlag = true;
      setLayoutConstants();
      loadInstalledGames();
      loadRecordList();
      loadFavoriteList();
      loadHistoryList();
    }
    // Reads the "/w" resource; the decoded text is not kept.
    private void readTextResource() {
      // The buffer is sized by available() and filled with readFully. Any IOException is ignored,
      // and the stream is still closed in finally.
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/w"));
      try {
        byte[] buffer = new byte[stream.available()];
        stream.readFully(buffer);
        new String(buffer);
      } catch (IOException e) {
      } finally {
        try { stream.close(); } catch (IOException e) { }
      }
    }
    private void createClients() {
      downloader = new HttpClient(this);
      urlLoader = new AuthClient(this);
    }
    /**
     * Builds allList as row numbers 0..n-1 and marks a row installed when its number appears in
     * stored list 4. Each row scans the whole stored list, so the cost is rows times installed
     * count. Row 0 is forced installed because loadGame receives it from the bundled "/r"
     * resource. listCount starts at the full table size.
     */
    private void loadInstalledGames() {
      installedList = new ObjectList();
      int[] installed = store.loadIntList(4);
      for (int i = 0; i < installed.length; i++)
        installedList.add(installed[i]);
      allList = new ObjectList(gameTable.length);
      installedFlags = new boolean[gameTable.length];
      for (int i = 0; i < gameTable.length; i++) {
        allList.add(i);
        int j;
        installedFlags[i] = false;
        for (j = 0; j < installed.length; j++)
          if (i == installed[j]) {
            installedFlags[i] = true;
            break;
          }
      }
      installedFlags[0] = true;
      listCount = allList.size;
    }
    /**
     * List 1 holds gameTable row numbers in stored order. An empty stored list gives an empty tab.
     */
    private void loadRecordList() {
      recordList = new ObjectList();
      int[] saved = store.loadIntList(1);
      for (int i = 0; i < saved.length; i++)
        recordList.add(saved[i]);
    }
    /**
     * List 2 holds favorite row numbers in the order they were added.
     */
    private void loadFavoriteList() {
      favoriteList = new ObjectList();
      int[] saved = store.loadIntList(2);
      for (int i = 0; i < saved.length; i++)
        favoriteList.add(saved[i]);
    }
    /**
     * List 3 holds history row numbers in first-play order.
     */
    private void loadHistoryList() {
      historyList = new ObjectList();
      int[] ids = store.loadIntList(3);
      for (int i = 0; i < ids.length; i++)
        historyList.add(ids[i]);
    }
    /**
     * Counts save slots 0 to 2 that have a positive save time for the selected entry's game code,
     * and records which ones are filled. Example: if slots 0 and 2 hold saves, subMenuCount is 3
     * and subMenuValues is {0, 2}. Choice 1 is then slot 0 and choice 2 is slot 2.
     */
    private void selectList(ObjectList list, int tab) {
      subMenuCount = 1;
      subMenuIndex = 0;
      for (int i = 0; i < 3; i++)
        if (emulator.getSaveTime(gameTable[((Integer) list.get(selectedIndexes[tab])).intValue()][1], i) > 0)
          subMenuCount++;
      // subMenuCount - 1 is the number of filled slots, so the array is empty when the game has no
      // saves.
      subMenuValues = new int[subMenuCount-1];
      if (subMenuValues.length > 0) {
        int idx = 0;
        for (int i = 0; i < 3; i++)
          if (emulator.getSaveTime(gameTable[((Integer) list.get(selectedIndexes[tab])).intValue()][1], i) > 0)
            subMenuValues[idx++] = i;
      }
    }
    /**
     * Fixed pixel layout. marginX insets the rows and the tab bar, messageY is the top of the
     * download notice box, and introLinesPerPage is the number of text lines shown per page.
     */
    private void setLayoutConstants() {
      marginX = 7;
      messageY = 100;
      introLinesPerPage = 13;
    }
    /**
     * Overrides the MenuCanvas version, which the game-start paths still call through super. This
     * version shows its splash, then the main list.
     */
    public final void showSplash() {
      drawSplash();
      showScreen(0);
    }
    /**
     * Blocks the calling thread for 2000 ms after flushing. Image 5 is centered with anchor 3
     * (HCENTER|VCENTER), and the text is anchored BOTTOM|HCENTER (33) 40 pixels below mid-screen.
     * 16777215 is white.
     */
    private void drawSplash() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      Sprites.drawImage(graphics, 5, width >> 1, height >> 1, 3);
      graphics.setColor(16777215);
      graphics.setFont(smallFont);
      graphics.drawString("www.vendor.example", width >> 1, (height >> 1) + 40, 33);
      flushGraphics();
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException ie) { }
    }
    /**
     * Records the screen id, draws it and flushes. Screens 4 and 5 draw only a strip over the
     * selected row, so they rely on the tab list already being in the buffer. The download path
     * calls drawMain before showing dialog 17 for this reason. An unknown id only flushes.
     */
    private void showScreen(int screen) {
      screenId = screen;
      switch (screenId) {
        case 0:
          drawMain(graphics);
          break;
        case 1:
          drawRecords(graphics);
          break;
        case 2:
          drawFavorites(graphics);
          break;
        case 3:
          drawHistory(graphics);
          break;
        case 4:
          drawDialog(graphics, subScreenId);
          break;
        case 5:
          drawSubMenuRow(graphics, tabIndex);
          break;
        case 6:
          drawIntro(graphics);
          break;
        case 7:
          drawVersion(graphics);
          break;
        case 8:
          drawTips(graphics);
          break;
      }
      flushGraphics();
    }
    /**
     * While a game runs, MenuCanvas handles the keys. Otherwise the menu does.
     */
    public final void keyPressed(int keyCode) {
      if (!inGame)
        handleKey(keyCode);
      else
        super.keyPressed(keyCode);
    }

    /**
     * Dispatches on negative key codes. -1 and -2 move up and down, -3 and -4 toggle Y/N, -5
     * confirms, -6 steps to the next tab, and -7 opens a prompt or goes back. What each key does
     * depends on screenId.
     */
    private void handleKey(int keyCode) {
      switch (keyCode) {
        case -1:
          if (screenId == 0 || screenId == 1 || screenId == 2 || screenId == 3) {
            // Selection stops at 0, and the window scrolls up one row once the selection moves
            // above its top.
            if (selectedIndexes[screenId] > 0) selectedIndexes[screenId]--;
            if (scrollOffsets[screenId] > selectedIndexes[screenId]) scrollOffsets[screenId]--;
            showScreen(screenId);
          } else if (screenId == 5) {
            // In the slot chooser, moving up from choice 0 wraps to the last choice.
            if (subMenuIndex > 0) subMenuIndex--;
            else subMenuIndex = subMenuCount - 1;
            showScreen(screenId);
          } else if (screenId == 6 && pageOffset > 0) {
            pageOffset--;
            showScreen(6);
          }
          break;
        case -2:
          if (screenId == 0 || screenId == 1 || screenId == 2 || screenId == 3) {
            // Example: with 14 visible rows and scroll 0, moving from 13 to 14 makes 0 + 13 < 14
            // true, so the window scrolls to 1.
            if (selectedIndexes[screenId] < listCount - 1) selectedIndexes[screenId]++;
            if (scrollOffsets[screenId] + visibleRows - 1 < selectedIndexes[screenId]) scrollOffsets[screenId]++;
            showScreen(screenId);
          } else if (screenId == 5) {
            // Moving down past the last choice wraps to 0.
            if (subMenuIndex < subMenuCount - 1) subMenuIndex++;
            else subMenuIndex = 0;
            showScreen(screenId);
          } else if (screenId == 6 && pageOffset + introLinesPerPage < introLines.length) {
            // Scrolling stops once the last line is on screen. With 13 lines per page and 40
            // lines, pageOffset stops at 27.
            pageOffset++;
            showScreen(6);
          }
          break;
        case -3:
          // Left and right do the same thing: both flip Y/N, and only on prompts.
          if (screenId == 4 && subScreenId < 16) {
            yesNoFlag = !yesNoFlag;
            showScreen(screenId);
          }
          break;
        case -4:
          if (screenId == 4 && subScreenId < 16) {
            yesNoFlag = !yesNoFlag;
            showScreen(screenId);
          }
          break;
        case -5:
          switch (screenId) {
            case 0:
              // The last two rows open the text and version screens, not games.
              if (selectedIndexes[0] == gameTable.length - 2) {
                showScreen(6);
                break;
              }
              if (selectedIndexes[0] == gameTable.length - 1) {
                showScreen(7);
                break;
              }
              // loadGame receives the row, its code, and the bundled "/r" resource for row 0 only.
              // The row is added to history and the game starts only when loadGame returns true.
              // An uninstalled row opens the download prompt instead.
              if (installedFlags[selectedIndexes[0]]) {
                if (emulator.loadGame(selectedIndexes[0], gameTable[selectedIndexes[0]][1], (selectedIndexes[0] == 0) ? "/r" : null)) {
                  addToHistory(selectedIndexes[0]);
                  super.showSplash();
                  Emulator.startGame();
                  inGame = true;
                }
                break;
              }
              subScreenId = 1;
              showScreen(4);
              break;
            case 1:
              // Records, favorites and history open the slot chooser for their selected entry. A
              // key press on an empty list is ignored.
              if (recordList.size > 0) {
                selectList(recordList, 1);
                showScreen(5);
              }
              break;
            case 2:
              if (favoriteList.size > 0) {
                selectList(favoriteList, 2);
                showScreen(5);
              }
              break;
            case 3:
              if (historyList.size > 0) {
                selectList(historyList, 3);
                showScreen(5);
              }
              break;
            case 4:
              switch (subScreenId) {
                case 0:
                  // Y adds the main-list selection to favorites and shows notice 16. N returns to
                  // the tab without changing anything.
                  if (yesNoFlag) {
                    addToFavorites(selectedIndexes[0]);
                    subScreenId = 16;
                    showScreen(screenId);
                  } else {
                    showScreen(tabIndex);
                  }
                  break;
                case 1:
                  // Holds the notice on screen for two seconds on the key-handling thread.
                  // drawMain then repaints the list so that dialog 17 draws over a clean screen.
                  showScreen(8);
                  try { Thread.sleep(2000L); } catch (InterruptedException e) { }
                  subScreenId = 17;
                  statusText = "\u8bf7\u6c42\u4e2d...";
                  drawMain(graphics);
                  showScreen(4);
                  // Runs the download off the key thread so the status dialog can update. It
                  // reaches the canvas's private state through the static accessors at the end of
                  // the class. It authenticates once and pauses 100 ms before the attempts begin.
                  new Thread() {
                    private final GameMenuCanvas outer;
                    {
                      this.outer = GameMenuCanvas.this;
                    }
                    public final void run() {
                      ConfigStore saver = new ConfigStore();
                      String gameId = "" + GameMenuCanvas.getGameIds()[GameMenuCanvas.getSelectedIndexes(outer)[0]];
                      Signer.checksum(gameId + "10" + "1122" + outer.customerId);
                      GameMenuCanvas.getUrlLoader(outer).authenticate(outer.downloadUrl);
                      try {
                        Thread.sleep(100L);
                      } catch (InterruptedException e1) {
                        e1.printStackTrace();
                      }
                      boolean done = false;
                      int attempt = 0;
                      // Retry until the server returns a non-empty ROM, ten times at most.
                      while (!done && attempt < 10) {
                        // Each attempt rebuilds the query: the id from gameIdTable at the
                        // main-list selection, fixed customer and project values, customerId, and
                        // a Signer checksum over the same fields joined together.
                        gameId = "" + GameMenuCanvas.getGameIds()[GameMenuCanvas.getSelectedIndexes(outer)[0]];
                        String token = Signer.checksum(gameId + "10" + "1122" + outer.customerId);
                        String url = "http://download.example/download/game.php?id=" + gameId + "&customer=" + "10" + "&project=" + "1122" + "&configfile=" + outer.customerId + "&checksum=" + token;
                        System.out.println("download time " + attempt + "  " + url);
                        GameMenuCanvas.setDownloadedBytes(outer, GameMenuCanvas.getDownloader(outer).download(url, 2, 60, 100));
                        System.out.println("rom.length = " + GameMenuCanvas.getDownloadedBytes(outer).length);
                        // An empty byte array counts as a failed attempt. On success the steps run
                        // in order: store the bytes under the game code, mark the row installed,
                        // append it to installedList and rewrite list 4, then release the array so
                        // it can be collected.
                        if (GameMenuCanvas.getDownloadedBytes(outer).length > 0) {
                          done = true;
                          GameMenuCanvas.setStatusText(outer, "\u4fdd\u5b58\u4e2d...");
                          GameMenuCanvas.setScreenById(outer, GameMenuCanvas.getScreenId(outer));
                          GameMenuCanvas.getStore(outer).saveBlob(GameMenuCanvas.getGameTable()[GameMenuCanvas.getSelectedIndexes(outer)[0]][1], GameMenuCanvas.getDownloadedBytes(outer));
                          GameMenuCanvas.getInstalledFlags(outer)[GameMenuCanvas.getSelectedIndexes(outer)[0]] = true;
                          GameMenuCanvas.getInstalledList(outer).add(GameMenuCanvas.getSelectedIndexes(outer)[0]);
                          Integer[] ids = new Integer[GameMenuCanvas.getInstalledList(outer).size];
                          GameMenuCanvas.getInstalledList(outer).toArray(ids);
                          GameMenuCanvas.getStore(outer).saveIntegerList(ids, 4);
                          GameMenuCanvas.setDownloadedBytes(outer, null);
                          System.gc();
                          GameMenuCanvas.setStatusText(outer, "\u4fdd\u5b58\u6210\u529f\uff01");
                          GameMenuCanvas.setScreenById(outer, GameMenuCanvas.getScreenId(outer));
                          // Allows the next confirm or back key to leave the status dialog.
                          GameMenuCanvas.setPendingFlag(outer, true);
                        }
                        // Every attempt, successful or not, ends with a 100 ms pause before the
                        // counter advances.
                        try {
                          Thread.sleep(100L);
                        } catch (InterruptedException e1) {
                          e1.printStackTrace();
                        }
                        attempt++;
                      }
                      // When every attempt returned empty bytes, the failure status is shown and
                      // the dialog is released the same way as on success.
                      if (!done) {
                        GameMenuCanvas.setStatusText(outer, "\u4e0b\u8f7d\u5931\u8d25");
                        GameMenuCanvas.setScreenById(outer, GameMenuCanvas.getScreenId(outer));
                        GameMenuCanvas.setPendingFlag(outer, true);
                      }
                      // Closes the ConfigStore opened at the start of run, after the loop, on both
                      // outcomes.
                      saver.closeStore();
                    }
                  }.start();
                  break;
                case 2:
                  if (yesNoFlag) {
                    // Removes by position in the favorites tab, then shows notice 18.
                    removeFromFavorites(selectedIndexes[2]);
                    subScreenId = 18;
                    showScreen(screenId);
                  } else {
                    showScreen(tabIndex);
                  }
                  break;
                case 16:
                  // Notice 16 returns to the tab it was opened from.
                  showScreen(tabIndex);
                  break;
                case 17:
                  // The status dialog closes only after the worker sets pendingFlag, and then
                  // returns to the main list.
                  if (pendingFlag) {
                    showScreen(0);
                    pendingFlag = false;
                  }
                  break;
                case 18:
                  // After a removal the list is one shorter, so a selection past the end is moved
                  // to the new last index. It becomes -1 when the list is empty, which drawList
                  // never reads because it returns early on an empty list.
                  if (selectedIndexes[2] > favoriteList.size - 1) selectedIndexes[2] = favoriteList.size - 1;
                  showScreen(tabIndex);
                  break;
              }
              break;
            case 5:
              // The list is chosen by tabIndex, since the slot chooser is opened only from tabs 1
              // to 3.
              ObjectList list = null;
              switch (tabIndex) {
                case 1:
                  list = recordList;
                  break;
                case 2:
                  list = favoriteList;
                  break;
                case 3:
                  list = historyList;
                  break;
              }
              if (installedFlags[((Integer) list.get(selectedIndexes[tabIndex])).intValue()])
                if (emulator.loadGame(((Integer) list.get(selectedIndexes[tabIndex])).intValue(), gameTable[((Integer) list.get(selectedIndexes[tabIndex])).intValue()][1], (((Integer) list.get(selectedIndexes[tabIndex])).intValue() == 0) ? "/r" : null)) {
                  addToHistory(((Integer) list.get(selectedIndexes[tabIndex])).intValue());
                  if (subMenuIndex == 0) {
                    super.showSplash();
                    Emulator.startGame();
                    inGame = true;
                  } else {
                    super.showSplash();
                    emulator.loadState(gameTable[((Integer) list.get(selectedIndexes[tabIndex])).intValue()][1], subMenuValues[subMenuIndex - 1]);
                    inGame = true;
                  }
                }
              break;
          }
          break;
        case -6:
          // Cycles through tabs 0, 1, 2, 3 and back to 0, keeping tabIndex equal to the new
          // screen. On other screens this key does nothing.
          if (screenId < 3) {
            screenId++;
            tabIndex = screenId;
            showScreen(screenId);
          } else if (screenId == 3) {
            screenId = 0;
            tabIndex = screenId;
            showScreen(screenId);
          }
          break;
        case -7:
          switch (screenId) {
            case 0:
              // Skips the last two rows. Otherwise it opens the favorite prompt for installed rows
              // and the download prompt for the rest.
              if (selectedIndexes[0] > gameTable.length - 3) break;
              if (installedFlags[selectedIndexes[0]]) subScreenId = 0;
              else subScreenId = 1;
              showScreen(4);
              break;
            case 1:
              break;
            case 2:
              if (favoriteList.size > 0) {
                subScreenId = 2;
                showScreen(4);
              }
              break;
            case 4:
              // Back leaves a dialog only after pendingFlag is set. Otherwise dialogs are left
              // through the confirm key.
              if (pendingFlag) {
                showScreen(tabIndex);
                pendingFlag = false;
              }
              break;
            case 5:
              // Back from the slot chooser returns to the tab it covers.
              showScreen(tabIndex);
              break;
            case 6:
              showScreen(0);
              break;
            case 7:
              showScreen(0);
              break;
          }
          break;
      }
    }
    /**
     * Only the all-games tab draws installed marks.
     */
    private void drawMain(Graphics g) {
      drawList(g, allList);
      drawInstalledMarks(g);
      drawTabBar(g);
    }
    private void drawRecords(Graphics g) {
      drawList(g, recordList);
      drawTabBar(g);
    }
    private void drawFavorites(Graphics g) {
      drawList(g, favoriteList);
      drawTabBar(g);
    }
    private void drawHistory(Graphics g) {
      drawList(g, historyList);
      drawTabBar(g);
    }
    /**
     * Clears the screen, then draws up to visibleRows titles starting at scrollOffsets[tabIndex].
     * The selected row gets a filled rounded bar in 0xF1B41A with a black outline and a bold black
     * title. Other rows are drawn in that same color. It also sets listCount to this list's size,
     * which the down key depends on. Anchor 0x14 is TOP|LEFT.
     */
    private void drawList(Graphics g, ObjectList list) {
      clearBackground(g);
      g.setFont(itemFont);
      listCount = list.size;
      if (listCount <= 0) return;
      for (int i = 0; i < visibleRows && i + scrollOffsets[tabIndex] < listCount; i++) {
        if (i + scrollOffsets[tabIndex] == selectedIndexes[tabIndex]) {
          g.setColor(15840282);
          g.fillRoundRect(marginX, listTop + i * lineHeight, width - (marginX << 1), lineHeight, 5, 5);
          g.setColor(0);
          g.drawRoundRect(marginX, listTop + i * lineHeight, width - (marginX << 1), lineHeight, 5, 5);
          g.setColor(0);
          g.setFont(selectedFont);
          g.drawString(gameTable[((Integer) list.get(selectedIndexes[tabIndex])).intValue()][0], marginX + 3, listTop + i * lineHeight + 1, 0x14);
          continue;
        } 
        g.setColor(15840282);
        g.setFont(itemFont);
        g.drawString(gameTable[((Integer) list.get(scrollOffsets[tabIndex] + i)).intValue()][0], marginX + 3, listTop + i * lineHeight + 1, 0x14);
      }
    }
    /**
     * Each case passes an icon cell, a label, and whether Y/N choices are drawn. Only prompts 0, 1
     * and 2 draw choices, and dialog 17 shows statusText.
     */
    private void drawDialog(Graphics g, int dialog) {
      switch (dialog) {
        case 0:
          drawOptionRow(g, 6, "\u6536\u85cf\uff1f", true);
          break;
        case 1:
          drawOptionRow(g, 1, "\u4e0b\u8f7d\uff1f", true);
          break;
        case 2:
          drawOptionRow(g, 3, "\u53d6\u6d88\uff1f", true);
          break;
        case 16:
          drawOptionRow(g, 6, "\u5df2\u6536\u85cf\uff01", false);
          break;
        case 17:
          drawOptionRow(g, 1, statusText, false);
          break;
        case 18:
          drawOptionRow(g, 3, "\u6536\u85cf\u5df2\u5220\u9664\uff01", false);
          break;
      }
    }
    /**
     * Draws over the right half of the selected row: the selection bar, 18x18 cell number icon
     * from sprite sheet 1, then the label. The offset (itemFont height - smallFont height) >> 1
     * centers the small text vertically; subtraction binds before the shift, so heights 16 and 12
     * give 2.
     */
    private void drawOptionRow(Graphics g, int icon, String label, boolean editable) {
      drawSelectionBar(g);
      g.setFont(labelFont);
      Sprites.drawImageRegion(g, 1, icon * 18, 0, 18, 18, (width >> 1) + marginX, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight, 0, 0x14);
      g.drawString(label, (width >> 1) + (marginX << 1) + 18, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0x14);
      if (editable) {
        if (yesNoFlag) {
          g.setColor(15840282);
          // The Y and N positions come from the width of one fixed string plus a gap, so they sit
          // in the same place for every prompt. The chosen letter gets a filled box and black
          // text.
          g.fillRect((width >> 1) + (marginX << 1) + 18 + smallFont.stringWidth("\u6536\u85cf\uff1f") + 4, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), smallFont.stringWidth("Y") + 3, smallFont.getHeight());
          g.setColor(0);
        }
        g.drawString("Y", (width >> 1) + (marginX << 1) + 18 + smallFont.stringWidth("\u6536\u85cf\uff1f") + 4, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0x14);
        if (!yesNoFlag) {
          g.setColor(15840282);
          g.fillRect((width >> 1) + (marginX << 1) + 18 + smallFont.stringWidth("\u6536\u85cf\uff1f") + smallFont.stringWidth("Y") + 9, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), smallFont.stringWidth("N") + 3, smallFont.getHeight());
          g.setColor(0);
        } else {
          // When Y is chosen, N is drawn in the highlight color instead.
          g.setColor(15840282);
        }
        g.drawString("N", (width >> 1) + (marginX << 1) + 18 + smallFont.stringWidth("\u6536\u85cf\uff1f") + smallFont.stringWidth("Y") + 9, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0x14);
      }
    }
    /**
     * Walks the visible rows of the main list and draws cell 4 (x 72) of sheet 1 on each installed
     * row. It is anchored TOP|RIGHT, 20 pixels from the right edge.
     */
    private void drawInstalledMarks(Graphics g) {
      for (int i = 0; i < visibleRows; i++) {
        if (!installedFlags[i + scrollOffsets[0]]) continue;
        Sprites.drawImageRegion(g, 1, 72, 0, 18, 18, width - 20, listTop + i * lineHeight + 2, 0, 0x18);
      }
    }
    private void drawTabBar(Graphics g) {
      String title = null;
      int icon = 0;
      // Tabs 0 to 3 use icon cells 7, 0, 5 and 8, each 18 pixels wide on sheet 1, so the source x
      // is icon * 18.
      switch (tabIndex) {
        case 0:
          icon = 7;
          title = tabTitles[0];
          break;
        case 1:
          icon = 0;
          title = tabTitles[1];
          break;
        case 2:
          icon = 5;
          title = tabTitles[2];
          break;
        case 3:
          icon = 8;
          title = tabTitles[3];
          break;
      }
      Sprites.drawImageRegion(g, 1, icon * 18, 0, 18, 18, marginX, height - 6, 0, 0x24);
      g.setColor(15840282);
      g.setFont(hintFont);
      g.drawString(title, marginX + 18 + 5, height - 6, 0x24);
      // The right-corner label is anchored BOTTOM|RIGHT (0x28) at width - marginX, 6 pixels above
      // the bottom.
      g.drawString("\u9009\u9879", -marginX + width, height - 6, 0x28);
    }
    /**
     * Draws its label at the same corner the tab bar uses, on the text and version screens.
     */
    private void drawBackButton(Graphics g) {
      g.setColor(15840282);
      g.setFont(hintFont);
      g.drawString("\u8fd4\u56de", -marginX + width, height - 6, 0x28);
    }
    /**
     * Draws image 0 once per pixel column at the top, anchored TOP|LEFT, so it is tiled across the
     * full width.
     */
    private void clearBackground(Graphics g) {
      for (int x = 0; x < width; x++) Sprites.drawImage(g, 0, x, 0, 20);
    }
    /**
     * The row's y is listTop + (selected - scroll) * lineHeight, which is the on-screen row of the
     * selection. The bar runs from mid-screen to 2 pixels short of the right edge.
     */
    private void drawSelectionBar(Graphics g) {
      g.setColor(0);
      g.fillRoundRect(width >> 1, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight, (width >> 1) - 2, lineHeight, 5, 5);
      g.setColor(15840282);
      g.drawRoundRect(width >> 1, listTop + (selectedIndexes[tabIndex] - scrollOffsets[tabIndex]) * lineHeight, (width >> 1) - 2, lineHeight, 5, 5);
    }
    /**
     * Draws the chooser over the right half of the selected row of the given tab, using icon cell
     * 2 (x 36).
     */
    private void drawSubMenuRow(Graphics g, int tab) {
      g.setColor(0);
      g.fillRoundRect(width >> 1, listTop + (selectedIndexes[tab] - scrollOffsets[tab]) * lineHeight, (width >> 1) - 2, lineHeight, 5, 5);
      g.setColor(15840282);
      g.drawRoundRect(width >> 1, listTop + (selectedIndexes[tab] - scrollOffsets[tab]) * lineHeight, (width >> 1) - 2, lineHeight, 5, 5);
      Sprites.drawImageRegion(g, 1, 36, 0, 18, 18, (width >> 1) + marginX, listTop + (selectedIndexes[tab] - scrollOffsets[tab]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0, 0x14);
      g.setFont(labelFont);
      g.setColor(15840282);
      if (subMenuIndex == 0) {
        g.drawString(itemTitles[0], (width >> 1) + marginX + 18 + 4, listTop + (selectedIndexes[tab] - scrollOffsets[tab]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0x14);
      } else {
        // Slot numbers are shown 1-based. For example, subMenuValues {0, 2} with subMenuIndex 2
        // shows the prefix followed by 3.
        g.drawString(itemTitles[1] + (subMenuValues[subMenuIndex - 1] + 1), (width >> 1) + marginX + 18 + 4, listTop + (selectedIndexes[tab] - scrollOffsets[tab]) * lineHeight + (itemFont.getHeight() - smallFont.getHeight() >> 1), 0x14);
      }
    }
    /**
     * Draws lines with a spacing of font height + 4, starting 4 pixels from the top-left corner.
     * Lines past the end of the array are skipped.
     */
    private void drawIntro(Graphics g) {
      clearBackground(g);
      drawBackButton(g);
      g.setColor(15840282);
      g.setFont(smallFont);
      for (int i = 0; i < introLinesPerPage; i++) {
        if (pageOffset + i < introLines.length) {
          g.drawString(introLines[pageOffset + i], 4, 4 + (smallFont.getHeight() + 4) * i, 0x14);
        }
      }
    }
    private void drawVersion(Graphics g) {
      clearBackground(g);
      drawBackButton(g);
      g.setColor(15840282);
      g.setFont(smallFont);
      g.drawString("\u5f53\u524d\u7248\u672c\u4e3a MFC V1.0.0804", width >> 1, 10, 17);
      g.drawString("\u6211\u4eec\u5c06\u4e0d\u65ad\u5347\u7ea7\u300aNOVA\u767e\u5b9d\u7bb1\u300b,\u4f7f\u5176", width >> 1, 10 + smallFont.getHeight() + 3 + 10, 17);
      g.drawString("\u53ef\u4ee5\u652f\u6301\u66f4\u52a0\u591a\u7684\u6e38\u620f\u4e0e\u5176\u4ed6\u5a31\u4e50\u5e94\u7528.", width >> 1, 10 + (smallFont.getHeight() + 3) * 2 + 10, 17);
      g.drawString("\u8bf7\u81f3www.vendor.example\u4e0b\u8f7d\u6700\u65b0\u7248\u672c\u3002", width >> 1, 10 + (smallFont.getHeight() + 3) * 3 + 10, 17);
    }

    private void drawTips(Graphics g) {
      g.setColor(0);
      g.fillRect((width - smallFont.stringWidth(tipLines[1]) >> 1) - 4, messageY, smallFont.stringWidth(tipLines[1]) + 8, (smallFont.getHeight() + 3) * tipLines.length + 8);
      g.setColor(15840282);
      g.drawRect((width - smallFont.stringWidth(tipLines[1]) >> 1) - 4, messageY, smallFont.stringWidth(tipLines[1]) + 8, (smallFont.getHeight() + 3) * tipLines.length + 8);
      g.drawString(tipLines[0], width >> 1, messageY + 4, 17);
      for (int i = 1; i < tipLines.length; i++) {
        g.drawString(tipLines[i], width - smallFont.stringWidth(tipLines[1]) >> 1, messageY + 4 + i * (smallFont.getHeight() + 3), 0x14);
      }
    }

    /**
     * Ignores duplicates. It persists selectedIndexes[0], which is the same value as gameId at its
     * single call site.
     */
    private void addToFavorites(int gameId) {
      if (containsFavorite(gameId)) return;
      store.appendToList(selectedIndexes[0], 2); favoriteList.add(gameId);
    }

    /**
     * Removes by list position, then rewrites all of list 2 from what remains.
     */
    private void removeFromFavorites(int index) {
      favoriteList.remove(index);
      Integer[] favorites = new Integer[favoriteList.size];
      favoriteList.toArray(favorites);
      store.saveIntegerList(favorites, 2);
    }

    /**
     * Linear scan over the favorites tab.
     */
    private boolean containsFavorite(int gameId) {
      for (int i = 0; i < favoriteList.size; i++) if (gameId == ((Integer) favoriteList.get(i)).intValue()) return true;
      return false;
    }

    /**
     * Ignores duplicates and appends to stored list 1 and to the tab.
     */
    private void addToRecords(int gameId) {
      if (containsRecord(gameId)) return;
      store.appendToList(gameId, 1); recordList.add(gameId);
    }
    /**
     * Linear scan over the records tab.
     */
    private boolean containsRecord(int gameId) {
      for (int i = 0; i < recordList.size; i++) if (gameId == ((Integer) recordList.get(i)).intValue()) return true;
      return false;
    }
    /**
     * Keeps first-play order; playing a game that is already listed does not move it.
     */
    private void addToHistory(int gameId) {
      if (containsHistory(gameId)) return;
      store.appendToList(gameId, 3); historyList.add(gameId);
    }
    /**
     * Linear scan over the history tab.
     */
    private boolean containsHistory(int gameId) {
      for (int i = 0; i < historyList.size; i++) if (gameId == ((Integer) historyList.get(i)).intValue()) return true;
      return false;
    }
    /**
     * Runs the superclass handling, then adds the running ROM to the records list.
     */
    public final void refreshSlot(String str, int x) {
      super.refreshSlot(str, x); addToRecords(Emulator.getRomId());
    }
    /**
     * Clears both in-game flags so keys return to handleKey, then redraws the tab that was active.
     */
    public final void exitGame() {
      super.inMenu = false; inGame = false; showScreen(tabIndex);
    }
    /**
     * Only type 1 is handled. Data below 100 is shown as a percentage; 100 or more shows the
     * completion text, and dialog 4 is repainted.
     */
    public final void onProgress(int msgType, int data) {
      switch (msgType) {
        case 0: break;
        case 1:
          if (data < 100) statusText = "\u5df2\u4e0b\u8f7d: " + data + "%";
          else statusText = "\u4e0b\u8f7d\u5df2\u5b8c\u6210.";
          showScreen(4);
          break;
      }
    }
    /**
     * Static accessors for the download thread. The setters return the value they store.
     */
    public static final int[] getGameIds() { return gameIdTable; }
    public static final int[] getSelectedIndexes(app.game.GameMenuCanvas canvas) { return canvas.selectedIndexes; }
    public static final app.game.AuthClient getUrlLoader(app.game.GameMenuCanvas canvas) { return canvas.urlLoader; }
    public static final byte[] setDownloadedBytes(app.game.GameMenuCanvas canvas, byte[] bytes) { canvas.downloadedBytes = bytes; return bytes; }
    public static final app.game.HttpClient getDownloader(app.game.GameMenuCanvas canvas) { return canvas.downloader; }
    public static final byte[] getDownloadedBytes(app.game.GameMenuCanvas canvas) { return canvas.downloadedBytes; }
    public static final String setStatusText(app.game.GameMenuCanvas canvas, String text) { canvas.statusText = text; return text; }
    public static final int getScreenId(app.game.GameMenuCanvas canvas) { return canvas.screenId; }
    /**
     * Repaints through showScreen on whichever thread calls it, here the download worker.
     */
    public static final void setScreenById(app.game.GameMenuCanvas canvas, int screen) { canvas.showScreen(screen); }
    public static final String[][] getGameTable() { return gameTable; }
    public static final app.game.ListStore getStore(app.game.GameMenuCanvas canvas) { return canvas.store; }
    public static final boolean[] getInstalledFlags(app.game.GameMenuCanvas canvas) { return canvas.installedFlags; }
    public static final app.game.ObjectList getInstalledList(app.game.GameMenuCanvas canvas) { return canvas.installedList; }
    public static final boolean setPendingFlag(app.game.GameMenuCanvas canvas, boolean value) { canvas.pendingFlag = value; return value; }
}
