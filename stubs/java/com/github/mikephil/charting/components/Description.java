// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members this app calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
