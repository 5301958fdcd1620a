/*
 * Draws every screen of a keypad chat client on one full-screen Canvas and turns key presses and
 * command events into changes of the shared static state. paint applies the theme and picks a
 * drawing method by screenId. It then layers the menu overlay, the typing bar, any popup and a
 * status line on top. While drawing, the row whose index equals selectedIndices[screenId] writes
 * its action into pendingAction and pulls itself into view through scrollToVisible. keyPressed
 * routes soft keys, number-key jumps and game actions to handlers that change selections, screens,
 * menus or chat scroll values and then repaint; Select and FIRE pass the pendingAction left by the
 * last paint to ChatController.handleCommand. Open chats live in parallel Vectors indexed by
 * currentChat, and the constructor, which loads fonts, images and the 33 settings records, must
 * run before any paint.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessengerCanvas extends Canvas implements CommandListener {
    // Color palette and theme state
    public static int white = 16777215;
    public static int black = 0;
    public static int panelColor = 16639998;
    public static int accentColor = 16561919;
    public static int highlightColor = 16484527;
    public static int borderColor = 16473343;
    /**
     * Colour table indexed by the colour numbers stored with chat lines and passed to
     * drawStyledText. Any number above the last index (14) is drawn as a literal RGB value instead
     * of being looked up. drawChatLines picks sender colours 3, 4 and 12 from it, and
     * drawOptionRow uses entry 4 for unselected links.
     */
    public static int[] palette = new int[]{
        0, 16777215, 16711680, 43520,
        255, 16711840, 16744512, 16711935,
        65344, 8421504, 180, 16744319,
        14621151, 6579300, 0
    };

    // UI, session and form state
    public static String leftLabel = "";
    /**
     * Right soft key caption. Draw methods rewrite both captions while no popup is visible, and
     * onSoftLeftAction and onSoftRightAction decide what to do by comparing them with "Menu",
     * "Select" and "Options". The caption left by the last paint therefore chooses what the key
     * does.
     */
    public static String rightLabel = "";
    /**
     * Texts of the left and right tab drawn by drawTabBar; drawChatScreen fills them with
     * neighbouring chat ids, other screens with their own name.
     */
    public static String title = "";
    public static String subtitle = "";
    /**
     * Each contact entry is a name followed by two more characters. drawContactsScreen cuts the
     * last two off for the label and, for online entries, parses the very last character as the
     * icon index: "alpha%2" is shown as "alpha" with iconImages[2]. Offline entries get icon 2.
     */
    public static String[] offlineContacts = new String[10];
    public static String[] onlineContacts = new String[10];
    public static String supportNumber = "+920000000000";
    public static String adminNumber = "+920000000000";
    public static String authCode = "";
    public static String authNumber = "";
    public static String multiLoginUrl = "";
    public static int authPending = 0;
    public static String userName = "";
    public static String userPassword = "";
    public static String contactList = "code%1;max contacts%1;alpha%2;bravo%2;temp%1;charlie%3;delta%1;";
    /**
     * One entry per collapsible section, 1 for expanded and 0 for collapsed, indexed by the
     * groupIndex given to drawSectionHeader: 0 to 2 on the contacts screen and 3 to 5 on the rooms
     * screen. The first two contact sections start collapsed.
     */
    public static int[] sectionVisible = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Pending add requests, kept in step with requestMessages. drawAddRequestScreen shows the last
     * sender with the last message, so both Vectors must grow together and hold at least one
     * element while screen 10 is shown.
     */
    public static Vector requestSenders = new Vector();
    public static Vector requestMessages = new Vector();
    /**
     * Split on ';' by drawRoomsScreen, which needs at least 20 entries. Each entry is shown whole
     * as the row label, while the text starting two characters after its ']' becomes the room name
     * placed in the row's action.
     */
    public static String roomList = "[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;";
    /**
     * Theme radio flags read by applyTheme and drawRadioRow; applyTheme takes the lowest index
     * from 0 to 4 holding 1. Entries 0 to 4 are loaded from settings records 11 to 14 and 18.
     */
    public static int[] themeFlags = new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Rebuilt from roomList on every paint of the rooms screen, together with roomNames.
     */
    public static String[] roomEntries;
    public static String[] roomNames = new String[20];
    // Chat viewport, navigation and content state
    public static int visibleLineCount = 0;
    /**
     * Unread totals of the chats hidden to the left and to the right of the two visible tabs,
     * summed by updateUnreadCounts.
     */
    public static int countBefore = 0;
    public static int countAfter = 0;
    /**
     * A tab highlight or arrow icon is drawn only where enabledFlags and activeFlags both hold 1
     * at the same index; enabledFlags starts all 0 and is not changed in this class.
     */
    public static int[] enabledFlags = new int[]{0, 0, 0, 0};
    /**
     * Set by updateUnreadCounts: index 0 marks unread chats off to the left, 3 unread chats off to
     * the right, and 1 or 2 flag the other visible tab on the left or right. drawRoomsScreen
     * clears all four.
     */
    public static int[] activeFlags = new int[]{0, 0, 0, 0};
    /**
     * Id of the chat on screen, copied from chatIds on each chat-screen paint; sendMessage
     * addresses room messages to it.
     */
    public static String currentTarget = "";
    /**
     * Index into chatIds and every parallel per-chat Vector; the left and right keys keep it
     * between 0 and chatIds.size() - 1.
     */
    public static int currentChat = 0;
    /**
     * lineSenders, lineTexts, lineTextColors, lineSenderColors and lineFlags each hold one inner
     * Vector per open chat. They run parallel to chatIds, chatTypes, unreadCounts, scrollPositions,
     * manualScrolls and contentHeights, and all of them are indexed by currentChat. Adding or
     * removing a chat must update every one of these lists, or elementAt fails.
     */
    public static Vector lineSenders = new Vector();
    public static Vector lineTexts = new Vector();
    public static Vector lineTextColors = new Vector();
    public static Vector lineSenderColors = new Vector();
    public static Vector lineFlags = new Vector();
    public static Vector chatIds = new Vector();
    public static Vector chatTypes = new Vector();
    public static Vector unreadCounts = new Vector();
    public static Vector scrollPositions = new Vector();
    public static Vector manualScrolls = new Vector();
    public static Vector contentHeights = new Vector();
    /**
     * Which tab holds currentChat: with 0 it is the left tab and the right one shows the next
     * chat, with 1 it is the right tab and the left one shows the previous chat. The left and
     * right keys flip it, so the pair of tabs only shifts when the highlight is already at an
     * edge.
     */
    public static int viewMode = 0;
    /**
     * Used only with viewMode 0: 1 shows both tabs and 0 shows only the current chat's tab.
     */
    public static int secondTabVisible = 0;
    /**
     * For "gr" chats only: 1 makes the next sendMessage send a "mmsg#" private packet instead of a
     * room message, after which it drops back to 0.
     */
    public static int messageMode = 0;
    // Popup, menu and modal state
    public static String popupTitle = "";
    /**
     * Popup body text; a settings load failure puts its exception message here.
     */
    public static String popupMessage = "";
    /**
     * While 1, the popup is painted over everything, up and down scroll it, the soft keys and FIRE
     * only close it, the left and right keys are ignored, and draw methods leave the soft key
     * captions alone.
     */
    public static int popupVisible = 0;
    /**
     * Vertical offset of the popup body, 0 or negative: down subtracts lineHeight, up adds it back
     * until 0, and closing the popup resets it.
     */
    public static int popupScroll = 0;
    /**
     * y just below the popup's last body line as returned by drawWrappedText; onDownKey keeps
     * scrolling while it lies below screenHeight - lineHeight + 1.
     */
    public static int popupHeight = 0;
    /**
     * Highlighted main menu and submenu rows; both wrap around at the ends and go back to 0 when
     * the menu opens or closes.
     */
    public static int menuSelectedIndex = 0;
    public static int subMenuSelectedIndex = 0;
    public static int menuOpen = 0;
    /**
     * Main menu captions. menuActions runs parallel to it and must be at least as long: a
     * non-empty entry is a ';'-separated submenu for the item at the same index.
     */
    public static String[] menuItems = new String[]{""};
    public static String[] subMenuItems = new String[]{""};
    public static String[] menuActions = new String[]{""};
    public static int subMenuOpen = 0;
    /**
     * Copied from the highlighted menu item during paint; onRightKey turns it into subMenuOpen.
     */
    public static int selectedHasSubmenu = 0;
    /**
     * Contents of the generic list screen 20. Each row's action is "-1=" + listActionCode +
     * "=[list]=" + item + "=", so the code tells handleCommand which list was shown.
     */
    public static String[] listItems = new String[]{""};
    public static String listTitle = "";
    public static String listActionCode = "";
    /**
     * Optional image shown above the popup body; it is cleared whenever the popup is dismissed.
     */
    public static Image popupImage;
    public static Image pictureImage;
    /**
     * Two-character codes matched in lower case by drawTextWithSmileys. Index i pairs with
     * emoticonImages[i] and emoticonNames[i], and the 35 codes give emoticonMaxIndex 34.
     */
    public static String[] emoticonCodes = new String[]{":d", ":(", ":,", ":&", ":s", ":|", "8|", ":p", ":)", ":o", ":>", "&/", ":x", ":*", "b)", ";)", ":@", ":g", "c(", ":$", ":b", ":+", ":#", ";b", ":<", ":e", "|v", ":t", "|x", "|w", ";d", ":.", ":z", "|9", ":="};
    public static String[] emoticonNames;

    /**
     * Canvas size in pixels, read in the constructor and again on each login-screen paint.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Owner passed to the constructor; onSoftRightAction calls its exitMIDlet from the login
     * screen.
     */
    public static max99 midlet;

    /**
     * All three fonts use the first face and the small size; lineHeight is taken from normalFont.
     */
    public static Font normalFont;
    public static Font boldFont;
    public static Font italicFont;

    // Text input forms and temporary values
    public static int focusedTextBoxIndex;
    /**
     * 70 slots indexed by form field number. Each TextBox has its own Ok and Back commands and is
     * created lazily by drawTextBoxRow the first time that field is drawn.
     */
    public static TextBox[] textBoxes;
    public static Command[] textBoxOkCommands;
    public static Command[] textBoxBackCommands;
    /**
     * Text of every form field, 70 slots all set to "" by the constructor. Screens share it by
     * index: 5 and 6 are the login username and password, 7 and 8 IP and port, 26 and 27 the multi
     * set, 30 to 39 quick texts, 43 and 44 key codes, 46 the storage path, and web forms use 51
     * upward.
     */
    public static String[] fieldValues;
    /**
     * Lookup tables for Font.getFont; index 0 of each gives the plain, small, system font used for
     * normalFont.
     */
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    /**
     * Selects the screen paint draws, from 0 to 28; a change takes effect on the next paint.
     */
    public static int screenId;
    /**
     * Highest selectable row index on the screen last painted; the down key and the 7 and 9 jumps
     * stop there.
     */
    public static int lastItemIndex;
    /**
     * Action of the row drawn as selected during the last paint. Because drawing sets it, it
     * matches the highlighted row only after a paint; handleCommand, the Options list and
     * commandAction all read it.
     */
    public static String pendingAction;
    /**
     * Per screen, the y range of the selected row found during the last paint, passed to
     * scrollToVisible.
     */
    public static int[] selectedItemTops;
    public static int[] selectedItemBottoms;
    /**
     * Per screen, the y where the first row is drawn; scrollToVisible and the navigation keys move
     * it, and the constructor replaces this array with its real start values.
     */
    public static int[] scrollOffsets;
    /**
     * Per screen, the index of the highlighted row. Screen 2 starts at 4, which on the login form
     * is the Sign in button.
     */
    public static int[] selectedIndices;
    public static int lineHeight;
    /**
     * Row icons. The constructor loads p0 to p15 into slots 0 to 15, and drawTabBar uses 12 and 14
     * as arrows for unread chats off screen.
     */
    public static Image[] iconImages;
    /**
     * Cut from emotesSheet by the constructor; slot i shows emoticonCodes[i].
     */
    public static Image[] emoticonImages;
    public static Image[] spareImages;
    public Image chatIcon;
    public Image checkboxChecked;
    public Image radioOff;
    public Image radioOn;
    /**
     * Opened and closed around the settings load in the constructor; records are numbered from 1.
     */
    public static SettingsStore settingsStore;
    /**
     * Option flags, 1 for on. By the checkbox labels that show them: 0 remember password, 1 sign
     * in invisible, 2 sound, 3 hide offline contacts, 4 hide all contacts, 5 emoticons (on by
     * default), 6 auto refresh, 7 active typing, 8 animated emoticons.
     */
    public static int[] featureFlags;
    public static String ipLookupUrl;
    public static String serverUrl;
    public static String sessionToken;
    public static int[] backdropPixels;
    /**
     * System TextBox used for writing when active typing is off; it carries Send, Add emoticon,
     * Add QText and Back, all handled in commandAction.
     */
    public static TextBox messageBox;
    public static Command backCommand;
    public static Command sendCommand;
    public static Command emoticonCommand;
    public static Command quickTextCommand;
    /**
     * Screen that list screen 20 and web screen 14 go back to; code that opens those screens saves
     * screenId here first.
     */
    public static int returnScreenId;
    /**
     * Last valid index into emoticonCodes, emoticonImages and emoticonNames.
     */
    public static int emoticonMaxIndex;
    public static Timer repaintTimer;
    public static RepaintTask repaintTask;
    public static Timer keepAliveTimer;
    public static KeepAliveTask keepAliveTask;
    /**
     * Bottom-centre status line; paint prefers statusText whenever it is not empty.
     */
    public static String noticeText;
    public static String statusText;
    public static int pageIndex;
    /**
     * Sender text and URL shown on screen 24; the URL is embedded in the buttons' action strings.
     */
    public static String pictureSender;
    public static String pictureUrl;
    public static String voiceSender;
    public static String voiceUrl;
    /**
     * When 1, the authentication screen adds username and password rows above the mobile number.
     */
    public static int needsCredentials;

    /**
     * Emoticons per grid row, (screenWidth - 6) / 18 - 1, set on login-screen paints: a 240 pixel
     * screen gives 234 / 18 = 13, minus 1, so 12. It starts at 0, so the emoticon screen and its
     * key handling rely on a login paint having happened first.
     */
    public int gridColumns = 0;
    /**
     * paint draws the chat screen only while this is 1. Menu navigation and typing set it to 0
     * before asking for a partial repaint and back to 1 right after.
     */
    public static int repaintGuard;
    /**
     * Soft key codes as decimal strings, parsed on every key press by keyPressed, so a value that
     * is not a number makes each key press throw. The defaults match records 30 and 31 written
     * when settings are seeded.
     */
    public static String leftSoftKeyCode;
    public static String rightSoftKeyCode;
    /**
     * Code of the last key pressed, shown on the key-mapping screen so the user can read off the
     * codes of their soft keys.
     */
    public int lastKeyCode = 0;
    public static int newMessageCount;
    public static String lastMessage;
    public static final String fileSeparator;
    public static Image logoImage;
    public static Image emotesSheet;
    /**
     * 1 types digits directly, 0 uses multi-tap letters; '#' flips it, and opening the typing bar
     * sets 0.
     */
    private int textInputMode = 1;
    /**
     * 1 while the in-canvas typing bar is open on the chat screen; it is only opened when
     * featureFlags[7] (active typing) is 1.
     */
    public static int keypadTyping;
    /**
     * Text in the typing bar, sent by sendMessage(1) and cleared when the bar is toggled.
     */
    public static String typedText;
    /**
     * Name of the previous key; pressing a different key resets the multi-tap counters so it
     * starts a fresh character.
     */
    public String lastKeyName = "";
    /**
     * Per digit key, the time of its last press and how many presses came less than 900 ms apart;
     * only indices 0 to 9 are used.
     */
    private long[] keyTimestamps = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] keyPressCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    static {
        // Display names for the emoticon screen, parallel to emoticonCodes and shown for the
        // selected cell.
        emoticonNames = new String[]{"Laughing :d", "Sad :(", "Annoy :,", "Devil :&", "Disgust :s", "No expression :|", "Scared 8|", "Very happy :p", "Happy :)", "Shocked :o", "Blushing :>", "Smoking &/", "heart :x", "Kiss :*", "Cool b)", "Wink ;)", "Angry :@", "Girl :g", "Crying c(", "Excited :$", "Boy :b", "Hearts :+", "Silent :#", "Bomb ;b", "Ashamed :<", "Evil :e", "Victory |v", "trrrr :t", "Mantap |x", "Wakakakakaka |w", "Giant ;d", "innocent :.", "Sleeping Zzzz :z", "Grin |9", "Shshshsh :="};
        // -1 until a text box row has been drawn as selected.
        focusedTextBoxIndex = -1;
        textBoxes = new TextBox[70];
        textBoxOkCommands = new Command[70];
        textBoxBackCommands = new Command[70];
        fieldValues = new String[70];
        fontStyles = new int[]{Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
        fontSizes = new int[]{Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
        fontFaces = new int[]{Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
        // Painting starts on the login screen, whose paint also computes the metrics the other
        // screens use.
        screenId = 2;
        lastItemIndex = 0;
        pendingAction = "";
        selectedItemTops = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0};
        selectedItemBottoms = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};
        scrollOffsets = new int[50];
        selectedIndices = new int[]{
            0, 0, 4, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0};
        lineHeight = 0;
        iconImages = new Image[100];
        emoticonImages = new Image[40];
        spareImages = new Image[40];
        // Created here so the constructor can open it.
        settingsStore = new SettingsStore();
        // Entry 5, emoticons, defaults to on; the constructor may overwrite these from settings
        // records.
        featureFlags = new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        ipLookupUrl = "http://lookup.example/ip/ip.html";
        serverUrl = "http://203.0.113.10/app/w/";
        sessionToken = "ggg";
        returnScreenId = 5;
        // 34, the last index of the 35 codes.
        emoticonMaxIndex = emoticonCodes.length - 1;
        noticeText = "";
        statusText = "";
        pageIndex = 0;
        pictureSender = "";
        pictureUrl = "";
        voiceSender = "";
        voiceUrl = "";
        needsCredentials = 0;
        repaintGuard = 1;
        leftSoftKeyCode = "-6";
        rightSoftKeyCode = "-7";
        newMessageCount = 0;
        lastMessage = "";
        // When the property is null, "/" is used; the separator goes into the default storage
        // path.
        String sep = System.getProperty("file.separator");
        fileSeparator = (sep != null) ? sep : "/";
        keypadTyping = 0;
        typedText = "";
    }

    /**
     * Measures fonts and screen, loads icons and settings, cuts emoticon cells and builds the
     * message TextBox. Settings are read only if the store has exactly 33 records; any other count
     * clears the store and writes defaults.
     */
    public MessengerCanvas(max99 owner) {
        normalFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        boldFont = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
        italicFont = Font.getFont(fontFaces[0], fontStyles[2], fontSizes[0]);
        lineHeight = normalFont.getHeight();
        // Full screen is set before reading the size so the measurements include the whole
        // display.
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth = getWidth();
        repaintTimer = new Timer();
        repaintTask = new RepaintTask();
        keepAliveTimer = new Timer();
        keepAliveTask = new KeepAliveTask();
        // Start offsets for screens 0 to 27 are lineHeight + 12, just below the tab bar, which is
        // lineHeight + 7 pixels tall; the last four slots get 25.
        scrollOffsets = new int[]{
            lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
            lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
            lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
            lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
            25, 25, 25, 25};
        // The emoticon screen adds its own 2 * lineHeight + 12 of heading space, so its base
        // offset is 0.
        scrollOffsets[21] = 0;
        midlet = owner;
        // Every field must be non-null because drawTextBoxRow passes it to a TextBox and reads its
        // length.
        for (int i = 0; i < 70; i++) {
            fieldValues[i] = "";
        }
        // A failure on any image skips the rest of this block, leaving that image and all later
        // ones null.
        try {
            for (int i = 0; i < 16; i++) {
                iconImages[i] = Image.createImage("/icons/p" + i + ".png");
            }
            emotesSheet = Image.createImage("/icons/emotes.png");
            chatIcon = Image.createImage("/icons/mx.png");
            checkboxChecked = Image.createImage("/icons/2.png");
            radioOn = Image.createImage("/icons/o2.png");
            radioOff = Image.createImage("/icons/o1.png");
        } catch (Exception error) {
            System.out.println("error");
        }
        // Defaults for the connection fields, kept when settings are not loaded.
        fieldValues[7] = "203.0.113.10";
        fieldValues[8] = "20998";
        settingsStore.open();
        // The count check guards the fixed record layout below; a store with any other number of
        // records is treated as absent.
        if (settingsStore.recordCount() == 33) {
            try {
                // Records map to fixed slots: 1 username, 2 password, 3 to 8 feature flags 0 to 5,
                // 9 and 10 IP and port, 11 to 14 and 18 theme flags, 15 and 16 multi set fields,
                // 17 and 29 flags 6 and 7, 19 to 28 quick texts, 30 and 31 soft key codes, 32
                // storage path, 33 flag 8.
                fieldValues[5] = settingsStore.getRecord(1);
                featureFlags[0] = Integer.parseInt(settingsStore.getRecord(3));
                featureFlags[1] = Integer.parseInt(settingsStore.getRecord(4));
                // The saved password is restored only when remember password (featureFlags[0]) was
                // on.
                if (featureFlags[0] == 1) {
                    fieldValues[6] = settingsStore.getRecord(2);
                }
                featureFlags[2] = Integer.parseInt(settingsStore.getRecord(5));
                featureFlags[3] = Integer.parseInt(settingsStore.getRecord(6));
                featureFlags[4] = Integer.parseInt(settingsStore.getRecord(7));
                featureFlags[5] = Integer.parseInt(settingsStore.getRecord(8));
                fieldValues[7] = settingsStore.getRecord(9);
                fieldValues[8] = settingsStore.getRecord(10);
                themeFlags[0] = Integer.parseInt(settingsStore.getRecord(11));
                themeFlags[1] = Integer.parseInt(settingsStore.getRecord(12));
                themeFlags[2] = Integer.parseInt(settingsStore.getRecord(13));
                themeFlags[3] = Integer.parseInt(settingsStore.getRecord(14));
                fieldValues[26] = settingsStore.getRecord(15);
                fieldValues[27] = settingsStore.getRecord(16);
                featureFlags[6] = Integer.parseInt(settingsStore.getRecord(17));
                themeFlags[4] = Integer.parseInt(settingsStore.getRecord(18));
                fieldValues[30] = settingsStore.getRecord(19);
                fieldValues[31] = settingsStore.getRecord(20);
                fieldValues[32] = settingsStore.getRecord(21);
                fieldValues[33] = settingsStore.getRecord(22);
                fieldValues[34] = settingsStore.getRecord(23);
                fieldValues[35] = settingsStore.getRecord(24);
                fieldValues[36] = settingsStore.getRecord(25);
                fieldValues[37] = settingsStore.getRecord(26);
                fieldValues[38] = settingsStore.getRecord(27);
                fieldValues[39] = settingsStore.getRecord(28);
                featureFlags[7] = Integer.parseInt(settingsStore.getRecord(29));
                leftSoftKeyCode = settingsStore.getRecord(30);
                rightSoftKeyCode = settingsStore.getRecord(31);
                fieldValues[46] = settingsStore.getRecord(32);
                featureFlags[8] = Integer.parseInt(settingsStore.getRecord(33));
            } catch (Exception error) {
                // A record that fails to parse stops the load and shows its message in a popup;
                // values read before it stay, later ones keep their defaults.
                popupVisible = 1;
                popupMessage = error.getMessage();
            }
        } else {
            // Seeding writes records in the order the read branch expects, so record n written
            // here is the one read into the same slot above.
            settingsStore.clear();
            settingsStore.addRecord("");
            settingsStore.addRecord("");

            // Records 3 to 8: feature flags 0 to 5, with emoticons on.
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");
            settingsStore.addRecord("1");

            // Records 9 and 10 for connection, then 11 to 14 select the first theme.
            settingsStore.addRecord("203.0.113.10");
            settingsStore.addRecord("20998");
            settingsStore.addRecord("1");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");

            // Records 15 and 16 (multi set), 17 (auto refresh off) and 18 (fifth theme off).
            settingsStore.addRecord("");
            settingsStore.addRecord("");
            settingsStore.addRecord("0");
            settingsStore.addRecord("0");

            // Records 19 to 28: the ten default quick texts.
            settingsStore.addRecord(" Wait , I'm away");
            settingsStore.addRecord(" I'll be right back");
            settingsStore.addRecord(" Sorry, I'm busy");
            settingsStore.addRecord(" My name is xyzx");
            settingsStore.addRecord(" My ASL is 19 m indonesia");
            settingsStore.addRecord(" I'm driving");
            settingsStore.addRecord(" Sorry, I was DC");
            settingsStore.addRecord(" I'm back:)");
            settingsStore.addRecord(" I'm tired");
            settingsStore.addRecord(" Please don't disturb me");

            // Record 29, active typing off.
            settingsStore.addRecord("0");
            // The read branch is skipped when seeding, so the quick texts are copied into fields
            // 30 to 39 here.
            fieldValues[30] = settingsStore.getRecord(19);
            fieldValues[31] = settingsStore.getRecord(20);
            fieldValues[32] = settingsStore.getRecord(21);
            fieldValues[33] = settingsStore.getRecord(22);
            fieldValues[34] = settingsStore.getRecord(23);
            fieldValues[35] = settingsStore.getRecord(24);
            fieldValues[36] = settingsStore.getRecord(25);
            fieldValues[37] = settingsStore.getRecord(26);
            fieldValues[38] = settingsStore.getRecord(27);
            fieldValues[39] = settingsStore.getRecord(28);
            // Records 30 to 33: soft key codes, storage path and animated emoticons on.
            settingsStore.addRecord("-6");
            settingsStore.addRecord("-7");
            // With a "/" separator this gives "E:/max99/".
            String storagePath = "E:" + fileSeparator + "max99" + fileSeparator;
            settingsStore.addRecord(storagePath);
            settingsStore.addRecord("1");
            fieldValues[46] = storagePath;
        }
        settingsStore.close();
        // emotesSheet is a grid of 14 by 14 pixel cells, seven per row and five rows. Cell i comes
        // from column i % 7 and row i / 7, so i = 16 is cut at x 28, y 28.
        for (int i = 0; i < 7; i++) {
            emoticonImages[i] = Image.createImage(emotesSheet, (i) * 14, 0, 14, 14, 0);
        }
        for (int i = 7; i < 14; i++) {
            emoticonImages[i] = Image.createImage(emotesSheet, (i - 7) * 14, 14, 14, 14, 0);
        }
        for (int i = 14; i < 21; i++) {
            emoticonImages[i] = Image.createImage(emotesSheet, (i - 14) * 14, 28, 14, 14, 0);
        }
        for (int i = 21; i < 28; i++) {
            emoticonImages[i] = Image.createImage(emotesSheet, (i - 21) * 14, 42, 14, 14, 0);
        }
        for (int i = 28; i < 35; i++) {
            emoticonImages[i] = Image.createImage(emotesSheet, (i - 28) * 14, 56, 14, 14, 0);
        }
        // Up to 300 characters of any kind.
        messageBox = new TextBox("Enter text to send", "", 300, TextField.ANY);
        backCommand = new Command("Back", Command.BACK, 0);
        emoticonCommand = new Command("Add emoticon", Command.OK, 2);
        quickTextCommand = new Command("Add QText", Command.OK, 3);
        sendCommand = new Command("Send", Command.OK, 1);
        messageBox.addCommand(sendCommand);
        messageBox.addCommand(emoticonCommand);
        messageBox.addCommand(quickTextCommand);
        messageBox.addCommand(backCommand);
        // Mirror the active soft key codes into the key-mapping form fields.
        fieldValues[43] = leftSoftKeyCode;
        fieldValues[44] = rightSoftKeyCode;
    }

    /**
     * Returns the chat view to its start and empties all eleven per-chat Vectors together, keeping
     * them the same length.
     */
    public static void clearChatState() {
        currentTarget = "";
        currentChat = 0;
        viewMode = 0;
        secondTabVisible = 0;
        menuOpen = 0;
        chatTypes.removeAllElements();
        lineSenders.removeAllElements();
        lineTexts.removeAllElements();
        chatIds.removeAllElements();
        lineTextColors.removeAllElements();
        lineSenderColors.removeAllElements();
        lineFlags.removeAllElements();
        manualScrolls.removeAllElements();
        scrollPositions.removeAllElements();
        contentHeights.removeAllElements();
        unreadCounts.removeAllElements();
    }

    /**
     * Draws one frame. Any exception is printed and ends the frame, so everything after the
     * failing step stays undrawn until the next paint.
     */
    public final void paint(Graphics g) {
        try {
            // Theme colours are set first so this frame uses the current themeFlags.
            applyTheme();
            if (screenId == 0) {
                drawSignUpScreen(g);
            } else if (screenId == 1) {
                drawAuthenticationScreen(g);
            } else if (screenId == 2) {
                // Only the login screen refreshes font metrics, screen size, visibleLineCount,
                // gridColumns and the backdrop, so other screens keep the values from the last
                // login paint.
                normalFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
                lineHeight = normalFont.getHeight();
                setFullScreenMode(true);
                screenHeight = getHeight();
                screenWidth = getWidth();
                visibleLineCount = (screenHeight - lineHeight - 1 - lineHeight) / lineHeight + 3;
                gridColumns = (screenWidth - 6) / 18 - 1;
                // One entry per screen pixel, each 0x40000000, which drawBackdrop blends over the
                // frame with alpha processing to dim it behind menus and lists.
                backdropPixels = new int[screenWidth * screenHeight];
                for (int i = 0, total = backdropPixels.length; i < total; i++) {
                    backdropPixels[i] = 0x40000000;
                }
                drawLoginScreen(g);
            } else if (screenId == 3) {
                drawConnectionScreen(g);
            } else if (screenId == 4) {
                drawForgotScreen(g);
            } else if (screenId == 5) {
                drawContactsScreen(g);
            } else if (screenId == 6) {
                drawRoomsScreen(g);
            } else if (screenId == 7) {
                // With no chats open the chat screen switches to contacts; nothing is drawn
                // beneath the overlays this frame and the new screen appears on the next paint.
                if (chatIds.size() > 0) {
                    // While repaintGuard is 0 the chat content is not redrawn.
                    if (repaintGuard == 1) {
                        drawChatScreen(g);
                    }
                } else {
                    screenId = 5;
                }
            } else if (screenId == 8) {
                drawSettingsScreen(g);
            } else if (screenId == 9) {
                drawInviteScreen(g);
            } else if (screenId == 10) {
                drawAddRequestScreen(g);
            } else if (screenId == 11) {
                drawFavouriteRoomsScreen(g);
            } else if (screenId == 12) {
                drawEditThemeScreen(g);
            } else if (screenId == 13) {
                drawAddContactScreen(g);
            } else if (screenId == 14) {
                drawWebPage(g);
            } else if (screenId == 15) {
                drawJoinRoomScreen(g);
            } else if (screenId == 16) {
                drawCreateRoomScreen(g);
            } else if (screenId == 17) {
                drawSearchRoomScreen(g);
            } else if (screenId == 18) {
                drawSetupScreen(g);
            } else if (screenId == 19) {
                drawPictureConfirm(g);
            } else if (screenId == 20) {
                drawListScreen(g);
            } else if (screenId == 21) {
                drawEmoticonScreen(g);
            } else if (screenId == 22) {
                drawOfflineMessageScreen(g);
            } else if (screenId == 23) {
                drawQTextScreen(g);
            } else if (screenId == 24) {
                drawPictureScreen(g);
            } else if (screenId == 25) {
                drawVoiceScreen(g);
            } else if (screenId == 26) {
                drawKeyMappingScreen(g);
            } else if (screenId == 27) {
                drawPrivateChatScreen(g);
            } else if (screenId == 28) {
                drawStoragePathScreen(g);
            }
            // Overlays are drawn after the screen in this order, so a popup covers an open menu
            // and the typing bar.
            if (menuOpen == 1) {
                drawMenuOverlay(g);
            }
            if (keypadTyping == 1) {
                drawInputBar(g);
            }
            if (popupVisible == 1) {
                drawMessagePopup(popupTitle, popupMessage, g);
            }
            g.setColor(borderColor);
            // statusText wins when it is set; otherwise noticeText shows, which is where the typing
            // mode ("abc"/"123") appears.
            g.drawString(statusText.equals("") ? noticeText : statusText, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        } catch (Exception error) {
            System.out.println("error" + error.toString());
        }
    }

    /**
     * Draws the three-line typing box above the soft key bar with the current typedText, and sets
     * Options and Back captions while no popup is shown.
     */
    private void drawInputBar(Graphics g) {
        g.setFont(normalFont);
        g.setColor(white);
        g.fillRect(3, screenHeight - 3 * lineHeight, screenWidth - 6, 3 * lineHeight);
        g.setColor(borderColor);
        g.drawRect(3, screenHeight - 3 * lineHeight, screenWidth - 6, 3 * lineHeight - 2);
        g.drawRect(2, screenHeight - 3 * lineHeight - 1, screenWidth - 4, 3 * lineHeight);
        String shortText;
        // Text wider than about two screen widths is reduced to its last 25 characters so the end
        // being typed stays visible.
        if (normalFont.stringWidth(typedText) > 2 * screenWidth - 20) {
            shortText = typedText.substring(typedText.length() - 25);
            drawWrappedText(shortText, 0, 5, screenHeight - 2 * lineHeight, 1, 0, screenHeight - 3 * lineHeight, screenHeight - lineHeight, normalFont, g, 0, 0);
        } else {
            shortText = typedText;
            drawWrappedText(shortText, 0, 5, screenHeight - 2 * lineHeight, 1, 0, screenHeight - 3 * lineHeight, screenHeight - lineHeight, normalFont, g, 0, 0);
        }
        if (popupVisible == 0) {
            leftLabel = "Options";
            rightLabel = "Back";
            g.setColor(black);
            g.drawString(leftLabel, 5, screenHeight - (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
            g.drawString(rightLabel, screenWidth - 5, screenHeight - (lineHeight + 1), Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Sign-up form: rows 0 to 4 edit fields 0 to 4, with field 1 masked as a password, and row 5
     * is the button whose action "0=0=0=0=" goes to handleCommand.
     */
    private void drawSignUpScreen(Graphics g) {
        title = "Sign Up";
        subtitle = "";
        g.setColor(white);
        g.fillRoundRect(3, lineHeight + 8, screenWidth - 6,
                screenHeight - 2 * lineHeight - 10, 5, 5);
        // Each row helper returns the y for the next row, so rows stack down from this screen's
        // scroll offset.
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Username :", 0, 0, 0, g);
        y = drawTextBoxRow(10, y, "Password:", 1, 1, 1, g);
        y = drawTextBoxRow(10, y, "Cell Number", 2, 2, 0, g);
        y = drawTextBoxRow(10, y, "Email Address", 3, 3, 0, g);
        y = drawTextBoxRow(10, y, "Referral ID", 4, 4, 0, g);
        drawButton(g, 10, y + 5, "Create account", "0=0=0=0=", 5);
        // Must equal the highest row index drawn so the down key cannot move past the button.
        lastItemIndex = 5;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        // Mode 2 shows a single tab with the title.
        drawSoftKeys(2, g);
    }

    /**
     * Renders the page held in HtmlParser's parallel tags and texts Vectors. Each entry's tag
     * chooses how its text is drawn; entries forming links, buttons or fields use the next entries
     * too and advance i past them. row counts selectable entries so the keys can move between
     * them, and lastItemIndex ends up as the last one.
     */
    private void drawWebPage(Graphics g) {
        title = "WEB";
        subtitle = "";
        g.setColor(white);
        g.fillRoundRect(3, lineHeight + 8, screenWidth - 6,
                screenHeight - 2 * lineHeight - 10, 5, 5);
        int row = 0;
        // Two extra lines leave room below the tab bar.
        int y = scrollOffsets[screenId] + 2 * lineHeight;
        for (int i = 0; i < HtmlParser.texts.size(); i++) {
            if (HtmlParser.tags.elementAt(i).toString().compareTo("BR") == 0) {
                row++;
                // drawWrappedText returns the y for the next block and outlines the block when its
                // row is selected.
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 1, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("P") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 1, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("B") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 1, 0, 0, screenHeight, boldFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("A") == 0) {
                // A link is the URL at i and the link text at i + 1. If the entry two ahead is a
                // MAX99 marker with text "1", the link gets a "-2*1*" action and the marker is
                // consumed too; a MAX99 marker with other text draws nothing here and the
                // following entries are handled on later passes. Any other link gets "-2*0*".
                try {
                    if (HtmlParser.tags.elementAt(i + 2).toString().equals("MAX99")) {
                        if (HtmlParser.texts.elementAt(i + 2).toString().equals("1")) {
                            row++;
                            y = drawOptionRow(5, y,
                                    HtmlParser.texts.elementAt(i + 1).toString(),
                                    "-2*1*" + HtmlParser.texts.elementAt(i).toString() + "*0*",
                                    row, g);
                            i += 2;
                        }
                    } else {
                        row++;
                        y = drawOptionRow(5, y,
                                HtmlParser.texts.elementAt(i + 1).toString(),
                                "-2*0*" + HtmlParser.texts.elementAt(i).toString() + "*0*",
                                row, g);
                        i++;
                    }
                } catch (Exception error) {
                    // Reading past the end of the Vectors throws, and the link is then drawn as a
                    // plain "-2*0*" link.
                    row++;
                    y = drawOptionRow(5, y,
                            HtmlParser.texts.elementAt(i + 1).toString(),
                            "-2*0*" + HtmlParser.texts.elementAt(i).toString() + "*0*",
                            row, g);
                    i++;
                }
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("MAX99") == 0) {
                // A MAX99 entry longer than two characters becomes pendingAction and is run by
                // handleCommand on every paint while the page holds it. A shorter one other than
                // "1" is parsed as a screen number, used from the next paint.
                if (HtmlParser.texts.elementAt(i).toString().length() > 2) {
                    pendingAction = HtmlParser.texts.elementAt(i).toString();
                    ChatController.handleCommand();
                } else if (!HtmlParser.texts.elementAt(i).toString().equals("1")) {
                    screenId = Integer.parseInt(HtmlParser.texts.elementAt(i).toString());
                }
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("PRE") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 0, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("CENTER") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 0, 0, 0, screenHeight, normalFont, g, 1, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("LI") == 0) {
                row++;
                y = drawWrappedText("o " + HtmlParser.texts.elementAt(i) + "",
                        5, 5, y, 0, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("DD") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 10, 5,
                        y, 0, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("DT") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 0, 0, 0, screenHeight, normalFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("FONT") == 0) {
                row++;
                // FONT carries a hexadecimal colour at i and the text at i + 1. "ff0000" parses to
                // 16711680, above the palette's last index, so drawStyledText uses it as RGB; a
                // small value such as "0a" (10) would pick palette[10] instead.
                String color = "" + HtmlParser.texts.elementAt(i);
                y = drawWrappedText(HtmlParser.texts.elementAt(i + 1) + "", 0,
                        5, y, 1, Integer.parseInt(color, 16), 0, screenHeight,
                        normalFont, g, 0, row);
                i++;
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("IMG") == 0) {
                // An IMG entry holds an Image in texts. If it is not an Image, the cast or the
                // drawing throws and a 15 by 15 green outline is drawn instead, taking 17 pixels.
                try {
                    Image image = (Image) HtmlParser.texts.elementAt(i);
                    g.drawImage(image, 6, y - lineHeight / 2, Graphics.TOP | Graphics.LEFT);
                    y = y + image.getHeight() + 10;
                } catch (Exception error) {
                    g.setColor(0, 255, 0);
                    g.drawRect(5, y - lineHeight, 15, 15);
                    y += 17;
                }
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("I") == 0) {
                row++;
                y = drawWrappedText(HtmlParser.texts.elementAt(i) + "", 0, 5,
                        y, 1, 0, 0, screenHeight, italicFont, g, 0, row);
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("TITLE") == 0) {
                title = HtmlParser.texts.elementAt(i).toString();
            } else if (HtmlParser.tags.elementAt(i).toString().compareTo("FORM") == 0) {
                // A FORM entry's text is the target, and the query is built as target?name=value&
                // for each field. A field is a BR with its label at i + 1, then an INPUT_TXT with
                // the name at i + 2 and the initial value at i + 3; fields are numbered from 51 in
                // fieldValues.
                String query = HtmlParser.texts.elementAt(i).toString() + "?";
                int inputIndex = 50;
                // A BR followed by an INPUT_TXT is a field's label; any other BR is a plain text line.
                while (HtmlParser.tags.elementAt(i + 1).toString().compareTo("BR") == 0) {
                    if (HtmlParser.tags.elementAt(i + 2).toString().compareTo("INPUT_TXT") == 0) {
                        inputIndex++;
                        // The page's initial value is copied once and then blanked in the parser's
                        // Vector, so later paints keep what the user typed.
                        if (!HtmlParser.texts.elementAt(i + 3).toString().equals("")) {
                            fieldValues[inputIndex] = HtmlParser.texts.elementAt(i + 3).toString();
                            HtmlParser.texts.setElementAt("", i + 3);
                        }
                        row++;
                        y = drawTextBoxRow(10, y,
                                HtmlParser.texts.elementAt(i + 1).toString(), row,
                                inputIndex, 0, g);
                        query += HtmlParser.texts.elementAt(i + 2).toString() + "=" + fieldValues[inputIndex] + "&";
                        i += 3;
                    } else {
                        y = drawWrappedText(HtmlParser.texts.elementAt(i + 1) + "", 0, 5, y, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
                        i++;
                    }
                }
                // HIDDEN entries add their name (i + 1) and value (i + 2) unchanged.
                while (HtmlParser.tags.elementAt(i + 1).toString().compareTo("HIDDEN") == 0) {
                    query += HtmlParser.texts.elementAt(i + 1).toString() + "=" + HtmlParser.texts.elementAt(i + 2).toString() + "&";
                    i += 2;
                }
                // Spaces become '+': a target "find" with field q holding "a b" gives
                // "find?q=a+b&".
                String encodedQuery = ChatController.replaceAll(query, " ", "+");
                // The button label is at i + 1. i is not advanced past it, and the INPUT_BTN tag
                // matches no branch on the next pass, so it is skipped there.
                if (HtmlParser.tags.elementAt(i + 1).toString().compareTo("INPUT_BTN") == 0) {
                    row++;
                    y = drawButton(g, 10, y,
                            HtmlParser.texts.elementAt(i + 1).toString(),
                            "-2*0*" + encodedQuery + "*0*", row);
                }
                // A line of space after each form.
                y += lineHeight;
            }
        }
        lastItemIndex = row;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Close";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Lets the user choose which key codes act as soft keys: fields 43 and 44 are edited, the last
     * key code pressed is shown, and the Save and Back buttons carry "26=0=0=0=" and "26=1=0=0=".
     * Both captions are blank on this screen.
     */
    private void drawKeyMappingScreen(Graphics g) {
        title = "Key mapping";
        subtitle = "";
        g.setColor(white);
        g.fillRoundRect(3, lineHeight + 8, screenWidth - 6,
                screenHeight - 2 * lineHeight - 10, 5, 5);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Left selection key code", 0, 43, 0, g);
        y = drawTextBoxRow(10, y, "Right selection key code", 1, 44, 0, g);
        y += lineHeight;
        String noteText = "Press left selection key and right selection key and note key codes, then put the corresponding key codes in text boxes and press save";
        y = drawWrappedText(noteText, 0, 5, y, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y += lineHeight;
        // lastKeyCode is set at the start of keyPressed, so this shows the code of any key just
        // pressed, soft keys included.
        y = drawWrappedText("key code = " + lastKeyCode, 0, 5, y, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawButton(g, 10, y + 5, "Save", "26=0=0=0=", 2);
        drawButton(g, 10, y + 5, "Back", "26=1=0=0=", 3);
        lastItemIndex = 3;
        if (popupVisible == 0) {
            leftLabel = "";
            rightLabel = "";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Login form on the whole screen: rows 0 and 1 edit fields 5 and 6, rows 2 and 3 are
     * checkboxes for featureFlags 0 and 1, and rows 4 to 7 are buttons.
     */
    private void drawLoginScreen(Graphics g) {
        title = "Login";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Username :", 0, 5, 0, g);
        y = drawTextBoxRow(10, y, "Password:", 1, 6, 1, g);
        y = drawCheckbox(10, y, "Remember password", "[checkbox]=0", 2, featureFlags[0], g);
        y = drawCheckbox(10, y, "Sign in as invisible", "[checkbox]=1", 3, featureFlags[1], g);
        y = drawButton(g, 10, y + 5, "Sign in", "2=0=0=0=", 4);
        y = drawButton(g, 10, y, "Sign up", "2=1=0=0=", 5);
        y = drawButton(g, 10, y, "Settings", "2=2=0=0=", 6);
        drawButton(g, 10, y, "Forgot details", "2=3=0=0=", 7);
        lastItemIndex = 7;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Exit";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Connection form: field 7 as text, field 8 with numeric input, then Save IP and Find IP
     * buttons.
     */
    private void drawConnectionScreen(Graphics g) {
        title = "Connection Setting";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "IP", 0, 7, 0, g);
        y = drawTextBoxRow(10, y, "Port", 1, 8, 2, g);
        y = drawButton(g, 10, y, "Save IP", "3=0=0=0=", 2);
        drawButton(g, 10, y, "Find IP", "3=1=0=0=", 3);
        lastItemIndex = 3;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * One field (9) and a Send Details button; the right soft key returns to login.
     */
    private void drawForgotScreen(Graphics g) {
        title = "Forgot details";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Eenter max99 username", 0, 9, 0, g);
        drawButton(g, 10, y, "Send Details", "4=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Target name in field 45 and a Private Chat button; the right soft key returns to contacts.
     */
    private void drawPrivateChatScreen(Graphics g) {
        title = "Private Chat";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Eenter target", 0, 45, 0, g);
        drawButton(g, 10, y, "Private Chat", "27=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Path in field 46, filled with the seeded storage path until changed, and a Set path button.
     */
    private void drawStoragePathScreen(Graphics g) {
        title = "MAX storage path";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawWrappedText("Enter the path where you want to save chats, pictures and other stuff", 0, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawTextBoxRow(10, y, "Eenter path", 0, 46, 0, g);
        drawButton(g, 10, y, "Set path", "28=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Authentication form. row starts at -1 and each item pre-increments it, so indices stay
     * contiguous: with needsCredentials 1 the rows run 0 to 5, otherwise the mobile field is row 0
     * and the buttons are rows 1 to 3.
     */
    private void drawAuthenticationScreen(Graphics g) {
        title = "Authentication";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int row = -1;
        int y = scrollOffsets[screenId];
        if (needsCredentials == 1) {
            y = drawTextBoxRow(10, y, "User name", ++row, 40, 0, g);
            y = drawTextBoxRow(10, y, "Password", ++row, 41, 0, g);
        }
        y = drawTextBoxRow(10, y, "Mobile number", ++row, 42, 0, g);
        String noteText1 = "Write mobile number like this +923334444444";
        y = drawWrappedText(noteText1, 0, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        String noteText2 = "NOTE: Authentication sms will be charged by your service provider.";
        // Colour index 2 picks palette[2] for the charge note.
        y = drawWrappedText(noteText2, 0, 5, y, 1, 2, 0, screenHeight, normalFont, g, 0, 0);
        y = drawButton(g, 10, y, "Authenticate me", "1=0=0=0=", ++row);
        y = drawButton(g, 10, y, "Authenticate later", "1=1=0=0=", ++row);
        drawButton(g, 10, y, "Info", "1=2=0=0=", ++row);
        lastItemIndex = row;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Shows the newest add request; both request Vectors must be non-empty or elementAt throws out
     * of paint. Rows 0 to 4 are the five answer buttons.
     */
    private void drawAddRequestScreen(Graphics g) {
        title = "Add Request";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        String message = requestSenders.elementAt(requestSenders.size() - 1)
                + " has sent you an add request"
                + " with the following message " + " : ["
                + requestMessages.elementAt(requestMessages.size() - 1) + "]";
        y = drawWrappedText(message, 0, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawButton(g, 10, y, "Add to contact list", "10=0=0=0=", 0);
        y = drawButton(g, 10, y, "Reject", "10=1=0=0=", 1);
        y = drawButton(g, 10, y, "Remind me later", "10=2=0=0=", 2);
        y = drawButton(g, 10, y, "Skip all", "10=3=0=0=", 3);
        drawButton(g, 10, y, "Reject all", "10=4=0=0=", 4);
        lastItemIndex = 4;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Username in field 10 and request message in field 11, then the Add button.
     */
    private void drawAddContactScreen(Graphics g) {
        title = "Add Contact";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Enter max99 username", 0, 10, 0, g);
        y = drawTextBoxRow(10, y, "Write request message", 1, 11, 0, g);
        drawButton(g, 10, y, "Add to contacts", "13=0=0=0=", 2);
        lastItemIndex = 2;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Recipient in field 28 and message in field 29; the right soft key goes back to rooms.
     */
    private void drawOfflineMessageScreen(Graphics g) {
        title = "Send Offline Message";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Send to:", 0, 28, 0, g);
        y = drawTextBoxRow(10, y, "Message", 1, 29, 0, g);
        drawButton(g, 10, y, "Send", "22=0=0=0=", 2);
        lastItemIndex = 2;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Mobile number in field 12 with numeric input and sender name in field 22; the right soft key
     * goes to contacts.
     */
    private void drawInviteScreen(Graphics g) {
        title = "Invite Friend";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Enter Mobile Number", 0, 12, 2, g);
        y = drawTextBoxRow(10, y, "Enter Your name", 1, 22, 0, g);
        y = drawButton(g, 10, y, "Invite friend", "9=0=0=0=", 2);
        String noteText = "NOTE: Invitation sms will be charged by your service provider.";
        drawWrappedText(noteText, 0, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        lastItemIndex = 2;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Settings form: rows 0 to 6 are checkboxes for featureFlags 2 to 8, rows 7 to 11 theme radios
     * for themeFlags 0 to 4, rows 12 to 14 links and row 15 Save. Each checkbox and radio action
     * names its flag index.
     */
    private void drawSettingsScreen(Graphics g) {
        title = "Setting";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawCheckbox(10, y, "Sound on", "[checkbox]=2", 0, featureFlags[2], g);
        y = drawCheckbox(10, y, "Hide offline contacts", "[checkbox]=3", 1, featureFlags[3], g);
        y = drawCheckbox(10, y, "Hide all contacts", "[checkbox]=4", 2, featureFlags[4], g);
        y = drawCheckbox(10, y, "Emoticons", "[checkbox]=5", 3, featureFlags[5], g);
        // The label of this checkbox is drawn next to it as wrapped text
        drawCheckbox(10, y, "", "[checkbox]=6", 4, featureFlags[6], g);
        // The checkbox's return value is dropped; the wrapped label, one line lower and 26 pixels
        // in, supplies the next y.
        y = drawWrappedText("Auto refresh room list(1 min interval)", 26, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawCheckbox(10, y, "Use Active typing", "[checkbox]=7", 5, featureFlags[7], g);
        y = drawCheckbox(10, y, "Use Animated emoticons", "[checkbox]=8", 6, featureFlags[8], g);
        y = drawWrappedText("Select theme", 0, 5, y + lineHeight, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        // Radio actions read "[radio]=index=group=size=", here with group 0 and size 4.
        y = drawRadioRow(10, y, "Purple", 7, 0, 0, 4, g);
        y = drawRadioRow(10, y, "Pink", 8, 1, 0, 4, g);
        y = drawRadioRow(10, y, "Orange", 9, 2, 0, 4, g);
        y = drawRadioRow(10, y, "Blue", 10, 3, 0, 4, g);
        y = drawRadioRow(10, y, "Green", 11, 4, 0, 4, g);
        // Extra line of space before the links.
        y = drawOptionRow(10, y + lineHeight, "Edit QText", "8=1=0=0=", 12, g);
        y = drawOptionRow(10, y, "Key mapping", "8=2=0=0=", 13, g);
        y = drawOptionRow(10, y, "Set max storage path", "8=3=0=0=", 14, g);
        drawButton(g, 10, y, "Save", "8=0=0=0=", 15);
        lastItemIndex = 15;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Emoticon picker: a grid of gridColumns cells, 18 pixels apart and centred horizontally. The
     * selected cell gets a red square and its name is printed above the soft key bar; left and
     * right move by one, up and down by a row.
     */
    private void drawEmoticonScreen(Graphics g) {
        title = "Insert Emoticon";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(black);
        g.setFont(normalFont);
        g.drawString("Select emoticon", 10, lineHeight + 12, Graphics.TOP | Graphics.LEFT);
        int y = scrollOffsets[screenId] + 2 * lineHeight + 12;
        // With 12 columns on a 240 pixel screen the grid starts at (240 - 216) / 2 = 12.
        int startX = (screenWidth - 18 * gridColumns) / 2;
        int x = startX;
        for (int i = 0; i <= emoticonMaxIndex; i++) {
            // Every new row, the first included, moves y down 18 before its first cell.
            if (i % gridColumns == 0) {
                x = startX;
                y += 18;
            } else {
                x += 18;
            }
            if (i == selectedIndices[screenId]) {
                g.setColor(black);
                g.drawString(emoticonNames[i], 10, screenHeight - 2 * lineHeight - 12, Graphics.TOP | Graphics.LEFT);
                // Images are drawn bottom-aligned at y, so the 18 pixel highlight spans y - 16 to
                // y + 2 around the 14 pixel cell.
                selectedItemTops[screenId] = y - 16;
                selectedItemBottoms[screenId] = y + 2;
                scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
                g.setColor(255, 0, 0);
                g.fillRect(x - 2, y - 16, 18, 18);
            }
            g.drawImage(emoticonImages[i], x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (popupVisible == 0) {
            leftLabel = "Insert";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Four colour fields, 13 to 16, and a button at row 4.
     */
    private void drawEditThemeScreen(Graphics g) {
        title = "Edit theme";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Enter Color #1", 0, 13, 0, g);
        y = drawTextBoxRow(10, y, "Enter Color #2", 1, 14, 0, g);
        y = drawTextBoxRow(10, y, "Enter Color #3", 2, 15, 0, g);
        y = drawTextBoxRow(10, y, "Background Color", 3, 16, 0, g);
        drawButton(g, 10, y, "Invite friend", "btnSignUp>0", 4);
        lastItemIndex = 4;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Ten quick texts in fields 30 to 39 at rows 0 to 9, and Save at row 10.
     */
    private void drawQTextScreen(Graphics g) {
        title = "QText";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "QText #1", 0, 30, 0, g);
        y = drawTextBoxRow(10, y, "QText #2", 1, 31, 0, g);
        y = drawTextBoxRow(10, y, "QText #3", 2, 32, 0, g);
        y = drawTextBoxRow(10, y, "QText #4", 3, 33, 0, g);
        y = drawTextBoxRow(10, y, "QText #5", 4, 34, 0, g);
        y = drawTextBoxRow(10, y, "QText #6", 5, 35, 0, g);
        y = drawTextBoxRow(10, y, "QText #7", 6, 36, 0, g);
        y = drawTextBoxRow(10, y, "QText #8", 7, 37, 0, g);
        y = drawTextBoxRow(10, y, "QText #9", 8, 38, 0, g);
        y = drawTextBoxRow(10, y, "QText #10", 9, 39, 0, g);
        drawButton(g, 10, y, "Save", "23=0=0=0=", 10);
        lastItemIndex = 10;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Room name in field 23; the right soft key returns to rooms.
     */
    private void drawJoinRoomScreen(Graphics g) {
        title = "Join Room";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Room name", 0, 23, 0, g);
        drawButton(g, 10, y, "Join", "15=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Room name in field 24; the right soft key returns to rooms.
     */
    private void drawCreateRoomScreen(Graphics g) {
        title = "Create Room";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Room name", 0, 24, 0, g);
        drawButton(g, 10, y, "Create", "16=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Room name in field 25; the right soft key returns to rooms.
     */
    private void drawSearchRoomScreen(Graphics g) {
        title = "Search Room";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Room name", 0, 25, 0, g);
        drawButton(g, 10, y, "Search", "17=0=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Shows who sent a picture and buttons to view or save it; pictureUrl is placed inside both
     * action strings between '=' separators.
     */
    private void drawPictureScreen(Graphics g) {
        title = "View picture";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y += lineHeight;
        y = drawWrappedText(pictureSender, 0, 5, y, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawButton(g, 10, y, "View picture", "24=0="
                + pictureUrl + "=0=", 0);
        y = drawButton(g, 10, y, "Save picture", "24=1="
                + pictureUrl + "=0=", 1);
        drawButton(g, 10, y, "Go Back", "24=2=0=0=", 2);
        lastItemIndex = 2;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Voice message counterpart of the picture screen, with voiceUrl in the Play action.
     */
    private void drawVoiceScreen(Graphics g) {
        title = "Voice message";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y += lineHeight;
        y = drawWrappedText(voiceSender, 0, 5, y, 1, 0, 0, screenHeight, normalFont, g, 0, 0);
        y = drawButton(g, 10, y, "Play message", "25=0="
                + voiceUrl + "=0=", 0);
        drawButton(g, 10, y, "Go Back", "25=1=0=0=", 1);
        lastItemIndex = 1;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Multi set form: first id in field 26, password in field 27 (masked), and four buttons at
     * rows 2 to 5.
     */
    private void drawSetupScreen(Graphics g) {
        title = "Setup";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Enter first ID", 0, 26, 0, g);
        y = drawTextBoxRow(10, y, "Enter Password of multi set", 1, 27, 1, g);
        y = drawButton(g, 10, y, "Save set", "18=0=0=0=", 2);
        y = drawButton(g, 10, y, "Login multi set", "18=1=0=0=", 3);
        y = drawButton(g, 10, y, "Logout multi set", "18=2=0=0=", 4);
        drawButton(g, 10, y, "Help", "18=3=0=0=", 5);
        lastItemIndex = 5;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Contacts screen, the left tab of the Contacts/Rooms pair. Three collapsible sections each
     * start with a header row; row numbers run on through every visible row, so collapsing a
     * section renumbers what follows while selectedIndices[5] keeps its number. Contact rows carry
     * "5=-1=1=name=" when online and "5=-1=2=name=" when offline.
     */
    private void drawContactsScreen(Graphics g) {
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int row = 0;
        int y = scrollOffsets[screenId];
        // Header row 0 is labelled with the username from field 5.
        y = drawSectionHeader(5, y, fieldValues[5], row, 0, g);
        if (sectionVisible[0] == 1) {
            y = drawIconRow(10, y, "My Profile", "5=0=0=0=", ++row, 10, g);
            y = drawIconRow(10, y, "My account", "5=1=0=0=", ++row, 11, g);
            y = drawIconRow(10, y, "Settings", "5=5=0=0=", ++row, 13, g);
        }
        y = drawSectionHeader(5, y, "Extras", ++row, 1, g);
        if (sectionVisible[1] == 1) {
            y = drawIconRow(10, y, "Voice Messages", "5=2=0=0=", ++row, 8, g);
            y = drawIconRow(10, y, "Offline Messages", "5=3=0=0=", ++row, 7, g);
            y = drawIconRow(10, y, "My max", "5=4=0=0=", ++row, 15, g);
        }
        y = drawSectionHeader(5, y, "max99 contacts", ++row, 2, g);
        if (sectionVisible[2] == 1) {
            // Every slot of onlineContacts and offlineContacts is drawn, so null or short entries
            // throw out of paint.
            int onlineCount = onlineContacts.length;
            int offlineCount = offlineContacts.length, i;
            // featureFlags[4] hides all contacts and featureFlags[3] hides the offline ones,
            // matching the settings checkboxes.
            if (featureFlags[4] == 0) {
                for (i = 0; i < onlineCount; i++) {
                    y = drawIconRow(10, y, onlineContacts[i].substring(0, onlineContacts[i].length() - 2),
                            "5=-1=1=" + onlineContacts[i].substring(0, onlineContacts[i].length() - 2) + "=", ++row, Integer.parseInt(onlineContacts[i].substring(onlineContacts[i].length() - 1)), g);
                }
                if (featureFlags[3] == 0) {
                    for (i = 0; i < offlineCount; i++) {
                        y = drawIconRow(10, y, offlineContacts[i].substring(0, offlineContacts[i].length() - 2),
                                "5=-1=2=" + offlineContacts[i].substring(0, offlineContacts[i].length() - 2) + "=", ++row, 2, g);
                    }
                }
            }
        }
        lastItemIndex = row;
        // Seven entries to match the seven menu items; entries 1, 2 and 4 open submenus.
        menuActions = new String[]{"", "My profile;My account;Voice messages;Offline messages;My Gallery;",
            "Online;Offline;Away;Busy;Don't Disturb;", "",
            "Invite friend;Block list;Close all chats;Private chat;Minimize;", "", ""};
        menuItems = new String[]{"Add contact", "Dynamic contents",
            "Change presence", "Settings", "More", "Logout", "Exit"};
        title = "Contacts";
        subtitle = "Rooms";
        if (popupVisible == 0) {
            if (menuOpen == 0) {
                leftLabel = "Menu";
                // pendingAction was just set by the selected row, so the Options caption appears
                // only while a contact row is highlighted.
                if (ChatController.indexOf(pendingAction, "5=-1=") == 0) {
                    rightLabel = "Options";
                } else {
                    rightLabel = "";
                }
            } else {
                leftLabel = "Select";
                rightLabel = "Back";
            }
        }
        // Mode 0 highlights the left tab.
        drawSoftKeys(0, g);
    }

    /**
     * Rooms screen, the right tab. Clears the unread flags so no chat arrows appear, then rebuilds
     * the room entries. With every section open the rows are: header 0, favourites 1 to 5, header
     * 6, rooms 7 to 16, More rooms 17, header 18, play rooms 19 to 23 and More Play rooms 24.
     */
    private void drawRoomsScreen(Graphics g) {
        activeFlags[0] = 0;
        activeFlags[1] = 0;
        activeFlags[2] = 0;
        activeFlags[3] = 0;
        roomEntries = ChatController.split(roomList, ';');
        // Reads exactly the first 20 entries; fewer make paint throw.
        for (int i = 0; i < 20; i++) {
            int index = roomEntries[i].indexOf("]");
            roomNames[i] = roomEntries[i].substring(index + 2);
        }
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int row = 0;
        int y = scrollOffsets[screenId];
        y = drawSectionHeader(5, y, "Favourite rooms", 0, 3, g);
        if (sectionVisible[3] == 1) {
            // Room actions read "6=item=kind=name=", the third field being 1 for favourite and
            // chat rooms and 2 for play rooms; all five favourites use item 0.
            y = drawIconRow(10, y, roomEntries[0], "6=0=1=" + roomNames[0] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[1], "6=0=1=" + roomNames[1] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[2], "6=0=1=" + roomNames[2] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[3], "6=0=1=" + roomNames[3] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[4], "6=0=1=" + roomNames[4] + "=", ++row, 0, g);
        }
        y = drawSectionHeader(5, y, "Chat rooms", ++row, 4, g);
        if (sectionVisible[4] == 1) {
            y = drawIconRow(10, y, roomEntries[5], "6=0=1=" + roomNames[5] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[6], "6=1=1=" + roomNames[6] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[7], "6=2=1=" + roomNames[7] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[8], "6=3=1=" + roomNames[8] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[9], "6=4=1=" + roomNames[9] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[10], "6=5=1=" + roomNames[10] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[11], "6=6=1=" + roomNames[11] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[12], "6=7=1=" + roomNames[12] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[13], "6=8=1=" + roomNames[13] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[14], "6=9=1=" + roomNames[14] + "=", ++row, 0, g);
            y = drawButton(g, 10, y + 6, "More rooms", "6=0=0=0=", ++row);
        }
        y = drawSectionHeader(5, y, "Play rooms", ++row, 5, g);
        if (sectionVisible[5] == 1) {
            y = drawIconRow(10, y, roomEntries[15], "6=0=2=" + roomNames[15] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[16], "6=1=2=" + roomNames[16] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[17], "6=2=2=" + roomNames[17] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[18], "6=3=2=" + roomNames[18] + "=", ++row, 0, g);
            y = drawIconRow(10, y, roomEntries[19], "6=4=2=" + roomNames[19] + "=", ++row, 0, g);
            drawButton(g, 10, y + 6, "More Play rooms", "6=1=0=0=", ++row);
        }
        lastItemIndex = row;
        menuActions = new String[]{"Join;Create;Search;", "", "", "", "", ""};
        menuItems = new String[]{"Room options", "Favourite rooms",
            "Refresh room list", "More rooms", "More play rooms",
            "Play room setup"};
        if (popupVisible == 0) {
            if (menuOpen == 0) {
                leftLabel = "Menu";
                rightLabel = "Refresh";
            } else {
                leftLabel = "Select";
                rightLabel = "Back";
            }
        }
        title = "Contacts";
        subtitle = "Rooms";
        // Mode 1 highlights the right tab.
        drawSoftKeys(1, g);
    }

    /**
     * Five favourite room names in fields 17 to 21 and a Save button.
     */
    private void drawFavouriteRoomsScreen(Graphics g) {
        title = "Favourite Chat rooms";
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = scrollOffsets[screenId];
        y = drawTextBoxRow(10, y, "Room1", 0, 17, 0, g);
        y = drawTextBoxRow(10, y, "Room2", 1, 18, 0, g);
        y = drawTextBoxRow(10, y, "Room3", 2, 19, 0, g);
        y = drawTextBoxRow(10, y, "Room4", 3, 20, 0, g);
        y = drawTextBoxRow(10, y, "Room5", 4, 21, 0, g);
        drawButton(g, 10, y, "Save", "11=0=0=0=", 5);
        lastItemIndex = 5;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Draws the selected chat and works out the two tab titles from its neighbours. Needs
     * currentChat to be within chatIds and all the parallel per-chat lists.
     */
    private void drawChatScreen(Graphics g) {
        // The typing bar's mode indicator stays in noticeText while the bar is open.
        if (keypadTyping == 0) {
            noticeText = "";
        }
        pageIndex = 0;
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Unread state is refreshed before the tabs are drawn: the shown chat is marked read and
        // the arrow and highlight flags are recomputed.
        updateUnreadCounts();
        String first = "";
        String second = "";
        // featureFlags[5] decides whether emoticon codes are drawn as images.
        drawChatLines((Vector) lineSenders.elementAt(currentChat), (Vector) lineTexts.elementAt(currentChat), featureFlags[5], g);
        // Tab titles for chats [a, b, c]: currentChat 0 gives a and b; currentChat 1 gives b and c
        // in viewMode 0, or a and b in viewMode 1; the last chat gives b and c whatever viewMode
        // is. A single chat shows only a.
        if (((currentChat == 0) & (chatIds.size() > 1))) {
            second = "" + chatIds.elementAt(1);
            first = "" + chatIds.elementAt(0);
        } else if (((currentChat == 0) & (chatIds.size() == 1))) {
            first = "" + chatIds.elementAt(0);
        } else if (currentChat + 1 == chatIds.size()) {
            first = "" + chatIds.elementAt(currentChat - 1);
            second = "" + chatIds.elementAt(currentChat);
        } else if ((currentChat > 0) & (currentChat + 1 < chatIds.size())) {
            if (viewMode == 0) {
                first = "" + chatIds.elementAt(currentChat);
                second = "" + chatIds.elementAt(currentChat + 1);
            } else if (viewMode == 1) {
                first = "" + chatIds.elementAt(currentChat - 1);
                second = "" + chatIds.elementAt(currentChat);
            }
        }
        if (popupVisible == 0) {
            if (menuOpen == 0) {
                leftLabel = "Menu";
                rightLabel = "Write";
            } else {
                // Menu contents depend on the chat type in chatTypes ("r", "p", "g" or "gr") and
                // are rebuilt only while the menu is open; any other type leaves the previous
                // arrays in place.
                if (("" + chatTypes.elementAt(currentChat)).compareTo("r") == 0) {
                    menuActions = new String[]{"", "", "", "", "Save chat;Use last message;Get help;", ""};
                    menuItems = new String[]{"Kick", "Private chat",
                        "Mute user", "Check profile", "More", "Leave room"};
                } else if (("" + chatTypes.elementAt(currentChat)).compareTo("p") == 0) {
                    menuActions = new String[]{"Add;Block;", "", "", "", "", "Save chat;Use last message;", ""};
                    menuItems = new String[]{"Contact options",
                        "Check profile", "Send picture", "Send voice message", "Create group", "More", "Close chat"};
                } else if (("" + chatTypes.elementAt(currentChat)).compareTo("g") == 0) {
                    menuActions = new String[]{"", "", "", "Save chat;Use last message;", ""};
                    menuItems = new String[]{"Invite friend",
                        "Check profile", "Private chat", "More", "Close GC"};
                } else if (("" + chatTypes.elementAt(currentChat)).compareTo("gr") == 0) {
                    menuActions = new String[]{"", "", "Kick;Private chat;Leave;", "", "", ""};
                    menuItems = new String[]{"Multikick", "Multi message",
                        "Watch id", "Bring multi", "Multi setup", "Leave multi"};
                }
                leftLabel = "Select";
                rightLabel = "Back";
            }
        }
        // sendMessage uses this for room messages, so it follows the chat last painted.
        currentTarget = "" + chatIds.elementAt(currentChat);
        // Soft key mode 2 shows one tab, 0 highlights the left tab and 1 the right, matching where
        // currentChat sits.
        if (viewMode == 0) {
            if (secondTabVisible == 0) {
                title = first;
                subtitle = "";
                drawSoftKeys(2, g);
            } else if (secondTabVisible == 1) {
                title = first;
                subtitle = second;
                drawSoftKeys(0, g);
            }
        } else if (viewMode == 1) {
            title = first;
            subtitle = second;
            drawSoftKeys(1, g);
        }
    }

    /**
     * Draws the popup box with its heading bar, an optional image and the body. The body scrolls
     * by popupScroll but is drawn only between the heading and the soft key bar, and the heading
     * bar is painted after the body so scrolled text does not show through it.
     */
    private void drawMessagePopup(String heading, String body, Graphics g) {
        g.setFont(Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]));
        g.setColor(white);
        g.fillRect(10, 10, screenWidth - 20, screenHeight - 36);
        g.setColor(black);
        int imageHeight = 0;
        if (popupImage != null) {
            g.drawImage(popupImage, screenWidth / 2,
                    2 * lineHeight + 16 + popupScroll, Graphics.TOP | Graphics.HCENTER);
            imageHeight = popupImage.getHeight() + lineHeight;
        }
        // popupHeight becomes the y below the body, which onDownKey uses to stop scrolling.
        popupHeight = drawWrappedText(body, 0, 15, 2 * lineHeight + 16
                + popupScroll + imageHeight, 1, 0, 2 * lineHeight + 16,
                screenHeight - 25, normalFont, g, 0, 0);
        g.setColor(borderColor);
        g.drawRect(9, 9, screenWidth - 18, screenHeight - 34);
        g.drawRect(10, 10, screenWidth - 20, screenHeight - 36);
        g.setColor(borderColor);
        g.fillRect(12, 12, screenWidth - 23, lineHeight + 4);
        g.setColor(white);
        g.drawString(heading, 15, 14, Graphics.TOP | Graphics.LEFT);
        g.setColor(black);
        g.setFont(normalFont);
    }

    /**
     * Draws the messages of the selected chat, keeping the newest line near the bottom unless the
     * user has scrolled with manualScrolls.
     */
    private void drawChatLines(Vector senders, Vector lines, int useSmileys,
            Graphics g) {
        // Colour Vectors for the current chat, one entry per line, parallel to senders and lines.
        Vector senderColors = (Vector) lineSenderColors.elementAt(currentChat);
        Vector textColors = (Vector) lineTextColors.elementAt(currentChat);
        int startIndex;
        if ((senders.size() > visibleLineCount + 1)
                & (Integer.parseInt("" + manualScrolls.elementAt(currentChat)) == 0)) {
            startIndex = senders.size() - visibleLineCount;
        } else {
            startIndex = 0;
        }
        // Measure the total height of the visible lines to keep the newest ones on screen
        int totalHeight = Integer.parseInt("" + scrollPositions.elementAt(currentChat));
        int count = senders.size();
        // The measuring pass draws nothing: wrapPlainText returns where each message ends when
        // started from the stored position, with its first line narrowed by the sender name.
        for (int i = startIndex; i < count; i++) {
            int nameWidth = measureTextEnd(senders.elementAt(i) + " :", 5);
            totalHeight = wrapPlainText("" + lines.elementAt(i), nameWidth, 5, totalHeight, screenWidth, g);
        }
        // If the content would end below the screen, the stored position moves up by the overflow
        // plus 3, and two lines more when the typing bar covers the bottom. Position 30 with
        // content ending at 350 on a 320 pixel screen gives 30 - 33 = -3, or -35 with 16 pixel
        // lines while typing. The result is kept, so later paints start from it.
        if (totalHeight > screenHeight - lineHeight) {
            int scrollY = Integer.parseInt("" + scrollPositions.elementAt(currentChat));
            if (keypadTyping == 1) {
                scrollY = scrollY - (totalHeight - screenHeight + 3) - 2 * lineHeight;
            } else {
                scrollY = scrollY - (totalHeight - screenHeight + 3);
            }
            scrollPositions.setElementAt("" + scrollY, currentChat);
        } else if ((totalHeight < screenHeight - 20)
                & (senders.size() > 15)) {
            // With more than 15 lines and content ending over 20 pixels above the bottom, the
            // position moves down so the end lands 4 pixels above the bottom: content ending at
            // 280 on 320 pixels adds 36.
            int scrollY = Integer.parseInt("" + scrollPositions.elementAt(currentChat));
            scrollY += (screenHeight - totalHeight - 4);
            scrollPositions.setElementAt("" + scrollY, currentChat);
        }
        // Lines are drawn from the stored position plus the user's manual offset.
        int y = Integer.parseInt("" + scrollPositions.elementAt(currentChat))
                + Integer.parseInt("" + manualScrolls.elementAt(currentChat));
        for (int i = startIndex; i < count; i++) {
            int textColor = Integer.parseInt("" + textColors.elementAt(i));
            int senderColor = Integer.parseInt("" + senderColors.elementAt(i));
            // Colour -1 means none was given: lines from the chat's own id get 12, lines from the
            // logged-in user (field 5) get 3, and all others 4.
            if (senderColor == -1) {
                if (("" + senders.elementAt(i)).compareTo("" + chatIds.elementAt(currentChat)) == 0) {
                    senderColor = 12;
                } else if (("" + senders.elementAt(i)).compareTo(fieldValues[5]) == 0) {
                    senderColor = 3;
                } else {
                    senderColor = 4;
                }
            }
            // Out-of-range text colors fall back to palette entry 7.
            if (textColor > palette.length - 1) {
                textColor = 7;
            }
            // The message starts where the sender name ends, and only lines between y 30 and the
            // screen bottom are drawn.
            int nameEnd = drawStyledText("" + senders.elementAt(i) + " :", 5, y, senderColor, normalFont, 0, g);
            y = drawWrappedText("" + lines.elementAt(i), nameEnd, 5, y, useSmileys,
                    textColor, 30, screenHeight, normalFont, g, 0, 0);
        }
        // The final y is stored per chat.
        contentHeights.setElementAt("" + y, currentChat);
    }

    /**
     * Marks the shown chat read and sets activeFlags from unreadCounts, which holds counts as
     * strings. In viewMode 0 the visible tabs are currentChat and the next chat, in viewMode 1 the
     * previous chat and currentChat; other chats add to countBefore or countAfter. For counts
     * ["0","2","1","3"], currentChat 1 and viewMode 0: before is 0, after is 3, and chat 2's "1"
     * sets activeFlags[2].
     */
    private static void updateUnreadCounts() {
        // Any failure, such as a non-numeric count or currentChat out of range, is swallowed and
        // leaves the flags partly updated.
        try {
            unreadCounts.setElementAt("0", currentChat);
            countBefore = 0;
            countAfter = 0;
            if (viewMode == 0) {
                for (int i = 0; i < currentChat; i++) {
                    countBefore += Integer.parseInt(unreadCounts.elementAt(i) + "");
                }
                for (int i = currentChat + 2, limit = chatIds.size(); i < limit; i++) {
                    countAfter += Integer.parseInt(unreadCounts.elementAt(i) + "");
                }
                if (countBefore > 0) {
                    activeFlags[0] = 1;
                } else {
                    activeFlags[0] = 0;
                }
                if (countAfter > 0) {
                    activeFlags[3] = 1;
                } else {
                    activeFlags[3] = 0;
                }
                activeFlags[1] = 0;
                if (currentChat < chatIds.size() - 1) {
                    // Only an entry exactly equal to "1" lights the neighbouring tab.
                    if (unreadCounts.elementAt(currentChat + 1).toString().compareTo("1") == 0) {
                        activeFlags[2] = 1;
                    } else {
                        activeFlags[2] = 0;
                    }
                } else {
                    activeFlags[2] = 0;
                }
            } else if (viewMode == 1) {
                for (int i = 0; i < currentChat - 1; i++) {
                    countBefore += Integer.parseInt(unreadCounts.elementAt(i) + "");
                }
                for (int i = currentChat + 1, limit = chatIds.size(); i < limit; i++) {
                    countAfter += Integer.parseInt(unreadCounts.elementAt(i) + "");
                }
                if (countBefore > 0) {
                    activeFlags[0] = 1;
                } else {
                    activeFlags[0] = 0;
                }
                if (countAfter > 0) {
                    activeFlags[3] = 1;
                } else {
                    activeFlags[3] = 0;
                }
                activeFlags[2] = 0;
                if (currentChat > 0) {
                    if (unreadCounts.elementAt(currentChat - 1).toString().compareTo("1") == 0) {
                        activeFlags[1] = 1;
                    } else {
                        activeFlags[1] = 0;
                    }
                } else {
                    activeFlags[1] = 0;
                }
            }
        } catch (Exception error) {
        }
    }

    /**
     * Paints the frame shared by the tabbed screens: clears the tab strip, fills the soft key bar,
     * draws the tabs in the given mode, outlines the content area and writes the two captions.
     */
    private static void drawSoftKeys(int mode, Graphics g) {
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, lineHeight + 7);
        g.setColor(panelColor);
        g.fillRect(0, screenHeight - lineHeight, screenWidth, 25);
        drawTabBar(mode, g);
        g.setColor(borderColor);
        g.drawRoundRect(0, lineHeight + 7, screenWidth - 1, screenHeight - 2 * lineHeight - 8, 6, 6);
        g.drawRoundRect(1, lineHeight + 6, screenWidth - 3, screenHeight - 2 * lineHeight - 7, 6, 6);
        g.setColor(black);
        g.drawString(leftLabel, 5, screenHeight - (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
        g.drawString(rightLabel, screenWidth - 5, screenHeight - (lineHeight + 1), Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws the two tabs, each half the width less 10: on a 240 pixel screen both are 110 wide,
     * starting at x 10 and 120. The selected tab is filled with borderColor and titled in white
     * bold; the other uses accentColor, or highlightColor when its unread flag is active. Arrow
     * icons at the edges mark unread chats further out.
     */
    private static void drawTabBar(int mode, Graphics g) {
        Font font = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
        g.setFont(font);
        int halfWidth = screenWidth / 2 - 10;
        if (mode == 0) {
            g.setColor(borderColor);
            g.fillRoundRect(10, 2, halfWidth, lineHeight + 6, 5, 5);
            g.setColor(white);
            drawClippedText(10, lineHeight + 6, halfWidth - 4, title, font, 1, g);
            if (((activeFlags[2] == 1) & (enabledFlags[2] == 1))) {
                g.setColor(highlightColor);
            } else {
                g.setColor(accentColor);
            }
            g.fillRoundRect(halfWidth + 10, 2, halfWidth, lineHeight + 6, 5, 5);
            g.setColor(black);
            drawClippedText(halfWidth + 10, lineHeight + 6, halfWidth - 4, subtitle, normalFont, 1, g);
            if (((activeFlags[0] == 1) & (enabledFlags[0] == 1))) {
                g.drawImage(iconImages[12], 1, (lineHeight + 6) / 2, Graphics.LEFT | Graphics.VCENTER);
            }
            if (((activeFlags[3] == 1) & (enabledFlags[3] == 1))) {
                g.drawImage(iconImages[14], screenWidth / 2 + halfWidth + 1, (lineHeight + 6) / 2,
                        Graphics.LEFT | Graphics.VCENTER);
            }
        } else if (mode == 1) {
            if (((activeFlags[1] == 1) & (enabledFlags[1] == 1))) {
                g.setColor(highlightColor);
            } else {
                g.setColor(accentColor);
            }
            g.fillRoundRect(10, 2, halfWidth, lineHeight + 6, 5, 5);
            g.setColor(black);
            drawClippedText(10, lineHeight + 6, halfWidth - 4, title, normalFont, 1, g);
            g.setColor(borderColor);
            g.fillRoundRect(halfWidth + 10, 2, halfWidth, lineHeight + 6, 5, 5);
            g.setColor(white);
            drawClippedText(halfWidth + 10, lineHeight + 6, halfWidth - 4, subtitle, font, 1, g);
            if (((activeFlags[0] == 1) & (enabledFlags[0] == 1))) {
                g.drawImage(iconImages[12], 2, (lineHeight + 6) / 2, Graphics.LEFT | Graphics.VCENTER);
            }
            if (((activeFlags[3] == 1) & (enabledFlags[3] == 1))) {
                g.drawImage(iconImages[14], screenWidth / 2 + halfWidth + 1, (lineHeight + 6) / 2,
                        Graphics.LEFT | Graphics.VCENTER);
            }
        } else if (mode == 2) {
            // Mode 2 draws only the left tab.
            g.setColor(borderColor);
            g.fillRoundRect(10, 2, halfWidth, lineHeight + 6, 5, 5);
            g.setColor(white);
            drawClippedText(12, lineHeight + 6, halfWidth - 4, title, font, 1, g);
        }
        g.setFont(normalFont);
    }

    /**
     * Draws a collapsible section header with a chat icon and a minus or plus sign. Headers
     * outside the screen are only measured, so the layout stays the same. The selected header sets
     * a "-1=-1=[group]=n=" action carrying its section number for handleCommand.
     */
    private int drawSectionHeader(int x, int y, String label, int rowIndex,
            int groupIndex, Graphics g) {
        if (y <= screenHeight && y >= 0) {
            Font normal = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
            g.setFont(normal);
            g.setColor(borderColor);
            g.drawRect(x, y, screenWidth - 8 - x, lineHeight + 4);
            g.setColor(accentColor);
            g.fillRect(x + 20, y, screenWidth - x - 28, lineHeight + 4);
            if (selectedIndices[screenId] == rowIndex) {
                pendingAction = "-1=-1=[group]=" + groupIndex + "=";
                Font bold = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
                g.setFont(bold);
                selectedItemTops[screenId] = y;
                selectedItemBottoms[screenId] = y + lineHeight + 6;
                scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
                g.setColor(borderColor);
                g.drawRect(x, y, screenWidth - 8 - x, lineHeight + 4);
                g.fillRect(x + 20, y, screenWidth - x - 28, lineHeight + 4);
                g.setColor(white);
                drawClippedText(x + 27, y + lineHeight + 2, screenWidth - x - 36, label, bold, 0, g);
            } else {
                g.setColor(black);
                drawClippedText(x + 25, y + lineHeight + 2, screenWidth - x - 36, label, normal, 0, g);
            }
            g.drawImage(chatIcon, x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
            g.setColor(white);
            // Expanded sections show a minus sign, collapsed ones a plus sign
            if (sectionVisible[groupIndex] == 1) {
                g.drawLine(screenWidth - 23, y + 9, screenWidth - 14, y + 9);
                g.drawLine(screenWidth - 23, y + 10, screenWidth - 14, y + 10);
            } else {
                g.drawLine(screenWidth - 23, y + 9, screenWidth - 14, y + 9);
                g.drawLine(screenWidth - 23, y + 10, screenWidth - 14, y + 10);
                g.drawLine(screenWidth - 18, y + 5, screenWidth - 18, y + 14);
                g.drawLine(screenWidth - 19, y + 5, screenWidth - 19, y + 14);
            }
            return y + lineHeight + 6;
        }
        return y + lineHeight + 6;
    }

    /**
     * Draws a list row with an icon; rows more than 40 pixels outside the screen are only
     * measured. The selected row gets a two-tone bar, sets pendingAction to its action and is
     * scrolled into view.
     */
    private int drawIconRow(int x, int y, String label, String action,
            int rowIndex, int iconIndex, Graphics g) {
        if (y > screenHeight + 40 || y < -40) {
            return y + lineHeight + 2;
        }
        g.setFont(normalFont);
        g.setColor(white);
        g.fillRect(x, y, 25, lineHeight + 2);
        g.setColor(panelColor);
        g.drawRect(x, y, screenWidth - 8 - x, lineHeight + 2);
        g.setColor(panelColor);
        g.fillRect(x + 20, y, screenWidth - x - 28, lineHeight + 2);
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = action;
            Font bold = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
            g.setFont(bold);
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + lineHeight + 2;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
            g.setColor(white);
            g.fillRect(x, y, 25, lineHeight + 2);
            g.setColor(highlightColor);
            g.fillRect(x + 20, y, screenWidth - x - 28, (lineHeight + 2) / 2);
            g.setColor(borderColor);
            g.fillRect(x + 20, y + (lineHeight + 2) / 2, screenWidth - x - 28, (lineHeight + 2) / 2);
            g.setColor(white);
            drawClippedText(x + 27, y + lineHeight + 1,
                    screenWidth - x - 34, label, bold, 0, g);
        } else {
            g.setColor(black);
            drawClippedText(x + 27, y + lineHeight + 1,
                    screenWidth - x - 34, label, normalFont, 0, g);
        }
        g.drawImage(iconImages[iconIndex], x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
        return y + lineHeight + 2;
    }

    /**
     * Draws a button sized to its label: width is the label width plus 12 and height lineHeight +
     * 6, with 6 more pixels of gap before the next row. Buttons far off screen are only measured.
     */
    private int drawButton(Graphics g, int x, int y, String label,
            String action, int rowIndex) {
        if (y > screenHeight + 40 || y < -40) {
            return y + lineHeight + 12;
        }
        g.setFont(normalFont);
        g.setColor(panelColor);
        drawRgbFade(x, y, normalFont.stringWidth(label) + 12, lineHeight + 6, accentColor, g);
        g.setColor(borderColor);
        g.drawRect(x, y, normalFont.stringWidth(label) + 12, lineHeight + 6);
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = action;
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + lineHeight + 12;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
            g.setColor(accentColor);
            g.drawRect(x - 1, y - 1, normalFont.stringWidth(label) + 14,
                    lineHeight + 8);
            g.setColor(borderColor);
            g.drawRect(x - 2, y - 2, normalFont.stringWidth(label) + 16,
                    lineHeight + 10);
        }
        g.setColor(black);
        g.drawString(label, x + 6, y + 3, Graphics.TOP | Graphics.LEFT);
        return y + lineHeight + 12;
    }

    /**
     * Fills a rectangle whose row i has colour baseColor - 2 * i, subtracted from the packed int,
     * so rows darken downward in the lowest colour byte. The pixel array covers the whole
     * rectangle but only the part inside the screen is passed to drawRGB.
     */
    private static void drawRgbFade(int x, int y, int width, int height,
            int baseColor, Graphics g) {
        int[] pixels = new int[width * height];
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[index] = baseColor - 2 * i;
                index++;
            }
        }
        // MicroEmulator's drawRGB does not clip to the screen, so only the visible part is passed.
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        int right = Math.min(x + width, screenWidth);
        int bottom = Math.min(y + height, screenHeight);
        if (right > left && bottom > top) {
            // The source offset skips clipped rows and columns: a rectangle at x -5, y 0, 50 wide
            // starts reading at index 5 and draws 45 columns from x 0.
            g.drawRGB(pixels, (top - y) * width + (left - x), width, left, top, right - left, bottom - top, false);
        }
    }

    /**
     * Draws a 16 pixel box, ticked when checked is 1, with its label to the right, and advances 23
     * pixels. The selected checkbox sets a "-1=-1=[checkbox]=n=" action naming its flag.
     */
    private int drawCheckbox(int x, int y, String label, String action,
            int rowIndex, int checked, Graphics g) {
        g.setFont(normalFont);
        g.setColor(black);
        g.drawString(label, x + 23, y, Graphics.TOP | Graphics.LEFT);
        if (checked == 1) {
            g.setColor(accentColor);
            g.drawRect(x, y, 16, 16);
            g.drawRect(x + 1, y + 1, 14, 14);
            g.drawImage(checkboxChecked, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(accentColor);
            g.drawRect(x, y, 16, 16);
            g.drawRect(x + 1, y + 1, 14, 14);
        }
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = "-1=-1=" + action + "=";
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + 23;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
            g.setColor(accentColor);
            g.drawRect(x - 1, y - 1, 18, 18);
            g.setColor(borderColor);
            g.drawRect(x - 2, y - 2, 20, 20);
        }
        return y + 23;
    }

    /**
     * Draws a radio image chosen by themeFlags[themeIndex] next to its label, advancing 23 pixels
     * like a checkbox.
     */
    private int drawRadioRow(int x, int y, String label, int rowIndex,
            int themeIndex, int group, int groupSize, Graphics g) {
        g.setFont(normalFont);
        g.setColor(black);
        g.drawString(label, x + 23, y, Graphics.TOP | Graphics.LEFT);
        if (themeFlags[themeIndex] == 1) {
            g.drawImage(radioOn, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(radioOff, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = "[radio]=" + themeIndex + "=" + group + "=" + groupSize + "=";
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + 23;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
            g.setColor(borderColor);
            g.drawRect(x - 2, y - 2, 18, 18);
            g.drawRect(x - 3, y - 3, 20, 20);
        }
        return y + 23;
    }

    /**
     * Draws the menu over a dimmed frame, anchored so its last item's bottom edge sits just above
     * the soft key bar: 7 items with 16 pixel lines on a 320 pixel screen put the first item's
     * bottom at 320 - 17 - 6 * 19 = 189 and the last at 303. An open submenu is drawn after,
     * indented and raised 10 pixels over a second backdrop; being drawn last, its highlighted
     * entry sets pendingAction and resets selectedHasSubmenu to 0.
     */
    private void drawMenuOverlay(Graphics g) {
        drawBackdrop(g);
        int itemCount = menuItems.length;
        int y = screenHeight - lineHeight - 1 - (itemCount - 1)
                * (lineHeight + 3);
        for (int i = 0; i < itemCount; i++) {
            // An item has a submenu exactly when its menuActions entry is non-empty.
            int hasSubmenu = menuActions[i].compareTo("") != 0 ? 1 : 0;
            // Main menu actions read "screen=index=3=0=" and submenu ones "screen=index=4=0=", so
            // handleCommand can tell them apart.
            y = drawMenuItem(g, menuItems[i], screenId + "=" + i
                    + "=3=0=", 2, y, i, hasSubmenu, 1);
        }
        for (int i = 0; i < itemCount; i++) {
            if ((menuSelectedIndex == i) & (subMenuOpen == 1)
                    & (menuActions[i].compareTo("") != 0)) {
                drawBackdrop(g);
                subMenuItems = ChatController.split(menuActions[i], ';');
                int subCount = subMenuItems.length;
                int subY = screenHeight - lineHeight - 1
                        - (subCount - 1) * (lineHeight + 3) - 10;
                for (int j = 0; j < subCount; j++) {
                    subY = drawMenuItem(g, subMenuItems[j], screenId + "=" + j + "=4=0=", 15,
                            subY, j, 0, 0);
                }
            }
        }
    }

    /**
     * Draws one menu row ending at y and returns the y of the next row. The highlighted row,
     * judged by menuSelectedIndex or subMenuSelectedIndex, sets pendingAction and
     * selectedHasSubmenu; items with a submenu get a '>' at their right edge.
     */
    private static int drawMenuItem(Graphics g, String label, String action,
            int x, int y, int index, int hasSubmenu, int mainMenu) {
        int referenceIndex = menuSelectedIndex;
        if (mainMenu == 0) {
            referenceIndex = subMenuSelectedIndex;
        }
        Font font;
        if (referenceIndex != index) {
            font = normalFont;
            g.setColor(white);
            g.fillRect(x, y - (lineHeight + 3), screenWidth / 2 + 30, lineHeight + 3);
            g.setColor(black);
        } else {
            selectedHasSubmenu = hasSubmenu;
            pendingAction = action;
            font = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
            g.setColor(highlightColor);
            g.fillRect(x, y - (lineHeight + 3), screenWidth / 2 + 30, (lineHeight + 3) / 2);
            g.setColor(borderColor);
            g.fillRect(x, y - (lineHeight + 3) / 2 - 1, screenWidth / 2 + 30, (lineHeight + 3) / 2 + 1);
            g.setColor(white);
        }
        if (hasSubmenu == 1) {
            g.drawString(">", 2 * x + screenWidth / 2 + 30 - 4,
                    y - (lineHeight + 3), Graphics.TOP | Graphics.RIGHT);
        }
        g.setFont(font);
        drawClippedText(x + 5, y - 3, screenWidth / 2 + 30, label, font, 0, g);
        g.setFont(normalFont);
        return y + (lineHeight + 3);
    }

    /**
     * Blends backdropPixels over everything above the soft key bar; the array is made on
     * login-screen paints and is null before the first one.
     */
    private static void drawBackdrop(Graphics g) {
        g.drawRGB(backdropPixels, 0, screenWidth, 0, 0, screenWidth,
                screenHeight - lineHeight - 1, true);
    }

    /**
     * Generic list screen: one row per listItems entry with icon 13 over a dimmed backdrop,
     * numbered from 0 and titled listTitle.
     */
    private void drawListScreen(Graphics g) {
        title = listTitle;
        subtitle = "";
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackdrop(g);
        int y = scrollOffsets[screenId];
        int index = -1;
        for (int i = 0, limit = listItems.length; i < limit; i++) {
            y = drawIconRow(10, y, listItems[i], "-1="
                    + listActionCode + "=[list]=" + listItems[i] + "=", ++index, 13, g);
        }
        lastItemIndex = index;
        if (popupVisible == 0) {
            leftLabel = "Select";
            rightLabel = "Back";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Draws a labelled text field and creates its TextBox on first use, titled with the label, up
     * to 420 characters, input type 0 for any text, 1 for password and 2 for numbers. A TextBox's
     * text is set only at creation; afterwards the row shows fieldValues, masked with one '*' per
     * character for passwords. The selected row records its field in focusedTextBoxIndex and sets
     * the "[textbox]" action that commandAction checks.
     */
    private int drawTextBoxRow(int x, int y, String label, int rowIndex,
            int fieldIndex, int inputType, Graphics g) {
        String shownText = "";
        if (textBoxes[fieldIndex] == null) {
            textBoxOkCommands[fieldIndex] = new Command("Ok",
                    Command.OK, 0);
            textBoxBackCommands[fieldIndex] = new Command("Back",
                    Command.BACK, 0);
            if (inputType == 0) {
                textBoxes[fieldIndex] = new TextBox(label,
                        fieldValues[fieldIndex], 420, TextField.ANY);
                shownText = fieldValues[fieldIndex];
            } else if (inputType == 2) {
                textBoxes[fieldIndex] = new TextBox(label,
                        fieldValues[fieldIndex], 420, TextField.NUMERIC);
                shownText = fieldValues[fieldIndex];
            } else if (inputType == 1) {
                textBoxes[fieldIndex] = new TextBox(label,
                        fieldValues[fieldIndex], 420, TextField.PASSWORD);
                String stars = "";
                for (int i = 0; i < fieldValues[fieldIndex].length(); i++) {
                    stars += "*";
                }
                shownText = stars;
            }
            textBoxes[fieldIndex].addCommand(textBoxOkCommands[fieldIndex]);
            textBoxes[fieldIndex].addCommand(textBoxBackCommands[fieldIndex]);
        } else if (inputType == 1) {
            String stars = "";
            for (int i = 0; i < fieldValues[fieldIndex].length(); i++) {
                stars += "*";
            }
            shownText = stars;
        } else {
            shownText = fieldValues[fieldIndex];
        }
        g.setFont(normalFont);
        g.setColor(black);
        drawClippedText(x, y + lineHeight,
                screenWidth - 2 * x + 1, label, normalFont, 0, g);
        g.setColor(accentColor);
        g.drawRect(x - 1, y + 16, screenWidth - 2 * x + 3, lineHeight + 4);
        g.setColor(panelColor);
        g.fillRect(x, y + 17, screenWidth - 2 * x + 1, lineHeight + 2);
        g.setColor(black);
        drawClippedText(x + 5, y + lineHeight + 17,
                screenWidth - 2 * x - 2, shownText, normalFont, 0, g);
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = "-1=-1=[textbox]=-1=";
            focusedTextBoxIndex = fieldIndex;
            g.setColor(accentColor);
            g.drawRect(x - 2, y + 15, screenWidth - 2 * (x - 2), lineHeight + 5);
            g.setColor(borderColor);
            g.drawRect(x - 3, y + 14, screenWidth - 2 * (x - 3), lineHeight + 7);
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + 42;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
        }
        // Each field row takes lineHeight + 28 pixels: the label, then the input box from y + 16.
        return y + lineHeight + 28;
    }

    /**
     * Draws text cut to maxWidth. Characters are added while the width so far is below maxWidth,
     * so the result may pass it by one character; if it ends within 10 pixels of maxWidth its last
     * two characters become "..". Alignment 0 draws from x and 1 centres in the maxWidth span,
     * both bottom-anchored at y.
     */
    private static void drawClippedText(int x, int y, int maxWidth, String text,
            Font font, int alignment, Graphics g) {
        g.setFont(font);
        String output = "";
        for (int i = 0, limit = text.length(); i < limit; i++) {
            if (font.stringWidth(output) < maxWidth) {
                output += text.charAt(i);
            }
        }
        if (font.stringWidth(output) >= maxWidth - 10) {
            output = output.substring(0, output.length() - 2);
            output += "..";
        }
        if (alignment == 0) {
            g.drawString(output, x, y, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        if (alignment == 1) {
            g.drawString(output, x + maxWidth / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Shifts this screen's scroll offset so the selected row stays between the tab bar and the
     * soft key bar, then repaints. Because the rows are redrawn with the new offset, this
     * converges over one or more paints. A row taller than that space keeps its top in view.
     */
    private void scrollToVisible(int top, int bottom) {
        // A row whose bottom passes the soft key bar moves up by the overlap: on a 320 pixel
        // screen with 16 pixel lines, bottom 330 lowers the offset by 330 - 320 + 17 = 27. A row
        // whose top is above lineHeight + 12 moves down by the difference.
        if (bottom > screenHeight - (lineHeight + 1) && top > lineHeight + 12) {
            scrollOffsets[screenId] = scrollOffsets[screenId]
                    - (bottom - screenHeight + (lineHeight + 1));
            repaint();
        } else if (top < lineHeight + 12) {
            scrollOffsets[screenId] = scrollOffsets[screenId]
                    + lineHeight + 12 - top;
            repaint();
        }
    }

    /**
     * Preview before sending a picture: the left soft key (Yes) sends it in onSoftLeftAction and
     * the right soft key (No) closes the capture player.
     */
    private void drawPictureConfirm(Graphics g) {
        g.setColor(white);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (pictureImage != null) {
            g.drawImage(pictureImage,
                    screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
        }
        drawWrappedText("Are you sure, you want to send picture ?", 0, 15,
                screenHeight - 2 * lineHeight, 0, 0, 0, screenHeight, normalFont, g, 0, 0);
        if (popupVisible == 0) {
            leftLabel = "Yes";
            rightLabel = "No";
        }
        drawSoftKeys(2, g);
    }

    /**
     * Gives the x just after text drawn from startX, including the 1 pixel gap drawStyledText
     * adds, so measured and drawn lines break alike.
     */
    private static int measureTextEnd(String text, int startX) {
        return startX + normalFont.stringWidth(text) + 1;
    }

    // Returns the height the text would take when wrapped, without drawing it
    private static int wrapPlainText(String message, int startX, int paddingX,
            int startY, int screenLimit, Graphics g) {
        // Same wrapping as drawWrappedText without drawing; startX narrows only the first line and
        // screenLimit sets the width.
        String currentLine = "";
        g.setFont(normalFont);
        int y = startY;
        int offset = 0;
        int length = message.length();
        int availableWidth = screenLimit - 2 * paddingX - 3;
        for (int i = 0; i < length; i++) {
            if (startY == y) {
                offset = startX;
            } else {
                offset = 0;
            }
            // When the line is full, i steps back so the current character is read again for the
            // next line. The break falls at the last space; failing that, after the last ':', ';',
            // '/', '.' or ','; failing that, two characters before the end. The part from the
            // break, trimmed, starts the next line: "hello world" breaks at index 5, leaving
            // "world".
            if (normalFont.stringWidth(currentLine) >= availableWidth - offset) {
                i--;
                int cutIndex = 0;
                int lineLength = currentLine.length();
                for (int j = 0; j < lineLength; j++) {
                    if (currentLine.charAt(lineLength - 1 - j) == ' ') {
                        cutIndex = lineLength - 1 - j;
                        break;
                    }
                    if (j == lineLength - 1) {
                        for (int k = 0; k < lineLength; k++) {
                            if (currentLine.charAt(lineLength - 1 - k) == ':'
                                    || currentLine.charAt(lineLength - 1 - k) == ';'
                                    || currentLine.charAt(lineLength - 1 - k) == '/'
                                    || currentLine.charAt(lineLength - 1 - k) == '.'
                                    || currentLine.charAt(lineLength - 1 - k) == ',') {
                                cutIndex = lineLength - k;
                                break;
                            }
                            if (k == lineLength - 1) {
                                cutIndex = lineLength - 2;
                            }
                        }
                    }
                }
                String remainder = currentLine.substring(cutIndex);
                currentLine = remainder.trim();
                y += normalFont.getHeight();
            } else {
                currentLine += message.charAt(i);
            }
        }
        // Returns the y one line below the last line, the same value drawWrappedText returns for
        // the same text.
        return y + normalFont.getHeight();
    }

    /**
     * Wraps and draws message from startY, returning the y below its last line plus one line; an
     * empty message draws nothing and returns startY plus a line. Lines outside minVisibleY to
     * maxVisibleY are skipped but still counted. With useSmileys 1, lines go through
     * drawTextWithSmileys, which uses normalFont and left alignment whatever font and alignment
     * say.
     */
    private int drawWrappedText(String message, int startX, int paddingX,
            int startY, int useSmileys, int color, int minVisibleY,
            int maxVisibleY, Font font, Graphics g, int alignment,
            int rowIndex) {
        String currentLine = "";
        g.setFont(font);
        int y = startY;
        int offset = 0;
        int length = message.length();
        String padded = message + "   ";
        int availableWidth = screenWidth - 2 * paddingX - 3;
        for (int i = 0; i < length; i++) {
            if (startY == y) {
                offset = startX;
            } else {
                offset = 0;
            }
            if (font.stringWidth(currentLine) >= availableWidth - offset) {
                i--;
                int cutIndex = 0;
                int lineLength = currentLine.length();
                for (int j = 0; j < lineLength; j++) {
                    if (currentLine.charAt(lineLength - 1 - j) == ' ') {
                        cutIndex = lineLength - 1 - j;
                        break;
                    }
                    if (j == lineLength - 1) {
                        for (int k = 0; k < lineLength; k++) {
                            if (currentLine.charAt(lineLength - 1 - k) == ':'
                                    || currentLine.charAt(lineLength - 1 - k) == ';'
                                    || currentLine.charAt(lineLength - 1 - k) == '/'
                                    || currentLine.charAt(lineLength - 1 - k) == '.'
                                    || currentLine.charAt(lineLength - 1 - k) == ',') {
                                cutIndex = lineLength - k;
                                break;
                            }
                            if (k == lineLength - 1) {
                                cutIndex = lineLength - 2;
                            }
                        }
                    }
                }
                String remainder = currentLine.substring(cutIndex);
                String visible = currentLine.substring(0, cutIndex);
                if ((y >= minVisibleY) & (y <= maxVisibleY)) {
                    if (useSmileys == 1) {
                        drawTextWithSmileys(visible, paddingX + offset, y,
                                color, g);
                    } else {
                        drawStyledText(visible, paddingX + offset, y, color, font,
                                alignment, g);
                    }
                }
                currentLine = remainder.trim();
                y += font.getHeight();
            } else {
                currentLine += padded.charAt(i);
                // The last character completes the final line, which is drawn here because no
                // overflow follows it.
                if (i == length - 1 && ((y >= minVisibleY) & (y <= maxVisibleY))) {
                    if (useSmileys == 1) {
                        drawTextWithSmileys(currentLine, paddingX + offset, y,
                                color, g);
                    } else {
                        drawStyledText(currentLine, paddingX + offset, y, color,
                                font, alignment, g);
                    }
                }
            }
        }
        // Row 0 counts as not selectable, so callers pass 0 for plain text.
        if ((rowIndex == selectedIndices[screenId]) & (rowIndex != 0)) {
            g.setColor(panelColor);
            g.drawRect(3, startY - lineHeight, screenWidth - 6, y + font.getHeight() - startY);
            selectedItemTops[screenId] = startY;
            selectedItemBottoms[screenId] = y + font.getHeight();
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
        }
        return y + font.getHeight();
    }

    /**
     * Sets the colour from the palette, or uses colorIndex as RGB when it is past the palette's
     * end, then draws text bottom-anchored at y: 0 from x, 1 centred on the screen, 2 against the
     * right edge. Returns x plus the text width plus 1, also for alignments 1 and 2, which ignore
     * x.
     */
    private static int drawStyledText(String text, int x, int y,
            int colorIndex, Font font, int alignment, Graphics g) {
        g.setFont(font);
        if (colorIndex > palette.length - 1) {
            g.setColor(colorIndex);
        } else {
            g.setColor(palette[colorIndex]);
        }
        if (alignment == 0) {
            g.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (alignment == 1) {
            g.drawString(text, screenWidth / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (alignment == 2) {
            g.drawString(text, screenWidth - 5, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
        return x + font.stringWidth(text) + 1;
    }

    /**
     * Draws a line, replacing each two-character emoticon code with its image. Pairs are compared
     * in lower case, so ":D" matches ":d"; on a match the buffered text is drawn, the image
     * follows and the second character is skipped. The two padding spaces let the last real
     * character be paired without reading past the end. "hi :)" draws "hi " and then image 8.
     */
    private static void drawTextWithSmileys(String message, int startX, int startY,
            int colorIndex, Graphics g) {
        String checkText = message + "  ";
        String bufferText = "";
        int x = startX;
        for (int i = 0, limit = checkText.length() - 2; i < limit; i++) {
            char c1 = checkText.charAt(i);
            char c2 = checkText.charAt(i + 1);
            String pair = "" + c1 + c2;
            boolean found = false;
            for (int j = 0; j <= emoticonMaxIndex; j++) {
                if (pair.toLowerCase().compareTo(emoticonCodes[j]) == 0) {
                    x = drawStyledText(bufferText, x, startY, colorIndex, normalFont, 0, g);
                    x = drawEmoticonCell(x, startY, j, g);
                    bufferText = "";
                    i++;
                    found = true;
                    break;
                }
            }
            if (!found) {
                bufferText += checkText.charAt(i);
            }
        }
        drawStyledText(bufferText, x, startY, colorIndex, normalFont, 0, g);
    }

    /**
     * Draws the 14 pixel cell bottom-aligned at the text baseline and leaves a 2 pixel gap,
     * returning x + 16.
     */
    private static int drawEmoticonCell(int x, int y, int emoticonIndex,
            Graphics g) {
        g.drawImage(emoticonImages[emoticonIndex], x, y, Graphics.BOTTOM | Graphics.LEFT);
        return x + 16;
    }

    /**
     * Copies one of five colour sets into the shared theme colours, using the first themeFlags
     * entry from 0 to 4 that is 1; with none set the colours keep their last values.
     */
    private static void applyTheme() {
        if (themeFlags[0] == 1) {
            panelColor = 16639998;
            accentColor = 16561919;
            highlightColor = 16744447;
            borderColor = 16473343;
        } else if (themeFlags[1] == 1) {
            panelColor = 16770790;
            accentColor = 16760767;
            highlightColor = 16754599;
            borderColor = 16744319;
        } else if (themeFlags[2] == 1) {
            panelColor = 16766900;
            accentColor = 16757860;
            highlightColor = 16750120;
            borderColor = 16744192;
        } else if (themeFlags[3] == 1) {
            panelColor = 13948159;
            accentColor = 9211135;
            highlightColor = 7368959;
            borderColor = 6579455;
        } else if (themeFlags[4] == 1) {
            panelColor = 14286809;
            borderColor = 51200;
            highlightColor = 56320;
            accentColor = 10078361;
        }
    }

    /**
     * Draws a text link bottom-anchored at y. A label that would reach past screenWidth - 8 moves
     * to x 4 one line lower. The selected link sets its action and is drawn white on borderColor
     * in the bold font.
     */
    private int drawOptionRow(int x, int y, String label, String action,
            int rowIndex, Graphics g) {
        g.setFont(normalFont);
        g.setColor(borderColor);
        if (normalFont.stringWidth(label) + x > screenWidth - 8) {
            x = 4;
            y += lineHeight;
        }
        if (selectedIndices[screenId] == rowIndex) {
            pendingAction = action;
            g.setColor(borderColor);
            g.fillRect(x - 2, y - boldFont.getHeight(), boldFont.stringWidth(label) + 4, lineHeight + 2);
            selectedItemTops[screenId] = y;
            selectedItemBottoms[screenId] = y + lineHeight + 2;
            scrollToVisible(selectedItemTops[screenId], selectedItemBottoms[screenId]);
            g.setFont(boldFont);
            g.setColor(white);
            g.drawString(label, x, y, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.setFont(normalFont);
            g.setColor(palette[4]);
            g.drawString(label, x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        return y + lineHeight + 2;
    }

    /**
     * Handles TextBox commands. With the text-field marker pending, Ok copies the trimmed text
     * into that field and Back drops it, both returning to this canvas. Otherwise Send sends
     * non-empty text, Back clears the box, Add emoticon opens screen 21, Add QText opens the quick
     * text list, and the CommandSet commands close the capture player or capture a picture.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (pendingAction.compareTo("-1=-1=[textbox]=-1=") == 0) {
            // focusedTextBoxIndex was recorded by drawTextBoxRow when this field's row was
            // selected.
            if (command == textBoxOkCommands[focusedTextBoxIndex]) {
                fieldValues[focusedTextBoxIndex] = textBoxes[focusedTextBoxIndex].getString().trim();
                max99.curr = this;
                max99.dsp.setCurrent(this);
                return;
            }
            if (command == textBoxBackCommands[focusedTextBoxIndex]) {
                max99.curr = this;
                max99.dsp.setCurrent(this);
                return;
            }
        }
        if (command == sendCommand) {
            if (messageBox.getString().compareTo("") != 0) {
                sendMessage(0);
                // Only non-empty text returns to the chat screen; an empty Send leaves the box
                // showing.
                screenId = 7;
                max99.curr = this;
                max99.dsp.setCurrent(this);
            }
        } else if (command == backCommand) {
            screenId = 7;
            // Back discards the draft.
            messageBox.setString("");
            max99.curr = this;
            max99.dsp.setCurrent(this);
        } else if (command == emoticonCommand) {
            screenId = 21;
            max99.curr = this;
            max99.dsp.setCurrent(this);
            setCommandListener(this);
            repaint();
        } else if (command == quickTextCommand) {
            openQuickTextEditor();
            max99.curr = this;
            max99.dsp.setCurrent(this);
            setCommandListener(this);
            repaint();
        } else if (command == CommandSet.backCommand) {
            ChatController.pictureThread.player.close();
            max99.curr = this;
            max99.dsp.setCurrent(this);
        } else if (command == CommandSet.captureCommand) {
            // The picture step reaches handleCommand through pendingAction like any row action.
            pendingAction = "[picture]=0=0=0=";
            ChatController.handleCommand();
        }
    }

    /**
     * Shows the ten quick texts on list screen 20 with action code "47", from the top, remembering
     * the screen to return to.
     */
    public static void openQuickTextEditor() {
        listItems = new String[]{fieldValues[30], fieldValues[31],
            fieldValues[32], fieldValues[33], fieldValues[34],
            fieldValues[35], fieldValues[36], fieldValues[37],
            fieldValues[38], fieldValues[39]};
        listTitle = "Add Quick text";
        listActionCode = "47";
        scrollOffsets[20] = lineHeight + 12;
        selectedIndices[20] = 0;
        returnScreenId = screenId;
        screenId = 20;
    }

    /**
     * Sends the current chat's text: mode 1 takes typedText, mode 0 the message box, and both are
     * emptied. The packet depends on the chat type; text that is not empty and does not start with
     * '/' is echoed as the user's own line with colour "3". Manual scroll is reset so the view
     * follows the new line.
     */
    public static void sendMessage(int mode) {
        manualScrolls.setElementAt("0", currentChat);
        String text = "";
        if (mode == 1) {
            text = typedText.trim();
            typedText = "";
        } else if (mode == 0) {
            text = messageBox.getString().trim();
            messageBox.setString("");
        }
        String target = "" + chatIds.elementAt(currentChat);
        // Messages starting with '/' are commands and are not echoed into the chat
        if (("" + chatTypes.elementAt(currentChat)).compareTo("r") == 0) {
            // Room messages go to currentTarget, which drawChatScreen sets to this chat's id on
            // each paint.
            ChatController.worker.send(PacketBuilder.buildRoomMessage(currentTarget, text));
            if (text.length() > 0 && text.charAt(0) != '/') {
                // getOrAddChat is given 1 for "r", 0 for "p", 2 for "g" and 3 for "gr".
                int chatIndex = ChatController.getOrAddChat(target, 1);
                ChatController.addMessage(fieldValues[5], text, "3", "0", chatIndex, 0);
            }
        }
        if (("" + chatTypes.elementAt(currentChat)).compareTo("p") == 0) {
            ChatController.worker.send(PacketBuilder.buildPrivateMessage(text, target));
            if (text.length() > 0 && text.charAt(0) != '/') {
                int chatIndex = ChatController.getOrAddChat(target, 0);
                ChatController.addMessage(fieldValues[5], text, "3", "0", chatIndex, 0);
                return;
            }
        } else if (("" + chatTypes.elementAt(currentChat)).compareTo("g") == 0) {
            ChatController.worker.send(PacketBuilder.buildGroupMessage(target, text));
            if (text.length() > 0 && text.charAt(0) != '/') {
                int chatIndex = ChatController.getOrAddChat(target, 2);
                ChatController.addMessage(fieldValues[5], text, "3", "0", chatIndex, 0);
                return;
            }
        } else if (("" + chatTypes.elementAt(currentChat)).compareTo("gr") == 0) {
            if (messageMode == 0) {
                ChatController.worker.send(PacketBuilder.buildRoomMessage(currentTarget, text));
                if (text.length() > 0 && text.charAt(0) != '/') {
                    int chatIndex = ChatController.getOrAddChat(target, 3);
                    ChatController.addMessage(fieldValues[5], text, "3", "0", chatIndex, 0);
                    return;
                }
            } else if (messageMode == 1) {
                // In multi message mode the text goes privately to the multi set id in field 26,
                // prefixed with the target: target "lobby" and text "hi" give "mmsg#lobby%hi".
                // Nothing is echoed.
                ChatController.worker.send(PacketBuilder.buildPrivateMessage("mmsg#" + currentTarget + "%" + text,
                        fieldValues[26].toLowerCase().trim()));
                messageMode = 0;
            }
        }
    }

    /**
     * Left key: ignored under a popup, closes the submenu or else the menu, goes to typing while
     * the bar is open, and otherwise moves between chats or screens. With chats [a, b, c],
     * viewMode 1 and currentChat 2 become viewMode 0 and currentChat 1: the tabs stay b and c and
     * the highlight moves left. In viewMode 0 it shifts the tabs left, and at chat 0 it goes to
     * rooms.
     */
    private void onLeftKey(int keyCode) {
        if (popupVisible == 1) {
            return;
        }
        if (menuOpen == 1) {
            if (subMenuOpen == 1) {
                subMenuOpen = 0;
            } else {
                menuOpen = 0;
            }
            repaint();
            return;
        }
        if (screenId == 7) {
            if (keypadTyping == 1) {
                // Devices may map digits to game actions, so a digit arriving as LEFT still
                // reaches the multi-tap handler.
                handleKeyInput(keyCode);
                return;
            }
            if (viewMode == 1) {
                viewMode = 0;
            } else if (currentChat == 0) {
                screenId = 6;
            }
            if (currentChat > 0) {
                currentChat--;
            }
            repaint();
            return;
        }
        if (screenId == 6) {
            screenId = 5;
        } else if (screenId == 21 && selectedIndices[screenId] > 0) {
            --selectedIndices[screenId];
        }
        repaint();
    }

    /**
     * Right key: opens the highlighted item's submenu, steps the emoticon selection, moves right
     * through chats, goes from rooms to the chat screen when any chat is open, or from contacts to
     * rooms. In chats, viewMode 0 becomes 1 as currentChat moves on, so the first press moves the
     * highlight to the right tab and later presses shift the tabs.
     */
    private void onRightKey(int keyCode) {
        if (popupVisible == 1) {
            return;
        }
        if (menuOpen == 1) {
            // selectedHasSubmenu comes from the last paint; with a submenu already open it holds
            // 0, so this closes the submenu.
            subMenuOpen = selectedHasSubmenu;
            subMenuSelectedIndex = 0;
            repaint();
            return;
        }
        if (screenId == 21) {
            if (selectedIndices[screenId] < emoticonMaxIndex) {
                selectedIndices[screenId]++;
            }
        } else if (screenId == 7) {
            if (keypadTyping == 1) {
                handleKeyInput(keyCode);
                return;
            }
            if (currentChat < chatIds.size() - 1) {
                ++currentChat;
                if (viewMode == 0) {
                    viewMode = 1;
                }
            }
            repaint();
            return;
        } else if (screenId == 6) {
            if (chatIds.size() > 0) {
                screenId = 7;
                pendingAction = "2=2=2=2=";
            }
        } else if (screenId == 5) {
            screenId = 6;
        }
        repaint();
    }

    /**
     * Up key: scrolls an open popup back toward its top, moves the menu highlight with
     * wrap-around, scrolls the chat back, or moves the selection up.
     */
    private void onUpKey(int keyCode) {
        if (popupVisible == 1) {
            if (popupScroll < 0) {
                popupScroll += lineHeight;
            }
            repaint();
            return;
        }
        if (menuOpen == 1) {
            // Only the menu area is repainted.
            repaintGuard = 0;
            if (subMenuOpen == 1) {
                if (subMenuSelectedIndex > -1) {
                    subMenuSelectedIndex =
                            subMenuSelectedIndex == 0
                            ? subMenuItems.length - 1
                            : subMenuSelectedIndex - 1;
                    repaint(15, screenHeight - lineHeight - 1 - subMenuItems.length
                            * (lineHeight + 3) - 10, screenWidth / 2 + 30, subMenuItems.length
                            * (lineHeight + 3));
                    repaintGuard = 1;
                }
                return;
            }
            if (menuSelectedIndex > -1) {
                menuSelectedIndex =
                        menuSelectedIndex == 0 ? menuItems.length - 1 : menuSelectedIndex - 1;
                repaint(2, screenHeight - lineHeight - 1 - menuItems.length
                        * (lineHeight + 3), screenWidth / 2 + 30, menuItems.length
                        * (lineHeight + 3));
                repaintGuard = 1;
            }
            return;
        }
        if (screenId == 7) {
            if (keypadTyping == 1) {
                handleKeyInput(keyCode);
                return;
            }
            // Chat history scrolls back two lines per press while the top of the drawn content is
            // above y 40; past that, control falls to the general step below.
            if (Integer.parseInt("" + scrollPositions.elementAt(currentChat))
                    + Integer.parseInt("" + manualScrolls.elementAt(currentChat)) < 40) {
                manualScrolls.setElementAt(
                        (Integer.parseInt("" + manualScrolls.elementAt(currentChat))
                        + 2 * lineHeight) + "", currentChat);
                repaint();
                return;
            }
        } else {
            if (screenId == 21) {
                // Moves up a grid row unless already in the first row.
                if (selectedIndices[screenId] > gridColumns - 1) {
                    selectedIndices[screenId] =
                            selectedIndices[screenId] - gridColumns;
                    repaint();
                }
                return;
            }
            // On the list screen, moving up from the first row wraps to the last and scrolls it
            // into view: last row 20 with 16 pixel lines on a 320 pixel screen gives an offset of
            // -(360 - 320 + 18) = -58.
            if (screenId == 20) {
                if (selectedIndices[screenId] > 0) {
                    --selectedIndices[screenId];
                } else {
                    if (selectedIndices[screenId] != 0) {
                        return;
                    }
                    selectedIndices[screenId] = lastItemIndex;
                    if (lastItemIndex * (lineHeight + 2) > screenHeight - 3
                            * lineHeight) {
                        scrollOffsets[screenId] = 0 - (lastItemIndex
                                * (lineHeight + 2) - screenHeight + lineHeight + 2);
                    }
                }
                repaint();
                return;
            }
        }
        if (selectedIndices[screenId] > 0) {
            --selectedIndices[screenId];
            repaint();
            return;
        }
        // At the first row the screen scrolls back to its top offset.
        if (selectedIndices[screenId] == 0) {
            scrollOffsets[screenId] = lineHeight + 12;
            repaint();
        }
    }

    /**
     * Down key: scrolls an open popup while its body reaches below the screen, moves the menu
     * highlight with wrap-around, scrolls the chat toward the newest line, or moves the selection
     * down.
     */
    private void onDownKey(int keyCode) {
        if (popupVisible == 1) {
            if (popupScroll > 0 || popupHeight > screenHeight - lineHeight + 1) {
                popupScroll -= lineHeight;
            }
            repaint();
            return;
        }
        if (menuOpen == 1) {
            repaintGuard = 0;
            if (subMenuOpen == 1) {
                if (subMenuSelectedIndex < subMenuItems.length) {
                    subMenuSelectedIndex = subMenuSelectedIndex
                            == subMenuItems.length - 1
                            ? 0 : subMenuSelectedIndex + 1;
                    repaint(15, screenHeight - lineHeight - 1 - subMenuItems.length
                            * (lineHeight + 3) - 10, screenWidth / 2 + 30, subMenuItems.length
                            * (lineHeight + 3));
                    repaintGuard = 1;
                }
                return;
            }
            if (menuSelectedIndex < menuItems.length) {
                menuSelectedIndex = menuSelectedIndex == menuItems.length - 1
                        ? 0 : menuSelectedIndex + 1;
                repaint(2,
                        screenHeight - lineHeight - 1
                        - menuItems.length * (lineHeight + 3),
                        screenWidth / 2 + 30,
                        menuItems.length * (lineHeight + 3));
                repaintGuard = 1;
            }
            return;
        }
        if (screenId == 7) {
            if (keypadTyping == 1) {
                handleKeyInput(keyCode);
                return;
            }
            // Each press takes two lines off the manual offset; once it is 0, drawChatLines
            // follows the newest lines again.
            if (Integer.parseInt("" + manualScrolls.elementAt(currentChat)) >= 2 * lineHeight) {
                manualScrolls.setElementAt(
                        (Integer.parseInt("" + manualScrolls.elementAt(currentChat))
                        - 2 * lineHeight) + "", currentChat);
                repaint();
                return;
            }
        } else {
            if (screenId == 21) {
                // Moves down a row only if that index exists: with 12 columns, index 22 moves to
                // 34 but 23 stays.
                if (selectedIndices[screenId] < emoticonMaxIndex - gridColumns + 1) {
                    selectedIndices[screenId] =
                            selectedIndices[screenId] + gridColumns;
                    repaint();
                }
                return;
            }
            if (screenId == 20) {
                if (selectedIndices[screenId] < lastItemIndex) {
                    ++selectedIndices[screenId];
                    repaint();
                    return;
                }
                // From the last row the list wraps to the first and scrolls to its top.
                if (selectedIndices[screenId] == lastItemIndex) {
                    selectedIndices[screenId] = 0;
                    scrollOffsets[screenId] = lineHeight + 12;
                    repaint();
                }
                return;
            }
        }
        if (selectedIndices[screenId] < lastItemIndex) {
            ++selectedIndices[screenId];
            repaint();
        }
    }

    /**
     * Left soft key. A popup takes precedence and is only closed. Otherwise the caption decides:
     * "Menu" opens the menu at its first item and "Select" runs handleCommand. The later checks
     * test screenId again, after handleCommand may have changed it.
     */
    private void onSoftLeftAction() {
        popupScroll = 0;
        if (popupVisible == 1) {
            popupScroll = 0;
            if (popupImage != null) {
                popupImage = null;
            }
            popupVisible = 0;
            repaint();
            return;
        }
        if (leftLabel.compareTo("Menu") == 0) {
            menuOpen = 1;
            menuSelectedIndex = 0;
            subMenuSelectedIndex = 0;
            subMenuOpen = 0;
            repaint();
        } else if (leftLabel.compareTo("Select") == 0) {
            ChatController.handleCommand();
        }
        // The typing bar sets the caption to "Options", which matches neither branch above, so its
        // write menu opens here as list code "50".
        if ((screenId == 7) & (keypadTyping == 1)) {
            listItems =
                    new String[]{"Send", "Add emoticon", "Add QText", "Insert symbol"};
            listActionCode = "50";
            listTitle = "Write message menu";
            scrollOffsets[20] = lineHeight + 12;
            selectedIndices[20] = 0;
            returnScreenId = screenId;
            screenId = 20;
            repaint();
        }
        // On the picture preview, Yes sends the file with "1" and returns to contacts.
        if (screenId == 19) {
            screenId = 5;
            ChatController.worker.send(PacketBuilder.buildSendFile(currentTarget, "1", ""));
        }
        if (screenId == 21) {
            // With the typing bar open the code is added to typedText; otherwise it is added to
            // the message box, which is shown again.
            if (featureFlags[7] == 1 & keypadTyping == 1) {
                typedText += emoticonCodes[selectedIndices[screenId]];
                screenId = 7;
                repaint();
                return;
            }
            String pendingMessage = messageBox.getString();
            messageBox.setString(pendingMessage
                    + emoticonCodes[selectedIndices[screenId]]);
            max99.curr = messageBox;
            max99.dsp.setCurrent(messageBox);
            messageBox.setCommandListener(this);
            return;
        }
        if (screenId == 26) {
            repaint();
        }
    }

    /**
     * Right soft key. Closes a popup or the menu first; with the "Options" caption it opens the
     * contact options list; on the chat screen it toggles the typing bar or opens the message box;
     * on rooms it requests a new room list; elsewhere it works as Back, sending each screen to a
     * fixed parent or to returnScreenId.
     */
    private void onSoftRightAction() {
        popupScroll = 0;
        if (popupVisible == 1) {
            popupVisible = 0;
            popupScroll = 0;
            if (popupImage != null) {
                popupImage = null;
            }
            repaint();
            return;
        }
        if (menuOpen == 1) {
            menuSelectedIndex = 0;
            subMenuSelectedIndex = 0;
            menuOpen = 0;
            subMenuOpen = 0;
            repaint();
            return;
        }
        if (rightLabel.compareTo("Options") == 0) {
            // Contact actions look like "5=-1=kind=name=". Kind 1 is an online contact and kind 2
            // an offline one; the name becomes the list title.
            String[] parts = ChatController.split(pendingAction, '=');
            // Online contacts get six options, offline ones three; both lists use code "46".
            if (parts[2].compareTo("1") == 0) {
                listItems =
                        new String[]{"Chat", "Send offline message", "Send picture", "Send voice message", "Delete contact", "Check profile"};
                listActionCode = "46";
            } else if (parts[2].compareTo("2") == 0) {
                listItems =
                        new String[]{"Send offline message", "Delete contact", "Check profile"};
                listActionCode = "46";
            }
            listTitle = parts[3];
            scrollOffsets[20] = lineHeight + 12;
            selectedIndices[20] = 0;
            returnScreenId = screenId;
            screenId = 20;
            repaint();
            return;
        }
        if ((screenId == 7) & (menuOpen == 0)) {
            // With active typing on, this toggles the typing bar, clearing its text either way and
            // starting in letter mode.
            if (featureFlags[7] == 1) {
                if (keypadTyping == 1) {
                    keypadTyping = 0;
                    textInputMode = 0;
                    typedText = "";
                    repaint();
                    return;
                }
                keypadTyping = 1;
                typedText = "";
                textInputMode = 0;
                repaint();
                return;
            }
            messageMode = 0;
            max99.curr = messageBox;
            max99.dsp.setCurrent(messageBox);
            messageBox.setCommandListener(this);
        } else if ((screenId == 6) & (menuOpen == 0)) {
            // The Refresh caption on rooms sends the room list request through the worker.
            ChatController.worker.send(PacketBuilder.buildRoomListRequest());
            menuOpen = 0;
            repaint();
        } else if (screenId == 0 || screenId == 3 || screenId == 4) {
            // Sign up, connection and forgot screens return to login.
            screenId = 2;
            repaint();
        } else if (screenId == 2) {
            midlet.exitMIDlet();
        } else if (screenId == 12 || screenId == 13 || screenId == 8 || screenId == 9 || screenId == 23
                || screenId == 24 || screenId == 25 || screenId == 27 || screenId == 28) {
            // These screens go back to contacts.
            screenId = 5;
            repaint();
        } else if (screenId == 11 || screenId == 15 || screenId == 16
                || screenId == 17 || screenId == 22) {
            // These screens go back to rooms.
            screenId = 6;
            repaint();
        } else if (screenId == 14) {
            screenId = returnScreenId;
            repaint();
        } else if (screenId == 18) {
            // The setup screen returns to the chat screen when any chat is open, otherwise to
            // rooms.
            if (lineSenders.size() > 0) {
                screenId = 7;
            } else {
                screenId = 6;
            }
            repaint();
        } else if (screenId == 19) {
            // No on the picture preview closes the capture player and returns to the chat screen.
            ChatController.pictureThread.player.close();
            screenId = 7;
            repaint();
        } else if (screenId == 20) {
            // Backing out of the quick text list returns to wherever the text was being written:
            // the typing bar or the message box.
            if (listActionCode.compareTo("47") == 0) {
                if (keypadTyping == 1) {
                    screenId = 7;
                    repaint();
                    return;
                }
                max99.curr = messageBox;
                max99.dsp.setCurrent(messageBox);
                messageBox.setCommandListener(this);
                return;
            }
            screenId = returnScreenId;
            repaint();
        } else if (screenId == 21) {
            if (keypadTyping == 1) {
                screenId = 7;
                repaint();
                return;
            }
            max99.curr = messageBox;
            max99.dsp.setCurrent(messageBox);
            messageBox.setCommandListener(this);
        }
        if (screenId == 26) {
            repaint();
        }
    }

    // Multi-tap text entry on the numeric keypad
    private void handleKeyInput(int keyCode) {
        // A different key ends the previous multi-tap character, so all counters are cleared and
        // the new key starts fresh.
        if (lastKeyName.compareTo(getKeyName(keyCode)) != 0) {
            resetKeyState();
        }
        lastKeyName = getKeyName(keyCode);
        // In digit mode a key adds its digit at once. In letter mode, presses of the same key less
        // than 900 ms apart replace the last character with the next one in the key's cycle, and a
        // slower press adds a new character. Key 1 cycles ". - ? _ / ' ( ) 1".
        if (getKeyName(keyCode).equals("1")) {
            if (textInputMode == 1) {
                typedText += "1";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[1] < 900) {
                ++keyPressCounts[1];
            } else {
                keyPressCounts[1] = 1;
            }
            // The count modulo 9 picks the symbol, so a tenth quick press wraps back to "." and
            // replaces rather than adds, since the count is no longer 1.
            if (keyPressCounts[1] % 9 == 1) {
                if (keyPressCounts[1] == 1) {
                    typedText += ".";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + ".";
                }
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "-";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "?";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 4) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "_";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 5) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "/";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 6) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "'";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 7) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "(";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 8) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + ")";
                keyTimestamps[1] = System.currentTimeMillis();
            } else if (keyPressCounts[1] % 9 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "1";
                keyTimestamps[1] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("2")) {
            if (textInputMode == 1) {
                typedText += "2";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[2] < 900) {
                ++keyPressCounts[2];
            } else {
                keyPressCounts[2] = 1;
            }
            // Key 2 cycles a, b, c, 2: three quick presses give "c", a fourth "2", a fifth "a"
            // again.
            if (keyPressCounts[2] % 4 == 1) {
                if (keyPressCounts[2] == 1) {
                    typedText += "a";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "a";
                }
                keyTimestamps[2] = System.currentTimeMillis();
            }
            if (keyPressCounts[2] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "b";
                keyTimestamps[2] = System.currentTimeMillis();
            }
            if (keyPressCounts[2] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "c";
                keyTimestamps[2] = System.currentTimeMillis();
            }
            if (keyPressCounts[2] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "2";
                keyTimestamps[2] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("3")) {
            if (textInputMode == 1) {
                typedText += "3";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[3] < 900) {
                ++keyPressCounts[3];
            } else {
                keyPressCounts[3] = 1;
            }
            if (keyPressCounts[3] % 4 == 1) {
                if (keyPressCounts[3] == 1) {
                    typedText += "d";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "d";
                }
                keyTimestamps[3] = System.currentTimeMillis();
            }
            if (keyPressCounts[3] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "e";
                keyTimestamps[3] = System.currentTimeMillis();
            }
            if (keyPressCounts[3] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "f";
                keyTimestamps[3] = System.currentTimeMillis();
            }
            if (keyPressCounts[3] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "3";
                keyTimestamps[3] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("4")) {
            if (textInputMode == 1) {
                typedText += "4";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[4] < 900) {
                ++keyPressCounts[4];
            } else {
                keyPressCounts[4] = 1;
            }
            if (keyPressCounts[4] % 4 == 1) {
                if (keyPressCounts[4] == 1) {
                    typedText += "g";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "g";
                }
                keyTimestamps[4] = System.currentTimeMillis();
            }
            if (keyPressCounts[4] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "h";
                keyTimestamps[4] = System.currentTimeMillis();
            }
            if (keyPressCounts[4] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "i";
                keyTimestamps[4] = System.currentTimeMillis();
            }
            if (keyPressCounts[4] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "4";
                keyTimestamps[4] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("5")) {
            if (textInputMode == 1) {
                typedText += "5";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[5] < 900) {
                ++keyPressCounts[5];
            } else {
                keyPressCounts[5] = 1;
            }
            if (keyPressCounts[5] % 4 == 1) {
                if (keyPressCounts[5] == 1) {
                    typedText += "j";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "j";
                }
                keyTimestamps[5] = System.currentTimeMillis();
            }
            if (keyPressCounts[5] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "k";
                keyTimestamps[5] = System.currentTimeMillis();
            }
            if (keyPressCounts[5] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "l";
                keyTimestamps[5] = System.currentTimeMillis();
            }
            if (keyPressCounts[5] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "5";
                keyTimestamps[5] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("6")) {
            if (textInputMode == 1) {
                typedText += "6";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[6] < 900) {
                ++keyPressCounts[6];
            } else {
                keyPressCounts[6] = 1;
            }
            if (keyPressCounts[6] % 4 == 1) {
                if (keyPressCounts[6] == 1) {
                    typedText += "m";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "m";
                }
                keyTimestamps[6] = System.currentTimeMillis();
            }
            if (keyPressCounts[6] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "n";
                keyTimestamps[6] = System.currentTimeMillis();
            }
            if (keyPressCounts[6] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "o";
                keyTimestamps[6] = System.currentTimeMillis();
            }
            if (keyPressCounts[6] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "6";
                keyTimestamps[6] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("7")) {
            if (textInputMode == 1) {
                typedText += "7";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[7] < 900) {
                ++keyPressCounts[7];
            } else {
                keyPressCounts[7] = 1;
            }
            // Keys 7 and 9 have four letters, so they cycle modulo 5.
            if (keyPressCounts[7] % 5 == 1) {
                if (keyPressCounts[7] == 1) {
                    typedText += "p";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "p";
                }
                keyTimestamps[7] = System.currentTimeMillis();
            }
            if (keyPressCounts[7] % 5 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "q";
                keyTimestamps[7] = System.currentTimeMillis();
            }
            if (keyPressCounts[7] % 5 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "r";
                keyTimestamps[7] = System.currentTimeMillis();
            }
            if (keyPressCounts[7] % 5 == 4) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "s";
                keyTimestamps[7] = System.currentTimeMillis();
            }
            if (keyPressCounts[7] % 5 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "7";
                keyTimestamps[7] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("8")) {
            if (textInputMode == 1) {
                typedText += "8";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[8] < 900) {
                ++keyPressCounts[8];
            } else {
                keyPressCounts[8] = 1;
            }
            if (keyPressCounts[8] % 4 == 1) {
                if (keyPressCounts[8] == 1) {
                    typedText += "t";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "t";
                }
                keyTimestamps[8] = System.currentTimeMillis();
            }
            if (keyPressCounts[8] % 4 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "u";
                keyTimestamps[8] = System.currentTimeMillis();
            }
            if (keyPressCounts[8] % 4 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "v";
                keyTimestamps[8] = System.currentTimeMillis();
            }
            if (keyPressCounts[8] % 4 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "8";
                keyTimestamps[8] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("9")) {
            if (textInputMode == 1) {
                typedText += "9";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[9] < 900) {
                ++keyPressCounts[9];
            } else {
                keyPressCounts[9] = 1;
            }
            if (keyPressCounts[9] % 5 == 1) {
                if (keyPressCounts[9] == 1) {
                    typedText += "w";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + "w";
                }
                keyTimestamps[9] = System.currentTimeMillis();
            }
            if (keyPressCounts[9] % 5 == 2) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "x";
                keyTimestamps[9] = System.currentTimeMillis();
            }
            if (keyPressCounts[9] % 5 == 3) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "y";
                keyTimestamps[9] = System.currentTimeMillis();
            }
            if (keyPressCounts[9] % 5 == 4) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "z";
                keyTimestamps[9] = System.currentTimeMillis();
            }
            if (keyPressCounts[9] % 5 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "9";
                keyTimestamps[9] = System.currentTimeMillis();
            }
        }
        if (getKeyName(keyCode).equals("0")) {
            if (textInputMode == 1) {
                typedText += "0";
                repaint(3, screenHeight - 4 * lineHeight, screenWidth - 6, 3 * lineHeight);
                return;
            }
            if (System.currentTimeMillis() - keyTimestamps[0] < 900) {
                ++keyPressCounts[0];
            } else {
                keyPressCounts[0] = 1;
            }
            // Key 0 alternates between a space and "0".
            if (keyPressCounts[0] % 2 == 1) {
                if (keyPressCounts[0] == 1) {
                    typedText += " ";
                } else {
                    typedText =
                            typedText.substring(0, typedText.length() - 1) + " ";
                }
                keyTimestamps[0] = System.currentTimeMillis();
            }
            if (keyPressCounts[0] % 2 == 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1) + "0";
                keyTimestamps[0] = System.currentTimeMillis();
            }
        }
        // '#' switches between letters and digits and shows the new mode in noticeText; devices name
        // this key differently.
        if (getKeyName(keyCode).equals("#")
                || getKeyName(keyCode).toUpperCase().equals("HASH")
                || getKeyName(keyCode).toUpperCase().equals("POUND")) {
            // Switching mode leaves the counters alone; the new mode applies from the next key.
            if (textInputMode == 1) {
                noticeText = "abc";
                textInputMode = 0;
            } else {
                noticeText = "123";
                textInputMode = 1;
            }
        }
        // Clear, by key name or by code -8, deletes the last character.
        if (getKeyName(keyCode).toUpperCase().equals("CLEAR")
                || keyCode == -8) {
            if (typedText.length() > 0) {
                typedText =
                        typedText.substring(0, typedText.length() - 1);
            }
        }
        // Only the typing bar area is repainted.
        repaintGuard = 0;
        repaint(3, screenHeight - 3 * lineHeight, screenWidth - 6, 3 * lineHeight);
        repaintGuard = 1;
    }

    /**
     * Times and counts are replaced for every key at once.
     */
    private void resetKeyState() {
        keyTimestamps = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        keyPressCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Soft keys are matched first against the configured codes, so a remapped code wins over any
     * other meaning. Number keys 1, 3, 7 and 9 jump through lists.
     * Everything else goes by game action.
     */
    public final void keyPressed(int keyCode) {
        // Recorded before anything else so the key-mapping screen can show the code of any key.
        lastKeyCode = keyCode;
        int gameAction = getGameAction(keyCode);
        // Soft keys are compared against the configured codes, parsed from their strings on each
        // press.
        if (keyCode == Integer.parseInt(leftSoftKeyCode)) {
            onSoftLeftAction();
            return;
        }
        if (keyCode == Integer.parseInt(rightSoftKeyCode)) {
            onSoftRightAction();
            return;
        }
        // On contacts, rooms, web and list screens, 1 jumps to the top, 3 up five rows, 7 to the
        // last row and 9 down five rows. The offsets use 18 pixel rows (90 pixels per five, -(last
        // - 6) * 18 for the end), which fits icon rows when lineHeight is 16; scrollToVisible
        // adjusts otherwise on the next paint. Elsewhere these keys go on to their game action.
        if (keyCode == KEY_NUM1) {
            if (screenId == 5 || screenId == 6 || screenId == 14 || screenId == 20) {
                selectedIndices[screenId] = 0;
                scrollOffsets[screenId] = 12 + lineHeight;
                repaint();
                return;
            }
        } else if (keyCode == KEY_NUM3) {
            if (screenId == 5 || screenId == 6 || screenId == 14 || screenId == 20) {
                if (selectedIndices[screenId] >= 5) {
                    selectedIndices[screenId] =
                            selectedIndices[screenId] - 5;
                    if (selectedIndices[screenId] == 0) {
                        scrollOffsets[screenId] = 12 + lineHeight;
                    } else {
                        scrollOffsets[screenId] = scrollOffsets[screenId] + 90;
                    }
                } else {
                    selectedIndices[screenId] = 0;
                    scrollOffsets[screenId] = 12 + lineHeight;
                }
                repaint();
                return;
            }
        } else if (keyCode == KEY_NUM7) {
            if (screenId == 5 || screenId == 6 || screenId == 14 || screenId == 20) {
                selectedIndices[screenId] = lastItemIndex;
                // With 24 as the last row the offset becomes -(24 - 6) * 18 = -324.
                scrollOffsets[screenId] = 0 - (lastItemIndex - 6) * 18;
                repaint();
                return;
            }
        } else if (keyCode == KEY_NUM9) {
            if (screenId == 5 || screenId == 6 || screenId == 14 || screenId == 20) {
                if (selectedIndices[screenId] <= lastItemIndex - 5) {
                    selectedIndices[screenId] =
                            selectedIndices[screenId] + 5;
                    scrollOffsets[screenId] = scrollOffsets[screenId] - 90;
                } else {
                    selectedIndices[screenId] = lastItemIndex;
                }
                repaint();
                return;
            }
        }
        // Other keys go by game action; digits that a device maps to game actions land in the
        // arrow handlers, which pass them to typing while the bar is open.
        switch (gameAction) {
            case UP:
                onUpKey(keyCode);
                return;
            case LEFT:
                onLeftKey(keyCode);
                return;
            case RIGHT:
                onRightKey(keyCode);
                return;
            case DOWN:
                onDownKey(keyCode);
                return;
            case FIRE:
                // FIRE: a key named "5" while typing is a letter key. Otherwise FIRE closes a
                // popup; on the chat screen it sends non-empty typed text and closes the bar, or
                // opens the bar or the message box; on screen 21 it inserts the chosen emoticon;
                // elsewhere it runs handleCommand on pendingAction.
                if ((keypadTyping == 1 & featureFlags[7] == 1)
                        && getKeyName(keyCode).compareTo("5") == 0) {
                    handleKeyInput(keyCode);
                    return;
                }
                if (popupVisible == 1) {
                    popupVisible = 0;
                    popupScroll = 0;
                    if (popupImage != null) {
                        popupImage = null;
                    }
                    repaint();
                    return;
                }
                if ((screenId == 7) & (menuOpen == 0)) {
                    if (featureFlags[7] == 1) {
                        if (keypadTyping == 1) {
                            if (typedText.compareTo("") != 0) {
                                sendMessage(1);
                                keypadTyping = 0;
                            }
                        } else {
                            keypadTyping = 1;
                            textInputMode = 0;
                        }
                        repaint();
                        return;
                    }
                    max99.curr = messageBox;
                    max99.dsp.setCurrent(messageBox);
                    messageBox.setCommandListener(this);
                    return;
                }
                if (screenId == 21) {
                    if (featureFlags[7] == 1 & keypadTyping == 1) {
                        typedText += emoticonCodes[selectedIndices[screenId]];
                        screenId = 7;
                        repaint();
                        return;
                    }
                    String pendingMessage = messageBox.getString();
                    messageBox.setString(pendingMessage
                            + emoticonCodes[selectedIndices[screenId]]);
                    max99.curr = messageBox;
                    max99.dsp.setCurrent(messageBox);
                    messageBox.setCommandListener(this);
                    return;
                }
                ChatController.handleCommand();
                return;
            default:
                // Any other key types into the bar while active typing is open.
                if (keypadTyping == 1 & featureFlags[7] == 1) {
                    handleKeyInput(keyCode);
                }
                return;
        }
    }
}
