/*
 * Returns one of ten fixed tip and quip strings, each with an equal chance on every call.
 */
package com.raltatia.weathersignal;

import java.util.Random;

/**
 * Provide an occasional tip.
 */
final class TipMessage implements MessageProvider {
    @Override
    public final String getMessage() {

        String[] funMessageArray = {"Tip! For more accurate statistics, reduce the scan interval in setttings.",
                "Tip! You can export your data to CSV - go to settings to see how.",
                "Smile, you're part of the biggest smartphone weather sensor network.",
                "Tip! Go to skymaps.example for a map the size of a computer screen",
                "Some say I look like bullet with a face. I say: make weather predictions, not war.",
                "To crowdsource WiFi and Cell signal download CellCompass, it's the bees knees.",
                "There are 7 billion people on the ground. 6 in space. And I’m trapped in your phone.",
                "There are 3 kinds of twilight: nautical, civil and astronomical. It's like a Twilight trilogy.",
                "Shall I compare thee to a summer's day? No, I don't have time.",
                "Paris is lovely in the Spring. But this isn't Paris. Or is it?"};

        // A fresh Random on each call picks an index from 0 to 9.
        return funMessageArray[new Random().nextInt(funMessageArray.length)];

    }
}
