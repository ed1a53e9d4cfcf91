/*
 * A canvas that hands all painting to the Dictionary given at construction; init and destroy do
 * nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class FontCanvas extends Canvas {

    Dictionary dictionary;

    FontCanvas(Dictionary dictionary) {
	this.dictionary = dictionary;
    }
    void init() {
    }
    void destroy() {
    }
    protected void paint(Graphics g) {
	dictionary.paint(g);
    }

}
