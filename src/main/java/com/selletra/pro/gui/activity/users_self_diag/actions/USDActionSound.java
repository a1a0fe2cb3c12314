/*
 * Each run builds a new alarm-stream generator at volume 100 and plays for 100 milliseconds the
 * tone once given to setBundle under TONE_KEY, or a fixed tone when none was given.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

public class USDActionSound implements USDAction {

    // The value the class had before it kept a tone, so rules saved then still load.
    private static final long serialVersionUID = 5141244659826149658L;

    public static final String TONE_KEY = "tone";

    private Integer tone;

    @Override
    public void setBundle(Bundle bundle) {
        // The picker's bundle sets the tone; the reading a firing rule passes leaves it.
        if (bundle.containsKey(TONE_KEY)) {
            tone = bundle.getInt(TONE_KEY);
        }
    }

    @Override
    public void run (Context context){
        new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).startTone(tone != null ? tone : ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 100);
    }



    // tone ids offered in the sound picker
    public static Integer[] soundID = {100, 0, 97, 37, 39, 87, 93, 91, 86, 42, 95, 46, 45, 48, 50, 51, 52, 49, 47, 41,
            34, 92, 53, 71, 80, 74, 77, 83, 65, 56, 59, 62, 68, 36, 89, 55, 73, 82, 76, 79, 85, 67, 58, 61, 64, 70, 54,
            72, 81, 75, 78, 84, 66, 57, 60, 63, 69, 40, 96, 43, 35, 88, 44, 90, 38, 98, 94, 0, 1, 2, 3, 4, 5, 6, 7, 8,
            9, 12, 13, 14, 15, 11, 10, 25, 24, 28, 26, 27, 17, 22, 32, 18, 31, 16, 21, 29, 30, 33, 19, 20, 23};

}
