import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class FontCanvas extends Canvas {

    Dictionary myDic;

    FontCanvas(Dictionary pMIDlet) {
	myDic = pMIDlet;
    }
    void init() {
    }
    void destroy() {
    }
    protected void paint(Graphics g) {
	myDic.paint(g);
    }

}
