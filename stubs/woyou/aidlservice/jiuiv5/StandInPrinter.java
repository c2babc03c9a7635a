/*
 * Stand-in for the terminal's printer and its print service, a device that is not here. It lays out
 * what it is sent into the text lines of a 58 mm roll (384 dots; a character is half as wide as the
 * font size is high) and keeps the lines that reach the paper for whoever reads them.
 */
package woyou.aidlservice.jiuiv5;

import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInPrinter extends IWoyouService.Stub {

    private static final int PAPER_DOTS = 384;

    private final List<String> paper = new ArrayList<>();
    private final List<String> buffer = new ArrayList<>();
    private final StringBuilder line = new StringBuilder();
    private boolean buffering = false;
    private int alignment = 0;
    private float fontSize = 24;

    /** The lines printed so far, top first. */
    public synchronized List<String> getPaper() {
        return new ArrayList<>(paper);
    }

    @Override
    public synchronized void printerInit(ICallback callback) throws RemoteException {
        line.setLength(0);
        alignment = 0;
        fontSize = 24;
        done(callback);
    }

    @Override
    public synchronized void setAlignment(int alignment, ICallback callback) throws RemoteException {
        this.alignment = alignment;
        done(callback);
    }

    @Override
    public synchronized void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        fontSize = fontsize;
        done(callback);
    }

    @Override
    public synchronized void printTextWithFont(String text, String typeface, float fontsize, ICallback callback)
            throws RemoteException {
        float size = fontSize;
        fontSize = fontsize;
        print(text);
        fontSize = size;
        done(callback);
    }

    /** One line of columns, each as wide as its share of the widths, its text aligned in it. */
    @Override
    public synchronized void printColumnsString(String[] texts, int[] widths, int[] aligns, ICallback callback)
            throws RemoteException {
        if (line.length() > 0)
            feed();
        int total = 0;
        for (int width : widths)
            total += width;
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < texts.length; i++)
            columns.append(align(texts[i], columns() * widths[i] / total, aligns[i]));
        lineOut(columns.toString());
        done(callback);
    }

    @Override
    public synchronized void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        // The bytes are read here as UTF-8 text, so any ESC/POS command bytes are laid out on the
        // paper as characters; the terminal's print service runs them as printer commands instead.
        print(new String(data, StandardCharsets.UTF_8));
        done(callback);
    }

    @Override
    public synchronized void enterPrinterBuffer(boolean clean) {
        if (clean)
            buffer.clear();
        buffering = true;
    }

    @Override
    public synchronized void exitPrinterBuffer(boolean commit) {
        if (line.length() > 0)
            feed();
        if (commit)
            paper.addAll(buffer);
        buffer.clear();
        buffering = false;
    }

    private void print(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                feed();
            } else {
                line.append(c);
                if (line.length() == columns())
                    feed();
            }
        }
    }

    private void feed() {
        lineOut(align(line.toString(), columns(), alignment));
        line.setLength(0);
    }

    private void lineOut(String text) {
        (buffering ? buffer : paper).add(text.stripTrailing());
    }

    private int columns() {
        return (int) (PAPER_DOTS * 2 / fontSize);
    }

    /** Pads text to width: 0 left, 1 centre, 2 right; a longer text keeps all its characters. */
    private static String align(String text, int width, int alignment) {
        int room = Math.max(0, width - text.length());
        int before = alignment == 2 ? room : alignment == 1 ? room / 2 : 0;
        return " ".repeat(before) + text + " ".repeat(room - before);
    }

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null)
            callback.onRunResult(true);
    }
}
