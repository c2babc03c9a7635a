/*
 * Stand-in for the terminal maker's scan SDK, which is not served: the codes found in one image.
 */
package com.sunmi.scan;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
