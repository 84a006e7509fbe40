// Stand-in of the ArcGIS Android runtime interface com.esri.core.symbol.Symbol (a type only; draws nothing).
package com.esri.core.symbol;

import java.io.Serializable;

public interface Symbol extends Serializable {
}
