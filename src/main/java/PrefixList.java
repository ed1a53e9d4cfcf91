/*
 * Shows the words of a search result as an implicit list and asks Dictionary to display the chosen
 * word's translation over it. The constructor fills the list from the Translation vector, attaches
 * the shared back command and makes itself current, so creating it is enough to show it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PrefixList extends List implements CommandListener {
    Dictionary dictionary;
    Displayable parent;
    Vector selection;
    PrefixList(Dictionary dictionary, Displayable parent, Vector selection) {
        super(Dictionary.strLabel[9], List.IMPLICIT);
        this.dictionary = dictionary;
        this.parent = parent;
        this.selection = selection;
        int n = selection.size();
        for (int i = 0; i < n; i++) {
            append(((Dictionary.Translation) selection.elementAt(i)).word, null);
        }
        setCommandListener(this);
        this.addCommand(Dictionary.BACK_CMD);
        Display.getDisplay(dictionary).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Dictionary.BACK_CMD) {
            selection = null;
            Display.getDisplay(dictionary).setCurrent(parent);
        } else {
            // Choosing an item in an implicit list arrives here as the select command; index is -1
            // when nothing is selected.
            int index = getSelectedIndex();
            if (index >= 0) {
                dictionary.showTranslation(this, (Dictionary.Translation) selection.elementAt(index));
            }
        }
    }
}
