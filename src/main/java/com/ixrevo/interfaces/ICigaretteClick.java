/*
 * Callback carrying a user's yes or no answer about a given cigarette.
 */
package com.ixrevo.interfaces;

import com.ixrevo.data.Cigarette;

public interface ICigaretteClick {
    void onCigaretteAnswer(boolean yesAnswer, Cigarette cigarette);
}
