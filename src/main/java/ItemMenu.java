/*
 * Shows a list of item titles as a screen where a selection acts immediately, then passes the
 * chosen item to the dictionary, or returns to the screen that opened it on Back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ItemMenu extends List 
                      implements CommandListener {
    Dictionary dictionary;
    Displayable previous;
    Vector items;
    
    /**
     * Building the menu also makes it the current screen, and items must hold Dictionary.Translation
     * objects, because list positions map one-to-one onto vector positions.
     */
    ItemMenu(Dictionary dictionary, Displayable previous,
                    Vector items) {
        super(Dictionary.strLabel[9], Choice.IMPLICIT);
        this.dictionary = dictionary;
        this.previous = previous;
        this.items = items;
        int size = items.size();
        for (int i = 0; i < size; i++)
            append(((Dictionary.Translation)items.elementAt(i)).word, null);
        setCommandListener(this);
        addCommand(Dictionary.BACK_CMD);
        Display.getDisplay(dictionary).setCurrent(this);
    }
    
    public void commandAction(Command command, Displayable display) {
        if (command == Dictionary.BACK_CMD) {
            items = null;
            Display.getDisplay(dictionary).setCurrent(previous);
        } else {
            // In an IMPLICIT list, a selection arrives here as a command other than Back, and the
            // index is -1 when the list is empty.
            int index = getSelectedIndex();
            if (index >= 0)
                dictionary.showTranslation(this,
                        (Dictionary.Translation)items.elementAt(index));
        }
    }
}
