/*
 * Plays short samples through one Android SoundPool. playNamed resolves a path, loads the asset
 * once, reads its WAV header for the duration and keeps the sample in this bank's entry list,
 * while asset paths that failed to open go into a static list shared by all banks and are refused
 * later. Plays scale volume by the bank level, split it by pan, and widen a range of stream ids
 * that the pause, resume, stop and volume helpers walk.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioChannel;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioMath;
import com.nornetor.audio.WaveHeader;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.io.LittleEndianInput;
import com.nornetor.c.log.Log2;
import com.nornetor.c.text.StringUtil;
import com.nornetor.resource.ResourceBank;
import com.nornetor.android.resource.asset.AssetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SoundPoolBank extends AudioChannel {
    //  fields
    private static final ObjectArray sEntryCache = new ObjectArray(16, 32);
    /**
     * The factory makes the backing array a SoundEntry[], which the casts in findById and
     * findByPath need.
     */
    private ObjectArray entries = new ObjectArray(32, 64, new ArrayFactory() {
        @Override
        public Object[] newArray(int length) { return new SoundEntry[length]; }
    });
    private final float[] volumeBuffer;
    private SoundPool soundPool;
    /**
     * Bounds of the non-zero stream ids returned by play; minStreamId 0 means nothing has played
     * and makes every bulk helper do nothing.
     */
    private int minStreamId;
    private int maxStreamId;
    
    //  construction
    public SoundPoolBank(AudioEngine engine, ResourceBank creator, int maxStreams) {
        super(engine, 1, creator, maxStreams);
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        volumeBuffer = new float[2];
        minStreamId = maxStreamId = 0;
    }
    
    //  callbacks
    @Override
    protected void onDispose() {
        super.onDispose();
        soundPool.release();
        soundPool = null;
    }
    
    //  operations
    private SoundEntry findById(int id) {
        SoundEntry[] entries = (SoundEntry[]) this.entries.getArray();
        int count = this.entries.getSize();
        for (int i = 0; i<count; i++) {
            SoundEntry e = entries[i];
            if (e.id==id) return e;
        }
        return null;
    }
    
    private SoundEntry findByPath(String path) {
        SoundEntry[] entries = (SoundEntry[]) this.entries.getArray();
        int count = this.entries.getSize();
        for (int i = 0; i<count; i++) {
            SoundEntry e = entries[i];
            if (path.equals(e.name)) return e;
        }
        return null;
    }
    
    @Override
    public int playNamed(String path) {
        int id = -1;
        String base = null;
        
        try {
            base = PathUtil.protocol(path);
            String type = PathUtil.resource(path);
            // Only the type reaches the path: PathUtil.resolve adds the engine's extension for
            // code 10 when none was given. Defaulting base to "assets" affects only the failure
            // check in the catch.
            if ((base==null)||(type==null)) {
                if (base==null) base = "assets";
                String ext;
                if (type==null) ext = engine.getExtension(10); else ext = type;
                path = PathUtil.resolve(null, path, ext); }
            
            //  We failed to load this before; skip it.
            if (StringUtil.contains(sEntryCache, path)) return -1;
            
            //  have we already loaded this?
            SoundEntry sample = findByPath(path);
            if (sample!=null) return sample.id;
            
            Context context = ((MediaPlayerLoader) engine).getContext();
            AssetFileDescriptor afd = AssetUtils.openAssetFd(context, path);
            // SoundPool.load returns at once while decoding goes on in the background; this id is
            // what later calls take as voiceSetup.
            id = soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
            afd.close();
            reset();
            setPriority(getPriority()+1);
            sample = new SoundEntry(id, path);
            // The header comes from a second open of the same asset, and its duration is what
            // getVoiceState reports for this id.
            sample.data = readWavHeader(path, context);
            sample.duration = sample.data.getDuration();
            entries.add(sample); }
        
        catch (IOException e) {
            //  remember asset paths that failed so they are skipped next time.
            if ("assets".equals(base)) sEntryCache.add(path); }
        return id;
    }
    
    @Override
    public final int startVoiceOnce(int voiceSetup, float volume, float pan, int priority, boolean loop) {
        int streamId = 0;
        float k = 1;
        // k is fixed at 1, so for example volume 0.5 at level 0.8 plays at 0.4 before the pan
        // split.
        volume *= k*getLevel();
        // Silent requests are skipped unless flag 16 is set; a skipped or failed play returns 0.
        if ((volume>0)||(hasFlags(16))) {
            AudioMath.computePan(pan, volumeBuffer);
            streamId = soundPool.play(voiceSetup,
                volumeBuffer[0]*volume, volumeBuffer[1]*volume, priority, loop ? -1 : 0, 1);
            if (streamId!=0) {
                // The range only grows: maxStreamId follows the largest id and minStreamId keeps
                // the first one, so the helpers cover every id since the first play.
                if (streamId>maxStreamId) maxStreamId = streamId;
                if (minStreamId==0) minStreamId = streamId; } }
        return streamId; }
    
    @Override
    public void stopVoice(int voiceSetup) {
        soundPool.stop(voiceSetup);
    }
    
    @Override
    public final int getVoiceState(int voiceSetup) {
        SoundEntry sample = findById(voiceSetup);
        if (sample==null) return Integer.MIN_VALUE;
        return sample.duration;
    }
    
    @Override
    public final int startVoice(int voiceSetup, float volume, float pan, int priority) {
        // Adjusts volume, pan and priority of the stream id passed in, scaled as in
        // startVoiceOnce, and returns that id; nothing new is played.
        int k = 1;
        float baseVolume = getLevel()*k;
        AudioMath.computePan(pan, volumeBuffer);
        volume = baseVolume*volume;
        soundPool.setVolume(voiceSetup,
            volumeBuffer[0]*volume, volumeBuffer[1]*volume);
        soundPool.setPriority(voiceSetup, priority);
        return voiceSetup; }
    
    @Override
    public void start() {
        super.start();
        // Starting the bank pauses every tracked stream; stop resumes the same range.
        pauseAll();
    }
    
    private void pauseAll() {
        if (minStreamId!=0) {
            for (int i = minStreamId; i<=maxStreamId; i++) {
                soundPool.pause(i); } } }
    
    @Override
    public void stop() {
        super.stop();
        resumeAll();
    }
    
    private void resumeAll() {
        if (minStreamId!=0) {
            for (int i = minStreamId; i<=maxStreamId; i++) {
                soundPool.resume(i); } } }
    
    @Override
    public void onReset() {
        super.onReset();
        stopAll(); }
    
    private void stopAll() {
        if (minStreamId!=0) {
            for (int i = minStreamId; i<=maxStreamId; i++) {
                soundPool.stop(i); } } }
    
    @Override
    protected void onVolumeChange(float volume) {
        super.onVolumeChange(volume);
        changeAllVolumes(volume); }
    
    /**
     * Both channels get the same volume, so any pan set at play time is replaced.
     */
    private void changeAllVolumes(float volume) {
        if (minStreamId!=0) {
            for (int i = minStreamId; i<=maxStreamId; i++) {
                soundPool.setVolume(i, volume, volume); } } }
    
    /**
     * A missing asset is logged and yields null; other read errors propagate as IOException after
     * the stream is closed in finally.
     */
    private WaveHeader readWavHeader(String path, Context context) throws IOException {
        InputStream inputStream = null;
        WaveHeader wavHeader = null;
        try {
            inputStream = context.getAssets().open(AssetUtils.toAssetPath(path));
            if (inputStream!=null) {
                LittleEndianInput inputF = new LittleEndianInput(inputStream);
                wavHeader = new WaveHeader(inputF);
                inputF.close(); } }
        catch (FileNotFoundException e) {
            Log2.report("AudioBankNative", "loadWAVHeader", e.getMessage()); }
        finally {
            if (inputStream!=null) inputStream.close(); }
        return wavHeader; } }
