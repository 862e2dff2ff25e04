/*
 * Stand-in for the phone's Nokia UI API interface com.nokia.mid.sound.SoundListener, which no
 * registry serves. The phone supplies the real one; this one is kept out of the MIDlet jar.
 */
package com.nokia.mid.sound;

public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
