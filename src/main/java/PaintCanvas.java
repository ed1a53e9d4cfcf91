/*
 * A canvas that hands all drawing to the dictionary's paint; update does nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class PaintCanvas extends Canvas {
    Dictionary dictionary;
    
    PaintCanvas(Dictionary dictionary) {
        this.dictionary = dictionary;
    }
    
    void update() {
    }
    
    protected void paint(Graphics gr) {
        dictionary.paint(gr);
    }
}
