// Stand-in for the terminal's printer service interface, which is not served: the calls the app makes.
package woyou.aidlservice.jiuiv5;

import woyou.aidlservice.jiuiv5.ICallback;

interface IWoyouService {
    void printerInit(ICallback callback);
    void setAlignment(int alignment, ICallback callback);
    void setFontSize(float fontsize, ICallback callback);
    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback);
    void printColumnsString(in String[] colsTextArr, in int[] colsWidthArr, in int[] colsAlign, ICallback callback);
    void sendRAWData(in byte[] data, ICallback callback);
    void enterPrinterBuffer(boolean clean);
    void exitPrinterBuffer(boolean commit);
}
