/*
 * Plays the BaseSound tone table through the Nokia Sound API. loadSounds wraps each soundData
 * entry in a tone-format Sound at the same index. play2 sets the gain and plays only when enabled
 * is true and delay_interval is 1. stop2 stops a sound only when running is 0 and ignores errors.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer extends BaseSound implements SoundListener{
    
    private Sound[] sounds;

    public SoundPlayer(){
        enabled=true;
        loadSounds();
    }
    
    public void soundStateChanged(Sound sound, int event) {

    }
    
    public final void play2(int nbSound, int volume, int delay_interval, int loop) {
        if(enabled && delay_interval == 1){
            sounds[nbSound].setGain(volume);
            sounds[nbSound].play(loop);
        }
    }    
    
    public final void stop2(int nbSound,int running) {
        try{
            if (running ==0)
                sounds[nbSound].stop();
        }catch(Exception err){
        }
    }    

    public final void loadSounds() {
        sounds = new Sound[soundData.length];

        for (int i = 0; i < soundData.length; i++) {
            sounds[i] = new Sound(soundData[i], Sound.FORMAT_TONE);

            sounds[i].setSoundListener(this);
            sounds[i].init(soundData[i], Sound.FORMAT_TONE);
        }
    }

    
}
