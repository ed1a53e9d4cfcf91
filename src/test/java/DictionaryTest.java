/*
 * Drives the Dictionary MIDlet inside MicroEmulator's headless host with JUnit. Commands are
 * pressed by their labels, and the tests then check the screens, stored settings and lookups that
 * follow. Each display test begins with start and then alternates fire or translate with
 * assertions. Every action ends in settle, which waits for the host's event thread before the
 * current screen is read. All helpers reach the running MIDlet through MIDletBridge's global
 * state, so they act on whichever MIDlet is current at that moment.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Dictionary in MicroEmulator's headless host and works it through its commands as a user's
 * key presses would.
 */
public class DictionaryTest {
    static {
        // The host reads user.home once, for its file record stores: a new folder, a new store.
        try {
            System.setProperty("user.home", Files.createTempDirectory("dictionary").toString());
        } catch (java.io.IOException e) {
            // If no folder can be made, the class fails to load and no test in it runs.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Launches Dictionary by name through the system class loader, with the given record store
     * kind ("memory" or "file" here). It returns the first screen only after queued events have
     * run.
     */
    static Displayable start(String rms) throws Exception {
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "Dictionary" });
        return settle();
    }

    /**
     * After "Thoat" this resolves to the launcher, because it always follows the current MIDlet.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // The host changes screens on its event thread; this waits until what is queued there is done.
    static Displayable settle() throws Exception {
        // A runnable passed to callSerially runs after the events queued before it. Its countdown
        // therefore shows that the earlier screen changes are done.
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The wait is bounded so a stuck event thread fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return display().getCurrent();
    }

    /**
     * Labels come in getCommandsUI order, which the assertEquals checks on lists rely on.
     */
    static java.util.List<String> labels() {
        java.util.List<String> labels = new ArrayList<String>();
        for (Object ui : display().getCurrentUI().getCommandsUI())
            labels.add(((CommandUI) ui).getCommand().getLabel());
        return labels;
    }

    /**
     * The label match is exact and case-sensitive, so "Vao" and "Vào" are different commands. The
     * first match is delivered as a press on the current screen.
     */
    static Displayable fire(String label) throws Exception {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return settle();
            }
        }
        // The message lists the labels that were available, to show which language the screen is
        // in.
        throw new AssertionError("no command " + label + " in " + labels());
    }

    /**
     * The current screen must be the look-up TextBox, or the cast throws ClassCastException.
     */
    static Displayable translate(String text) throws Exception {
        ((TextBox) display().getCurrent()).setString(text);
        return fire("Tra");
    }

    static java.util.List<String> items(List list) {
        java.util.List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            items.add(list.getString(i));
        return items;
    }

    @Test
    public void startShowsTheAboutScreen() throws Exception {
        Displayable about = start("memory");
        assertTrue(about instanceof FontCanvas);
        assertEquals(Arrays.asList("Vao", "Thoat", "Hien thi"), labels());
        int width = about.getWidth(), height = about.getHeight();
        Image image = Image.createImage(width, height);
        // Paints the current screen into an off-screen image of the same size.
        display().paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        Set<Integer> colours = new HashSet<Integer>();
        for (int pixel : rgb)
            colours.add(pixel & 0xFFFFFF);
        // This only checks that the three colours appear somewhere, not where they appear.
        assertTrue(colours.containsAll(Arrays.asList(0xFF0000, 0x0000FF, 0x0080FF)));
    }

    @Test
    public void backFromTheLookUpBoxReturnsToTheAboutScreen() throws Exception {
        Displayable about = start("memory");
        assertEquals("Tra tu:", fire("Vao").getTitle());
        // assertSame shows that the same about object is shown again rather than a new one.
        assertSame(about, fire("Tro ve"));
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        start("memory");
        MIDlet dictionary = MIDletBridge.getCurrentMIDlet();
        fire("Thoat");
        assertNotSame(dictionary, MIDletBridge.getCurrentMIDlet());
        assertEquals("Launcher", display().getCurrent().getTitle());
    }

    @Test
    public void displaySettingIsStoredAndReadAtTheNextStart() throws Exception {
        // Uses "file" so the setting written here can be read back by the second start in this
        // JVM.
        Displayable about = start("file");
        assertEquals(Arrays.asList("Vao", "Thoat", "Hien thi"), labels());
        List setting = (List) fire("Hien thi");
        assertEquals("Hien thi", setting.getTitle());
        assertEquals(0, setting.getSelectedIndex());
        setting.setSelectedIndex(1, true);
        // After "Set" a different about screen is shown, now carrying the accented labels.
        assertNotSame(about, fire("Set"));
        assertEquals(Arrays.asList("Vào", "Thoát", "Hiển thị"), labels());
        RecordStore store = RecordStore.openRecordStore("DASIS_LANG", false);
        // The first byte of record 1 holds the chosen index, here 1.
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        fire("Vào");
        assertEquals("con ngựa", ((Alert) translate("horse")).getString());

        // The second start reads the stored index, so the labels are accented and the list opens
        // on index 1.
        start("file");
        assertEquals(Arrays.asList("Vào", "Thoát", "Hiển thị"), labels());
        setting = (List) fire("Hiển thị");
        assertEquals(1, setting.getSelectedIndex());
        // Choosing index 0 again brings back the unaccented labels.
        setting.setSelectedIndex(0, true);
        fire("Set");
        assertEquals(Arrays.asList("Vao", "Thoat", "Hien thi"), labels());
    }

    @Test
    public void unicodeRules() {
        Unicode unicode = new Unicode();
        // A three-character sequence is replaced before its two-character prefix.
        assertEquals("tự ư", unicode.convert("tu+. u+"));
        assertEquals("tu u", unicode.removeSign("tu+. u+"));
        // w, & and $ stand for u+, ng and dd.
        assertEquals("con ngựa đi", unicode.convert("con &w.a $i"));
        assertEquals("con ngua di", unicode.removeSign("con &w.a $i"));
        assertArrayEquals(new String[] { "Thoat", "Tro ve", "Tu Dien Anh Viet" },
                unicode.removeSign(new String[] { "Thoa't", "Tro+? ve^`", "Tu+` \u0110ie^?n Anh Vie^.t" }));
    }

    @Test
    public void lookUpShowsTranslationsAndWordLists() throws Exception {
        start("memory");
        TextBox box = (TextBox) fire("Vao");
        // The input "Horse" finds the entry, and the alert title is the lowercase "horse".
        Alert alone = (Alert) translate("Horse");
        assertEquals("horse", alone.getTitle());
        assertEquals("con ngua", alone.getString());
        // OK on a translation alert returns to the same box object.
        assertSame(box, fire("OK"));

        // "boo" matches several words, so a list of the words with that prefix is shown instead of
        // an alert.
        List words = (List) translate("boo");
        assertEquals("Danh sach tu", words.getTitle());
        assertEquals(Arrays.asList("book", "bookcase", "bookshop"), items(words));
        words.setSelectedIndex(1, true);
        // SELECT_COMMAND is the list's implicit command and is not in getCommandsUI, so it is
        // delivered directly rather than through fire.
        display().commandAction(List.SELECT_COMMAND, words);
        Alert picked = (Alert) settle();
        assertEquals("bookcase", picked.getTitle());
        assertEquals("tu sach", picked.getString());
        assertSame(words, fire("OK"));
        assertSame(box, fire("Tro ve"));

        assertEquals("nuoc", ((Alert) translate("water")).getString());
        fire("OK");
        // Empty text opens nothing, and the box stays current.
        assertSame(box, translate(""));
        assertEquals("Tra tu:", box.getTitle());
    }

    @Test
    public void selectionDecodesPackedEntriesAndSuggestsTheWordsAfterAPrefix() throws Exception {
        start("memory");
        fire("Vao");
        // "apply" is stored as "4y" after "apple".
        assertEquals("ap dung", ((Alert) translate("apply")).getString());
        fire("OK");
        // A word with no entry gives an alert titled with the word and the body "Khong tim thay".
        Alert notFound = (Alert) translate("zebra");
        assertEquals("zebra", notFound.getTitle());
        assertEquals("Khong tim thay", notFound.getString());
        fire("OK");
        // No word starts with "cz": the 32 words from "day" on come back, across both volumes.
        List suggestions = (List) translate("cz");
        assertEquals(32, suggestions.size());
        assertEquals("day", suggestions.getString(0));
        assertEquals("girl", suggestions.getString(11));

        // A phone's resource stream may hand back a file in parts; the last words must still load.
        ClassLoader shortReads = new ClassLoader(DictionaryTest.class.getClassLoader()) {
            // Only ShortReads is defined by this loader, from its own class file bytes; every
            // other class comes from the parent. getClass() in the inherited Dictionary code then
            // returns a class whose loader is this one.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(ShortReads.class.getName()))
                    return super.loadClass(name, resolve);
                try {
                    byte[] code = Files.readAllBytes(Paths.get(getResource(name + ".class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                // Every resource stream is wrapped so that each read returns at most 16 bytes.
                // Code that expects one read to fill its buffer would then get only part of the
                // file.
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 16));
                    }
                };
            }
        };
        // The instance is built directly, without Headless, so that getSelection can be called on
        // it.
        Dictionary dictionary = (Dictionary) shortReads.loadClass(ShortReads.class.getName()).newInstance();
        MIDletBridge.setThreadMIDletContext(null);
        assertEquals("yellow", ((Dictionary.Translation) dictionary.getSelection("yellow").firstElement()).word);
        // The translation field holds the marked ASCII form, not the converted accented text.
        assertEquals("thu+'c a(n", ((Dictionary.Translation) dictionary.getSelection("food").firstElement()).translation);
    }

    /**
     * An empty subclass gives the custom loader a class of its own to define, while Dictionary
     * itself stays with the parent loader.
     */
    public static class ShortReads extends Dictionary {
    }
}
