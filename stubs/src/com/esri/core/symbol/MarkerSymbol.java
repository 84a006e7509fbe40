// Stand-in of the ArcGIS Android runtime class com.esri.core.symbol.MarkerSymbol (a type only; draws nothing).
package com.esri.core.symbol;

public abstract class MarkerSymbol implements Symbol {
}
