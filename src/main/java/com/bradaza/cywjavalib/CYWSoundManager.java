package com.bradaza.cywjavalib;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class CYWSoundManager {
    private static MediaPlayer _backgroundSound = new MediaPlayer();
    private static boolean _backgroundMusicPlaying = false;
    private static SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
    private static HashMap<String,Integer> soundsMap = new HashMap<String,Integer>();
    // The stream that each sample last played on: stop and volume act on streams, not samples.
    private static HashMap<Integer,Integer> streamsMap = new HashMap<Integer,Integer>();
 
    /**
     * Adds the given sound effect to the sound pool.
     */
    public static void LoadSoundEffect(final String file) {
        // The resource is looked up by its lower-cased name, but the map keeps the caller's
        // spelling as the key.
        String fileName=file.toLowerCase(Locale.ENGLISH);
    	int id=CYWUtil.GetInstance().GetContext().getResources().getIdentifier(fileName,"raw",CYWUtil.GetInstance().GetContext().getPackageName());
    	    // The stored value is the SoundPool sample id returned by load, not a stream id.
    	    soundsMap.put(file, soundPool.load(CYWUtil.GetInstance().GetContext(), id, 1));
    }
    
    /**
     * Plays the given sound effect
     */
    public static int PlaySoundEffect(final String key, final boolean shouldLoop, final float volume) {
        // A loop value of -1 repeats until stopped; 0 plays once. The key must have been loaded
        // first.
        if (shouldLoop) {
            streamsMap.put(soundsMap.get(key), soundPool.play(soundsMap.get(key), volume, volume, 1, -1, 1.0f));
        } else {
            streamsMap.put(soundsMap.get(key), soundPool.play(soundsMap.get(key), volume, volume, 1, 0, 1.0f));
        }
        // Returns the sample id; the stream id from play is kept for it in streamsMap.
        return soundsMap.get(key); 
    }
    
    public static boolean IsSoundEffectPlaying(final int soundID) {
    	// True for any loaded sample id; playback state is not consulted.
    	return soundsMap.containsValue(soundID);
    }
    
    /**
     * Stops the given sound effect
     */
    public static void StopSoundEffect(final int soundID) {
    	if(soundsMap.containsValue(soundID) && streamsMap.containsKey(soundID)){
    		soundPool.stop(streamsMap.get(soundID));
    	}
    }
    
    /**
     * Removes the given sound effect from the sound pool
     */
    public static void UnloadSoundEffect(final int soundID) { 
    	soundPool.unload(soundID);
    }
    
    /**
     * Removes all sound effects from the sound pool
     */
    public static void UnloadAllSoundEffects() { 
    	Set<String> keys = soundsMap.keySet();
    	// Keys are copied to an array because the loop removes entries; removing while iterating
    	// keySet directly would throw ConcurrentModificationException.
    	Object[] keyClones=keys.toArray();
    	for (int i = 0; i < keyClones.length; i++) {
    		StopSoundEffect(soundsMap.get(keyClones[i]));
    		UnloadSoundEffect(soundsMap.get(keyClones[i]));
    		soundsMap.remove(keyClones[i]);
    	}
    	soundsMap.clear();
    }
    
    /**
     * Sets the volume for the given sound effect
     */
    public static void SetSoundEffectVolume(final int soundID, final float newVolume) {
    	if(soundsMap.containsValue(soundID) && streamsMap.containsKey(soundID)){
    		soundPool.setVolume(streamsMap.get(soundID), newVolume, newVolume);
    	}
    }
    
    /**
     * Sets the volume for all loaded sound effects
     */
    public static void SetAllSoundEffectsVolume(final float newVolume) {
    	Set<String> keys = soundsMap.keySet();
    	Object[] keyClones=keys.toArray();
    	for (int i = 0; i < keyClones.length; i++) {
    		SetSoundEffectVolume(soundsMap.get(keyClones[i]), newVolume);
    	}
    }
    
    /**
     * Returns the background music id
     */
    public static int PlayBackgroundMusic(final String fileName, final float volume) { 
    	String file=fileName.toLowerCase(Locale.ENGLISH);
    	int id=CYWUtil.GetInstance().GetContext().getResources().getIdentifier(file,"raw",CYWUtil.GetInstance().GetContext().getPackageName());
        // Each call creates a new player, replacing the previous one, which is stopped first.
        StopBackgroundMusic();
        _backgroundSound = MediaPlayer.create(CYWUtil.GetInstance().GetContext(), id);
        _backgroundSound.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                _backgroundMusicPlaying = false;
            }
        });
        _backgroundSound.start();
        _backgroundSound.setLooping(true);
        _backgroundSound.setVolume(volume, volume);
        _backgroundMusicPlaying = true;
        return id;
    }
    public static void SetBackgroundMusicVolume(final float volume) { 
    	if(IsBackgroundMusicPlaying()){
    		_backgroundSound.setVolume(volume, volume);
    	}
    }
    
    public static void StopBackgroundMusic() { 
    	// Only music that is on is stopped: the player is released here and can't be stopped again.
    	if(IsBackgroundMusicOn()){
    		_backgroundMusicPlaying = false;
    		_backgroundSound.stop();
    		// A released player cannot be restarted; PlayBackgroundMusic creates a new one.
    		_backgroundSound.release();
    	}
    }
    
    public static void PauseBackgroundMusic() { 
    	if(IsBackgroundMusicPlaying()){
    		_backgroundSound.pause();
    	}
    }
    
    public static void ResumeBackgroundMusic() { 
    	if(IsBackgroundMusicOn()){
    		_backgroundSound.start();
    	}
    }
    
    public static boolean IsBackgroundMusicPlaying() { 
    	// The flag is checked first, so isPlaying is never called on the player released by
    	// StopBackgroundMusic, where it would throw IllegalStateException.
    	if(IsBackgroundMusicOn()){
    		return _backgroundSound.isPlaying();
    	}
    	return false;
    }
    
    public static boolean IsBackgroundMusicOn() { 
    	return _backgroundMusicPlaying;
    }

}
