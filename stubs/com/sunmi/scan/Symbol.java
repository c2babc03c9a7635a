/*
 * Stand-in for the terminal maker's scan SDK, which is not served: one decoded code.
 */
package com.sunmi.scan;

public class Symbol {

    private final String symbolName;
    private final String result;

    public Symbol(String symbolName, String result) {
        this.symbolName = symbolName;
        this.result = result;
    }

    /** The symbology, such as QR_CODE or EAN_13. */
    public String getSymbolName() {
        return symbolName;
    }

    /** The code's content. */
    public String getResult() {
        return result;
    }
}
