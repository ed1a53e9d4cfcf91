/*
 * Implements a dictionary MIDlet that loads a word index from a bundled resource, searches
 * compressed volume files for words at or after a typed prefix, and shows the results as an alert
 * or a list. The constructor reads the saved display language from Rms, builds the labels and
 * commands, and loads the index; startApp then shows the canvas with the main commands.
 * commandAction routes each command: opening the search box, showing the display settings,
 * applying a setting, going back, quitting, or searching through getSelection. The index and every
 * volume read share one byte buffer, so volume caching depends on buildIndex resetting
 * prevVolumeIndex.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Dictionary extends MIDlet implements CommandListener {
    private FontCanvas canvas;

    private Unicode unicode = new Unicode();
    private Rms rms = new Rms();
    private TextBox mainMenu;
    private int height;

    private int language = 0; // 0 Ko dau // 1 Co dau
    private Image splashScreen;
    /**
     * Static so PrefixList can read its title from it; rebuilt whenever the language setting
     * changes.
     */
    static String strLabel[];
    private List listSetting;
    private Command SET_CMD = new Command("Set", Command.OK, 0);
    private Command QUIT_CMD;
    /**
     * Static so PrefixList can add this same instance and compare incoming commands against it.
     */
    static Command BACK_CMD;
    private Command TRANSLATE_CMD;
    private Command DONE_CMD;
    private Command DISPLAY_CMD;

    static final int MAX_LENGTH = 32;
    static final int MAX_FILE_SIZE = 16384;
    static final int SELECTION_LIMIT = 32;

    /**
     * Index entries in file order; entry i describes resource dictionary.(i+1) by its first and
     * last word.
     */
    Volume volumes[];
    int nVolumes;

    /**
     * Shared by buildIndex and every volume read; after a volume is read it holds that volume's
     * bytes until the next read overwrites them.
     */
    byte[] buf = new byte[MAX_FILE_SIZE];

    /**
     * prevVolumeIndex and prevVolumeSize record which volume buf holds and how many bytes it uses,
     * so a repeated search in the same volume skips rereading; -1 means buf holds no volume.
     */
    int prevVolumeSize;
    int prevVolumeIndex;

    /**
     * Order matters: the record store must be open before getLang, and strLabel must exist before
     * the commands and the search box take their labels from it.
     */
    public Dictionary() {
        rms.openRecordStore();
        language = rms.getLang();
        strLabel = getArrLabel(language);

        DONE_CMD = new Command(strLabel[0], Command.SCREEN, 0);
        DISPLAY_CMD = new Command(strLabel[1], Command.SCREEN, 1);
        QUIT_CMD = new Command(strLabel[2], Command.EXIT, 0);
        BACK_CMD = new Command(strLabel[3], Command.BACK, 2);
        TRANSLATE_CMD = new Command(strLabel[4], Command.OK, 1);
        creatScreenMain();
        buildIndex();
        canvas = new FontCanvas(this);
    }

    /**
     * Builds a fresh search box; its command listener is attached only when DONE_CMD opens it.
     */
    private void creatScreenMain() {
        mainMenu = new TextBox(strLabel[5], "", MAX_LENGTH, TextField.ANY);
        mainMenu.addCommand(BACK_CMD);
        mainMenu.addCommand(TRANSLATE_CMD);
    }

    /**
     * Preselects the current language; the two entries' positions 0 and 1 are the values later
     * stored as the language.
     */
    public Screen screen_Seting() {
        listSetting = new List("Hien thi", List.EXCLUSIVE);
        listSetting.append("Tat Uniccode", null);
        listSetting.append("Bat Uniccode", null);
        listSetting.setSelectedIndex(language, true);
        listSetting.addCommand(SET_CMD);
        listSetting.addCommand(BACK_CMD);
        listSetting.setCommandListener(this);
        return listSetting;
    }

    /**
     * The labels carry ASCII marks after letters; language 0 strips them and any other value
     * converts them to Unicode. Callers index the result by position, e.g. 0 to 4 for command
     * labels and 10 to 13 for the painted text.
     */
    public String[] getArrLabel(int lang) {
        String[] ss = new String[] { "Va`o", "Hie^?n thi.", "Thoa't",
                "Tro+? ve^`", "Tra", "Tra tu+`:", "Na.p du+~ lie^.u",
                "Cho+` gia^y la't", "Kho^ng ti`m tha^'y", "Danh sa'ch tu+`",
                "Tu+` \u0110ie^?n Anh Vie^.t", "Example Co.",
                "12 Example Street",
                "Example City", };
        if (lang == 0)
            return unicode.removeSign(ss);
        else
            return unicode.convert(ss);
    }

    protected void destroyApp(boolean unconditional) {
        canvas.destroy();
        mainMenu = null;
    }

    protected void pauseApp() {
    }

    /**
     * Draws the about text top-down: height is reset first so each repaint starts at the top, and
     * each line adds the current font's height, with 20 extra pixels after the heading.
     */
    public void paint(Graphics g) {
        height = 0;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM));
        g.drawString(strLabel[10] + " 1.1", 0, 5, Graphics.LEFT
                | Graphics.TOP);
        g.setColor(0, 0, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        height = height + g.getFont().getHeight() + 20;
        g.drawString(strLabel[11], 0, height, Graphics.LEFT
                | Graphics.TOP);

        g.setColor(0, 128, 255);
        height = height + g.getFont().getHeight();
        g.drawString(strLabel[12], 3, height, Graphics.LEFT
                | Graphics.TOP);
        height = height + g.getFont().getHeight();
        g.drawString(strLabel[13], 12, height, Graphics.LEFT
                | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        height = height + g.getFont().getHeight();

        g.drawString("email:info@dictionary.example", 0, height, Graphics.LEFT
                | Graphics.TOP);
        height = height + g.getFont().getHeight();
        g.drawString("website: www.dictionary.example", 0, height, Graphics.LEFT
                | Graphics.TOP);
    }

    /**
     * Replaces canvas with a new one carrying the three main commands, so labels rebuilt after a
     * language change appear on it.
     */
    private FontCanvas creatFlash() {
        canvas = new FontCanvas(this);
        canvas.addCommand(DONE_CMD);
        canvas.addCommand(DISPLAY_CMD);
        canvas.addCommand(QUIT_CMD);
        canvas.setCommandListener(this);
        return canvas;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(creatFlash());
    }

    // A stream may return a file in parts, so reads go on until it ends or buf is full.
    private int fillBuf(InputStream inputStream) throws IOException {
        int len = 0;
        int n;
        while (len < buf.length
                && (n = inputStream.read(buf, len, buf.length - len)) > 0)
            len += n;
        return len;
    }

    /**
     * Reads the whole index into buf and splits it into Volume entries. Resetting prevVolumeIndex
     * is needed because loading the index overwrites whatever volume buf held.
     */
    private void buildIndex() {
        int bufLen;
        try {
            InputStream inputStream = getClass().getResourceAsStream(
                    "/dictionary.idx");
            // The index file must fit in MAX_FILE_SIZE bytes.
            bufLen = fillBuf(inputStream);
            inputStream.close();

        } catch (IOException ex) {
            throw new Error("Loi doc tep dictionary.idx");
        }

        // Each index line: "<first word> <last word>\n"
        Vector volumeList = new Vector();
        // Each pass consumes one line: j scans to the space for first, then on to the newline for
        // last. For "able azure\n", first is "able" and last is "azure".
        for (int i = 0; i < bufLen;) {
            Volume vol = new Volume();

            int j = i;
            while (buf[j] != ' ')
                j += 1;
            vol.first = new String(buf, i, j - i);
            i = j + 1;
            while (buf[j] != '\n')
                j += 1;
            vol.last = new String(buf, i, j - i);
            i = j + 1;
            volumeList.addElement(vol);
        }
        nVolumes = volumeList.size();
        volumes = new Volume[nVolumes];
        prevVolumeIndex = -1;
        for (int i = 0; i < nVolumes; ++i) {
            volumes[i] = (Volume) volumeList.elementAt(i);
        }
    }

    /**
     * Collects up to SELECTION_LIMIT translations starting at the first word not less than prefix.
     * Once a word starting with prefix is seen, the first later word that does not start with it
     * ends the search; if no word starts with prefix, the following words are returned instead, so
     * an empty result means no word sorts at or after prefix.
     */
    public Vector getSelection(String prefix) {
        if (nVolumes == 0) {
            buildIndex();
        }
        Vector selection = new Vector();
        int nVolumes = this.nVolumes;
        Volume volumes[] = this.volumes;

        boolean foundPrefix = false;
        try {
            int i = 0;
            // Skips volumes whose last word sorts before prefix; the search starts in the first
            // volume that may hold it and can continue into later ones.
            while (i < nVolumes && volumes[i].last.compareTo(prefix) < 0) {
                i += 1;
            }
            for (; i < nVolumes; i++) {
                InputStream inputStream = null;
                int size;
                // Reuses buf when it still holds this volume from the previous search.
                if (prevVolumeIndex != i) {
                    // Volumes are numbered from 1, so index entry i maps to resource
                    // "dictionary.(i+1)". Each file must fit in MAX_FILE_SIZE bytes.
                    inputStream = getClass().getResourceAsStream(
                            "dictionary." + (i + 1));
                    size = fillBuf(inputStream);
                    prevVolumeIndex = i;
                    prevVolumeSize = size;
                    inputStream.close();
                } else {
                    size = prevVolumeSize;
                }
                // Entries are front-coded against the preceding word, so decoding starts from the
                // index's first word for this volume.
                String previousWord = volumes[i].first;
                for (int pos = 0; pos < size; pos++) {
                    final int mark = pos;
                    String currentWord;

                    // Each entry is a word, a space, then its translation up to a newline.
                    while (buf[pos] != ' ')
                        pos += 1;

                    // A leading digit is the count of characters kept from the previous word. With
                    // previous word "apple" and entry "3ly", the word becomes "app" + "ly" =
                    // "apply".
                    if (buf[mark] <= '9') {
                        currentWord = previousWord.substring(0,
                                buf[mark] - '0')
                                + new String(buf, mark + 1, pos - mark
                                        - 1); // un-pack prefix
                    } else {
                        currentWord = new String(buf, mark, pos - mark);
                    }

                    pos += 1;

                    final int translationOffset = pos;

                    while (buf[pos] != '\n')
                        pos++;

                    // Words sorting before prefix are decoded only to keep previousWord current.
                    if (currentWord.compareTo(prefix) >= 0) {
                        if (currentWord.startsWith(prefix)) {
                            foundPrefix = true;
                        } else if (foundPrefix) {
                            /* no more matches */
                            return selection;
                        }
                        char[] translation = new char[pos
                                - translationOffset];

                        // windows-1251 bytes to Unicode Cyrillic
                        for (int j = translationOffset; j < pos; j++) {
                            // Bytes are signed, so values 0x80 and above arrive negative;
                            // non-negative bytes are copied unchanged.
                            int ch = buf[j];
                            if (ch < 0) {
                                if (ch == -88) {
                                    ch = 1025;
                                } else if (ch == -72) {
                                    ch = 1105;
                                } else {
                                    // Other high bytes map by offset: for byte 0xC0 (ch = -64), ch
                                    // & 0x7F is 64, minus 48 gives 16, and 0x0400 | 16 is 0x0410.
                                    ch = 0x0400 | (ch & 0x7F) - 48;
                                }
                            }
                            translation[j - translationOffset] = (char) ch;
                        }
                        selection.addElement(new Translation(
                                currentWord, new String(translation)));

                        if (selection.size() == SELECTION_LIMIT) {
                            return selection;
                        }
                    }
                    // Updated for every entry, matched or not, because the next entry's prefix
                    // count refers to it.
                    previousWord = currentWord;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Vector();
        } catch (IndexOutOfBoundsException e) {
            System.out.println("Loi o day:" + e.getMessage());
            return selection;
        }
        return selection;
    }

    /**
     * Shows the translation in a modal alert that returns to previous when dismissed; the text is
     * stripped or converted the same way as the labels.
     */
    public void showTranslation(Displayable previous,
            Translation translation) {
        Alert translationWindow = new Alert(translation.word,
                (language == 0) ? unicode
                        .removeSign(translation.translation) : unicode
                        .convert(translation.translation), null,
                AlertType.CONFIRMATION);
        translationWindow.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(translationWindow, previous);
    }

    /**
     * Commands are matched by identity, so a language change must also rebuild every screen that
     * carries them.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == DONE_CMD) {
            Display.getDisplay(this).setCurrent(mainMenu);
            mainMenu.setCommandListener(this);
        } else if (c == DISPLAY_CMD) {
            Display.getDisplay(this).setCurrent(screen_Seting());
        } else if (c == SET_CMD) {
            // The selected position is stored directly as the language value, 0 or 1.
            language = ((List) d).getSelectedIndex();
            rms.setLang(language);
            strLabel = getArrLabel(language);
            // Command labels cannot be changed, so each command is recreated with the new labels,
            // then the search box and canvas are rebuilt to carry them.
            DONE_CMD = new Command(strLabel[0], Command.SCREEN, 0);
            DISPLAY_CMD = new Command(strLabel[1], Command.SCREEN, 1);
            QUIT_CMD = new Command(strLabel[2], Command.EXIT, 0);
            BACK_CMD = new Command(strLabel[3], Command.BACK, 2);
            TRANSLATE_CMD = new Command(strLabel[4], Command.OK, 1);
            creatScreenMain();
            Display.getDisplay(this).setCurrent(creatFlash());
        } else if (c == BACK_CMD) {
            Display.getDisplay(this).setCurrent(canvas);
        } else if (c == QUIT_CMD) {
            destroyApp(true);
            notifyDestroyed();
        } else {
            // Any other command, such as TRANSLATE_CMD from the search box, searches for the
            // lowercased text.
            String prefix = mainMenu.getString().toLowerCase();
            if (prefix.length() == 0)
                return;
            // Shows a loading message during the search; the title and the typed prefix are
            // restored afterwards.
            mainMenu.setTitle(strLabel[6]);
            mainMenu.setString(strLabel[7] + "...");

            Vector words = getSelection(prefix);

            switch (words.size()) {
            case 0:
                Alert notFoundAlert = new Alert(
                        prefix, strLabel[8], null,
                        AlertType.ERROR);
                notFoundAlert.setTimeout(Alert.FOREVER);
                Display.getDisplay(this).setCurrent(notFoundAlert,
                        mainMenu);
                break;
            case 1:
                // A single result is shown directly only when it equals the prefix exactly.
                if (((Translation) words.firstElement()).word
                        .equals(prefix)) {
                    showTranslation(mainMenu,
                            (Translation) words
                                    .firstElement());
                    break;
                }
                // a single inexact match is shown as a list
            default:
                // PrefixList makes itself the current screen in its constructor.
                new PrefixList(this, mainMenu,
                        words);
            }
            mainMenu.setTitle(strLabel[5]);
            mainMenu.setString(prefix);
        }
    }
    /**
     * A dictionary word paired with its decoded translation text.
     */
    class Translation {
        String word;
        String translation;

        Translation(String word, String translation) {
            this.word = word;
            this.translation = translation;
        }
    }
    /**
     * Index entry: first and last word of one volume file, compared against the prefix to choose
     * where the search starts.
     */
    class Volume {
        String first;
        String last;
    }
}
